/*
 * Unchecked error; the tests expect it from NTESCSDevice.getToken(null).
 */
package com.netease.mobsec.device;

public class NEDeviceErrorException extends RuntimeException {
    public NEDeviceErrorException(String message) {
        super(message);
    }
}
