/*
 * Displays one article of an issue in a web view, decrypting it from a cached data file or
 * downloading the issue first, and records reading progress locally and on the server. initContent
 * reads ids and counters from the intent and exposes a JavaScript bridge named "read". onRefresh
 * parses the cached catalog for the current title and next article id, then builds the article
 * HTML on a background thread. After loading, the page scrolls to the saved offset and
 * saveProgressTask starts repeating. onRelease stores the offset and cancels that task.
 */
package net.dorverio.app.ui.issue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.File;

import net.dorverio.app.AppConfig;
import net.dorverio.app.AppContext;
import net.dorverio.app.R;
import net.dorverio.app.callback.ArticleHtml;
import net.dorverio.app.callback.UiCallback;
import net.dorverio.app.data.AppDao;
import net.dorverio.app.data.DbManager;
import net.dorverio.app.model.ArticleRecord;
import net.dorverio.app.model.MagazineIssn;
import net.dorverio.app.model.MagazineIssue;
import net.dorverio.app.net.RequestParams;
import net.dorverio.app.net.api.CommandResponseHandler;
import net.dorverio.app.net.api.RemoteApi;
import net.dorverio.app.jni.YueWenLib;
import net.dorverio.app.service.IssueDownloadCallback;
import net.dorverio.app.service.MagazineService;
import net.dorverio.app.service.ReadLogCallback;
import net.dorverio.app.ui.fragment.BaseActivityWebview;
import net.dorverio.app.ui.widget.ImageActivity;
import net.dorverio.app.ui.widget.VideoActivity;
import net.dorverio.app.util.ByteDecoder;
import net.dorverio.app.util.FileUtil;

public class IssueReadActivity extends BaseActivityWebview {

    private String issnId = "";
    private String issueId = "";
    private MagazineIssn magazine;
    private MagazineIssue issue;
    private String articleId = "";
    private String articleTitle = "";
    /**
     * Position of the current article. It comes from the intent and GoNext raises it by one.
     * saveProgressTask only ever raises the stored index, capping it at the count.
     */
    private int articlesIndex = 0;
    /**
     * Total number of articles, used to decide whether the issue is finished. It comes from the
     * intent and defaults to 0.
     */
    private int articlesCount = 0;
    /**
     * Holds the next article's id, "end" when the current article is last, or null when that is
     * unknown. GoNext branches on these three cases.
     */
    private String nextArticleId = "";

    @Override
    public final void setContentLayout() {
        setContentView(R.layout.baseactivity_webview);
    }

