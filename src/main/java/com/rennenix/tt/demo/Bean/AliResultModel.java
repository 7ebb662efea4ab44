/*
 * Wraps one nested alipay_trade_app_pay_response object holding trade_no, timestamp and
 * total_amount, all kept as strings, so the amount and time are not parsed or checked here.
 */
package com.rennenix.tt.demo.Bean;

public class AliResultModel {

    private AlipayTradeAppPayResponseBean alipay_trade_app_pay_response;

    public AlipayTradeAppPayResponseBean getAlipay_trade_app_pay_response() {
        return alipay_trade_app_pay_response;
    }

    public static class AlipayTradeAppPayResponseBean {

        private String trade_no;
        private String timestamp;
        private String total_amount;

        public String getTrade_no() {
            return trade_no;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getTotal_amount() {
            return total_amount;
        }
    }
}
