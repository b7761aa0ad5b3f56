/*
 * Starts an Alipay payment as soon as it is built. The Builder collects the activity, order
 * string, callback and signing flag, and the constructor copies them and calls startPay. With an
 * order string, payV2 runs on a new thread, and its result map is posted to a Handler that wraps
 * it in PayResult and reports status, memo and result to the callback. A non-null url opens the
 * SDK's H5PayActivity.
 */
package com.torvotec.voice.helper.auth.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.H5PayActivity;
import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AlipayPayer {
    public final Activity activity;
    public final String orderInfo;
    public final PayCallback callback;
    public final String url;
    public final boolean rsa2;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the payer, so the
     * callback runs on that thread. Constructing it on a thread without a looper throws.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            // what == 1 marks the payV2 result map posted by startPay.
            if(msg.what == 1) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                PayCallback callback = AlipayPayer.this.callback;
                if(callback != null) {
                    callback.onResult(payResult.getResultStatus(), payResult.getMemo(), payResult.getResult());
                }
            }
        }
    };

    /**
     * Because startPay runs inside the constructor, build() both creates the payer and starts the
     * payment.
     */
    public AlipayPayer(AlipayPayer.Builder builder) {
        this.activity = builder.activity;
        this.orderInfo = builder.orderInfo;
        this.url = builder.url;
        this.callback = builder.callback;
        this.rsa2 = builder.rsa2;

        startPay();
    }

    public static class Builder {
        private Activity activity;
        private String orderInfo;
        private PayCallback callback;
        private String url;
        /**
         * Defaults to true and is passed as the second argument of payV2.
         */
        private boolean rsa2 = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public AlipayPayer build() {
            return new AlipayPayer(this);
        }

        public Builder setCallback(PayCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setRsa2(boolean rsa2) {
            this.rsa2 = rsa2;
            return this;
        }

        public Builder setOrderInfo(String orderInfo) {
            this.orderInfo = orderInfo;
            return this;
        }
    }

    public void logSdkVersion() {
        PayTask payTask = new PayTask(activity);
        String version = payTask.getVersion();
        Log.i(AlipayPayer.class.getSimpleName(), "getSDKVersion is " + version);
    }

    public void openH5Pay(String url) {
        // Logs the SDK version, then starts H5PayActivity with the payer's url field under the
        // "url" extra.
        logSdkVersion();
        Intent intent = new Intent(this.activity, H5PayActivity.class);
        Bundle extras = new Bundle();
        extras.putString("url", this.url);
        intent.putExtras(extras);
        this.activity.startActivity(intent);
    }

    public void startPay() {
        if(this.orderInfo != null) {
            final Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    // payV2 runs on this separate thread. Its result reaches the callback only
                    // through the handler message below.
                    Map<String, String> result = alipay.payV2(orderInfo, rsa2);

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }

        // This check is independent of the order check, so both paths run when both fields are
        // set.
        if(this.url != null) {
            openH5Pay(this.url);
        }
    }
}
