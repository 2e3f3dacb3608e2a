package com.netease.mobsec.device;

import android.content.Context;

public class DeviceIdTask implements Runnable {
    public final Context context;

    public DeviceIdTask(NTESCSDevice nTESCSDevice, Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        String str;
        try {
            str = SysHelper.fetchFromBoundService(this.context, 2000L).id;
        } catch (Exception unused) {
            str = null;
        }
        NTESCSDevice.deviceId = str;
        if (NTESCSDevice.idLatch != null) {
            NTESCSDevice.idLatch.countDown();
        }
    }
}
