/*
 * Fetches a token for the calling app from a separately installed service over a bound Binder
 * interface. fetchToken runs on a worker thread and first checks that the service package is
 * installed. It binds once and waits up to three seconds for ServiceLink to deliver the interface.
 * It then sends the app's package name and a hex digest of its first signing certificate. The
 * single instance in Holder keeps the binding, package name and hash between calls, and locking
 * that instance serializes the calls.
 */
package com.netease.mobsec.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import java.security.MessageDigest;

public class TokenClient {

    /**
     * Holds the MessageDigest algorithm name, set once in the static block.
     */
    public static final String digestAlgorithm;

    /**
     * Set and cleared by ServiceLink; null means the next fetchToken must bind again.
     */
    public TokenService2 service = null;

    public String packageName = null;

    public String signatureHash = null;

    /**
     * Monitor that fetchToken waits on and onServiceConnected notifies.
     */
    public final Object lock = new Object();

    public ServiceConnection connection = new ServiceLink();

    static {
        digestAlgorithm = decode(new char[]{}, "");
    }

    /**
     * Returns null on the main thread, when the service package is missing or its version code is
     * below 1, when binding fails or gives no connection within three seconds, or when the service
     * throws RemoteException or returns an empty token.
     */
    public static String fetchToken(Context context) {
        TokenClient client = Holder.instance;
        String type = decode(new char[]{}, "");
        synchronized (client) {

            // do not allow to run on the main thread
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return null;
            }

            boolean serviceAvailable = false;
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(decode(new char[]{}, ""), 0);
                // getLongVersionCode exists from API 28; older releases read the int versionCode
                // field instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    serviceAvailable = info != null && info.getLongVersionCode() >= 1;
                } else {
                    serviceAvailable = info != null && info.versionCode >= 1;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            }

            if (serviceAvailable) {
                // bind to the service if needed
                if (client.service == null) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(decode(new char[]{}, ""), decode(new char[]{}, "")));
                    intent.setAction(decode(new char[]{}, ""));
                    try {
                        // A true result only starts the binding, and the callback arrives later on
                        // the main thread; this is why the call must not run there and wait.
                        if (context.bindService(intent, client.connection, Context.BIND_AUTO_CREATE)) {
                            synchronized (client.lock) {
                                try {
                                    // Checking under the lock catches a connection that arrived
                                    // before the wait; wait returns on notify or after 3000 ms.
                                    if (client.service == null) {
                                        client.lock.wait(3000);
                                    }
                                } catch (InterruptedException e) {
                                    // Restores the interrupt flag for the caller; the null check
                                    // that follows then returns null.
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                    if (client.service == null) {
                        return null;
                    }
                }

                // get caller information
                if (TextUtils.isEmpty(client.packageName)) {
                    client.packageName = context.getPackageName();
                }
                if (TextUtils.isEmpty(client.signatureHash)) {
                    client.signatureHash = null;
                    Signature[] signatures = null;
                    try {
                        PackageInfo info = context.getPackageManager().getPackageInfo(client.packageName, PackageManager.GET_SIGNATURES);
                        signatures = info.signatures;
                    } catch (PackageManager.NameNotFoundException e) {
                        // ignore
                    }
                    if (signatures != null && signatures.length > 0) {
                        // Only the first signature is hashed.
                        byte[] sig = signatures[0].toByteArray();
                        try {
                            MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
                            byte[] digest = md.digest(sig);
                            StringBuilder builder = new StringBuilder();
                            for (byte b : digest) {
                                // OR-ing in 0x100 forces three hex digits, so substring(1, 3)
                                // gives a zero-padded pair: 0x0A becomes 0x10A, "10a", then "0a",
                                // and -1 becomes 0x1FF and "ff".
                                int value = (b & 0x00FF) | 0x0100;
                                builder.append(Integer.toHexString(value).substring(1, 3));
                            }
                            // Assigned only after the whole digest is formatted; on any failure it
                            // stays null and is computed again on the next call.
                            client.signatureHash = builder.toString();
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }

                // get token
                TokenService2 service = client.service;
                // Uses a local copy because ServiceLink may clear the field on disconnect between
                // the check and the call.
                if (service != null) {
                    String token = null;
                    try {
                        token = service.getToken(client.packageName, client.signatureHash, type);
                    } catch (RemoteException ignore) {
                    }
                    if (!TextUtils.isEmpty(token)) {
                        return token;
                    }
                }

            }

            return null;
        }
    }

    /**
     * Applies the same in-place transform as the other decode helpers, with its own offset
     * constants; a non-empty array needs a non-empty key.
     */
    public static String decode(char[] ciphertext, String key) {
        int keylen = key.length();
        for(int i = 0; i < ciphertext.length; i++) {
            char c = ciphertext[i];
            if(c > 0xff) {
                ciphertext[i] = (char)((c ^ (key.charAt(i % keylen) & 0xff)) & 0xffff);
                continue;
            }
            int n = 0xff;
            c = (char)(((c & n) << 0x7 | (c & n) >> 0x1) & n);
            c = (char)((c + i) & n);
            c = (char)((c ^ i) & n);
            c = (char)((c + 0x23) & n);
            c = (char)(((c & n) << 0x7 ^ (c & n) >> 0x1) & n);
            c = (char)((c - 0xdd) & n);
            c = (char)(((c & n) << 0x5 | (c & n) >> 0x3) & n);
            ciphertext[i] = (char)((c ^ key.charAt(i % keylen)) & 0xff & n);
        }
        return new String(ciphertext);
    }

    /**
     * Creates the instance when Holder is first used; class initialization guarantees this happens
     * only once.
     */
    public static class Holder {
        public static final TokenClient instance = new TokenClient();
    }

    public class ServiceLink implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            TokenService2 service;
            if (binder == null) {
                service = null;
            } else {
                // Uses a local implementation directly when the binder lives in this process;
                // otherwise calls go through a Stub.Proxy over the binder.
                IInterface localInterface = binder.queryLocalInterface("");
                service = localInterface != null && localInterface instanceof TokenService2
                        ? (TokenService2) localInterface
                        : new TokenService2.Stub.Proxy(binder);
            }
            // The field is set before notify, so the thread waiting in fetchToken sees it when it
            // wakes.
            TokenClient.this.service = service;
            synchronized (TokenClient.this.lock) {
                TokenClient.this.lock.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes the next fetchToken bind again.
            TokenClient.this.service = null;
        }
    }

}
