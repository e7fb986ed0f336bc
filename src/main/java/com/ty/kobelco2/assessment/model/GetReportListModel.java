/*
 * Holds the parsed report-list response: root carries the status code and the list of reports, and
 * each report is a flat record of text and numbers. The class has only getters, with no setters or
 * constructors, so the values can only be filled through the field names.
 */
package com.ty.kobelco2.assessment.model;

import java.util.List;

/**
 * 评估报告列表接口的返回结果 {"root":{"status_code":N,"report_list":[...]}}
 */
public class GetReportListModel {
    private Root root;

    public Root getRoot() {
        return root;
    }

    public class Root {
        private int status_code;
        /**
         * Has no initial value, so it stays null when the response has no report_list; check it
         * before iterating.
         */
        private List<Report> report_list;

        public int getStatus_code() {
            return status_code;
        }

        public List<Report> getReport_list() {
            return report_list;
        }
    }

    public static class Report {
        /**
         * These initial values make a field that is never filled read as 0 or "" instead of null.
         */
        private int report_id = 0;//报告编号
        private String model = "";//机型
        private String dev_number = "";//机械编号
        private String make_date = "";//生产日期
        private int smr = 0;//机体SMR
        private String datetime = "";//上传时间
        /**
         * The picture count arrives as text; parse it before doing any arithmetic with it.
         */
        private String prictureCount = "";//图片张数
        private String left_anterior = "";//缩略图地址

        public int getReport_id() {
            return report_id;
        }

        public String getModel() {
            return model;
        }

        public String getDev_number() {
            return dev_number;
        }

        public String getMake_date() {
            return make_date;
        }

        public int getSmr() {
            return smr;
        }

        public String getDatetime() {
            return datetime;
        }

        public String getPrictureCount() {
            return prictureCount;
        }

        public String getLeft_anterior() {
            return left_anterior;
        }
    }
}
