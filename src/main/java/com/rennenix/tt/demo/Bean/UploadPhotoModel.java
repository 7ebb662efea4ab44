/*
 * Upload reply whose data is a list with one entry per photo, each holding only a photo string.
 */
package com.rennenix.tt.demo.Bean;

import java.util.List;

public class UploadPhotoModel {

    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String photo;

        public String getPhoto() {
            return photo;
        }
    }
}
