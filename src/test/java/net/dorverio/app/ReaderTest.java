/*
 * Drives the issue catalog screen and the reader screen under Robolectric against the backend that
 * AppTest provides. It checks the HTML each screen loads into its WebView, the .mulu and .data
 * files cached on disk, the read log kept by AppDao and mirrored on the server, and the byte-count
 * check in HttpUtils. The helpers open screens through Intent extras, read the last HTML given to
 * loadDataWithBaseURL, and call the page's JavaScript bridge objects by reflection, as the page
 * script would. Each test starts with signIn and sync. read opens the catalog first when no .mulu
 * is cached, because the reader's next-article lookup depends on that file
 * (goNextAtTheEndOrWithoutACatalog shows both cases).
 */
package net.dorverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;

import net.dorverio.app.callback.UiCallback;
import net.dorverio.app.data.AppDao;
import net.dorverio.app.model.ArticleRecord;
import net.dorverio.app.model.ReaderStyle;
import net.dorverio.app.net.HttpUtils;
import net.dorverio.app.net.ResultCallback;
import net.dorverio.app.net.api.CommandResponseHandler;
import net.dorverio.app.service.MagazineService;
import net.dorverio.app.ui.fragment.BaseActivityWebview;
import net.dorverio.app.ui.issue.IssueListActivity;
import net.dorverio.app.ui.issue.IssueMuLuActivity;
import net.dorverio.app.ui.issue.IssueReadActivity;
import net.dorverio.app.ui.widget.ImageActivity;
import net.dorverio.app.ui.widget.VideoActivity;
import net.dorverio.app.util.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The issue catalog and the reader, with the rules they rest on.
 */
public class ReaderTest extends AppTest {
    /**
     * The magazine and issue ids the backend serves; every cached file name and read-log lookup
     * here is built from this pair.
     */
    static final String ISSN = "101", ISSUE = "201644";

    static File cached(String issn, String issue, String ext) {
        // The path is the app storage directory, then Magazine, then issn_issue plus an extension,
        // e.g. Magazine/101_201644.mulu for the catalog and .data for the content; the tests only
        // check whether the file exists or read its text.
        return new File(FileUtil.getStorageDir(RuntimeEnvironment.getApplication()), "Magazine/" + issn + "_" + issue + ext);
    }

    static String page(BaseActivityWebview screen) {
        // Gives "" until something has been loaded, so waitFor conditions built on contains stay
        // false and keep polling instead of failing on null.
        ShadowWebView.LoadDataWithBaseURL last = shadowOf(screen.webView).getLastLoadDataWithBaseURL();
        return last == null ? "" : last.data;
    }

    static void js(BaseActivityWebview screen, String name, String method, Object... args) throws Exception {
        // Invokes every public method of the registered bridge whose name matches, going by name
        // alone; a wrong argument count throws from invoke, and an unregistered bridge name makes
        // the loop throw NullPointerException.
        Object bridge = shadowOf(screen.webView).getJavascriptInterface(name);
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
    }

