/*
 * Shows a VIP subscription dialog with buy, watch-ad and close image buttons. The entry point is
 * showVipDialog, which skips the dialog and calls onVipActive when the session is already VIP. The
 * watch-ad button is hidden when hideAd is true; tapping it notifies the listener, stamps
 * AdConfig.lastInterstitialTime and dismisses. Buy opens VipActivity for a logged-in user or
 * RegisterActivity otherwise, then dismisses.
 */
package com.torvotec.voice.helper.loginAndVip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.torvotec.voice.helper.R;
import com.torvotec.voice.helper.ad.AdConfig;
import com.torvotec.voice.helper.auth.UserSession;

/**
 * VIP订阅弹窗
 */
public class VipDialog extends Dialog {

    private ImageView buyButton, showAdButton, closeButton;
    public VipDialogListener listener;
    private final boolean hideAd;


    public VipDialog(Context context, VipDialogListener listener, boolean hideAd) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        this.hideAd = hideAd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog_vip);
        // With both flags off, back presses and outside taps do nothing, so the dialog closes only
        // through one of its three buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initViews();
        bindClickListeners();
    }

    private void initViews() {
        buyButton = findViewById(R.id.buy);
        showAdButton = findViewById(R.id.showAd);
        closeButton = findViewById(R.id.close);

        // With hideAd true the ad button is GONE and takes no space, leaving only buy and close.
        showAdButton.setVisibility(hideAd ? View.GONE : View.VISIBLE);
    }

    private void bindClickListeners() {
        showAdButton.setOnClickListener(this::onShowAdClick);
        buyButton.setOnClickListener(this::onBuyClick);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void onShowAdClick(View view) {
        // 1. 处理广告展示逻辑
        if (listener != null) {
            listener.onAdShowRequested();
        }
        // 2. 记录请求展示广告的时间
        AdConfig.lastInterstitialTime = System.currentTimeMillis();
        // 3. 取消弹窗
        dismiss();
    }

    private void onBuyClick(View view) {
        // 1. 需要先登录
        if (UserSession.getInstance().isLoggedIn()) {
            Context context = getContext();
            context.startActivity(new Intent(context, VipActivity.class));
        } else {
            RegisterActivity.start(getContext(), true);
        }
        // 2. 取消弹窗
        dismiss();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * The VIP check runs before any dialog is built, so a VIP user never sees it and gets the
     * onVipActive callback instead.
     */
    public static void showVipDialog(Context context, VipDialogListener listener, boolean hideAd) {
        // 1. 检查VIP是否激活
        if (UserSession.getInstance().isVip()) {
            listener.onVipActive();
            // 2. 如果未激活
        } else {
            // 3. 显示VIP订阅弹窗
            VipDialog vipDialog = new VipDialog(context, listener, hideAd);
            vipDialog.show();
        }
    }
}
