/*
 * Checks, under Robolectric, how the NeDevice plug from PlugManager answers. The manager gives the
 * same plug on every lookup. An uninitialised plug answers code -1. An initialised plug answers 1
 * from a fresh cached token, or -3 when the token request fails. The answer helper starts a plug,
 * pumps the main looper until its callback fires, and parses the callback data as a JSON map.
 */
package com.pritatix.sdk.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.netease.mobsec.device.HttpClient;
import com.netease.mobsec.device.NTESCSDevice;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NeDeviceTest {

    @Test
    public void plugIsMadeOnceFromTheSettingsAndAnswersMinusOneAfterAFailedInit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ToolPlug plug = PlugManager.getInstance().getToolPlug("NeDevice", app);
        assertTrue(plug instanceof NeDevice);
        // A second lookup must return the same instance, not a new plug.
        assertSame(plug, PlugManager.getInstance().getToolPlug("NeDevice", app));

        // The manager's plug has not initialised in this environment, so it answers code -1.
        assertEquals("-1", answer(plug, app).get("code"));
    }

    @Test
    public void initialisedPlugAnswersTheTokenOrTheFailedCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NeDevice plug = new NeDevice();
        // Setting the private mInit flag by reflection makes the plug act as initialised without
        // running its init.
        Field init = NeDevice.class.getDeclaredField("mInit");
        init.setAccessible(true);
        init.set(plug, true);
        NTESCSDevice device = NTESCSDevice.get();
        device.initialized = true;
        // Nothing is expected to listen on localhost port 1, so any real token request through
        // this client fails.
        device.client = new HttpClient(null, "http://localhost:1/", 1000);
        try {
            // With a five-minute cache and a timestamp of now, the cached token counts as fresh
            // and answers code 1 without any request.
            NTESCSDevice.cacheMinutes = 5;
            NTESCSDevice.tokenTimestamp = System.currentTimeMillis();
            NTESCSDevice.cachedToken = "01234567890123456789";
            assertEquals("1", answer(plug, app).get("code"));

            // With no cached token the plug must request one, which fails against port 1 and gives
            // code -3.
            NTESCSDevice.cachedToken = null;
            Map<?, ?> failed = answer(plug, app);
            assertEquals("-3", failed.get("code"));
            assertTrue(String.valueOf(failed.get("msg")).endsWith(":1000"));
        } finally {
            device.initialized = false;
            device.client = null;
            NTESCSDevice.cacheMinutes = 0;
        }
    }

    private static Map<?, ?> answer(ToolPlug plug, Application app) throws InterruptedException {
        final List<Object> answers = new ArrayList<>();
        plug.start(app, new Callable<Object>() {
            @Override
            public void call(Object data) {
                answers.add(data);
            }
        }, "");
        // The loop waits at most 200 rounds of 50 ms, about ten seconds, and runs posted
        // main-looper tasks each round so the callback can be delivered.
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // If no answer arrived in time, get(0) throws and the test fails.
        return JsonUtil.getInstance().fromJson(String.valueOf(answers.get(0)), Map.class);
    }

    @Test
    public void plugWithoutASectionInTheSettingsIsNotMade() {
        assertNull(PlugManager.getInstance().getToolPlug("NeDeviceUnknown", RuntimeEnvironment.getApplication()));
    }
}
