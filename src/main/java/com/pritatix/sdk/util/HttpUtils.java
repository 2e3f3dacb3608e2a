/*
 * asyncPost starts a new thread per call, runs post there and calls the callable exactly once on
 * that thread, with the body of a 200 answer or with NETWORK_ERROR for any other code, exception
 * or timeout.
 */
package com.pritatix.sdk.util;

import com.pritatix.sdk.callback.Callable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
    public static final String NETWORK_ERROR = "您当前网络不佳，请稍后再试";
    /**
     * Used as both connect and read timeout, in milliseconds; a stalled read fails after ten
     * seconds.
     */
    public static final int TIMEOUT_MILLIS = 10000;

    /**
     * POSTs the body as a form on a worker thread and answers the response text there; any
     * failure answers NETWORK_ERROR.
     */
    public static void asyncPost(final String url, final String body, final Callable<String> callable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer;
                try {
                    answer = post(url, body);
                } catch (Exception e) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "请求失败：" + url + " " + e);
                    answer = NETWORK_ERROR;
                }
                // Runs on the worker thread, not the caller's; a callable that throws ends only
                // that thread.
                callable.call(answer);
            }
        }).start();
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // Closing the output stream finishes the body before getResponseCode sends the request
            // and waits for the status.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any other status, such as 201 or 500, gives NETWORK_ERROR without reading a body.
            if (connection.getResponseCode() != 200) {
                return NETWORK_ERROR;
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    text.write(buffer, 0, n);
                }
            }
            // Bytes are decoded once at the end, so a UTF-8 character split across 4096-byte reads
            // stays whole.
            return new String(text.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs after success and failure alike.
            connection.disconnect();
        }
    }
}
