/*
 * Callbacks VipDialog uses to report an active VIP or an ad request.
 */
package com.torvotec.voice.helper.loginAndVip.ui;

public interface VipDialogListener {
    void onVipActive();  // VIP激活时的回调
    void onAdShowRequested();  // 请求显示广告时的回调
}
