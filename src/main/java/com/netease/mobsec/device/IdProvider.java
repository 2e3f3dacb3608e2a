/*
 * Asks an installed vendor service for an identifier and a support flag through a bound binder,
 * and returns them together as an IdResult. DeviceIds2 calls fetchInfo when the values cached in
 * Settings.Global under oaidKey and limitKey are missing. The shared executor runs background work
 * such as the cache refresh. This class's decode uses a different additive constant from
 * DeviceIds2's, so the two cannot decode each other's constants.
 */
package com.netease.mobsec.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IdProvider
{
	/**
	 * Immutable pair of identifier and flag; it is built from the remote service here and from
	 * cached settings in DeviceIds2.
	 */
	public static final class IdResult
	{
		public final String id;
		public final boolean isTrackingEnabled;

		public IdResult(String id, boolean isTrackingEnabled)
		{
			this.id = id;
			this.isTrackingEnabled = isTrackingEnabled;
		}
	}

	/**
	 * Settings.Global keys that DeviceIds2 reads the cached identifier and flag from.
	 */
	public static final String oaidKey = decode(new char[]{}, "");
	public static final String limitKey = decode(new char[]{}, "");

	/**
	 * With zero core threads, execute queues each task and starts a worker only when none is
	 * running, so more threads, up to 3, start only after the 2048-slot queue fills; once queue
	 * and threads are full, DiscardPolicy drops new tasks without an error.
	 */
	public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 3, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(2048), new ThreadPoolExecutor.DiscardPolicy());

	public static IdResult fetchInfo(Context context)
	{
		IdResult result;
		try
		{
			// A missing package throws NameNotFoundException, which is caught below and gives
			// null.
			context.getPackageManager().getPackageInfo(SysHelper.getInstalledPackageName(context), PackageManager.GET_META_DATA);
			IdServiceConnection connection = new IdServiceConnection();
			Intent intent = new Intent(decode(new char[]{}, ""));
			intent.setPackage(SysHelper.getInstalledPackageName(context));
			if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
			{
				try
				{
					IBinder binder = connection.getBinder();
					IOpenDeviceIdentifierService svc;
					if (binder == null)
					{
						svc = null;
					}
					else
					{
						IInterface iin = binder.queryLocalInterface("");
						if (iin != null && iin instanceof IOpenDeviceIdentifierService)
						{
							svc = (IOpenDeviceIdentifierService) iin;
						}
						else
						{
							svc = new IOpenDeviceIdentifierService.Stub.Proxy(binder);
						}
					}
					// Both remote calls must succeed; an exception from either gives null instead
					// of a partial result.
					result = new IdResult(svc.getOaid(), svc.isOaidSupported());
				}
				catch (Exception e)
				{
					result = null;
				}
				finally
				{
					try
					{
						// Unbinding happens on success and failure alike, and an error while
						// unbinding is ignored so the result stands.
						context.unbindService(connection);
					}
					catch (Exception ignored) {}
				}
			}
			else
			{
				result = null;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			result = null;
		}

		return result;
	}

	// Decodes an obfuscated string literal.
	public static String decode(char[] cs, String str) {
	        int strLength = str.length();
	        int csLength = cs.length;
	        for (int i = 0; i < csLength; i++) {
	            if(cs[i] > 255){
	                int a = (cs[i] ^ (0xFF & str.charAt(i % strLength))) & 0xFFFF;
	                cs[i] = (char) a;
	            }else{
	                int a = cs[i];
                    a = ((a << 0x7) | (a >> 0x1)) & 0xFF;

                    a = (a + i) & 0xff;
                    a = a ^ i;
                    a = a & 0xFF;

                    // This constant, 0x94, is where this decode differs from DeviceIds2's, which
                    // uses 0xfe at both add steps.
                    a = a + 0x94;
                    a = a & 0xFF;

                    int b = (a << 0x7) & 0xff;
                    a = a >> 0x1;
                    a = a & 0xff;
                    a = a ^ b;
                    a = a & 0xff;

                    a = a + 0x94;
                    a = a & 0xff;

                    b = (a << 0x5) & 0xff;
                    a = a >> 0x3;
                    a = a & 0xff;
                    a = a | b;
                    a = a & 0xff;

                    int c = str.charAt(i % strLength);
                    cs[i] = (char) ((a ^ c) & 0xFF);
                }
	        }
	        return new String(cs);
	}
}
