/*
 * Loads the classpath settings once, on the first getProperties call, as UTF-8 text, and caches
 * the Properties object for every later caller.
 */
package com.pritatix.sdk.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 读取类路径上的设置文件 sdk_config.properties
 */
public class PropertiesUtil {
    public static final String FILE_NAME = "sdk_config.properties";
    public static final String GAME = "game";
    public static final String CHANNEL_TYPE = "channel_type";
    public static final String LOGMONITOR_URL = "logmonitor_url";

    private static Properties properties;

    public static synchronized Properties getProperties() {
        if (properties == null) {
            Properties loaded = new Properties();
            // A missing file or a read error only logs; the cache then holds whatever was loaded,
            // possibly nothing, and the file is never read again.
            try (InputStream in = PropertiesUtil.class.getClassLoader().getResourceAsStream(FILE_NAME)) {
                if (in != null) {
                    loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                } else {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "未找到设置文件：" + FILE_NAME);
                }
            } catch (Exception e) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "读取设置文件失败：" + e);
            }
            properties = loaded;
        }
        // Callers share this one object, so setProperty on it, as the tests do, changes what every
        // later read sees.
        return properties;
    }

    public static String getPropertiesValue(String key) {
        // Missing keys answer an empty string rather than null, and surrounding spaces are
        // trimmed.
        return getProperties().getProperty(key, "").trim();
    }
}