    @Override
    public final void onRelease() {
        // The vertical scroll offset in pixels is stored as ArticleIndex. getArticleIndex reads it
        // back after the next load to restore the position.
        int iPos = webView.getScrollY();
        AppDao.getInstance();
        try {
            // SQLite's replace into overwrites a row that has the same unique key instead of
            // failing. A database error is only logged.
            DbManager.getInstance().openWritable()
                    .execSQL("replace into UserArticleLog (IssueID ,IssnID, ArticleID,ArticleIndex) values(?,?,?, ?)",
                            new Object[]{issueId, issnId, articleId, Integer.valueOf(iPos)});
            DbManager.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancels the pending progress save so it does not run after the screen is released.
        handler.removeCallbacks(saveProgressTask);
    }

    @Override
    public final void initContent() {
        AppConfig.loaded = true;

        Intent intent = getIntent();
        issnId = intent.getStringExtra("IssnID");
        issueId = intent.getStringExtra("IssueID");
        articleId = intent.getStringExtra("ArticleID");
        articleTitle = intent.getStringExtra("ArticleTitle");
        // IssueMuLuActivity sends neither counter, so both start at 0 when the reader is opened
        // from the catalog.
        articlesIndex = intent.getIntExtra("ArticlesIndex", 0);
        articlesCount = intent.getIntExtra("ArticlesCount", 0);

        magazine = MagazineService.getMagazine(issnId);
        issue = MagazineService.getIssue(issnId, issueId);
        title = magazine.magazineName + " " + issue.issueName;
        if (title.length() > 18)
            title = title.substring(0, 18);

        // Page scripts call the bridge methods as read.GoNext() and similar. Those calls arrive on
        // a WebView background thread, which is why each method hands its work to a main-thread
        // handler.
        webView.addJavascriptInterface(new ReadJavaScriptInterface(), "read");

        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Stops the previous article's save chain; onResult starts a new one once the article has
        // loaded.
        handler.removeCallbacks(saveProgressTask);

        // read the current article's title and the next article's id from the cached catalog
        File catalogDir = new File(FileUtil.getStorageDir(AppContext.getApp()), "Magazine");
        // Example: issn "A1" and issue "7" give A1_7.mulu in the Magazine folder of the app's
        // storage directory.
        File catalogFile = new File(catalogDir, issnId + "_" + issueId + ".mulu");
        String catalog = catalogFile.exists() ? FileUtil.readText(catalogFile) : "";
        String[] result;
        // Example: for a catalog of the form ...id="a2"...ArticleTitle...>Title</h2>...id="a3"...,
        // rest begins just after id="a2". The title is the text between the first '>' after
        // ArticleTitle and </h2>, and the next id is a3.
        if (catalog.contains("id=\"" + articleId + "\"")) {
            // Keeps the catalog text after id="<articleId>".
            String rest = catalog.substring(catalog.indexOf("id=\"" + articleId + "\"") + ("id=\"" + articleId + "\"").length());
            String currentTitle = "";
            // The check is > 0, so an "ArticleTitle" right at the start of rest is treated as
            // absent.
            if (rest.indexOf("ArticleTitle") > 0) {
                int titleStart = rest.indexOf("ArticleTitle") + 12;
                // Another id=" before ArticleTitle means that title belongs to a later article, so
                // the current title stays empty.
                if (rest.substring(0, titleStart).indexOf("id=\"") > 0) {
                    currentTitle = "";
                } else {
                    String afterKey = rest.substring(titleStart);
                    String afterTag = afterKey.substring(afterKey.indexOf('>') + 1);
                    currentTitle = afterTag.substring(0, afterTag.indexOf("</h2>"));
                }
            }
            String nextId;
            // With no further id=" the current article is last and nextId becomes "end". A quote
            // right after id=" gives an empty id, which becomes null below.
            if (rest.indexOf("id=\"") > 0) {
                String afterId = rest.substring(rest.indexOf("id=\"") + 4);
                int quoteIndex = afterId.indexOf("\"");
                nextId = quoteIndex > 0 ? afterId.substring(0, quoteIndex) : "";
            } else {
                nextId = "end";
            }
            result = new String[]{currentTitle, nextId};
        } else {
            result = null;
        }
        // null means no usable next id (catalog file missing, the current id not in it, or the
        // next id was empty). GoNext tells that case apart from "end".
        if (result == null) {
            nextArticleId = null;
            articleTitle = "";
        } else {
            articleTitle = result[0];
            nextArticleId = result[1];
            if (nextArticleId.equals(""))
                nextArticleId = null;
        }

        // File access, the key lookup and network calls run off the main thread. Results return
        // through the UiCallback's postResult or postError.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The ids are copied when the thread starts, so the whole load uses the article
                // chosen at that moment.
                final String issnId = IssueReadActivity.this.issnId;
                final String issueId = IssueReadActivity.this.issueId;
                final String articleId = IssueReadActivity.this.articleId;

                UiCallback callback = new UiCallback(IssueReadActivity.this) {
                    @Override
                    public void onResult(String html) {
                        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                        // Restores the saved scroll offset for this article; 0 or less leaves the
                        // page at the top.
                        int iPos = AppDao.getInstance().getArticleIndex(IssueReadActivity.this.issnId,
                                IssueReadActivity.this.issueId, IssueReadActivity.this.articleId);
                        if (iPos > 0)
                            webView.scrollTo(0, iPos);

                        // The first progress save runs one second after loading, and the task then
                        // reposts itself every five minutes.
                        handler.postDelayed(saveProgressTask, 1000);
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(context, "联网失败:" + error, Toast.LENGTH_SHORT).show();
                        refreshLayout.setRefreshing(false);
                    }
                };

                File cacheDirPath = new File(FileUtil.getStorageDir(AppContext.getApp()), "Magazine");
                // Creates the Magazine folder on first use so that the download has somewhere to
                // write.
                if (!cacheDirPath.exists())
                    cacheDirPath.mkdirs();

                // Both paths are handed to IssueDownloadCallback when the .data file does not
                // exist yet.
                String downFileName = issnId + "_" + issueId + ".down";
                File downFile = new File(cacheDirPath, downFileName);

                String dataFileName = issnId + "_" + issueId + ".data";
                File dataFile = new File(cacheDirPath, dataFileName);

                // The key is looked up locally first. It is fetched from the server only when
                // missing or empty, and then stored for later reads.
                String issueKey = AppDao.getInstance().findIssueKey(issnId, issueId);
                if (issueKey == null || issueKey.equals("")) {
                    issueKey = RemoteApi.fetchIssueKey(issnId, issueId);
                    // A fetched value starting with "error" is passed to onError as the message,
                    // and nothing is stored.
                    if (issueKey.startsWith("error")) {
                        callback.postError(issueKey);
                        return;
                    }
                    AppDao.getInstance();
                    try {
                        // Insert or replace keeps a single key per issue. A storage failure is
                        // only logged, and reading continues with the fetched key.
                        DbManager.getInstance().openWritable()
                                .execSQL("insert or REPLACE INTO MagazineIssueKey (IssueID,IssnID,IssueKey) values (?,?,?);",
                                        new Object[]{issueId, issnId, issueKey});
                        DbManager.getInstance().release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // When the data file exists, the article bytes come from YueWenLib using the key
                // and article id, and null becomes an error. Otherwise a download of the whole
                // issue is requested.
                if (dataFile.exists()) {
                    byte[] fileData = YueWenLib.Lib().getFileData(dataFile.toString(), issueKey, articleId);
                    if (fileData == null)
                        callback.postError("找不到内容数据");
                    else {
                        // The decoded text is wrapped into a page by ArticleHtml together with the
                        // issn and issue ids.
                        String html = ArticleHtml.buildHtml(ByteDecoder.decode(fileData), issnId, issueId);
                        callback.postResult(html);
                    }
                } else {
                    IssueDownloadCallback downloadCallBack = new IssueDownloadCallback(downFile, dataFile, issnId, issueId, articleId, callback);
                    RequestParams params = new RequestParams();
                    params.put("Command", "downMagazineIssue");
                    params.put("IssnID", issnId);
                    params.put("IssueID", issueId);
                    // The download callback holds the same UiCallback, so a downloaded article is
                    // delivered through onResult or onError.
                    RemoteApi.postCommand("GetCommand", params, new CommandResponseHandler(downloadCallBack));
                }


            }
        }).start();
    }


