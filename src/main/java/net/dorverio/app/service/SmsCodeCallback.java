/*
 * Reports the SMS-code outcome through postResult whenever the transport succeeded: a fixed text
 * when Result is "success", the server's Message otherwise, and the exception message when parsing
 * fails. Only network errors use postError.
 */
package net.dorverio.app.service;

import net.dorverio.app.callback.UiCallback;
import net.dorverio.app.net.ResultCallback;

import org.json.JSONObject;

public final class SmsCodeCallback implements ResultCallback {
	final UiCallback callback;

	public SmsCodeCallback(UiCallback cb) {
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
				str = "验证短信已发送";
			} else {
				str = message;
			}
			callback.postResult(str);
		} catch (Exception ex) {
			callback.postResult(ex.getMessage());
		}
	}
}
