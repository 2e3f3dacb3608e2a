/*
 * Encryption and percent-encoding for request bodies; aesEncrypt ends by calling transStr, so its
 * output is already form-encoded and must not be encoded again.
 */
package com.pritatix.sdk.util;

import android.util.Base64;

import com.pritatix.sdk.SdkConstant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    /**
     * AES/ECB/PKCS5Padding with SdkConstant.AES_KEY, then Base64, then transStr.
     */
    public static String aesEncrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(SdkConstant.AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 on one line; transStr then turns its '+', '/' and '=' into
            // %2B, %2F and %3D.
            return transStr(Base64.encodeToString(encrypted, Base64.NO_WRAP));
        } catch (Exception e) {
            // Every failure, a null text included, surfaces as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Percent-encodes a text so that it survives a form body.
     */
    public static String transStr(String text) {
        try {
            // URLEncoder also turns spaces into '+'.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
