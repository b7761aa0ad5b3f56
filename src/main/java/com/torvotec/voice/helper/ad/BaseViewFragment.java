/*
 * The Fragment counterpart of AdConfig, running the same gate for fragments. It reads and writes
 * AdConfig's static pendingClassName, lastInterstitialTime and adIntervalMs. Activities and
 * fragments therefore share one pending gate and one interval. A fragment request overwrites any
 * pending activity gate.
 */
package com.torvotec.voice.helper.ad;

import android.content.Intent;
import android.os.Bundle;

import com.torvotec.voice.helper.auth.UserSession;
import com.torvotec.voice.helper.base.BaseFragment;
import com.torvotec.voice.helper.loginAndVip.ui.RegisterActivity;
import com.torvotec.voice.helper.loginAndVip.ui.VipActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 广告频率控制配置基类 - Fragment 版
 * 与 AdConfig 对称，所有带 UI 的 Fragment 继承此类以获得广告能力。
 */
public abstract class BaseViewFragment extends BaseFragment{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so that adClose can receive events from later gate requests.
        registerEventBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        String thisName = getClass().getName();
        // Matching uses the fragment's own class name, so an activity gate and a fragment gate
        // cannot both be released by one event.
        if (thisName.equals(AdConfig.pendingClassName)) {
            AdConfig.pendingClassName = null;
            onGatePassed();
        }
    }

    /**
     * 子类实现 - 通过门控（广告/登录/VIP）后的业务逻辑
     */
    protected void onGatePassed() {
    }

    /** 检测登录和VIP状态，然后进入子类业务（免广用户模式） */
    protected void checkLoginAndVip() {
        if (AppConfig.adFree) {
            if (!UserSession.getInstance().isLoggedIn()) {
                RegisterActivity.start(getActivity(), true);
            } else if (!UserSession.getInstance().isVip()) {
                activity.startActivity(new Intent(activity, VipActivity.class));
            } else {
                onGatePassed();
            }
        } else {
            // Recorded before the request because the close event may be posted during the call.
            AdConfig.pendingClassName = getClass().getName();
            AdManager2.getInstance().withActivity(activity).showAdOrAgreement(true, true);
        }
    }

    /** 频次控制 + 子类业务 */
    protected void showInterstitialAd() {
        if (AppConfig.adFree) {
            onGatePassed();
            return;
        }

        long currentTime = System.currentTimeMillis();
        // Example: with the shared 120000 ms interval, a fragment checked 90 s after the last
        // recorded interstitial skips the ad and continues.
        if (currentTime - AdConfig.lastInterstitialTime >= AdConfig.adIntervalMs) {
            AdConfig.pendingClassName = getClass().getName();
            AdManager2.getInstance().withActivity(activity).showAdOrAgreement(false, false);
        } else {
            onGatePassed();
        }
    }

}
