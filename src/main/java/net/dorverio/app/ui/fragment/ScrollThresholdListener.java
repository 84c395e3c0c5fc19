package net.dorverio.app.ui.fragment;

/**
 * Receives BaseListFragment's loadingMore each time it flips.
 */
public interface ScrollThresholdListener {
    /**
     * 列表滚动状态切换时回调
     *
     * @param loading 切换后的状态
     */
    void onThresholdChanged(boolean loading);
}
