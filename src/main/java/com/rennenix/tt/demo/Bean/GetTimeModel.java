/*
 * Reply of code, msg and a data object whose only field is an int time, which reads 0 if never
 * set.
 */
package com.rennenix.tt.demo.Bean;

public class GetTimeModel {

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

        private int time;

        public int getTime() {
            return time;
        }
    }
}
