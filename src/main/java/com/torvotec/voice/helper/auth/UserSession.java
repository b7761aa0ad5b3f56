/*
 * Keeps the signed-in user as a process-wide singleton and persists it as JSON under the "user"
 * key of the private "userShared" preferences. restoreUser reloads that JSON and then calls
 * autoLogin. When a password is stored, autoLogin posts either a VIP-update form or a login form,
 * and on a 200 reply it saves the returned user with the stored password copied in. saveUser and
 * logout write the same key. saveUser and restoreUser switch AppConfig.adEnabled off for VIP
 * users, and logout switches it back on.
 */
package com.torvotec.voice.helper.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torvotec.voice.helper.App;
import com.torvotec.voice.helper.ad.AppConfig;
import com.torvotec.voice.helper.loginAndVip.model.ApiModel;
import com.torvotec.voice.helper.loginAndVip.model.User;

import com.google.gson.Gson;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;
import io.reactivex.rxjava3.observers.DisposableObserver;

public class UserSession {

    /**
     * Stays null until restoreUser parses stored JSON or saveUser is called. isLoggedIn and isVip
     * read only this field.
     */
    private User user;
    private UserSession() {}

    // 延迟加载（静态内部类方式）
    private static final class InstanceHolder {
        private static final UserSession INSTANCE = new UserSession();
    }

    public static UserSession getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public User getUser() {
        return this.user;
    }

    public void restoreUser() {
        SharedPreferences sp = App.getContext().getSharedPreferences("userShared", Context.MODE_PRIVATE);
        String s = sp.getString("user", "");

        try {
            // If the JSON is malformed, the exception skips this assignment and user keeps its
            // previous value.
            user = new Gson().fromJson(s, User.class);

            if(user != null && user.getIsVip() == 1) {
                AppConfig.adEnabled = false;
            }
        } catch (com.google.gson.JsonSyntaxException e) {
            e.printStackTrace();
        }

        // autoLogin runs even after a parse failure. It returns at once unless there is a user
        // with a non-empty password.
        autoLogin();
    }

    private void autoLogin() {
        if(this.user == null || TextUtils.isEmpty(this.user.getPassword())) {
            return;
        }

        // A recorded failed VIP opening that has both vipType and orderNo resends that order to
        // api/updateVip. Otherwise the stored credentials are replayed against api/dologin. The
        // two requests name the password field "psw" and "pwd" respectively.
        if (user.isOpenVipFaild() && !TextUtils.isEmpty(user.getVipType())&& !TextUtils.isEmpty(user.getOrderNo())) {
            RxHttpFormParam request = RxHttp.postForm("api/updateVip");
            request.add("appid", "YOUR_APP_ID");
            request.add("username", user.getUsername());
            request.add("psw", user.getPassword());
            request.add("vipType", user.getVipType());
            request.add("orderNo", user.getOrderNo());

            // The reply is handled asynchronously. Errors and non-200 codes are ignored, so the
            // cached user stays as it was restored.
            request.asClass(ApiModel.class).subscribe(new DisposableObserver<ApiModel>() {
                @Override
                public void onNext(ApiModel apiModel) {
                    if(apiModel.getCode() == 200) {
                        User user = apiModel.getObj();
                        // The stored password is copied onto the returned user before saving, so
                        // the next restoreUser can pass autoLogin's password check again.
                        user.setPassword(UserSession.this.user.getPassword());
                        UserSession.getInstance().saveUser(user);
                    }
                }

                @Override
                public void onError(Throwable e) {}

                @Override
                public void onComplete() {}
            });
        } else {
            RxHttpFormParam request = RxHttp.postForm("api/dologin");
            request.add("appid", "YOUR_APP_ID");
            request.add("username", user.getUsername());
            request.add("pwd", user.getPassword());
            request.add("packageName", App.getContext().getPackageName());

            request.asClass(ApiModel.class).subscribe(new DisposableObserver<ApiModel>() {
                @Override
                public void onNext(ApiModel apiModel) {
                    if(apiModel.getCode() == 200) {
                        User user = apiModel.getObj();
                        user.setPassword(UserSession.this.user.getPassword());
                        UserSession.getInstance().saveUser(user);
                    }
                }

                @Override
                public void onComplete() {}

                @Override
                public void onError(Throwable e) {}
            });
        }
    }

    /**
     * Replaces the in-memory user and writes it synchronously with commit(). A null user is
     * ignored and leaves both untouched. A VIP user disables ads, but a non-VIP user does not
     * re-enable them here.
     */
    public void saveUser(User user) {
        if(user == null) return;

        try {
            SharedPreferences sp = App.getContext().getSharedPreferences("userShared", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            UserSession.this.user = user;
            if(user != null && user.getIsVip() == 1) {
                AppConfig.adEnabled = false;
            }

            String s = new Gson().toJson(user);
            editor.putString("user", s);

            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the in-memory user and overwrites the stored JSON with an empty string instead of
     * removing the key. Ads are re-enabled.
     */
    public void logout() {
        AppConfig.adEnabled = true;
        this.user = null;

        SharedPreferences sp = App.getContext().getSharedPreferences("userShared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("user", "");
        editor.commit();
    }

    public boolean isLoggedIn() {
        return this.user != null;
    }

    /**
     * Only an isVip value of exactly 1 counts. No user means false.
     */
    public boolean isVip() {
        if(this.user == null) {
            return false;
        }

        return this.user.getIsVip() == 1;
    }
}
