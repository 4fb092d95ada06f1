/*
 * Small HTTP helper built on plain HttpURLConnection. Get and PostS pass a parameter map to
 * request, which runs fetch on a new thread and posts the outcome to the main looper. fetch
 * form-encodes the map into the URL for GET or into the body for POST. getHmacMd5Str turns Coder's
 * HMAC of a string into hex.
 */
package com.mivevik.sina.tool;

import android.os.Handler;
import android.os.Looper;

import com.mivevik.sina.Coder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.xutils.common.Callback;

public class XUtil {
    public static boolean isMustUpdate = false;

    public static String getHmacMd5Str(String data, String key) {
        try {
            // getBytes uses the platform default charset; checked failures from Coder come back
            // unchecked, so callers need no try block.
            return Coder.byteArrayToHexString(Coder.encryptHMAC(data.getBytes(), key));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void Get(String url, Map<String, String> params, Callback.CommonCallback<String> callback) {
        request(url, params, false, callback);
    }

    public static void PostS(String url, Map<String, String> params, Callback.CommonCallback<String> callback) {
        request(url, params, true, callback);
    }

    // 在后台线程请求，结果回到主线程
    private static void request(final String url, final Map<String, String> params, final boolean post, final Callback.CommonCallback<String> callback) {
        // Bound to the main looper rather than the caller's, so the callbacks run on the main
        // thread whichever thread calls.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                Throwable error = null;
                try {
                    body = fetch(url, params, post);
                } catch (Exception e) {
                    error = e;
                }
                final String result = body;
                final Throwable ex = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ex == null)
                            callback.onSuccess(result);
                        else
                            callback.onError(ex, false);
                        callback.onFinished();
                    }
                });
            }
        }).start();
    }

    private static String fetch(String url, Map<String, String> params, boolean post) throws IOException {
        StringBuilder query = new StringBuilder();
        // Keys and values are URL-encoded as UTF-8, and String.valueOf turns a null value into the
        // text null; e.g. {a=1, b=x y} gives a=1&b=x+y, in the map's iteration order.
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0)
                query.append('&');
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        // GET joins with & when the URL already has a query and with ? otherwise, e.g.
        // p.php?a=login plus user_id=5 gives p.php?a=login&user_id=5.
        if (!post)
            url += (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (post) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(query.toString().getBytes("UTF-8"));
            out.close();
        }
        // Every status but 200, other 2xx codes included, throws here and so reaches onError.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        in.close();
        // Decoding only after all bytes are read keeps multibyte characters that were split across
        // reads intact.
        return bytes.toString("UTF-8");
    }
}
