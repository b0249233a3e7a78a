// Stand-in for Alipay's PayTask (the Alipay SDK is not served by any registry; billing is not
// rebuilt). Every order is answered unpaid: resultStatus "6001", the user cancelled. Only a test's
// own call to setResultStatus may make it answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", orderInfo);
        return result;
    }
}
