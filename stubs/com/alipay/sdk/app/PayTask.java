// Stand-in for the payment SDK's PayTask (billing stand-in): every payment answers "cancelled by
// the user" (6001); only a test may make it answer otherwise (9000 paid, or a failure code)
// through answerForTest.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile String answer = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: nothing in the app calls this. The result status every later payment answers. */
    public static void answerForTest(String resultStatus) {
        answer = resultStatus;
    }

    public String getVersion() {
        return "stand-in";
    }

    /** Answers with the keys "resultStatus", "result" and "memo". Call it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Answers at once with the set status, where the real SDK runs a payment.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answer);
        if ("9000".equals(answer)) {
            result.put("result", orderInfo == null ? "" : orderInfo);
            result.put("memo", "");
        } else {
            result.put("result", "");
            result.put("memo", "6001".equals(answer) ? "用户取消" : "支付失败");
        }
        return result;
    }
}
