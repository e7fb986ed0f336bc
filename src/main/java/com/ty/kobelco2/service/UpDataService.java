/*
 * Uploads one locally stored appraisal record at a time to the server in three stages, resuming
 * from a progress counter kept in main_table. doAction hands a main_table id to upData, which
 * reads upload_progress and either builds and posts the base-info JSON (progress 0) or goes
 * straight to the pictures. Each network call runs on its own thread and passes the server's reply
 * to handlerLocation, whose status code decides whether to raise the progress and send the next
 * item, hand off to Overdue, or end the record. getPic collects the pictures into listImg,
 * setImage sends them one per round trip from the end of the list, and uploadComplete then sends
 * the closing notice. UpdateStatus ends each record with a notification and broadcasts and then
 * calls query, which starts the logged-in user's next waiting record, so records are chained one
 * after another.
 */
package com.ty.kobelco2.service;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ty.kobelco2.http.HttpTool;
import com.ty.kobelco2.http.HttpUrl;
import com.ty.kobelco2.login.model.GetPwdModel;
import com.ty.kobelco2.newAssessment.utils.ValueNamePair;
import com.ty.kobelco2.utils.DelDBdata;
import com.ty.kobelco2.utils.Mnotification;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.Overdue;
import com.ty.kobelco2.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the state of the record being uploaded in fields (main_id, upload_code, planID,
 * progressNum, listImg, picNum). The upload threads and handlerLocation both read and write them,
 * and query overwrites them when it moves on, so the chain handles records strictly one after
 * another.
 */
public class UpDataService extends BaseService {
    /**
     * Upload key of the current record, copied from main_table.upload_code by getBaseInfo or
     * getUploadCode. A NULL column keeps the previous value, which query resets to empty before
     * each chained record.
     */
    private String upload_code = "";
    /**
     * plan_id from main_table. A stored -1 counts as absent and keeps the current value, which is
     * 0 after query's reset.
     */
    private int planID = 0;
    /**
     * Number of steps the server has accepted for this record: 0 means none, 1 means the base
     * info, and 1 + k means the base info plus k pictures. ToUpdateUpload raises and stores it,
     * UpdateStatus(1) saves it on failure, and upData reloads it so a retry resumes there. The
     * completion notice does not add to it.
     */
    private int progressNum = 0;//上传进度
    /**
     * Row id in main_table of the record in progress, and the main_id key used in every
     * child-table lookup below.
     */
    private int main_id;
    //图片的名称
    private String img_sqlname[] = new String[]{
            "data_plate", "work_time", "cab1", "cab2", "cab3", "machine",
            "machine_right", "machine_left", "track_left", "track_right", "chain_link",
            "x_frame", "bucket_anterior", "bucket_backside", "bucket_link", "swing_arm",
            "hydraulic_fluid_chamber", "cab4", "engine_cover", "engine", "engine_left",
            "radiator", "rotary_motor", "air_filter", "pumping", "pumping_regulating", "other",
            "unit_video"
    };
    //评估表的名称
    private String appraise_sqlname[] = new String[]{
            "usage_time", "work_time", "other_work_type_value", "deform", "damaged", "rust",
            "up_dripping", "up_missing", "wear", "cracking", "sleeve_wear", "connecting_wear",
            "bucket_wear", "w_missing"
    };
    //工况能力表
    private String capability_sqlname[] = new String[]{
            "pumping", "multipath_control", "rotation", "walk_motor", "cylinder", "overall_action",
            "sound", "smoke", "engine_dripping", "degree", "degree_loss", "alarm", "e_missing",
            "aging_line"
    };
    //备注的名称
    private String remarks_sqlname[] = new String[]{
            "up_body", "below_body", "work_device", "hydraulic_system", "engine_system",
            "electrical_system", "remarks"
    };
    //基本信息名称
    private String basic_sqlname[] = new String[]{
            "model", "dev_number", "stock_name", "make_date", "sale_date", "unappraise_cause",
            "price", "agent", "appraise_time", "model_type", "stock_address","plan_time",
    };
    //基本信息时间名称
    private String time_sqlname[] = new String[]{//make_date  sale_date  appraise_time
            "make_date", "sale_date", "appraise_time"
    };
    //市场走势
    private String market_trend_number[] = new String[]{
            "10", "9", "8", "7", "6", "5", "4", "3", "2", "1",
            "0", "-1", "-2", "-3", "-4", "-5", "-6", "-7", "-8", "-9", "-10"
    };
    /**
     * Pictures to send, each a map with picName (the item name, sent as img_name) and picPath.
     * getPic rebuilds it and setImage reads it by index, so the order must be the same between a
     * failed run and its retry for the resumed indexes to point at the same files.
     */
    private List<Map> listImg = new ArrayList<>();

