/*
 * Tests the magazine page built by HomeActivity: the latest tab's sync, paging and cell taps, the
 * category tab's filters and follow button against the server, the subscribed tab's read labels,
 * and the back-to-top dot. The last four tests call MagazineSyncCallback, AppDao and
 * MagazineService directly to pin down batch validation, latest-issue selection, prefix matching
 * and list ordering. Data comes either from the StubServer through sync() or from local rows
 * written by save() through AppDao.saveSyncBatch. Because the server is shared, any server setting
 * a test changes must be restored.
 */
package net.dorverio.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dorverio.app.data.AppDao;
import net.dorverio.app.model.ArticleRecord;
import net.dorverio.app.model.MagazineIssn;
import net.dorverio.app.model.MagazineIssue;
import net.dorverio.app.service.MagazineService;
import net.dorverio.app.service.MagazineSyncCallback;
import net.dorverio.app.ui.HomeActivity;
import net.dorverio.app.ui.issue.IssueListActivity;
import net.dorverio.app.ui.issue.IssueMuLuActivity;
import net.dorverio.app.ui.magazine.CategoryFragment;
import net.dorverio.app.ui.magazine.MagazineTabsFragment;
import net.dorverio.app.ui.magazine.ReadingFragment;
import net.dorverio.app.ui.magazine.SubscribeFragment;
import net.dorverio.app.ui.wode.BanBenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The 杂志 page's latest, category and subscribed tabs and its back-to-top dot,
 * then the sync, paging and list rules they rest on.
 */
public class MagazineTabsTest extends AppTest {

    @Test
    public void latestTabSyncsPagesInMoreAndOpensAnIssue() throws Exception {
        // Seven local magazines with one issue each, plus the six server magazines (4 + 2 rows in
        // the latest-issues test), give 13 latest rows. The list pages them as 6, 12 and finally
        // 13.
        seedOldIssues(7);
        MagazineTabsFragment tabs;
        // A server version above the app's makes the app open BanBenActivity. The finally block
        // restores the stub's usual version so later tests on the shared server are unaffected.
        server.setLatestVersion(AppConfig.versionCode + 1, "v2.130");
        try {
            tabs = tabs();
            waitFor("the sync toast", () -> "已更新14本".equals(ShadowToast.getTextOfLatestToast()));
            waitForStarted(BanBenActivity.class);
        } finally {
            server.setLatestVersion(20161129, "v2.129");
        }
        ReadingFragment latest = (ReadingFragment) shown(tabs);
        RecyclerView list = latest.recyclerView;
        assertEquals(6, latest.adapter.getData().size());
        // Row 1 is the first issue because position 0 is the header; its cover has to load before
        // scrolling on.
        SimpleDraweeView cover = row(list, 1).findViewById(R.id.MagazineIssueCover);
        waitFor("the cover", () -> cover.getHierarchy().hasImage());
        // Scrolling to the first unloaded position loads the next page of six.
        list.scrollToPosition(6);
        waitFor("the second page", () -> latest.adapter.getData().size() == 12);
        list.scrollToPosition(12);
        waitFor("the last page", () -> latest.adapter.getData().size() == 13);
        // Scrolling past the thirteenth row must not load more, since no rows are left.
        list.scrollToPosition(13);
        idle();
        assertEquals(13, latest.adapter.getData().size());
        list.scrollToPosition(0);
        // The first latest row belongs to magazine 102, the newest issue in the latest-issues
        // order.
        tap(list, row(list, 1));
        Intent opened = waitForStarted(IssueMuLuActivity.class);
        assertEquals("102", opened.getStringExtra("IssnID"));
        assertEquals("20161128", opened.getStringExtra("IssueID"));
    }

