/*
 * Holds a reply made of a status code, a message and one nested DataBean. DataBean carries five
 * pairs for age, area, height, education and salary, each an id plus its display text. Every id is
 * kept as a String, so callers compare ids as text rather than as numbers.
 */
package com.rennenix.tt.demo.Bean;

public class MorenFindModel {

    /**
     * An unset code stays 0, since int fields default to zero.
     */
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Fields come in pairs, the _id value and its readable text. Nothing here ties the two
     * together, so setting one leaves the other as it was.
     */
    public static class DataBean {

        /**
         * If this class is filled from JSON by Gson, as the other replies in these files are, Gson
         * matches field names to keys. Renaming a field would then leave it null after parsing.
         */
        private String f_age_id;
        private String f_area_id;
        private String f_area;
        private String f_height_id;
        private String f_height;
        private String f_educ_id;
        private String f_educ;
        private String f_salary_id;
        private String f_salary;
        private String f_age;

        public String getF_age_id() {
            return f_age_id;
        }

        public void setF_age_id(String f_age_id) {
            this.f_age_id = f_age_id;
        }

        public String getF_age() {
            return f_age;
        }

        public void setF_age(String f_age) {
            this.f_age = f_age;
        }

        public String getF_height_id() {
            return f_height_id;
        }

        public void setF_height_id(String f_height_id) {
            this.f_height_id = f_height_id;
        }

        public String getF_height() {
            return f_height;
        }

        public void setF_height(String f_height) {
            this.f_height = f_height;
        }

        public String getF_area_id() {
            return f_area_id;
        }

        public void setF_area_id(String f_area_id) {
            this.f_area_id = f_area_id;
        }

        public String getF_area() {
            return f_area;
        }

        public void setF_area(String f_area) {
            this.f_area = f_area;
        }

        public String getF_educ_id() {
            return f_educ_id;
        }

        public void setF_educ_id(String f_educ_id) {
            this.f_educ_id = f_educ_id;
        }

        public String getF_educ() {
            return f_educ;
        }

        public void setF_educ(String f_educ) {
            this.f_educ = f_educ;
        }

        public String getF_salary_id() {
            return f_salary_id;
        }

        public void setF_salary_id(String f_salary_id) {
            this.f_salary_id = f_salary_id;
        }

        public String getF_salary() {
            return f_salary;
        }

        public void setF_salary(String f_salary) {
            this.f_salary = f_salary;
        }
    }
}
