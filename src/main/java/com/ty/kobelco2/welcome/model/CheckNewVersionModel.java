/*
 * Holds the version-check reply under its single root object. An absent root leaves getRoot null;
 * absent numbers stay 0 and absent strings null.
 */
package com.ty.kobelco2.welcome.model;

/**
 * 检查版本更新接口的返回结果 {"root":{...}}
 */
public class CheckNewVersionModel {
    private Root root;

    public Root getRoot() {
        return root;
    }

    public class Root {
        private int status_code;
        /**
         * 0 is also what this field holds when the reply omits it, which reads as no update.
         */
        private int new_version;//0无更新 1可选更新 2强制更新
        private String version;//最新版本号
        private String explain;//更新说明
        private String download_url;//下载地址

        public int getStatus_code() {
            return status_code;
        }

        public int getNew_version() {
            return new_version;
        }

        public String getVersion() {
            return version;
        }

        public String getExplain() {
            return explain;
        }

        public String getDownload_url() {
            return download_url;
        }
    }
}
