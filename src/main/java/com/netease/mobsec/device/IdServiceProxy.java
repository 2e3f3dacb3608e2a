package com.netease.mobsec.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class IdServiceProxy implements IInterface
{
	public final IBinder binder;

	public IdServiceProxy(IBinder binder)
	{
		this.binder = binder;
	}

	@Override
	public IBinder asBinder()
	{
		return binder;
	}

	public String getToken() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken(SysHelper.decryptString12(new char[]{}, ""));
			binder.transact(1, data, reply, 0);
			reply.readException();
			return reply.readString();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	public boolean setEnabled(boolean state) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken(SysHelper.decryptString12(new char[]
             {'\u0012', '\u001b', '\u00c5', '\u00a0', '\u00aa', '\u00a2', '\u0093', '\u0002', '\u00ad', '\u00d9', 's', '[', '\u0093', 'J', 'Z', '\u0088', ';', '\u0002', '{', '\u0012', '\u00bd', '\u00f2', '\u0093', '\u001b', '\u0092', '`', '\u009d', '\u0018', '\u00aa', '\u00a3', 'S', '\u0080', '\u00cc', '\u0099', '\u00fa', '[', '4', '3', '\u00b4', '\u0088', '<', 'c', '\f', '\u0013', '\u00bd', '(', 's', '\u00df', '\u00d7', '\u00bb', '*', '9', '\f', '\u00f9', '\u00d2', '`', '\u00cc', 'x', 'Z', '\u009f', '\u0012', 'l', '4', '\u00ea', '\u009d', 'b', '\u0012', 'R'}, ""));
			data.writeInt(state ? 1 : 0);
			binder.transact(2, data, reply, 0);
			reply.readException();
			return 0 != reply.readInt();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}
}
