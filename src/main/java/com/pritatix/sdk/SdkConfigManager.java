/*
 * Singleton view over PropertiesUtil's settings: it slices out one plug's entries by prefix and
 * reads the report server address.
 */
package com.pritatix.sdk;

import com.pritatix.sdk.util.PropertiesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * SDK设置，取自 PropertiesUtil 读取的设置文件
 */
public class SdkConfigManager {
    private static final SdkConfigManager INSTANCE = new SdkConfigManager();

    public static SdkConfigManager getInstanse() {
        return INSTANCE;
    }

    /**
     * The entries "plug.key=value" of one plug's section as key to value; empty, never null, when
     * the settings hold no such section.
     */
    public Map<String, Object> getPlugConfig(String plug) {
        Map<String, Object> config = new HashMap<>();
        Properties properties = PropertiesUtil.getProperties();
        for (String name : properties.stringPropertyNames()) {
            // The prefix match is case-sensitive: with plug "nedevice", the entry "nedevice.id= x
            // " becomes key "id" with value "x", while "NeDevice.id" is skipped.
            if (name.startsWith(plug + ".")) {
                config.put(name.substring(plug.length() + 1), properties.getProperty(name).trim());
            }
        }
        return config;
    }

    /**
     * 上报服务器地址
     */
    public String getLogmonitorUrl() {
        return PropertiesUtil.getPropertiesValue(PropertiesUtil.LOGMONITOR_URL);
    }
}
