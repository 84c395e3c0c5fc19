/*
 * Draws one small dot that bobs through three heights. Each onDraw paints the circle at an offset
 * chosen by phase, advances phase and schedules the next redraw 300 ms later, so the animation
 * keeps itself going. initPaint runs from every constructor and sets the paint and the sizes
 * through DensityUtil.dp. setDotsColor recolours the dot at any time.
 */
package net.dorverio.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.dorverio.app.util.DensityUtil;

public class SmallDots extends View {

    private int dotsColor = Color.parseColor("#f74c31");
    private float dotRadius = 3.0f;
    private int phase = 0;
    private Paint paint = null;
    private Context context;
    private int size = 0;
    private int smallRadius = 0;
    private int gap = 0;

    public SmallDots(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public SmallDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public SmallDots(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(dotsColor);
        paint.setAntiAlias(true);
        size = DensityUtil.dp(10.0f);
        smallRadius = DensityUtil.dp(5.0f);
        gap = DensityUtil.dp(1.0f);
        dotRadius = DensityUtil.dp(3.0f);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 圆点随 phase 在三个高度间循环上下跳动
        float px = smallRadius;
        float py = smallRadius;
        // Phase 0, 1 and 2 put the centre at smallRadius, smallRadius + gap and smallRadius + 2 ×
        // gap from the top.
        if (phase > 1) {
            py += gap * 2;
        } else if (phase > 0) {
            py += gap;
        }
        canvas.drawCircle(px, py, dotRadius, paint);

        // Cycles 0 → 1 → 2 → 0, so one full bob takes three frames, about 900 ms.
        phase = phase > 1 ? 0 : phase + 1;

        postInvalidateDelayed(300);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, and the view is always a square that is size wide and
        // size high.
        setMeasuredDimension(size, size);
    }

    public void setDotsColor(int dotsColor) {
        this.dotsColor = dotsColor;
        paint.setColor(dotsColor);
        invalidate();
    }

}
