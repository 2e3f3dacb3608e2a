/*
 * Turns the fingerprint token into a server-issued device id and reports device data per account.
 * setDyDeviceId fills the in-memory mYdDeviceId. It first tries the id cached in SharedPreferences
 * under LOCAL_DEVICE_KEY; otherwise it gets a token from the "NeDevice" plug and posts it to the
 * log-monitor endpoint, which returns a deviceId that is then cached. reportYdDeviceId posts the
 * same token with account, game and channel data to the same endpoint, at most once per sid per
 * calendar day. Both paths share the lazily loaded static plug, and failures end as an empty id or
 * a log line.
 */
package com.pritatix.sdk.plug;

import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.bean.NewBaseBean2;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 易盾指纹sdk
 */
public class NeDeviceSdkHelper {
    private static final String TAG="com.pritatix.sdk.NeDevice";
    /**
     * INSTANCE is created when NeDeviceSdkHolder is first loaded, on the first getInstanse call,
     * and JVM class initialisation makes that creation thread safe.
     */
    public static NeDeviceSdkHelper getInstanse(){
        return NeDeviceSdkHolder.INSTANCE;
    }
    private static class NeDeviceSdkHolder {
        private static final NeDeviceSdkHelper INSTANCE = new NeDeviceSdkHelper();
    }
    /**
     * Stays "" until the asynchronous chain started by setDyDeviceId finishes; a failed lookup
     * also stores "".
     */
    private String mYdDeviceId = "";//缓存获取易盾设备id

    /**
     * Static and shared by the lookup and report paths. It stays null while the plug is not
     * configured, so each later call asks PlugManager again.
     */
    private static ToolPlug neDevice;//获取易盾插件

