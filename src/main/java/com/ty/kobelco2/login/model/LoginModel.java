/*
 * Holds the parsed login response. Root has the same fields as LoginBackMessage plus status_code,
 * and only getters. No field has an initial value, so a missing key reads as null, or as 0 for
 * status_code.
 */
package com.ty.kobelco2.login.model;

/**
 * 登录接口的返回结果 {"root":{...}}
 */
public class LoginModel {
    private Root root;

    public Root getRoot() {
        return root;
    }

    /**
     * Every value here is text except status_code, including login_count and user_level.
     */
    public class Root {
        private int status_code;
        private String userid;//用户编号
        private String uname;//用户名
        private String user_img;//头像
        private String login_count;//登录次数
        private String user_phone;//手机号
        private String token;
        private String host;//服务器地址
        private String user_level;//用户等级
        private String role;//用户角色ID

        public int getStatus_code() {
            return status_code;
        }

        public String getUserid() {
            return userid;
        }

        public String getUname() {
            return uname;
        }

        public String getUser_img() {
            return user_img;
        }

        public String getLogin_count() {
            return login_count;
        }

        public String getUser_phone() {
            return user_phone;
        }

        public String getToken() {
            return token;
        }

        public String getHost() {
            return host;
        }

        public String getUser_level() {
            return user_level;
        }

        public String getRole() {
            return role;
        }
    }
}
