/*
 * Each endpoint constant is a fixed path appended to one base. at() swaps that base for whatever
 * server() returns at call time, so the constants need no edits.
 */
package com.rennenix.tt.demo.Url;

import java.net.URI;

/**
 * 服务器地址与接口。请求都发往 server()（系统属性 duidui.server，默认 http://127.0.0.1:8080），
 * 只保留原地址的路径和参数。
 */
public class DuiDuiUrl {
    public static final String appkey = "YOUR_APP_KEY";
    public static final String secret = "YOUR_APP_SECRET";

    private static final String HOST = "http://127.0.0.1:8080";

    public static final String GetTimeUrl = HOST + "/v1/index/get_time";
    public static final String LoginUrl = HOST + "/v1/login/login";
    public static final String RegisterUrl = HOST + "/v1/login/register";
    public static final String UpdatepwdUrl = HOST + "/v1/me/update_pwd";
    public static final String OpinionUrl = HOST + "/v1/me/opinion";
    public static final String VipListUrl = HOST + "/v1/pay/vip_list";
    public static final String Update_Personal_Data_Url = HOST + "/v1/me/update_personal_data";

    public static String server() {
        return System.getProperty("duidui.server", HOST);
    }

    //换成配置的服务器，保留路径和参数
    public static String at(String url) {
        // URI.create throws IllegalArgumentException on a malformed string. For HOST +
        // "/v1/me/opinion?a=1" the result is server() + "/v1/me/opinion?a=1"; raw forms keep
        // escapes, and any fragment is dropped.
        URI uri = URI.create(url);
        String query = uri.getRawQuery();
        return server() + uri.getRawPath() + (query == null ? "" : "?" + query);
    }
}
