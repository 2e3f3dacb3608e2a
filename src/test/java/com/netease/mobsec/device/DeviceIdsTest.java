/*
 * Checks DeviceIds2 and TokenClient under Robolectric, where no vendor service exists:
 * DeviceIds2.getDeviceId must refuse the main thread with IllegalArgumentException, and both
 * lookups must answer null.
 */
package com.netease.mobsec.device;

import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdsTest {

    @Test(expected = IllegalArgumentException.class)
    public void advertisingIdIsNotAskedOnTheMainThread() {
        // Robolectric runs the test body on its main looper thread, so this call counts as made on
        // the main thread.
        DeviceIds2.getDeviceId(RuntimeEnvironment.getApplication());
    }

    @Test
    public void withoutAVendorServiceNoIdOrTokenIsFound() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        assertNull(TokenClient.fetchToken(app));
        assertNull(offMainThread(new Callable<String>() {
            @Override
            public String call() {
                return DeviceIds2.getDeviceId(app);
            }
        }));
        assertNull(offMainThread(new Callable<String>() {
            @Override
            public String call() {
                return TokenClient.fetchToken(app);
            }
        }));
    }

    private static String offMainThread(Callable<String> task) throws Exception {
        // Runs the task on a fresh single-thread executor and waits; an exception in the task
        // arrives as ExecutionException.
        return Executors.newSingleThreadExecutor().submit(task).get();
    }
}
