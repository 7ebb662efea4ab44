/*
 * Payment order reply: data holds out_trade_no, pay_amount, create_at and a nested pay_token
 * object with appid, partnerid, prepayid, package, noncestr, timestamp and sign. Here pay_token is
 * an object, not the plain string of AliPayModel.
 */
package com.rennenix.tt.demo.Bean;

import com.google.gson.annotations.SerializedName;

public class WxPayModel {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String out_trade_no;
        private String pay_amount;
        private String create_at;
        private PayTokenBean pay_token;

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public String getPay_amount() {
            return pay_amount;
        }

        public String getCreate_at() {
            return create_at;
        }

        public PayTokenBean getPay_token() {
            return pay_token;
        }

        public static class PayTokenBean {

            private String appid;
            private String partnerid;
            private String prepayid;
            /**
             * package is a Java keyword, so the field is named packageX and Gson maps the JSON key
             * "package" onto it; without this annotation Gson would look for a key named packageX
             * and leave the field null.
             */
            @SerializedName("package")
            private String packageX;
            private String noncestr;
            /**
             * timestamp is the only int in the token; sign and the rest stay strings.
             */
            private int timestamp;
            private String sign;

            public String getAppid() {
                return appid;
            }

            public String getPartnerid() {
                return partnerid;
            }

            public String getPrepayid() {
                return prepayid;
            }

            public String getPackageX() {
                return packageX;
            }

            public String getNoncestr() {
                return noncestr;
            }

            public int getTimestamp() {
                return timestamp;
            }

            public String getSign() {
                return sign;
            }
        }
    }
}
