/*
 * Wraps xUtils3 GET, form POST and multipart upload. Each method moves the url onto the configured
 * server with DuiDuiUrl.at, copies the map entries into RequestParams and hands a StringCallback
 * to x.http(). That callback turns every outcome except cancellation into one onResponse string.
 */
package com.rennenix.tt.demo.Utils;

import com.rennenix.tt.demo.Url.DuiDuiUrl;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.Map;

/**
 * xUtils3 网络请求，结果在主线程回调；请求失败时回调网络错误 10003。
 */
public class BaseXutils {
    /**
     * Shaped like the code and msg replies, so callers can parse a network failure with the same
     * model classes they use for server replies.
     */
    private static final String NETWORK_ERROR = "{\"code\":10003,\"msg\":\"网络错误\"}";

    public interface XCallBack {
        void onResponse(String result);
    }

    public void get(String url, Map<String, String> maps, XCallBack callBack) {
        RequestParams params = new RequestParams(DuiDuiUrl.at(url));
        // maps must not be null, because iterating it would throw; an empty map sends no
        // parameters.
        for (Map.Entry<String, String> entry : maps.entrySet()) {
            params.addQueryStringParameter(entry.getKey(), entry.getValue());
        }
        x.http().get(params, new StringCallback(callBack));
    }

    public void post(String url, Map<String, String> maps, XCallBack callBack) {
        RequestParams params = new RequestParams(DuiDuiUrl.at(url));
        for (Map.Entry<String, String> entry : maps.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        x.http().post(params, new StringCallback(callBack));
    }

    public void upLoadFile(String url, Map<String, String> maps, Map<String, File> files, XCallBack callBack) {
        RequestParams params = new RequestParams(DuiDuiUrl.at(url));
        // Forces a multipart body so the File entries below are sent as file parts alongside the
        // text fields.
        params.setMultipart(true);
        for (Map.Entry<String, String> entry : maps.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        x.http().post(params, new StringCallback(callBack));
    }

    private static class StringCallback implements Callback.CommonCallback<String> {
        private final XCallBack callBack;

        StringCallback(XCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onSuccess(String result) {
            callBack.onResponse(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // The exception is dropped; the caller only sees the fixed error JSON.
            callBack.onResponse(NETWORK_ERROR);
        }

        /**
         * Empty, so a cancelled request never reaches onResponse.
         */
        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
