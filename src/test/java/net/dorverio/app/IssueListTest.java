/*
 * Syncs the server's magazines, opens IssueListActivity for magazine 103 and checks its header and
 * three issues. It also checks that the two source buttons narrow the list by issue-id prefix, and
 * that tapping a cell starts IssueMuLuActivity with the magazine and issue ids.
 */
package net.dorverio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dorverio.app.model.MagazineIssue;
import net.dorverio.app.ui.issue.IssueListActivity;
import net.dorverio.app.ui.issue.IssueMuLuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * One magazine's issue list, its source buttons, its refresh and its cells.
 */
public class IssueListTest extends AppTest {

    @Test
    public void sourceButtonsFilterTheRefreshedListAndACellOpensTheCatalog() throws Exception {
        sync();
        // Kept so the test can prove that opening the issue list leaves the sync marker unchanged.
        String last = AppConfig.getPrefs().get("Last");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), IssueListActivity.class).putExtra("IssnID", "103");
        IssueListActivity activity = Robolectric.buildActivity(IssueListActivity.class, start).setup().get();
        // The screen's own refresh announces three issues by toast; waiting for it also waits for
        // the list to fill.
        waitFor("the refresh toast", () -> "已更新3本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(last, AppConfig.getPrefs().get("Last"));
        assertEquals("财经观察", ((TextView) activity.findViewById(R.id.headTitle)).getText().toString());
        assertEquals("财经观察", text(activity, R.id.head_name));
        assertEquals("来源A", text(activity, R.id.head_ly1));
        assertEquals("来源B", text(activity, R.id.head_ly2));
        // Magazine 103 has only two sources, so the third button is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.head_ly3).getVisibility());

        RecyclerView list = activity.findViewById(R.id.rv_list);
        assertEquals(3, ids(list).size());
        shadowOf(Looper.getMainLooper()).idle();
        MagazineIssue first = (MagazineIssue) ((BaseQuickAdapter) list.getAdapter()).getItem(0);
        // Position 0 is the adapter's header, so position 1 shows item 0; the cell shows a
        // shortened form of the model's issueName.
        assertEquals("16年11月（上海版）", ((TextView) list.getLayoutManager().findViewByPosition(1).findViewById(R.id.MagazineIssueName)).getText().toString());
        assertEquals("2016年11月（上海版）", first.issueName);
        // Source B keeps only B201610; source A brings back both A issues in their listed order.
        activity.findViewById(R.id.head_ly2).performClick();
        assertEquals(Arrays.asList("B201610"), ids(list));
        activity.findViewById(R.id.head_ly1).performClick();
        assertEquals(Arrays.asList("A201611", "A201610"), ids(list));

        shadowOf(Looper.getMainLooper()).idle();
        // With the A filter, position 2 (after the header at 0) holds A201610, the id the started
        // intent must carry.
        tap(list, list.getLayoutManager().findViewByPosition(2));
        Intent opened = waitForStarted(IssueMuLuActivity.class);
        assertEquals("103", opened.getStringExtra("IssnID"));
        assertEquals("A201610", opened.getStringExtra("IssueID"));
    }

    private static String text(IssueListActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (Object issue : ((BaseQuickAdapter) list.getAdapter()).getData()) {
            ids.add(((MagazineIssue) issue).issueId);
        }
        return ids;
    }
}
