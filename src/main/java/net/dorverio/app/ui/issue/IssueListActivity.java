/*
 * Shows one magazine's issues in a three-column grid, under a header with the magazine name,
 * current issue name, cover and up to three source tabs. initContent reads the magazine id from
 * the launching intent and looks the magazine up through MagazineService. It then builds the
 * header and adapter and posts a first refresh. onRefresh sends a sync command whose result comes
 * back to a main-thread Handler, which reports the outcome, clears the source filter and stops the
 * spinner. Tapping an issue opens IssueMuLuActivity for that issue.
 */
package net.dorverio.app.ui.issue;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.facebook.drawee.view.SimpleDraweeView;

import net.dorverio.app.AppConfig;
import net.dorverio.app.R;
import net.dorverio.app.adapter.IssueListAdapter;
import net.dorverio.app.model.MagazineIssn;
import net.dorverio.app.model.MagazineIssue;
import net.dorverio.app.net.RequestParams;
import net.dorverio.app.net.api.RemoteApi;
import net.dorverio.app.service.IssueSyncCallback;
import net.dorverio.app.service.MagazineService;
import net.dorverio.app.ui.fragment.BaseActivity;
import net.dorverio.app.ui.widget.PaddingItemDecoration;

public class IssueListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shared with the header tab listeners and the refresh handler, which cast it to
     * IssueListAdapter to change the source filter.
     */
    protected BaseQuickAdapter adapter;
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;

    /**
     * Set from the "IssnID" extra in initContent, and onRefresh sends it as the IssnID parameter,
     * so initContent has to run before any refresh.
     */
    private String issnId = "";
    /**
     * Each character is one source code, and the tab row uses at most the first three characters.
     */
    private String sourceCode = "";

    @Override
    public final void setContentLayout() {
        setContentView(R.layout.issue_issuelist_activity);
    }

    @Override
    public final void initContent() {
        issnId = getIntent().getStringExtra("IssnID");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);

        // initContent reads this magazine's fields directly, so the intent's id has to name a
        // magazine that MagazineService knows.
        MagazineIssn magazine = MagazineService.getMagazine(issnId);
        title = magazine.magazineName;

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.addItemDecoration(new PaddingItemDecoration());
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));

        sourceCode = magazine.source;
        adapter = new IssueListAdapter(issnId, "");
        adapter.openLoadAnimation();

        // Inflated with no parent because it is handed to the adapter as a header view further
        // down.
        final View header = getLayoutInflater().inflate(R.layout.issue_issuelist_head, null);

        // One color marks the selected source tab and the other marks the rest. Each tab listener
        // recolors all three tabs, so only the clicked one carries the highlight.
        final int SourceTxtColor = getResources().getColor(R.color.app_red);
        final int UnSourceTxtColor = getResources().getColor(R.color.app_for_foottabtxt);

        ((TextView) header.findViewById(R.id.head_name)).setText(magazine.magazineName);
        ((TextView) header.findViewById(R.id.head_price)).setText("5金/期");
        ((TextView) header.findViewById(R.id.head_issuename)).setText(magazine.issueName);
        // The cover comes from the magazine's own issn and current issue ids, not from an issue in
        // the list.
        Uri uri = Uri.parse(AppConfig.getCoverSmallUrl(magazine.issnId, magazine.issueId));
        ((SimpleDraweeView) header.findViewById(R.id.head_cover)).setImageURI(uri);

        View headLayout = header.findViewById(R.id.head_ly);

        // Zero or one source characters hide the whole tab row, so tabs appear only when there are
        // at least two sources to choose between. Example: "A" hides the row, while "AB" shows
        // tabs 1 and 2 and leaves tab 3 invisible.
        if (sourceCode.length() <= 1) {
            headLayout.setVisibility(View.GONE);
        } else {
            headLayout.setVisibility(View.VISIBLE);
            // Tab 3 maps to the third character, tab 2 to the second and tab 1 to the first. A
            // click sets that one character as the adapter's filter. A longer string still gives
            // only three tabs.
            if (sourceCode.length() >= 3) {
                TextView sourceView = ((TextView) header.findViewById(R.id.head_ly3));
                sourceView.setText("来源" + sourceCode.substring(2, 3));
                sourceView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((IssueListAdapter) adapter).setSourceFilter(sourceCode.substring(2, 3));
                        ((TextView) header.findViewById(R.id.head_ly3)).setTextColor(SourceTxtColor);
                        ((TextView) header.findViewById(R.id.head_ly2)).setTextColor(UnSourceTxtColor);
                        ((TextView) header.findViewById(R.id.head_ly1)).setTextColor(UnSourceTxtColor);
                    }
                });
            } else
                ((TextView) header.findViewById(R.id.head_ly3)).setVisibility(View.INVISIBLE);

            // INVISIBLE instead of GONE keeps the tab's space in the layout, so the visible tabs
            // keep their positions.
            if (sourceCode.length() >= 2) {
                TextView sourceView = ((TextView) header.findViewById(R.id.head_ly2));
                sourceView.setText("来源" + sourceCode.substring(1, 2));
                sourceView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((IssueListAdapter) adapter).setSourceFilter(sourceCode.substring(1, 2));
                        ((TextView) header.findViewById(R.id.head_ly3)).setTextColor(UnSourceTxtColor);
                        ((TextView) header.findViewById(R.id.head_ly2)).setTextColor(SourceTxtColor);
                        ((TextView) header.findViewById(R.id.head_ly1)).setTextColor(UnSourceTxtColor);
                    }
                });
            } else
                ((TextView) header.findViewById(R.id.head_ly2)).setVisibility(View.INVISIBLE);

            // Inside this branch the length is at least two, so tab 1 is always set up here.
            if (sourceCode.length() > 0) {
                TextView sourceView = ((TextView) header.findViewById(R.id.head_ly1));
                sourceView.setText("来源" + sourceCode.substring(0, 1));
                sourceView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((IssueListAdapter) adapter).setSourceFilter(sourceCode.substring(0, 1));
                        ((TextView) header.findViewById(R.id.head_ly3)).setTextColor(UnSourceTxtColor);
                        ((TextView) header.findViewById(R.id.head_ly2)).setTextColor(UnSourceTxtColor);
                        ((TextView) header.findViewById(R.id.head_ly1)).setTextColor(SourceTxtColor);
                    }
                });
            }
        }

        adapter.addHeaderView(header);
        recyclerView.setAdapter(adapter);

        // Opens the catalog for the tapped issue, passing its ids under the same extra keys that
        // IssueMuLuActivity reads.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {

            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The listener's position is passed straight to getItem, and the item is cast to
                // MagazineIssue.
                MagazineIssue issue = (MagazineIssue) adapter.getItem(position);

                Intent intent = new Intent();
                intent.setClass(context, IssueMuLuActivity.class);
                intent.putExtra("IssnID", issue.issnId);
                intent.putExtra("IssueID", issue.issueId);
                context.startActivity(intent);
            }
        });

        // Posting defers the first refresh until the view's queue runs after setup finishes. It
        // then shows the spinner and starts the same sync as a pull-to-refresh.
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
        // Created on the main thread, so handleMessage runs there. A negative what is a failure;
        // otherwise it is the number of issues updated. On success the list reloads under the
        // chosen source filter, and the spinner stops either way.
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Example: what = 3 shows an "updated 3" toast and resets the filter, while what =
                // -1 shows only the failure toast.
                if (msg.what < 0)
                    Toast.makeText(context, "刷新失败,请稍候重试", Toast.LENGTH_SHORT).show();
                else {
                    Toast.makeText(context, "已更新" + Integer.toString(msg.what) + "本", Toast.LENGTH_SHORT).show();
                    ((IssueListAdapter) adapter).setSourceFilter("");
                }
                // Runs on both branches, so the spinner started by initContent or by a pull stops
                // as soon as a result message arrives.
                refreshLayout.setRefreshing(false);
            }
        };

        // IssueSyncCallback is given the handler, which is where the updated count or the failure
        // value arrives. The request asks for the magazine's issues by IssnID.
        IssueSyncCallback callback = new IssueSyncCallback(handler);
        RequestParams params = new RequestParams();
        params.put("Command", "getMagazineIssn");
        params.put("IssnID", this.issnId);
        RemoteApi.postCommand("GetCommand", params, callback);
    }
}
