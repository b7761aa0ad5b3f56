package com.torvotec.voice.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.torvotec.voice.helper.activity.AboutUsActivity;
import com.torvotec.voice.helper.activity.FeedbackActivity;
import com.torvotec.voice.helper.activity.MainActivity;
import com.torvotec.voice.helper.activity.PrivacyActivity;
import com.torvotec.voice.helper.ad.AdManager;
import com.torvotec.voice.helper.ad.AppConfig;
import com.torvotec.voice.helper.adapter.IconAdapter;
import com.torvotec.voice.helper.auth.UserSession;
import com.torvotec.voice.helper.loginAndVip.model.User;
import com.torvotec.voice.helper.loginAndVip.ui.MineFragment;
import com.torvotec.voice.helper.loginAndVip.ui.RegisterActivity;
import com.torvotec.voice.helper.loginAndVip.ui.UserActivity;
import com.torvotec.voice.helper.loginAndVip.ui.VipActivity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MineTabTest.ScriptLog.class)
public class MineTabTest {

    /** Keeps every script the pages are asked to run. */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * Static, so it is shared by every shadowed WebView. It is cleared right before the calls
         * being checked.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Super is not called, so the scripts are recorded but never run.
            scripts.add(script);
        }
    }

    /** Hosts the Mine tab as a build whose channel string is "vivo". */
    public static class VivoHost extends FragmentActivity {
        /**
         * Built once and cached, so every call returns the same Resources.
         */
        private Resources vivo;

        @Override
        protected void onCreate(Bundle state) {
            // The theme is set before super.onCreate so the views are created with it.
            setTheme(R.style.AppTheme);
            super.onCreate(state);
        }

        @Override
        public Resources getResources() {
            if (vivo == null) {
                Resources base = super.getResources();
                // Only getString(int) is overridden, and only R.string.channel changes. Every
                // other lookup goes to the real resources.
                vivo = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.channel ? "vivo" : super.getString(id);
                    }
                };
            }
            return vivo;
        }
    }

    /**
     * Runs before and after each test so a saved login or adFree does not leak between tests.
     */
    @Before
    @After
    public void logout() {
        UserSession.getInstance().logout();
        AppConfig.adFree = false;
    }

    private static RecyclerView rows(Activity host) {
        RecyclerView rows = host.findViewById(R.id.recycler_mine);
        // Waits until every adapter item has a child view, so getChildAt(i) is row i. Rows are
        // returned even if the wait times out.
        AppDriver.waitFor(() -> rows.getChildCount() == rows.getAdapter().getItemCount(), 3000);
        return rows;
    }

    private static Activity open(Activity host, View view) {
        view.performClick();
        return AppDriver.next(host, 3000);
    }

    private static String started(Activity host, int id) {
        host.findViewById(id).performClick();
        // Only the intent is checked; the started screen is never built.
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    private static String title(Activity page) {
        return ((QMUITopBarLayout) page.findViewById(R.id.topBar)).getTitleView().getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mineTabOpensItsScreens() throws IOException {
        AppDriver.server();
        AppConfig.adFree = true; // as the launcher leaves it when the config closes ads
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((QMUIViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        assertEquals("登录/注册", text(main, R.id.tv_personal));
        assertEquals(RegisterActivity.class.getName(), started(main, R.id.tv_personal));
        assertEquals(RegisterActivity.class.getName(), started(main, R.id.iv_vip));

        RecyclerView rows = rows(main);
        // Five rows on this build's channel. The vivo host below has a sixth, at index 5.
        assertEquals(5, rows.getAdapter().getItemCount());
        Activity feedback = open(main, rows.getChildAt(1));
        assertEquals(FeedbackActivity.class, feedback.getClass());
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("谢谢您的宝贵建议~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());

        Activity about = open(main, rows.getChildAt(2));
        assertEquals(AboutUsActivity.class, about.getClass());
        assertEquals("V1.2", text(about, R.id.tv_app_version));
        assertEquals("客服QQ: " + AppConfig.serviceQQ, text(about, R.id.tv_customer_service));
        assertTrue(text(about, R.id.tv_service_des).contains("工作日9:00-12:00,14:00-18:00"));

        // The policy comes from the server; the agreement page is filled in by its own scripts.
        Activity policy = open(main, rows.getChildAt(3));
        assertEquals("隐私政策", title(policy));
        WebView policyView = policy.findViewById(R.id.webView);
        // The policy text arrives asynchronously from the server through loadDataWithBaseURL.
        AppDriver.waitFor(() -> shadowOf(policyView).getLastLoadDataWithBaseURL() != null, 10000);
        assertTrue(shadowOf(policyView).getLastLoadDataWithBaseURL().data.contains("本应用尊重并保护所有用户的个人隐私"));

        Activity agreement = open(main, rows.getChildAt(4));
        assertEquals("用户协议", title(agreement));
        WebView web = agreement.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/user_agreement.html", url);
        // Cleared so only scripts sent by this onPageFinished call are compared.
        ScriptLog.scripts.clear();
        // Robolectric does not load pages, so the page-finished callback is invoked by hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Order matters: the list must match exactly.
        assertEquals(List.of("setCompany('语音助手工作室')", "textModify('语音助手')", "setQQ('" + AppConfig.qq + "')"),
                ScriptLog.scripts);
        String page;
        try (InputStream in = agreement.getAssets().open("page.js")) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String script : ScriptLog.scripts) {
            // Each call's name must be defined in page.js. For example, "setQQ('…')" requires
            // "function setQQ(".
            assertTrue(script, page.contains("function " + script.substring(0, script.indexOf('(') + 1)));
        }

        // Logged in: the name shows and leads to the user center; the VIP icon to the VIP center.
        User user = new User();
        user.setUsername("minetab");
        user.setLoginType("1");
        UserSession.getInstance().saveUser(user);
        // A new main screen is built so it reads the session saved just above.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("minetab", text(main, R.id.tv_personal));
        assertEquals(UserActivity.class.getName(), started(main, R.id.tv_personal));
        assertEquals(VipActivity.class.getName(), started(main, R.id.iv_vip));
    }

    @Test
    public void vivoChannelRowTogglesPersonalisedAds() {
        VivoHost host = Robolectric.buildActivity(VivoHost.class).setup().get();
        // The fragment is added to the vivo host so it sees the "vivo" channel. commitNow adds it
        // synchronously.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        RecyclerView rows = rows(host);
        IconAdapter icons = (IconAdapter) rows.getAdapter();
        // The sixth row starts in the open state.
        assertEquals(R.mipmap.icon_set_notice_open, (int) icons.getData().get(5));
        rows.getChildAt(5).performClick();
        assertEquals(R.mipmap.icon_set_notice_close, (int) icons.getData().get(5));
        assertFalse(AdManager.isAdNoticeOpen());
        assertEquals("个性化推荐已关闭", ShadowToast.getTextOfLatestToast());
        // The second tap restores the open state, so the shared ad setting is left as it was
        // found.
        rows.getChildAt(5).performClick();
        assertEquals(R.mipmap.icon_set_notice_open, (int) icons.getData().get(5));
        assertTrue(AdManager.isAdNoticeOpen());
    }
}
