/*
 * Posts a byte array as a fixed-length request body to a URL given on each call and returns the
 * response body as text. postSecureRequest builds its own SSL context, and postRequest uses the
 * connection's defaults. The timeout set at construction applies to both connecting and reading.
 * Each call opens its own connection, bypasses any proxy and disconnects in finally, whatever the
 * outcome.
 */
package com.netease.mobsec.device;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpClient {

    public final Context context;

    public final String url;

    public final int timeoutMillis;

    /**
     * Clamps the timeout to the range 500 to 10000 ms: 200 becomes 500, 15000 becomes 10000, and
     * 3000 is kept.
     */
    public HttpClient(Context context, String baseUrl, int timeoutMillis) {
        this.context = context;
        this.url = baseUrl;
        if (timeoutMillis >= 10000) {
            timeoutMillis = 10000;
        } else if (timeoutMillis < 500) {
            timeoutMillis = 500;
        }
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Thrown for any response code other than 200; it carries neither a message nor the code.
     */
    public static class HttpStatusException extends Exception {}

    /**
     * path is the full URL and must be HTTPS, or the cast to HttpsURLConnection throws
     * ClassCastException.
     */
    public final String postSecureRequest(byte[] request, String path) throws HttpStatusException, IOException, KeyManagementException, NoSuchAlgorithmException {
        HttpsURLConnection connection = null;
        try {
            URL url = new URL(path);
            connection = (HttpsURLConnection) url.openConnection(Proxy.NO_PROXY);
            SSLContext sslContext = SSLContext.getInstance(decode(new char[]{}, ""));
            // Passing null key and trust managers makes init use the platform defaults, seeded by
            // a fresh SecureRandom.
            sslContext.init(null, null, new SecureRandom());
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
            connection.setRequestMethod(decode(new char[]{}, ""));
            connection.setRequestProperty(decode(new char[]{}, ""), decode(new char[]{}, ""));
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(this.timeoutMillis);
            connection.setReadTimeout(this.timeoutMillis);
            connection.setUseCaches(false);
            // Streams the body without buffering it, so exactly request.length bytes must be
            // written.
            connection.setFixedLengthStreamingMode(request.length);
            final DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
            writer.write(request);
            writer.flush();
            writer.close();
            // getResponseCode completes the exchange and reads the status; the body is read only
            // when the status is 200.
            int statusCode = connection.getResponseCode();
            if (statusCode != 200) {
                throw new HttpStatusException();
            }
            InputStream response = connection.getInputStream();
            return SysHelper.readText(response, decode(new char[]{}, ""));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Follows the same steps as postSecureRequest but without a custom SSL context, so plain http
     * URLs also work.
     */
    public final String postRequest(byte[] request, String path) throws HttpStatusException, IOException {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(path);
            connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            connection.setRequestMethod(decode(new char[]{}, ""));
            connection.setRequestProperty(decode(new char[]{}, ""), decode(new char[]{}, ""));
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(this.timeoutMillis);
            connection.setReadTimeout(this.timeoutMillis);
            connection.setUseCaches(false);
            connection.setFixedLengthStreamingMode(request.length);
            final DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
            writer.write(request);
            writer.flush();
            writer.close();
            int statusCode = connection.getResponseCode();
            if (statusCode != 200) {
                throw new HttpStatusException();
            }
            InputStream response = connection.getInputStream();
            return SysHelper.readText(response, decode(new char[]{}, ""));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Applies the same in-place transform as the decode in ApkExtractor, with different offset
     * constants; a non-empty array needs a non-empty key.
     */
    public static String decode(char[] ciphertext, String key) {
        int keylen = key.length();
        for(int i = 0; i < ciphertext.length; i++) {
            char c = ciphertext[i];
            if(c > 0xff) {
                ciphertext[i] = (char)((c ^ (key.charAt(i % keylen) & 0xff)) & 0xffff);
                continue;
            }
            int n = 0xff;
            c = (char)(((c & n) << 0x7 | (c & n) >> 0x1) & n);
            c = (char)((c + i) & n);
            c = (char)((c ^ i) & n);
            c = (char)((c + 0xbb) & n);
            c = (char)(((c & n) << 0x7 ^ (c & n) >> 0x1) & n);
            c = (char)((c - 0x45) & n);
            c = (char)(((c & n) << 0x5 | (c & n) >> 0x3) & n);
            ciphertext[i] = (char)((c ^ key.charAt(i % keylen)) & 0xff & n);
        }
        return new String(ciphertext);
    }

}
