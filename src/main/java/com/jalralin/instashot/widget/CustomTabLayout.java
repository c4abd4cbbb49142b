/*
 * Keeps a horizontally scrolling row of equal-width text tabs and one selected tab; every way of
 * selecting (a tap, addTab, the pager) ends in selectTab, which recolors the texts, scrolls the
 * row, moves the pager and then tells the listeners. setupWithViewPager rebuilds the tabs from the
 * adapter's page titles, waits through an adapter-change listener while the pager has no adapter,
 * and then follows page changes. onDraw paints the underline from the selected tab view's bounds,
 * so it relies on the invalidate that selectTab issues.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.baseutils.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of text tabs with a line under the selected one. Tabs are added in code or taken from a
 * ViewPager's page titles (setupWithViewPager keeps the two in step). Listeners hear every
 * selection, unselection and reselection.
 */
public class CustomTabLayout extends HorizontalScrollView {
    /**
     * Holds the tab views in the same order as tabs, so a tab's position is its index in both
     * lists.
     */
    private final LinearLayout tabStrip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabChangeListener> listeners = new ArrayList<>();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Underline thickness in pixels (2 dp), drawn along the bottom edge of this view.
     */
    private final int indicatorHeight;
    private Tab selectedTab;
    /**
     * The pager that selectTab moves; it is null while setupWithViewPager builds the tabs, so
     * selecting the first tab then does not turn the pager to page 0.
     */
    private ViewPager viewPager;
    /**
     * Both pager listeners are kept so that the next setupWithViewPager call can remove them.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ViewPager.OnAdapterChangeListener adapterChangeListener;

    public interface OnTabChangeListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public class Tab {
        private final TextView view;
        /**
         * Stays -1 until addTab gives the tab its index.
         */
        private int position = -1;

        private Tab() {
            view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int padding = DimensionUtils.dpToPx(getContext(), 12.0F);
            view.setPadding(padding, 0, padding, 0);
            // Unselected text color; setScrollPosition turns the selected tab's text white.
            view.setTextColor(0x99FFFFFF);
            // A tap goes through selectTab, so tapping the tab that is already selected reports a
            // reselection.
            view.setOnClickListener(v -> select());
        }

        public Tab setText(int resId) {
            view.setText(resId);
            return this;
        }

        public int getPosition() {
            return position;
        }

