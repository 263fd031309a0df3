package com.zaldatia.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.AdapterViewFlipper;

/**
 * An AdapterViewFlipper that draws a page indicator: one dot per adapter item, the displayed one
 * in the active colour, at the given distance from the top. It always wraps around (showNext on
 * the last item shows the first, showPrevious on the first the last), with or without
 * android:loopViews.
 */
public class CustomAdapterViewFlipper extends AdapterViewFlipper {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mActiveColor = Color.WHITE;
    private int mInactiveColor = Color.GRAY;
    private float mDistanceToTop;

    public CustomAdapterViewFlipper(Context context) {
        super(context);
    }

    public CustomAdapterViewFlipper(Context context, AttributeSet attrs) {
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

    /** showNext, showPrevious and setSelection all come through here. */
    @Override
    public void setDisplayedChild(int whichChild) {
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        if (count > 0) {
            whichChild = (whichChild % count + count) % count;
        }
        super.setDisplayedChild(whichChild);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        CustomViewFlipper.drawIndicator(canvas, this, mPaint, getAdapter() == null ? 0 : getAdapter().getCount(), getDisplayedChild(), mActiveColor, mInactiveColor, mDistanceToTop);
    }
}
