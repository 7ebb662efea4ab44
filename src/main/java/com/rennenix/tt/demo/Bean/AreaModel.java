/*
 * Area list reply: data holds one entry per area with its name, area_id and a nested options list
 * of name and id pairs. Each entry doubles as a picker row showing its name.
 */
package com.rennenix.tt.demo.Bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class AreaModel {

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

        private String area;
        private String area_id;
        private List<OptionsBean> options;

        /**
         * Builds an entry from a name alone, leaving area_id and options null; getPickerViewText
         * still works on it.
         */
        public DataBean(String area) {
            this.area = area;
        }

        public String getArea() {
            return area;
        }

        public String getArea_id() {
            return area_id;
        }

        public List<OptionsBean> getOptions() {
            return options;
        }

        @Override
        public String getPickerViewText() {
            return area;
        }

        /**
         * Unlike its parent, an option is not a picker row.
         */
        public static class OptionsBean {

            private String area;
            private String area_id;

            public String getArea() {
                return area;
            }

            public String getArea_id() {
                return area_id;
            }
        }
    }
}
