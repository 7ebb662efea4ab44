/*
 * Reply with one user's full profile as a single data object: identity fields, nickname,
 * head_thumb, body and area details, distance, follow count, four zone texts, salary, marriage,
 * education, occupation, birthday, weight, star and contact fields. Unlike the list replies, it
 * adds follow_num, uptime and contact data.
 */
package com.rennenix.tt.demo.Bean;

public class UserInfoModel {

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
         * user_id and user_type are Strings, as in the list replies and search extras, while id
         * beside them is an int; the three are separate fields.
         */
        private String user_id;
        private String user_type;
        private int id;
        private String nickname;
        private String head_thumb;
        private String sex;
        private String age;
        private String height;
        private String area;
        /**
         * distance is a String as in LocalPressonModel, so any numeric use needs parsing.
         */
        private String distance;
        /**
         * follow_num and id are the only ints here; if never set they read 0 rather than null.
         */
        private int follow_num;
        /**
         * uptime is kept as text, with no date parsing here.
         */
        private String uptime;
        private String zone_objective;
        private String zone_love;
        private String zone_hope;
        private String zone_place;
        private String salary;
        private String marriage;
        private String educ;
        private String occup;
        private String birthday;
        private String weight;
        private String star;
        /**
         * qq, weixin and tel are contact fields; PersonalDataModel has qq and weixin but no tel.
         */
        private String qq;
        private String weixin;
        private String tel;

        public String getUser_id() {
            return user_id;
        }

        public String getUser_type() {
            return user_type;
        }

        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHead_thumb() {
            return head_thumb;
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

        public String getDistance() {
            return distance;
        }

        public int getFollow_num() {
            return follow_num;
        }

        public String getUptime() {
            return uptime;
        }

        public String getZone_objective() {
            return zone_objective;
        }

        public String getZone_love() {
            return zone_love;
        }

        public String getZone_hope() {
            return zone_hope;
        }

        public String getZone_place() {
            return zone_place;
        }

        public String getSalary() {
            return salary;
        }

        public String getMarriage() {
            return marriage;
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

        public String getQq() {
            return qq;
        }

        public String getWeixin() {
            return weixin;
        }

        public String getTel() {
            return tel;
        }
    }
}
