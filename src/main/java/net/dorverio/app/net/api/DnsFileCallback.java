/*
 * Both handlers are empty, so any result or error passed here is discarded.
 */
package net.dorverio.app.net.api;

import net.dorverio.app.net.ResultCallback;

/**
 * Callback that ignores both results.
 */
public final class DnsFileCallback implements ResultCallback {

    @Override
    public void onSuccess(byte[] buf) {

    }

    @Override
    public void onError(String message) {

    }
}
