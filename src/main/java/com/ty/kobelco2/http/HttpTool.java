package com.ty.kobelco2.http;

import com.ty.kobelco2.utils.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Plain HTTP calls to the service. Every method returns the response body, or null when the
 * request fails or the server does not answer 200.
 */
public class HttpTool {

    /**
     * 15 seconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15000;

    /**
     * GET hostUrl + method + "?dataStr=" + the url-encoded json.
     */
    public String httpGet(String method, String json) {
        try {
            // The json is url-encoded so that characters such as & and = cannot split the query.
            // URLEncoder turns spaces into '+'.
            return request(MyApplication.urlData.hostUrl + method + "?dataStr=" + URLEncoder.encode(json, "UTF-8"), null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * POST to hostUrl + method with the form body dataStr=<url-encoded json>.
     */
    public String httpPost(String method, String json) {
        try {
            // Encoded the same way as the GET, to match the form-urlencoded Content-Type set in
            // request().
            return request(MyApplication.urlData.hostUrl + method, "dataStr=" + URLEncoder.encode(json, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * GET of the whole url as given.
     */
    public String httpGetData(String url) {
        try {
            return request(url, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null form body makes a GET, any other a form POST.
     */
    private String request(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // setDoOutput must come before getOutputStream, or no body can be written.
            if (form != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                // The body is written and closed before getResponseCode, which is what sends the
                // request.
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // Any status but 200 gives null, including other 2xx codes such as 204. The body is
            // then not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readBody(conn.getInputStream());
        } finally {
            // Runs on the error paths as well; the exception still reaches the caller's catch.
            conn.disconnect();
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readBody(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // Decoded once at the end, so a multi-byte UTF-8 character split across two 4096-byte
        // reads still comes out whole.
        return bytes.toString("UTF-8");
    }
}
