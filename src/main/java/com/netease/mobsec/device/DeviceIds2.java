/*
 * Works out a device identifier by matching the uppercased Build manufacturer, brand or product,
 * and the SDK level, against decoded constants, then calling the vendor-specific helper for the
 * first match. getDeviceId tests the vendor checks in a fixed order and returns straight from the
 * first that matches, so a later check is never reached after an earlier one matched, even when
 * the helper returns null. The helpers bind services or read settings and mostly live in
 * SysHelper, IdProvider and TokenClient. decode rebuilds every constant from a char array and key
 * string on each call.
 */
package com.netease.mobsec.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceIds2 {
    /**
     * Both flags are computed once, when the class loads, from the running SDK level.
     */
    public static final boolean isAndroidPOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    public static final boolean isAndroidQOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    /**
     * Matches the uppercased manufacturer against three decoded values and the uppercased brand
     * against a fourth.
     */
    public static boolean isManufacturerMatch() {
        final String manufacturer = Build.MANUFACTURER.toUpperCase();
        final String brand = Build.BRAND.toUpperCase();
        return decode(new char[]{}, "").equals(manufacturer) ||
                decode(new char[]{}, "").equals(manufacturer) ||
                decode(new char[]{}, "").equals(manufacturer) ||
                decode(new char[]{}, "").equals(brand);
    }

    public static boolean isBrandMatch() {
        final String manufacturer = Build.MANUFACTURER.toUpperCase();
        final String brand = Build.BRAND.toUpperCase();
        return decode(new char[]{}, "").equals(brand) ||
                decode(new char[]{}, "").equals(manufacturer);
    }

    public static boolean isKnownVendorProduct() {
        final String manufacturer = Build.MANUFACTURER.toUpperCase();
        final String product = Build.PRODUCT.toUpperCase();
        return decode(new char[]{}, "").equals(manufacturer) ||
                decode(new char[]{}, "").equals(manufacturer) ||
                decode(new char[]{}, "").equals(manufacturer) ||
                product.startsWith(decode(new char[]{}, ""));
    }

    // Reads a system property through reflection and compares it with the expected value.
    public static boolean isVendorPropertySet() {
        // When the decoded property name is empty, no reflection runs and the method returns
        // false.
        String propertyName = decode(new char[]{}, "");

        boolean isSet = false;
        if (!TextUtils.isEmpty(propertyName)) {
            String value;
            try {
                Class<?> propertiesClass = Class.forName(decode(new char[]{}, ""));

                // The property name and a decoded default are passed to a method looked up by
                // reflection; a failure at any step leaves value null, so the result is false.
                value = (String) propertiesClass.getMethod(decode(new char[]{}, ""), String.class, String.class).invoke(propertiesClass, propertyName, decode(new char[]{}, ""));
            } catch (Exception ignored) {
                value = null;
            }
            // The comparison ignores case, so a value that differs from the decoded constant only
            // in letter case still counts as set.
            isSet = (!TextUtils.isEmpty(value) && decode(new char[]{}, "").equalsIgnoreCase(value));
        }
        return isSet;
    }

    public static String getDeviceId(Context context) {
        // Callers must use a background thread, because this method throws when called on the main
        // looper's thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException(decode(new char[]{}, ""));
        }

        String manufacturer = Build.MANUFACTURER.toUpperCase();
        if (decode(new char[]{}, "").equals(manufacturer) && isAndroidQOrLater) {
            try {
                // When the package is not installed, getPackageInfo throws and the outer catch
                // returns null.
                context.getPackageManager().getPackageInfo(SysHelper.decryptString10(new char[]{}, ""), 0);

                Intent intent = new Intent();
                intent.setAction(SysHelper.decryptString10(new char[]{}, ""));
                intent.setComponent(new ComponentName(SysHelper.decryptString10(new char[]{}, ""), SysHelper.decryptString10(new char[]{}, "")));

                IdServiceConnection connection = new IdServiceConnection();
                if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    try {
                        IBinder binder = connection.getBinder();
                        IDeviceIdService svc;
                        if (binder == null) {
                            svc = null;
                        } else {
                            IInterface iin = binder.queryLocalInterface("");
                            // A local IDeviceIdService is used directly; any other binder is
                            // wrapped in a Stub.Proxy that makes remote calls.
                            svc = iin != null && iin instanceof IDeviceIdService ? (IDeviceIdService) iin : new IDeviceIdService.Stub.Proxy(binder);
                        }
                        // An exception here returns null, and the finally block still unbinds the
                        // connection.
                        return svc.getDeviceId();
                    } catch (Exception e) {
                        return null;
                    } finally {
                        try {
                            context.unbindService(connection);
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }

        final String brand = Build.BRAND.toUpperCase();
        if (decode(new char[]{}, "").equals(manufacturer) ||
        		decode(new char[]{}, "").equals(manufacturer) ||
                decode(new char[]{}, "").equals(brand)) {
            // Prefer the cached values in the global settings, otherwise ask the service.
            IdProvider.IdResult result = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    String oaid = Settings.Global.getString(context.getContentResolver(), IdProvider.oaidKey);
                    String limit = Settings.Global.getString(context.getContentResolver(), IdProvider.limitKey);
                    // The cache is used only when both settings are non-empty, and a
                    // CacheRefresher is then queued to refresh them in the background while the
                    // cached pair is returned.
                    if (!TextUtils.isEmpty(oaid) && !TextUtils.isEmpty(limit)) {
                        IdProvider.executor.execute(new CacheRefresher(context));
                        // Boolean.parseBoolean gives true only for "true" in any case, so any
                        // other stored text counts as false.
                        boolean isLimited = Boolean.parseBoolean(limit);
                        result = new IdProvider.IdResult(oaid, isLimited);
                    }
                } catch (Throwable ignore) {
                }
            }
            if (result == null) {
                // Without a usable cache, or below Android N, the service is asked directly
                // through IdProvider.fetchInfo.
                result = IdProvider.fetchInfo(context);
            }

            return result == null ? null : result.id;
        }

        if ((decode(new char[]{}, "").equals(manufacturer) ||
        		decode(new char[]{}, "").equals(manufacturer) ||
        		decode(new char[]{}, "").equals(brand)) && isAndroidQOrLater) {
            return SysHelper.getSettingsDeviceId(context);
        }
        if (decode(new char[]{}, "").equals(manufacturer) && isAndroidQOrLater) {
            return SysHelper.getTokenFromService(context);
        }
        if (decode(new char[]{}, "").equals(manufacturer) && isAndroidQOrLater) {
            return SysHelper.getKeyguardValue(context);
        }
        // This check can also match on a product name prefix, not just the manufacturer.
        if (isKnownVendorProduct() && isAndroidQOrLater) {
            return TokenClient.fetchToken(context);
        }
        if (decode(new char[]{}, "").equals(manufacturer) && isAndroidQOrLater) {
            return SysHelper.getValueFromProvider(context);
        }
        // This vendor needs only Android P, not Q.
        if (decode(new char[]{}, "").equals(manufacturer) && isAndroidPOrLater) {
            return SysHelper.getProviderValue(context);
        }
        if (isManufacturerMatch() && isAndroidPOrLater) {
            return SysHelper.getReflectedValue(context);
        }
        if (decode(new char[]{}, "").equals(manufacturer) && isAndroidQOrLater) {
            String ret = SysHelper.getReflectedConstructedValue(context);
            // The reflected value is kept only when it has 32 or more characters; a null or, say,
            // 16-character result goes to the service query instead.
            if(ret != null && ret.length() >= 32){
                return ret;
            }
            return SysHelper.getOaidFromService(context);
        }
        if ((decode(new char[]{}, "").equals(manufacturer) || isVendorPropertySet()) && isAndroidQOrLater) {
            return SysHelper.getDeviceIdFromService(context);
        }
        if (isBrandMatch() && isAndroidQOrLater) {
            return SysHelper.getValueFromService(context);
        }
        if ((decode(new char[]{}, "").equals(manufacturer) ||
        		decode(new char[]{}, "").equals(brand)) && isAndroidQOrLater) {
            return SysHelper.getSecureSettingsId(context);
        }
        if (decode(new char[]{}, "").equals(manufacturer) && isAndroidQOrLater) {
            return SysHelper.getStringFromService(context);
        }
        if (decode(new char[]{}, "").equals(manufacturer) && isAndroidQOrLater) {
            return SysHelper.getValueFromProviderCall(context);
        }
        // Null means no vendor check matched, or the device's SDK level was below what the
        // matching branch needs.
        return null;
    }


	// Decodes an obfuscated string literal.
	public static String decode(char[] cs, String str) {
        // The caller's array is overwritten in place and then copied into the returned String.
        int strLength = str.length();
        int csLength = cs.length;
        for (int i = 0; i < csLength; i++) {
            if(cs[i] > 255){
                // Chars above 255 keep 16 bits and are XORed only with the low byte of the key
                // char, which cycles through the key by index.
                int a = (cs[i] ^ (0xFF & str.charAt(i % strLength))) & 0xFFFF;
                cs[i] = (char) a;
            }else{
                int a = cs[i];
				// An 8-bit rotate right by one, e.g. 0x03 becomes 0x81.
				a = ((a << 0x7) | (a >> 0x1)) & 0xFF;

				// Adding the index and then XORing it makes the output depend on the position as
				// well as the char.
				a = (a + i) & 0xff;
				a = a ^ i;
				a = a & 0xFF;
				a = a + 0xfe;
				a = a & 0xff;

				// The shifted bits do not overlap, so this XOR is another rotate right by one.
				int b = (a << 0x7) & 0xff;
				a = a >> 0x1;
				a = a & 0xff;
				a = a ^ b;
				a = a & 0xff;

				a = a + 0xfe;
				a = a & 0xFF;
				// A rotate right by three, e.g. 0x08 becomes 0x01.
				b = (a << 0x5) & 0xff;
				a = a >> 0x3;
				a = a & 0xff;
				a = a | b;
				a = a & 0xff;

				int c = str.charAt(i % strLength);
				// Only the low 8 bits survive this step, so chars up to 255 always decode to
				// values in 0 to 255.
				cs[i] = (char) ((a ^ c) & 0xFF);
            }
        }
        return new String(cs);
    }

}
