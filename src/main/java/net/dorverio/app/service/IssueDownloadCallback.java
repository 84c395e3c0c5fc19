/*
 * Turns a downloaded issue into article HTML. The raw bytes go to a temporary file, and the native
 * library converts that into the output file. The output is then read back with the issue's stored
 * key and the user id, decoded to text, and wrapped as HTML for the UI callback.
 */
package net.dorverio.app.service;

import java.io.File;

import net.dorverio.app.callback.ArticleHtml;
import net.dorverio.app.callback.UiCallback;
import net.dorverio.app.data.AppDao;
import net.dorverio.app.jni.YueWenLib;
import net.dorverio.app.net.ResultCallback;
import net.dorverio.app.util.ByteDecoder;
import net.dorverio.app.util.FileUtil;

public final class IssueDownloadCallback implements ResultCallback {

	final File downloadFile;
	final File outputFile;
	final String magazineId;
	final String issueId;
	final String userId;
	final UiCallback callback;

	public IssueDownloadCallback(File in, File out,
			String magazineId, String issueId, String userId, UiCallback cb) {
		this.downloadFile = in;
		this.outputFile = out;
		this.magazineId = magazineId;
		this.issueId = issueId;
		this.userId = userId;
		this.callback = cb;
	}

	@Override
	public void onError(String errorMessage) {
		callback.postError(errorMessage);
	}

	@Override
	public void onSuccess(byte[] data) {
		FileUtil.writeBytes(downloadFile, data, false);
		// Conversion must finish before the temporary file is deleted and before getFileData reads
		// the output file.
		YueWenLib.Lib().setFileData(downloadFile.toString(), outputFile.toString());
		downloadFile.delete();
		String issueKey = AppDao.getInstance().findIssueKey(magazineId, issueId);

		byte[] bytes = YueWenLib.Lib().getFileData(outputFile.toString(), issueKey, userId);
		// A null read from the native library is reported as a fixed error message, and no result
		// is posted.
		if (bytes == null) {
			callback.postError("找不到内容数据");
			return;
		}
		String str = ByteDecoder.decode(bytes);
		String html = ArticleHtml.buildHtml(str, magazineId, issueId);
		callback.postResult(html);
	}
}
