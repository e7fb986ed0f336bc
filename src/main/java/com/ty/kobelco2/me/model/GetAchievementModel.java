/*
 * Holds the parsed personal-center response: a status code plus three text values. The same class
 * is used to read only status_code from the avatar-upload reply.
 */
package com.ty.kobelco2.me.model;

/**
 * 个人中心接口的返回结果 {"root":{...}}，上传头像的返回也用它读取status_code
 */
public class GetAchievementModel {
    private Root root;

    public Root getRoot() {
        return root;
    }

    public class Root {
        private int status_code;
        /**
         * quantity and standard are text, not numbers; parse them before comparing or doing
         * arithmetic.
         */
        private String quantity;//本月评估台数
        private String standard;//评分
        private String distribute;//我的分布页面地址

        public int getStatus_code() {
            return status_code;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getStandard() {
            return standard;
        }

        public String getDistribute() {
            return distribute;
        }
    }
}
