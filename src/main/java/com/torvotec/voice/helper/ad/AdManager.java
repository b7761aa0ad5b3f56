/*
 * Initializes the TTAdSdk once and holds its personalization setting. buildConfig combines the app
 * id from AppConfig with a personalization JSON built from the stored flag. initSdk passes that
 * config to TTAdSdk.init only on the first call, and getAdManager returns the SDK manager only
 * after that point. The flag lives in SharedPreferences "ADNotice" under "isOpen". setAdNoticeOpen
 * both stores it and pushes it to the running SDK.
 */
package com.torvotec.voice.helper.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.torvotec.voice.helper.App;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 穿山甲广告 SDK 初始化与配置封装
 */
public class AdManager {

    /**
     * Becomes true as soon as init is requested, whatever the callback later reports, and it is
     * never reset.
     */
    private static boolean sInit;

    /**
     * 获取TTAdConfig配置项
     */
    private static TTAdConfig buildConfig() {
        // Read only at init time, so AppConfig.setAppId must run before initAdSdk to take effect.
        String appId = AppConfig.getAppId();
        return new TTAdConfig.Builder()
                .appId(appId)
                .directDownloadNetworkType()
                .data(buildPersonalAdsData(isAdNoticeOpen()))
                .useTextureView(true)
                // 是否允许SDK展示通知栏提示
                .allowShowNotify(true)
                .debug(false)
                // 单进程，不需要控制 CSJService 进程
                .supportMultiProcess(false)
                .build();
    }

    /**
     * 构建广告平台个性化数据
     * 是否开启个性化推荐，可选：（1-开启 0-不开启）
     */
    private static String buildPersonalAdsData(boolean open) {
        try {
            // Example: open = true yields [{"name":"personal_ads_type","value":"1"}].
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", "personal_ads_type");
            jsonObject.put("value", open ? "1" : "0");
            jsonArray.put(jsonObject);
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 初始化广告 SDK，只执行一次
     *
     * @param initCallback 回调
     */
    private static void initSdk(TTAdSdk.InitCallback initCallback) {
        // The second and later calls do nothing, so their callbacks are never invoked.
        if (!sInit) {
            TTAdSdk.init(App.getContext(), buildConfig(), initCallback);
            sInit = true;
        }
    }

    /**
     * 个性化广告推荐是否开启
     */
    public static boolean isAdNoticeOpen() {
        SharedPreferences preferences =
                App.getContext().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        // Defaults to true when nothing has been stored yet.
        return preferences.getBoolean("isOpen", true);
    }

    public static void initAdSdk(TTAdSdk.InitCallback initCallback){
        initSdk(initCallback);
    }

    /**
     * 获取广告管理对象，调用前需先完成 TTAdSdk.init，否则抛出异常
     *
     * @return 广告管理类
     */
    public static TTAdManager getAdManager() {
        // AdManager2's constructor calls this, so initAdSdk must come before the first
        // AdManager2.getInstance or this throws.
        if (sInit) {
            return TTAdSdk.getAdManager();
        } else {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
    }

    /**
     * 设置个性化广告推荐是否开启
     *
     * @param open 是否开启
     */
    public static void setAdNoticeOpen(boolean open) {
        // apply writes in the background; the SDK update below does not wait for it.
        App.getContext()
                .getSharedPreferences("ADNotice", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("isOpen", open)
                .apply();

        //更新个性化设置
        TTAdConfig adConfig =
                new TTAdConfig.Builder().data(buildPersonalAdsData(open)).build();
        TTAdSdk.updateAdConfig(adConfig);
    }
}
