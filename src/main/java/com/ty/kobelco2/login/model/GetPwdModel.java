/*
 * Holds the parsed result of the account-change calls: a root object with three integer codes,
 * each 0 when not filled, readable through getters only.
 */
package com.ty.kobelco2.login.model;

/**
 * 修改密码、修改手机号等接口的返回结果 {"root":{...}}
 */
public class GetPwdModel {
    private Root root;

    public Root getRoot() {
        return root;
    }

    public class Root {
        private int status_code;
        private int valid_status;
        private int result;

        public int getStatus_code() {
            return status_code;
        }

        public int getValid_status() {
            return valid_status;
        }

        public int getResult() {
            return result;
        }
    }
}
