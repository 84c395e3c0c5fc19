/*
 * Lists the latest magazine issues from MagazineService in pages, and refreshes them by posting a
 * "getMagazine" command to the server. createAdapter sets up paging and row clicks, and schedules
 * a first refresh half a second later. onRefresh sends the command; when the result message
 * arrives, it reloads the first page and may open BanBenActivity. onLoadMoreRequested appends the
 * next page from the local service.
 */
package net.dorverio.app.ui.magazine;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.List;

import net.dorverio.app.AppConfig;
import net.dorverio.app.R;
import net.dorverio.app.adapter.LatestMagazineAdapter;
import net.dorverio.app.model.MagazineIssue;
import net.dorverio.app.net.RequestParams;
import net.dorverio.app.net.api.RemoteApi;
import net.dorverio.app.service.MagazineSyncCallback;
import net.dorverio.app.service.MagazineService;
import net.dorverio.app.ui.fragment.BaseListFragment;
import net.dorverio.app.ui.issue.IssueMuLuActivity;
import net.dorverio.app.ui.wode.BanBenActivity;

public final class ReadingFragment extends BaseListFragment {

    @Override
    public void createAdapter() {
        adapter = new LatestMagazineAdapter((byte) 0);
        adapter.openLoadAnimation();
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(this);
        // Load-more is armed with 6; onLoadMoreRequested reads its page size back from the
        // adapter.
        adapter.openLoadMore(6);

        View headView = layoutInflater.inflate(R.layout.app_headview_info, null);
        TextView tv = (TextView) headView.findViewById(R.id.headTitle);
        tv.setText("阅闻？阅读你的光荣之路。");
        adapter.addHeaderView(headView);

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Tapping a row opens IssueMuLuActivity with both the magazine's IssnID and the
                // issue's IssueID.
                MagazineIssue magazineIssue = (MagazineIssue) baseQuickAdapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(context, IssueMuLuActivity.class);
                intent.putExtra("IssnID", magazineIssue.issnId);
                intent.putExtra("IssueID", magazineIssue.issueId);
                context.startActivity(intent);
            }
        });

        // Delayed by 500 ms, with the spinner turned on first, so the first sync looks like a user
        // pull-to-refresh.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        }, 500);
    }

    @Override
    public void initData() {
        rootView = layoutInflater.inflate(R.layout.basefragment_list, container, false);
    }
    
    @Override
    public void onLoadMoreRequested() {
        // Posting to recyclerView runs the loading on a later turn of the UI thread rather than
        // inside the adapter's own callback.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                LatestMagazineAdapter la = (LatestMagazineAdapter) adapter;
                // The offset is the number of rows already held. With 12 rows and page size 6,
                // rows 12 to 17 are requested; if only 4 come back, 4 != 6, so loadComplete stops
                // further requests. A full page keeps load-more open, even if it happens to be the
                // last one.
                int startIndex = la.getData().size();
                int size = la.getPageSize();
                List<MagazineIssue> list = MagazineService.getLatestIssues(startIndex, size);
                boolean hasNext = list.size() == size;
                la.addData(list);

                if (!hasNext) {
                    // 已有全部数据，不用再显示加载更多，显示已经是全部
                    la.loadComplete();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // "Last" holds the value from the previous sync; when it is missing or empty, "0" is sent
        // instead.
        String serverVersionInfo = AppConfig.getPrefs().get("Last");

        if(serverVersionInfo == null || serverVersionInfo.equals("")) {
            // 第一次更新前设为0
            serverVersionInfo = "0";
        }

        // 发送刷新命令
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The handler is created with no looper argument on the thread calling onRefresh,
                // so its messages are handled there. msg.what carries the count of new issues, and
                // a negative value marks a failed sync.
                int count = msg.what;
                if (count < 0) {
                    Toast toast = Toast.makeText(context, "刷新失败,请稍候重试", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(context, "已更新" + Integer.toString(count) + "本", Toast.LENGTH_SHORT);
                    toast.show();
                    LatestMagazineAdapter la = (LatestMagazineAdapter) adapter;
                    // The first page is reloaded using the adapter's static startIndex and
                    // pageSize. setNewData replaces the list, so rows from earlier load-more calls
                    // are dropped, and paging is re-armed with 6.
                    List<MagazineIssue> list = MagazineService.getLatestIssues(LatestMagazineAdapter.startIndex, LatestMagazineAdapter.pageSize);
                    la.setNewData(list);
                    adapter.openLoadMore(6);
                    AppConfig.loaded = true;
                }
                // The spinner is stopped on both success and failure.
                refreshLayout.setRefreshing(false);

                // The update check runs after every result, failed or not.
                if (AppConfig.hasUpdate() == true) {
                    Intent intent = new Intent();
                    intent.setClass(context, BanBenActivity.class);
                    context.startActivity(intent);
                }
            }
        };

        // The callback holds the handler; the handler reads the outcome from the message it
        // receives.
        MagazineSyncCallback callback = new MagazineSyncCallback(handler);

        RequestParams params = new RequestParams();
        params.put("Command", "getMagazine");
        params.put("Last", serverVersionInfo);
        RemoteApi.postCommand("GetCommand", params, callback);
    }
}
