/*
 * Shows the signed-in user's profile and membership state, read from UserSession, and handles the
 * screen's button actions. initView sets up the top bar, registers a launcher for VipActivity
 * whose OK result refreshes the membership rows, then fills the user and membership rows. Clicks
 * go through userBtnClick, which opens password change, launches VipActivity, logs out, or
 * confirms and sends an account-deletion request. Logout and successful deletion both clear the
 * session, post a UserEvent on the default EventBus and finish the activity. Every method reaches
 * its views through one lazily built id-to-view cache.
 */
package com.torvotec.voice.helper.loginAndVip.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.rxjava.rxlife.RxLife;
import com.torvotec.voice.helper.R;
import com.torvotec.voice.helper.ViewIds;
import com.torvotec.voice.helper.auth.UserSession;
import com.torvotec.voice.helper.auth.VipTypes;
import com.torvotec.voice.helper.base.BaseActivity;
import com.torvotec.voice.helper.loginAndVip.model.AdConfigModel;
import com.torvotec.voice.helper.loginAndVip.model.User;
import com.torvotec.voice.helper.loginAndVip.model.UserEvent;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class UserActivity extends BaseActivity {
    /**
     * Raw map from boxed view id to View; it stays null until the first getCachedView call creates
     * it.
     */
    private HashMap viewCache;
    /**
     * Null until initView registers it, so userBtnClick checks it before launching.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_userinfo;
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).setTitle("个人中心");
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
                                                                                       @Override
                                                                                       public void onClick(View v) {
                                                                                           finish();
                                                                                       }
                                                                                   }
        );

        // AndroidX requires this registration before the activity is started, and registering
        // later throws.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Any other result code, such as the user backing out, leaves the displayed
                // membership state unchanged.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    updateVipInfo();
                }
            }
        });
        // The user rows are filled once here, while the membership rows are also refreshed after
        // VipActivity returns OK.
        updateUserInfo();
        updateVipInfo();
    }

    private void updateUserInfo() {
        User user = UserSession.getInstance().getUser();
        // Literal-first equals is null-safe, so a null or unexpected login type takes the else
        // branch, which shows the nickname and hides the change-password row.
        if ("1".equals(user.getLoginType())) {
            TextView username = (TextView) getCachedView(ViewIds.username);
            username.setText(user.getUsername());
            TextView nick = (TextView) getCachedView(ViewIds.nick);
            nick.setText(user.getUsername());
            ((RelativeLayout) getCachedView(ViewIds.changePassword)).setVisibility(View.VISIBLE);
        } else {
            TextView username = (TextView) getCachedView(ViewIds.username);
            username.setText(user.getNickName());
            TextView nick = (TextView) getCachedView(ViewIds.nick);
            nick.setText(user.getNickName());
            ((RelativeLayout) getCachedView(ViewIds.changePassword)).setVisibility(View.GONE);
        }


    }

    private void updateVipInfo() {
        User user = UserSession.getInstance().getUser();
        if (UserSession.getInstance().isVip()) {
            TextView continueVip = (TextView) getCachedView(ViewIds.continueVip);
            continueVip.setVisibility(View.GONE);
            TextView vipState = (TextView) getCachedView(ViewIds.vipState);
            vipState.setText("已开通会员");
            TextView vipType = (TextView) getCachedView(ViewIds.vipType);
            vipType.setText(VipTypes.vipLevelName(user.getVipType()));
            // With type "0" the days row shows a fixed long-term label, and limitDayLayout's
            // visibility is not touched in this branch.
            if ("0".equals(user.getVipType())) {
                TextView vipAvailableDays = (TextView) getCachedView(ViewIds.vipAvailableDays);
                vipAvailableDays.setText("长期");
            } else {
                // TextUtils.isEmpty is true for both null and "", and either hides the whole
                // day-limit row.
                if (TextUtils.isEmpty(user.getVipDay())) {
                    ((RelativeLayout) getCachedView(ViewIds.limitDayLayout)).setVisibility(View.GONE);
                } else {
                    ((RelativeLayout) getCachedView(ViewIds.limitDayLayout)).setVisibility(View.VISIBLE);
                    TextView vipAvailableDays = (TextView) getCachedView(ViewIds.vipAvailableDays);

                    vipAvailableDays.setText(user.getVipDay());
                }
            }
        } else {
            // The non-member branch shows the continue button and writes "0" into the days text,
            // leaving limitDayLayout's visibility as it was.
            TextView continueVip = (TextView) getCachedView(ViewIds.continueVip);
            continueVip.setVisibility(View.VISIBLE);
            TextView vipState = (TextView) getCachedView(ViewIds.vipState);
            vipState.setText("未开通会员");
            TextView vipType = (TextView) getCachedView(ViewIds.vipType);
            vipType.setText("普通用户");
            TextView vipAvailableDays = (TextView) getCachedView(ViewIds.vipAvailableDays);
            vipAvailableDays.setText("0");
        }
    }

    // Looks up views by id once and keeps them for later calls.
    public View getCachedView(int viewId) {
        HashMap map = this.viewCache;
        if (map == null) {
            this.viewCache = new HashMap();
        }
        // Ids are autoboxed to Integer keys. A null lookup result is stored too, but get then
        // returns null again, so that id is simply searched again next time.
        View view = (View) this.viewCache.get(viewId);

        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }


    public final void userBtnClick(View view) {

        // Views are matched by reference against the cached instances. A view that matches none of
        // the four does nothing.
        if (view == getCachedView(ViewIds.changePassword)) {
            AnkoInternals.internalStartActivity(this, ChangePasswordActivity.class, new Pair[0]);
        } else if (view == getCachedView(ViewIds.continueVip)) {
            if (activityResultLauncher != null) {
                activityResultLauncher.launch(new Intent(this, VipActivity.class));
            }
        } else if (view == getCachedView(ViewIds.logout)) {
            // The session is cleared before the event is posted, so subscribers reacting to
            // UserEvent already see the logged-out state.
            UserSession.getInstance().logout();
            EventBus.getDefault().post(new UserEvent());
            Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
            finish();

        } else if (view == getCachedView(ViewIds.deleteAccount)) {
            showLogoutDialog();
        }
    }


    private void showLogoutDialog() {
        // This confirmation is for account deletion despite the method's name. Only the second
        // action starts the request.
        QMUIDialog.MessageDialogBuilder dialog = new QMUIDialog.MessageDialogBuilder(context);
        dialog.setMessage("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。");
        dialog.addAction("取消", DismissListener.instance);
        dialog.addAction("注销", new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                // The dialog is dismissed before the request starts, so the loading indicator from
                // deleteAccount is the only thing on screen.
                deleteAccount();
            }
        });
        dialog.show();
    }


    /**
     * A stateless listener that only dismisses, shared through one static instance by the cancel
     * action.
     */
    static final class DismissListener implements QMUIDialogAction.ActionListener {
        public static final DismissListener instance = new DismissListener();

        private DismissListener() {
        }

        @Override
        public final void onClick(QMUIDialog dialog, int index) {
            dialog.dismiss();
        }
    }


    private void deleteAccount() {
        // Both the success and error consumers call dismissDialog first, so the loading indicator
        // always closes whatever the outcome.
        showLoading("");
        // A form POST to a relative path, carrying the stored username and password to identify
        // the account.
        RxHttpFormParam httpRequest = RxHttp.postForm("api/delAccount");
        httpRequest.add("username", UserSession.getInstance().getUser().getUsername());
        httpRequest.add("appid", "YOUR_APP_ID");
        httpRequest.add("password", UserSession.getInstance().getUser().getPassword());
        // RxLife.toMain delivers results on the main thread and ties the subscription to this
        // activity's lifecycle, so the UI calls in the consumers run on the UI thread.
        httpRequest.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<AdConfigModel>() {
            @Override
            public final void accept(AdConfigModel apiModel) {
                dismissDialog();
                // Only a response code of exactly 200 counts as deleted. Any other code keeps the
                // session and shows the failure tip anchored at the top bar.
                if (apiModel.getCode() == 200) {
                    // Uses the same teardown as the logout button: clear the session, notify
                    // through EventBus, show a toast, then finish.
                    UserSession.getInstance().logout();
                    EventBus.getDefault().post(new UserEvent());
                    Toast.makeText(UserActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    showFailTip(getCachedView(ViewIds.topBar), "注销失败，请重试");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                dismissDialog();
                // Network or parsing errors show the same failure tip as a non-200 code and leave
                // the user signed in.
                showFailTip(getCachedView(ViewIds.topBar), "注销失败，请重试");

            }
        });
    }

}
