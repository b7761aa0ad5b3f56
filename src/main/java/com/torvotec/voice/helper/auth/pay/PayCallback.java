/*
 * Receives the three fields of an Alipay result, which AlipayPayer passes from PayResult.
 */
package com.torvotec.voice.helper.auth.pay;

public interface PayCallback {
    void onResult(String resultStatus, String memo, String result);
}
