/*
 * Reports whether base_info_table has at least one row whose dev_number equals the given string,
 * closing the cursor before returning; a null cursor counts as not found.
 */
package com.ty.kobelco2.utils;

import android.database.Cursor;

public class Check {

    public static boolean Check(String s) {
        boolean exists = false;
        Cursor findData = MyApplication.db.findDatas("base_info_table", "dev_number = ?", new String[]{s});
        if (findData != null && findData.getCount() > 0) {
            exists = true;
        }
        if (findData != null) findData.close();
        return exists;
    }
}
