package com.torvotec.voice.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.doris.media.picker.ui.MediaPickerActivity;
import com.torvotec.voice.helper.activity.MainActivity;
import com.torvotec.voice.helper.activity.RecordActivity;
import com.torvotec.voice.helper.ad.AdConfig;
import com.torvotec.voice.helper.ad.AdManager;
import com.torvotec.voice.helper.ad.AppConfig;
import com.torvotec.voice.helper.auth.UserSession;
import com.torvotec.voice.helper.loginAndVip.model.User;
import com.torvotec.voice.helper.loginAndVip.ui.RegisterActivity;
import com.torvotec.voice.helper.loginAndVip.ui.VipActivity;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Banners and the gates in front of the tools, with ads open (as the launcher leaves them) or closed. */
@RunWith(RobolectricTestRunner.class)
public class AdGateTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openAds() throws ReflectiveOperationException {
        // EventBus outlives Robolectric's reset: screens left by earlier tests would take the close event.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the field null, the next getDefault() builds a fresh bus.
        bus.set(null, null);
        AdManager.initAdSdk(null);
        // The result is ignored. A slow init shows up as failing banner checks instead.
        AppDriver.waitFor(TTAdSdk::isInitSuccess, 5000);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void reset() {
        // The ad statics outlive the test. Leaving a time set would put the next test inside an
        // interval.
        controller.destroy();
        UserSession.getInstance().logout();
        AppConfig.adFree = false;
        AdConfig.lastBannerTime = 0;
        AdConfig.lastInterstitialTime = 0;
    }

    private ViewGroup banner(Activity activity, int id) {
        ViewGroup container = activity.findViewById(id);
        // Waits up to 1 s but returns the container even if it stays empty, so callers can assert
        // zero.
        AppDriver.waitFor(() -> container.getChildCount() > 0, 1000);
        return container;
    }

    private String tap(int button) {
        main.findViewById(button).performClick();
        return next();
    }

    private String next() {
        Intent[] started = new Intent[1];
        // The array carries the intent out of the lambda. On time-out the result is "nothing"
        // rather than an error, so callers can compare.
        AppDriver.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 10000);
        return started[0] == null ? "nothing" : started[0].getComponent().getClassName();
    }

    private static void login(int vip) {
        User user = new User();
        user.setUsername("gate");
        user.setIsVip(vip);
        UserSession.getInstance().saveUser(user);
    }

    @Test
    public void bannersAtMostOncePerIntervalAndNoneWhenAdFree() {
        ViewGroup mainBanner = banner(main, R.id.adContainer);
        assertEquals(1, mainBanner.getChildCount());
        // A long press offers the ad's filter words (second-level ones flattened); picking one
        // closes the dialog and removes the banner.
        mainBanner.getChildAt(0).performLongClick();
        Dialog dislike = AppDriver.dialog();
        ListView list = dislike.findViewById(R.id.lv_dislike_custom);
        ListAdapter words = list.getAdapter();
        // Four words in total, with the block option at position 2.
        assertEquals(4, words.getCount());
        assertEquals("屏蔽此广告", ((FilterWord) words.getItem(2)).getName());
        list.performItemClick(null, 2, 2);
        assertFalse(dislike.isShowing());
        assertEquals(0, mainBanner.getChildCount());

        // Inside the interval a tool screen gets no banner; once it has passed, one.
        assertEquals(RecordActivity.class.getName(), tap(ViewIds.recordButton));
        assertEquals(0, banner(Robolectric.buildActivity(RecordActivity.class).setup().get(), R.id.flBanner).getChildCount());
        // Moving the last time back by one interval makes the next banner due without waiting.
        AdConfig.lastBannerTime -= AdConfig.adIntervalMs;
        assertEquals(1, banner(Robolectric.buildActivity(RecordActivity.class).setup().get(), R.id.flBanner).getChildCount());

        // With ads closed none is asked for.
        AppConfig.adFree = true;
        // With ads closed, lastBannerTime staying 0 shows no banner was requested.
        AdConfig.lastBannerTime = 0;
        assertEquals(0, banner(Robolectric.buildActivity(RecordActivity.class).setup().get(), R.id.flBanner).getChildCount());
        assertEquals(0, AdConfig.lastBannerTime);
    }

    @Test
    public void gatesBeforeTheTools() {
        // Ads open: the VIP dialog offers an ad; it closes by itself and the tool's picker opens.
        main.findViewById(ViewIds.compressButton).performClick();
        Dialog vip = AppDriver.dialog();
        assertTrue(vip.findViewById(R.id.showAd).isShown());
        vip.findViewById(R.id.showAd).performClick();
        Dialog[] ad = new Dialog[1];
        // The ad shows within 2 s. The picker starts only after it has closed.
        assertTrue(AppDriver.waitFor(() -> (ad[0] = AppDriver.dialog()) != null, 2000));
        assertEquals(MediaPickerActivity.class.getName(), next());
        assertFalse(ad[0].isShowing());
        // Within the interval the same tool opens without an ad.
        assertEquals(MediaPickerActivity.class.getName(), tap(ViewIds.compressButton));
        // The VIP-only tools offer no ad; buying asks a logged-out user to register.
        main.findViewById(ViewIds.cropButton).performClick();
        vip = AppDriver.dialog();
        assertFalse(vip.findViewById(R.id.showAd).isShown());
        vip.findViewById(R.id.buy).performClick();
        assertEquals(RegisterActivity.class.getName(), next());

        // Ads closed: register, then the VIP screen, then the tool.
        AppConfig.adFree = true;
        assertEquals(RegisterActivity.class.getName(), tap(ViewIds.cropButton));
        // A non-VIP goes to the VIP screen. A VIP goes straight to the tool.
        login(0);
        assertEquals(VipActivity.class.getName(), tap(ViewIds.textButton));
        login(1);
        assertEquals(MediaPickerActivity.class.getName(), tap(ViewIds.cropButton));
    }
}
