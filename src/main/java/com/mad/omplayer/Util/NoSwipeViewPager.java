/*
 * Refuses every touch event so that users cannot page, leaving moves in code as the only way to
 * change pages. setScrollDurationFactor can stretch those moves by replacing the pager's private
 * scroller through reflection.
 */
package com.mad.omplayer.Util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that ignores touches: pages change only through setCurrentItem.
 */
public class NoSwipeViewPager extends ViewPager {

    public NoSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves touches to the child views, and the pager never starts a drag.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the pager itself are not consumed, so no swipe is ever tracked.
        return false;
    }

    /**
     * Makes page changes factor times slower by putting a slower Scroller, with the pager's own
     * interpolator, into ViewPager's private mScroller.
     */
    public void setScrollDurationFactor(double factor) {
        try {
            // sInterpolator is static, hence the get(null) below; reusing it keeps the easing
            // curve and changes only the timing.
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new SlowScroller(getContext(), (Interpolator) interpolator.get(null), factor));
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    private static class SlowScroller extends Scroller {
        private final double factor;

        SlowScroller(Context context, Interpolator interpolator, double factor) {
            super(context, interpolator);
            this.factor = factor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Example: a 600 ms page change with factor 2.5 runs for 1500 ms, and the cast drops
            // any fraction.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
