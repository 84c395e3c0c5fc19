/*
 * Fills the read history with two real reads and one local log, then opens the home screen on its
 * first page. It checks that rows show issue names, titles and percentages, that tapping a title
 * reopens the article through the catalog, and that deleting a row removes the log, the issue's
 * cached files and the server's record.
 */
package net.dorverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.dorverio.app.data.AppDao;
import net.dorverio.app.model.ArticleRecord;
import net.dorverio.app.ui.HomeActivity;
import net.dorverio.app.ui.issue.IssueMuLuActivity;
import net.dorverio.app.ui.issue.IssueReadActivity;
import net.dorverio.app.ui.shelf.ShelfFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The 书架 page's read history.
 */
public class ShelfTest extends AppTest {

    /**
     * Finds a visible row by the end of its ReadTime text, since that text ends with the progress
     * mark; missing rows fail the test.
     */
    private static View row(RecyclerView list, String readTime) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView time = list.getChildAt(i).findViewById(R.id.ReadTime);
            if (time != null && time.getText().toString().endsWith(readTime)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + readTime);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void shelfShowsProgressReopensAndDeletes() throws Exception {
        signIn();
        sync();
        // a2 of 3 in one magazine and the last article of another; the server must hold both logs
        // before the shelf is read.
        ReaderTest.read("101", "201644", "a2", 2, 3);
        ReaderTest.read("102", "20161125", "a3", 3, 3);
        waitFor("the server's logs", () -> ReaderTest.serverLogs("101").contains("201644")
                && ReaderTest.serverLogs("102").contains("20161125"));
        // A log saved only locally, with title 未读 and no progress, still counts as a row.
        ArticleRecord shared = new ArticleRecord();
        shared.issnId = "104";
        shared.issueId = "201610";
        shared.articleTitle = "未读";
        AppDao.saveReadLog(shared);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.home_pager);
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        ShelfFragment shelf = (ShelfFragment) pager.getAdapter().instantiateItem(pager, 0);
        RecyclerView list = shelf.getView().findViewById(R.id.rv_list);
        assertEquals(3, shelf.adapter.getData().size());
        // 2 of 3 articles shows as 66%, so the percentage is truncated rather than rounded, while
        // a finished issue shows 读完.
        View reading = row(list, " 66%");
        assertEquals("环球视野2016年第44期", text(reading, R.id.IssueName));
        assertEquals("高铁网络再扩容", text(reading, R.id.ReadTitle));
        assertEquals("晨光日报", text(row(list, " 读完"), R.id.IssueName).substring(0, 4));

        // The title tap opens the catalog with ArticleID a2; that catalog, once set up, starts the
        // reader for a2 with the article title as an extra.
        tap(list, reading.findViewById(R.id.ReadTitle));
        Intent catalog = waitForStarted(IssueMuLuActivity.class);
        assertEquals("a2", catalog.getStringExtra("ArticleID"));
        Robolectric.buildActivity(IssueMuLuActivity.class, catalog).setup();
        Intent article = waitForStarted(IssueReadActivity.class);
        assertEquals("101/201644/a2/高铁网络再扩容", article.getStringExtra("IssnID") + "/" + article.getStringExtra("IssueID")
                + "/" + article.getStringExtra("ArticleID") + "/" + article.getStringExtra("ArticleTitle"));

        // Deleting removes the local log and both cached files of that issue only, and the server
        // later drops its log too.
        tap(list, reading.findViewById(R.id.btnShuJiaDel));
        assertNull(AppDao.findReadLog("101", "201644"));
        assertFalse(ReaderTest.cached("101", "201644", ".mulu").exists());
        assertFalse(ReaderTest.cached("101", "201644", ".data").exists());
        assertTrue(ReaderTest.cached("102", "20161125", ".data").exists());
        assertEquals(2, shelf.adapter.getData().size());
        waitFor("the server to forget", () -> !ReaderTest.serverLogs("101").contains("201644"));
        assertTrue(ReaderTest.serverLogs("102").contains("20161125"));
    }
}
