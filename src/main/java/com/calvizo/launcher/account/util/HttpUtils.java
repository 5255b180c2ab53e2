/*
 * Performs a blocking HTTP GET and returns the response body as a String, or null on any failure.
 * The two shorter overloads only build an optional Authorization header and pass it to the
 * header-map version, which does the connection work.
 */
package com.calvizo.launcher.account.util;

import android.text.TextUtils;

import com.calvizo.launcher.util.ContextUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpUtils {

    public static String get(String url) {
        return get(url, "");
    }

    /**
     * A null or empty token leaves headers null, so no Authorization header is sent; the token
     * "abc" yields "Bearer abc".
     */
    public static String get(String url, String token) {
        HashMap<String, String> headers = null;
        if (!TextUtils.isEmpty(token)) {
            headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + token);
        }

        return get(url, headers);
    }

    /**
     * Caller headers are set after the defaults, so a caller entry with the key "accept" or
     * "connection" replaces the default value.
     */
    public static String get(String url, HashMap<String, String> headers) {
        URL getUrl;
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {

            getUrl = new URL(url);
            conn = (HttpURLConnection) getUrl.openConnection();
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            if (headers != null && headers.size() > 0) {
                Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // Only status 200 counts as success. Any other code, such as 204 or 301, throws into
            // the catch below, so the method returns null.
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
            } else {
                throw new RuntimeException(" responseCode is not 200 ... ");
            }

            baos = new ByteArrayOutputStream();
            int len = -1;
            byte[] buf = new byte[128];

            // Reads in 128-byte chunks until end of stream; toString decodes the bytes with the
            // platform default charset.
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            baos.flush();
            return baos.toString();
        } catch (Exception e) {
            // Every exception, including a malformed URL or a 30-second timeout, is printed and
            // swallowed, so callers see only null.
            e.printStackTrace();
        } finally {

            ContextUtil.closeQuietly(is, baos);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

}
