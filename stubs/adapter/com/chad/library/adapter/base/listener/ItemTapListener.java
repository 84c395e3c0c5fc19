// Stand-in helper for the item touch listeners of com.chad.library.adapter.base.listener
// (BaseRecyclerViewAdapterHelper): turns a single tap on a RecyclerView row of a BaseQuickAdapter
// into an item click or, inside a view registered with addOnClickListener, a child click.
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class ItemTapListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    /** A tap on the row outside every registered child view. */
    protected abstract void onItemTap(BaseQuickAdapter adapter, View itemView, int position);

    /** A tap inside a registered child view (the innermost one when they nest). */
    protected abstract void onChildTap(BaseQuickAdapter adapter, View childView, int position);

    /** Watches every event for a single tap but never takes the gesture, so scrolling still works. */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    handleTap(event.getX(), event.getY());
                    return false;
                }
            });
            // No double tap or long press handling, so every quick tap counts on its own.
            gestureDetector.setOnDoubleTapListener(null);
            gestureDetector.setIsLongpressEnabled(false);
        }
        recyclerView = rv;
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void handleTap(float x, float y) {
        RecyclerView rv = recyclerView;
        if (rv == null || !(rv.getAdapter() instanceof BaseQuickAdapter))
            return;
        View row = rv.findChildViewUnder(x, y);
        if (row == null)
            return;
        RecyclerView.ViewHolder vh = rv.getChildViewHolder(row);
        int type = vh.getItemViewType();
        if (!(vh instanceof BaseViewHolder) || type == BaseQuickAdapter.HEADER_VIEW || type == BaseQuickAdapter.FOOTER_VIEW)
            return;
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        int position = vh.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION)
            position = vh.getLayoutPosition();
        position -= adapter.getHeaderLayoutCount();
        if (position < 0 || position >= adapter.getData().size())
            return;

        View hit = null;
        long hitArea = Long.MAX_VALUE;
        BaseViewHolder holder = (BaseViewHolder) vh;
        for (int id : holder.getChildClickViewIds()) {
            View child = holder.getView(id);
            Rect rect = child == null ? null : boundsIn(child, row);
            long area = rect == null ? 0 : (long) rect.width() * rect.height();
            if (rect != null && x >= rect.left && x < rect.right && y >= rect.top && y < rect.bottom && area < hitArea) {
                hit = child;
                hitArea = area;
            }
        }
        if (hit != null)
            onChildTap(adapter, hit, position);
        else
            onItemTap(adapter, row, position);
    }

    /**
     * The view's rectangle in the RecyclerView's coordinates (the row's parent), or null when the
     * view or one of its parents up to the row is not visible, or it is not inside the row.
     */
    private static Rect boundsIn(View view, View row) {
        float left = 0, top = 0;
        for (View v = view; ; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE)
                return null;
            left += v.getLeft() + v.getTranslationX();
            top += v.getTop() + v.getTranslationY();
            if (v == row)
                break;
            if (!(v.getParent() instanceof View))
                return null;
            View parent = (View) v.getParent();
            left -= parent.getScrollX();
            top -= parent.getScrollY();
        }
        int l = Math.round(left), t = Math.round(top);
        return new Rect(l, t, l + view.getWidth(), t + view.getHeight());
    }
}
