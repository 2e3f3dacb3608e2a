/*
 * Singleton holding one Gson, which is thread-safe and shared by all callers; fromJson throws
 * Gson's JsonSyntaxException on malformed text.
 */
package com.pritatix.sdk.util;

import com.google.gson.Gson;

public class JsonUtil {
    private static final JsonUtil INSTANCE = new JsonUtil();
    private final Gson gson = new Gson();

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
