/*
 * One-method callback; plugs and HttpUtils.asyncPost answer through it.
 */
package com.pritatix.sdk.callback;

public interface Callable<T> {
    void call(T data);
}
