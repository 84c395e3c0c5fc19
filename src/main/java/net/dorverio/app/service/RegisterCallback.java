/*
 * Handles the registration response. On Result "success", the Message field is stored as the user
 * id via AppConfig and a fixed success text is posted; otherwise Message is posted as the error,
 * and parse failures post the exception message.
 */
package net.dorverio.app.service;

import net.dorverio.app.AppConfig;
import net.dorverio.app.callback.UiCallback;
import net.dorverio.app.net.ResultCallback;

import org.json.JSONObject;

public final class RegisterCallback implements ResultCallback {
	final UiCallback callback;

	public RegisterCallback(UiCallback cb) {
		this.callback = cb;
	}

	@Override
	public void onError(String errorMessage) {
		callback.postError(errorMessage);
	}

	@Override
	public void onSuccess(byte[] data) {
		String str = new String(data);
		try {
			JSONObject obj = new JSONObject(str);
			String result = obj.getString("Result");
			String message = obj.getString("Message");
			if (result.equals("success")) {
				// The user id is stored before the result is posted, so the UI already sees it
				// when it reacts.
				AppConfig.setUserId(message);
				callback.postResult("注册成功");
			} else {
				callback.postError(message);
			}
		} catch (Exception ex) {
			callback.postError(ex.getMessage());
		}
	}
}
