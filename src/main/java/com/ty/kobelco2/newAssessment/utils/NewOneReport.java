/*
 * Creates an empty local assessment report for one plan. newOne inserts a main_table row keyed by
 * the logged-in user id and a time-based upload_code, then reads it back to learn its id. It
 * stores that id in the shared MyApplication.main_id and sets table_status to 1. initData then
 * copies the plan's fields into base_info_table and inserts default rows into the modify record,
 * appraisal, capability, remarks, market trend and picture/video tables. The order of steps
 * matters: each child row is written with the main_id that newOne reads back first.
 */
package com.ty.kobelco2.newAssessment.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.ty.kobelco2.plan.model.GetPlanListModel;
import com.ty.kobelco2.utils.MyApplication;

import java.util.Calendar;

public class NewOneReport {

    //新建一份报告—主表—汇总数据表—评估数据表—能力数据表—其他问题表—评估标准表—图片视频表
    public static void newOne(GetPlanListModel.Planlist pdata){
        String appraiser_id = MyApplication.loginMessage.getUserid();
        // Combines the current epoch milliseconds with the user id, e.g. "1234567890123" + "u7"
        // gives "1234567890123u7". The query below uses this value to find the new row without a
        // returned id.
        String upload_code = getTime()+appraiser_id;
        ContentValues cv = new ContentValues();
        cv.put("appraiserid",appraiser_id);
        cv.put("upload_code",upload_code);
        MyApplication.db.insert("main_table",cv);

        // If several rows match, the loop leaves main_id at the last one read.
        Cursor cursor=MyApplication.db.findDatas("main_table","appraiserid = ? and upload_code = ?",new String[]{appraiser_id,upload_code});
        if (cursor!=null){
            while (cursor.moveToNext()){
                MyApplication.main_id = cursor.getInt(cursor.getColumnIndex("id"));
                // main_id and table_status change only when a row is read. With a null or empty
                // cursor they keep their earlier values, and initData still runs on them.
                MyApplication.table_status=1;
            }
            cursor.close();
        }
        initData(pdata);
    }

    //新建一份报告—主表—汇总数据表—评估数据表—能力数据表—其他问题表—评估标准表—图片视频表
    private static void initData(GetPlanListModel.Planlist pdata) {
        Calendar cal= Calendar.getInstance();
        int year=cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1.
        int month=cal.get(Calendar.MONTH)+1;
        int day=cal.get(Calendar.DAY_OF_MONTH);
        // Nothing is written unless the lookup above set table_status to 1.
        if (MyApplication.table_status == 1){
            int plan_id=pdata.getPlan_id();
            String stock_name="",model="",model_type="",stock_address="",dev_number="",make_date="",sale_date="",price="",agent="";
            int  smr=0,model_id=0,dev_status=0,execute_status=0,unsold=0;
            // Year, month and day are joined with the Chinese unit characters and no zero padding.
            String appraise_time=year+"年"+month+"月"+day+"日";
            //获取表格信息
            if (TextUtils.isEmpty(pdata.getStock_name())==false){
                stock_name=pdata.getStock_name();
            }
            if (TextUtils.isEmpty(pdata.getModel_type())==false){
                model_type=pdata.getModel_type();
            }
            if (TextUtils.isEmpty(pdata.getStock_address())==false){
                stock_address=pdata.getStock_address();
            }
            if (TextUtils.isEmpty(pdata.getModel())==false){
                model=pdata.getModel();
            }
            if (TextUtils.isEmpty(pdata.getDev_number())==false){
                dev_number=pdata.getDev_number();
            }
            if (TextUtils.isEmpty(pdata.getMake_date())==false){
                make_date=pdata.getMake_date();
            }
            if (TextUtils.isEmpty(pdata.getSale_date())==false){
                sale_date=pdata.getSale_date();
            }
            if (TextUtils.isEmpty(pdata.getPrice())==false){
                price=pdata.getPrice();
            }

            if (TextUtils.isEmpty(pdata.getAgent())==false){
                agent=pdata.getAgent();
            }
            // ""+value is never an empty string, so these numeric checks always pass and copy the
            // plan's value.
            if (TextUtils.isEmpty(""+pdata.getModel_id())==false){
                model_id=pdata.getModel_id();
            }
            if (TextUtils.isEmpty(""+pdata.getSmr())==false){
                smr=pdata.getSmr();
            }
            if (TextUtils.isEmpty(""+pdata.getDev_status())==false){
                dev_status=pdata.getDev_status();
            }
            if (TextUtils.isEmpty(""+pdata.getExecute_status())==false){
                execute_status=pdata.getExecute_status();
            }
            if (TextUtils.isEmpty(""+pdata.getUnsold())==false){
                unsold=pdata.getUnsold();
            }
            // One ContentValues is reused for every table and cleared before each, so keys from
            // one table never reach the next insert.
            ContentValues values=new ContentValues();
            /**
             * 初始化plan_id
             */
            values.put("plan_id",plan_id);
            MyApplication.db.update("main_table",values,"id",MyApplication.main_id+"");
            /**
             * 初始化基本信息表  base_info_table
             */
            values.clear();
            values.put("stock_name",stock_name);
            values.put("stock_address",stock_address);
            values.put("model_id",model_id);
            values.put("model",model);
            values.put("model_type",model_type);
            values.put("dev_number",dev_number);
            values.put("make_date",make_date);
            values.put("sale_date",sale_date);
            values.put("price",price);
            values.put("agent",agent);
            values.put("appraise_time",appraise_time);
            values.put("smr",smr);
            values.put("plan_time","");
            values.put("dev_status",dev_status);
            values.put("execute_status",execute_status);
            values.put("unsold",unsold);
            // Starts with the 能否评估 switch on: the machine counts as assessable.
            values.put("unappraise",1);
            values.put("main_id",MyApplication.main_id);
            MyApplication.db.insert("base_info_table",values);

            /***
             * 初始化修改记录表  modify_record_table
             */
            values.clear();
            // The row starts with capability1 to capability11 at 0; capability12 is added by the
            // update further down.
            for (int i=0;i<11;i++){
                values.put("capability"+(i+1),0);
            }
            values.put("main_id",MyApplication.main_id);
            MyApplication.db.insert("modify_record_table",values);

            /***
             * 初始化评估数据表  appraise_table
             */
            values.clear();
            for (int i=0;i<appraise_sqlname.length;i++) {
                // Every appraisal column listed in appraise_sqlname starts at -1.
                values.put(appraise_sqlname[i],-1);
            }
            values.put("main_id",MyApplication.main_id);
            // These two columns hold the text "[-1]", a one-element list form, not the integer -1
            // used elsewhere.
            values.put("accident_type","[-1]");
            values.put("work_type","[-1]");
            values.put("other_work_type_value",0);
            MyApplication.db.insert("appraise_table",values);


            /***
             * 初始化能力数据表  capability_table
             */
            values.clear();
            for (int i=0;i<capability_sqlname.length;i++) {
                values.put(capability_sqlname[i],-1);
            }
            values.put("main_id",MyApplication.main_id);
            MyApplication.db.insert("capability_table",values);

            /***
             * 初始化其他问题表  remarks_table
             */
            values.clear();
            for (int i=0;i<remarks_sqlname.length;i++) {
                // Remark columns start as empty strings rather than -1.
                values.put(remarks_sqlname[i],"");
            }
            values.put("main_id",MyApplication.main_id);
            MyApplication.db.insert("remarks_table",values);


            /***
             * 初始化市场行情表  market_trend_table
             */
            values.clear();
            values.put("content",-1);
            values.put("main_id",MyApplication.main_id);
            MyApplication.db.insert("market_trend_table",values);

            /***
             * 初始化修改记录表  modify_record_table
             */
            values.clear();
            // The report's one modify_record_table row, inserted above, gets capability1 to
            // capability12 set to 0 here.
            for (int i=0;i<12;i++) {
                values.put("capability"+(i+1),0);
            }
            values.put("main_id",MyApplication.main_id);
            MyApplication.db.update("modify_record_table",values,"main_id",MyApplication.main_id+"");

            /***
             * 建立图片视频存储表-图片和文件名都默认为空
             */
            for (int i=0; i< img_sqlname.length; i++){
                // One entry is added per name in img_sqlname, 27 in all, each tagged with main_id
                // as text and the "imageVideo" label.
                MyApplication.db.add("picture_video_table",String.valueOf(MyApplication.main_id),img_sqlname[i],"","imageVideo");
            }
        }
    }

