/*
 * Server reply of code and msg plus a data object whose single field, pay_token, is a plain
 * string; every member is read through getters only.
 */
package com.rennenix.tt.demo.Bean;

public class AliPayModel {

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

        private String pay_token;

        public String getPay_token() {
            return pay_token;
        }
    }
}
