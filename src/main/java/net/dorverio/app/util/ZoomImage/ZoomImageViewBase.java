package net.dorverio.app.util.ZoomImage;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * 可缩放图片控件的基类，其 DisplayType 决定图片初始的缩放方式
 */
public abstract class ZoomImageViewBase extends ImageViewTouchBase {

    public ZoomImageViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
