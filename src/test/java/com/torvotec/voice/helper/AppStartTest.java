package com.torvotec.voice.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvotec.voice.helper.activity.LauncherActivity;
import com.torvotec.voice.helper.activity.MainActivity;
import com.torvotec.voice.helper.activity.PrivacyActivity;
import com.torvotec.voice.helper.activity.StartActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() {
        // The launcher talks to the server, so it must run before any start.
        AppDriver.server();
    }

    @Test
    public void firstStartShowsPrivacyThenReachesMainScreen() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog privacy = AppDriver.dialog();
        assertNotNull("privacy dialog on first start", privacy);
        // Agreeing is remembered. The second start below shows no dialog.
        AppDriver.tap(privacy.getWindow().getDecorView(), "同意");

        Activity launcher = AppDriver.next(start, 2000);
        assertEquals(LauncherActivity.class, launcher.getClass());
        // The launcher may take up to 15 s before it starts the main screen.
        Activity main = AppDriver.next(launcher, 15000);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(launcher.isFinishing());

        // A second start remembers the choice and goes straight on to the launcher.
        Activity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(AppDriver.dialog());
        assertEquals(LauncherActivity.class, AppDriver.next(again, 2000).getClass());
    }

    @Test
    public void privacyLinksOpenThePagesAndDecliningClosesTheApp() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View decor = AppDriver.dialog().getWindow().getDecorView();
        // The message is taken as the second child of the title's parent, so this depends on the
        // dialog's layout order.
        TextView message = (TextView) ((ViewGroup) AppDriver.find(decor, "用户协议与隐私政策").getParent()).getChildAt(1);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first link opens the page with type 0 and the second with type 1.
        for (int type = 0; type < 2; type++) {
            links[type].onClick(message);
            // Taking each started page here leaves only what declining starts for the check below.
            Intent page = shadowOf(start).getNextStartedActivity();
            assertEquals(PrivacyActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(type, page.getIntExtra("type", -1));
        }
        AppDriver.tap(decor, "不同意");
        assertTrue(start.isFinishing());
        // Declining starts nothing, not even the launcher.
        assertNull(shadowOf(start).getNextStartedActivity());
        // Declining is not remembered: the next start asks again.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertNotNull(AppDriver.dialog());
    }
}
