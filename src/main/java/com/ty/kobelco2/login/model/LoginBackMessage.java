/*
 * Keeps the logged-in user's details as text fields. Every field has a setter, but login_count and
 * role have no getter, so this class can store them but cannot give them back. uname starts as
 * null and user_phone as "", so either can show whether it has been filled.
 */
package com.ty.kobelco2.login.model;

/**
 * 登录后的用户信息，保存在 MyApplication.loginMessage 中
 */
public class LoginBackMessage {
    private String userid;//用户编号
    private String uname = null;//用户名，登录前为null
    private String user_img;//头像
    private String login_count;//登录次数
    private String user_phone = "";//手机号，未知时为""
    private String token;
    private String host;//服务器地址
    private String user_level;//用户等级
    private String role;//用户角色ID

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUser_img() {
        return user_img;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }

    /**
     * Write-only: there is no getter for login_count.
     */
    public void setLogin_count(String login_count) {
        this.login_count = login_count;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUser_level() {
        return user_level;
    }

    public void setUser_level(String user_level) {
        this.user_level = user_level;
    }

    /**
     * Write-only like login_count: there is no getter for role.
     */
    public void setRole(String role) {
        this.role = role;
    }
}
