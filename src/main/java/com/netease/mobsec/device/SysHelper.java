/*
 * Gathers device and advertising identifiers from several sources and returns each as a string, or
 * null when that source is absent or fails. Sources include vendor services bound over AIDL
 * (Android's service interface language), content providers, system settings and reflective calls
 * on framework or library classes. Most service readers share one pattern: confirm the host
 * package is installed, bind through an IdServiceConnection, take the binder, use a local
 * interface or else wrap it in the generated proxy, call one getter, then unbind. Every name,
 * action, URI and key is produced at the call site by one of the decryptString variants. Small
 * stream, text and package helpers support the readers.
 */
package com.netease.mobsec.device;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;

import lombok.SneakyThrows;

public class SysHelper {

    /**
     * Copies the whole stream into memory in 1024-byte chunks until read returns -1. Any
     * IOException discards the partial data and yields null. An empty stream gives a zero-length
     * array, not null.
     */
    public static byte[] readBytes(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer, 0, 1024)) != -1) {
                byteArrayOutputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            byteArrayOutputStream = null;
        } finally {
            // Called with no arguments, so it closes nothing and the caller still owns the stream.
            closeQuietly();
        }
        return byteArrayOutputStream == null ? null : byteArrayOutputStream.toByteArray();
    }

    /**
     * Reads one property reflectively and checks it against an expected tag. Only on a match does
     * it query a content provider and return the first row's value from a named column.
     */
    public static String getProviderValue(Context context) {
        // key is the property name; prop doubles as the default passed to the getter and as the
        // fallback value if reflection fails.
        String key = decryptString5(new char[]{}, "");
        String prop = decryptString5(new char[]{}, "");
        try {
            Class<?> clz = Class.forName(decryptString5(new char[]{}, ""));
            Method method = clz.getMethod(decryptString5(new char[]{}, ""), String.class, String.class);
            // The class itself is passed as the receiver, which only works if the looked-up method
            // is static; any reflective failure leaves prop at its default.
            prop = (String) method.invoke(clz, key, prop);
        } catch (Exception e) {
        }

        String serviceTag = decryptString5(new char[]{}, "");
        // The property must equal the tag exactly, otherwise the provider is never queried.
        if (!serviceTag.equals(prop)) {
            return null;
        }
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(decryptString5(new char[]{}, ""));
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            String keyName = decryptString5(new char[]{}, "");
            // A missing column gives index -1, so getString throws; the catch below turns that
            // into null.
            String token = cursor.getString(cursor.getColumnIndex(keyName));
            // An empty string counts as no value, so the method falls through to null.
            if (token != null && token.length() > 0) {
                return token;
            }
        } catch (Exception e) {
        } finally {
            // Runs on every path out of the try, including the early returns, and tolerates a null
            // cursor.
            closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Reads an OAID from a vendor service. It first checks that the host package exists, then
     * starts the service, then binds to it and calls getOaid.
     */
    public static String getOaidFromService(Context context) {
        IdServiceConnection conn;
        String oaid;
        try {
            // NameNotFoundException from a missing package lands in the outer catch and returns
            // null before anything is started or bound.
            context.getPackageManager().getPackageInfo(decryptString14(new char[]{}, ""), 0);
            // The service is started before binding, using the same component and action with an
            // extra flag; a false result skips binding entirely.
            if (!startIdService(context)) {
                return null;
            }
            Intent intent = new Intent();
            intent.setClassName(decryptString14(new char[]{}, ""), decryptString14(new char[]{}, ""));
            intent.setAction(decryptString14(new char[]{}, ""));
            // Passes this app's package name so the service knows which caller is asking.
            intent.putExtra(decryptString14(new char[]{}, ""), context.getPackageName());
            conn = new IdServiceConnection();

            // A false result means no connection was set up, so nothing needs unbinding.
            if (!context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            try {
                IBinder iBinder = conn.getBinder();
                IOpenDeviceIdentifierService service;
                if (iBinder == null) {
                    service = null;
                } else {
                    IInterface localInterface = iBinder.queryLocalInterface("");
                    // A local interface of the right type is used directly; otherwise the
                    // generated proxy marshals the call across processes through the binder.
                    service = localInterface != null && localInterface instanceof IOpenDeviceIdentifierService
                            ? (IOpenDeviceIdentifierService) localInterface : new IOpenDeviceIdentifierService.Stub.Proxy(iBinder);
                }
                // With a null binder, service is null, so this throws NullPointerException, which
                // the Exception branch turns into an unbind plus null.
                oaid = service.getOaid();
            } catch (Exception e) {
                // This unbind is not guarded. If it throws, the outer catch still returns null.
                context.unbindService(conn);
                return null;
            } catch (Throwable e) {
                try {
                    context.unbindService(conn);
                } catch (Exception ignored) {
                }
                throw e;
            }
        } catch (Exception e) {
            return null;
        }
        // Success path: unbind failures are ignored so the value read is still returned.
        try {
            context.unbindService(conn);
        } catch (Exception e) {
        }
        return oaid;
    }

    /**
     * Same bind, call and unbind pattern as getOaidFromService, but with no prior start call. It
     * targets an explicit ComponentName and asks the service for a token keyed by this app's
     * package name.
     */
    public static String getTokenFromService(Context context) {
        IdServiceConnection conn;
        String token;
        try {
            context.getPackageManager().getPackageInfo(decryptString9(new char[]{}, ""), 0);

            Intent intent = new Intent();
            intent.setComponent(new ComponentName(decryptString9(new char[]{}, ""),
                    decryptString9(new char[]{}, "")));

            conn = new IdServiceConnection();
            if (!context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            try {
                IBinder iBinder = conn.getBinder();
                TokenService service;
                if (iBinder == null) {
                    service = null;
                } else {
                    IInterface localInterface = iBinder.queryLocalInterface("");
                    service = localInterface != null && localInterface instanceof TokenService
                            ? (TokenService) localInterface : new TokenService.Stub.Proxy(iBinder);
                }
                // The service gets this app's package name, so the token it returns is specific to
                // the caller.
                token = service.getTokenForPackage(context.getPackageName());
            } catch (Exception e) {
                context.unbindService(conn);
                return null;
            } catch (Throwable e) {
                try {
                    context.unbindService(conn);
                } catch (Exception ignored) {
                }
                throw e;
            }
        } catch (Exception e) {
            return null;
        }
        try {
            context.unbindService(conn);
        } catch (Exception e) {
        }
        return token;
    }

    /**
     * Binds by implicit action restricted to one package, then reads getDeviceId. The checks and
     * cleanup match the other service readers.
     */
    public static String getDeviceIdFromService(Context context) {
        IdServiceConnection conn;
        String returnedValue;
        try {
            context.getPackageManager().getPackageInfo(decryptString7(new char[]{}, ""),
                    0);
            Intent intent = new Intent(decryptString7(new char[]{}, ""));
            // setPackage pins the implicit intent to the installed package checked above. Without
            // it, bindService would reject an implicit intent on newer platform versions.
            intent.setPackage(decryptString7(new char[]{}, ""));
            conn = new IdServiceConnection();
            if (!context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            try {
                IBinder iBinder = conn.getBinder();
                IDeviceIdService service;
                if (iBinder == null) {
                    service = null;
                } else {
                    IInterface localInterface = iBinder.queryLocalInterface("");
                    service = localInterface != null && localInterface instanceof IDeviceIdService
                            ? (IDeviceIdService) localInterface : new IDeviceIdService.Stub.Proxy(iBinder);
                }
                returnedValue = service.getDeviceId();
            } catch (Exception e) {
                context.unbindService(conn);
                return null;
            } catch (Throwable e) {
                try {
                    context.unbindService(conn);
                } catch (Exception ignored) {
                }
                throw e;
            }
        } catch (Exception e) {
            return null;
        }
        try {
            context.unbindService(conn);
        } catch (Exception e) {
        }
        return returnedValue;
    }

    /**
     * Variant of the service reader that swallows call failures instead of returning early. A
     * failed or null-service call leaves result null but still reaches the shared unbind below.
     */
    public static String getValueFromService(Context context) {
        String result = null;
        try {
            context.getPackageManager().getPackageInfo(decryptString11(new char[]{}, ""), 0);
            Intent intent = new Intent();
            intent.setClassName(decryptString11(new char[]{}, ""), decryptString11(new char[]{}, ""));
            IdServiceConnection conn = new IdServiceConnection();
            if (context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                try {
                    IBinder iBinder = conn.getBinder();
                    IZuiDeviceIdService service;
                    if (iBinder == null) {
                        service = null;
                    } else {
                        IInterface localInterface = iBinder.queryLocalInterface("");
                        service = localInterface != null && localInterface instanceof IZuiDeviceIdService
                                ? (IZuiDeviceIdService) localInterface
                                : new IZuiDeviceIdService.Stub.Proxy(iBinder);
                    }
                    // A null binder makes service null, and the resulting exception is swallowed
                    // by the empty catch, so result stays null.
                    result = service.getZuiId();
                } catch (Exception e) {
                } catch (Throwable e) {
                    try {
                        context.unbindService(conn);
                    } catch (Exception ignored) {
                    }
                    throw e;
                }
                // One unbind covers both the success and the swallowed-failure path. If it throws,
                // the outer catch still lets any value already in result be returned.
                context.unbindService(conn);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Same flow as getDeviceIdFromService, but it reaches IDeviceIdService through an explicit
     * class name in a different package.
     */
    public static String getStringFromService(Context context) {
        IdServiceConnection conn;
        String deviceResult;
        try {
            context.getPackageManager().getPackageInfo(decryptString2(new char[]{}, ""),
                    0);
            Intent intent = new Intent();
            intent.setClassName(decryptString2(new char[]{}, ""), decryptString2(new char[]{}, ""));
            conn = new IdServiceConnection();
            if (!context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            try {
                IBinder iBinder = conn.getBinder();
                IDeviceIdService service;
                if (iBinder == null) {
                    service = null;
                } else {
                    IInterface localInterface = iBinder.queryLocalInterface("");
                    service = localInterface != null && localInterface instanceof IDeviceIdService
                            ? (IDeviceIdService) localInterface : new IDeviceIdService.Stub.Proxy(iBinder);
                }
                deviceResult = service.getDeviceId();
            } catch (Exception e) {
                context.unbindService(conn);
                return null;
            } catch (Throwable e) {
                try {
                    context.unbindService(conn);
                } catch (Exception ignored) {
                }
                throw e;
            }
        } catch (Exception e) {
            return null;
        }
        try {
            context.unbindService(conn);
        } catch (Exception e) {
        }
        return deviceResult;
    }

    /**
     * Reads the entire stream and decodes it with the named charset. It returns null for a null
     * stream, a blank or empty charset name, a read failure or an unsupported charset; charsetName
     * itself must not be null.
     */
    public static String readText(InputStream inputStream, String charsetName) {
        if (inputStream == null) {
            return null;
        }
        boolean isEmpty = true;
        int i = 0;
        int length = charsetName.length();
        // Scans for the first non-whitespace character. For example, "  " leaves isEmpty true and
        // returns null without reading, while " UTF-8" stops at 'U'.
        while (true) {
            if (i < length) {
                if (!Character.isWhitespace(charsetName.charAt(i))) {
                    isEmpty = false;
                    break;
                }
                i++;
            } else {
                break;
            }
        }
        if (!isEmpty) {
            try {
                // An empty stream gives a zero-length array and therefore an empty string, not
                // null.
                byte[] bytes = readBytes(inputStream);
                // The charset name is passed as given, surrounding whitespace included, so a
                // padded name may be rejected here as unsupported.
                return bytes == null ? null : new String(bytes, charsetName);
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Closes each non-null argument in order. An IOException from one close is dropped and the
     * rest are still closed; other runtime exceptions are not caught.
     */
    public static void closeQuietly(Closeable... closeableArray) {
        for (Closeable closeable : closeableArray) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Unlike a whitespace-aware check, any non-empty sequence counts as text, so " " returns
     * false.
     */
    public static boolean isEmptyText(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }

    /**
     * Accepts only strings that parse as an absolute URI with a host and whose scheme matches one
     * of two decoded schemes, ignoring case.
     */
    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            URI uri = new URI(url);
            // A host is required, so scheme-only forms such as "mailto:x" or host-less relative
            // paths are rejected before the scheme is read.
            if (uri.getHost() == null) {
                return false;
            }
            return uri.getScheme().equalsIgnoreCase(decryptString1(new char[]{}, ""))
                    || uri.getScheme().equalsIgnoreCase(decryptString1(new char[]{}, ""));
        } catch (Exception e) {
            // Parse errors from malformed input such as spaces become false.
            return false;
        }
    }

    /**
     * Tries a global setting first and accepts it only at exactly 32 characters. Otherwise it
     * reflectively calls a no-argument method on a system service and applies the same length
     * rule.
     */
    public static String getSettingsDeviceId(Context context) {
        try {
            String result = Settings.Global.getString(context.getContentResolver(),
                    decryptString8(new char[]{}, ""));
            if (!TextUtils.isEmpty(result) && result.length() == 32) {
                return result;
            }
            // The service name is decoded at run time; a null return means the service is
            // unavailable in this context.
            Object tmService = context.getSystemService(decryptString8(new char[]{}, ""));
            if (tmService == null) {
                return null;
            }
            // getDeclaredMethod only sees methods declared on the runtime class itself, not
            // inherited ones, so a method defined on a superclass is not found and the result is
            // null.
            Method getImeiMethod = tmService.getClass().getDeclaredMethod(decryptString8(new char[]{}, ""));
            final String imei = (String) getImeiMethod.invoke(tmService);
            // A value of any other length is rejected, so for example a 15-digit result returns
            // null.
            if (imei == null || imei.length() != 32) {
                return null;
            }
            return imei;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Loads a class by decoded name and builds it with its public no-argument constructor. It then
     * calls a public method taking a Context and returns that method's string; any reflective
     * failure gives null.
     */
    public static String getReflectedValue(Context context) {
        try {
            final Class<?> utilsClass = Class.forName(decryptString6(new char[]{}, ""));
            final Object obj = utilsClass.newInstance();
            final Method method = utilsClass.getMethod(decryptString6(new char[]{}, ""), Context.class);
            // A non-String return makes the cast fail, and that failure is caught as null too.
            return (String) method.invoke(obj, context);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Like getReflectedValue, but it uses a declared constructor and method that take a Context,
     * and makes both accessible so non-public members can be reached. The Context is passed both
     * when constructing and when calling.
     */
    public static String getReflectedConstructedValue(Context context) {
        try {
            final Class<?> utilsClass = Class.forName(decryptString4(new char[]{}, ""));
            final Constructor<?> ctor = utilsClass.getDeclaredConstructor(Context.class);
            ctor.setAccessible(true);
            final Method method = utilsClass.getDeclaredMethod(decryptString4(new char[]{}, ""), Context.class);
            method.setAccessible(true);
            final Object instance = ctor.newInstance(context);
            return (String) method.invoke(instance, context);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Takes a system service, casts it to KeyguardManager and calls a non-public no-argument
     * method declared on that class.
     */
    public static String getKeyguardValue(Context context) {
        try {
            // If the returned service is not a KeyguardManager, the cast throws and the catch
            // returns null.
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(
                    decryptString13(new char[]{}, ""));
            if (keyguardManager == null) {
                return null;
            }
            Method method = keyguardManager.getClass().getDeclaredMethod(decryptString13(new char[]{}, ""));
            method.setAccessible(true);
            return (String) method.invoke(keyguardManager);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Queries a provider owned by a package that must be installed, reading one named column from
     * the first row.
     */
    public static String getValueFromProvider(Context context) {
        try {
            context.getPackageManager().getPackageInfo(decryptString3(new char[]{}, ""), 0);
        } catch (Exception e) {
            return null;
        }
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(decryptString3(new char[]{}, ""));
            // Selection arguments are passed with a null selection, so any use of them is left to
            // the provider's own query handling.
            cursor = context.getContentResolver().query(uri, null, null,
                    new String[]{decryptString3(new char[]{}, "")}, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            int columnIndex = cursor.getColumnIndex(decryptString3(new char[]{}, ""));
            String value;
            // Unlike getProviderValue, a missing column is handled explicitly and yields null
            // instead of throwing.
            if (columnIndex >= 0) {
                value = cursor.getString(columnIndex);
            } else {
                value = null;
            }
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } catch (Throwable e) {
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Calls a provider method by name and returns a string from the result Bundle, but only when
     * the Bundle's status field equals 0.
     */
    public static String getValueFromProviderCall(Context context) {
        Uri uri = Uri.parse(decryptString15(new char[]{}, ""));
        try {
            int sdkInt = Build.VERSION.SDK_INT;
            Bundle bundle;
            // Above API 17 it goes through a ContentProviderClient; older versions call the
            // resolver directly.
            if (sdkInt > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // If no provider matches, the client is null and the following calls throw. The
                // outer catch then turns that into null.
                ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
                try {
                    bundle = client.call(decryptString15(new char[]{}, ""), null, null);
                } finally {
                    // close() replaces release() from API 24 on
                    if (sdkInt >= Build.VERSION_CODES.N) {
                        client.close();
                    } else {
                        client.release();
                    }
                }
            } else {
                bundle = context.getContentResolver().call(uri, decryptString15(new char[]{}, ""), null, null);
            }
            if (bundle == null) {
                // A null Bundle is sent to the catch by this exception, so the method returns
                // null.
                throw new IOException(decryptString15(new char[]{}, ""));
            }
            // A missing status key reads as -1, so only an explicit 0 leads to the value being
            // read.
            if (bundle.getInt(decryptString15(new char[]{}, ""), -1) == 0) {
                return bundle.getString(decryptString15(new char[]{}, ""));
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Accepts a secure setting only if it is non-empty, exactly 36 characters long and different
     * from a decoded sentinel value.
     */
    public static String getSecureSettingsId(Context context) {
        try {
            String value = Settings.Secure.getString(context.getContentResolver(),
                    decryptString16(new char[]{}, ""));
            if (!TextUtils.isEmpty(value) && value.length() == 36
                    && !decryptString16(new char[]{}, "").equals(value)) {
                return value;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Starts the id service with the same component, action and caller-package extra used for
     * binding, plus one boolean extra.
     */
    public static boolean startIdService(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClassName(decryptString14(new char[]{}, ""), decryptString14(new char[]{}, ""));
            intent.setAction(decryptString14(new char[]{}, ""));
            intent.putExtra(decryptString14(new char[]{}, ""), context.getPackageName());
            intent.putExtra(decryptString14(new char[]{}, ""), true);
            context.startService(intent);
            // True only means startService did not throw. A null ComponentName from startService,
            // meaning no matching service, still returns true.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // uid ranges used for isolated processes
    public static boolean isInSpecialUidRange() {
        // Android uids are userId * 100000 + appId, so the remainder is the per-user appId. For
        // example, 1099005 gives 99005.
        int uid = android.os.Process.myUid() % 100000;
        // The two tests together cover 90000 through 99999 inclusive. 99005 is true and 10123 is
        // false.
        return (uid >= 99000 && uid <= 99999) || (uid >= 90000 && uid <= 98999);
    }

    /**
     * Reports whether the package manager can resolve pkgName. An empty name, a null context, a
     * null package manager or NameNotFoundException all give false.
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName) || context == null) {
            return false;
        }
        PackageInfo info = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (null != packageManager) {
                info = packageManager.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            }
        } catch (Exception e) {
        }
        return info != null;
    }

    /**
     * SneakyThrows lets the checked NameNotFoundException and IOException escape without a throws
     * clause, so callers must expect them.
     */
    @SneakyThrows
    public static IdProvider.IdResult fetchFromBoundService(Context context, long timeout) {
        // Binding here waits on the connection, so calling from the main thread is refused up
        // front with IllegalStateException.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(decryptString12(new char[]{}, ""));
        }

        PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(decryptString12(new char[]{}, ""), 0);
        // FLAG_SYSTEM must be set on the target package. An installed but non-system copy is
        // rejected before any bind.
        ApplicationInfo info = packageInfo.applicationInfo;
        boolean isSystemApp = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        if (!isSystemApp) {
            throw new IllegalStateException(decryptString12(new char[]{}, ""));
        }

        // The timeout goes to the connection, which is the one place that waits for the binder.
        ProviderConnection conn = new ProviderConnection(timeout);
        Intent implicitIntent = new Intent(decryptString12(new char[]{}, ""));
        implicitIntent.setPackage(decryptString12(new char[]{}, ""));
        if (!context.bindService(implicitIntent, conn, Context.BIND_AUTO_CREATE)) {
            // Unlike the string readers, a failed bind is reported as an exception instead of
            // null.
            throw new IOException(decryptString12(new char[]{}, ""));
        }

        try {
            IdServiceProxy proxy = new IdServiceProxy(conn.getBinder());
            // Java evaluates arguments left to right, so getToken is called before
            // setEnabled(true). Both results go into the IdResult.
            return new IdProvider.IdResult(proxy.getToken(), proxy.setEnabled(true));
        } finally {
            // Unbinds on success and on any exception from the proxy calls.
            context.unbindService(conn);
        }
    }

    /**
     * Checks three candidate packages in a fixed order and returns the name of the first one
     * installed; if none is installed, it returns a fallback name.
     */
    public static String getInstalledPackageName(Context context) {
        if (SysHelper.isPackageInstalled(context, IdProvider.decode(new char[]{}, "")))
            return IdProvider.decode(new char[]{}, "");
        // The first check returns on success, so this chain only runs when the first candidate is
        // missing.
        if (SysHelper.isPackageInstalled(context, IdProvider.decode(new char[]{}, "")))
            return IdProvider.decode(new char[]{}, "");
        else if (SysHelper.isPackageInstalled(context, IdProvider.decode(new char[]{}, "")))
            return IdProvider.decode(new char[]{}, "");
        else
            return IdProvider.decode(new char[]{}, "");
    }

    // Each decryptString variant decodes an obfuscated string in place with its own constants.
    public static String decryptString1(char[] encryptedBytes, String key) {
        // Key indexing uses index % keyLength, so the key must be non-empty whenever the array is
        // non-empty. Otherwise the modulo divides by zero.
        int keyLength = key.length();
        for (int index = 0; index < encryptedBytes.length; index++) {
            char current = encryptedBytes[index];
            // Chars above 0xFF take a simple path. Since & binds tighter than ^, they are XORed
            // with the low byte of the key char; for example, 0x0100 with key char 0x0141 gives
            // 0x0141.
            if (current > '\u00ff') {
                encryptedBytes[index] = (char) ((current ^ 0xff & key.charAt(index % keyLength)) & 0xffff);
            } else {
                // Byte path, step one: rotate right by 1 within 8 bits, add the index, XOR the
                // index, then add 250. For example, 0x02 at index 0 gives 0x01, then 0x01, then
                // 0xFB.
                int rotated = ((((current << 7 | current >> 1) & 0xff) + index & 0xff ^ index) & 0xff) + 250 & 0xff;
                // Step two: rotate right by 1 again, since the shifted halves cannot overlap and
                // XOR acts as OR, then subtract 6. Continuing the example, 0xFB becomes 0xFD, then
                // 0xF7.
                int mixed = ((rotated << 7 & 0xff ^ rotated >> 1 & 0xff) & 0xff) - 6 & 0xff;
                // Step three: rotate right by 3, then XOR the key char and keep the low byte. The
                // example's 0xF7 becomes 0xFE, and with key 'A' (0x41) the result is 0xBF.
                // Byte-path output therefore always stays at or below 0xFF.
                encryptedBytes[index] = (char) (((mixed << 5 & 0xff | mixed >> 3 & 0xff) & 0xff
                        ^ key.charAt(index % keyLength)) & 0xff & 0xff);
            }
        }
        // The array is overwritten in place, so a second call on the same array would transform
        // the already decoded values.
        return new String(encryptedBytes);
    }


    /**
     * Same transform as decryptString1, with 55 added in step one and 201 subtracted in step two.
     */
    public static String decryptString2(char[] encryptedBytes, String key) {
        int keyLength = key.length();
        for (int index = 0; index < encryptedBytes.length; index++) {
            char current = encryptedBytes[index];
            if (current > '\u00ff') {
                encryptedBytes[index] = (char) ((current ^ 0xff & key.charAt(index % keyLength)) & 0xffff);
            } else {
                // Each variant differs only in these two constants, so a value encoded for one
                // variant decodes correctly only with that variant.
                int rotated = ((((current << 7 | current >> 1) & 0xff) + index & 0xff ^ index) & 0xff) + 55 & 0xff;
                int mixed = ((rotated << 7 & 0xff ^ rotated >> 1 & 0xff) & 0xff) - 201 & 0xff;
                encryptedBytes[index] = (char) (((mixed << 5 & 0xff | mixed >> 3 & 0xff) & 0xff
                        ^ key.charAt(index % keyLength)) & 0xff & 0xff);
            }
        }
        return new String(encryptedBytes);
    }


    /**
     * Same transform as decryptString1, adding 27 and subtracting 229.
     */
    public static String decryptString3(char[] encryptedBytes, String key) {
        int keyLength = key.length();
        for (int index = 0; index < encryptedBytes.length; index++) {
            char current = encryptedBytes[index];
            if (current > '\u00ff') {
                encryptedBytes[index] = (char) ((current ^ 0xff & key.charAt(index % keyLength)) & 0xffff);
            } else {
                int rotated = ((((current << 7 | current >> 1) & 0xff) + index & 0xff ^ index) & 0xff) + 27 & 0xff;
                int mixed = ((rotated << 7 & 0xff ^ rotated >> 1 & 0xff) & 0xff) - 229 & 0xff;
                encryptedBytes[index] = (char) (((mixed << 5 & 0xff | mixed >> 3 & 0xff) & 0xff
                        ^ key.charAt(index % keyLength)) & 0xff & 0xff);
            }
        }
        return new String(encryptedBytes);
    }


    /**
     * Same transform as decryptString1, adding 166 and subtracting 90.
     */
    public static String decryptString4(char[] encryptedBytes, String key) {
        int keyLength = key.length();
        for (int index = 0; index < encryptedBytes.length; index++) {
            char current = encryptedBytes[index];
            if (current > '\u00ff') {
                encryptedBytes[index] = (char) ((current ^ 0xff & key.charAt(index % keyLength)) & 0xffff);
            } else {
                int rotated = ((((current << 7 | current >> 1) & 0xff) + index & 0xff ^ index) & 0xff) + 166 & 0xff;
                int mixed = ((rotated << 7 & 0xff ^ rotated >> 1 & 0xff) & 0xff) - 90 & 0xff;
                encryptedBytes[index] = (char) (((mixed << 5 & 0xff | mixed >> 3 & 0xff) & 0xff
                        ^ key.charAt(index % keyLength)) & 0xff & 0xff);
            }
        }
        return new String(encryptedBytes);
    }


    /**
     * Same transform as decryptString1, adding 105 and subtracting 151. getProviderValue uses this
     * variant for all of its names.
     */
    public static String decryptString5(char[] encryptedBytes, String key) {
        int keyLength = key.length();
        for (int index = 0; index < encryptedBytes.length; index++) {
            char current = encryptedBytes[index];
            if (current > '\u00ff') {
                encryptedBytes[index] = (char) ((current ^ 0xff & key.charAt(index % keyLength)) & 0xffff);
            } else {
                int rotated = ((((current << 7 | current >> 1) & 0xff) + index & 0xff ^ index) & 0xff) + 105 & 0xff;
                int mixed = ((rotated << 7 & 0xff ^ rotated >> 1 & 0xff) & 0xff) - 151 & 0xff;
                encryptedBytes[index] = (char) (((mixed << 5 & 0xff | mixed >> 3 & 0xff) & 0xff
                        ^ key.charAt(index % keyLength)) & 0xff & 0xff);
            }
        }
        return new String(encryptedBytes);
    }


    /**
     * Same transform as decryptString1, adding 18 and subtracting 238. It is used by
     * getReflectedValue.
     */
    public static String decryptString6(char[] encryptedBytes, String key) {
        int keyLength = key.length();
        for (int index = 0; index < encryptedBytes.length; index++) {
            char current = encryptedBytes[index];
            if (current > '\u00ff') {
                encryptedBytes[index] = (char) ((current ^ 0xff & key.charAt(index % keyLength)) & 0xffff);
            } else {
                int rotated = ((((current << 7 | current >> 1) & 0xff) + index & 0xff ^ index) & 0xff) + 18 & 0xff;
                int mixed = ((rotated << 7 & 0xff ^ rotated >> 1 & 0xff) & 0xff) - 238 & 0xff;
                encryptedBytes[index] = (char) (((mixed << 5 & 0xff | mixed >> 3 & 0xff) & 0xff
                        ^ key.charAt(index % keyLength)) & 0xff & 0xff);
            }
        }
        return new String(encryptedBytes);
    }


    /**
     * Same transform as decryptString1, adding 1 and subtracting 255. It is used by
     * getDeviceIdFromService.
     */
    public static String decryptString7(char[] encryptedBytes, String key) {
        int keyLength = key.length();
        for (int index = 0; index < encryptedBytes.length; index++) {
            char current = encryptedBytes[index];
            if (current > '\u00ff') {
                encryptedBytes[index] = (char) ((current ^ 0xff & key.charAt(index % keyLength)) & 0xffff);
            } else {
                int rotated = ((((current << 7 | current >> 1) & 0xff) + index & 0xff ^ index) & 0xff) + 1 & 0xff;
                // Subtracting 255 modulo 256 is the same as adding 1, so this step adds 1 to the
                // rotated byte.
                int mixed = ((rotated << 7 & 0xff ^ rotated >> 1 & 0xff) & 0xff) - 255 & 0xff;
                encryptedBytes[index] = (char) (((mixed << 5 & 0xff | mixed >> 3 & 0xff) & 0xff
                        ^ key.charAt(index % keyLength)) & 0xff & 0xff);
            }
        }
        return new String(encryptedBytes);
    }


    /**
     * Same transform as decryptString1, adding 26 and subtracting 230. It is used by
     * getSettingsDeviceId.
     */
    public static String decryptString8(char[] encryptedBytes, String key) {
        int keyLength = key.length();
        for (int index = 0; index < encryptedBytes.length; index++) {
            char current = encryptedBytes[index];
            if (current > '\u00ff') {
                encryptedBytes[index] = (char) ((current ^ 0xff & key.charAt(index % keyLength)) & 0xffff);
            } else {
                int rotated = ((((current << 7 | current >> 1) & 0xff) + index & 0xff ^ index) & 0xff) + 26 & 0xff;
                int mixed = ((rotated << 7 & 0xff ^ rotated >> 1 & 0xff) & 0xff) - 230 & 0xff;
                encryptedBytes[index] = (char) (((mixed << 5 & 0xff | mixed >> 3 & 0xff) & 0xff
                        ^ key.charAt(index % keyLength)) & 0xff & 0xff);
            }
        }
        return new String(encryptedBytes);
    }


    /**
     * Same transform as decryptString1, adding 135 and subtracting 121. It is used by
     * getTokenFromService.
     */
    public static String decryptString9(char[] encryptedBytes, String key) {
        int keyLength = key.length();
        for (int index = 0; index < encryptedBytes.length; index++) {
            char current = encryptedBytes[index];
            if (current > '\u00ff') {
                encryptedBytes[index] = (char) ((current ^ 0xff & key.charAt(index % keyLength)) & 0xffff);
            } else {
                int rotated = ((((current << 7 | current >> 1) & 0xff) + index & 0xff ^ index) & 0xff) + 135 & 0xff;
                int mixed = ((rotated << 7 & 0xff ^ rotated >> 1 & 0xff) & 0xff) - 121 & 0xff;
                encryptedBytes[index] = (char) (((mixed << 5 & 0xff | mixed >> 3 & 0xff) & 0xff
                        ^ key.charAt(index % keyLength)) & 0xff & 0xff);
            }
        }
        return new String(encryptedBytes);
    }


    /**
     * Same transform as decryptString1, adding 115 and subtracting 141. No method here calls it.
     */
    public static String decryptString10(char[] encryptedBytes, String key) {
        int keyLength = key.length();
        for (int index = 0; index < encryptedBytes.length; index++) {
            char current = encryptedBytes[index];
            if (current > '\u00ff') {
                encryptedBytes[index] = (char) ((current ^ 0xff & key.charAt(index % keyLength)) & 0xffff);
            } else {
                int rotated = ((((current << 7 | current >> 1) & 0xff) + index & 0xff ^ index) & 0xff) + 115 & 0xff;
                int mixed = ((rotated << 7 & 0xff ^ rotated >> 1 & 0xff) & 0xff) - 141 & 0xff;
                encryptedBytes[index] = (char) (((mixed << 5 & 0xff | mixed >> 3 & 0xff) & 0xff
                        ^ key.charAt(index % keyLength)) & 0xff & 0xff);
            }
        }
        return new String(encryptedBytes);
    }


    /**
     * Same transform as decryptString1, adding 112 and subtracting 144. It is used by
     * getValueFromService.
     */
    public static String decryptString11(char[] encryptedBytes, String key) {
        int keyLength = key.length();
        for (int index = 0; index < encryptedBytes.length; index++) {
            char current = encryptedBytes[index];
            if (current > '\u00ff') {
                encryptedBytes[index] = (char) ((current ^ 0xff & key.charAt(index % keyLength)) & 0xffff);
            } else {
                int rotated = ((((current << 7 | current >> 1) & 0xff) + index & 0xff ^ index) & 0xff) + 112 & 0xff;
                int mixed = ((rotated << 7 & 0xff ^ rotated >> 1 & 0xff) & 0xff) - 144 & 0xff;
                encryptedBytes[index] = (char) (((mixed << 5 & 0xff | mixed >> 3 & 0xff) & 0xff
                        ^ key.charAt(index % keyLength)) & 0xff & 0xff);
            }
        }
        return new String(encryptedBytes);
    }


    /**
     * Same transform as decryptString1, adding 125 and subtracting 131. It is used by
     * fetchFromBoundService for its messages, names and action.
     */
    public static String decryptString12(char[] encryptedBytes, String key) {
        int keyLength = key.length();
        for (int index = 0; index < encryptedBytes.length; index++) {
            char current = encryptedBytes[index];
            if (current > '\u00ff') {
                encryptedBytes[index] = (char) ((current ^ 0xff & key.charAt(index % keyLength)) & 0xffff);
            } else {
                int rotated = ((((current << 7 | current >> 1) & 0xff) + index & 0xff ^ index) & 0xff) + 125 & 0xff;
                int mixed = ((rotated << 7 & 0xff ^ rotated >> 1 & 0xff) & 0xff) - 131 & 0xff;
                encryptedBytes[index] = (char) (((mixed << 5 & 0xff | mixed >> 3 & 0xff) & 0xff
                        ^ key.charAt(index % keyLength)) & 0xff & 0xff);
            }
        }
        return new String(encryptedBytes);
    }


    /**
     * Same transform as decryptString1, adding 95 and subtracting 161. It is used by
     * getKeyguardValue.
     */
    public static String decryptString13(char[] encryptedBytes, String key) {
        int keyLength = key.length();
        for (int index = 0; index < encryptedBytes.length; index++) {
            char current = encryptedBytes[index];
            if (current > '\u00ff') {
                encryptedBytes[index] = (char) ((current ^ 0xff & key.charAt(index % keyLength)) & 0xffff);
            } else {
                int rotated = ((((current << 7 | current >> 1) & 0xff) + index & 0xff ^ index) & 0xff) + 95 & 0xff;
                int mixed = ((rotated << 7 & 0xff ^ rotated >> 1 & 0xff) & 0xff) - 161 & 0xff;
                encryptedBytes[index] = (char) (((mixed << 5 & 0xff | mixed >> 3 & 0xff) & 0xff
                        ^ key.charAt(index % keyLength)) & 0xff & 0xff);
            }
        }
        return new String(encryptedBytes);
    }


    /**
     * Same transform as decryptString1, adding 185 and subtracting 71. It is shared by
     * getOaidFromService and startIdService, so both build the same component and extras.
     */
    public static String decryptString14(char[] encryptedBytes, String key) {
        int keyLength = key.length();
        for (int index = 0; index < encryptedBytes.length; index++) {
            char current = encryptedBytes[index];
            if (current > '\u00ff') {
                encryptedBytes[index] = (char) ((current ^ 0xff & key.charAt(index % keyLength)) & 0xffff);
            } else {
                int rotated = ((((current << 7 | current >> 1) & 0xff) + index & 0xff ^ index) & 0xff) + 185 & 0xff;
                int mixed = ((rotated << 7 & 0xff ^ rotated >> 1 & 0xff) & 0xff) - 71 & 0xff;
                encryptedBytes[index] = (char) (((mixed << 5 & 0xff | mixed >> 3 & 0xff) & 0xff
                        ^ key.charAt(index % keyLength)) & 0xff & 0xff);
            }
        }
        return new String(encryptedBytes);
    }


    /**
     * Same transform as decryptString1, adding 130 and subtracting 126. It is used by
     * getValueFromProviderCall for the URI, method, exception message and Bundle keys.
     */
    public static String decryptString15(char[] encryptedBytes, String key) {
        int keyLength = key.length();
        for (int index = 0; index < encryptedBytes.length; index++) {
            char current = encryptedBytes[index];
            if (current > '\u00ff') {
                encryptedBytes[index] = (char) ((current ^ 0xff & key.charAt(index % keyLength)) & 0xffff);
            } else {
                int rotated = ((((current << 7 | current >> 1) & 0xff) + index & 0xff ^ index) & 0xff) + 130 & 0xff;
                int mixed = ((rotated << 7 & 0xff ^ rotated >> 1 & 0xff) & 0xff) - 126 & 0xff;
                encryptedBytes[index] = (char) (((mixed << 5 & 0xff | mixed >> 3 & 0xff) & 0xff
                        ^ key.charAt(index % keyLength)) & 0xff & 0xff);
            }
        }
        return new String(encryptedBytes);
    }


    /**
     * Same transform as decryptString1, adding 111 and subtracting 145. It is used by
     * getSecureSettingsId for both the setting name and the rejected sentinel.
     */
    public static String decryptString16(char[] encryptedBytes, String key) {
        int keyLength = key.length();
        for (int index = 0; index < encryptedBytes.length; index++) {
            char current = encryptedBytes[index];
            if (current > '\u00ff') {
                encryptedBytes[index] = (char) ((current ^ 0xff & key.charAt(index % keyLength)) & 0xffff);
            } else {
                int rotated = ((((current << 7 | current >> 1) & 0xff) + index & 0xff ^ index) & 0xff) + 111 & 0xff;
                int mixed = ((rotated << 7 & 0xff ^ rotated >> 1 & 0xff) & 0xff) - 145 & 0xff;
                encryptedBytes[index] = (char) (((mixed << 5 & 0xff | mixed >> 3 & 0xff) & 0xff
                        ^ key.charAt(index % keyLength)) & 0xff & 0xff);
            }
        }
        // Like every variant, it returns a new String over the mutated array, with the same length
        // as the input.
        return new String(encryptedBytes);
    }


}
