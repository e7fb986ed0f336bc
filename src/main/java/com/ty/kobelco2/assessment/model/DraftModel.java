/*
 * Plain data holder for one entry in the draft assessment list: text fields for model, serial and
 * device numbers, dates and picture, and whole-number fields for price, statuses, progress, SMR,
 * picture count and id. Each field has a getter and setter that read or write it directly, with no
 * checks or derived values.
 */
package com.ty.kobelco2.assessment.model;

/**
 * 评估草稿列表
 */
public class DraftModel {
    private String model;//型号
    private String serial_number;//序列号
    private String dev_number; //设备编号
    /**
     * Dates are kept as the strings given and are never parsed here, so no format is enforced.
     */
    private String make_date;//制造日期
    private String sale_date;//日期
    /**
     * Price is an int, so only whole amounts fit.
     */
    private int price;//估价
    private String appraise_time; //计划评估日期
    private String recycle_time; //最晚回收日期
    /**
     * pic and picnum are set separately, and nothing in this class keeps the count in line with
     * the picture value.
     */
    private String pic;//图片

    /**
     * dev_status, progress and status are plain ints; this class defines no allowed values or
     * ranges for them.
     */
    private int dev_status;//设备状态
    private int progress;//进度
    private int status;//状态
    private int smr;//SMR
    private int picnum;//图片张数
    /**
     * Left unset, main_id and the other int fields read as 0 and the String fields as null.
     */
    private int main_id;//id

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSmr() {
        return smr;
    }

    public void setSmr(int smr) {
        this.smr = smr;
    }

    public int getPicnum() {
        return picnum;
    }

    public void setPicnum(int picnum) {
        this.picnum = picnum;
    }

    public int getMain_id() {
        return main_id;
    }

    public void setMain_id(int main_id) {
        this.main_id = main_id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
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

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getAppraise_time() {
        return appraise_time;
    }

    public void setAppraise_time(String appraise_time) {
        this.appraise_time = appraise_time;
    }

    public String getRecycle_time() {
        return recycle_time;
    }

    public void setRecycle_time(String recycle_time) {
        this.recycle_time = recycle_time;
    }

    public int getDev_status() {
        return dev_status;
    }

    public void setDev_status(int dev_status) {
        this.dev_status = dev_status;
    }
}
