/*
 * Removes local assessment records: delDBdata deletes the main_table row with the given id and
 * then every row in the seven child tables whose main_id matches it. nullStateData scans the
 * current user's main_table rows and runs that delete for each row whose status is not one of the
 * accepted codes.
 */
package com.ty.kobelco2.utils;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

public class DelDBdata {

    /**
     * Each delete has its own try block, so a failure in one table is logged and the remaining
     * tables are still cleared; the main row is removed first, so child rows may remain if a later
     * delete fails.
     */
    public static void delDBdata(int id) {

        try {
            MyApplication.db.delete("main_table", "id = ?", new String[] {id + ""});
        } catch (Exception e) {
            Log.e("DelDBdata", "MAIN_TABLE:删除数据失败 ");
        }
        try {
            MyApplication.db.delete("picture_video_table", "main_id = ?", new String[]{id + ""});
        } catch (Exception e) {
            Log.e("DelDBdata", "PICTURE_VIDEO_TABLE:删除数据失败 ");
        }
        try {
            MyApplication.db.delete("base_info_table", "main_id = ?", new String[]{id + ""});
        } catch (Exception e) {
            Log.e("DelDBdata", "BASE_INFO_TABLE:删除数据失败 ");
        }
        try {
            MyApplication.db.delete("appraise_table", "main_id = ?", new String[]{id + ""});
        } catch (Exception e) {
            Log.e("DelDBdata", "APPRAISE_TABLE:删除数据失败 ");
        }
        try {
            MyApplication.db.delete("capability_table", "main_id = ?", new String[]{id + ""});
        } catch (Exception e) {
            Log.e("DelDBdata", "CAPABILITY_TABLE:删除数据失败 ");
        }
        try {
            MyApplication.db.delete("modify_record_table", "main_id = ?", new String[]{id + ""});
        } catch (Exception e) {
            Log.e("DelDBdata", "MODEL_LIST_TABLE:删除数据失败 ");
        }

        try {
            MyApplication.db.delete("remarks_table", "main_id = ?", new String[]{id + ""});
        } catch (Exception e) {
            Log.e("DelDBdata", "REMARKS_TABLE:删除数据失败 ");
        }
        try {
            MyApplication.db.delete("market_trend_table", "main_id = ?", new String[]{id + ""});
        } catch (Exception e) {
            Log.e("DelDBdata", "MARKET_TREND_TABLE:删除数据失败 ");
        }

    }

    /**
     * Reads every main_table row whose appraiserid equals the logged-in user's id. A row with an
     * empty or null status, or any status other than "0" through "3", is deleted together with its
     * child rows; for example status "5" is removed, while status "2" is kept and only logged.
     */
    public static void nullStateData() {
        Cursor findData = MyApplication.db.findDatas("main_table", "appraiserid = ?", new String[]{MyApplication.loginMessage.getUserid()});
        if (findData.getCount() > 0) {
            findData.moveToFirst();
            // Walks the cursor by count and moveToNext rather than by checking the return value of
            // the move calls, so the loop runs exactly getCount times.
            for (int i = 0; i < findData.getCount(); i++) {
                if (TextUtils.isEmpty(findData.getString(findData.getColumnIndex("status")))) {
                    DelDBdata.delDBdata(findData.getInt(findData.getColumnIndex("id")));
                } else {
                    if (!"0".equals(findData.getString(findData.getColumnIndex("status")))
                            &&!"1".equals(findData.getString(findData.getColumnIndex("status")))
                            &&!"2".equals(findData.getString(findData.getColumnIndex("status")))
                            &&!"3".equals(findData.getString(findData.getColumnIndex("status")))){
                        DelDBdata.delDBdata(findData.getInt(findData.getColumnIndex("id")));
                    }else {
                        Log.e("delDBdata", "nullStateData: "+findData.getString(findData.getColumnIndex("status")) );
                    }
                }
                findData.moveToNext();
            }
        }
    }

}
