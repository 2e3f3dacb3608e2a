/*
 * Holds the settings that init reads: server url, network timeout (5000 ms by default) and token
 * cache time in minutes. The default cache time of 0 turns token caching off. The class carries
 * its own char-array decoder, which builds the default url.
 */
package com.netease.mobsec.device;

public class NTESCSConfig {
    public String url = decrypt(new char[]{}, "");
    public int timeout = 5000;
    public int cacheTime = 0;

    // Decodes an obfuscated string with the given key.
    public static String decrypt(char[] cArr, String str) {
        // Rewrites cArr in place and returns it as a String; the key is cycled by index with i %
        // length, so it must be non-empty whenever cArr is.
        int length = str.length();
        for (int i10 = 0; i10 < cArr.length; i10++) {
            char c10 = cArr[i10];
            if (c10 > 255) {
                // Because & binds tighter than ^, a char above 255 is only XORed with the low byte
                // of the key char.
                cArr[i10] = (char) ((c10 ^ 0xff & str.charAt(i10 % length)) & 0xffff);
            } else {
                // Chars in byte range go through a fixed chain of rotations, index mixing and
                // constant offsets, each masked to 8 bits, before the key XOR.
                int rotated = ((((c10 << 7 | c10 >> 1) & 0xff) + i10 & 0xff ^ i10) & 0xff) + 110 & 0xff;
                int mixed = ((rotated << 7 & 0xff ^ rotated >> 1 & 0xff) & 0xff) - 146 & 0xff;
                cArr[i10] = (char) (((mixed << 5 & 0xff | mixed >> 3 & 0xff) & 0xff ^ str.charAt(i10 % length)) & 0xff & 0xff);
            }
        }
        return new String(cArr);
    }

    public NTESCSConfig() {
    }

    public int getCacheTime() {
        return this.cacheTime;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public String getUrl() {
        return this.url;
    }

    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
