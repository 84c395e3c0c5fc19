/*
 * Parses a sync response holding magazines, issues and read logs, saves them in one AppDao batch
 * and reports through the Handler: what is the number of issues saved, 0 when parsing or saving
 * fails, and -1 on a network error.
 */
package net.dorverio.app.service;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import net.dorverio.app.data.AppDao;
import net.dorverio.app.model.ArticleRecord;
import net.dorverio.app.model.MagazineIssn;
import net.dorverio.app.model.MagazineIssue;
import net.dorverio.app.net.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public final class IssueSyncCallback implements ResultCallback {
	final Handler handler;

	public IssueSyncCallback(Handler h) {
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
			// All three arrays are required: getJSONArray throws if Magazine, IssueList or
			// ReadLogList is missing, and any throw skips the save and leaves count at 0.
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
			// Unlike MagazineSyncCallback, this passes an empty string as the first argument
			// instead of the server's Last value.
			AppDao.getInstance().saveSyncBatch("", list, issueList, readList);
			// count is set only after the save returns. A response with 12 issues sends what=12,
			// while a failed save sends 0, the same as an empty issue list.
			count = issueList.size();
		} catch (Exception ignore) {
		}

		Message msg = new Message();
		msg.what = count;
		handler.sendMessage(msg);
	}
}
