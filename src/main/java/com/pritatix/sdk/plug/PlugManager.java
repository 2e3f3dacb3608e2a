/*
 * Creates each named plug once by reflection, calls init and caches it; a plug without a settings
 * section is never made. getToolPlug is synchronized, so concurrent callers share one instance per
 * name.
 */
package com.pritatix.sdk.plug;

import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 插件管理：按名称创建并初始化一次插件
 */
public class PlugManager {
    private static final PlugManager INSTANCE = new PlugManager();
    private final Map<String, ToolPlug> plugs = new HashMap<>();

    public static PlugManager getInstance() {
        return INSTANCE;
    }

    /**
     * The plug class of that name in this package, made and initialised once; null when the
     * settings hold no section for it.
     */
    public synchronized ToolPlug getToolPlug(String name, Context context) {
        ToolPlug plug = plugs.get(name);
        if (plug != null) {
            return plug;
        }
        // The section is looked up lowercased, so "NeDevice" needs entries starting "nedevice."; a
        // null answer is not cached, so the check repeats on every call.
        if (SdkConfigManager.getInstanse().getPlugConfig(name.toLowerCase()).isEmpty()) {
            return null;
        }
        try {
            // The name is also the simple class name: "NeDevice" becomes
            // com.pritatix.sdk.plug.NeDevice, which needs a public no-argument constructor.
            plug = (ToolPlug) Class.forName(PlugManager.class.getPackage().getName() + "." + name).newInstance();
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "插件创建失败：" + name + " " + e);
            return null;
        }
        plug.init(context);
        plugs.put(name, plug);
        return plug;
    }
}