    /**
     * Saves reading progress through AppDao, posts it to the server and then schedules itself
     * again.
     */
    private Runnable saveProgressTask = new Runnable() {

        @Override
        public void run() {
            String issnId = IssueReadActivity.this.issnId;
            String issueId = IssueReadActivity.this.issueId;
            String articleId = IssueReadActivity.this.articleId;
            String articleTitle = IssueReadActivity.this.articleTitle;
            int articlesIndex = IssueReadActivity.this.articlesIndex;
            int articlesCount = IssueReadActivity.this.articlesCount;

            // With no record yet, one is created with index 0 and a placeholder title and saved,
            // then merged with the current values below.
            ArticleRecord record = AppDao.getInstance().findReadLog(issnId, issueId);
            if (record == null) {
                record = new ArticleRecord();
                record.issnId = issnId;
                record.issueId = issueId;
                record.updateTime = System.currentTimeMillis();
                record.articleId = articleId;
                record.articleTitle = "未读";
                record.articlesIndex = 0;
                record.articlesCount = articlesCount;
                record.finishRead = 0;

                AppDao.getInstance().saveReadLog(record);
            }

            // A larger count clears the finished flag. Example: a finished record with count 10
            // and a current count of 12 becomes unfinished.
            if (articlesCount > record.articlesCount) {
                record.articlesCount = articlesCount;
                record.finishRead = 0;
            }

            // The stored index only moves forward, is capped at the count, and reaching the count
            // marks the issue finished. Example: count 10, stored 8, current 12 gives 10 and
            // finished.
            if (articlesIndex > record.articlesIndex) {
                record.articlesIndex = articlesIndex;
                if (record.articlesIndex > record.articlesCount)
                    record.articlesIndex = record.articlesCount;
                if (record.articlesIndex == record.articlesCount)
                    record.finishRead = 1;
            }
            record.articleId = articleId;
            record.articleTitle = articleTitle;
            record.updateTime = System.currentTimeMillis();

            // Saved before the edits below, so the local log keeps the full title and only the
            // JSON sent to the server uses the edited one.
            AppDao.getInstance().saveReadLog(record);

            // Quotes, colon, comma, backslash, line breaks, & and = become spaces, because the
            // title is placed into hand-built JSON and then sent as a request parameter.
            record.articleTitle = record.articleTitle.replace('\"', ' ');
            record.articleTitle = record.articleTitle.replace('\'', ' ');
            record.articleTitle = record.articleTitle.replace(':', ' ');
            record.articleTitle = record.articleTitle.replace(',', ' ');
            record.articleTitle = record.articleTitle.replace('\\', ' ');
            record.articleTitle = record.articleTitle.replace('\r', ' ');
            record.articleTitle = record.articleTitle.replace('\n', ' ');
            record.articleTitle = record.articleTitle.replace('&', ' ');
            record.articleTitle = record.articleTitle.replace('=', ' ');
            // Then cut to 50 characters.
            if (record.articleTitle.length() > 50)
                record.articleTitle = record.articleTitle.substring(0, 50);

            // Ids and title are quoted strings, while time, index, count and finished flag go in
            // as bare numbers.
            String logJson = "{ \"IssnID\":\"" + record.issnId + "\"" + ", \"IssueID\":\"" + record.issueId + "\""
                    + ", \"UpdateTime\":" + String.valueOf(record.updateTime) + ", \"ArticleID\":\"" + record.articleId + "\""
                    + ", \"ArticleTitle\":\"" + record.articleTitle+ "\"" + ", \"ArticlesIndex\":" + String.valueOf(record.articlesIndex)
                    + ", \"ArticlesCount\":" + String.valueOf(record.articlesCount) + ", \"IsFinishRead\":" + String.valueOf(record.finishRead) + "}";

            ReadLogCallback callback = new ReadLogCallback();
            RequestParams params = new RequestParams();
            params.put("Command", "postUserReadLog");
            params.put("LogJson", logJson);
            RemoteApi.postCommand("GetCommand", params, callback);

            // 1000 * 60 * 5 ms is five minutes. Only removeCallbacks in onRefresh or onRelease
            // ends this chain.
            handler.postDelayed(saveProgressTask, 1000 * 60 * 5);
        }
    };

