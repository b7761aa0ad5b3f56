/*
 * Holds the ad slot ids and global switches as mutable statics read by AdManager, AdManager2,
 * AdConfig and BaseViewFragment. Ads are shown only while adEnabled is true and adFree is false.
 * adFree alone turns the gates into login and VIP checks.
 */
package com.torvotec.voice.helper.ad;

/**
 * 应用层配置：广告 SDK 的 appId、广告位 ID 与开关。
 */
public class AppConfig {

	// ===================== App Config =====================
	// 穿山甲 App ID
	private static String appId = "YOUR_APP_ID";
	// 开屏广告位 ID
	private static String splashAdId = "YOUR_SPLASH_AD_ID";
	// 全屏插屏广告位 ID
	private static String fullScreenAdId = "YOUR_FULL_SCREEN_AD_ID";
	// Banner 广告位 ID
	private static String bannerAdId = "YOUR_BANNER_AD_ID";
	// ===================== End =====================

	/** 全局广告总开关：false 时任何地方都不展示广告 */
	public static boolean adEnabled = true;

	/**
	 * 免广用户开关：true 时不展示广告，改为检测登录/VIP状态
	 */
	public static boolean adFree;

	public static int adStyle;

	/** 服务端配置的假期档位（0/1/2），决定广告间隔 */
	public static int vacation;

	/** 客服 QQ，隐私页面与关于我们页面展示 */
	public static String qq = "800000000";
	public static String serviceQQ = "800000000";

	// 服务端配置的键：不为"1"时按此键查询配置
	private static String configKey = "voice_helper";
	private static String appName;
	private static String huaweiConfig;
	private static String vivoConfig;
	private static String xiaomiConfig;
	private static String oppoConfig;

	// --- Getters ---
	public static String getAppId() { return appId; }
	public static String getSplashAdId() { return splashAdId; }
	public static String getFullScreenAdId() { return fullScreenAdId; }
	public static String getBannerAdId() { return bannerAdId; }
	public static void setUnusedAdId(String id) { }
	public static String getConfigKey() { return configKey; }

	// --- Setters ---
	public static void setAppId(String id) { appId = id; }
	public static void setSplashAdId(String id) { splashAdId = id; }
	public static void setFullScreenAdId(String id) { fullScreenAdId = id; }
	public static void setBannerAdId(String id) { bannerAdId = id; }
	public static void setAppName(String name) { appName = name; }
	public static void setHuaweiConfig(String config) { huaweiConfig = config; }
	public static void setVivoConfig(String config) { vivoConfig = config; }
	public static void setXiaomiConfig(String config) { xiaomiConfig = config; }
	public static void setOppoConfig(String config) { oppoConfig = config; }
}
