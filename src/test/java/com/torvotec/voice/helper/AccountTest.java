package com.torvotec.voice.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvotec.voice.helper.activity.LauncherActivity;
import com.torvotec.voice.helper.auth.Md5Utils;
import com.torvotec.voice.helper.auth.UserSession;
import com.torvotec.voice.helper.loginAndVip.model.ApiModel;
import com.torvotec.voice.helper.loginAndVip.model.User;
import com.torvotec.voice.helper.loginAndVip.model.UserEvent;
import com.torvotec.voice.helper.loginAndVip.ui.ChangePasswordActivity;
import com.torvotec.voice.helper.loginAndVip.ui.LoginActivity;
import com.torvotec.voice.helper.loginAndVip.ui.RegisterActivity;
import com.torvotec.voice.helper.loginAndVip.ui.UserActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        // The server starts once per JVM and its URL is set before any request. Logging out keeps
        // a user saved by an earlier test from carrying over.
        AppDriver.server();
        UserSession.getInstance().logout();
    }

    /** Calls the server as the app does; the user answered, with the password it keeps. */
    static User api(String path, String... fields) {
        RxHttpFormParam request = RxHttp.postForm(path);
        // Fields come as name, value pairs. An odd count throws at fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            request.add(fields[i], fields[i + 1]);
        }
        ApiModel answer = request.asClass(ApiModel.class).blockingFirst();
        // This is null when the server refuses, for example a wrong password or a deleted account.
        User user = answer.getObj();
        // The user is stored with the MD5 of pw1234. Callers whose account has another password
        // overwrite it afterwards.
        if (user != null) {
            user.setPassword(Md5Utils.md5("pw1234"));
        }
        return user;
    }

    /** A new account with password pw1234, logged in. */
    static User login(String name) {
        // The register answer is ignored. Only the login that follows decides the user.
        api("api/doRegister", "username", name, "pwd", Md5Utils.md5("pw1234"), "loginType", "1");
        User user = api("api/dologin", "username", name, "pwd", Md5Utils.md5("pw1234"));
        UserSession.getInstance().saveUser(user);
        return user;
    }

    /** The main screen, reached through the launcher as on a start. */
    static Activity mainScreen() {
        // The launcher may take up to 15 s before it starts the main screen.
        return AppDriver.next(Robolectric.buildActivity(LauncherActivity.class).setup().get(), 15000);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void fill(Activity a, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            ((TextView) a.findViewById(ids[i])).setText(values[i]);
        }
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs the work the click posted, so the caller's checks see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the dialog on top (a tip) shows the text. */
    static boolean tip(String text) {
        // Unlike AppDriver.dialog(), this also matches the latest dialog after it has stopped
        // showing.
        return AppDriver.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && texts(d.getWindow().getDecorView()).contains(text);
        }, 10000);
    }

    static String texts(View v) {
        // Texts are joined depth-first with '|'. A group holding TextViews "a" and "b" gives
        // "|a|b".
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append('|').append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void registerChecksInputThenCreatesAccountOnce() {
        int[] ids = {ViewIds.et_account, ViewIds.et_password, ViewIds.et_password1};
        // Each row is account, password, repeat and expected tip. Each row satisfies the check the
        // row before it failed, so the next check in order speaks. Agreement comes last.
        String[][] cases = {{"", "", "", "请输入账号"}, {"abc", "", "", "账号的长度不能少于6个字符"},
                {"acct01", "", "", "请输入密码"}, {"acct01", "12345", "", "密码的长度不能少于6个字符"},
                {"acct01", "pw1234", "pw4321", "密码不一致"}, {"acct01", "pw1234", "pw1234", "请阅读并勾选用户协议"}};
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        for (String[] c : cases) {
            fill(register, ids, c);
            click(register, ViewIds.registerBtn);
            assertTrue(c[3], tip(c[3]));
        }
        // Ticking the agreement is the only thing still missing, so this register must succeed.
        click(register, ViewIds.agreeLayout);
        click(register, ViewIds.registerBtn);
        assertTrue(AppDriver.waitFor(register::isFinishing, 10000));
        assertEquals("acct01", UserSession.getInstance().getUser().getUsername());

        // The same name a second time must be refused and leave the screen open.
        Activity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(again, ids, "acct01", "other12", "other12");
        click(again, ViewIds.agreeLayout);
        click(again, ViewIds.registerBtn);
        assertTrue(tip("账号已存在"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void loginFromMineTabShowsServerErrorThenName() {
        // Registered but not logged in, so the Mine tab still offers 登录/注册.
        api("api/doRegister", "username", "acct02", "pwd", Md5Utils.md5("pw1234"), "loginType", "1");
        Activity main = mainScreen();
        AppDriver.tap(main.getWindow().getDecorView(), "登录/注册");
        Activity register = AppDriver.next(main, 2000);
        AppDriver.tap(register.getWindow().getDecorView(), "密码登录");
        Activity login = AppDriver.next(register, 2000);
        assertEquals(LoginActivity.class, login.getClass());
        int[] ids = {ViewIds.etAccount, ViewIds.etPassword};
        fill(login, ids, "acct02", "wrong1");
        // The agreement is ticked once. It stays ticked for the second attempt.
        click(login, ViewIds.agreeLayout);
        click(login, ViewIds.loginBtn);
        assertTrue(tip("账号或密码错误"));
        fill(login, ids, "acct02", "pw1234");
        click(login, ViewIds.loginBtn);
        assertTrue(AppDriver.waitFor(login::isFinishing, 10000));
        // The main screen's label changes to the name once the login screen closes.
        assertEquals("acct02", text(main, ViewIds.tv_personal));
    }

    @Test
    public void startAgainRestoresUserAndLogsInInBackground() {
        User saved = login("acct03");
        // The user is saved only locally. The launcher's background login must bring back the VIP
        // state the server now holds.
        api("api/updateVip", "username", "acct03", "psw", saved.getPassword(), "vipType", "0", "orderNo", "o3");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertTrue(AppDriver.waitFor(() -> UserSession.getInstance().isVip(), 10000));

        // A paid order the server did not take is sent again on the next start.
        User paid = login("acct04");
        // These flags exist only in the saved user. The launcher must resend order o4, and the
        // server answers with 30 VIP days.
        paid.setIsVip(1);
        paid.setVipType("1");
        paid.setOrderNo("o4");
        paid.setOpenVipFaild(true);
        UserSession.getInstance().saveUser(paid);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertTrue(AppDriver.waitFor(() -> "30".equals(UserSession.getInstance().getUser().getVipDay()), 10000));
        // The server kept the resent order number.
        assertEquals("o4", api("api/dologin", "username", "acct04", "pwd", paid.getPassword()).getOrderNo());
    }

    @Test
    public void userCenterShowsVipChangesPasswordLogsOutAndDeletes() {
        User user = login("acct05");
        UserSession.getInstance().saveUser(
                api("api/updateVip", "username", "acct05", "psw", user.getPassword(), "vipType", "4", "orderNo", "o5"));
        Activity main = mainScreen();
        AppDriver.tap(main.getWindow().getDecorView(), "acct05");
        Activity center = AppDriver.next(main, 2000);
        assertEquals(UserActivity.class, center.getClass());
        assertEquals("acct05", text(center, ViewIds.username));
        assertEquals("已开通会员", text(center, ViewIds.vipState));
        assertEquals("年度会员", text(center, ViewIds.vipType));
        assertEquals("365", text(center, ViewIds.vipAvailableDays));

        click(center, ViewIds.changePassword);
        Activity change = AppDriver.next(center, 2000);
        assertEquals(ChangePasswordActivity.class, change.getClass());
        int[] ids = {ViewIds.et_password, ViewIds.et_password1, ViewIds.et_password2};
        // Rows follow the screen's check order, as in the register test. The last row reaches the
        // server's old-password check.
        String[][] cases = {{"", "", "", "请输入旧密码"}, {"pw1234", "", "", "请输入新密码"},
                {"pw1234", "new12", "new12", "新密码的长度不能少于6个字符"}, {"pw1234", "new123", "new124", "密码不一致"},
                {"pw9999", "new123", "new123", "旧密码错误"}};
        for (String[] c : cases) {
            fill(change, ids, c);
            click(change, ViewIds.submitButton);
            assertTrue(c[3], tip(c[3]));
        }
        fill(change, ids, "pw1234", "new123", "new123");
        click(change, ViewIds.submitButton);
        assertTrue(AppDriver.waitFor(change::isFinishing, 10000));
        // The session keeps the MD5 of the new password, not the plain text.
        assertEquals(Md5Utils.md5("new123"), UserSession.getInstance().getUser().getPassword());

        click(center, ViewIds.logout);
        // Logging out closes the user center at once, without waiting.
        assertTrue(center.isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals("登录/注册", text(main, ViewIds.tv_personal));

        User again = api("api/dologin", "username", "acct05", "pwd", Md5Utils.md5("new123"));
        // api() stored the hash of pw1234, so the new password's hash is put back.
        again.setPassword(Md5Utils.md5("new123"));
        UserSession.getInstance().saveUser(again);
        // Posted as a login would be, so screens listening for UserEvent refresh.
        EventBus.getDefault().post(new UserEvent());
        Activity center2 = Robolectric.buildActivity(UserActivity.class).setup().get();
        click(center2, ViewIds.deleteAccount);
        // 注销 is the confirm button of the dialog that deleting opens.
        AppDriver.tap(AppDriver.dialog().getWindow().getDecorView(), "注销");
        assertTrue(AppDriver.waitFor(center2::isFinishing, 10000));
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals("登录/注册", text(main, ViewIds.tv_personal));
        // A deleted account no longer logs in, so the server returns no user.
        assertNull(api("api/dologin", "username", "acct05", "pwd", Md5Utils.md5("new123")));
    }
}
