package com.torvotec.voice.helper;

import static com.torvotec.voice.helper.AccountTest.click;
import static com.torvotec.voice.helper.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torvotec.voice.helper.loginAndVip.ui.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VipTest {

    @Test
    public void failedPriceLoadOffersRetryAndPlanChoiceSetsButton() {
        AppDriver.server();
        String url = System.getProperty("voice.server.url");
        System.setProperty("voice.server.url", "http://127.0.0.1:1/");
        Activity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog() != null
                && AccountTest.texts(AppDriver.dialog().getWindow().getDecorView()).contains("会员数据加载失败"), 10000));
        // The URL must be restored before "重试" is tapped, or the retry fails again.
        System.setProperty("voice.server.url", url);
        AppDriver.tap(AppDriver.dialog().getWindow().getDecorView(), "重试");
        assertTrue(AppDriver.waitFor(() -> "¥68  开通VIP".equals(text(vip, ViewIds.openVip)), 10000));
        // The second plan shows name, price and original price: 年度会员, ¥38, ¥98.
        assertEquals("年度会员¥38¥98", text(vip, ViewIds.name2) + text(vip, ViewIds.price2) + text(vip, ViewIds.originalPrice2));
        click(vip, ViewIds.vipLayout3);
        // The third plan costs ¥18, and choosing the second plan again brings ¥38 back.
        assertEquals("¥18  开通VIP", text(vip, ViewIds.openVip));
        click(vip, ViewIds.vipLayout2);
        assertEquals("¥38  开通VIP", text(vip, ViewIds.openVip));
    }
}
