/*
 * Runs a login screen where every click goes through loginBtnClick, which toggles password
 * visibility, toggles the agreement checkbox, opens agreement pages, or starts validation.
 * Validation needs a non-empty account, a non-empty password and a checked agreement before
 * doLogin posts a form with the MD5 of the password. A response code of 200 stores the returned
 * user in UserSession and posts a UserEvent. It may then open VipActivity, and it finishes with
 * RESULT_OK. Every other outcome shows a tip anchored at the agreement layout. View lookups go
 * through findCachedView, which keeps findViewById results in a map.
 */
package com.torvotec.voice.helper.loginAndVip.ui;

import android.app.Application;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.torvotec.voice.helper.App;
import com.torvotec.voice.helper.R;
import com.torvotec.voice.helper.ViewIds;
import com.torvotec.voice.helper.activity.PrivacyActivity;
import com.torvotec.voice.helper.auth.Md5Utils;
import com.torvotec.voice.helper.auth.UserSession;
import com.torvotec.voice.helper.base.BaseActivity;
import com.torvotec.voice.helper.loginAndVip.model.ApiModel;
import com.torvotec.voice.helper.loginAndVip.model.User;
import com.torvotec.voice.helper.loginAndVip.model.UserEvent;

import io.reactivex.rxjava3.functions.Consumer;
import kotlin.Pair;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

public final class LoginActivity extends BaseActivity {
    /**
     * Set from the "isBuy" intent extra in initView and read in the login success callback to
     * decide whether VipActivity is opened for a non-VIP user.
     */
    private boolean buyFlag;
    /**
     * Lazily created map from view id to view, still null until the first findCachedView call.
     */
    private HashMap viewCache;

    /**
     * These static helpers give the anonymous RxJava consumers in doLogin access to the dialog,
     * the buy flag and the fail tip.
     */
    public static final void dismissProgress(LoginActivity loginActivity) {
        loginActivity.dismissDialog();
    }

    public static final boolean isBuyFlag(LoginActivity loginActivity) {
        return loginActivity.buyFlag;
    }

    public static final void showFailTip(LoginActivity loginActivity, View view, String str) {
        loginActivity.showFailTip(view, str);
    }

    /**
     * Checks run in order: account, then password, then agreement. The first failure shows its
     * info tip at the agreement layout and stops; for example, account "a" with an empty password
     * shows only the password tip. doLogin runs only when all three pass.
     */
    private final void checkInputAndLogin() {
        CharSequence text = ((EditText) findCachedView(ViewIds.etAccount)).getText();
        final String account = text.toString();
        View linearLayout;
        String tip;
        // The text is not trimmed, so an account made only of spaces passes this check.
        if (account.length() == 0) {
            linearLayout = (LinearLayout) findCachedView(ViewIds.agreeLayout);
            tip = "请输入账号";
        } else {
            text = ((EditText) findCachedView(ViewIds.etPassword)).getText();
            final String password = text.toString();
            if (password.length() == 0) {
                linearLayout = (LinearLayout) findCachedView(ViewIds.agreeLayout);
                tip = "请输入密码";
            } else {
                ImageView imageView = (ImageView) findCachedView(ViewIds.agree);
                // This selection state is the one that the agreement-layout branch of
                // loginBtnClick toggles.
                if (imageView.isSelected()) {
                    doLogin(account, password);
                    return;
                } else {
                    linearLayout = (LinearLayout) findCachedView(ViewIds.agreeLayout);
                    tip = "请阅读并勾选用户协议";
                }
            }
        }
        showInfoTip(linearLayout, tip);
    }

