/*
 * Client-side Binder proxy for a remote service with one call that returns a device identifier
 * string. Proxy wraps an IBinder obtained elsewhere and marshals the call by hand, using the same
 * parcel layout as an AIDL-generated proxy.
 */
package com.netease.mobsec.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceIdService extends IInterface {
    String getDeviceId() throws RemoteException;

    public static abstract class Stub extends Binder implements IDeviceIdService {
        public static class Proxy implements IDeviceIdService {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getDeviceId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The interface token goes first so the receiving stub can match it against
                    // its own descriptor before reading arguments.
                    data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    // Transaction code 1 selects the remote method, and flag 0 makes the call
                    // block until the reply arrives.
                    this.remote.transact(1, data, reply, 0);
                    // readException rethrows any exception the remote side wrote, so the string is
                    // read only from a normal reply.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels come from a pool and are returned in finally, even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