        public void select() {
            selectTab(this);
        }
    }

    public CustomTabLayout(Context context) {
        this(context, null);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = DimensionUtils.dpToPx(context, 2.0F);
        indicatorPaint.setColor(Color.WHITE);
        setWillNotDraw(false);
    }

    public Tab newTab() {
        return new Tab();
    }

    /**
     * The first tab added is selected.
     */
    public void addTab(Tab tab) {
        // The position is set before selectTab can run below; for example, the third tab added
        // gets 2.
        tab.position = tabs.size();
        tabs.add(tab);
        // Width 0 with weight 1 makes the tabs share the strip's width equally.
        tabStrip.addView(tab.view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        // Only the first tab added while nothing is selected gets selected; later tabs leave the
        // selection alone.
        if (selectedTab == null) {
            selectTab(tab);
        }
    }

    public Tab getTabAt(int index) {
        // An out-of-range index gives null instead of throwing; callers check for it.
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getSelectedTabPosition() {
        return selectedTab != null ? selectedTab.position : -1;
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        // Drops every listener, including those from addOnTabChangeListener; null only clears.
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void addOnTabChangeListener(OnTabChangeListener listener) {
        // A listener already in the list is skipped, so it hears each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Scrolls the row so that the tab at position (plus offset, a fraction of the next tab) is in
     * sight; with updateSelectedText the tab's text is shown as the selected one.
     */
    public void setScrollPosition(int position, float offset, boolean updateSelectedText) {
        Tab tab = getTabAt(position);
        if (tab == null) {
            return;
        }
        int x = tab.view.getLeft() + (int) (tab.view.getWidth() * offset);
        // Centres the tab: with tab left 300, width 100, offset 0.5 and view width 400, x is 350
        // and the scroll goes to 350 - 150 = 200; the result is held at 0 or more.
        smoothScrollTo(Math.max(0, x - (getWidth() - tab.view.getWidth()) / 2), 0);
        if (updateSelectedText) {
            for (Tab other : tabs) {
                other.view.setTextColor(other == tab ? Color.WHITE : 0x99FFFFFF);
            }
        }
    }

    /**
     * Tabs become the pager's pages (by title); selecting a tab shows its page, and paging selects
     * the tab.
     */
    public void setupWithViewPager(ViewPager pager) {
        // The page listener is always removed; the adapter listener stays when the same pager is
        // set again, as when this method is rerun by that listener.
        if (viewPager != null) {
            if (pageChangeListener != null) {
                viewPager.removeOnPageChangeListener(pageChangeListener);
                pageChangeListener = null;
            }
            if (viewPager != pager && adapterChangeListener != null) {
                viewPager.removeOnAdapterChangeListener(adapterChangeListener);
                adapterChangeListener = null;
            }
        }
        this.viewPager = pager;
        // Old tabs and the selection are dropped without unselect events to the listeners.
        tabs.clear();
        tabStrip.removeAllViews();
        selectedTab = null;
        PagerAdapter adapter = pager != null ? pager.getAdapter() : null;
        if (adapter == null) {
            // The gallery sets the adapter after this call: the tabs are built when it arrives.
            if (pager != null && adapterChangeListener == null) {
                // When the adapter arrives, setup reruns with the pager; this listener stays
                // registered, so every later adapter change rebuilds the tabs.
                adapterChangeListener = (vp, oldAdapter, newAdapter) -> setupWithViewPager(vp);
                pager.addOnAdapterChangeListener(adapterChangeListener);
            }
            return;
        }
        // Cleared while building so that addTab's selection of tab 0 does not call setCurrentItem;
        // restored right after.
        this.viewPager = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            Tab tab = newTab();
            CharSequence title = adapter.getPageTitle(i);
            tab.view.setText(title != null ? title : "");
            addTab(tab);
        }
        this.viewPager = pager;
        // The pager's current page wins over tab 0: listeners hear tab 0 unselected and the
        // current tab selected.
        Tab current = getTabAt(pager.getCurrentItem());
        if (current != null && current != selectedTab) {
            selectTab(current);
        }
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Tab tab = getTabAt(position);
                // Skipping the selected tab stops a page change started by selectTab from coming
                // back as a reselection.
                if (tab != null && tab != selectedTab) {
                    selectTab(tab);
                }
            }
        };
        pager.addOnPageChangeListener(pageChangeListener);
    }

    private void selectTab(Tab tab) {
        Tab previous = selectedTab;
        // A reselection changes nothing: no scroll, no pager move, no redraw.
        if (previous == tab) {
            // Iterates a copy, so a listener may add or remove listeners inside its callback.
            for (OnTabChangeListener listener : new ArrayList<>(listeners)) {
                listener.onTabReselected(tab);
            }
            return;
        }
        selectedTab = tab;
        setScrollPosition(tab.position, 0f, true);
        // The pager is moved only when it shows another page; its onPageSelected then finds this
        // tab already selected, which ends the loop.
        if (viewPager != null && viewPager.getCurrentItem() != tab.position) {
            viewPager.setCurrentItem(tab.position);
        }
        invalidate();
        // Each listener hears the unselection (if there was a selected tab) and then the selection
        // before the next listener is called.
        for (OnTabChangeListener listener : new ArrayList<>(listeners)) {
            if (previous != null) {
                listener.onTabUnselected(previous);
            }
            listener.onTabSelected(tab);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selectedTab != null) {
            View view = selectedTab.view;
            // The underline spans the selected tab view's left and right edges and sits in the
            // bottom indicatorHeight pixels of this view.
            canvas.drawRect(view.getLeft(), getHeight() - indicatorHeight, view.getRight(), getHeight(), indicatorPaint);
        }
    }
}
