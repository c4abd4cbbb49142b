/*
 * Builds the pages of a what's-new pager from WhatNewPage records filled in the constructor, which
 * adds a single video page. getItem chooses the video or image fragment class by the page's
 * mediaType. It passes the page's resource ids to that fragment as arguments under fixed keys.
 * getCount is the number of records.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.WhatNewImageFragment;
import com.jalralin.instashot.fragment.common.WhatNewVideoFragment;

import java.util.ArrayList;
import java.util.List;

public class WhatNewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Resource ids for one page; mediaType 0 selects the video fragment, any other value the image
     * fragment.
     */
    class WhatNewPage {
        int mediaType;
        int titleRes;
        int descriptionRes;
        /**
         * The constructor never sets this, so it stays 0 unless assigned directly.
         */
        int imageRes;
        int videoRes;
        int maskRes;

        WhatNewPage(
                int mediaType,
                int titleRes,
                int descriptionRes,
                int videoRes,
                int maskRes
        ) {
            this.mediaType = mediaType;
            this.titleRes = titleRes;
            this.descriptionRes = descriptionRes;
            this.videoRes = videoRes;
            this.maskRes = maskRes;
        }
    }

    private Context context;

    private List<WhatNewPage> pages = new ArrayList<>();

    public WhatNewPagerAdapter(Context c, FragmentManager fm) {
        super(fm);

        context = c;

        // With one page, getCount returns 1 and getItem accepts only index 0.
        pages.add(new WhatNewPage(0, R.string.what_new_video_title2, R.string.what_new_video_des2,
                R.raw.what_new_video1, R.drawable.bg_what_new_video1));
    }

    @Override
    public Fragment getItem(int i) {
        WhatNewPage page = pages.get(i);

        String fragmentName = page.mediaType == 0 ? WhatNewVideoFragment.class.getName() : WhatNewImageFragment.class.getName();

        // imageRes is sent for every page, including video pages, where it is 0 because the
        // constructor never sets it.
        Bundle args = BundleBuilder.create()
                .putInt("titleRes", page.titleRes)
                .putInt("desRes", page.descriptionRes)
                .putInt("imageRes", page.imageRes)
                .putInt("videoRes", page.videoRes)
                .putInt("maskRes", page.maskRes)
                .build();

        return Fragment.instantiate(context, fragmentName, args);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
