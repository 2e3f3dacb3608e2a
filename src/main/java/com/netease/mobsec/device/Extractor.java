/*
 * Reporter calls extract only when its target file is missing, passing the system's ABIs and the
 * mapped library name.
 */
package com.netease.mobsec.device;

import android.content.Context;

import java.io.File;

// Copies a native library for one of the given ABIs out of the app's APK into a file.
public interface Extractor {
    void extract(Context context, String[] abi, String name, File output, Reporter reporter);
}
