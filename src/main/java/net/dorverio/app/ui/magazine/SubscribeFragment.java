/*
 * Lists issues of followed magazines, reloaded from MagazineService whenever AppConfig.ready is
 * set, which CategoryFragment does after each follow toggle. setUserVisibleHint and onResume both
 * check the flag, clear it and then call onRefresh, so one change causes one reload whichever
 * event comes first.
 */
package net.dorverio.app.ui.magazine;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.List;

import net.dorverio.app.AppConfig;
import net.dorverio.app.R;
import net.dorverio.app.adapter.SubscribeAdapter;
import net.dorverio.app.model.MagazineIssue;
import net.dorverio.app.service.MagazineService;
import net.dorverio.app.ui.fragment.BaseListFragment;
import net.dorverio.app.ui.issue.IssueMuLuActivity;

public final class SubscribeFragment extends BaseListFragment {

    @Override
    public void createAdapter() {
        adapter = new SubscribeAdapter();
        adapter.openLoadAnimation();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(final BaseQuickAdapter adapter, final View view, final int position) {
                MagazineIssue magazineIssue = (MagazineIssue) adapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(context, IssueMuLuActivity.class);
                intent.putExtra("IssnID", magazineIssue.issnId);
                intent.putExtra("IssueID", magazineIssue.issueId);
                context.startActivity(intent);
            }
        });

        View headView = layoutInflater.inflate(R.layout.app_headview_info, null);
        TextView tv = (TextView) headView.findViewById(R.id.headTitle);
        tv.setText("订阅杂志,关注更新");
        adapter.addHeaderView(headView);

        View loadView = layoutInflater.inflate(R.layout.app_loading_end, null);
        // With only the header added and no data yet, the count is 1 here, so a new adapter takes
        // the zazhi_dingyue_head footer rather than the end tip.
        if(adapter.getItemCount() < 2) {
            loadView = layoutInflater.inflate(R.layout.zazhi_dingyue_head, null);
        }
        adapter.addFooterView(loadView);
    }

    @Override
    public void initData() {
        rootView = layoutInflater.inflate(R.layout.basefragment_list, container, false);
    }

    @Override
    public void onRefresh() {
        // The data is fetched and set with no network step, so the spinner is stopped right after.
        SubscribeAdapter subscribeAdapter = (SubscribeAdapter) adapter;
        List<MagazineIssue> list = MagazineService.getFollowedIssues();
        subscribeAdapter.setNewData(list);
        refreshLayout.setRefreshing(false);
        // Old footers are removed first so each refresh leaves exactly one. With the header
        // counted, a count under 2 means no followed issues: 3 issues give 4 and the end tip,
        // while 0 issues give 1 and the alternate footer.
        adapter.removeAllFooterView();
        View loadView = layoutInflater.inflate(R.layout.app_loading_end, null);
        if(adapter.getItemCount() < 2) {
            loadView = layoutInflater.inflate(R.layout.zazhi_dingyue_head, null);
        }
        adapter.addFooterView(loadView);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            if(AppConfig.ready) {
                // Clearing the flag before the refresh keeps the other callback from reloading
                // again for the same change.
                AppConfig.ready = false;
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(AppConfig.ready) {
            AppConfig.ready = false;
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }
}