    /**
     * Each method is called from page script on a WebView background thread, and each hands its UI
     * work to a main-thread handler.
     */
    final class ReadJavaScriptInterface {
        @JavascriptInterface
        public final void GoImage(final String url) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, ImageActivity.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            });

        }

        @JavascriptInterface
        public final void GoNext() {
            // Builds its own main-looper handler, while the other methods use the activity's
            // handler field.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (nextArticleId == null)
                        Toast.makeText(context, R.string.tip_read_no_next_article_error, Toast.LENGTH_SHORT).show();
                    else if (nextArticleId.equals("end")) {
                        Toast.makeText(context, R.string.tip_read_end_article_error, Toast.LENGTH_SHORT).show();
                        GoMenu();
                    } else {
                        // The counter is raised before the reload. onRefresh then parses the
                        // catalog again for the new article's title and next id.
                        articlesIndex++;
                        articleId = nextArticleId;
                        refreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                }
            });
        }

        @JavascriptInterface
        public final void GoMenu() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // IssueMuLuActivity's receiver gets this and scrolls its catalog to the
                    // current article.
                    Intent intent = new Intent("readissueactivity.broadcast.action");
                    intent.putExtra("ArticleID", articleId);
                    sendBroadcast(intent);
                }
            });

            // Finishes 300 ms after posting the broadcast.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            }, 300);
        }

        @JavascriptInterface
        public final void GoVideo(final String url) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Videos open only when AppConfig.checkNetwork passes; otherwise a toast asks
                    // for a connection.
                    if (AppConfig.checkNetwork()) {
                        Intent intent = new Intent(context, VideoActivity.class);
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    } else
                        Toast.makeText(context, "观看视频需要联网", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }
}
