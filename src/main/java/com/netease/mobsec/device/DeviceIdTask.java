/*
 * Background task that asks a bound service for a device identifier, waiting at most 2000 ms. It
 * stores the result in NTESCSDevice.deviceId, or null on any exception, and then counts down the
 * shared latch.
 */
package com.netease.mobsec.device;

import android.content.Context;

public class DeviceIdTask implements Runnable {
    public final Context context;

    public DeviceIdTask(NTESCSDevice device, Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        String id;
        try {
            id = SysHelper.fetchFromBoundService(this.context, 2000L).id;
        } catch (Exception unused) {
            id = null;
        }
        NTESCSDevice.deviceId = id;
        if (NTESCSDevice.idLatch != null) {
            NTESCSDevice.idLatch.countDown();
        }
    }
}
