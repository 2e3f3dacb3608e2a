/*
 * Same hand-over as IdServiceConnection, but getBinder waits only timeoutMillis and then throws
 * IllegalStateException instead of blocking forever.
 */
package com.netease.mobsec.device;

import android.os.IBinder;

import java.util.concurrent.TimeUnit;

// An IdServiceConnection that waits at most timeoutMillis for the service.
public class ProviderConnection extends IdServiceConnection {
    public final long timeoutMillis;

    public ProviderConnection(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public IBinder getBinder() throws InterruptedException {
        // await returns false on timeout; a zero or negative timeout fails at once unless the
        // service has already connected.
        if (!connected.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
            throw new IllegalStateException("no service connected within " + timeoutMillis + " ms");
        }
        return this.binder;
    }
}
