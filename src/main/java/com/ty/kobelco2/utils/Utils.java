package com.ty.kobelco2.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ListView;

import com.ty.kobelco2.http.HttpTool;
import com.ty.kobelco2.newAssessment.utils.ValueNamePair;
import com.ty.kobelco2.utils.window.PopwindowUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;

/**
 * Shared helpers: app version, list height, amounts in capital numerals, photo files and the
 * multipart upload.
 */
public class Utils {

    private static final String[] DIGITS = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
    private static final String[] UNITS = {"", "拾", "佰", "仟"};
    private static final String[] SECTIONS = {"", "万", "亿", "万亿"};

    /**
     * The versionName from the manifest.
     */
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * Lets a ListView inside a ScrollView show all of its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        PopwindowUtils.setListViewHeightBasedOnChildren(listView);
    }

    /**
     * A price in ten-thousand yuan (万元, as the price fields take it: up to 999.99) written out in
     * yuan in capital numerals, rounded to the fen: 1.2345 gives 壹万贰仟叁佰肆拾伍元整, 12.5 gives
     * 壹拾贰万伍仟元整.
     */
    public static String changeToBig(double value) {
        // Ten-thousand yuan times 10^6 is fen, rounded to the nearest: 1.2345 gives 1234500 fen,
        // so 12345 yuan, 0 jiao, 0 fen.
        long cents = Math.round(value * 1000000);
        long yuan = cents / 100;
        // The tens and ones of the fen count: 1234567 fen gives 6 jiao, 7 fen.
        int jiao = (int) (cents / 10 % 10);
        int fen = (int) (cents % 10);
        // After rounding: below half a fen, such as 0.000000004, comes out here.
        if (cents == 0) {
            return "零元整";
        }
        StringBuilder sb = new StringBuilder();
        if (yuan > 0) {
            String s = String.valueOf(yuan);
            // A run of zeros writes one 零, and only before a later non-zero digit: 1005 gives
            // 壹仟零伍, 1000 gives 壹仟.
            boolean zero = false;
            for (int i = 0; i < s.length(); i++) {
                // pos counts places from the right: 0 is the ones, 4 the ten-thousands.
                int pos = s.length() - 1 - i;
                int d = s.charAt(i) - '0';
                if (d == 0) {
                    zero = true;
                } else {
                    if (zero) {
                        sb.append(DIGITS[0]);
                    }
                    zero = false;
                    sb.append(DIGITS[d]).append(UNITS[pos % 4]);
                }
                // A group of four places that is all zeros gets no 万 or 亿.
                if (pos % 4 == 0 && pos > 0 && Long.parseLong(s.substring(Math.max(0, i - 3), i + 1)) != 0) {
                    sb.append(SECTIONS[pos / 4]);
                }
            }
            // Under one yuan there is no 元, and the text starts at 角 or 分.
            sb.append("元");
        }
        if (jiao == 0 && fen == 0) {
            return sb.append("整").toString();
        }
        if (jiao > 0) {
            sb.append(DIGITS[jiao]).append("角");
        } else if (yuan > 0) {
            sb.append(DIGITS[0]);
        }
        if (fen > 0) {
            sb.append(DIGITS[fen]).append("分");
        } else {
            // 角 with no fen still ends in 整: 120 fen gives 壹元贰角整.
            sb.append("整");
        }
        return sb.toString();
    }

    /**
     * Decodes the picture down-sampled by a power of two while it stays at least width x height;
     * null when there is no such file.
     */
    public static Bitmap decodeBitmapFromFile(String path, int width, int height) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds only, with no pixels allocated; this fills outWidth and outHeight.
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // A 4000x3000 picture with 800x800 stops at 2, giving 2000x1500, since 4 would make the
        // height 750. A picture smaller than the target on either side stays at 1.
        while (options.outWidth / (inSampleSize * 2) >= width && options.outHeight / (inSampleSize * 2) >= height) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A new unique name for a photo file.
     */
    public static String setPhotoFileName() {
        // 32 hex digits with no dashes, so every call gives a new name.
        return "IMG_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
    }

    /**
     * Writes a smaller JPEG copy of the picture into Kobelco2/UpImg on external storage, the folder
     * UpDataService empties after an upload, and returns the copy's path.
     */
    public static String saveBitmap(String path) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Kobelco2/UpImg");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Sampled down to no less than 800 on each side; that is what keeps the copy small.
        Bitmap bitmap = decodeBitmapFromFile(path, 800, 800);
        File file = new File(dir, setPhotoFileName());
        FileOutputStream out = new FileOutputStream(file);
        // JPEG quality 60 of 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
        out.flush();
        out.close();
        return file.getAbsolutePath();
    }

    /**
     * Multipart POST: each pair a form field, then the file as a file part named "dataStr".
     * Returns the response body, or null when the request fails.
     */
    public String uploadHttpURLConnection(String url, List<ValueNamePair> list, String filePath) {
        // A random boundary, so it is not likely to turn up in a field value or in the file bytes.
        String boundary = "----kobelco2" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect, 60 s for each read of the reply.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            for (ValueNamePair pair : list) {
                // Each part is the boundary line, its headers, a blank line, the value and CRLF,
                // all in UTF-8.
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + pair.getName() + "\"\r\n"
                        + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                        + pair.getValue() + "\r\n").getBytes("UTF-8"));
            }
            File file = new File(filePath);
            // The file part comes after every field, under the field name "dataStr".
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"dataStr\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The closing boundary ends in "--"; without it the body is not a complete multipart
            // form.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.flush();
            out.close();
            // Any status but 200 gives null, the same as a failure, and the body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return HttpTool.readBody(conn.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early return on a non-200 status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
