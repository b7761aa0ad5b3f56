/*
 * Implements the account registration screen, with a second sign-up path through WeChat. Account
 * registration checks the inputs in a fixed order, then posts the username, MD5 of the password
 * and loginType 1 to api/doRegister. The WeChat path runs a chain of calls: auth code, then access
 * token, then user profile, then registration with the openid, falling back to a login when the
 * openid is already registered. Every successful path saves the user in UserSession, posts a
 * UserEvent, may open VipActivity depending on isBuy, and finishes. All views are read through a
 * lazily filled id-to-view cache.
 */
package com.torvotec.voice.helper.loginAndVip.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torvotec.voice.helper.App;
import com.torvotec.voice.helper.R;
import com.torvotec.voice.helper.ViewIds;
import com.torvotec.voice.helper.activity.PrivacyActivity;
import com.torvotec.voice.helper.auth.Md5Utils;
import com.torvotec.voice.helper.auth.UserSession;
import com.torvotec.voice.helper.auth.WechatAuth;
import com.torvotec.voice.helper.base.BaseActivity;
import com.torvotec.voice.helper.loginAndVip.model.ApiModel;
import com.torvotec.voice.helper.loginAndVip.model.User;
import com.torvotec.voice.helper.loginAndVip.model.UserEvent;
import com.torvotec.voice.helper.loginAndVip.wechatpay.WechatLoginModel;
import com.torvotec.voice.helper.loginAndVip.wechatpay.WechatUserInfo;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.Arrays;
import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

/**
 * <p>
 * 注册
 * </p>
 * 腾讯微信登录接入
 */
public final class RegisterActivity extends BaseActivity {

