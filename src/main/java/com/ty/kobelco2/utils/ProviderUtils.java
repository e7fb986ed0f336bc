package com.ty.kobelco2.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class ProviderUtils {

    /**
     * A Uri the camera can write the picture to. With targetSdkVersion 23 a file Uri is handed
     * to other apps as it is.
     */
    public static Uri getUriForFile(Context context, File file) {
        // The file Uri goes out as it is; the context is not used.
        return Uri.fromFile(file);
    }
}
