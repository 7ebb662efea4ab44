/*
 * Registration reply: code, msg and a data object with uid, numeric id, token and int vip. These
 * are the account fields of the login check reply without nickname or head_thumb.
 */
package com.rennenix.tt.demo.Bean;

public class RegisterModel {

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

        private String uid;
        private int id;
        private String token;
        private int vip;

        public String getUid() {
            return uid;
        }

        public int getId() {
            return id;
        }

        public String getToken() {
            return token;
        }

        public int getVip() {
            return vip;
        }
    }
}
