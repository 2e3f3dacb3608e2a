/*
 * Two-step loading: collector.loadLibrary first, and only on UnsatisfiedLinkError a file in
 * directory, or in the app's "lib" folder, that the Extractor fills when absent before
 * collector.load reads it. An existing file is reused without extraction.
 */
package com.netease.mobsec.device;

import android.content.Context;

import java.io.File;

// Loads a native library, copying it out of the APK when the system has none.
public class Reporter {
    public final DataCollector collector;
    public final Extractor extractor;

    public Reporter(DataCollector collector, Extractor extractor) {
        this.collector = collector;
        this.extractor = extractor;
    }

    // version (may be null) tags the copied file; directory null means the app's private folder.
    public void report(Context context, String library, String version, File directory) {
        try {
            collector.loadLibrary(library);
            return;
        } catch (UnsatisfiedLinkError notInSystem) {
        }
        File dir = directory != null ? directory : context.getDir("lib", Context.MODE_PRIVATE);
        String fileName = collector.mapLibraryName(library);
        // E.g. library "core" with version "2" gives libcore.so.2 on Android, so a new version
        // gets a new file instead of the old copy.
        File file = new File(dir, version == null ? fileName : fileName + "." + version);
        if (!file.exists()) {
            // An ExtractionException thrown here propagates, and load is not attempted.
            extractor.extract(context, collector.supportedAbis(), fileName, file, this);
        }
        collector.load(file.getAbsolutePath());
    }
}