    @Test
    public void categoryButtonsFollowUnfollowAndOpenAMagazine() throws Exception {
        // Following needs a registered user, so a fresh phone is signed in before the sync.
        signIn();
        sync();
        MagazineTabsFragment tabs = tabs();
        // button2_layout switches to the category tab.
        tabs.getView().findViewById(R.id.button2_layout).performClick();
        CategoryFragment category = (CategoryFragment) shown(tabs);
        View bar = category.adapter.getHeaderLayout();
        TextView end = category.adapter.getFooterLayout().findViewById(R.id.loadendtip);
        // btn_class_caijing lists only 103 with the end footer. btn_class_yule lists nothing and
        // shows the other footer text. btn_class_dingyue is still empty before any follow.
        bar.findViewById(R.id.btn_class_caijing).performClick();
        assertEquals(Arrays.asList("103"), issns(category.adapter));
        assertEquals("-- The End --", end.getText().toString());
        bar.findViewById(R.id.btn_class_yule).performClick();
        assertTrue(category.adapter.getData().isEmpty());
        assertEquals("-- 整理中，稍后呈现 --", end.getText().toString());
        bar.findViewById(R.id.btn_class_dingyue).performClick();
        assertTrue(category.adapter.getData().isEmpty());
        assertEquals("-- The End --", end.getText().toString());

        bar.findViewById(R.id.btn_class_xinwen).performClick();
        RecyclerView list = category.recyclerView;
        TextView count = row(list, 1).findViewById(R.id.FollowNum);
        int before = Integer.parseInt(count.getText().toString());
        // The count field first shows 订阅成功, then the server's new count, and the follow must also
        // be recorded on the server.
        tap(list, row(list, 1).findViewById(R.id.btnDingYue));
        assertEquals("订阅成功", count.getText().toString());
        waitFor("the new count", () -> String.valueOf(before + 1).equals(count.getText().toString()));
        waitFor("the follow on the server", () -> serverFollow("101") == 1);

        // The subscribed filter now lists 101 with the raised count. Tapping again shows 已取消,
        // drops the row and restores the old count on the server too.
        bar.findViewById(R.id.btn_class_dingyue).performClick();
        assertEquals(Arrays.asList("101"), issns(category.adapter));
        TextView mine = row(list, 1).findViewById(R.id.FollowNum);
        assertEquals(String.valueOf(before + 1), mine.getText().toString());
        tap(list, row(list, 1).findViewById(R.id.btnDingYue));
        assertEquals("已取消", mine.getText().toString());
        waitFor("我的 to drop it", () -> category.adapter.getData().isEmpty());
        assertEquals(String.valueOf(before), mine.getText().toString());
        waitFor("the unfollow on the server", () -> serverFollow("101") == 0);

        // Following and then unfollowing from the category list moves the same row's count up by
        // one and back.
        bar.findViewById(R.id.btn_class_xinwen).performClick();
        TextView same = row(list, 1).findViewById(R.id.FollowNum);
        tap(list, row(list, 1).findViewById(R.id.btnDingYue));
        waitFor("the count after following", () -> String.valueOf(before + 1).equals(same.getText().toString()));
        tap(list, row(list, 1).findViewById(R.id.btnDingYue));
        assertEquals("已取消", same.getText().toString());
        waitFor("the count after unfollowing", () -> String.valueOf(before).equals(same.getText().toString()));

        // Tapping the row background rather than the follow button opens 103's issue list.
        bar.findViewById(R.id.btn_class_caijing).performClick();
        tap(list, row(list, 1).findViewById(R.id.bgLayout));
        assertEquals("103", waitForStarted(IssueListActivity.class).getStringExtra("IssnID"));
    }

