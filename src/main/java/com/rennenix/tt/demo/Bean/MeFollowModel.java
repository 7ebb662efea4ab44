package com.rennenix.tt.demo.Bean;

import java.util.List;

public class MeFollowModel {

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

        private String user_id;
        private String user_type;
        private String nickname;
        private String age;
        private String head_thumb;

        public String getUser_id() {
            return user_id;
        }

        public String getUser_type() {
            return user_type;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAge() {
            return age;
        }

        public String getHead_thumb() {
            return head_thumb;
        }
    }
}