    /**
     * The catalog reads IssnID and IssueID; setup takes it through create, start and resume, and
     * the wait ends once the loaded HTML contains ArticleTitle. The controller is returned so
     * callers can destroy the screen.
     */
    static ActivityController<IssueMuLuActivity> openCatalog(String issn, String issue) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IssueMuLuActivity.class)
                .putExtra("IssnID", issn).putExtra("IssueID", issue);
        ActivityController<IssueMuLuActivity> c = Robolectric.buildActivity(IssueMuLuActivity.class, intent).setup();
        waitFor("the catalog", () -> page(c.get()).contains("ArticleTitle"));
        return c;
    }

    /**
     * Does not wait for content, so callers wait for the article text themselves; index and count
     * pass through unchecked, which lets progressOnlyMovesForwardUpToTheCount give an index above
     * the count.
     */
    static ActivityController<IssueReadActivity> openReader(String issn, String issue, String article, int index, int count) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IssueReadActivity.class)
                .putExtra("IssnID", issn).putExtra("IssueID", issue).putExtra("ArticleID", article)
                .putExtra("ArticlesIndex", index).putExtra("ArticlesCount", count);
        return Robolectric.buildActivity(IssueReadActivity.class, intent).setup();
    }

    /** Opens the catalog, then the article; waits until the reader has saved its progress. */
    static ArticleRecord read(String issn, String issue, String article, int index, int count) throws Exception {
        // Opening and destroying the catalog once is enough to write the .mulu file the reader
        // relies on.
        if (!cached(issn, issue, ".mulu").exists()) {
            openCatalog(issn, issue).destroy();
        }
        // The snapshot lets the wait recognise a fresh save: a log must exist, its title must not
        // be 未读, and its updateTime must differ from the snapshot's. Without it, a second read of
        // the same issue would return at once with the old record.
        ArticleRecord before = AppDao.findReadLog(issn, issue);
        ActivityController<IssueReadActivity> c = openReader(issn, issue, article, index, count);
        waitFor("the progress", () -> {
            ArticleRecord r = AppDao.findReadLog(issn, issue);
            return r != null && !r.articleTitle.equals("未读") && (before == null || r.updateTime != before.updateTime);
        });
        c.destroy();
        return AppDao.findReadLog(issn, issue);
    }

    /** The backend's read logs of a magazine ("" when unanswered). */
    static String serverLogs(String issn) {
        try {
            // Any failure, such as no record for the magazine or no ReadLogList array, yields "",
            // so conditions built on contains keep polling.
            return serverMagazine(issn).getJSONArray("ReadLogList").toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static void key(WebView view, int code) {
        // Reaches the private listener info to get the OnKeyListener the reader installed, then
        // sends it a lone ACTION_DOWN event directly, skipping normal dispatch; this fails when no
        // key listener was set.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
        keys.onKey(view, code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void catalogShowsTheIssueAndLeadsOn() throws Exception {
        signIn();
        sync();
        IssueMuLuActivity muLu = openCatalog(ISSN, ISSUE).get();
        // The catalog page holds the a1 article's title, its HTML is cached as .mulu, and the head
        // title is filled in.
        assertTrue(page(muLu).contains("城市夜经济升温"));
        assertTrue(cached(ISSN, ISSUE, ".mulu").exists());
        assertEquals("环球视野", ((TextView) muLu.findViewById(R.id.headTitle)).getText().toString());

        // Calling ShowIssue on the yuewen bridge starts the reader with the five values copied
        // unchanged into its extras.
        js(muLu, "yuewen", "ShowIssue", ISSN, ISSUE, "a2", 2, 3);
        Intent read = waitForStarted(IssueReadActivity.class);
        assertEquals(ISSN + ISSUE + "a2", read.getStringExtra("IssnID") + read.getStringExtra("IssueID") + read.getStringExtra("ArticleID"));
        assertEquals(2, read.getIntExtra("ArticlesIndex", 0));
        assertEquals(3, read.getIntExtra("ArticlesCount", 0));

        // A reader broadcast carrying an ArticleID makes the catalog run gotohash with that id in
        // its page.
        muLu.sendBroadcast(new Intent("readissueactivity.broadcast.action").putExtra("ArticleID", "a2"));
        waitFor("gotohash", () -> "javascript:gotohash('a2');".equals(shadowOf(muLu.webView).getLastLoadedUrl()));

        // A one-element array gives the anonymous callback a counter it can change.
        int[] loads = {0};
        UiCallback loaded = new UiCallback(muLu) {
            @Override
            public void onResult(String html) {
                loads[0]++;
            }

            @Override
            public void onError(String message) {
            }
        };
        // Two loads of another issue run back to back; once both report, the cached .mulu must
        // hold the article title exactly once, so a repeated load replaces the file rather than
        // adding to it. split with limit -1 keeps trailing empty pieces, so one occurrence gives 2
        // pieces and a count of 1.
        MagazineService.loadCatalog(ISSN, "201645", loaded);
        MagazineService.loadCatalog(ISSN, "201645", loaded);
        waitFor("both catalog loads", () -> loads[0] == 2);
        assertEquals(1, FileUtil.readText(cached(ISSN, "201645", ".mulu")).split("供暖季如期而至", -1).length - 1);

        // The menu button opens the issue list for the same magazine and finishes the catalog.
        muLu.findViewById(R.id.imgMenu).performClick();
        assertEquals(ISSN, waitForStarted(IssueListActivity.class).getStringExtra("IssnID"));
        assertTrue(muLu.isFinishing());

        // With the server address pointing where nothing listens and the locale set to CN, a new
        // catalog still shows the title, so it comes from the cached .mulu.
        System.setProperty("dorverio.server", "127.0.0.1:1");
        AppConfig.setLocal("CN");
        assertTrue(page(openCatalog(ISSN, ISSUE).get()).contains("城市夜经济升温"));
    }

    @Test
    public void readerShowsArticlesAndKeepsProgress() throws Exception {
        signIn();
        sync();
        IssueMuLuActivity muLu = openCatalog(ISSN, ISSUE).get();
        // The stored style uses the eight-digit #ffe8dcc0, yet the article CSS must read #e8dcc0,
        // so the first byte pair is dropped when the page is built.
        ReaderStyle style = new ReaderStyle();
        style.backgroundColor = "#ffe8dcc0";
        AppConfig.setReadStyle(style);

        ActivityController<IssueReadActivity> c = openReader(ISSN, ISSUE, "a1", 1, 3);
        IssueReadActivity read = c.get();
        waitFor("the article", () -> page(read).contains("城市夜经济升温"));
        assertTrue(page(read).contains("background-color: #e8dcc0"));
        // Opening an article caches the issue content as .data and stores a 32-character issue key
        // for the issue.
        assertTrue(cached(ISSN, ISSUE, ".data").exists());
        assertEquals(32, AppDao.findIssueKey(ISSN, ISSUE).length());
        // Progress is saved locally with the article title first, then must show up in the
        // backend's read log.
        waitFor("the local progress", () -> AppDao.findReadLog(ISSN, ISSUE) != null
                && "城市夜经济升温".equals(AppDao.findReadLog(ISSN, ISSUE).articleTitle));
        waitFor("the server's progress", () -> serverLogs(ISSN).contains("城市夜经济升温"));

        // Robolectric's WebView hands its frame to a provider it lacks: give it its measured height.
        ReflectionHelpers.setField(read.webView, "mBottom", read.webView.getMeasuredHeight());
        // Down arrow and page down each scroll by the view height minus 108 pixels, and up arrow
        // scrolls back one step; for a 1000-pixel view the positions are 892, then 1784, then 892.
        key(read.webView, KeyEvent.KEYCODE_DPAD_DOWN);
        int page = read.webView.getScrollY();
        assertEquals(read.webView.getHeight() - 108, page);
        key(read.webView, KeyEvent.KEYCODE_PAGE_DOWN);
        assertEquals(2 * page, read.webView.getScrollY());
        key(read.webView, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(page, read.webView.getScrollY());
        // The reader closes through pause and stop; reopened with no server reachable, it loads
        // the article from cache and returns to the same scrollY.
        c.pause().stop().destroy();
        System.setProperty("dorverio.server", "127.0.0.1:1");
        AppConfig.setLocal("CN");
        IssueReadActivity again = openReader(ISSN, ISSUE, "a1", 1, 3).get();
        waitFor("the article again", () -> page(again).contains("城市夜经济升温"));
        assertEquals(page, again.webView.getScrollY());

        // GoNext loads a2 in the same screen, and the saved log moves to index 2 with a2's title.
        js(again, "read", "GoNext");
        waitFor("the next article", () -> page(again).contains("高铁网络再扩容"));
        waitFor("the progress", () -> AppDao.findReadLog(ISSN, ISSUE).articlesIndex == 2);
        assertEquals("高铁网络再扩容", AppDao.findReadLog(ISSN, ISSUE).articleTitle);

        // GoImage and GoVideo start their screens with the URL passed as the url extra.
        js(again, "read", "GoImage", "http://example.org/a.png");
        assertEquals("http://example.org/a.png", waitForStarted(ImageActivity.class).getStringExtra("url"));
        js(again, "read", "GoVideo", "http://example.org/a.mp4");
        assertEquals("http://example.org/a.mp4", waitForStarted(VideoActivity.class).getStringExtra("url"));

        // GoMenu makes the open catalog jump to the current article, now a2, and finishes the
        // reader.
        js(again, "read", "GoMenu");
        waitFor("the catalog to move", () -> "javascript:gotohash('a2');".equals(shadowOf(muLu.webView).getLastLoadedUrl()));
        waitFor("the reader to close", again::isFinishing);
    }

    @Test
    public void goNextAtTheEndOrWithoutACatalog() throws Exception {
        signIn();
        sync();
        openCatalog(ISSN, ISSUE);
        // At index 3 of 3 there is no next article, so GoNext shows the last-article toast and
        // closes the reader.
        IssueReadActivity last = openReader(ISSN, ISSUE, "a3", 3, 3).get();
        waitFor("the last article", () -> page(last).contains("社区图书馆的新面孔"));
        js(last, "read", "GoNext");
        waitFor("the end toast", () -> "已经是最后一篇".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the reader to close", last::isFinishing);

        // Without the cached catalog, GoNext shows a different toast, and the reader stays open on
        // its current article.
        assertTrue(cached(ISSN, ISSUE, ".mulu").delete());
        IssueReadActivity lost = openReader(ISSN, ISSUE, "a1", 1, 3).get();
        waitFor("the article", () -> page(lost).contains("城市夜经济升温"));
        js(lost, "read", "GoNext");
        waitFor("the no-next toast", () -> "没有找到下一篇，请返回目录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(lost.isFinishing());
        assertTrue(page(lost).contains("城市夜经济升温"));
    }

    @Test
    public void progressOnlyMovesForwardUpToTheCount() throws Exception {
        signIn();
        sync();
        // Traced: a2 at 2 of 3 gives index 2, not finished. a1 at 1 updates articleId but leaves
        // index 2, since the index only rises. a3 at 5 of 3 caps the index at the count, 3, and
        // sets finishRead to 1. a1 with count 4 stores count 4, sets finishRead back to 0 and
        // keeps index 3.
        ArticleRecord r = read(ISSN, ISSUE, "a2", 2, 3);
        assertEquals(2, r.articlesIndex);
        assertEquals(0, r.finishRead);
        r = read(ISSN, ISSUE, "a1", 1, 3);
        assertEquals("a1", r.articleId);
        assertEquals(2, r.articlesIndex);
        r = read(ISSN, ISSUE, "a3", 5, 3);
        assertEquals(3, r.articlesIndex);
        assertEquals(1, r.finishRead);
        r = read(ISSN, ISSUE, "a1", 1, 4);
        assertEquals(4, r.articlesCount);
        assertEquals(0, r.finishRead);
        assertEquals(3, r.articlesIndex);
    }

    @Test
    public void aWrongIssueKeyFindsNoContent() throws Exception {
        signIn();
        sync();
        read(ISSN, ISSUE, "a1", 1, 3);
        // A pushed batch that holds only an issue key still stores it.
        ArticleRecord key = new ArticleRecord();
        key.issnId = ISSN;
        key.issueId = ISSUE;
        // The issue key travels in the articleTitle field of the pushed record.
        key.articleTitle = "0123456789abcdef0123456789abcdef";
        // Saving the batch with push id 9 records it as LastPushLog and replaces the stored issue
        // key. With that key the reader finds no content in the cached .data: it shows the content
        // error toast and never the article text.
        AppDao.savePushBatch("9", new ArrayList<>(), new ArrayList<>(), Collections.singletonList(key));
        assertEquals("9", AppConfig.getPrefs().get("LastPushLog"));
        IssueReadActivity read = openReader(ISSN, ISSUE, "a1", 1, 3).get();
        waitFor("the error", () -> "联网失败:找不到内容数据".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page(read).contains("城市夜经济升温"));
    }

    @Test
    public void aShortDownloadIsRefused() throws Exception {
        // A single-threaded raw HTTP server on a free loopback port. /short declares chunked
        // encoding and Content-Length 100 but sends a 10-byte body; /whole sends Content-Length 10
        // with 10 bytes; any other path sends no length and closes after 10 bytes.
        ServerSocket files = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (true) {
                try (Socket s = files.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    // Only the request path is kept; the header lines are read and dropped up to
                    // the blank line.
                    String path = in.readLine().split(" ")[1];
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    }
                    String reply = path.equals("/short")
                            ? "Transfer-Encoding: chunked\r\nContent-Length: 100\r\n\r\na\r\n0123456789\r\n0\r\n\r\n"
                            : (path.equals("/whole") ? "Content-Length: 10\r\n" : "") + "\r\n0123456789";
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\n" + reply).getBytes("UTF-8"));
                } catch (Exception e) {
                    // Any failure ends the thread, including accept failing once the finally block
                    // closes the socket.
                    return;
                }
            }
        }).start();
        try {
            String base = "http://127.0.0.1:" + files.getLocalPort();
            // getBytesVerified returns null when fewer bytes arrive than Content-Length states; it
            // returns the body when the length matches or no length is sent.
            assertNull(HttpUtils.getBytesVerified(base + "/short"));
            assertEquals("0123456789", new String(HttpUtils.getBytesVerified(base + "/whole"), "UTF-8"));
            assertEquals("0123456789", new String(HttpUtils.getBytesVerified(base + "/open"), "UTF-8"));

            String[] seen = new String[1];
            ResultCallback into = new ResultCallback() {
                @Override
                public void onSuccess(byte[] data) {
                    seen[0] = "ok:" + new String(data);
                }

                @Override
                public void onError(String message) {
                    seen[0] = message;
                }
            };
            // On Result success, Message is treated as a URL to fetch: a short download reaches
            // onError with the retry text, a whole one reaches onSuccess with its bytes. On Result
            // error, Message is passed straight to onError.
            new CommandResponseHandler(into).onSuccess(("{\"Result\":\"success\",\"Message\":\"" + base + "/short\"}").getBytes("UTF-8"));
            assertEquals("网络不好，请下拉刷新重试", seen[0]);
            new CommandResponseHandler(into).onSuccess(("{\"Result\":\"success\",\"Message\":\"" + base + "/whole\"}").getBytes("UTF-8"));
            assertEquals("ok:0123456789", seen[0]);
            new CommandResponseHandler(into).onSuccess("{\"Result\":\"error\",\"Message\":\"该期不存在\"}".getBytes("UTF-8"));
            assertEquals("该期不存在", seen[0]);
        } finally {
            files.close();
        }
    }
}
