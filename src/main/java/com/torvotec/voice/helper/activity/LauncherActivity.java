/*
 * Runs the launch screen. It fetches a remote ad configuration, writes the result into static
 * flags, and then either shows a full-screen splash ad or goes straight to MainActivity. initView
 * starts one of two config requests, and each one retries on error through the shared retryCount
 * and ends in scheduleAdInit. scheduleAdInit waits 500 ms and calls initAdSdk, which reads
 * AppConfig.adFree to choose between opening the main screen and starting analytics plus the ad
 * SDK. Once the SDK is ready, loadSplashAd puts the ad in mSplashContainer, and the skip,
 * time-over, error and timeout callbacks each end in openMainActivity. AppConfig.adFree,
 * AppConfig.vacation and AdConfig.adIntervalMs are static state set here before MainActivity
 * starts.
 */
package com.torvotec.voice.helper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.torvotec.voice.helper.R;
import com.torvotec.voice.helper.ad.AdConfig;
import com.torvotec.voice.helper.ad.AdManager;
import com.torvotec.voice.helper.ad.AppConfig;
import com.torvotec.voice.helper.ad.ScreenUtils;
import com.torvotec.voice.helper.base.BaseActivity;
import com.torvotec.voice.helper.loginAndVip.model.AdConfigModel;
import com.torvotec.voice.helper.util.AppStartup;
import com.torvotec.voice.helper.auth.UserSession;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;
import io.reactivex.rxjava3.observers.DisposableObserver;

public class LauncherActivity extends BaseActivity {
    /**
     * ButterKnife fills this from R.id.splash_container through LauncherActivity_ViewBinding, and
     * it holds the splash ad view while the ad is shown.
     */
    @BindView(R.id.splash_container)
    @SuppressLint("NonConstantResourceId")
    FrameLayout mSplashContainer;


    /**
     * Counts config request attempts and is shared by loadAdConfig and loadConfigByPackage. It
     * starts at 1, so the first and second errors raise it to 2 and 3 and retry at once. The third
     * error sees 3 > 2 and moves on, so at most three requests are sent.
     */
    private int retryCount = 1;

    /**
     * When true, loadSplashAd asks for an ad 4/5 of the screen height. It is never set to true in
     * this class.
     */
    private boolean shrinkSplash = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    /**
     * Entry point of the launch flow, which starts one of the two config requests unless the
     * activity was only brought to the front.
     */
    @Override
    protected void initView() {
        // 已被带到前台时直接结束，避免重复启动
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        AppStartup.init();

        UserSession.getInstance().restoreUser();

        // 配置键不为"1"且已有开屏广告位时按配置键查询，否则按包名查询
        if (!"1".equals(AppConfig.getConfigKey()) && !TextUtils.isEmpty(AppConfig.getSplashAdId())) {
            loadAdConfig();
        } else {
            loadConfigByPackage();
        }
    }

