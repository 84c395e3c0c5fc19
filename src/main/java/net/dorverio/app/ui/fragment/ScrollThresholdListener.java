package net.dorverio.app.ui.fragment;

/**
 * Receives BaseListFragment's pastThreshold each time it flips.
 */
public interface ScrollThresholdListener {
    /**
     * 列表滚动状态切换时回调
     *
     * @param pastThreshold 切换后的状态
     */
    void onThresholdChanged(boolean pastThreshold);
}
