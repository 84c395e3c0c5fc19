// Stand-in for com.chad.library.adapter.base.listener.OnItemClickListener
// (BaseRecyclerViewAdapterHelper): item clicks on rows, child clicks on registered child views.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemClickListener extends ItemTapListener {

    public abstract void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position);

    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    protected final void onItemTap(BaseQuickAdapter adapter, View itemView, int position) {
        SimpleOnItemClick(adapter, itemView, position);
    }

    @Override
    protected final void onChildTap(BaseQuickAdapter adapter, View childView, int position) {
        onItemChildClick(adapter, childView, position);
    }
}