    @Test
    public void subscribedTabShowsFollowedIssuesReadOrUnread() throws Exception {
        sync();
        // Follows and the read log are written locally only. 104's issue 201610 is marked read,
        // which shows that read state is matched on both the magazine and the issue id.
        MagazineService.setFollowed("104", true);
        MagazineService.setFollowed("105", true);
        ArticleRecord read = new ArticleRecord();
        read.issnId = "104";
        read.issueId = "201610";
        read.updateTime = System.currentTimeMillis();
        AppDao.saveReadLog(read);
        MagazineTabsFragment tabs = tabs();
        tabs.getView().findViewById(R.id.button3_layout).performClick();
        SubscribeFragment subscribed = (SubscribeFragment) shown(tabs);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < subscribed.adapter.getData().size(); i++) {
            MagazineIssue issue = (MagazineIssue) subscribed.adapter.getItem(i);
            // Item i sits at position i + 1 because of the header row.
            TextView label = row(subscribed.recyclerView, i + 1).findViewById(R.id.IsReaded);
            rows.add(issue.issnId + "/" + issue.issueId + " " + label.getText());
        }
        assertEquals(Arrays.asList("105/201611 未读", "104/201611 未读", "105/201610 未读", "104/201610 已读"), rows);
    }

    @Test
    public void backToTopDotShowsPastTheThresholdAndHidesOnTopOrTabSwitch() throws Exception {
        // The same 13-row list as the latest test, long enough to scroll past the dot's threshold.
        seedOldIssues(7);
        MagazineTabsFragment tabs = tabs();
        waitFor("the sync toast", () -> "已更新14本".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView list = ((ReadingFragment) shown(tabs)).recyclerView;
        View dot = tabs.getView().findViewById(R.id.dotImg);
        assertEquals(View.GONE, dot.getVisibility());
        list.smoothScrollToPosition(12);
        waitFor("the dot", () -> dot.getVisibility() == View.VISIBLE);
        // Replays a drag, settle and idle sequence through RecyclerView's non-public
        // setScrollState; the dot must stay visible while the list is still scrolled down.
        for (int state : new int[]{RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING, RecyclerView.SCROLL_STATE_IDLE}) {
            ReflectionHelpers.callInstanceMethod(list, "setScrollState", ClassParameter.from(int.class, state));
        }
        assertEquals(View.VISIBLE, dot.getVisibility());
        // button4_layout scrolls the list back to the top; once it is at position 0 and idle, the
        // dot must be hidden.
        tabs.getView().findViewById(R.id.button4_layout).performClick();
        waitFor("the top", () -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 0
                && list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(View.GONE, dot.getVisibility());
        list.smoothScrollToPosition(12);
        waitFor("the dot again", () -> dot.getVisibility() == View.VISIBLE);
        // Switching to the category tab hides the dot at once.
        tabs.getView().findViewById(R.id.button2_layout).performClick();
        assertEquals(View.GONE, dot.getVisibility());
        assertTrue(shown(tabs) instanceof CategoryFragment);
    }

    @Test
    public void syncSavesAWholeBatchOrNothingAndKeepsItsMarkers() throws Exception {
        // MIN_VALUE means no message yet; each onSuccess below is followed by idle so the handler
        // runs.
        int[] what = {Integer.MIN_VALUE};
        MagazineSyncCallback callback = new MagazineSyncCallback(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        });
        // One magazine without LastUpdate rejects the whole batch. The valid 801 is not saved, the
        // handler gets 0, Last stays unset, and the differing ServerVersion still flags an update.
        JSONObject broken = magazine("802", "B", "测试", 1, 0, 1);
        broken.remove("LastUpdate");
        callback.onSuccess(batch("20161130", "5", new JSONArray().put(magazine("801", "A", "测试", 1, 0, 1)).put(broken),
                new JSONArray()));
        idle();
        assertEquals(0, what[0]);
        assertNull(MagazineService.getMagazine("801"));
        assertNull(AppConfig.getPrefs().get("Last"));
        assertTrue(AppConfig.hasUpdate());

        // An IssueList entry that is not an object also rejects the batch, including its valid
        // magazine.
        callback.onSuccess(batch("", "6", new JSONArray().put(magazine("801", "A", "测试", 1, 0, 1)),
                new JSONArray().put("not an issue")));
        idle();
        assertNull(MagazineService.getMagazine("801"));
        assertNull(AppConfig.getPrefs().get("Last"));

        // An empty batch is accepted: Last becomes "7", and hasUpdate stays true.
        callback.onSuccess(batch("", "7", new JSONArray(), new JSONArray()));
        idle();
        assertEquals("7", AppConfig.getPrefs().get("Last"));
        assertTrue(AppConfig.hasUpdate());

        // A ServerVersion equal to versionCode clears the update flag. The one-magazine, one-issue
        // batch is saved, and the handler receives 1.
        callback.onSuccess(batch(String.valueOf(AppConfig.versionCode), "8",
                new JSONArray().put(magazine("801", "A", "测试", 1, 0, 1)), new JSONArray().put(issue("801", "x", 1))));
        idle();
        assertEquals(1, what[0]);
        assertEquals("A", MagazineService.getMagazine("801").magazineName);
        assertEquals("8", AppConfig.getPrefs().get("Last"));
        assertFalse(AppConfig.hasUpdate());
    }

    @Test
    public void latestIssuesAreEachMagazinesNewestAndSourcesMatchByFirstCharacter() throws Exception {
        // Latest issues hold one row per magazine and are paged by offset and count: four rows,
        // then the remaining two.
        sync();
        assertEquals(Arrays.asList("102/20161128", "101/201646", "105/201611", "104/201611"),
                keys(MagazineService.getLatestIssues(0, 4)));
        assertEquals(Arrays.asList("103/A201611", "106/201611"), keys(MagazineService.getLatestIssues(4, 4)));
        // Of 801's two local issues, only the one with UpdateTime 200 is kept. The small
        // UpdateTime values put these rows after the six server rows, hence offset 6.
        save(new ArrayList<>(), Arrays.asList(issue("801", "old", 100), issue("802", "only", 100), issue("801", "new", 200)));
        assertEquals(Arrays.asList("801/new", "802/only"), keys(MagazineService.getLatestIssues(6, 4)));

        // Only the prefix's first character is matched: AB finds both A issues, B2016 finds the B
        // issue, and an empty prefix finds all three.
        assertEquals(Arrays.asList("103/A201611", "103/A201610"), keys(MagazineService.getIssuesByPrefix("103", "AB")));
        assertEquals(Arrays.asList("103/B201610"), keys(MagazineService.getIssuesByPrefix("103", "B2016")));
        assertEquals(3, MagazineService.getIssuesByPrefix("103", "").size());
        // Quote characters in the issn and prefix return an empty list.
        assertTrue(MagazineService.getIssuesByPrefix("103'", "'").isEmpty());
    }

    @Test
    public void magazineListsPutFollowedFirstAndNumberTheirRows() throws Exception {
        // Four magazines share class 测试: 803 is followed, 804 has 90 followers, and 802 and 801
        // tie at 50. 805 is a followed magazine in another class.
        save(Arrays.asList(magazine("801", "Beta", "测试", 50, 0, 300), magazine("802", "Alpha", "测试", 50, 0, 100),
                magazine("803", "Gamma", "测试", 10, 1, 100), magazine("804", "Delta", "测试", 90, 0, 100),
                magazine("805", "Omega", "其他", 5, 1, 200)), new ArrayList<>());
        List<MagazineIssn> byClass = MagazineService.getMagazineList("测试");
        List<String> rows = new ArrayList<>();
        for (MagazineIssn m : byClass) {
            rows.add(m.reserved + " " + m.issnId);
        }
        // Followed comes first, then more followers, and the tie puts 802 before 801. reserved
        // holds the 1-based row number.
        assertEquals(Arrays.asList("1 803", "2 804", "3 802", "4 801"), rows);
        rows.clear();
        for (MagazineIssn m : MagazineService.getMagazineList("我的")) {
            rows.add(m.reserved + " " + m.issnId);
        }
        // 我的 lists only followed magazines, across classes, with 805 before 803 and rows
        // renumbered from 1.
        assertEquals(Arrays.asList("1 805", "2 803"), rows);
    }

    /**
     * Builds HomeActivity and asks its pager's adapter for page 1, the magazine tabs fragment.
     */
    private static MagazineTabsFragment tabs() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        ViewPager pager = home.findViewById(R.id.home_pager);
        return (MagazineTabsFragment) pager.getAdapter().instantiateItem(pager, 1);
    }

    /**
     * The tab content lives in frameLayout in the child fragment manager; idling first lets a
     * pending tab switch commit.
     */
    private static Fragment shown(MagazineTabsFragment tabs) {
        idle();
        return tabs.getChildFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /**
     * Waits until the row at this position is laid out; position 0 is the adapter header.
     */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        idle();
        waitFor("row " + position, () -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> issns(BaseQuickAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (Object m : adapter.getData()) {
            ids.add(((MagazineIssn) m).issnId);
        }
        return ids;
    }

    private static List<String> keys(List<MagazineIssue> issues) {
        List<String> keys = new ArrayList<>();
        for (MagazineIssue i : issues) {
            keys.add(i.issnId + "/" + i.issueId);
        }
        return keys;
    }

    /**
     * Reads IsFollow from the first Magazine entry of the server's reply. Checked exceptions
     * become AssertionError so the call fits a BooleanSupplier.
     */
    private static int serverFollow(String issn) {
        try {
            return serverMagazine(issn).getJSONArray("Magazine").getJSONObject(0).getInt("IsFollow");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Issn "9" + i and matching issue ids give count distinct magazines with one issue each, with
     * UpdateTime 1000 + i.
     */
    private static void seedOldIssues(int count) throws Exception {
        List<JSONObject> issues = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            issues.add(issue("9" + i, "2015" + i, 1000 + i));
        }
        save(new ArrayList<>(), issues);
    }

    /**
     * Writes rows straight into the local store through saveSyncBatch with an empty version and no
     * read logs, without contacting the server.
     */
    private static void save(List<JSONObject> magazines, List<JSONObject> issues) {
        List<MagazineIssn> m = new ArrayList<>();
        for (JSONObject o : magazines) {
            m.add(new MagazineIssn(o));
        }
        List<MagazineIssue> i = new ArrayList<>();
        for (JSONObject o : issues) {
            i.add(new MagazineIssue(o));
        }
        AppDao.saveSyncBatch("", m, i, new ArrayList<>());
    }

    /**
     * Builds a magazine in the server's field names; followed becomes IsFollow and updated becomes
     * LastUpdate.
     */
    private static JSONObject magazine(String issn, String name, String cls, int followers, int followed, long updated)
            throws Exception {
        return new JSONObject().put("IssnID", issn).put("MagazineName", name).put("MagazineClassName", cls)
                .put("IssueNum", 1).put("LastUpdate", updated).put("FollowNum", followers).put("Description", "")
                .put("Info", "").put("IsFollow", followed).put("IssueID", "x").put("IssueName", "x").put("LaiYuan", "");
    }

    /**
     * Builds an issue in the server's field names, with updated as its UpdateTime.
     */
    private static JSONObject issue(String issn, String id, long updated) throws Exception {
        return new JSONObject().put("IssnID", issn).put("IssueID", id).put("IssueName", id).put("OrderNum", 1)
                .put("LogTime", "2015-01-01").put("UpdateTime", updated).put("ArticleNum", 1).put("CoverTitle", id)
                .put("Year", 2015).put("ReadNum", 0);
    }

    /**
     * Encodes a sync reply as UTF-8 JSON bytes, the form onSuccess receives, with an empty
     * ReadLogList.
     */
    private static byte[] batch(String version, String last, JSONArray magazines, JSONArray issues) throws Exception {
        return new JSONObject().put("ServerVersion", version).put("Magazine", magazines).put("IssueList", issues)
                .put("ReadLogList", new JSONArray()).put("Last", last).toString().getBytes(UTF_8);
    }
}
