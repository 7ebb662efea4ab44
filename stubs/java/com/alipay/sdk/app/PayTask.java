// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (a billing service). There is no payment service
// here, so every payment answers unpaid, in the SDK's result format ("用户取消", status 6001).
// Only test code can change the answer: `answer` is package-private, so only a test class placed in the
// package com.alipay.sdk.app (under src/test/java) can set it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    static String answer = "resultStatus={6001};result={};memo={用户取消}";

    public PayTask(Activity activity) {
    }

    /** Called off the main thread, as the SDK requires; answers with the payment's result string. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return answer;
    }
}
