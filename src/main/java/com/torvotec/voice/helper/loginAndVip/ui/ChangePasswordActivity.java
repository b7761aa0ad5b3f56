/*
 * Lets the session user change their password: initView sets up a transparent top bar with a back
 * button, onItemBtnClick handles three show/hide toggles and the submit button, validateInputs
 * checks the three fields, and update sends the request. Both passwords are sent only as MD5
 * digests to api/updatePsw, and on success the user returned by the server is saved to UserSession
 * with the new digest before the screen closes. View lookups go through findCachedView, so an id
 * that resolves to a view hits findViewById only once.
 */
package com.torvotec.voice.helper.loginAndVip.ui;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.torvotec.voice.helper.R;
import com.torvotec.voice.helper.ViewIds;
import com.torvotec.voice.helper.auth.Md5Utils;
import com.torvotec.voice.helper.auth.UserSession;
import com.torvotec.voice.helper.base.BaseActivity;
import com.torvotec.voice.helper.loginAndVip.model.ApiModel;
import com.torvotec.voice.helper.loginAndVip.model.User;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 修改密码界面
 */
public final class ChangePasswordActivity extends BaseActivity {

    /**
     * Created lazily on first lookup; maps a boxed view id to its View and is never cleared, so
     * entries live as long as the activity.
     */
    private HashMap viewCache;

