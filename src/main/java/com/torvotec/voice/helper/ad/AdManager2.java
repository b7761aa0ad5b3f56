/*
 * Loads SDK ads and turns their outcomes into AdCloseEvent posts that release the screens waiting
 * in AdConfig and BaseViewFragment. getInstance builds the TTAdNative through AdManager, so SDK
 * init must come first. withActivity stores the caller on the shared instance, and each show
 * method uses whichever activity was set last. showAdOrAgreement chooses between login and VIP
 * screens, a VIP dialog that can lead to a full-screen video, or an immediate close event.
 * showBannerAd only fills a container and never posts an event.
 */
package com.torvotec.voice.helper.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.torvotec.voice.helper.App;
import com.torvotec.voice.helper.loginAndVip.ui.RegisterActivity;
import com.torvotec.voice.helper.loginAndVip.ui.VipActivity;
import com.torvotec.voice.helper.loginAndVip.ui.VipDialog;
import com.torvotec.voice.helper.loginAndVip.ui.VipDialogListener;
import com.torvotec.voice.helper.auth.UserSession;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 穿山甲广告管理器
 * 支持：Banner广告、全屏视频广告
 */
public class AdManager2 {

    @SuppressLint("StaticFieldLeak")
    private static AdManager2 instance;
    private TTAdNative adNative;
    /**
     * Held on the static singleton, hence the lint suppression; it keeps the last activity passed
     * to withActivity until the next call.
     */
    private Activity activity;

    private AdManager2() {
        adNative = AdManager.getAdManager().createAdNative(App.getContext());
    }

    /**
     * Every registered AdConfig and BaseViewFragment receives this; only the one whose class
     * matches pendingClassName acts on it.
     */
    private void postAdCloseEvent() {
        EventBus.getDefault().post(new AdCloseEvent());
    }

    public static AdManager2 getInstance() {
        if (instance == null) {
            instance = new AdManager2();
        }
        // Rebuilds adNative if it is missing; getAdManager throws a RuntimeException if SDK init
        // was never requested.
        if (instance.adNative == null) {
            instance.adNative = AdManager.getAdManager().createAdNative(App.getContext());
        }
        return instance;
    }


    public void showFullScreenAd(  ) {
        // Posting even when no ad is shown lets the waiting screen continue instead of staying
        // blocked.
        if (adNative == null || !AppConfig.adEnabled || AppConfig.adFree) {
            postAdCloseEvent();
            return;
        }

        // Requests a vertical full-screen video with a 500 x 500 accepted express size for the
        // configured slot id.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppConfig.getFullScreenAdId())
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.i("广告TAG","插屏广告，"+code+" : "+message );
                // A load failure also releases the gate, so the user is not stuck waiting on an ad
                // that never arrives.
                postAdCloseEvent();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() { Log.d("广告TAG", "Callback --> " + "插屏广告" + " show"); }
                    @Override
                    public void onAdVideoBarClick() { Log.d("广告TAG", "Callback --> " + "插屏广告" + " bar click"); }
                    @Override
                    public void onAdClose() {
                        Log.d("广告TAG", "Callback --> " + "插屏广告" + " close");
                        // The normal release path: the gate opens only when the user closes the
                        // video.
                        postAdCloseEvent();
                    }
                    @Override
                    public void onVideoComplete() { Log.d("广告TAG", "Callback --> " + "插屏广告" + " complete"); }
                    @Override
                    public void onSkippedVideo() { Log.d("广告TAG", "Callback --> " + "插屏广告" + " skipped"); }
                });
                // Shown at once on load, in the activity from the most recent withActivity call.
                ad.showFullScreenVideoAd(activity);
            }

            @Override
            public void onFullScreenVideoCached() {}

            // Both cache callbacks are left empty because the ad is shown on load rather than
            // after caching.
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {}
        });
    }

    public AdManager2 withActivity(Activity activity) {
        AdManager2 adLoader = this;
        adLoader.activity = activity;
        return adLoader;
    }

    /**
     * 展示 Banner 广告
     * @param container 广告容器，渲染成功后广告视图放入其中
     */
    public void showBannerAd(ViewGroup container) {
        // No close event is posted here, since banners do not gate any screen.
        if (!AppConfig.adEnabled || AppConfig.adFree) return;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppConfig.getBannerAdId())
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(600, 90)
                .build();
         adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

             @Override
             public void onError(int code, String message) {
                 Log.d("广告TAG", "showBannerBottom code==" + code + ", message = " + message);
             }

             @Override
             public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                 // Up to 3 ads are requested, but only the first is used; an empty answer shows none.
                 if (ads.isEmpty() || ads.get(0) == null) {
                     return;
                 }
                 TTNativeExpressAd expressAd = ads.get(0);
                 // 15 * 1000 = 15000 ms between slides when the banner rotates.
                 expressAd.setSlideIntervalTime(15 * 1000);
                 expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                     @Override
                     public void onAdClicked(View view, int type) {}
                     @Override
                     public void onAdShow(View view, int type) {}
                     @Override
                     public void onRenderFail(View view, String msg, int code) {}

                     @Override
                     public void onRenderSuccess(View view, float width, float height) {
                         // Replaces any earlier banner in the container with the newly rendered
                         // view; with a null container the rendered ad is not shown.
                         if (container != null) {
                             container.removeAllViews();
                             container.addView(view);
                         }
                     }
                 });

                 //dislike设置
                 DislikeInfo dislikeInfo = expressAd.getDislikeInfo();
                 // The custom reason dialog is attached only when the ad supplies at least one
                 // filter word.
                 if (dislikeInfo != null && dislikeInfo.getFilterWords() != null && !dislikeInfo.getFilterWords().isEmpty()) {
                     DislikeDialog adDislike = new DislikeDialog(activity, dislikeInfo);
                     adDislike.setOnFilterSelectedListener(new DislikeDialog.OnFilterSelectedListener() {
                         @Override
                         public void onFilterSelected(FilterWord filterWord) {
                             // Choosing any reason empties the container, hiding the banner; the
                             // chosen word itself is not used.
                             container.removeAllViews();
                         }
                     });
                     expressAd.setDislikeDialog(adDislike);
                 }
                 // Rendering starts here; the outcome arrives through onRenderSuccess or
                 // onRenderFail above.
                 expressAd.render();

             }
         });


    }

    /**
     * If ads are disabled or adFree is set, a login request with adEnabled true opens register or
     * VIP pages and posts no event, leaving the gate pending; otherwise it posts close. Example:
     * AdConfig.checkLoginAndVip passes (true, true) and showInterstitialAd passes (false, false),
     * so in ad mode both reach the VIP dialog.
     */
    public void showAdOrAgreement(boolean login, boolean showVipButton) {
        if (!AppConfig.adEnabled || AppConfig.adFree) {
            if (login && AppConfig.adEnabled) {
                if (!UserSession.getInstance().isLoggedIn()) {
                    RegisterActivity.start(activity, true);
                } else {
                    activity.startActivity(new Intent(activity, VipActivity.class));
                }
            } else {
                postAdCloseEvent();
            }
        } else {
            VipDialog.showVipDialog(activity, new VipDialogListener() {
                @Override
                public void onVipActive() {
                    // Activating VIP in the dialog releases the gate without showing any ad.
                    postAdCloseEvent();
                }

                @Override
                public void onAdShowRequested() {
                    // The close event then comes from showFullScreenAd, on a load error or when
                    // the video is closed.
                    showFullScreenAd();
                }
            }, showVipButton);
        }
    }
}
