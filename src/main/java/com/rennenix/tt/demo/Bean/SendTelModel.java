/*
 * Reply with only a status code and a message.
 */
package com.rennenix.tt.demo.Bean;

public class SendTelModel {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
