/*
 * Reply with one user's editable profile: a numeric id plus nickname, head, sex, age, height,
 * area, signature, salary, marriage, qq, weixin, education, occupation, birthday, weight and star,
 * all strings.
 */
package com.rennenix.tt.demo.Bean;

public class PersonalDataModel {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * id is the only number; every other field is text, so values like age or weight are not
         * parsed or range-checked here.
         */
        private int id;
        private String nickname;
        /**
         * The picture field is head, not the head_thumb of the login and list replies, so readers
         * of this reply need getHead.
         */
        private String head;
        private String sex;
        private String age;
        private String height;
        private String area;
        private String signature;
        private String salary;
        private String marriage;
        private String qq;
        private String weixin;
        private String educ;
        private String occup;
        /**
         * birthday and age are separate fields; nothing here derives one from the other.
         */
        private String birthday;
        private String weight;
        private String star;

        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHead() {
            return head;
        }

        public String getSex() {
            return sex;
        }

        public String getAge() {
            return age;
        }

        public String getHeight() {
            return height;
        }

        public String getArea() {
            return area;
        }

        public String getSignature() {
            return signature;
        }

        public String getSalary() {
            return salary;
        }

        public String getMarriage() {
            return marriage;
        }

        public String getQq() {
            return qq;
        }

        public String getWeixin() {
            return weixin;
        }

        public String getEduc() {
            return educ;
        }

        public String getOccup() {
            return occup;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getWeight() {
            return weight;
        }

        public String getStar() {
            return star;
        }
    }
}
