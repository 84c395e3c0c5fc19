/*
 * Static queries and actions over magazines and issues. List reads go straight to AppDao with SQL
 * built here, and the catalog loader serves a cached file or fetches and caches it through
 * RemoteApi. Follow changes update the local table first, then notify the server without waiting
 * for an answer.
 */
package net.dorverio.app.service;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.List;

import net.dorverio.app.AppContext;
import net.dorverio.app.callback.CatalogHtml;
import net.dorverio.app.callback.UiCallback;
import net.dorverio.app.data.AppDao;
import net.dorverio.app.data.DbManager;
import net.dorverio.app.model.MagazineIssn;
import net.dorverio.app.model.MagazineIssue;
import net.dorverio.app.net.RequestParams;
import net.dorverio.app.net.ResultCallback;
import net.dorverio.app.net.api.RemoteApi;
import net.dorverio.app.util.ByteCodec;
import net.dorverio.app.util.FileUtil;

public final class MagazineService {

	public MagazineService() {
		super();
	}

	public static List<MagazineIssue> getFollowedIssues() {
		String sql = "select * from MagazineIssue where IssnID in (select IssnID from MagazineIssn where IsFollow=1) order by [UpdateTime] desc";
		// Lists issues of followed magazines, newest UpdateTime first, asking for rows from offset
		// 0 with a count of 50. Each issue is then marked isRead 1 when AppDao finds a read log
		// for it, 0 otherwise.
		List<MagazineIssue> issues = AppDao.getInstance().queryIssues(sql, 0, 50);
		for (MagazineIssue issue : issues) {
			issue.isRead = AppDao.getInstance().findReadLog(issue.issnId, issue.issueId) != null ? 1 : 0;
		}
		return issues;
	}

	/**
	 * Keeps each magazine's issues at that magazine's newest time, then groups by IssnID so each
	 * magazine gives one row. start and count page the result.
	 */
	public static List<MagazineIssue> getLatestIssues(int start, int count) {
		String sql = "select * from MagazineIssue where  UpdateTime = (select max(UpdateTime) from MagazineIssue m where m.IssnID=MagazineIssue.IssnID) group by IssnID order by [UpdateTime] desc";
		return AppDao.getInstance().queryIssues(sql, start, count);
	}

	public static List<MagazineIssn> getMagazineList(String magClass) {
		List<MagazineIssn> list = null;
		// The fixed label 我的 selects the followed magazines instead of a class name; magClass must
		// not be null.
		if (magClass.equals("我的")) {
			list = AppDao.getInstance().listFollowed();
		} else {
			list = AppDao.getInstance().listByClass(magClass);
		}
		// Numbers the magazines in list order starting at 1, so three magazines get reserved
		// values 1, 2 and 3.
		int pos = 0;
		for (MagazineIssn magazine : list) {
			pos++;
			magazine.reserved = pos;
		}
		return list;
	}

	public static List<MagazineIssue> getIssuesByPrefix(String magazineId, String prefix) {
		// Only the first character of the prefix is used, so "2015" matches issue ids starting
		// with "2"; an empty prefix matches every issue of the magazine.
		if (prefix.length() > 1) {
			prefix = prefix.substring(0, 1);
		}
		// quotes are doubled so the values cannot break out of the SQL literals
		String sql = "select * from MagazineIssue  where IssnID='" + String.valueOf(magazineId).replace("'", "''")
				+ "' and IssueID like '" + prefix.replace("'", "''")
				+ "%' order by  [Year] desc,[OrderNum] desc";
		return AppDao.getInstance().queryIssues(sql, 0, 999);
	}

	public static void loadCatalog(final String magazineId, final String issueId, final UiCallback callback) {
		File dir = new File(FileUtil.getStorageDir(AppContext.getApp()), "Magazine");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The catalog is cached as a file named from the two ids, for example A_B.mulu for
		// magazine A and issue B. An existing file is served without any network request.
		final File output = new File(dir, magazineId + "_" + issueId + ".mulu");
		if (output.exists()) {
			String json = FileUtil.readText(output);
			String html = CatalogHtml.buildHtml(json, magazineId, issueId);
			callback.postResult(html);
			return;
		}

		ResultCallback cb = new ResultCallback() {
			@Override
			public void onError(String errorMessage) {
				if (callback != null) {
					callback.postError(errorMessage);
				}
			}

			@Override
			public void onSuccess(byte[] data) {
				if (data == null) {
					if (callback != null) {
						callback.postError("网络错误，请刷新重试");
					}
					return;
				}
				// The decoded bytes are written to the cache file before posting, so the next call
				// for the same issue takes the cache path. The string that writeBytes returns is
				// what gets rendered.
				data = ByteCodec.decode(data);
				String str = FileUtil.writeBytes(output, data, false);
				String html = CatalogHtml.buildHtml(str, magazineId, issueId);
				if (callback != null) {
					callback.postResult(html);
				}
			}
		};
		RequestParams rp = new RequestParams();
		rp.put("Command", "getMagazineIssue");
		rp.put("IssnID", magazineId);
		rp.put("IssueID", issueId);
		RemoteApi.postCommand("GetCommand", rp, cb);

	}

	public static void setFollowed(String magazineId, boolean follow) {
		final String MAG_UNFOLLOW = "update MagazineIssn set IsFollow=0,FollowNum=(FollowNum-1) where IssnID=?";
		final String MAG_FOLLOW = "update MagazineIssn set IsFollow=1,FollowNum=(FollowNum+1) where IssnID=?";
		AppDao.getInstance();
		try {
			// release runs in finally, so the database is released even if execSQL throws. The
			// exception itself is dropped, so the server request below is still sent.
			SQLiteDatabase db = DbManager.getInstance().openWritable();
			try {
				db.execSQL(follow ? MAG_FOLLOW : MAG_UNFOLLOW, new Object[] { magazineId });
			} finally {
				DbManager.getInstance().release();
			}
		} catch (Exception ignore) {
		}
		ResultCallback cb = new ResultCallback() {
			@Override
			public void onError(String errorMessage) {
			}

			@Override
			public void onSuccess(byte[] data) {
			}
		};
		RequestParams rp = new RequestParams();
		rp.put("Command", "postUserFollowLog");
		rp.put("IssnID", magazineId);
		// String.valueOf gives "true" or "false"; the response and any error are ignored.
		rp.put("IsFollow", String.valueOf(follow));
		RemoteApi.postCommand("GetCommand", rp, cb);
	}

	public static MagazineIssn getMagazine(String magazineId) {
		return AppDao.getInstance().findMagazine(magazineId);
	}

	public static MagazineIssue getIssue(String magazineId, String issueId) {
		return AppDao.getInstance().findIssue(magazineId, issueId);
	}
}
