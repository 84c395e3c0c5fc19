// Stand-in for com.chad.library.adapter.base.listener.OnItemChildClickListener
// (BaseRecyclerViewAdapterHelper): only taps inside views registered with addOnClickListener count.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemChildClickListener extends ItemTapListener {

    public abstract void SimpleOnItemChildClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    protected final void onItemTap(BaseQuickAdapter adapter, View itemView, int position) {
    }

    @Override
    protected final void onChildTap(BaseQuickAdapter adapter, View childView, int position) {
        SimpleOnItemChildClick(adapter, childView, position);
    }
}
