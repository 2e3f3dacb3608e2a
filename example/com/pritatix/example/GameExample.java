/*
 * Drives the SDK's device steps once, in order, inside a Robolectric application and prints every
 * answer. It gets the NeDevice plug from PlugManager and starts it when configured, has
 * NeDeviceSdkHelper set and print the device id, sends the daily report for a sid and user name
 * taken from system properties, and finally asks NTESCSDevice for a token, whose code and token
 * the callback prints.
 */
package com.pritatix.example;

import android.app.Application;

import com.netease.mobsec.device.NECallback;
import com.netease.mobsec.device.NTESCSDevice;
import com.netease.mobsec.xs.network.Result;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.NeDeviceSdkHelper;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.ToolPlug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The game app's part, on the shipped settings, with Robolectric standing in for the phone:
 * mvn -B -q test -Dtest=GameExample [-Dsid=10001] [-DuserName=player]
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() {
        // Sends android.util.Log output, BaseUtil's debug messages included, to the console.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        String sid = System.getProperty("sid", "10001");
        String userName = System.getProperty("userName", "player");

        // PlugManager lowercases the name, so null means the settings hold no "nedevice." entries
        // or the class could not be made; the later steps run either way.
        ToolPlug plug = PlugManager.getInstance().getToolPlug("NeDevice", app);
        if (plug == null) {
            System.out.println("NeDevice plug: not configured");
        } else {
            plug.start(app, new Callable<Object>() {
                @Override
                public void call(Object data) {
                    System.out.println("NeDevice start answered: " + data);
                }
            }, "");
        }

        NeDeviceSdkHelper.getInstanse().setDyDeviceId(app);
        System.out.println("device id: \"" + NeDeviceSdkHelper.getInstanse().getYdDeviceId() + "\"");

        System.out.println("daily report for sid " + sid + ", user " + userName);
        NeDeviceSdkHelper.getInstanse().reportYdDeviceId(app, sid, userName);

        NTESCSDevice.get().getToken(new NECallback() {
            @Override
            public void onResult(Result result) {
                System.out.println("device token answered code " + result.getCode() + ", token \"" + result.getToken() + "\"");
            }
        });
    }
}
