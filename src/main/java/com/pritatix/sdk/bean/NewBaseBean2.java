/*
 * Has no setters, so only reflective parsing such as Gson's can fill its fields.
 */
package com.pritatix.sdk.bean;

/**
 * 服务端返回：status, message, data
 */
public class NewBaseBean2 {
    private String status;
    private String message;
    private Object data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
