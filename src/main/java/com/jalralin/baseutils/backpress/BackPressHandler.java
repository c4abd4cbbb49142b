package com.jalralin.baseutils.backpress;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * Hands a back press down to nested fragments: the shown child fragments that can consume it
 * are asked first, newest first; otherwise the child back stack is popped. True when something
 * consumed it.
 */
public class BackPressHandler {

    public static boolean handleBack(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return false;
        }
        return handleBack(fragment.getChildFragmentManager());
    }

    public static boolean handleBackPress(Fragment fragment) {
        return handleBack(fragment);
    }

    /**
     * Asks the fragment shown on the pager's current page.
     */
    public static boolean handleBack(ViewPager viewPager) {
        if (viewPager == null) {
            return false;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null || viewPager.getCurrentItem() >= adapter.getCount()) {
            return false;
        }
        Object page = adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        return page instanceof Fragment && dispatch((Fragment) page);
    }

    private static boolean handleBack(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (dispatch(fragments.get(i))) {
                return true;
            }
        }
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return true;
        }
        return false;
    }

    private static boolean dispatch(Fragment fragment) {
        return fragment != null && fragment.isVisible() && fragment.getUserVisibleHint()
                && fragment instanceof BackPressHandler2 && ((BackPressHandler2) fragment).onBackPressed();
    }
}
