package com.zaldatia.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper that draws a page indicator: one dot per child, the displayed one in the active
 * colour, at the given distance from the top. It wraps around like every ViewFlipper.
 */
public class CustomViewFlipper extends ViewFlipper {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mActiveColor = Color.WHITE;
    private int mInactiveColor = Color.GRAY;
    private float mDistanceToTop;

    public CustomViewFlipper(Context context) {
        super(context);
    }

    public CustomViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActiveColor(int color) {
        mActiveColor = color;
        invalidate();
    }

    public void setInactiveColor(int color) {
        mInactiveColor = color;
        invalidate();
    }

    public void setDistanceToTop(float px) {
        mDistanceToTop = px;
        invalidate();
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawIndicator(canvas, this, mPaint, getChildCount(), getDisplayedChild(), mActiveColor, mInactiveColor, mDistanceToTop);
    }

    /** Draws count dots centred across the view, their tops at distanceToTop. */
    static void drawIndicator(Canvas canvas, View view, Paint paint, int count, int active, int activeColor, int inactiveColor, float distanceToTop) {
        if (count < 2) {
            return;
        }
        float radius = 4 * view.getResources().getDisplayMetrics().density;
        float step = 4 * radius;
        float x = (view.getWidth() - (count - 1) * step) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == active ? activeColor : inactiveColor);
            canvas.drawCircle(x + i * step, distanceToTop + radius, radius, paint);
        }
    }
}
