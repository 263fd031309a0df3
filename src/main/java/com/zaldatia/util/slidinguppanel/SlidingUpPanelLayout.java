package com.zaldatia.util.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The library's sliding panel with three additions: the given scroll view scrolls inside the
 * expanded panel before the panel itself is dragged (its other vertical drags move the panel),
 * horizontal swipes on the ViewPager with the given id go to the pager, and a panel state set
 * before the first measure is kept.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    private View mScrollView;
    private int mViewPagerResId;
    private float mDownX;
    private float mDownY;
    private boolean mDownInScrollView;
    private boolean mDownInViewPager;
    private boolean mMeasured;
    private PanelState mStateBeforeMeasure;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollView(View scrollView) {
        mScrollView = scrollView;
    }

    public void setViewPagerResId(int viewPagerResId) {
        mViewPagerResId = viewPagerResId;
    }

    /**
     * The library ignores a state set before its first measure; it is kept and applied then.
     */
    @Override
    public void setPanelState(PanelState state) {
        if (!mMeasured) {
            mStateBeforeMeasure = state;
        }
        super.setPanelState(state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!mMeasured) {
            mMeasured = true;
            if (mStateBeforeMeasure != null) {
                super.setPanelState(mStateBeforeMeasure);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownInScrollView = isUnder(mScrollView, ev);
            mDownInViewPager = mViewPagerResId != 0 && isUnder(findViewById(mViewPagerResId), ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (mDownInViewPager && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)) {
                return false;
            }
            // finger up scrolls the content down; finger down scrolls it up while it can
            if (mDownInScrollView && getPanelState() == PanelState.EXPANDED
                    && (dy < 0 || mScrollView.canScrollVertically(-1))) {
                return false;
            }
            // any other vertical drag on it moves the panel: taken here, since the scroll view
            // starts scrolling at a shorter distance than the library's drag does, and handed to
            // the library as a touch where it began, since the finger may have left the panel by now
            if (mDownInScrollView && Math.abs(dy) > slop && Math.abs(dy) > Math.abs(dx)) {
                MotionEvent down = MotionEvent.obtain(ev);
                down.setAction(MotionEvent.ACTION_DOWN);
                down.setLocation(mDownX, mDownY);
                onTouchEvent(down);
                down.recycle();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isUnder(View view, MotionEvent ev) {
        if (view == null || !view.isShown()) {
            return false;
        }
        int[] own = new int[2];
        int[] other = new int[2];
        getLocationInWindow(own);
        view.getLocationInWindow(other);
        float x = ev.getX() + own[0];
        float y = ev.getY() + own[1];
        return x >= other[0] && x < other[0] + view.getWidth() && y >= other[1] && y < other[1] + view.getHeight();
    }
}
