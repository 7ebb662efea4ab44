/*
 * Reply whose data holds just a head_thumb string. UpdateHeadModel extends it, so the avatar
 * upload reply has the same shape.
 */
package com.rennenix.tt.demo.Bean;

public class RegisterPerfectModel {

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

        private String head_thumb;

        public String getHead_thumb() {
            return head_thumb;
        }
    }
}
