package com.alipay.sdk.app;

/** Test-only: sets what the Alipay stand-in answers (it answers unpaid otherwise). */
public class PayAnswer {
    private static final String UNPAID = PayTask.answer;

    public static void set(String answer) {
        PayTask.answer = answer;
    }

    public static void reset() {
        PayTask.answer = UNPAID;
    }
}
