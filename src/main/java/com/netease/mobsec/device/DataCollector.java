/*
 * Wraps System library loading and Build.SUPPORTED_ABIS in instance methods, so Reporter reaches
 * the system only through an object passed to it.
 */
package com.netease.mobsec.device;

import android.os.Build;

// The system's side of native library loading.
public class DataCollector {
    public void loadLibrary(String name) {
        System.loadLibrary(name);
    }

    public void load(String path) {
        System.load(path);
    }

    public String mapLibraryName(String name) {
        return System.mapLibraryName(name);
    }

    public String[] supportedAbis() {
        return Build.SUPPORTED_ABIS;
    }
}
