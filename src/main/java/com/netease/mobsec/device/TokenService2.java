/*
 * Same Binder client pattern as TokenService, but its single transaction code 1 sends the package
 * name, signature and type, in that order, and answers the token string.
 */
package com.netease.mobsec.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TokenService2 extends IInterface {
    String getToken(String packageName, String signature, String type) throws RemoteException;

    public static abstract class Stub extends Binder implements TokenService2 {
        public static class Proxy implements TokenService2 {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getToken(String packageName, String signature, String type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("");
                    data.writeString(packageName);
                    data.writeString(signature);
                    data.writeString(type);
                    // Flag 0 makes the call synchronous: transact returns only after reply is
                    // filled.
                    this.remote.transact(1, data, reply, 0);
                    // Throws the exception the remote side reported, if any, so a failed call
                    // never returns a string.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
