/*
 * Tests NTESCSDevice's token paths by setting its fields directly: rejected init arguments,
 * answers before initialisation, the cached-token window, request failures and SysHelper.readText.
 * tearDown resets the instance flags and the static cache, so each test starts uninitialised with
 * no cached token.
 */
package com.netease.mobsec.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.mobsec.xs.network.Result;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class NTESCSDeviceTest {
    /**
     * Twenty characters; the same text minus its first character must count as invalid even inside
     * the time window.
     */
    private static final String LONG_TOKEN = "01234567890123456789";

    /**
     * cachedToken and the timestamps are static, so without tearDown they would carry over to
     * later tests.
     */
    private final NTESCSDevice device = NTESCSDevice.get();
    private final List<Result> results = new ArrayList<>();
    private final NECallback collect = new NECallback() {
        @Override
        public void onResult(Result result) {
            results.add(result);
        }
    };

    @After
    public void tearDown() {
        device.initialized = false;
        device.client = null;
        NTESCSDevice.cachedToken = null;
        NTESCSDevice.tokenTimestamp = 0;
        NTESCSDevice.cacheMinutes = 0;
    }

    @Test
    public void initStopsAndUninitialisedTokensAnswer1003() {
        Application app = RuntimeEnvironment.getApplication();
        // A null context, an empty id and the four-argument form with a fresh NTESCSConfig must
        // all return false.
        assertFalse(device.init(null, "appid"));
        assertFalse(device.init(app, ""));
        assertFalse(device.init(app, "appid", "extra", new NTESCSConfig()));

        device.getToken(collect);
        // Code 1003 is expected both through the callback and from the no-argument getToken.
        assertEquals(1003, results.get(0).getCode());
        assertEquals(1003, device.getToken().getCode());
        try {
            // A null callback must throw NEDeviceErrorException instead of answering a code.
            device.getToken(null);
            throw new AssertionError("no exception");
        } catch (NEDeviceErrorException expected) {
        }
    }

    @Test
    public void cachedTokenIsServedOnlyWithinCacheMinutes() {
        device.initialized = true;
        NTESCSDevice.cachedToken = LONG_TOKEN;
        // With a timestamp of now and a five-minute window, the cached token must be served with
        // code 200.
        NTESCSDevice.tokenTimestamp = System.currentTimeMillis();
        NTESCSDevice.cacheMinutes = 5;
        device.getToken(collect);
        assertEquals(200, results.get(0).getCode());
        assertEquals(LONG_TOKEN, results.get(0).getToken());

        assertFalse(device.isTokenValid(LONG_TOKEN.substring(1)));
        // A window of 60 or of 0 minutes must also make the fresh token invalid.
        NTESCSDevice.cacheMinutes = 60;
        assertFalse(device.isTokenValid(LONG_TOKEN));
        NTESCSDevice.cacheMinutes = 0;
        assertFalse(device.isTokenValid(LONG_TOKEN));
        NTESCSDevice.cacheMinutes = 5;
        // One millisecond past 5 × 60 × 1000 = 300000 ms, the token must count as expired.
        NTESCSDevice.tokenTimestamp = System.currentTimeMillis() - 5 * 60 * 1000L - 1;
        assertFalse(device.isTokenValid(LONG_TOKEN));
    }

    @Test
    public void requestTokenNeedsRequestBytesAndAnHttpUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        device.initialized = true;
        // Port 1 on localhost is expected to refuse; a client built without a context must give
        // 1000, and the one made with the application below must give 1003.
        device.client = new HttpClient(null, "http://localhost:1/", 1000);
        assertEquals(1000, requestTokenOffMainThread());

        com.netease.mobsec.xs.poly.a.e6615a3e4d79(app, app.getAssets(), "appid", "");
        device.client = new HttpClient(app, "http://localhost:1/", 1000);
        assertEquals(1003, requestTokenOffMainThread());
    }

    @Test
    public void answerThatFailsWhileReadIsNoText() {
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        };
        // A stream that fails on its first read must give null, not partial text or an exception.
        assertNull(SysHelper.readText(failing, "UTF-8"));
    }

    /**
     * requestToken runs on an executor thread, away from the test's main thread, and only its code
     * is returned.
     */
    private int requestTokenOffMainThread() throws Exception {
        return Executors.newSingleThreadExecutor().submit(new Callable<Integer>() {
            @Override
            public Integer call() {
                return device.requestToken().getCode();
            }
        }).get();
    }
}
