/*
 * Discards both the reply bytes and any error message, so the caller gets no feedback.
 */
package net.dorverio.app.service;

import net.dorverio.app.net.ResultCallback;

public final class ReadLogCallback implements ResultCallback {

	public ReadLogCallback() {
		super();
	}

	@Override
	public void onError(String errorMessage) {
	}

	@Override
	public void onSuccess(byte[] data) {
	}
}
