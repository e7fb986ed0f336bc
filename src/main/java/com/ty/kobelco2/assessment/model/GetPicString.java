/*
 * Finds one picture path for a record by querying picture_video_table with its main_id in a fixed
 * priority order. getOne tries the machine_right item first and falls back to getTwo. getTwo walks
 * the item names in img_sqlname, then six group names, and returns the first non-empty path it
 * finds. Both methods read through the shared MyApplication.db helper and return an empty string
 * when no row holds a path.
 */
package com.ty.kobelco2.assessment.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.ty.kobelco2.utils.MyApplication;

public class GetPicString {
    /**
     * The order of this array sets the priority: getTwo checks these names from first to last and
     * stops at the first one that yields a usable path, so moving an entry changes which picture
     * is chosen.
     */
    private static String[] img_sqlname={"data_plate", "work_time", "cab1","cab2","cab3", "machine","machine_right","machine_left", "track_left","track_right", "chain_link", "x_frame",
            "bucket_anterior", "bucket_backside", "bucket_link","swing_arm" , "hydraulic_fluid_chamber",  "cab4",
            "engine_cover", "engine","engine_left","radiator", "rotary_motor", "air_filter","pumping","pumping_regulating","other",} ;

    /**
     * Only the first machine_right row is read. When that row's path is empty, or there is no row,
     * or the cursor is null, the search goes on in getTwo, so the result is empty only if getTwo
     * also finds nothing.
     */
    public static String getOne(int mainId){
        String path="";
        Cursor c = MyApplication.db.findDatas("picture_video_table", "main_id = ? and item_name = ?", new String[]{mainId + "", "machine_right"});
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            if (!TextUtils.isEmpty(c.getString(c.getColumnIndex("path")))) {
                path = c.getString(c.getColumnIndex("path"));
            }else{
                path = getTwo(mainId+"");
            }
        }else{
            path = getTwo(mainId+"");
        }
        // The cursor is closed once, after both branches, because the fallback opens and closes
        // its own cursors.
        if (c != null) c.close();
        return  path;
    }

    private static String getTwo(String mainId){
        for (int i = 0; i < img_sqlname.length; i++) {
            // only the path of the last row of each item is considered
            String tempPath = null;
            Cursor tempCursor = null;
            try {
                // Both selection arguments are bound as strings, so mainId is passed as text.
                tempCursor = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(mainId), img_sqlname[i]});
                // Each row overwrites tempPath, so rows with paths "a" and then "" leave "" and
                // the loop moves on to the next name.
                while (tempCursor.moveToNext()) {
                    tempPath = tempCursor.getString(tempCursor.getColumnIndex("path"));
                }
                if (!TextUtils.isEmpty(tempPath)) {
                    return tempPath;
                }
            } catch (Exception e) {
                // A failure on one item is only logged; the finally block still closes its cursor
                // and the loop continues with the next name.
                System.out.println(" 类: 方法: 执行: 发生异常");
                e.printStackTrace();
            } finally {
                if (tempCursor != null) {
                    tempCursor.close();
                }
            }
        }
        // Group names are tried only after every item name has failed. Unlike the loop above, each
        // group returns its first non-empty row rather than its last.
        Cursor cursor = null;
        try {
            cursor = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(mainId), "up_body"});
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String tempPath = cursor.getString(cursor.getColumnIndex("path"));
                    if (!TextUtils.isEmpty(tempPath)) {
                        return tempPath;
                    }
                    cursor.moveToNext();
                }
            }
            // Each group's cursor is closed before the next is opened; the last one is closed in
            // the finally block.
            cursor.close();
            cursor = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(mainId), "below_body"});
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String tempPath = cursor.getString(cursor.getColumnIndex("path"));
                    if (!TextUtils.isEmpty(tempPath)) {
                        return tempPath;
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
            cursor = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(mainId), "work_device"});
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String tempPath = cursor.getString(cursor.getColumnIndex("path"));
                    if (!TextUtils.isEmpty(tempPath)) {
                        return tempPath;
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
            cursor = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(mainId), "hydraulic_system"});
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String tempPath = cursor.getString(cursor.getColumnIndex("path"));
                    if (!TextUtils.isEmpty(tempPath)) {
                        return tempPath;
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
            cursor = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(mainId), "engine_system"});
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String tempPath = cursor.getString(cursor.getColumnIndex("path"));
                    if (!TextUtils.isEmpty(tempPath)) {
                        return tempPath;
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
            cursor = MyApplication.db.findDatas("picture_video_table", "main_id=? and item_name =?", new String[]{String.valueOf(mainId), "electrical_system"});
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String tempPath = cursor.getString(cursor.getColumnIndex("path"));
                    if (!TextUtils.isEmpty(tempPath)) {
                        return tempPath;
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Any exception here ends the group search, so later groups are skipped and the method
            // falls through to the empty-string return.
            System.out.println("王一凡 类: 方法: 执行: 发生异常");
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        // Reached when neither the item rows nor the group rows hold a non-empty path.
        return "";
    }
}
