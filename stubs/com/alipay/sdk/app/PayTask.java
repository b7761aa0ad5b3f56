// Stand-in for the payment SDK's PayTask (billing stand-in): every payment answers "cancelled by
// the user" (6001); only a test may make it answer paid (9000) through answerPaidForTest.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: nothing in the app calls this. */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public String getVersion() {
        return "stand-in";
    }

    /** Answers with the keys "resultStatus", "result" and "memo". Call it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (answerPaid) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo == null ? "" : orderInfo);
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消");
        }
        return result;
    }
}
