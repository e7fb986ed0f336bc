/*
 * Holds the service base address and the endpoint names used by the app's API calls, as public
 * mutable instance strings. Each name is a relative path segment. The login and password-reset
 * screens pass login, getValidCode and setNewPwd to the HTTP helper.
 */
package com.ty.kobelco2.http;

public class HttpUrl {
    /**
     * Base address that the endpoint names below are relative to; it ends with a slash so a name
     * can follow it directly.
     */
    public String hostUrl="http://app.fleet.example/serviceNew/appv2/";

    //登录等最新接口
    public String login = "login";  //登录
    public String logout = "logout";  //登出
    public String checkNewVersion = "checkNewVersion";  //检查版本更新
    public String loginWithToken="loginWithToken";   //带token登录
    public String regPush="regPush";   //注册推送token
    public String getValidCode="getValidCode";   //手机号码获取验证码
    public String setNewPwd="setNewPwd"; //设置新密码
    public String getLastVersionOfBrandOrModel="getLastVersionOfBrandOrModel"; //查询指定品牌或机型的最新版本
    public String getPlanList="getPlanList";  //移机接单下单计划列表
    public String newStockNoticeList="newStockNoticeList";  //新入库机和未入库提醒机显示接口
    public String Dispatching="dispatching";   //下单派单
    public String getServicerList="getServicerList";
    public String uploadData="uploadData";  //上传地址文本信息显示
    /**
     * This name and updateUserHeadImg end with a question mark, so any text placed directly after
     * either one starts a query string.
     */
    public String uploadImg="uploadImg?";  //上传地址图片信息显示
    public String uploadComplete="uploadComplete";  //上传完成提交(大客户回传预插)
    public String getReportList="getReportList";   //大客户上传查询列表
    public String updateUserHeadImg="updateUserHeadImg?";   //上传头像
    public String updatePhoneNumber="updatePhoneNumber";   //修改手机号
    public String updatePassword="updatePassword";   //修改密码
    public String getAchievement="getAchievement";   //个人中心接口
}