    /**
     * Single exit to the main screen. Its finish call removes this launcher from the back stack,
     * and the overridden finish suppresses the close animation.
     */
    private void openMainActivity() {
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 加载广告配置
     */
    private void loadAdConfig() {
        // Queries the config by AppConfig.getConfigKey(). RxLife.toMain delivers the callbacks on
        // the main thread and ties the subscription to this activity's lifecycle.
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", AppConfig.getConfigKey());
        request.asClass(AdConfigModel.class)
                .to(RxLife.toMain(LauncherActivity.this))
                .subscribe(new DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        //请求失败则立即重试，超过次数后继续启动流程
                        if (retryCount > 2) {
                            // Startup continues with whatever values AppConfig already holds.
                            // adFree is not changed on this path, so scheduleAdInit decides from
                            // its current value and from the splash ad id.
                            scheduleAdInit();
                        } else {
                            retryCount++;
                            loadAdConfig();
                        }
                    }

                    @Override
                    public void onNext(AdConfigModel adConfigModel) {
                        // Any code other than 200, or a missing obj map, sets adFree only from
                        // closeAd == 1 and leaves vacation and adIntervalMs untouched.
                        int code = adConfigModel.getCode();
                        if (code == 200) {
                            Map<String, String> objMap = adConfigModel.getObj();
                            if (null != objMap) {
                                String status = objMap.get("status");
                                // A status of "0" overrides the vacation setting: it forces a
                                // 120000 ms interval and vacation 0 below. With a channel value of
                                // "1.2" it also makes the app ad-free without looking at closeAd.
                                boolean isPassStatus = "0".equals(status);
                                // The channel resource string is the key into obj, so each build
                                // reads its own per-channel value.
                                String app_channel = objMap.get(getString(R.string.channel));
                                if (isPassStatus && "1.2".equalsIgnoreCase(app_channel)) {
                                    AppConfig.adFree = true;
                                } else {
                                    String channel = getString(R.string.channel);
                                    boolean isVivoOrHuawei = "huawei".equals(channel) ||
                                            "vivo".equals(channel);
                                    // For huawei/vivo builds with closeAd not -1, the server flag
                                    // decides (1 means closed). Otherwise the per-channel "1.2"
                                    // value decides. Example: a vivo build with closeAd 0 gets
                                    // adFree false.
                                    AppConfig.adFree = adConfigModel.getCloseAd() == -1 || !isVivoOrHuawei ?
                                            "1.2".equalsIgnoreCase(app_channel) : adConfigModel.getCloseAd() == 1;
                                }
                                // The vacation value picks the ad interval: 0 gives 120000 ms, 1
                                // gives 60000 ms and 2 gives 30000 ms. For example, vacation 1
                                // with status "2" sets adIntervalMs to 60000.
                                AppConfig.vacation = adConfigModel.getVacation();
                                if (isPassStatus) {
                                    AdConfig.adIntervalMs = 120000L;
                                    AppConfig.vacation = 0;
                                } else {
                                    // Vacation values other than 0, 1 or 2 leave
                                    // AdConfig.adIntervalMs at its previous value.
                                    if (AppConfig.vacation == 0) {
                                        AdConfig.adIntervalMs = 120000L;
                                    } else if (AppConfig.vacation == 1) {
                                        AdConfig.adIntervalMs = 60000L;
                                    } else if (AppConfig.vacation == 2) {
                                        AdConfig.adIntervalMs = 30000L;
                                    }
                                }
                            } else {
                                AppConfig.adFree = adConfigModel.getCloseAd() == 1;
                            }
                        } else {
                            AppConfig.adFree = adConfigModel.getCloseAd() == 1;
                        }
                        // Reached on every successful response whatever its code, so startup
                        // always moves on to the ad step.
                        scheduleAdInit();
                    }
                });
    }

    /**
     * Analytics start only on the ad path, because initAdSdk calls this only when adFree is false.
     * Page collection is set to automatic mode.
     */
    private void initUmeng() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    private void initAdSdk() {

        // When adFree is true, analytics and the ad SDK are both skipped and the main screen opens
        // at once.
        if (!AppConfig.adFree) {
            initUmeng();
            Log.i("广告TAG", "开始初始化");
            // When the SDK already reports a successful init, the splash request goes out at once.
            // Otherwise AdManager.initAdSdk starts init and its success callback sends the
            // request.
            if (TTAdSdk.isInitSuccess()) {
                Log.i("广告TAG", "初始化成功1");
                loadSplashAd();
            } else {
                AdManager.initAdSdk(new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        Log.i("广告TAG", "初始化成功");
                        loadSplashAd();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        Log.i("广告TAG", "初始化失败");
                        // A failed SDK init marks the session ad-free, so later checks of
                        // AppConfig.adFree treat ads as off.
                        AppConfig.adFree = true;
                        //跳转到主页面
                        openMainActivity();
                    }
                });
            }

        } else {
            //跳转到主页面
            openMainActivity();
        }

    }


    /**
     * 请求开屏广告
     */
    private void loadSplashAd() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

        // The express size is given in dp and the image size in pixels, so expressHeight converts
        // the pixel screen height to dp.
        float expressWidth = ScreenUtils.getScreenWidthDp(this);
        int imageWidth = ScreenUtils.getScreenWidth(this);
        int imageHeight = ScreenUtils.getScreenHeight(this);
        float expressHeight = ScreenUtils.px2dp(this, imageHeight);

        // 根据缩减标志把高度调整为原来的4/5
        if (shrinkSplash) {
            expressHeight = expressHeight * 4.0F / 5.0F;
            // Example: a 2400 px height becomes 2400 * 4 / 5.0 = 1920 px.
            imageHeight = (int) (imageHeight * 4 / 5.0F);
        }
        TTAdNative mTTAdNative = AdManager.getAdManager().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppConfig.getSplashAdId())
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                .setImageAcceptedSize(imageWidth, imageHeight)
                .build();
        // The 3000 passed last is the load timeout in milliseconds. If the SDK does not answer in
        // time, onTimeout opens the main screen.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d("广告TAG", String.valueOf(s));
                //跳转到主页面
                openMainActivity();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                Log.d("广告TAG", "开屏广告请求成功");
                //获取SplashView
                if (ttSplashAd == null) {
                    return;
                }
                View view = ttSplashAd.getSplashView();
                // The ad view is attached only while the activity is still running and the
                // container is bound. Otherwise the launch skips the ad and moves on.
                if (null != view && null != mSplashContainer && !isFinishing()) {
                    mSplashContainer.removeAllViews();
                    //把SplashView添加到容器中
                    mSplashContainer.addView(view);
                    mSplashContainer.setVisibility(View.VISIBLE);
                    // adFree can become true between scheduling and load (SDK fail path), so the
                    // ad is shown but cannot be clicked.
                    if (AppConfig.adFree) {
                        mSplashContainer.setClickable(false);
                        mSplashContainer.setEnabled(false);
                        view.setClickable(false);
                        view.setEnabled(false);
                    }
                } else {
                    //跳转到主页面
                    openMainActivity();
                }
                //设置SplashView的交互监听器
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("广告TAG", "onAdSkip");
                        //跳转到主页面
                        openMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("广告TAG", "onAdTimeOver");
                        //跳转到主页面
                        openMainActivity();
                    }
                });
                if (ttSplashAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ttSplashAd.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }
                    });
                }
            }

            @Override
            public void onTimeout() {
                //跳转到主页面
                openMainActivity();
            }
        }, 3000);
    }

    /**
     * 按包名加载配置
     */
    private void loadConfigByPackage() {
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        // Uses the fixed package name as the key. This path runs when the config key is "1" or
        // there is no splash ad id.
        request.add("key", "com.torvotec.voice.helper");
        request.asClass(AdConfigModel.class)
                .to(RxLife.toMain(LauncherActivity.this))
                .subscribe(new DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        //请求失败则立即重试，超过次数后继续启动流程
                        if (retryCount > 2) {
                            scheduleAdInit();
                        } else {
                            retryCount++;
                            loadConfigByPackage();
                        }
                    }

                    @Override
                    public void onNext(AdConfigModel adConfigModel) {
                        int code = adConfigModel.getCode();
                        if (code == 200) {
                            Map<String, String> objMap = adConfigModel.getObj();
                            if (null != objMap) {
                                // Stores the app name and the per-vendor config strings from obj
                                // before working out adFree.
                                AppConfig.setAppName(objMap.get("appName"));
                                AppConfig.setHuaweiConfig(objMap.get("huawei"));
                                AppConfig.setVivoConfig(objMap.get("vivo"));
                                AppConfig.setXiaomiConfig(objMap.get("xiaomi"));
                                AppConfig.setOppoConfig(objMap.get("oppo"));
                                String channel = getString(R.string.channel);
                                boolean isVivoOrHuawei = "huawei".equals(channel) ||
                                        "vivo".equals(channel);
                                // Unlike loadAdConfig, status "0" does not force ad-free here; it
                                // only resets the interval. Example: a build whose channel is
                                // neither huawei nor vivo ignores closeAd and is ad-free only when
                                // obj holds "1.2" under its channel key.
                                AppConfig.adFree = adConfigModel.getCloseAd() == -1 || !isVivoOrHuawei ?
                                        "1.2".equalsIgnoreCase(objMap.get(channel)) : adConfigModel.getCloseAd() == 1;
                                AppConfig.vacation = adConfigModel.getVacation();
                                String status = objMap.get("status");
                                if ("0".equals(status)) {
                                    AdConfig.adIntervalMs = 120000L;
                                    AppConfig.vacation = 0;
                                } else {
                                    if (AppConfig.vacation == 0) {
                                        AdConfig.adIntervalMs = 120000L;
                                    } else if (AppConfig.vacation == 1) {
                                        AdConfig.adIntervalMs = 60000L;
                                    } else if (AppConfig.vacation == 2) {
                                        AdConfig.adIntervalMs = 30000L;
                                    }
                                }
                            } else {
                                AppConfig.adFree = adConfigModel.getCloseAd() == 1;
                            }
                        } else {
                            AppConfig.adFree = adConfigModel.getCloseAd() == 1;
                        }
                        scheduleAdInit();
                    }
                });
    }

    private void scheduleAdInit() {
        // An empty splash ad id leaves nothing to load, so the launch takes the ad-free path.
        if (TextUtils.isEmpty(AppConfig.getSplashAdId())) {
            AppConfig.adFree = true;
        }
        //延时1/2秒
        new Handler(getMainLooper()).postDelayed(() -> {
            initAdSdk();
        }, 500);
    }

    /**
     * Every exit passes through here, including the early one in initView and the one in
     * openMainActivity.
     */
    @Override
    public void finish() {
        super.finish();
        // 取消系统默认的转场动画（activity_close_enter/exit）
        overridePendingTransition(0, 0);
    }


    @Override
    protected void onDestroy() {
        // Detaches any splash ad view from the container before the base class teardown.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }
}
