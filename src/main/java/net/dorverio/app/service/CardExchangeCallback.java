package net.dorverio.app.service;

import net.dorverio.app.callback.UiCallback;
import net.dorverio.app.net.ResultCallback;

import org.json.JSONObject;

public final class CardExchangeCallback implements ResultCallback {
	final UiCallback callback;

	public CardExchangeCallback(UiCallback cb) {
		this.callback = cb;
	}

	@Override
	public void onError(String errorMessage) {
		callback.postError(errorMessage);
	}

	/**
	 * getString throws when either Result or Message is absent, and that parse failure is posted
	 * as an error. Whatever Message says, failure text included, is posted as a result.
	 */
	@Override
	public void onSuccess(byte[] data) {
		String str = new String(data);
		try {
			JSONObject obj = new JSONObject(str);
			String result = obj.getString("Result");
			String message = obj.getString("Message");
			callback.postResult(message);
		} catch (Exception ex) {
			callback.postError(ex.getMessage());
		}
	}
}
