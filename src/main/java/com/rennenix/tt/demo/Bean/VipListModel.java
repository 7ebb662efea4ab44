/*
 * Plan list reply: each entry has a vip_id, a money amount and a vip_type_desc label, all strings.
 */
package com.rennenix.tt.demo.Bean;

import java.util.List;

public class VipListModel {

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

        private String vip_id;
        /**
         * money is text, so totals or comparisons need the caller to parse it first.
         */
        private String money;
        private String vip_type_desc;

        public String getVip_id() {
            return vip_id;
        }

        public String getMoney() {
            return money;
        }

        public String getVip_type_desc() {
            return vip_type_desc;
        }
    }
}
