package com.jalralin.instashot.fragment.video;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * The pages of a screen in one container, tagged by class name: all are added at once, the first
 * shown, and then one shows at a time.
 */
class FragmentPages {

    static void addPages(FragmentManager manager, Context context, Class[] pages, int containerId) {
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            Fragment page = Fragment.instantiate(context, pages[i].getName());
            transaction.add(containerId, page, pages[i].getName());
            if (i != 0) {
                transaction.hide(page);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    static void showPage(FragmentManager manager, Class[] pages, int index) {
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            Fragment page = manager.findFragmentByTag(pages[i].getName());
            if (page != null) {
                if (i == index) {
                    transaction.show(page);
                } else {
                    transaction.hide(page);
                }
            }
        }
        transaction.commitAllowingStateLoss();
    }
}
