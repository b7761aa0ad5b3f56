/*
 * Gates a subclass action, onGatePassed, behind an ad, a VIP dialog or a login and VIP check. In
 * ad mode the activity stores its class name in the static pendingClassName and asks AdManager2 to
 * show the dialog or ad. AdManager2 later posts an AdCloseEvent over EventBus, and adClose runs
 * onGatePassed only in the activity whose class matches. The static timestamps and interval are
 * shared by every subclass and by BaseViewFragment.
 */
package com.torvotec.voice.helper.ad;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.torvotec.voice.helper.auth.UserSession;
import com.torvotec.voice.helper.base.BaseActivity;
import com.torvotec.voice.helper.loginAndVip.ui.RegisterActivity;
import com.torvotec.voice.helper.loginAndVip.ui.VipActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 广告频率控制配置基类
 * <p>
 * - AppConfig.adFree = true：跳过广告，改为检测登录/VIP状态
 * - AppConfig.adFree = false：按时间间隔展示广告
 */
public abstract class AdConfig extends BaseActivity {

    /**
     * 2 * 60 * 1000 = 120000 ms; public and mutable, so a change affects every activity and
     * fragment gate at once.
     */
    public static long adIntervalMs = 2 * 60 * 1000;  // 每2分钟展示一次
    /**
     * Starts at 0, so the first interstitial check passes, because the current time minus 0 is far
     * above 120000.
     */
    public static long lastInterstitialTime;
    public static long lastBannerTime;
    /**
     * Only one gate can be pending at a time; a later request from any screen overwrites the
     * earlier name.
     */
    public static String pendingClassName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so that adClose can receive events posted during later gate requests.
        registerEventBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        // The event goes to every subscriber, so matching on the runtime class name lets only the
        // requester proceed; the name is cleared first so a second event cannot run onGatePassed
        // again.
        String thisName = getClass().getName();
        if (thisName.equals(pendingClassName)) {
            pendingClassName = null;
            onGatePassed();
        }
    }

    /**
     * 子类实现 - 通过门控（广告/登录/VIP）后的业务逻辑
     */
    protected void onGatePassed() {
    }

    /** 按时间间隔在容器中展示 Banner 广告 */
    protected void showBannerOrFullScreen(ViewGroup container) {
        if (AppConfig.adFree) {
            return;
        }
        // Example: lastBannerTime 0 shows at once; a call 60 s later is skipped and one at 120 s
        // shows again. The time is stored before loading, so a failed load still uses up the
        // interval.
        if (System.currentTimeMillis() - lastBannerTime >= adIntervalMs) {
            lastBannerTime = System.currentTimeMillis();
            AdManager2.getInstance().withActivity(this).showBannerAd(container);
        }
    }

    /** 检测登录和VIP状态，然后进入子类业务（免广用户模式） */
    protected void checkLoginAndVip() {
        if (AppConfig.adFree) {
            // Login is checked before VIP; only a logged-in VIP reaches onGatePassed here, and the
            // other two branches just open a screen.
            if (!UserSession.getInstance().isLoggedIn()) {
                RegisterActivity.start(this, true);
            } else if (!UserSession.getInstance().isVip()) {
                baseActivity.startActivity(new Intent(baseActivity, VipActivity.class));
            } else {
                onGatePassed();
            }
        } else {
            // Set before the request because showAdOrAgreement may post the close event straight
            // away, for example when ads are disabled.
            pendingClassName = getClass().getName();
            AdManager2.getInstance().withActivity(baseActivity).showAdOrAgreement(true, true);
        }
    }

    /** 频次控制 + 子类业务 */
    protected void showInterstitialAd() {
        if (AppConfig.adFree) {
            onGatePassed();
            return;
        }

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastInterstitialTime >= adIntervalMs) {
            pendingClassName = getClass().getName();
            AdManager2.getInstance().withActivity(baseActivity).showAdOrAgreement(false, false);
        } else {
            onGatePassed();
        }
    }

}
