/*
 * Unchecked failure of copying a native library out of the APK; the three-argument form names the
 * library, the ABIs tried and the apkEntries array it is given.
 */
package com.netease.mobsec.device;

import java.util.Arrays;

public class ExtractionException extends RuntimeException {
    public ExtractionException(String name, String[] abis, String[] apkEntries) {
        super("No " + name + " in the APK for the ABIs " + Arrays.toString(abis)
                + "; the APK holds libraries for " + Arrays.toString(apkEntries));
    }

    public ExtractionException(String message) {
        super(message);
    }
}
