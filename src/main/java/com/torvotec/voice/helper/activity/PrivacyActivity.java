/*
 * Shows one of three documents in a web view, chosen by the integer "type" extra that Launcher
 * writes and initView reads. Type 0 fetches the privacy policy from the server and falls back to a
 * bundled asset, type 2 loads the bundled vip.html, and any other value loads the bundled user
 * agreement. After a page finishes loading, a listener calls that page's script functions to fill
 * in the company name, the app name and AppConfig.qq, with extra calls for type 2 and for one
 * channel. Views are looked up once and then kept in a map.
 */
package com.torvotec.voice.helper.activity;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.torvotec.voice.helper.R;
import com.torvotec.voice.helper.ViewIds;
import com.torvotec.voice.helper.ad.AppConfig;
import com.torvotec.voice.helper.base.BaseActivity;
import com.torvotec.voice.helper.loginAndVip.model.PolicyModel;
import com.torvotec.voice.helper.view.ProgressWebView;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;

import org.jetbrains.anko.internals.AnkoInternals;
import rxhttp.wrapper.param.RxHttpFormParam;
import io.reactivex.rxjava3.observers.DisposableObserver;

public final class PrivacyActivity extends BaseActivity {
    /**
     * The one shared Launcher; launch delegates to it, so callers need no instance of their own.
     */
    public static final Launcher launcher = new Launcher();
    /**
     * Created lazily on the first getCachedView call and keyed by the boxed view id.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    /**
     * When context is null nothing is started, because Launcher checks for it.
     */
    public static final void launch(Context context, int type) {
        launcher.startActivity(context, type);
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Defaults to 0 when the extra is absent, so a plain start shows the privacy policy; the
        // listener below captures this same value.
        int intExtra = getIntent().getIntExtra("type", 0);
        ((ProgressWebView) getCachedView(ViewIds.webView)).getSettings().setJavaScriptEnabled(true);
        ((ProgressWebView) getCachedView(ViewIds.webView)).getSettings().setDefaultTextEncodingName("UTF-8");
        ((ProgressWebView) getCachedView(ViewIds.webView)).setOnPageFinishedListener(new ProgressWebView.OnPageFinishedListener() {
            @Override
            public void onPageFinished() {
                // Fill the placeholders of the loaded page through its script functions
                ((ProgressWebView) getCachedView(ViewIds.webView))
                        .evaluateJavascript("setCompany('" + getString(R.string.companyname) + "')",
                                SetCompanyCallback.instance);
                ((ProgressWebView) getCachedView(ViewIds.webView))
                        .evaluateJavascript("textModify('" + getString(R.string.app_name) + "')",
                                TextModifyCallback.instance);
                ((ProgressWebView) getCachedView(ViewIds.webView))
                        .evaluateJavascript("setQQ('" + AppConfig.qq + "')", SetQqCallback.instance);
                // Only the type 2 page gets the VIP content and the lowercase setqq call.
                if (intExtra == 2) {
                    ((ProgressWebView) getCachedView(ViewIds.webView))
                            .evaluateJavascript("setVipContent('语音转文字，音频拼接，音频压缩，音频裁剪，无广告打扰')",
                                    SetVipContentCallback.instance);
                    ((ProgressWebView) getCachedView(ViewIds.webView))
                            .evaluateJavascript("setqq('" + AppConfig.qq + "')", SetQqLowerCallback.instance);
                }
                // The notice is added only when the channel string resource equals this exact
                // value; other channels skip it.
                if ("vivo".equals(getString(R.string.channel))) {
                    ((ProgressWebView) getCachedView(ViewIds.webView))
                            .evaluateJavascript("setNotice('穿山甲有可能会启用定向推送向用户推送广告，用户可以在我的-个性化推荐-关闭个性化推荐。')",
                                    SetNoticeCallback.instance);
                }
            }
        });
        // Type 0 shows the policy, 2 shows vip.html, and every other value, such as 1 or -1, falls
        // through to the user agreement.
        if (intExtra == 0) {
            ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).setTitle("隐私政策");
            loadPolicy();
        } else if (intExtra != 2) {
            ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).setTitle("用户协议");
            ((ProgressWebView) getCachedView(ViewIds.webView)).loadUrl("file:///android_asset/user_agreement.html");
        } else {
            ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).setTitle("购买须知");
            ((ProgressWebView) getCachedView(ViewIds.webView)).loadUrl("file:///android_asset/vip.html");
        }
    }

    /**
     * Shows a loading dialog and posts a form request, with the umengid field, that is parsed into
     * PolicyModel; RxLife.toMain delivers the result on the main thread, tied to this activity's
     * lifecycle.
     */
    private final void loadPolicy() {
        showLoading("加载中...");
        RxHttpFormParam httpRequest = RxHttp.postForm("api/getPolicy");
        httpRequest.add("umengid", "com.torvotec.voice.helper");
        httpRequest.asClass(PolicyModel.class).to(RxLife.toMain(this)).subscribe(new DisposableObserver<PolicyModel>() {
            @Override
            public void onNext(PolicyModel model) {
                // Closes the dialog that loadPolicy opened, whatever the response holds.
                PrivacyActivity.this.dismissDialog();
                // Server content is used only when the code is 200, obj is non-null and
                // privContent is non-empty; every other case falls through to the bundled page.
                if (model.code == 200) {
                    PolicyModel.Obj obj = model.obj;
                    if (obj != null) {
                        String privContent = obj.privContent;
                        if (!TextUtils.isEmpty(privContent)) {
                            // fromHtml parses privContent and toString keeps only its text, so
                            // entity-escaped markup such as "&lt;p&gt;" comes out as "<p>" and is
                            // then rendered as HTML.
                            String content = Html.fromHtml(privContent).toString();
                            ((ProgressWebView) getCachedView(ViewIds.webView))
                                    .loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                            // Returning here skips the fallback load below.
                            return;
                        }
                    }
                }
                // Fall back to the bundled policy page
                ((ProgressWebView) getCachedView(ViewIds.webView))
                        .loadUrl("file:///android_asset/privacy_policy.html");
            }

            // The dialog is dismissed again on completion; onNext has already closed it.
            @Override
            public void onComplete() {
                PrivacyActivity.this.dismissDialog();
            }

            // A network or parse failure ends the same way as a non-200 response, with the bundled
            // policy page.
            @Override
            public void onError(Throwable e) {
                PrivacyActivity.this.dismissDialog();
                ((ProgressWebView) getCachedView(ViewIds.webView))
                        .loadUrl("file:///android_asset/privacy_policy.html");
            }
        });
    }

    /**
     * The first call for an id does findViewById and stores the result, and later calls return the
     * stored view; a null result is stored but looked up again next time.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        view = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), view);
        return view;
    }

    /**
     * Its private constructor means the static field is the only instance.
     */
    public static final class Launcher {
        private Launcher() {
        }

        /**
         * The type goes in as an Integer extra under "type", the key initView reads with
         * getIntExtra.
         */
        public final void startActivity(Context context, int type) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, PrivacyActivity.class, new Pair[]{TuplesKt.to("type", Integer.valueOf(type))});
            }
        }
    }
}
