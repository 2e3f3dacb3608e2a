/*
 * Wraps the NTESCSDevice fingerprint library as a ToolPlug that hands out one device token per
 * start call. init reads an appId from the "nedevice" plug config and falls back to the default
 * when it is blank, then records whether the library accepted it. start asks the library for a
 * token asynchronously and reports every outcome to the caller as a JSON string with "code" and
 * "msg", built by handCallBack. init must run before start, otherwise start answers with code
 * "-1".
 */
package com.pritatix.sdk.plug;

import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.netease.mobsec.device.NECallback;
import com.netease.mobsec.device.NTESCSDevice;
import com.netease.mobsec.xs.network.Result;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 易盾指纹sdk插件
 */
public class NeDevice extends ToolPlug {
    /**
     * Kept as the appId whenever the config gives no usable value.
     */
    private String appId="YOUR_NEDEVICE_APP_ID";//默认id
    private Context mCtx;
    /**
     * Set only by init; while it is false start reports "-1" instead of asking for a token.
     */
    private boolean mInit=false;
    @Override
    public void init(Context context) {
        super.init(context);
        BaseUtil.logDebugMsg(ConstantUtil.TAG,"易盾指纹sdk调用初始化");
        //获取AppId
        appId= Objects.toString(SdkConfigManager.getInstanse().getPlugConfig("nedevice").get("appId"), null);
        if(PreCheck.isAnyBlankOrNull(appId)){
            appId="YOUR_NEDEVICE_APP_ID";
        }
        mInit = NTESCSDevice.get().init(context, appId);
        if(mInit){
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"易盾指纹sdk初始化成功");
        }else{
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"易盾指纹sdk初始化失败");
        }
    }
    @Override
    public void start(Context act, final Callable<Object> callable, String data) {
        if (act != null) {
            // A null context leaves the previously stored mCtx in place.
            mCtx =act;
        }
        // With no callable there is nowhere to report, so the call only logs and returns.
        if(callable==null){
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用易盾指纹sdk未传入回调");
            return;
        }
        if(!mInit){
            handCallBack("-1","易盾指纹sdk未初始化或者初始化失败",callable);
            return;
        }
        // start returns at once and the result arrives later through NECallback. Codes 200 and 201
        // are handled the same way: a non-blank token gives code "1" with the token as msg, and a
        // blank one gives "-2". Any other code gives "-3" with the number appended, so 233 yields
        // a msg ending in ":233".
        NTESCSDevice.get().getToken(new NECallback() {
            @Override
            public void onResult(final Result result) {
                if(result.getCode() == 200) {
                    String token = result.getToken();
                    if(PreCheck.isAnyBlankOrNull(token)){
                        handCallBack("-2","易盾返回token为空",callable);
                        return;
                    }
                    handCallBack("1",token,callable);
                } else if(result.getCode() == 201) {
                    String token = result.getToken();
                    if(PreCheck.isAnyBlankOrNull(token)){
                        handCallBack("-2","易盾返回token为空",callable);
                        return;
                    }
                    handCallBack("1",token,callable);
                } else {
                    handCallBack("-3","易盾获取token失败:"+result.getCode(),callable);
                }
            }
        });
    }
    @Override
    public void close() {

    }
    /**
     * Only non-"1" messages reach the debug log. An exception while building the JSON or inside
     * callable.call is printed and swallowed, and the caller then gets no answer.
     */
    private void handCallBack(String code,String msg,final Callable callable) {
        //{"code":"-3","msg":"易盾获取token失败:233"}
        try {
            Map<String, String> map = new HashMap<>();
            map.put("code", String.valueOf(code));
            map.put("msg", msg);
            if (!"1".equals(code)) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, msg);
            }
            String json = JsonUtil.getInstance().toJson(map);
            callable.call(json);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
