/*
 * Applies a full magazine sync. A non-empty ServerVersion is stored in AppConfig, and the
 * Magazine, IssueList and ReadLogList arrays are parsed and saved together with the Last value in
 * one AppDao batch. The Handler then gets the issue count, 0 on any parse or save failure, or -1
 * on a network error.
 */
package net.dorverio.app.service;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import net.dorverio.app.AppConfig;
import net.dorverio.app.data.AppDao;
import net.dorverio.app.model.ArticleRecord;
import net.dorverio.app.model.MagazineIssn;
import net.dorverio.app.model.MagazineIssue;
import net.dorverio.app.net.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MagazineSyncCallback implements ResultCallback {
	final Handler handler;

	public MagazineSyncCallback(Handler h) {
		this.handler = h;
	}

	@Override
	public void onError(String errorMessage) {
		Message msg = new Message();
		msg.what = -1;
		handler.sendMessage(msg);
	}

	@Override
	public void onSuccess(byte[] data) {
		String str = new String(data);
		int count = 0;
		try {
			JSONObject obj = new JSONObject(str);
			// getString throws when ServerVersion is absent, which aborts the sync before anything
			// is saved and sends 0. Because the version is stored before the arrays are parsed, a
			// later failure still leaves the new server version in place.
			String serverVersion = obj.getString("ServerVersion");
			if (serverVersion != null && !serverVersion.equals("")) {
				AppConfig.setServerVersion(serverVersion);
			}
			JSONArray arr = obj.getJSONArray("Magazine");
			List<MagazineIssn> list = new ArrayList<MagazineIssn>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject magObj = arr.getJSONObject(i);
				MagazineIssn magazine = new MagazineIssn(magObj);
				list.add(magazine);
			}
			JSONArray issueArr = obj.getJSONArray("IssueList");
			List<MagazineIssue> issueList = new ArrayList<MagazineIssue>();
			for (int i = 0; i < issueArr.length(); i++) {
				JSONObject issueObj = issueArr.getJSONObject(i);
				MagazineIssue issue = new MagazineIssue(issueObj);
				issueList.add(issue);
			}
			JSONArray readArr = obj.getJSONArray("ReadLogList");
			List<ArticleRecord> readList = new ArrayList<ArticleRecord>();
			for (int i = 0; i < readArr.length(); i++) {
				JSONObject readObj = readArr.getJSONObject(i);
				ArticleRecord record = new ArticleRecord(readObj);
				readList.add(record);
			}
			// Last is read only after all arrays are parsed; if it is missing, nothing is saved
			// and what becomes 0, as for any other parse failure.
			String lastVersion = obj.getString("Last");
			AppDao.getInstance().saveSyncBatch(lastVersion, list, issueList, readList);
			count = issueList.size();
		} catch (Exception ignore) {
		}

		Message msg = new Message();
		msg.what = count;
		handler.sendMessage(msg);
	}
}