    /**
     * Entry point with the main_table id to upload. It stores the id and lets upData choose the
     * stage from the stored progress.
     */
    @Override
    protected void doAction(int main_id) {
        this.main_id = main_id;
        Log.e("UpDataService", "doAction:"+main_id );
        upData(this.main_id);
    }

    private void upData(int main_id) {
        this.main_id = main_id;
        progressNum = queryProgress(this.main_id);
        // Progress 0 means nothing has been accepted yet, so the base info goes first. Any
        // positive value skips it and first reloads upload_code and plan_id, which getBaseInfo
        // would otherwise have read. A negative value matches neither branch, and nothing is sent.
        if (progressNum == 0) {
            getBaseInfo(this.main_id);
        } else if (progressNum >= 1) {
            getUploadCode();
            getPic();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Returns null, so clients cannot bind to this service; uploads arrive only through doAction.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 上传基本信息
     *
     * @param main_id
     */
    private void getBaseInfo(int main_id) {
        // Builds {root: {userid, token, upload_code, plan_id, lat, lon, remarks, market_trend,
        // unsold, basic, appraise, capability}} from the first row of main_table, remarks_table,
        // market_trend_table, base_info_table, appraise_table and capability_table. It then passes
        // the text to setBaseInfo. A missing row, a NULL string or a -1 number leaves the defaults
        // declared here.
        JsonObject json = new JsonObject();//最大外壳
        JsonObject objectItems = new JsonObject();//总项
        JsonObject basic = new JsonObject();//基本信息
        JsonObject appraise = new JsonObject();//评估信息
        JsonObject capability = new JsonObject();//工况能力
        // The coordinates stay 0 when the main row is missing or the stored value is -1.
        float lat = 0;
        float lon = 0;
        //从主表获取 upload_code、plan_id、地理位置
        Cursor cursor_main = MyApplication.db.findDatas("main_table", "id = ?", new String[]{main_id + ""});
        if (cursor_main != null && cursor_main.getCount() > 0) {
            cursor_main.moveToFirst();
            // A NULL upload_code leaves the field with whatever it held before.
            if (cursor_main.getString(cursor_main.getColumnIndex("upload_code")) != null) {
                upload_code = cursor_main.getString(cursor_main.getColumnIndex("upload_code"));
            }
            // -1 is the stored marker for "no value", both here and in the numeric columns of the
            // tables below.
            if (cursor_main.getInt(cursor_main.getColumnIndex("plan_id")) != -1) {
                planID = cursor_main.getInt(cursor_main.getColumnIndex("plan_id"));
            }
            if (cursor_main.getFloat(cursor_main.getColumnIndex("lat")) != -1) {
                lat = cursor_main.getFloat(cursor_main.getColumnIndex("lat"));
            }
            if (cursor_main.getFloat(cursor_main.getColumnIndex("lon")) != -1) {
                lon = cursor_main.getFloat(cursor_main.getColumnIndex("lon"));
            }
        }
        //备注
        String remarks_str = "";
        // The remark texts default to empty strings. The overall remarks go on root, up_body,
        // below_body and work_device go into appraise, and the three system remarks go into
        // capability.
        String upBody = "";
        String belowBody = "";
        String workDevice = "";
        String hydraulicSystem = "";
        String engineSystem = "";
        String electricalSystem = "";
        Cursor cursor_remarks = MyApplication.db.findDatas("remarks_table", "main_id = ?", new String[]{main_id + ""});
        if (cursor_remarks != null && cursor_remarks.getCount() > 0) {
            cursor_remarks.moveToFirst();
            if (cursor_remarks.getString(cursor_remarks.getColumnIndex("remarks")) != null) {
                remarks_str = cursor_remarks.getString(cursor_remarks.getColumnIndex("remarks"));
            }
            if (cursor_remarks.getString(cursor_remarks.getColumnIndex("up_body")) != null) {
                upBody = cursor_remarks.getString(cursor_remarks.getColumnIndex("up_body"));
            }
            if (cursor_remarks.getString(cursor_remarks.getColumnIndex("below_body")) != null) {
                belowBody = cursor_remarks.getString(cursor_remarks.getColumnIndex("below_body"));
            }
            if (cursor_remarks.getString(cursor_remarks.getColumnIndex("work_device")) != null) {
                workDevice = cursor_remarks.getString(cursor_remarks.getColumnIndex("work_device"));
            }
            if (cursor_remarks.getString(cursor_remarks.getColumnIndex("hydraulic_system")) != null) {
                hydraulicSystem = cursor_remarks.getString(cursor_remarks.getColumnIndex("hydraulic_system"));
            }
            if (cursor_remarks.getString(cursor_remarks.getColumnIndex("engine_system")) != null) {
                engineSystem = cursor_remarks.getString(cursor_remarks.getColumnIndex("engine_system"));
            }
            if (cursor_remarks.getString(cursor_remarks.getColumnIndex("electrical_system")) != null) {
                electricalSystem = cursor_remarks.getString(cursor_remarks.getColumnIndex("electrical_system"));
            }
        }
        //json 外壳
        objectItems.addProperty("userid", MyApplication.loginMessage.getUserid());                   //登录传过来的userid
        objectItems.addProperty("token", MyApplication.loginMessage.getToken());                     //登录传过来的token
        objectItems.addProperty("upload_code", upload_code);                                         //上传唯一值
        objectItems.addProperty("plan_id", planID);                                                  //计划ID
        objectItems.addProperty("lat", lat);                                                         //上传坐标纬度
        objectItems.addProperty("lon", lon);                                                         //上传坐标经度
        objectItems.addProperty("remarks", remarks_str);                                             //备注


        Cursor cursor_market_trend = MyApplication.db.findDatas("market_trend_table", "main_id = ?", new String[]{main_id + ""});
        if (cursor_market_trend != null && cursor_market_trend.getCount() > 0) {
            cursor_market_trend.moveToFirst();
            //市场走势
            if (cursor_market_trend.getString(cursor_market_trend.getColumnIndex("content")) != null) {
                // content holds an index into market_trend_number, which runs from "10" at index 0
                // down to "-10" at index 20. For example, index 3 sends "7" and index 10 sends
                // "0". Negative indexes and indexes above 21 send "0", and a NULL content adds no
                // market_trend at all.
                int index = cursor_market_trend.getInt(cursor_market_trend.getColumnIndex("content"));
                if (index > -1 && index <= 21) {
                    objectItems.addProperty("market_trend", market_trend_number[index]);
                } else {
                    objectItems.addProperty("market_trend", "0");
                }
            }
        }
        //基本信息
        int unappraise = 1;
        // With no base_info_table row, basic still gets unappraise 1 (declared above), dev_status
        // 0, model_id 0 and an empty smr, and root gets unsold 0.
        int unsold = 0;
        int devStatus = 0;
        int modelId = 0;
        String smr = "";
        Cursor curBasic = MyApplication.db.findDatas("base_info_table", "main_id = ?", new String[]{main_id + ""});
        if (curBasic != null && curBasic.getCount() > 0) {
            curBasic.moveToFirst();
            if (curBasic.getInt(curBasic.getColumnIndex("smr")) != -1) {
                // smr is read as an integer and sent as its decimal text; -1 leaves it empty.
                smr = curBasic.getInt(curBasic.getColumnIndex("smr")) + "";
            }
            if (curBasic.getInt(curBasic.getColumnIndex("dev_status")) != -1) {
                devStatus = curBasic.getInt(curBasic.getColumnIndex("dev_status"));
            }
            if (curBasic.getInt(curBasic.getColumnIndex("unsold")) != -1) {
                unsold = curBasic.getInt(curBasic.getColumnIndex("unsold"));
            }
            if (curBasic.getInt(curBasic.getColumnIndex("unappraise")) != -1) {
                unappraise = curBasic.getInt(curBasic.getColumnIndex("unappraise"));
            }
            if (curBasic.getInt(curBasic.getColumnIndex("model_id")) != -1) {
                modelId = curBasic.getInt(curBasic.getColumnIndex("model_id"));//model_id
            }
            // Copies each listed text column that is not NULL into basic under its own name.
            for (int i = 0; i < basic_sqlname.length; i++) {
                if (curBasic.getString(curBasic.getColumnIndex(basic_sqlname[i])) != null) {
                    basic.addProperty(basic_sqlname[i], curBasic.getString(curBasic.getColumnIndex(basic_sqlname[i])));
                }
            }
            // Adds the three date columns again after the loop above. JsonObject.addProperty
            // replaces an existing key, so these converted values win. 年 and 月 become hyphens and
            // 日 is dropped, so a year年month月day日 value is sent as year-month-day.
            for (int i = 0; i < time_sqlname.length; i++) {//make_date  sale_date  appraise_time
                if (curBasic.getString(curBasic.getColumnIndex(time_sqlname[i])) != null) {
                    basic.addProperty(time_sqlname[i], curBasic.getString(curBasic.getColumnIndex(time_sqlname[i])).replace("年", "-").replace("月", "-").replace("日", ""));
                }
            }
        }

        // unsold goes on root rather than inside basic. The four values after it are put into
        // basic whether or not a row was found.
        objectItems.addProperty("unsold", unsold);
        basic.addProperty("model_id", modelId);
        basic.addProperty("unappraise", unappraise);
        basic.addProperty("smr", smr);
        basic.addProperty("dev_status", devStatus);

        //评估信息
        String accident_type = "";
        String work_type = "";
        Cursor cursorAPPR_COMP = MyApplication.db.findDatas("appraise_table", "main_id = ?", new String[]{main_id + ""});
        if (cursorAPPR_COMP != null && cursorAPPR_COMP.getCount() > 0) {
            // Each listed appraise column is sent as an integer unless it holds -1. Only the first
            // row is read; moveToFirst inside the loop keeps the cursor on it.
            for (int i = 0; i < appraise_sqlname.length; i++) {
                cursorAPPR_COMP.moveToFirst();
                if (cursorAPPR_COMP.getInt(cursorAPPR_COMP.getColumnIndex(appraise_sqlname[i])) != -1) {
                    appraise.addProperty(appraise_sqlname[i], cursorAPPR_COMP.getInt(cursorAPPR_COMP.getColumnIndex(appraise_sqlname[i])));
                }
            }
            cursorAPPR_COMP.moveToFirst();
            // work_type and accident_type are stored as text, and every "-1" in them is replaced
            // by "0", so "-1,2" is sent as "0,2". Both stay empty when appraise_table has no row
            // for this record.
            accident_type = cursorAPPR_COMP.getString(cursorAPPR_COMP.getColumnIndex("accident_type"));
            work_type = cursorAPPR_COMP.getString(cursorAPPR_COMP.getColumnIndex("work_type"));
            work_type = work_type.replace("-1", "0");
            accident_type = accident_type.replace("-1", "0");
        }
        // These five properties are added to appraise regardless of which rows were found, so the
        // keys are present even with empty values.
        appraise.addProperty("work_type", work_type);
        appraise.addProperty("accident_type", accident_type);
        appraise.addProperty("up_body", upBody);
        appraise.addProperty("below_body", belowBody);
        appraise.addProperty("work_device", workDevice);

        //工况能力
        Cursor cursor_capability = MyApplication.db.findDatas("capability_table", "main_id = ?", new String[]{main_id + ""});
        // Applies the same -1 rule as appraise: each listed capability column is sent as an
        // integer unless it holds -1.
        if (cursor_capability != null && cursor_capability.getCount() > 0) {
            cursor_capability.moveToFirst();
            for (int i = 0; i < capability_sqlname.length; i++) {
                if (cursor_capability.getInt(cursor_capability.getColumnIndex(capability_sqlname[i])) != -1) {
                    capability.addProperty(capability_sqlname[i], cursor_capability.getInt(cursor_capability.getColumnIndex(capability_sqlname[i])));
                }
            }
        }
        capability.addProperty("hydraulic_system", hydraulicSystem);
        capability.addProperty("engine_system", engineSystem);
        capability.addProperty("electrical_system", electricalSystem);
        // basic, appraise and capability are nested as objects, so the server gets one nested
        // document and user text keeps its escapes.
        objectItems.add("basic", basic);
        objectItems.add("appraise", appraise);
        objectItems.add("capability", capability);
        json.add("root", objectItems);
        // setBaseInfo only starts a thread, so this method returns before the server answers; the
        // next step is driven by handlerLocation.
        setBaseInfo(json.toString());
        cursor_capability.close();
    }

    /**
     * 上传基本信息到服务器
     *
     * @param json
     */
    private void setBaseInfo(final String json) {
        // The document is already nested, so it is sent as it is.
        new Thread() {
            // Posts the JSON to urlData.uploadData off the main thread and hands the reply text to
            // handlerLocation as what 1. Any exception, including a network error, records the
            // failure through UpdateStatus(1) on this thread, and that call then also runs query
            // here.
            public void run() {
                try {
                    HttpTool mHttpTool = new HttpTool();
                    Log.e("上传评估信息==...=", "开始");
                    String result = mHttpTool.httpPost(MyApplication.urlData.uploadData, json);
                    Message msg = handlerLocation.obtainMessage();
                    msg.obj = result;
                    msg.what = 1;
                    Log.e("上传评估信息==..result.=", result + "");
                    handlerLocation.sendMessage(msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    UpdateStatus(1);
                }
            }
        }.start();
    }

    //服务器返回值
    Handler handlerLocation = new Handler() {
        // Receives every server reply, with what giving the stage: 1 for the base info, 2 for one
        // picture, 3 for the completion notice. It is created without a Looper argument, so it
        // runs on the looper of the thread that built the service, and the steps it starts, such
        // as getPic's database reads, run there as well.
        public void handleMessage(Message msg) {
            Gson gson = new Gson();
            super.handleMessage(msg);
            try {
                // An empty reply matches nothing, so no further step runs and the record keeps its
                // current status. A null obj throws and ends in the catch below as a failure.
                if (!TextUtils.isEmpty(msg.obj.toString())) {
                    // The reply is parsed as a GetPwdModel, and its root status_code is turned
                    // into text so the switch can compare it with the string cases.
                    String code = gson.fromJson(msg.obj.toString(), GetPwdModel.class).getRoot().getStatus_code() + "";
                    if (msg.what == 1) {
                        switch (code) {
                            // Codes 2 and 3 both count the base info as accepted: progress becomes
                            // 1 and the picture stage starts.
                            case "2":
                                Log.e("UpDataService", "handleMessage: 上传信息成功");
                                ToUpdateUpload();
                                getPic();
                                break;
                            // Code 4 hands over to Overdue.showStopDailog without calling
                            // UpdateStatus, so the record keeps its status and query is not
                            // called.
                            case "4":
                                //登陆信息出现了问题
                                Overdue.showStopDailog(UpDataService.this);
                                break;
                            // Code 8 makes UpdateStatus(3) delete the local data of this record
                            // and move on to the next one.
                            case "8":
                                //提交状态重复
                                UpdateStatus(3);
                                break;
                            case "3":
                                //继续上传下一步
                                ToUpdateUpload();
                                getPic();
                                break;
                            // Any other code stores status 1 together with the progress reached,
                            // so a later run resumes from it.
                            default:
                                Log.e("UpDataService", "handleMessage: 上传信息失败");
                                UpdateStatus(1);
                                break;
                        }
                    } else if (msg.what == 2) {
                        switch (code) {
                            // One picture was accepted. Progress goes up by one, and setImage(0)
                            // sends the next lower index without the resume adjustment.
                            case "2":
                                Log.e("UpDataService", "handleMessage: 上传图片成功");
                                ToUpdateUpload();
                                setImage(0);
                                break;
                            case "4":
                                //登陆信息出现了问题
                                Overdue.showStopDailog(UpDataService.this);
                                break;
                            case "8":
                                //提交状态重复
                                UpdateStatus(3);
                                break;
                            default:
                                Log.e("UpDataService", "handleMessage: 上传图片失败");
                                UpdateStatus(1);
                                break;
                        }
                    } else if (msg.what == 3) {
                        switch (code) {
                            // The completion was confirmed. UpdateStatus(2) deletes the local
                            // record and the upload files and then chains to the next record.
                            case "2":
                                Log.e("UpDataService", "handleMessage: 评估表上传成功");
                                UpdateStatus(2);
                                break;
                            case "4":
                                //登陆信息出现了问题
                                Overdue.showStopDailog(UpDataService.this);
                                break;
                            case "8":
                                //提交状态重复
                                UpdateStatus(3);
                                break;
                            default:
                                Log.e("UpDataService", "handleMessage: 评估表上传失败");
                                UpdateStatus(1);
                                break;
                        }
                    }
                }
            } catch (Exception ex) {
                // Parse errors, including replies that are not the expected JSON, are treated as a
                // failed upload.
                Log.e("UpDataService", "接口返回值出错");
                UpdateStatus(1);
            }
        }
    };

    /**
     * Counts down the listImg entries still to send. getPic sets it to the list size, and setImage
     * lowers it before each send, so it is also the index being sent.
     */
    int picNum = 0;//统计总共传几张图片完成


    /**
     * 从数据库获取图片
     * 更新图片的名称
     */
    private void getPic() {
        // Rebuilds listImg for main_id. It first adds one entry for each fixed item that has a
        // picture, then every picture of the six remark items, and finally starts setImage with
        // the stored progress.
        Cursor cur = null;
        listImg.clear();
        picNum = 0;
        for (int i = 0; i < img_sqlname.length; i++) {
            String path = null;
            try {
                cur = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?",
                        new String[]{String.valueOf(main_id), img_sqlname[i]});
                //每项只取最后一条记录的路径
                while (cur.moveToNext()) {
                    path = cur.getString(cur.getColumnIndex("path"));
                }
                // Items with no row or with an empty path are skipped. picNum and listImg grow
                // together, so after the loops picNum equals listImg.size().
                if (!TextUtils.isEmpty(path)) {
                    picNum++;
                    Map<String, String> map = new HashMap<>();
                    map.put("picName", img_sqlname[i]);
                    map.put("picPath", path);
                    listImg.add(map);
                }
            } catch (Exception e) {
                // A failed lookup for one item is printed, and the loop goes on with the next
                // item.
                System.out.println(" 类: 方法: 执行: 发生异常");
                e.printStackTrace();
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        try {
            // Unlike the fixed items, each remark item adds every row that has a path. One remark
            // item can therefore give several entries that share the same picName.
            cur = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?",//备注图片
                    new String[]{String.valueOf(main_id), "up_body"});
            if (cur.getCount() != 0) {
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    String path = cur.getString(cur.getColumnIndex("path"));
                    if (!TextUtils.isEmpty(path)) {
                        picNum++;
                        Map<String, String> map = new HashMap<>();
                        map.put("picName", "up_body");
                        map.put("picPath", path);
                        listImg.add(map);
                    }
                }
            }
            cur.close();
            cur = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?",//备注图片
                    new String[]{String.valueOf(main_id), "below_body"});
            if (cur.getCount() != 0) {
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    String path = cur.getString(cur.getColumnIndex("path"));
                    if (!TextUtils.isEmpty(path)) {
                        picNum++;
                        Map<String, String> map = new HashMap<>();
                        map.put("picName", "below_body");
                        map.put("picPath", path);
                        listImg.add(map);
                    }
                }
            }
            cur.close();
            cur = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?",//备注图片
                    new String[]{String.valueOf(main_id), "work_device"});
            if (cur.getCount() != 0) {
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    String path = cur.getString(cur.getColumnIndex("path"));
                    if (!TextUtils.isEmpty(path)) {
                        picNum++;
                        Map<String, String> map = new HashMap<>();
                        map.put("picName", "work_device");
                        map.put("picPath", path);
                        listImg.add(map);
                    }
                }
            }
            cur.close();
            cur = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?",//备注图片
                    new String[]{String.valueOf(main_id), "hydraulic_system"});
            if (cur.getCount() != 0) {
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    String path = cur.getString(cur.getColumnIndex("path"));
                    if (!TextUtils.isEmpty(path)) {
                        picNum++;
                        Map<String, String> map = new HashMap<>();
                        map.put("picName", "hydraulic_system");
                        map.put("picPath", path);
                        listImg.add(map);
                    }
                }
            }
            cur.close();
            cur = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?",//备注图片
                    new String[]{String.valueOf(main_id), "engine_system"});
            if (cur.getCount() != 0) {
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    String path = cur.getString(cur.getColumnIndex("path"));
                    if (!TextUtils.isEmpty(path)) {
                        picNum++;
                        Map<String, String> map = new HashMap<>();
                        map.put("picName", "engine_system");
                        map.put("picPath", path);
                        listImg.add(map);
                    }
                }
            }

            cur.close();
            cur = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?",//备注图片
                    new String[]{String.valueOf(main_id), "electrical_system"});
            if (cur.getCount() != 0) {
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    String path = cur.getString(cur.getColumnIndex("path"));
                    if (!TextUtils.isEmpty(path)) {
                        picNum++;
                        Map<String, String> map = new HashMap<>();
                        map.put("picName", "electrical_system");
                        map.put("picPath", path);
                        listImg.add(map);
                    }
                }
            }
        } catch (Exception e) {
            // An exception here skips the remaining remark items, but the entries gathered so far
            // are still sent.
            System.out.println("陈立 类: 方法: 执行: 发生异常");
            e.printStackTrace();
        } finally {
            cur.close();
        }
        // This starts with the last entry of listImg not yet sent (progress 1 right after the base
        // info means none). With an empty list it goes straight to the completion notice.
        setImage(progressNum);
    }

    /**
     * 开启线程上传照片
     */
    private void setImage(int i) {
        // Turns the stored progress into the next index to send. With 5 entries, progress is 1
        // right after the base info, so picNum = 5 - 1 + 1 = 5, which the decrement makes 4, and
        // listImg[4] goes first. A retry with progress 3 (base info plus indexes 4 and 3) gives 5
        // - 3 + 1 = 3, decremented to 2. A call with 0 skips this step and just sends the next
        // lower index.
        if (i > 0) {
            picNum = picNum - i + 1;
        }
        // Once picNum reaches 0, or drops below it because the progress is more than the entry
        // count plus one, no picture is left and the completion notice is sent.
        if (picNum > 0) {
            --picNum;
            if (listImg.size() > 0) {
                Map<String, String> map = listImg.get(picNum);
                final String name = map.get("picName");
                final String picPath = map.get("picPath");
                // The upload runs on a thread started from another thread; the outer thread does
                // nothing but start the inner one.
                new Thread() {
                    public void run() {
                        try {
                            new Thread() {
                                public void run() {
                                    try {
                                        // upData reads upload_code and plan_id of this record
                                        // before resuming; an empty code is read again here.
                                        if (TextUtils.isEmpty(upload_code)) {
                                            getUploadCode();
                                        }
                                        // The metadata sent with each file uses the base info's
                                        // root fields plus img_name, and it travels as the JSON
                                        // text of a single ValueNamePair named dataStr.
                                        JsonObject json = new JsonObject();//最大外壳
                                        JsonObject objectItems = new JsonObject();//总项
                                        objectItems.addProperty("userid", MyApplication.loginMessage.getUserid());  //登录传过来的userid
                                        objectItems.addProperty("token", MyApplication.loginMessage.getToken()); //登录传过来的token
                                        objectItems.addProperty("upload_code", upload_code);                      //上传唯一值
                                        objectItems.addProperty("img_name", name);
                                        json.add("root", objectItems);
                                        ValueNamePair basicInfo = new ValueNamePair();
                                        List<ValueNamePair> list = new ArrayList<ValueNamePair>();
                                        basicInfo.setName("dataStr");
                                        // The root object is nested, as in getBaseInfo.
                                        basicInfo.setValue(json.toString());
                                        list.add(basicInfo);
                                        Log.e("上传图片==...=", "开始");
                                        String result = "";
                                        Utils mHttpTool = new Utils();
                                        // unit_video is uploaded from its stored path as it is.
                                        // Every other item is passed through
                                        // Utils.saveBitmap(picPath), and the path that call
                                        // returns is uploaded.
                                        if (name.equals("unit_video")) {
                                            result = mHttpTool.uploadHttpURLConnection(new HttpUrl().hostUrl + new HttpUrl().uploadImg, list, picPath);
                                        } else {
                                            result = mHttpTool.uploadHttpURLConnection(new HttpUrl().hostUrl + new HttpUrl().uploadImg, list, Utils.saveBitmap(picPath));
                                        }
                                        // The reply goes to handlerLocation as what 2, where a
                                        // success raises progress and asks for the next picture.
                                        Message msg = handlerLocation.obtainMessage();
                                        msg.obj = result;
                                        msg.what = 2;
                                        Log.e("上传图片====..result.=", result + "");
                                        handlerLocation.sendMessage(msg);
                                    } catch (Exception ex) {
                                        // A failure stores the progress reached so far. Progress
                                        // was not raised for the picture that failed, so that same
                                        // picture is sent again on a retry.
                                        ex.printStackTrace();
                                        UpdateStatus(1);
                                    }
                                }

                            }.start();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            UpdateStatus(1);
                        }

                    }
                }.start();
            } else {
                uploadComplete();
            }
        } else {
            uploadComplete();
        }
    }

    /**
     * 上传完毕
     */
    private void uploadComplete() {
        // Sends the end-of-upload notice with userid, token, upload_code and plan_id through
        // httpGet to urlData.uploadComplete. The reply reaches handlerLocation as what 3.
        new Thread() {
            public void run() {
                try {
                    JsonObject json = new JsonObject();//最大外壳
                    JsonObject objectItems = new JsonObject();//总项
                    objectItems.addProperty("userid", MyApplication.loginMessage.getUserid());       //登录传过来的userid
                    objectItems.addProperty("token", MyApplication.loginMessage.getToken());         //登录传过来的token
                    objectItems.addProperty("upload_code", upload_code);                          //上传唯一值
                    objectItems.addProperty("plan_id", planID);                                          //计划ID
                    // Here root is added as a property whose value is the JSON text of
                    // objectItems. The outgoing document therefore carries root as an escaped
                    // string, not as a nested object as getBaseInfo sends it.
                    json.addProperty("root", objectItems.toString());
                    Log.e("上传完成通知==...=", "开始");
                    HttpTool mHttpTool = new HttpTool();
                    //服务器 发送的是一个json对象
                    String result = mHttpTool.httpGet(MyApplication.urlData.uploadComplete, json.toString());
                    Message msg = handlerLocation.obtainMessage();
                    msg.obj = result;
                    msg.what = 3;
                    Log.e("上传完成通知==..result.=", result + "");
                    handlerLocation.sendMessage(msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    UpdateStatus(1);
                }
            }
        }.start();
    }

    /**
     * @param status 1：上传失败    2：上传成功   3：重复上传，已删除
     */
    private void UpdateStatus(int status) {
        // Ends the current record. Status 1 marks the row failed and saves progressNum for a later
        // resume. Status 3, and any other value (the handler passes 2), delete all local data of
        // main_id, show a notice and broadcast refreshes. Each branch ends with query, so the
        // chain goes on to the next waiting record even after a failure.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);//NotificationManager对象

        if (status == 1) {//上传失败
            //用于更新数据库的status值
            ContentValues cv = new ContentValues();
            cv.put("status", 1);//上传失败
            // Saving the progress here is what lets a later upData skip the steps the server has
            // already accepted.
            cv.put("upload_progress", progressNum);
            MyApplication.db.update("main_table", cv, "id", main_id + "");
            Mnotification.show("上传失败请稍后重试！", UpDataService.this, notificationManager);
            // Tells the assessment list to refresh so it shows the failed state.
            Intent cintent = new Intent("com.ty.kobelco2.assessment.updata");
            UpDataService.this.sendBroadcast(cintent);
        } else if (status == 3) {//删除
            //删除数据库中的一系列跟main_id有关的数据库
            DelDBdata.delDBdata(main_id);
            Mnotification.show("不能重复上传评估信息,该信息已删除", UpDataService.this, notificationManager);
            // Broadcasts TemporaryBaseService.ALL under the temporary action, followed by
            // refreshes of the assessment and plan lists.
            Intent intent = new Intent("com.ty.kobelco2.service.temporary");
            intent.putExtra("params", TemporaryBaseService.ALL);
            UpDataService.this.sendBroadcast(intent);
            Intent cintent = new Intent("com.ty.kobelco2.assessment.updata");//刷新评估的fragment
            UpDataService.this.sendBroadcast(cintent);
            Intent dIntent = new Intent("com.ty.kobelco2.plan.af");//刷新计划的fragment
            UpDataService.this.sendBroadcast(dIntent);

            // For a duplicate, delete is called on the UpImg folder itself, while the success
            // branch deletes only the files inside it.
            File sdCardDir = Environment.getExternalStorageDirectory();//获取根目录
            File sdCardFile = new File(sdCardDir.getAbsolutePath() + "/Kobelco2/UpImg");
            if (sdCardFile.exists()) {
                sdCardFile.delete();
            }
        } else {
            //删除数据库中的一系列跟main_id有关的数据库
            DelDBdata.delDBdata(main_id);
            Mnotification.show("评估计划上传成功！", UpDataService.this, notificationManager);
            Intent intent = new Intent("com.ty.kobelco2.service.temporary");
            intent.putExtra("params", TemporaryBaseService.ALL);
            UpDataService.this.sendBroadcast(intent);
            Intent cintent = new Intent("com.ty.kobelco2.assessment.updata");//刷新评估的fragment
            UpDataService.this.sendBroadcast(cintent);
            Intent dIntent = new Intent("com.ty.kobelco2.plan.af");//刷新计划的fragment
            UpDataService.this.sendBroadcast(dIntent);
            File sdCardDir = Environment.getExternalStorageDirectory();//获取根目录
            File sdCardFile = new File(sdCardDir.getAbsolutePath() + "/Kobelco2/UpImg");
            // listFiles returns null when the folder does not exist, hence the null check before
            // the loop.
            File files[] = sdCardFile.listFiles();//获取该文件夹下所有的文件
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        }
        // query starts the next pending record through upData. A failed record now has status 1,
        // so it is not picked again in this chain.
        query();//循环上传
    }

    /**
     * 查询是否还要上传的评估表
     * 有就遍历
     *
     * @return
     */
    private boolean query() {
        // Finds main_table rows with status 2 that belong to the logged-in userid and takes the
        // first one.
        Cursor cursor = MyApplication.db.findDatas("main_table", "status = ? and appraiserid = ?", new String[]{"2", MyApplication.loginMessage.getUserid()});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            main_id = cursor.getInt(cursor.getColumnIndex("id"));
            // Status 3 is written before the upload starts, so a later query, which only looks for
            // status 2, does not pick this row again.
            ContentValues cv = new ContentValues();
            cv.put("status", 3);//上传中
            MyApplication.db.update("main_table", cv, "id", main_id + "");
            // The next record starts from the declared defaults, not the last record's values.
            upload_code = "";
            planID = 0;
            // upData reads this record's own progress, so progressNum needs no reset here. The
            // method returns true once an upload has started and false when none is left;
            // UpdateStatus ignores the result.
            upData(main_id);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 查询上传进度
     *
     * @param main_id
     * @return
     */
    private int queryProgress(int main_id) {
        // Returns upload_progress of the row, or 0 when the row is missing, which makes upData
        // start with the base info.
        int num = 0;
        Cursor cursor = MyApplication.db.findDatas("main_table", "id = ?", new String[]{main_id + ""});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            num = cursor.getInt(cursor.getColumnIndex("upload_progress"));
        }
        return num;
    }

    /**
     * 更新上传的进度
     */
    private void ToUpdateUpload() {
        // Raises the in-memory progress and writes it to main_table at once, so a later failure or
        // restart resumes after the last accepted step. The broadcast lets the assessment list
        // show the new progress.
        progressNum++;
        ContentValues cv = new ContentValues();
        cv.put("upload_progress", progressNum);
        MyApplication.db.update("main_table", cv, "id", main_id + "");
        Intent cintent = new Intent("com.ty.kobelco2.assessment.updata");
        UpDataService.this.sendBroadcast(cintent);
    }

    /**
     * 获取上传的标识
     */
    private void getUploadCode() {
        // Reloads upload_code and plan_id from main_table, leaving lat, lon and the rest alone;
        // NULL and -1 keep the current values. It runs before the pictures when resuming, and from
        // the upload thread whenever upload_code is empty.
        Cursor cursor = MyApplication.db.findDatas("main_table", "id = ?", new String[]{main_id + ""});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (cursor.getString(cursor.getColumnIndex("upload_code")) != null) {
                upload_code = cursor.getString(cursor.getColumnIndex("upload_code"));
            }
            if (cursor.getInt(cursor.getColumnIndex("plan_id")) != -1) {
                planID = cursor.getInt(cursor.getColumnIndex("plan_id"));
            }
        }
    }
}
