/*
 * onServiceConnected stores the binder before counting the one-count latch down, so getBinder,
 * blocked on the latch, returns the stored binder.
 */
package com.netease.mobsec.device;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;

// Hands the binder of a bound service over to the thread that waits for it.
public class IdServiceConnection implements ServiceConnection {
    public final CountDownLatch connected = new CountDownLatch(1);
    public volatile IBinder binder;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.binder = service;
        connected.countDown();
    }

    /**
     * Disconnects change nothing: getBinder keeps returning the last binder without waiting.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    // Waits until the service has connected.
    public IBinder getBinder() throws InterruptedException {
        connected.await();
        return this.binder;
    }
}
