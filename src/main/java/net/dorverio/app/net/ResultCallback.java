/*
 * Receives the outcome of HttpUtils async calls: an error message or the raw response bytes.
 */
package net.dorverio.app.net;

/**
 * 功能：返回接口
 */

public interface ResultCallback {

    void onError(String msg);

    void onSuccess(final byte[] data);
}
