/*
 * Subclass of the imagezoom library's ImageViewTouch that adds the layout constructor and a
 * two-argument setImageBitmap.
 */
package net.dorverio.app.util.ZoomImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;

/**
 * 可缩放图片控件：双击放大，双指缩放，拖动
 */
public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the bitmap with the given matrix and the default zoom limits.
     */
    public void setImageBitmap(Bitmap bitmap, Matrix matrix) {
        // ZOOM_INVALID for both limits leaves the minimum and maximum zoom to the library.
        setImageBitmap(bitmap, matrix, ZOOM_INVALID, ZOOM_INVALID);
    }
}
