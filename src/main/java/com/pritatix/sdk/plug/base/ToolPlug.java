/*
 * Base of the plugs PlugManager creates: init runs once after creation and only logs, while
 * subclasses implement start, which answers through the callable, and close.
 */
package com.pritatix.sdk.plug.base;

import android.content.Context;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * 工具插件基类
 */
public abstract class ToolPlug {
    public void init(Context context) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "插件初始化：" + getClass().getSimpleName());
    }

    public abstract void start(Context context, Callable<Object> callable, String data);

    public abstract void close();
}