    private final void doLogin(String account, String password) {
        showLoading("正在登录...");
        // The hash is computed once and used twice: it is sent as "pwd" and later stored on the
        // saved user in place of the typed password.
        final String md5 = Md5Utils.md5(password);
        RxHttpFormParam post = RxHttp.postForm("api/dologin");
        post.add("appid", "YOUR_APP_ID");
        post.add("username", account);
        post.add("pwd", md5);
        Application context = App.getContext();
        post.add("packageName", context.getPackageName());
        // RxLife.toMain delivers the result on the main thread, bound to this activity, so both
        // consumers can touch views and the dialog directly.
        post.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                LoginActivity.dismissProgress(LoginActivity.this);
                // Only code 200 counts as success; any other code falls through to the message
                // branches below.
                if (apiModel.getCode() == 200) {
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    user.setPassword(md5);
                    UserSession.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    // VipActivity is started before this activity finishes, and only when the
                    // launch asked for the buy flow and the user's isVip is 0.
                    if (LoginActivity.isBuyFlag(LoginActivity.this) && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(LoginActivity.this, VipActivity.class, new Pair[0]);
                    }
                    LoginActivity.this.setResult(RESULT_OK);
                    LoginActivity.this.finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    LinearLayout linearLayout = (LinearLayout) LoginActivity.this.findCachedView(ViewIds.agreeLayout);
                    LoginActivity loginActivity = LoginActivity.this;
                    LoginActivity.showFailTip(loginActivity, linearLayout, "网络异常，请重试！");
                } else {
                    LoginActivity.showFailTip(LoginActivity.this, LoginActivity.this.findCachedView(ViewIds.agreeLayout), apiModel.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable th) {
                // Any error from the request or its parsing closes the loading dialog first and
                // then shows a fixed failure tip.
                LoginActivity.dismissProgress(LoginActivity.this);
                LoginActivity.showFailTip(LoginActivity.this, LoginActivity.this.findCachedView(ViewIds.agreeLayout), "登录失败");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LoginActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setBackgroundAlpha(0);
        // The flag defaults to false when the intent carries no "isBuy" extra.
        this.buyFlag = getIntent().getBooleanExtra("isBuy", false);
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    // Caches views looked up by id
    public View findCachedView(int i) {
        // Each id costs at most one successful findViewById call. A null lookup result is stored,
        // but it reads back as absent, so the lookup is tried again on the next call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Finds the action by comparing the clicked view's identity with each cached view in turn; a
     * view that matches none is ignored.
     */
    public final void loginBtnClick(View view) {
        ImageView imageView;
        if (view == (QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp)) {
            QMUIAlphaImageButton qMUIAlphaImageButton = (QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp);
            QMUIAlphaImageButton qMUIAlphaImageButton2 = (QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp);
            // Selected means the password is shown. The icon and the transformation method below
            // follow the new state.
            qMUIAlphaImageButton.setSelected(!qMUIAlphaImageButton2.isSelected());
            QMUIAlphaImageButton qMUIAlphaImageButton3 = (QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp);
            if (qMUIAlphaImageButton3.isSelected()) {
                ((QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                EditText editText = (EditText) findCachedView(ViewIds.etPassword);
                editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                EditText editText2 = (EditText) findCachedView(ViewIds.etPassword);
                editText2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) findCachedView(ViewIds.etPassword)).setSelection(((EditText) findCachedView(ViewIds.etPassword)).length());
        } else if (view == (QMUIAlphaImageButton) findCachedView(ViewIds.loginBtn)) {
            checkInputAndLogin();
        } else if (view == (LinearLayout) findCachedView(ViewIds.agreeLayout)) {
            ImageView imageView2 = (ImageView) findCachedView(ViewIds.agree);
            ImageView imageView3 = (ImageView) findCachedView(ViewIds.agree);
            // Flips the agreement state that checkInputAndLogin requires, then swaps the checkbox
            // icon to match it.
            imageView2.setSelected(!imageView3.isSelected());
            ImageView imageView4 = (ImageView) findCachedView(ViewIds.agree);
            boolean isSelected = imageView4.isSelected();
            int iconRes;
            if (isSelected) {
                imageView = (ImageView) findCachedView(ViewIds.agree);
                iconRes = R.mipmap.login_checkbox_sel;
            } else {
                imageView = (ImageView) findCachedView(ViewIds.agree);
                iconRes = R.mipmap.login_checkbox_nor;
            }
            imageView.setImageResource(iconRes);
        } else if (view == (TextView) findCachedView(ViewIds.userAgreement)) {
            // The user-agreement link passes 1 and the privacy-policy link passes 0 to the same
            // launcher.
            PrivacyActivity.launch(this, 1);
        } else if (view == (TextView) findCachedView(ViewIds.privacyPolicy)) {
            PrivacyActivity.launch(this, 0);
        }
    }
}