    /**
     * Returns the epoch milliseconds as a decimal string, which newOne uses as part of
     * upload_code.
     */
    public static String getTime(){
        Calendar cal= Calendar.getInstance();
        return String.valueOf(cal.getTimeInMillis());
    }

    /**
     * Slot names for the report's photos and videos. Their order is the order in which
     * picture_video_table entries are created.
     */
    private static String[] img_sqlname={
            "data_plate",
            "work_time",
            "cab1",
            "cab2",
            "cab3",
            "machine",
            "machine_right",
            "machine_left",
            "track_left",
            "track_right",
            "chain_link",
            "x_frame",
            "bucket_anterior",
            "bucket_backside",
            "bucket_link",
            "swing_arm",
            "hydraulic_fluid_chamber",
            "cab4",
            "engine_cover",
            "engine",
            "engine_left",
            "radiator",
            "rotary_motor",
            "air_filter",
            "pumping",
            "pumping_regulating",
            "other",
    };
    /**
     * The 13 appraise_table columns set to -1 when a report is created.
     */
    private static String[] appraise_sqlname={
            "usage_time ",
            "work_time ",
            "deform ",
            "damaged ",
            "rust ",
            "up_dripping ",
            "up_missing ",
            "wear ",
            "cracking ",
            "sleeve_wear ",
            "connecting_wear ",
            "bucket_wear ",
            "w_missing "
    };
    /**
     * The 14 capability_table columns set to -1 when a report is created.
     */
    private static String[] capability_sqlname={
           "pumping ",
            "multipath_control ",
            "rotation ",
            "walk_motor ",
            "cylinder ",
            "overall_action ",
            "sound ",
            "smoke ",
            "engine_dripping ",
            "degree ",
            "degree_loss ",
            "alarm ",
            "e_missing ",
            "aging_line "
    };
    /**
     * The 7 remarks_table columns set to "" when a report is created.
     */
    private static String[] remarks_sqlname={
            "up_body ",
            "below_body ",
            "work_device ",
            "hydraulic_system ",
            "engine_system ",
            "electrical_system ",
            "remarks "
    };
}
