package com.torvotec.voice.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.torvotec.voice.helper.activity.PrivacyActivity;
import com.torvotec.voice.helper.ad.AppConfig;
import com.torvotec.voice.helper.auth.UserSession;
import com.torvotec.voice.helper.loginAndVip.model.ApiModel;
import com.torvotec.voice.helper.loginAndVip.model.User;
import com.torvotec.voice.helper.loginAndVip.ui.VipActivity;
import com.torvotec.voice.helper.loginAndVip.ui.VipFeedbackActivity;

import rxhttp.wrapper.param.RxHttp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VipPurchaseTest {

    /**
     * PayTask's answer and the session are static, so both go back to their defaults (6001, logged
     * out) or they would carry into the next test.
     */
    @After
    public void reset() {
        PayTask.answerForTest("6001");
        UserSession.getInstance().logout();
    }

    /**
     * False when no dialog is showing, so polling before the dialog appears does not throw.
     */
    private static boolean showing(String text) {
        Dialog dialog = AppDriver.dialog();
        return dialog != null && AppDriver.find(dialog.getWindow().getDecorView(), text) != null;
    }

    /** Taps open VIP: the paying notice shows until the payment answers. */
    private static void openVip(Activity vip) {
        vip.findViewById(R.id.openVip).performClick();
        assertTrue(showing("正在支付，请稍后..."));
    }

    @Test
    public void purchaseAnswersAndVipScreens() {
        AppDriver.server();
        // The nanoTime suffix gives each run a user name it has not registered before.
        String name = "buyer" + System.nanoTime();
        User user = RxHttp.postForm("api/doRegister").add("username", name).add("pwd", "secret1")
                .asClass(ApiModel.class).blockingFirst().getObj();
        user.setPassword("secret1");
        UserSession.getInstance().saveUser(user);

        Activity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        TextView open = vip.findViewById(R.id.openVip);
        // Waits up to 10 s for the prices; the button starts on the first plan, whose label begins
        // "¥68".
        assertTrue(AppDriver.waitFor(() -> open.getText().toString().startsWith("¥68"), 10000));
        // Choosing the second plan sets the ¥38 price that the later payments charge.
        vip.findViewById(R.id.vipLayout2).performClick();
        assertEquals("¥38  开通VIP", open.getText().toString());

        // Unpaid (the stand-in's answer) and failed payments grant nothing.
        openVip(vip);
        // 6001 shows as cancelled, and 4000 below shows as failed.
        assertTrue(AppDriver.waitFor(() -> showing("支付取消"), 5000));
        PayTask.answerForTest("4000");
        openVip(vip);
        assertTrue(AppDriver.waitFor(() -> showing("支付失败"), 5000));
        // Neither grants VIP, and the screen stays open for another try.
        assertFalse(UserSession.getInstance().isVip());
        assertFalse(vip.isFinishing());

        // Paid: the server grants the year plan; the session and the ad switch follow.
        PayTask.answerForTest("9000");
        openVip(vip);
        // A paid answer closes the VIP screen, so this waits for it to finish.
        assertTrue(AppDriver.waitFor(vip::isFinishing, 10000));
        assertEquals("会员开通成功", ShadowToast.getTextOfLatestToast());
        assertTrue(UserSession.getInstance().isVip());
        assertEquals("4", UserSession.getInstance().getUser().getVipType());
        assertNotNull(UserSession.getInstance().getUser().getVipDeadline()); // set by the server only
        // Buying VIP turns ads off.
        assertFalse(AppConfig.adEnabled);

        // On a fresh screen, a user who is already VIP gets a notice instead of a payment.
        Activity again = Robolectric.buildActivity(VipActivity.class).setup().get();
        again.findViewById(R.id.openVip).performClick();
        assertTrue(showing("您已经是会员了"));
        again.findViewById(R.id.privacy).performClick();
        Activity notes = AppDriver.next(again, 2000);
        assertEquals(PrivacyActivity.class, notes.getClass());
        assertEquals("购买须知", ((QMUITopBarLayout) notes.findViewById(R.id.topBar)).getTitleView().getText().toString());
        assertEquals("file:///android_asset/vip.html", shadowOf((WebView) notes.findViewById(R.id.webView)).getLastLoadedUrl());
        again.findViewById(R.id.feedback).performClick();
        assertEquals(VipFeedbackActivity.class, AppDriver.next(again, 2000).getClass());
    }
}
