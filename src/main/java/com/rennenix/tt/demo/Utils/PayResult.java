package com.rennenix.tt.demo.Utils;

import android.text.TextUtils;

/**
 * 解析支付宝的返回：resultStatus={…};result={…};memo={…}
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return;
        }
        //只在下一个键前的分号处断开，result里的分号不受影响
        for (String part : raw.split(";(?=(resultStatus|result|memo)=\\{)")) {
            int start = part.indexOf("={");
            if (start < 0 || !part.endsWith("}")) {
                continue;
            }
            String value = part.substring(start + 2, part.length() - 1);
            String key = part.substring(0, start);
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