    /**
     * Purchase-flow flag, read from the "isBuy" intent extra (default false) at the end of
     * initView. It is passed on to LoginActivity and decides whether a non-VIP user is sent to
     * VipActivity after signing in.
     */
    private boolean isBuy;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_register;
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar)).setBackgroundAlpha(0);
        //Activity命令式跳转
        final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            // Fires when LoginActivity returns. -1 is Activity.RESULT_OK, so a successful password
            // login also closes this screen instead of leaving the user on registration.
            @Override
            public final void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == -1) {
                    //关闭此页面
                    finish();
                }
            }
        });
        //隐藏微信登录按钮
        ImageButton imageButton = (QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.wechatLogin);
        imageButton.setVisibility(View.GONE);
        Button rightBtn = ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar)).addRightTextButton("密码登录", R.id.top_bar_right_text);
        rightBtn.setTextColor(Color.parseColor("#AEAEAE"));
        // Opens LoginActivity through the result launcher rather than startActivity, so that the
        // callback above can close this screen. isBuy is read at click time, so assigning it later
        // in initView still reaches the extra.
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                intent.putExtra("isBuy", isBuy);
                activityLauncher.launch(intent);
            }
        });
        WXAPIFactory.createWXAPI(this, "", false).registerApp("");
        isBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    /**
     * Runs the checks in order, and the first failure picks the tip shown on agreeLayout. For
     * example, account "abc" (3 chars) fails the length check and the password is never read.
     * Account "abcdef" with passwords "123456"/"123457" fails the match check. Only when every
     * check passes and the agreement is ticked does registration start.
     */
    private final void submitRegister() {
        EditText accountInput = (EditText) _$_findCachedViewById(ViewIds.et_account);
        String account = accountInput.getText().toString();
        LinearLayout linearLayout;
        String tip;
        if (account.length() == 0) {
            linearLayout = (LinearLayout) _$_findCachedViewById(ViewIds.agreeLayout);
            tip = "请输入账号";
        } else if (account.length() < 6) {
            linearLayout = (LinearLayout) _$_findCachedViewById(ViewIds.agreeLayout);
            tip = "账号的长度不能少于6个字符";
        } else {
            EditText passwordInput = (EditText) _$_findCachedViewById(ViewIds.et_password);
            String password = passwordInput.getText().toString();
            if (password.length() == 0) {
                linearLayout = (LinearLayout) _$_findCachedViewById(ViewIds.agreeLayout);
                tip = "请输入密码";
            } else if (password.length() < 6) {
                linearLayout = (LinearLayout) _$_findCachedViewById(ViewIds.agreeLayout);
                tip = "密码的长度不能少于6个字符";
            } else {
                EditText confirmInput = (EditText) _$_findCachedViewById(ViewIds.et_password1);
                if (!password.equals(confirmInput.getText().toString())) {
                    linearLayout = (LinearLayout) _$_findCachedViewById(ViewIds.agreeLayout);
                    tip = "密码不一致";
                } else {
                    ImageView imageView = (ImageView) _$_findCachedViewById(ViewIds.agree);
                    // Agreement acceptance is the selected state of the agree image, which
                    // registerBtnClick toggles when agreeLayout is tapped.
                    if (imageView.isSelected()) {
                        registerAccount(account, password);
                        // Return skips the showInfoTip call below, because no tip was chosen on
                        // this path.
                        return;
                    } else {
                        linearLayout = (LinearLayout) _$_findCachedViewById(ViewIds.agreeLayout);
                        tip = "请阅读并勾选用户协议";
                    }
                }
            }
        }
        showInfoTip(linearLayout, tip);
    }

    /**
     * Like account registration, this is blocked until the agreement box is selected. The callback
     * reports failure or cancel as tips and passes the auth code from a successful login to
     * requestAccessToken.
     */
    private final void startWechatLogin() {
        ImageView imageView = (ImageView) _$_findCachedViewById(ViewIds.agree);
        if (!imageView.isSelected()) {
            showInfoTip(_$_findCachedViewById(ViewIds.agreeLayout), "请阅读并勾选用户协议");
            return;
        }
        WechatAuth.init(this, "");
        WechatAuth.getInstance().login(new WechatAuth.AuthCallback() {
            @Override
            public void onFailure() {
                showInfoTip(_$_findCachedViewById(ViewIds.agreeLayout), "登录失败");
            }

            @Override
            public void onCancel() {
                showInfoTip(_$_findCachedViewById(ViewIds.agreeLayout), "用户取消");
            }

            @Override
            public void onSuccess(String code) {
                requestAccessToken(code);
            }
        });
    }

    /**
     * Single click dispatcher. It finds which view was clicked by comparing references with the
     * cached views. Both password-eye branches fall through to the caret step at the end, and
     * every other branch returns early.
     */
    public final void registerBtnClick(View view) {
        EditText editText;
        if (view == (QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.passwordOp)) {
            ImageButton imageButton = (QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.passwordOp);
            ImageButton imageButton2 = (QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.passwordOp);
            // Flips the eye button's selected state. Selected means plain text with the "show"
            // icon, unselected means masked input with the "hide" icon.
            imageButton.setSelected(!imageButton2.isSelected());
            ImageButton imageButton3 = (QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.passwordOp);
            if (imageButton3.isSelected()) {
                ((QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                EditText editText3 = (EditText) _$_findCachedViewById(ViewIds.et_password);
                editText3.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                EditText editText4 = (EditText) _$_findCachedViewById(ViewIds.et_password);
                editText4.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            editText = (EditText) _$_findCachedViewById(ViewIds.et_password);
        } else if (view != (QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.password1Op)) {
            if (view == (QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.registerBtn)) {
                submitRegister();
                return;
            } else if (view == (QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.wechatLogin)) {
                startWechatLogin();
                return;
            } else if (view == (LinearLayout) _$_findCachedViewById(ViewIds.agreeLayout)) {
                ImageView imageView = (ImageView) _$_findCachedViewById(ViewIds.agree);
                ImageView imageView2 = (ImageView) _$_findCachedViewById(ViewIds.agree);
                // Flips the agreement checkbox and swaps its icon to match. submitRegister and
                // startWechatLogin read this selected state.
                imageView.setSelected(!imageView2.isSelected());
                ImageView imageView3 = (ImageView) _$_findCachedViewById(ViewIds.agree);
                boolean isSelected = imageView3.isSelected();
                ((ImageView) _$_findCachedViewById(ViewIds.agree)).setImageResource(isSelected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
                return;
            } else if (view == (TextView) _$_findCachedViewById(ViewIds.userAgreement)) {
                // The user agreement opens PrivacyActivity with argument 1, and the privacy policy
                // below uses 0.
                PrivacyActivity.launcher.startActivity(this, 1);
                return;
            } else if (view == (TextView) _$_findCachedViewById(ViewIds.privacyPolicy)) {
                PrivacyActivity.launcher.startActivity(this, 0);
                return;
            } else {
                return;
            }
        } else {
            // Same eye toggle as the first branch, applied to the confirm-password field
            // et_password1.
            ImageButton imageButton4 = (QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.password1Op);
            ImageButton imageButton5 = (QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.password1Op);
            imageButton4.setSelected(!imageButton5.isSelected());
            ImageButton imageButton6 = (QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.password1Op);
            if (imageButton6.isSelected()) {
                ((QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_show);
                EditText editText6 = (EditText) _$_findCachedViewById(ViewIds.et_password1);
                editText6.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_hide);
                EditText editText7 = (EditText) _$_findCachedViewById(ViewIds.et_password1);
                editText7.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            editText = (EditText) _$_findCachedViewById(ViewIds.et_password1);
        }
        // Places the caret after the last character of whichever password field was just toggled.
        editText.setSelection(editText.length());
    }

    //注册
    private final void registerAccount(String account, String password) {
        // The loading dialog is dismissed in both the success and error consumers.
        showLoading("请稍后...");
        // The server receives the MD5 of the password, never the plain text. The same hash is kept
        // in the saved User.
        final String md5Str = Md5Utils.md5(password);
        RxHttpFormParam param = RxHttp.postForm("api/doRegister");
        param.add("appid", "YOUR_APP_ID");
        param.add("username", account);
        param.add("pwd", md5Str);
        param.add("loginType", "1");
        Application context = App.getContext();
        param.add("packageName", context.getPackageName());
        // RxLife.toMain delivers the result on the main thread, bound to this activity's
        // lifecycle, so the consumers can touch views directly.
        param.asClass(ApiModel.class).to(RxLife.toMain(this))
                .subscribe(new Consumer<ApiModel>() {
                    @Override
                    public final void accept(final ApiModel apiModel) {
                        dismissDialog();
                        // Code 200 means registered. Code 1 is shown as "account already exists".
                        // Any other code shows the server message if one is present, otherwise a
                        // generic network-error tip.
                        if (apiModel.getCode() == 200) {
                            Toast toast = Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT);
                            toast.show();
                            User user = (User) apiModel.getObj();
                            user.setPassword(md5Str);
                            UserSession.getInstance().saveUser(user);
                            EventBus.getDefault().post(new UserEvent());
                            // Only a user who came from the purchase flow and is not a VIP (isVip
                            // == 0) is sent to VipActivity. The screen finishes in either case.
                            if (isBuy && user.getIsVip() == 0) {
                                RegisterActivity registerActivity = RegisterActivity.this;
                                AnkoInternals.internalStartActivity(registerActivity, VipActivity.class, new Pair[0]);
                            }
                            finish();
                        } else if (apiModel.getCode() == 1) {
                            showFailTip(_$_findCachedViewById(ViewIds.agreeLayout), "账号已存在");
                        } else if (!TextUtils.isEmpty(apiModel.getMsg())) {
                            showFailTip(_$_findCachedViewById(ViewIds.agreeLayout), apiModel.getMsg());
                        } else {
                            showFailTip(_$_findCachedViewById(ViewIds.agreeLayout), "网络异常，请重试！");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        dismissDialog();
                        showFailTip(_$_findCachedViewById(ViewIds.agreeLayout), "网络异常，请重试！");
                    }
                });
    }

    /**
     * Used only by registerWithWechat when the openid is already registered. It posts the openid
     * as the username and MD5(openid) as the password, which matches what registerWithWechat sent
     * at registration. It shows no loading dialog of its own because the one from
     * requestAccessToken is still open.
     */
    private final void loginWithPassword(String openId, String password) {
        final String md5Str = Md5Utils.md5(password);
        RxHttpFormParam param = RxHttp.postForm("api/dologin");
        param.add("appid", "YOUR_APP_ID");
        param.add("username", openId);
        param.add("pwd", md5Str);
        Application context = App.getContext();
        param.add("packageName", context.getPackageName());
        param.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                dismissDialog();
                // Success handling is the same as in registerAccount: a toast, the hashed password
                // stored on the User, session save, UserEvent, the optional VipActivity step, then
                // finish.
                if (apiModel.getCode() == 200) {
                    Toast toast = Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT);
                    toast.show();
                    User user = (User) apiModel.getObj();
                    user.setPassword(md5Str);
                    UserSession.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (isBuy && user.getIsVip() == 0) {
                        RegisterActivity registerActivity = RegisterActivity.this;
                        AnkoInternals.internalStartActivity(registerActivity, VipActivity.class, new Pair[0]);
                    }
                    finish();
                } else if (!TextUtils.isEmpty(apiModel.getMsg())) {
                    showFailTip(_$_findCachedViewById(ViewIds.agreeLayout), apiModel.getMsg());
                } else {
                    showFailTip(_$_findCachedViewById(ViewIds.agreeLayout), "网络异常，请重试！");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                dismissDialog();
                showFailTip(_$_findCachedViewById(ViewIds.agreeLayout), "登录失败");
            }
        });
    }

    //获取accessToken
    private final void requestAccessToken(String code) {
        showLoading("正在登录...");
        // Arrays.copyOf just copies the three format arguments (app id, secret, code) into the
        // varargs array.
        String format = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", Arrays.copyOf(new Object[]{"", "", code}, 3));
        RxHttp.get(format).asClass(WechatLoginModel.class).to(RxLife.toMain(this))
                .subscribe(new Consumer<WechatLoginModel>() {
                    @Override
                    public final void accept(WechatLoginModel wechatLoginModel) {
                        //获取用户信息
                        RegisterActivity registerActivity = RegisterActivity.this;
                        String openId = wechatLoginModel.openid;
                        String accessToken = wechatLoginModel.access_token;
                        registerActivity.requestUserInfo(openId, accessToken);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        dismissDialog();
                        showInfoTip(_$_findCachedViewById(ViewIds.agreeLayout), "登录失败，请重试");
                    }
                });
    }

    /**
     * Second step of the chain, which fetches the WeChat profile for the token and openid and asks
     * for Chinese-language fields.
     */
    private final void requestUserInfo(String openId, String accessToken) {
        String format = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN", Arrays.copyOf(new Object[]{accessToken, openId}, 2));
        RxHttp.get(format).asClass(WechatUserInfo.class).to(RxLife.toMain(this))
                .subscribe(new Consumer<WechatUserInfo>() {
                    @Override
                    public final void accept(WechatUserInfo wechatUserInfo) {
                        // A non-empty errcode in the body counts as failure even though the HTTP
                        // call succeeded. A null or empty errcode lets the chain continue.
                        if (wechatUserInfo.errcode != null && wechatUserInfo.errcode.length() != 0) {
                            dismissDialog();
                            showInfoTip(_$_findCachedViewById(ViewIds.agreeLayout), "登录失败，请重试");
                            return;
                        }
                        //请求成功 注册
                        registerWithWechat(wechatUserInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        dismissDialog();
                        showInfoTip(_$_findCachedViewById(ViewIds.agreeLayout), "登录失败，请重试");
                    }
                });
    }

    //微信登录注册
    private final void registerWithWechat(final WechatUserInfo userInfo) {
        final String pwd = Md5Utils.md5(userInfo.openid);
        RxHttpFormParam param = RxHttp.postForm("api/doRegister");
        param.add("appid", "YOUR_APP_ID");
        param.add("username", userInfo.openid);
        param.add("pwd", pwd);
        param.add("loginType", "2");
        param.add("nickName", userInfo.nickname);
        Application context = App.getContext();
        param.add("packageName", context.getPackageName());
        param.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(final ApiModel apiModel) {
                // Code 1 means the openid already has an account, so the chain switches to
                // loginWithPassword with the openid as both username and password. That method
                // hashes it to the same pwd and closes the still-open dialog.
                if (apiModel.getCode() == 200) {
                    dismissDialog();
                    Toast toast = Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT);
                    toast.show();
                    User user = (User) apiModel.getObj();
                    user.setPassword(pwd);
                    UserSession.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (isBuy && user.getIsVip() == 0) {
                        RegisterActivity registerActivity = RegisterActivity.this;
                        AnkoInternals.internalStartActivity(registerActivity, VipActivity.class, new Pair[0]);
                    }
                    finish();
                } else if (apiModel.getCode() == 1) {
                    String openId = userInfo.openid;
                    String openId1 = userInfo.openid;
                    loginWithPassword(openId, openId1);
                } else {
                    // Any other code ends the chain here. The dialog is closed and the server
                    // message is shown, or a generic network error when the message is empty.
                    dismissDialog();
                    if (!TextUtils.isEmpty(apiModel.getMsg())) {
                        showFailTip(_$_findCachedViewById(ViewIds.agreeLayout), apiModel.getMsg());
                    } else {
                        showFailTip(_$_findCachedViewById(ViewIds.agreeLayout), "网络异常，请重试！");
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                dismissDialog();
                showFailTip(_$_findCachedViewById(ViewIds.agreeLayout), "网络异常，请重试！");
            }
        });
    }

    /**
     * Static entry point that forwards to the Companion instance in launcher.
     */
    public static final void start(Context context, boolean isBuy) {
        launcher.start(context, isBuy);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * A null context does nothing. Otherwise it starts RegisterActivity with the "isBuy" extra
         * as a Boolean, which initView reads back.
         */
        public final void start(Context context, boolean isBuy) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, RegisterActivity.class, new Pair[]{TuplesKt.to("isBuy", Boolean.valueOf(isBuy))});
            }
        }
    }

    public static final Companion launcher = new Companion();
    /**
     * Raw map from view id to View, created on first lookup by _$_findCachedViewById.
     */
    private HashMap _$_findViewCache;

    /**
     * Looks up a view by id, calling findViewById only when the map has no non-null entry. For
     * example, the first call for topBar searches the layout and stores the result, and later
     * calls return the stored view. An id that resolves to null is stored as null, so every call
     * for it searches again.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View viewById = (View) this._$_findViewCache.get(i);
        if (viewById == null) {
            viewById = findViewById(i);
            this._$_findViewCache.put(i, viewById);
        }
        return viewById;
    }
}
