/*
 * Base list screen whose initViews is fixed here, so a subclass must set rootView in initData,
 * which runs first, to a layout holding swipeLayout and rv_list. It sends pull-to-refresh to the
 * subclass, gives the RecyclerView a vertical linear layout, calls createAdapter, which must
 * assign adapter, and reports to an optional ScrollThresholdListener whenever the first visible
 * row crosses row 6.
 */
package net.dorverio.app.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import net.dorverio.app.R;

/**
 * 列表 Fragment 基类
 */

public abstract class BaseListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public BaseQuickAdapter adapter;

    public abstract void createAdapter();

    protected boolean pastThreshold = false;
    protected ScrollThresholdListener listener = null;

    @Override
    public void onLoadMoreRequested() {
        // By default load-more finishes at once without adding rows.
        adapter.loadComplete();
    }

    public final void scrollToTop() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // If the first visible row is 50, the list jumps to row 20 and then smooth-scrolls only 20
        // rows to the top; if it is 10, it smooth-scrolls straight from there.
        if (layoutManager.findFirstVisibleItemPosition() > 20) {
            recyclerView.scrollToPosition(20);
        }
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public final void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        createAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With no listener set, pastThreshold is not updated.
                if (listener == null) {
                    return;
                }

                int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // It flips to true once row 6 or beyond is first visible, and back to false once
                // the list is above row 6 again.
                if ((firstVisibleItem >= 6 && !pastThreshold) || (firstVisibleItem < 6 && pastThreshold)) {
                    pastThreshold = !pastThreshold;
                    listener.onThresholdChanged(pastThreshold);
                }}
        });
    }

    /**
     * Passing null stops the callbacks.
     */
    public final void setListener(ScrollThresholdListener listener) {
        this.listener = listener;
    }
}