    /**
     * Written by both getDeviceId and reportYdDevice once the server returns a non-blank deviceId.
     */
    private static final String LOCAL_DEVICE_KEY = "local_device_key";//本地存储的设备id
    /**
     * 设置易盾设备id
     **/
    public void setDyDeviceId(final Context mCtx) {
        // The callback runs synchronously when a cached id exists, and only after the token and
        // network round trip otherwise.
        NeDeviceSdkHelper.getInstanse().getDyDevice(mCtx, new Callable() {
            @Override
            public void call(Object data) {
                String ydDeviceid = String.valueOf(data);
                BaseUtil.logDebugMsg(TAG,"初始化设置易盾deviceid："+ydDeviceid);
                setYdDeviceId(ydDeviceid);
            }
        });
    }
    /**
     * 获取易盾设备信息
     */
    private void getDyDevice(final Context mCtx, final Callable callable) {
        try {
            // The "" default makes a missing entry count as blank.
            String localDeviceId = String.valueOf(SharedPreferencesUtil.get(mCtx, LOCAL_DEVICE_KEY, ""));
            if (!PreCheck.isAnyBlankOrNull(localDeviceId)) {
                //本地有记录，先用
                BaseUtil.logDebugMsg(TAG, "获取本地易盾设备id："+localDeviceId);
                // A cached id skips both the token request and the network call.
                callable.call(localDeviceId);
                return;
            }
            //本地没有记录，则获取网站的deviceId
            BaseUtil.logDebugMsg(TAG, "获取新易盾设备id");
            //获取易盾返回token
            if (neDevice == null) {
                neDevice = PlugManager.getInstance().getToolPlug("NeDevice", mCtx);
            }
            if (neDevice == null) {
                BaseUtil.logDebugMsg(TAG, "未配置易盾指纹插件");
                callable.call("");
                return;
            }
            // The plug answers with handCallBack's JSON; only code "1" carries a token, in the msg
            // field.
            neDevice.start(mCtx, new Callable<Object>() {
                @Override
                public void call(Object data) {
                    try {
                        String json = String.valueOf(data);
                        //json:{"code":"-3","msg":"易盾获取token失败:233"}
                        Map<String, String> map = JsonUtil.getInstance().fromJson(json, Map.class);
                        String code = map.get("code");
                        if ("1".equals(code)) {
                            //易盾插件成功返回token
                            String token = map.get("msg");
                            BaseUtil.logDebugMsg(TAG,"易盾指纹插件获取的token为："+token);
                            // getDeviceId takes over the callable and calls it after the HTTP
                            // reply, so this branch does not call it itself.
                            getDeviceId(mCtx, token, callable);
                        } else {
                            callable.call("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callable.call("");
                    }
                }
            }, "");
        } catch (Exception e) {
            // Covers synchronous failures such as SharedPreferences or plug lookup errors, so the
            // caller still gets "".
            e.printStackTrace();
            callable.call("");
        }
    }

    /**
     * 通过易盾返回的token,获取服务端我们产生的deviceid
     **/
    private static final String GET_YIDUN_DEVICE_URL = "/yidun_device_log/report";

    /**
     * createDate and sign come from the same timestamp string: sign is the lower-cased MD5 of
     * SdkConstant.G_2 followed by that string. Building them from different times would make them
     * disagree.
     */
    private void getDeviceId(final Context mCtx, String token, final Callable callable) {
        Map<String, String> map = new HashMap<>();
        String createTime = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
        String sign = MD5Util.getMD5(SdkConstant.G_2 + createTime);
        sign = sign.toLowerCase();
        map.put("token", AesUtil.transStr(token));
        map.put("createDate", createTime);
        map.put("sign", sign);
        String json = JsonUtil.getInstance().toJson(map);
        // The body is the raw JSON after "params="; no URL encoding is applied here.
        String params = "params=" + json;
        //获取服务端易盾设备id
        HttpUtils.asyncPost(SdkConfigManager.getInstanse().getLogmonitorUrl() + GET_YIDUN_DEVICE_URL, params, new Callable<String>() {
            @Override
            public void call(String data) {
                try {
                    // The network-failure text is checked before parsing, since it is not the
                    // expected JSON.
                    if (data.contains("您当前网络不佳，请稍后再试")) {
                        BaseUtil.logDebugMsg(TAG, "获取服务端易盾设备id超时");
                        callable.call("");
                        return;
                    }
                    NewBaseBean2 bean = JsonUtil.getInstance().fromJson(data, NewBaseBean2.class);
                    if (bean == null) {
                        BaseUtil.logDebugMsg(TAG, "获取服务端易盾设备id解析数据失败");
                        callable.call("");
                        return;
                    }
                    if ("success".equals(bean.getStatus())) {
                        // data is cast to Map; any other shape throws ClassCastException, which
                        // the catch turns into "".
                        Map map = (Map) bean.getData();
                        String deviceId = Objects.toString(map.get("deviceId"), null);
                        if (PreCheck.isAnyBlankOrNull(deviceId)) {
                            BaseUtil.logDebugMsg(TAG, "获取服务端易盾设备id返回空");
                            callable.call("");
                        } else {
                            // The caller is answered before the id is saved, and the saved id
                            // makes the next getDyDevice take the cache path.
                            callable.call(deviceId);
                            //将获取的设备id存在本地
                            SharedPreferencesUtil.put(mCtx, LOCAL_DEVICE_KEY, deviceId);
                            BaseUtil.logDebugMsg(TAG, "获取服务端易盾设备id成功，并保存到本地："+deviceId);
                        }
                    } else {
                        BaseUtil.logDebugMsg(TAG, "获取服务端易盾设备id失败:" + bean.getMessage());
                        callable.call("");
                    }
                } catch (Exception e) {
                    BaseUtil.logDebugMsg(TAG, "获取服务端易盾设备id出现异常");
                    callable.call("");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上报易盾设备信息 reportYdDeviceId
     **/
    public void reportYdDeviceId(final Context ctx, final String sid, final String userName) {
        try {
            // A blank sid is rejected because sid is also the SharedPreferences key for the
            // throttle.
            if (PreCheck.isAnyBlankOrNull(sid)) {
                BaseUtil.logDebugMsg(TAG, "上报易盾指纹设备信息sid为空");
                return;
            }
            String dateStr = String.valueOf(SharedPreferencesUtil.get(ctx, sid, ""));
            if (!PreCheck.isAnyBlankOrNull(dateStr)) {
                //至少上报过一次
                BaseUtil.logDebugMsg(TAG, "该sid本地有上报易盾设备记录："+dateStr);
                String dateTimeInfo = DateUtil.getDateStrCompact(new Date());
                if (dateTimeInfo.equals(dateStr)) {
                    //处于上报时间内,无需上报
                    BaseUtil.logDebugMsg(TAG, "该sid当天有上报易盾设备信息的记录");
                    return;
                }
            }
            BaseUtil.logDebugMsg(TAG, "开始上报易盾设备信息");
            //获取易盾返回token
            if (neDevice == null) {
                neDevice = PlugManager.getInstance().getToolPlug("NeDevice", ctx);
            }
            if (neDevice == null) {
                BaseUtil.logDebugMsg(TAG, "未配置易盾指纹插件");
                return;
            }
            // Unlike getDyDevice, the token result is only logged or forwarded to reportYdDevice;
            // the caller gets no callback.
            neDevice.start(ctx, new Callable<Object>() {
                @Override
                public void call(Object data) {
                    try {
                        String json = String.valueOf(data);
                        //json:{"code":"-3","msg":"易盾获取token失败:233"}
                        Map<String, String> map = JsonUtil.getInstance().fromJson(json, Map.class);
                        String code = map.get("code");
                        if ("1".equals(code)) {
                            //易盾插件成功返回token
                            String token = map.get("msg");
                            BaseUtil.logDebugMsg(TAG, "易盾指纹插件获取的token为："+token);
                            //上报记录
                            reportYdDevice(ctx, token, sid, userName);
                        } else {
                            BaseUtil.logDebugMsg(TAG, "易盾指纹插件获取token失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报易盾设备信息 到服务端
     */
    private void reportYdDevice(final Context mCtx, String token, final String sid, final String userName) {
        try {
            Map<String, String> map = new HashMap<>();
            String gameCode = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            String channel = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            String createTime = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
            String sign = MD5Util.getMD5(SdkConstant.G_2 + createTime);
            sign = sign.toLowerCase();
            map.put("token", AesUtil.transStr(token));
            map.put("createDate", createTime);
            map.put("sign", sign);
            // accountName is the channel joined with the raw sid, so channel "a" and sid "123"
            // give "a123"; a null channel would give "null123" through string concatenation.
            map.put("accountName", channel + sid);

            map.put("gameCode", gameCode);
            map.put("channel", channel);
            // username is sent only when non-blank, and only in its AesUtil.aesEncrypt form.
            if (!PreCheck.isAnyBlankOrNull(userName)) {
                map.put("username", AesUtil.aesEncrypt(userName));
            }
            Map<String, String> extendMap = new HashMap<>();
            // extend is serialised on its own first, so it travels as a JSON string nested inside
            // the outer JSON.
            extendMap.put("encode", "1");
            String extendMapJson = JsonUtil.getInstance().toJson(extendMap);
            map.put("extend", extendMapJson);
            String json = JsonUtil.getInstance().toJson(map);
            String params = "params=" + json;
            HttpUtils.asyncPost(SdkConfigManager.getInstanse().getLogmonitorUrl() + GET_YIDUN_DEVICE_URL, params, new Callable<String>() {
                @Override
                public void call(String data) {
                    try {
                        if (data.contains("您当前网络不佳，请稍后再试")) {
                            BaseUtil.logDebugMsg(TAG, "上报服务端易盾设备信息超时");
                            return;
                        }
                        NewBaseBean2 bean = JsonUtil.getInstance().fromJson(data, NewBaseBean2.class);
                        if (bean == null) {
                            BaseUtil.logDebugMsg(TAG, "上报服务端易盾设备信息解析数据失败");
                            return;
                        }
                        if ("success".equals(bean.getStatus())) {
                            //上报成功,按时间存储到本地
                            String dateStr = DateUtil.getDateStrCompact(new Date());
                            //本次时间存入缓存,key为未加密的sid
                            SharedPreferencesUtil.put(mCtx, sid, dateStr);
                            BaseUtil.logDebugMsg(TAG, "上报服务端易盾设备信息成功"+sid+"："+dateStr);
                            //将返回的设备id保存到本地
                            Map map = (Map) bean.getData();
                            String deviceId = Objects.toString(map.get("deviceId"), null);
                            if (PreCheck.isAnyBlankOrNull(deviceId)) {
                                BaseUtil.logDebugMsg(TAG, "上报服务端易盾设备信息返回deviceId为空");
                            } else {
                                SharedPreferencesUtil.put(mCtx, LOCAL_DEVICE_KEY, deviceId);
                            }
                        } else {
                            BaseUtil.logDebugMsg(TAG, "上报服务端易盾设备信息失败:" + bean.getMessage());
                        }
                    } catch (Exception e) {
                        BaseUtil.logDebugMsg(TAG, "上报服务端易盾设备信息出现异常");
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" until setDyDeviceId's callback has run.
     */
    public String getYdDeviceId() {
        return mYdDeviceId;
    }

    /**
     * Stores the value as given with no blank check, so an empty result overwrites a previous id.
     */
    public void setYdDeviceId(String mYdDeviceId) {
        this.mYdDeviceId = mYdDeviceId;
    }

}
