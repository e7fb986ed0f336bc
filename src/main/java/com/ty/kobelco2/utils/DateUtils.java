/*
 * Rewrites a date string laid out as yyyy-MM-dd, with any separator characters at indexes 4 and 7,
 * as yyyy年MM月dd日; null or empty input comes back unchanged, and a non-empty string shorter than
 * ten characters throws StringIndexOutOfBoundsException.
 */
package com.ty.kobelco2.utils;

import android.text.TextUtils;

public class DateUtils {

    public static String getDateFromBar(String date) {

        if(TextUtils.isEmpty(date)){
            return date;
        }

        return date.substring(0, 4)
                + "年" + date.substring(5, 7)
                + "月" + date.substring(8, 10) + "日";
    }
}
