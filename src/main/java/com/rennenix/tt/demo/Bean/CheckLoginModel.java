/*
 * Login check reply: code, msg and a data object with the account's uid string, numeric id, token,
 * vip as an int, nickname and head_thumb.
 */
package com.rennenix.tt.demo.Bean;

public class CheckLoginModel {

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

        /**
         * uid is text while id is an int; they are separate fields, and neither is derived from
         * the other here.
         */
        private String uid;
        private int id;
        private String token;
        private int vip;
        private String nickname;
        private String head_thumb;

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

        public String getNickname() {
            return nickname;
        }

        public String getHead_thumb() {
            return head_thumb;
        }
    }
}
