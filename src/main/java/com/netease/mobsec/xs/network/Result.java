/*
 * Pair of a status code and a token in final fields; the tests expect 200 with a cached token and
 * 1003 before initialisation.
 */
package com.netease.mobsec.xs.network;

public class Result {
    public final int code;
    public final String token;

    public Result(int code, String token) {
        this.code = code;
        this.token = token;
    }

    // A result that carries only a code and no token.
    public static Result fromCode(int code) {
        return new Result(code, "");
    }

    public int getCode() {
        return this.code;
    }

    public String getToken() {
        return this.token;
    }
}
