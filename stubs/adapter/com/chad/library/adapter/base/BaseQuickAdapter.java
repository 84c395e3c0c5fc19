// Stand-in for com.chad.library.adapter.base.BaseQuickAdapter (BaseRecyclerViewAdapterHelper):
// one item layout bound through convert, an optional header row and footer row (each a
// LinearLayout holding the added views) and a simple load-more callback.
package com.chad.library.adapter.base;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public static final int HEADER_VIEW = 0x00000111;
    public static final int FOOTER_VIEW = 0x00000333;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected int layoutResId;
    protected List<T> data;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;

    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreOpen = false;
    private boolean loadMoreAsked = false;
    private int pageSize = -1;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public List<T> getData() {
        return data;
    }

    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        loadMoreAsked = false;
        notifyDataSetChanged();
    }

    /**
     * Appends a page and lets load-more ask again when the new last row is bound.
     */
    public void addData(List<T> newData) {
        loadMoreAsked = false;
        if (newData == null || newData.isEmpty())
            return;
        int start = getHeaderLayoutCount() + data.size();
        data.addAll(newData);
        notifyItemRangeInserted(start, newData.size());
    }

    public void remove(int position) {
        data.remove(position);
        notifyItemRemoved(position + getHeaderLayoutCount());
    }

    public void addHeaderView(View header) {
        if (headerLayout == null)
            headerLayout = newRowLayout(header);
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        if (footerLayout == null)
            footerLayout = newRowLayout(footer);
        footerLayout.addView(footer);
        notifyDataSetChanged();
    }

    public void removeAllFooterView() {
        if (getFooterLayoutCount() == 0)
            return;
        footerLayout.removeAllViews();
        notifyDataSetChanged();
    }

    public LinearLayout getHeaderLayout() {
        return headerLayout;
    }

    public LinearLayout getFooterLayout() {
        return footerLayout;
    }

    /** 1 when a header view was added, else 0. */
    public int getHeaderLayoutCount() {
        return headerLayout != null && headerLayout.getChildCount() > 0 ? 1 : 0;
    }

    /** 1 when a footer view is present, else 0. */
    public int getFooterLayoutCount() {
        return footerLayout != null && footerLayout.getChildCount() > 0 ? 1 : 0;
    }

    /** Item animations are not provided; this does nothing. */
    public void openLoadAnimation() {
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Binding the last data row asks the listener once; addData lets it ask again, loadComplete
     * stops it until this is called again.
     */
    public void openLoadMore(int pageSize) {
        this.pageSize = pageSize;
        loadMoreOpen = true;
        loadMoreAsked = false;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void loadComplete() {
        loadMoreOpen = false;
    }

    /**
     * Unlike the library, which counts an extra row for its loading view while load-more is on,
     * this stub counts only the header, data and footer rows, and load-more merely calls the
     * listener.
     */
    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + data.size() + getFooterLayoutCount();
    }

    @Override
    public int getItemViewType(int position) {
        int header = getHeaderLayoutCount();
        if (position < header)
            return HEADER_VIEW;
        if (position - header < data.size())
            return 0;
        return FOOTER_VIEW;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == HEADER_VIEW)
            view = detach(headerLayout);
        else if (viewType == FOOTER_VIEW)
            view = detach(footerLayout);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return createBaseViewHolder(view);
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == HEADER_VIEW || type == FOOTER_VIEW)
            return;
        int index = position - getHeaderLayoutCount();
        convert(holder, data.get(index));
        if (loadMoreOpen && !loadMoreAsked && loadMoreListener != null && index == data.size() - 1) {
            loadMoreAsked = true;
            loadMoreListener.onLoadMoreRequested();
        }
    }

    /** Header and footer rows span the whole width of a grid. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    return type == HEADER_VIEW || type == FOOTER_VIEW ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    private static LinearLayout newRowLayout(View child) {
        LinearLayout layout = new LinearLayout(child.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }
}
