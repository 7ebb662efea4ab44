/*
 * Option list reply: each entry has an id and a select label and acts as a picker row showing the
 * label. Unlike the registration options, entries sit directly in data, not in nested options
 * lists.
 */
package com.rennenix.tt.demo.Bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class OtherModel {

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

    public static class DataBean implements IPickerViewData {

        private String id;
        private String select;

        public DataBean(String select) {
            this.select = select;
        }

        public String getId() {
            return id;
        }

        public String getSelect() {
            return select;
        }

        @Override
        public String getPickerViewText() {
            return select;
        }
    }
}
