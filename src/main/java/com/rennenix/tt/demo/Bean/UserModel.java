package com.rennenix.tt.demo.Bean;

public class UserModel {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
