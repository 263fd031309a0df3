/*
 * Forwards every scroll change of the ScrollView to one optional listener, which is replaced by
 * each call to the setter.
 */
package com.zaldatia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The menu drawer's ScrollView; tells a listener about every scroll change.
 */
public class MenuScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged();
    }

    private OnScrollChangedListener mOnScrollChangedListener;

    public MenuScrollView(Context context) {
        super(context);
    }

    public MenuScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            // The listener gets no offsets; it has to read getScrollY itself.
            mOnScrollChangedListener.onScrollChanged();
        }
    }
}
