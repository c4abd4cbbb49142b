/*
 * Makes a ViewPager page with a custom Scroller, which it swaps into the pager's private mScroller
 * field by reflection when constructed. The first scroll after construction runs over 2500 ms, and
 * every later one runs over 250 ms, whatever duration the pager asks for.
 */
package com.jalralin.instashot.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class AdViewPager extends ViewPager {

    ViewPagerScroller scroller;

    public AdViewPager(Context context) {
        super(context);

        initScroller(context);
    }

    public AdViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        initScroller(context);
    }

    /**
     * If the field lookup or the assignment throws, the error is dropped, the pager keeps its
     * stock scroller and scroller may stay null.
     */
    private void initScroller(Context context) {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            //创建 ViewPagerScroller
            scroller = new ViewPagerScroller(context);
            //通过反射替换 ViewPager 的 mScroller
            mScroller.set(this, scroller);
        } catch (Exception ignored) {

        }
    }

    public class ViewPagerScroller extends Scroller {

        private int duration = 2500;

        public ViewPagerScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration argument is ignored; this.duration drops to 250 after the first call,
            // so only the first scroll is slow.
            super.startScroll(startX, startY, dx, dy, this.duration);
            this.duration = 250;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, this.duration);
            this.duration = 250;
        }
    }
}
