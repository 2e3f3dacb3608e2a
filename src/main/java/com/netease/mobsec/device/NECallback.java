/*
 * Callback through which NTESCSDevice.getToken hands back its Result.
 */
package com.netease.mobsec.device;

import com.netease.mobsec.xs.network.Result;

public interface NECallback {
    void onResult(Result result);
}
