/*
 * Singleton entry point that initializes the SDK once, in the app's main process, and then hands
 * out tokens fetched from a configured server. init checks its arguments, the process and the url,
 * sends a report, starts two identifier threads on API 28+, runs an external setup call and builds
 * the HttpClient. requestToken waits briefly on the latch those threads count down, cleans the
 * identifiers, builds and posts a request and decodes the reply. Both getToken variants reuse
 * cachedToken while isTokenValid holds; otherwise they fetch a new token and store it with its
 * timestamp.
 */
package com.netease.mobsec.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.netease.mobsec.xs.network.Result;

import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class NTESCSDevice {
    static {
        decrypt(new char[]{}, "");
    }

    public static final String TAG = decrypt(new char[]{}, "");
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The count of 2 matches the two identifier threads, and each counts down once, so
     * requestToken's wait ends when both finish or after 3 seconds.
     */
    public static final CountDownLatch idLatch = new CountDownLatch(2);
    /**
     * Written by the identifier threads and read on the request thread, hence volatile;
     * requestToken replaces invalid values with empty strings.
     */
    public static volatile String deviceId = null;
    public static volatile String oaid = null;
    public static final boolean isSdk28OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    /**
     * Shared by both getToken variants; tokenTimestamp is the wall-clock time at which cachedToken
     * was stored.
     */
    public static volatile String cachedToken = null;
    public static volatile long tokenTimestamp = 0;
    public static volatile int cacheMinutes = 0;
    /**
     * Built by init after the setup call; requestToken reads its context and url.
     */
    public HttpClient client;
    /**
     * Set only by init; once it is true, later init calls return at once and getToken requests go
     * ahead.
     */
    public boolean initialized = false;

    /**
     * Holder idiom: INSTANCE is created on the first get() call, and JVM class initialization runs
     * it exactly once even with concurrent callers.
     */
    public static class Holder {
        public static final NTESCSDevice INSTANCE = new NTESCSDevice();
    }

    // Decodes an obfuscated string with the given key.
    public static String decrypt(char[] cArr, String str) {
        // Same scheme as NTESCSConfig.decrypt but with different constants, so strings built for
        // one do not decode with the other.
        int length = str.length();
        for (int i10 = 0; i10 < cArr.length; i10++) {
            char c10 = cArr[i10];
            if (c10 > 255) {
                cArr[i10] = (char) ((c10 ^ 0xff & str.charAt(i10 % length)) & 0xffff);
            } else {
                int rotated = ((((c10 << 7 | c10 >> 1) & 0xff) + i10 & 0xff ^ i10) & 0xff) + 130 & 0xff;
                int mixed = ((rotated << 7 & 0xff ^ rotated >> 1 & 0xff) & 0xff) - 126 & 0xff;
                cArr[i10] = (char) (((mixed << 5 & 0xff | mixed >> 3 & 0xff) & 0xff ^ str.charAt(i10 % length)) & 0xff & 0xff);
            }
        }
        return new String(cArr);
    }

    public static NTESCSDevice get() {
        return Holder.INSTANCE;
    }

    public boolean init(Context context, String appId) {
        // Delegates with an empty extra and the default config.
        return init(context, appId, "", null);
    }

    public boolean init(Context context, String appId, String extra) {
        return init(context, appId, extra, null);
    }

    public boolean init(Context context, String appId, String extra, NTESCSConfig config) {
        // Rejects a null context or an empty appId before any other work.
        if (context == null || TextUtils.isEmpty(appId)) {
            Log.e(TAG, decrypt(new char[]{}, ""));
            return false;
        }
        String packageName = context.getPackageName();
        // Look up the name of the current process.
        String processName = null;
        // Looks for the running-process entry whose pid is ours; an exception or no match leaves
        // processName null, so the check below fails and init returns false.
        try {
            char[] cs = {};
            for (int i1 = 0; i1 < 8; i1++) {
                char c = cs[i1];
                if (c > '\u00ff') {
                    // The system-service name is decoded in place with the same byte chain as
                    // decrypt, using its own constants.
                    cs[i1] = (char) ((c ^ "".charAt(i1 % 6) & 0xff) & 0xffff);
                } else {
                    int rotated = ((((c << 7 | c >> 1) & 0xff) + i1 & 0xff ^ i1) & 0xff) + 73 & 0xff;
                    int mixed = ((rotated << 7 & 0xff ^ rotated >> 1 & 0xff) & 0xff) - 183 & 0xff;
                    cs[i1] = (char) (((mixed << 5 & 0xff | mixed >> 3 & 0xff) & 0xff
                            ^ "".charAt(i1 % 6)) & 0xff & 0xff);
                }
            }
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = ((ActivityManager) context.getSystemService(new String(cs)))
                    .getRunningAppProcesses().iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = iterator.next();
                if (info.pid == android.os.Process.myPid()) {
                    processName = info.processName;
                    break;
                }
            }
        } catch (Exception e) {
        }
        // Only the main process may initialize.
        if (!packageName.equals(processName) || SysHelper.isInSpecialUidRange()) {
            return false;
        }
        // Checked after the process test, so a call from a secondary process still returns false
        // even after initialization.
        if (initialized) {
            return true;
        }
        // A null config falls back to the defaults, and its url must pass isHttpUrl or init stops
        // before reporting.
        NTESCSConfig usedConfig = config == null ? new NTESCSConfig() : config;
        if (!SysHelper.isHttpUrl(usedConfig.getUrl())) {
            return false;
        }
        try {
            new Reporter(new DataCollector(), new ApkExtractor()).report(context, decrypt(new char[]{}, ""), null, null);
            // The identifier threads start only on API 28+; on older versions nothing counts down
            // the latch, and requestToken does not wait on it.
            if (isSdk28OrLater) {
                new Thread(new DeviceIdTask(this, context)).start();
                new Thread(new IdentifierTask(this, context)).start();
            }
            // initialized takes the boolean result of the external setup call for this appId and
            // extra.
            initialized = appId.isEmpty() ? false
                    : com.netease.mobsec.xs.poly.a.e6615a3e4d79(context, context.getAssets(), appId, extra);
            // The client is built whatever the setup result, using the application context.
            this.client = new HttpClient(context.getApplicationContext(), usedConfig.getUrl(), usedConfig.getTimeout());
            if (initialized) {
                // The cache time is clamped to 0..59; for example, 120 becomes 59 and -5 becomes
                // 0, and 0 turns caching off in isTokenValid.
                cacheMinutes = usedConfig.getCacheTime();
                if (cacheMinutes > 0) {
                    if (cacheMinutes >= 59) {
                        cacheMinutes = 59;
                    }
                } else {
                    cacheMinutes = 0;
                }
            }
        } catch (Exception e) {
            // Any exception is logged with its message, and init returns whatever initialized had
            // reached.
            Log.e(TAG, decrypt(new char[]{}, "") + e.getMessage());
        }
        return initialized;
    }

    // A cached token stays valid for cacheMinutes (1 to 59) after it was fetched.
    public final boolean isTokenValid(String token) {
        // Reads cacheMinutes once so the range checks and the expiry use the same value. Example:
        // with 10 minutes and a token stored at T, it holds until T + 600000 ms; tokens under 20
        // chars never count.
        int minutes = cacheMinutes;
        return minutes > 0 && minutes <= 59 && !TextUtils.isEmpty(token) && token.length() >= 20
                && System.currentTimeMillis() - minutes * 60L * 1000L < tokenTimestamp;
    }

    public void getToken(final NECallback callback) {
        if (callback == null) {
            // A null callback throws instead of dropping the result silently.
            throw new NEDeviceErrorException(decrypt(new char[]{}, ""));
        }
        int code = initialized ? 200 : 1003;
        if (code != 200) {
            // When not initialized, code 1003 is delivered synchronously on the caller's thread.
            callback.onResult(Result.fromCode(code));
            return;
        }
        String token = cachedToken;
        if (isTokenValid(token)) {
            // A cache hit also calls back synchronously on the caller's thread.
            callback.onResult(new Result(200, token));
        } else {
            // On a miss, the single-thread executor runs the request so fetches happen one at a
            // time; the result is posted to the main thread, where the cache is updated before the
            // callback runs.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final Result result = NTESCSDevice.this.requestToken();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.getCode() == 200) {
                                NTESCSDevice.cachedToken = result.getToken();
                                NTESCSDevice.tokenTimestamp = System.currentTimeMillis();
                            }
                            callback.onResult(result);
                        }
                    });
                }
            });
        }
    }

    public final Result requestToken() {
        String token = "";
        String decodedToken = null;
        if (isSdk28OrLater) {
            try {
                if (idLatch != null) {
                    // Waits at most 3 seconds for both identifier threads; a timeout or an
                    // interrupt simply goes on with whatever values are already set.
                    idLatch.await(3L, TimeUnit.SECONDS);
                }
            } catch (InterruptedException unused) {
            }
        }
        String currentDeviceId = deviceId;
        // A deviceId counts only if it is exactly 36 chars and matches the pattern from SysHelper;
        // otherwise it is blanked.
        boolean validDeviceId = !TextUtils.isEmpty(currentDeviceId) && currentDeviceId.length() == 36
                ? currentDeviceId.matches(SysHelper.decryptString15(new char[]{}, "")) : false;
        if (!validDeviceId) {
            deviceId = "";
        }
        String currentOaid = oaid;
        // The oaid is blanked if it is empty, shorter than 16 chars, or starts with the decoded
        // prefix.
        if (TextUtils.isEmpty(currentOaid) || currentOaid.length() < 16
                || currentOaid.startsWith(SysHelper.decryptString15(new char[]{}, ""))) {
            oaid = "";
        }
        String requestDeviceId = deviceId;
        String requestOaid = oaid;
        Context clientContext = this.client.context;
        byte[] request;
        // Without a client context no request can be built, and the method ends with code 1000.
        if (clientContext == null) {
            request = null;
        } else {
            request = com.netease.mobsec.xs.poly.a.aec4f0df9b91(clientContext, requestDeviceId, requestOaid);
        }
        if (request != null && request.length > 0) {
            try {
                // The url is checked again because the client keeps its own copy.
                if (!SysHelper.isHttpUrl(this.client.url)) {
                    return Result.fromCode(1003);
                }
                // The url prefix chooses between the secure and the plain post.
                String response = this.client.url.startsWith(HttpClient.decode(new char[]{}, ""))
                        ? this.client.postSecureRequest(request, this.client.url)
                        : this.client.postRequest(request, this.client.url);
                JSONObject json = new JSONObject(response);
                // Any non-200 code from the reply is returned as-is with an empty token.
                int code = json.getInt(HttpClient.decode(new char[]{}, ""));
                if (code != 200) {
                    return new Result(code, "");
                }
                String data = json.getJSONObject(HttpClient.decode(new char[]{}, "")).toString();
                Context context = this.client.context;
                if (context != null && !data.isEmpty()) {
                    // The data object is passed as a string to the external decoder; an empty
                    // result turns code 200 into 1005.
                    decodedToken = com.netease.mobsec.xs.poly.a.wwy66f7bc987(context, data);
                }
                if (TextUtils.isEmpty(decodedToken)) {
                    code = 1005;
                } else {
                    token = decodedToken;
                }
                return new Result(code, token);
            } catch (JSONException unused) {
                // A malformed reply maps to 1002, while any other failure returns 201 carrying the
                // request bytes as URL-safe Base64 in the token field.
                return Result.fromCode(1002);
            } catch (Exception unused) {
                return new Result(201, Base64.encodeToString(request, Base64.URL_SAFE));
            }
        }
        return Result.fromCode(1000);
    }

    /**
     * Blocking variant: it returns 1006 on the main thread, because requestToken may wait on the
     * latch and the network. On success it updates the cache directly on the caller's thread.
     */
    public final Result getToken() {
        int code = initialized ? 200 : 1003;
        if (code != 200) {
            return Result.fromCode(code);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return Result.fromCode(1006);
        }
        String token = cachedToken;
        if (isTokenValid(token)) {
            return new Result(200, token);
        }
        Result result = requestToken();
        if (result.getCode() == 200) {
            cachedToken = result.getToken();
            tokenTimestamp = System.currentTimeMillis();
        }
        return result;
    }
}
