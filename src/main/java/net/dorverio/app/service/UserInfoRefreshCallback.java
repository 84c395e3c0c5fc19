/*
 * Parses a user-info refresh response. It stores the UserYueLiLog entries as DailyRank records via
 * AppDao, caches the UserInfo string under the USERINFO preference key read by
 * UserService.getCachedUserInfo, and posts "success"; every failure posts the same fixed text.
 */
package net.dorverio.app.service;

import java.util.ArrayList;

import net.dorverio.app.AppConfig;
import net.dorverio.app.callback.UiCallback;
import net.dorverio.app.data.AppDao;
import net.dorverio.app.model.DailyRank;
import net.dorverio.app.net.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserInfoRefreshCallback implements ResultCallback {
	final UiCallback callback;

	public UserInfoRefreshCallback(UiCallback cb) {
		this.callback = cb;
	}

	@Override
	public void onError(String errorMessage) {
		callback.postError("刷新失败");
	}

	@Override
	public void onSuccess(byte[] data) {
		String str = new String(data);
		try {
			JSONObject obj = new JSONObject(str);
			JSONArray arr = obj.getJSONArray("UserYueLiLog");
			ArrayList<DailyRank> yueli = new ArrayList<DailyRank>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject dailyObj = arr.getJSONObject(i);
				DailyRank rank = new DailyRank(dailyObj);
				yueli.add(rank);
			}
			AppDao.getInstance().saveYueLiLogs(yueli);
			// The logs are saved before UserInfo is read, so a response missing UserInfo keeps the
			// saved logs yet still posts the failure text.
			String userInfo = obj.getString("UserInfo");
			if (userInfo != null) {
				AppConfig.getPrefs().put("USERINFO", userInfo);
			}
			callback.postResult("success");
		} catch (Exception ex) {
			ex.getMessage();
			callback.postError("刷新失败");
		}
	}
}
