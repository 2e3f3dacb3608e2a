/*
 * Background task that stores DeviceIds2.getDeviceId into NTESCSDevice.oaid and then counts down
 * the shared latch once. An Exception leaves oaid unchanged. Any other Throwable still counts the
 * latch down before it is rethrown, so a waiting requestToken is never left waiting out its full
 * timeout.
 */
package com.netease.mobsec.device;

import android.content.Context;

public class IdentifierTask implements Runnable {
    public final Context context;

    public IdentifierTask(NTESCSDevice device, Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            NTESCSDevice.oaid = DeviceIds2.getDeviceId(this.context);
        } catch (Exception unused) {
        } catch (Throwable th) {
            if (NTESCSDevice.idLatch != null) {
                NTESCSDevice.idLatch.countDown();
            }
            throw th;
        }
        if (NTESCSDevice.idLatch == null) {
            return;
        }
        NTESCSDevice.idLatch.countDown();
    }
}
