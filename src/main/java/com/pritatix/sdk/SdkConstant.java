/*
 * Fixed strings used by request signing with MD5Util and body encryption with AesUtil.
 */
package com.pritatix.sdk;

public class SdkConstant {
    /**
     * 请求签名盐：sign = md5(G_2 + createDate)
     */
    public static final String G_2 = "pritatix_sdk_sign_2";
    /**
     * AesUtil 的密钥（16字节）
     */
    public static final String AES_KEY = "pritatixSdkAes16";
}
