/*
 * A Runnable that passes its stored context to IdProvider.fetchInfo when run, so the fetch can be
 * handed to a thread or executor.
 */
package com.netease.mobsec.device;

import android.content.Context;

// Asks the identifier service again after its cached global settings were read.
public class CacheRefresher implements Runnable {
    public final Context context;

    public CacheRefresher(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        IdProvider.fetchInfo(this.context);
    }
}