    /**
     * Checks the cache first and on a miss calls findViewById and stores the result; a null result
     * is also stored, but since get then returns null the lookup simply repeats next time.
     * Returning the same instance each time is what lets onItemBtnClick compare views with ==.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_change_password;
    }

    /**
     * Sets the title, adds a back image button that just finishes the activity, and makes the bar
     * background fully transparent with alpha 0.
     */
    @Override
    protected void initView() {
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar))
                .setTitle("修改密码");
        QMUIAlphaImageButton btnBack
                = ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ChangePasswordActivity.this.finish();
            }
        });
        ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).setBackgroundAlpha(0);
    }

    /**
     * Matches the clicked view by reference against each toggle button, then the submit button;
     * any other view returns without doing anything. Each toggle branch records which password
     * field it controls in text2 so the shared code after the chain can move that field's cursor.
     */
    public final void onItemBtnClick(View v) {
        int text2;
        QMUIAlphaImageButton button;
        if (v == (QMUIAlphaImageButton) this.findCachedView(ViewIds.passwordOp)) {
            button = (QMUIAlphaImageButton)this.findCachedView(ViewIds.passwordOp);
            // Flips the selected state first, so the check below sees the new value: selected
            // means the password is shown, unselected means masked.
            button.setSelected(!((QMUIAlphaImageButton)this.findCachedView(ViewIds.passwordOp)).isSelected());
            button =
                    (QMUIAlphaImageButton)this.findCachedView(ViewIds.passwordOp);
            // HideReturnsTransformationMethod shows the text as typed, while
            // PasswordTransformationMethod masks it; the icon is swapped to match the new state.
            if (button.isSelected()) {
                QMUIAlphaImageButton toggle = (QMUIAlphaImageButton)this.findCachedView(ViewIds.passwordOp);
                toggle.setImageResource(R.mipmap.login_password_show);
                EditText passwordText = (EditText)this.findCachedView(ViewIds.et_password);
                passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                QMUIAlphaImageButton toggle = (QMUIAlphaImageButton)this.findCachedView(ViewIds.passwordOp);
                toggle.setImageResource(R.mipmap.login_password_hide);
                EditText passwordText = (EditText)this.findCachedView(ViewIds.et_password);
                passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            text2 = ViewIds.et_password;
        } else if (v == (QMUIAlphaImageButton) this.findCachedView(ViewIds.password1Op)) {
            button = (QMUIAlphaImageButton)this.findCachedView(ViewIds.password1Op);
            button.setSelected(!((QMUIAlphaImageButton)this.findCachedView(ViewIds.password1Op)).isSelected());
            button = (QMUIAlphaImageButton)this.findCachedView(ViewIds.password1Op);
            if (button.isSelected()) {
                QMUIAlphaImageButton toggle = (QMUIAlphaImageButton)this.findCachedView(ViewIds.password1Op);
                toggle.setImageResource(R.mipmap.login_password_show);
                EditText passwordText = (EditText)this.findCachedView(ViewIds.et_password1);
                passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                QMUIAlphaImageButton toggle = (QMUIAlphaImageButton)this.findCachedView(ViewIds.password1Op);
                toggle.setImageResource(R.mipmap.login_password_hide);
                EditText passwordText = (EditText)this.findCachedView(ViewIds.et_password1);
                passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            text2 = ViewIds.et_password1;
        } else if (v == (QMUIAlphaImageButton) this.findCachedView(ViewIds.password2Op)) {
            button = (QMUIAlphaImageButton)this.findCachedView(ViewIds.password2Op);
            button.setSelected(!((QMUIAlphaImageButton)this.findCachedView(ViewIds.password2Op)).isSelected());
            button = (QMUIAlphaImageButton)this.findCachedView(ViewIds.password2Op);
            if (button.isSelected()) {
                QMUIAlphaImageButton toggle = (QMUIAlphaImageButton)this.findCachedView(ViewIds.password2Op);
                toggle.setImageResource(R.mipmap.login_password_show);
                EditText passwordText = (EditText)this.findCachedView(ViewIds.et_password2);
                passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                QMUIAlphaImageButton toggle = (QMUIAlphaImageButton)this.findCachedView(ViewIds.password2Op);
                toggle.setImageResource(R.mipmap.login_password_hide);
                EditText passwordText = (EditText)this.findCachedView(ViewIds.et_password2);
                passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            text2 = ViewIds.et_password2;
        } else {
            // Submit is the only other view handled; it runs validation, which sends the request
            // only if every check passes.
            if (v != (QMUIAlphaImageButton) this.findCachedView(ViewIds.submitButton)) {
                return;
            }

            this.validateInputs();
            return;
        }

        // keep the cursor at the end after switching visibility
        EditText editText = (EditText)this.findCachedView(text2);
        EditText sameEditText = (EditText)this.findCachedView(text2);
        // For example a 6-character password gives length 6, and setSelection(6) puts the cursor
        // after the last character.
        int length = sameEditText.length();
        editText.setSelection(length);
    }

    /**
     * Checks run in a fixed order and the first failure shows a tip and stops: old password
     * non-empty, new password non-empty, new password at least 6 characters, confirmation equal to
     * new. For example new "12345" fails the length check, while "123456" with confirmation
     * "123457" fails the match. Input is not trimmed, so spaces count as characters, and the old
     * password is only checked for being non-empty.
     */
    private final void validateInputs() {
        EditText input = (EditText) this.findCachedView(ViewIds.et_password);
        String oldP = input.getText().toString();
        if (oldP.length() == 0) {
            this.showInfoTip(this.findCachedView(ViewIds.topBar),
                    "请输入旧密码");
        } else {
            input = (EditText)this.findCachedView(ViewIds.et_password1);
            String newP = input.getText().toString();
            if (newP.length() == 0) {
                this.showInfoTip(this.findCachedView(ViewIds.topBar),
                        "请输入新密码");
            } else if (newP.length() < 6) {
                this.showInfoTip(this.findCachedView(ViewIds.topBar),
                        "新密码的长度不能少于6个字符");
            } else {
                input = (EditText)this.findCachedView(ViewIds.et_password2);
                String new2 = input.getText().toString();
                // Exact, case-sensitive String comparison; only when it holds does the request go
                // out.
                if (!new2.equals(newP)) {
                    this.showInfoTip(this.findCachedView(ViewIds.topBar),
                            "密码不一致");
                } else {
                    this.update(oldP, newP);
                }
            }
        }
    }

    /**
     * Shows a loading dialog, then posts the username from the current session user together with
     * MD5 digests of the old and new passwords. Both callbacks dismiss the dialog first, so it
     * closes on success, on a server-reported failure and on an error alike.
     */
    private final void update(final String oldPassword, final String newPsw) {
        this.showLoading("请稍后...");
        // Computed once and held in a final local so the success callback saves exactly the digest
        // that was sent.
        final String newPswMd5 = Md5Utils.md5(newPsw);
        RxHttpFormParam request = RxHttp.postForm("api/updatePsw");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", UserSession.getInstance().getUser().getUsername());
        request.add("oldPsw", Md5Utils.md5(oldPassword));
        request.add("newPsw", newPswMd5);
        // RxLife.toMain delivers results on the main thread and ties the subscription to this
        // activity's lifecycle, so the callbacks can touch views and toasts directly.
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                ChangePasswordActivity.this.dismissDialog();
                // Code 200 counts as success; any other code shows the server message, or a
                // generic network-error text when the message is null or empty.
                if (apiModel.getCode() == 200) {
                    Toast
                            .makeText(ChangePasswordActivity.this,"密码修改成功", Toast.LENGTH_SHORT)
                            .show();
                    // The server's User replaces the session copy, with its password overwritten
                    // by the new digest so the stored value matches the password just set.
                    User user = apiModel.getObj();
                    user.setPassword(newPswMd5);
                    UserSession.getInstance().saveUser(user);
                    ChangePasswordActivity.this.finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    ChangePasswordActivity.this.
                            showFailTip(
                                    (QMUITopBarLayout) ChangePasswordActivity.this.findCachedView(ViewIds.topBar),
                                    "网络异常，请重试！");
                } else {
                    ChangePasswordActivity.this.showFailTip(
                            (QMUITopBarLayout) ChangePasswordActivity.this.findCachedView(ViewIds.topBar),
                            apiModel.getMsg());
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable apiModel) {
                // Any Throwable, whether a network failure or a parse error, ends here and shows
                // the same generic failure tip; the error itself is not inspected.
                ChangePasswordActivity.this.dismissDialog();
                ChangePasswordActivity.this.showFailTip(
                        (QMUITopBarLayout) ChangePasswordActivity.this.findCachedView(ViewIds.topBar),"密码修改失败");
            }
        });
    }
}
