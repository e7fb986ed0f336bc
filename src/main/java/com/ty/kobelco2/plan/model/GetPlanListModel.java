/*
 * Holds the parsed plan-list response: root carries status_code and the plans, and each plan is a
 * flat record of machine, stock, sale and schedule fields. Only getters exist, and each plan field
 * starts at 0 or "".
 */
package com.ty.kobelco2.plan.model;

import java.util.List;

/**
 * 评估计划列表接口的返回结果 {"root":{"status_code":N,"plan_list":[...]}}
 */
public class GetPlanListModel {
    private Root root;

    public Root getRoot() {
        return root;
    }

    /**
     * status_code 2 有数据，1 无数据，4 账号已停用
     */
    public class Root {
        private int status_code;
        /**
         * Has no initial value, so it stays null when the response has no plan_list, which can
         * happen when status_code reports no data.
         */
        private List<Planlist> plan_list;

        public int getStatus_code() {
            return status_code;
        }

        public List<Planlist> getPlan_list() {
            return plan_list;
        }
    }

    public static class Planlist {
        /**
         * Numbers start at 0 and text at "", so an unfilled field never reads as null; 0 is not a
         * valid code for dev_status.
         */
        private int plan_id = 0;//计划编号
        private String stock_name = "";//暂存仓库名称
        private String stock_address = "";//机体放置位置
        /**
         * model_id is the numeric code, while model and model_type are display text.
         */
        private int model_id = 0;//机体型号代码
        private String model = "";//机型
        private String model_type = "";//机体型号
        private String dev_number = "";//机械编号
        private String make_date = "";//生产日期
        private String sale_date = "";//销售日期
        /**
         * The price arrives as text; parse it before doing arithmetic with it.
         */
        private String price = "";//销售价格
        private String agent = "";//机体所属代理店
        private int smr = 0;//机体SMR
        private int dev_status = 0;//车辆状况 1以旧换新 2债权车 3问题车辆回收 4自购车辆 5其他
        /**
         * No codes for execute_status are defined in this class.
         */
        private int execute_status = 0;//执行状态
        private int unsold = 0;//是否滞销车 0否 1是
        private String plan_time = "";//计划时间

        public int getPlan_id() {
            return plan_id;
        }

        public String getStock_name() {
            return stock_name;
        }

        public String getStock_address() {
            return stock_address;
        }

        public int getModel_id() {
            return model_id;
        }

        public String getModel() {
            return model;
        }

        public String getModel_type() {
            return model_type;
        }

        public String getDev_number() {
            return dev_number;
        }

        public String getMake_date() {
            return make_date;
        }

        public String getSale_date() {
            return sale_date;
        }

        public String getPrice() {
            return price;
        }

        public String getAgent() {
            return agent;
        }

        public int getSmr() {
            return smr;
        }

        public int getDev_status() {
            return dev_status;
        }

        public int getExecute_status() {
            return execute_status;
        }

        public int getUnsold() {
            return unsold;
        }

        public String getPlan_time() {
            return plan_time;
        }
    }
}
