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

	// --- Getters ---
	public static String getAppId() { return appId; }
	/**
	 * Slot ids are read on every load, so a setter call applies to the next request. The app id is
	 * read only when the SDK is first initialised, so it must be set before AdManager.initAdSdk.
	 */
	public static String getSplashAdId() { return splashAdId; }
	public static String getFullScreenAdId() { return fullScreenAdId; }
	public static String getBannerAdId() { return bannerAdId; }
	public static void setUnusedAdId(String id) { }

	// --- Setters ---
	public static void setAppId(String id) { appId = id; }
	public static void setSplashAdId(String id) { splashAdId = id; }
	public static void setFullScreenAdId(String id) { fullScreenAdId = id; }
	public static void setBannerAdId(String id) { bannerAdId = id; }
}
