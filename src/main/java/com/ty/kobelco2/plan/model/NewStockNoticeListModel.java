/*
 * Holds a parsed notice-list response. Gson fills the outer object, whose Root carries a numeric
 * status_code and a list of Notice records. TemporaryGetService reads status_code and copies
 * notice_list into shared app storage. Notice also implements Parcelable, so one record can be
 * passed between Android components. Its Parcel constructor and writeToParcel must read and write
 * the same fields in the same order.
 */
package com.ty.kobelco2.plan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Field names here and in the nested classes double as JSON keys, since no serialized-name
 * annotations are used. Renaming any field changes which key Gson reads.
 */
public class NewStockNoticeListModel {
    /**
     * Stays null when the JSON has no root key. TemporaryGetService then throws inside its try
     * block and only logs.
     */
    private Root root;

    public Root getRoot() {
        return root;
    }

    public void setRoot(Root root) {
        this.root = root;
    }

    /**
     * TemporaryGetService treats status_code 2 as data updated and 4 as a disabled account. It
     * copies notice_list only for 2.
     */
    public class Root{
        private int status_code;
        /**
         * May be null if the key is absent. The service's size() call would then throw after it
         * has already cleared its shared list.
         */
        private List<Notice> notice_list;

        public int getStatus_code() {
            return status_code;
        }

        public void setStatus_code(int status_code) {
            this.status_code = status_code;
        }

        public List<Notice> getNotice_list() {
            return notice_list;
        }

        public void setNotice_list(List<Notice> notice_list) {
            this.notice_list = notice_list;
        }
    }

    /**
     * Declared static because a non-static inner class cannot declare the static CREATOR field
     * that Parcelable needs.
     */
    public static class Notice implements Parcelable {
        private String notice_id = "";//通知编号
        private String stock_name = "";//暂存仓库名称
        private String stock_address = "";//机体放置位置

        private int model_id = 0;//机体型号代码
        private String model = "";//机型
        private String model_type = "";//机体型号

        private String dev_number = "";//机械编号

        private String make_date = "";//生产日期

        private String sale_date = "";//销售日期

        private String price = "";//销售价格

        private String agent = "";//机体所属代理店

        private int smr = 0;//机体SMR（未来改段名时，请注意影响）

        private String newstock_time = "";//机体到库时间

        private String appraise_time = "";//评估时间

        private int dev_status = 0;//车辆状况 1以旧换新 2债权车 3问题车辆回收 4自购车辆 5其他

        private int unsold = 0;//是否滞销车 0否 1是

        private int execute_status = 0;//服务单执行状态 2已执行

        private String plan_time = "";//服务商计划提交时间

        private String servicer_id = "";//服务商编号

        public String getPlan_time() {
            return plan_time;
        }

        public void setPlan_time(String plan_time) {
            this.plan_time = plan_time;
        }

        public String getServicer_id() {
            return servicer_id;
        }

        public void setServicer_id(String servicer_id) {
            this.servicer_id = servicer_id;
        }

        public String getNotice_id() {
            return notice_id;
        }

        public void setNotice_id(String notice_id) {
            this.notice_id = notice_id;
        }

        public String getStock_name() {
            return stock_name;
        }

        public void setStock_name(String stock_name) {
            this.stock_name = stock_name;
        }

        public String getStock_address() {
            return stock_address;
        }

        public void setStock_address(String stock_address) {
            this.stock_address = stock_address;
        }

        public int getModel_id() {
            return model_id;
        }

        public void setModel_id(int model_id) {
            this.model_id = model_id;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getModel_type() {
            return model_type;
        }

        public void setModel_type(String model_type) {
            this.model_type = model_type;
        }

        public String getDev_number() {
            return dev_number;
        }

        public void setDev_number(String dev_number) {
            this.dev_number = dev_number;
        }

        public String getMake_date() {
            return make_date;
        }

        public void setMake_date(String make_date) {
            this.make_date = make_date;
        }

        public String getSale_date() {
            return sale_date;
        }

        public void setSale_date(String sale_date) {
            this.sale_date = sale_date;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getAgent() {
            return agent;
        }

        public void setAgent(String agent) {
            this.agent = agent;
        }

        public int getSmr() {
            return smr;
        }

        public void setSmr(int smr) {
            this.smr = smr;
        }

        public String getNewstock_time() {
            return newstock_time;
        }

        public void setNewstock_time(String newstock_time) {
            this.newstock_time = newstock_time;
        }

        public String getAppraise_time() {
            return appraise_time;
        }

        public void setAppraise_time(String appraise_time) {
            this.appraise_time = appraise_time;
        }

        public int getDev_status() {
            return dev_status;
        }

        public void setDev_status(int dev_status) {
            this.dev_status = dev_status;
        }

        public int getUnsold() {
            return unsold;
        }

        public void setUnsold(int unsold) {
            this.unsold = unsold;
        }

        public int getExecute_status() {
            return execute_status;
        }

        public void setExecute_status(int execute_status) {
            this.execute_status = execute_status;
        }

        /**
         * Rebuilds a Notice from a Parcel by reading the 19 fields (14 strings and 5 ints) in
         * exactly the order writeToParcel wrote them. Adding or moving one read without the
         * matching write shifts every later value. For example, an int would be read where a
         * string was written.
         */
        protected Notice(Parcel in) {
            notice_id = in.readString();
            stock_name = in.readString();
            stock_address = in.readString();
            model_id = in.readInt();
            model = in.readString();
            model_type = in.readString();
            dev_number = in.readString();
            make_date = in.readString();
            sale_date = in.readString();
            price = in.readString();
            agent = in.readString();
            smr = in.readInt();
            newstock_time = in.readString();
            appraise_time = in.readString();
            dev_status = in.readInt();
            unsold = in.readInt();
            execute_status = in.readInt();
            plan_time = in.readString();
            servicer_id = in.readString();
        }

        /**
         * Android uses this to rebuild Notice objects and arrays when they are read back from a
         * Parcel.
         */
        public static final Creator<Notice> CREATOR = new Creator<Notice>() {
            @Override
            public Notice createFromParcel(Parcel in) {
                return new Notice(in);
            }

            @Override
            public Notice[] newArray(int size) {
                return new Notice[size];
            }
        };

        /**
         * 0 means the parcel carries no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes fields in the order the Parcel constructor reads them; flags are ignored. A new
         * field must go at the same position in both methods.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(notice_id);
            dest.writeString(stock_name);
            dest.writeString(stock_address);
            dest.writeInt(model_id);
            dest.writeString(model);
            dest.writeString(model_type);
            dest.writeString(dev_number);
            dest.writeString(make_date);
            dest.writeString(sale_date);
            dest.writeString(price);
            dest.writeString(agent);
            dest.writeInt(smr);
            dest.writeString(newstock_time);
            dest.writeString(appraise_time);
            dest.writeInt(dev_status);
            dest.writeInt(unsold);
            dest.writeInt(execute_status);
            dest.writeString(plan_time);
            dest.writeString(servicer_id);
        }
    }
}
