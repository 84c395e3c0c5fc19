/*
 * Reads and refreshes the user profile cached as JSON under the USERINFO preference key.
 * refreshUserInfo writes the whole response there, and getCachedUserInfo parses whatever was
 * written last, including the value UserInfoRefreshCallback stores under the same key.
 */
package net.dorverio.app.service;

import net.dorverio.app.AppConfig;
import net.dorverio.app.callback.UiCallback;
import net.dorverio.app.model.UserProfile;
import net.dorverio.app.net.RequestParams;
import net.dorverio.app.net.ResultCallback;
import net.dorverio.app.net.api.RemoteApi;

import org.json.JSONObject;

public final class UserService {

	public UserService() {
		super();
	}

	public static UserProfile getCachedUserInfo() {
		String json = AppConfig.getPrefs().get("USERINFO");
		// Returns null both when nothing is cached and when the cached JSON cannot be turned into
		// a UserProfile.
		if (json == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			return new UserProfile(obj);
		} catch (Exception ex) {
			ex.getMessage();
			return null;
		}
	}

	public static void refreshUserInfo(final UiCallback callback) {
		ResultCallback cb = new ResultCallback() {

			@Override
			public void onError(String errorMessage) {
				callback.postError("刷新失败");
			}

			@Override
			public void onSuccess(byte[] data) {
				String str = new String(data);
				try {
					JSONObject obj = new JSONObject(str);
					// parse only to validate the response before caching it
					new UserProfile(obj);
					// Caching happens only after the UserProfile constructor has succeeded, so a
					// malformed response leaves the previous cached value in place.
					AppConfig.getPrefs().put("USERINFO", str);
					callback.postResult("success");
				} catch (Exception ex) {
					ex.getMessage();
					callback.postError("刷新失败");
				}
			}

		};

		RequestParams params = new RequestParams();
		params.put("Command", "getUserInfo");
		RemoteApi.postCommand("GetCommand", params, cb);
	}
}
