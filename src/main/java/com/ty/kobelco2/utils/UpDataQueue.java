/*
 * Hands assessment records to the upload service one at a time. When addData finds that the
 * current user already has a main_table row with status "3", it marks the new record status 2 and
 * returns false. Otherwise it broadcasts the record id to the service, marks that record status 3
 * and returns true. Either way it broadcasts a refresh to the assessment screen.
 */
package com.ty.kobelco2.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

public class UpDataQueue {

    public boolean addData(Context context, int id) {
        if (query()) {
            ContentValues values = new ContentValues();
            values.put("status", 2);
            MyApplication.db.update("main_table", values, "id", id + "");
            // Returns false after marking the record 2, because another record for this user
            // already has status 3.
            context.sendBroadcast(new Intent("com.ty.kobelco2.assessment.updata"));
            return false;
        } else {
            // The id goes to the service broadcast under the "params" extra before the record is
            // marked status 3.
            Intent intent = new Intent("com.ty.kobelco2.service");
            intent.putExtra("params", id);
            context.sendBroadcast(intent);
            ContentValues values = new ContentValues();
            values.put("status", 3);
            MyApplication.db.update("main_table", values, "id", id + "");
            context.sendBroadcast(new Intent("com.ty.kobelco2.assessment.updata"));
        }
        return true;
    }

    //询问队列中是否存在等待上传中的状态的数据
    private boolean query() {
        // Looks only at rows of the logged-in user with status "3"; returns true if at least one
        // exists.
        Cursor cursor = MyApplication.db.findDatas("main_table", "appraiserid = ? and status = ?", new String[]{MyApplication.loginMessage.getUserid(), "3"});
        if (cursor != null && cursor.getCount() > 0) {
            return true;
        } else {
            cursor.close();
        }
        return false;
    }
}
