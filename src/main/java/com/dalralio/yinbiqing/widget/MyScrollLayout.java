/*
 * Lays the children side by side, each the size of this view, and scrolls between them. Touch
 * moves follow the finger, and on release either a fling or the nearest page picks the target,
 * which a Scroller animates through computeScroll. mCurScreen holds the page index, which
 * snapToScreen updates and reports to the listener. onInterceptTouchEvent takes the gesture from
 * the children once it moves past the touch slop.
 */
package com.dalralio.yinbiqing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/** Horizontal pager: one full-size page per child, swiped page by page. */
public class MyScrollLayout extends ViewGroup {

    public interface OnViewChangeListener {
        void OnViewChange(int view);
    }

    /**
     * Fling speed in pixels per second above which a release turns one page, whatever the scroll
     * position.
     */
    private static final int SNAP_VELOCITY = 600;
    private final Scroller mScroller;
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private float mLastMotionX;
    private boolean mDragging;
    private int mCurScreen;
    private OnViewChangeListener mListener;

    public MyScrollLayout(Context context) {
        this(context, null);
    }

    public MyScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void SetOnViewChangeListener(OnViewChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        // Each child gets exactly this view's size, so every page is one screen wide.
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0, w = r - l, h = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.layout(left, 0, left + w, h);
            left += w;
        }
        // After a size change, jumps straight to the current page at the new width unless an
        // animation is running.
        if (changed && mScroller.isFinished()) scrollTo(mCurScreen * w, 0);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    public void snapToScreen(int whichScreen) {
        // Clamped into 0..childCount-1; with no children it becomes 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        if (delta != 0) {
            if (!mScroller.isFinished()) mScroller.abortAnimation();
            // The duration is twice the distance: a 540 px move lasts 1080 ms.
            mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
            invalidate();
        }
        mCurScreen = whichScreen;
        // The listener fires even when the page did not change.
        if (mListener != null) mListener.OnViewChange(mCurScreen);
    }

    private void snapToDestination() {
        int w = getWidth();
        // Rounds to the nearest page: at width 1080, a scrollX of 600 gives (600+540)/1080 = 1.
        if (w > 0) snapToScreen((getScrollX() + w / 2) / w);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                // A touch down during an animation is taken at once, so the user can catch the
                // moving page.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) mDragging = true;
                break;
            default:
                mDragging = false;
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) mScroller.abortAnimation();
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive delta scrolls right: a finger moving 20 px left gives a deltaX of 20.
                int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                int max = Math.max(0, (getChildCount() - 1) * getWidth());
                // Clamped so that dragging stops at the edges of the first and last pages.
                int target = Math.max(0, Math.min(getScrollX() + deltaX, max));
                scrollTo(target, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float vx = mVelocityTracker.getXVelocity();
                // A positive velocity is a rightward fling, which goes back one page; below 600
                // px/s in either direction, the nearest page wins.
                if (vx > SNAP_VELOCITY && mCurScreen > 0) snapToScreen(mCurScreen - 1);
                else if (vx < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) snapToScreen(mCurScreen + 1);
                else snapToDestination();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                break;
        }
        return true;
    }
}
