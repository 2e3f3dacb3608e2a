/*
 * Client-side Binder proxy for a remote identifier service with two calls: whether an OAID is
 * supported, and the OAID string itself. Proxy wraps an IBinder obtained elsewhere and writes each
 * transaction by hand, in AIDL layout. The two methods differ only in their transaction code and
 * in how the reply is read.
 */
package com.netease.mobsec.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOpenDeviceIdentifierService extends IInterface {
    boolean isOaidSupported() throws RemoteException;

    String getOaid() throws RemoteException;

    public static abstract class Stub extends Binder implements IOpenDeviceIdentifierService {
        public static class Proxy implements IOpenDeviceIdentifierService {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean isOaidSupported() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    // Transaction code 2 selects the support query; code 1 in getOaid selects the
                    // identifier, so swapping them would call the wrong remote method.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    // The remote boolean arrives as an int, and any non-zero value counts as true.
                    return reply.readInt() != 0;
                } finally {
                    // Parcels are recycled in finally so that a RemoteException still returns them
                    // to the pool.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getOaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    // Synchronous call (flag 0) with no arguments besides the interface token.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    // The string is read only after readException, because a remote failure writes
                    // an exception header in place of the result.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
