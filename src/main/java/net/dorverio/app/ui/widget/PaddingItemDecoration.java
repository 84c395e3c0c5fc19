/*
 * Gives every RecyclerView item the same 8-pixel inset on all four sides, so two neighbouring
 * items end up 16 pixels apart (8 + 8).
 */
package net.dorverio.app.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/***
 * RecyclerView分割线，留出8像素的padding
 */
public final class PaddingItemDecoration extends RecyclerView.ItemDecoration {
    private int padding = 8;

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 每个item个都分别在四周设置8像素的padding
        outRect.set(padding, padding, padding, padding);
    }
}
