/*
 * Network and file helpers for images: getImage and getImageStream issue a GET with a five-second
 * connect timeout, readStream drains a stream into a byte array, and saveFile writes a Bitmap as
 * JPEG into the Kobelco2/Images folder on external storage. MyApplication's avatar_path also
 * points into that folder.
 */
package com.ty.kobelco2.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImage {

    public static byte[] getImage(String path)
            throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        InputStream inStream = conn.getInputStream();
        // Returns the downloaded bytes only when the server answers 200; any other status code
        // gives null.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return readStream(inStream);
        }
        return null;
    }
    /**
     * Returns the open response stream on 200, or null otherwise; the caller must close the
     * stream.
     */
    public InputStream getImageStream(String path)
            throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            return conn.getInputStream();
        return null;
    }
    /**
     * Copies in 1024-byte chunks until read returns -1, then closes the passed stream, so callers
     * must not read from it afterward.
     */
    public static byte[] readStream(InputStream inStream)
            throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }
    public static void saveFile(Bitmap bm, String fileName)
            throws IOException
    {
        File dirFile = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Kobelco2/Images");

        // mkdir creates only the last folder, so this step depends on the Kobelco2 parent folder
        // already existing.
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(dirFile + "/" + fileName);
        // FileOutputStream truncates any existing file with the same name, so saving the same name
        // again replaces the image.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));

        // Quality 80 on the 0 to 100 JPEG scale.
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
    }
}
