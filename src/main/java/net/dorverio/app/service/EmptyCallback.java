/*
 * Ignores both the response bytes and any error, so the caller gets no feedback either way.
 */
package net.dorverio.app.service;

import net.dorverio.app.net.ResultCallback;

public final class EmptyCallback implements ResultCallback {

	public EmptyCallback() {
		super();
	}

	@Override
	public void onError(String errorMessage) {
	}

	@Override
	public void onSuccess(byte[] data) {
	}
}
