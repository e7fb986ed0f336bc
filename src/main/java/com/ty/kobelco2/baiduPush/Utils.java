package com.ty.kobelco2.baiduPush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Helpers for the push setup.
 */
public class Utils {

    /**
     * The value of the application's manifest meta-data under key, or null when it is absent.
     */
    public static String getMetaValue(Context context, String key) {
        try {
            // Without GET_META_DATA, info.metaData is not filled in.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.getString returns null when the value is not a string, for example numeric
            // meta-data.
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
