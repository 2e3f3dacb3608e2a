/*
 * Stand-in for the native security core (com.netease.mobsec.xs.poly.a), which can't be had
 * here: plain Java with the three calls NTESCSDevice makes, no protection of any kind. The
 * request is plain JSON and the token is read from the answer's "token" field.
 */
package com.netease.mobsec.xs.poly;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class a {
    private static volatile String appId;

    // Keeps the appId; answers whether it is usable.
    public static boolean e6615a3e4d79(Context context, AssetManager assets, String appId, String extra) {
        if (context == null || TextUtils.isEmpty(appId)) {
            return false;
        }
        a.appId = appId;
        return true;
    }

    // The request bytes, or null while no appId is kept.
    public static byte[] aec4f0df9b91(Context context, String deviceId, String oaid) {
        if (appId == null) {
            return null;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("appId", appId);
            request.put("packageName", context.getPackageName());
            request.put("deviceId", deviceId);
            request.put("oaid", oaid);
            request.put("model", Build.MODEL);
            return request.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return null;
        }
    }

    // The token of the server's answer, or null when it has none.
    public static String wwy66f7bc987(Context context, String answer) {
        try {
            return new JSONObject(answer).optString("token", null);
        } catch (JSONException e) {
            return null;
        }
    }
}
