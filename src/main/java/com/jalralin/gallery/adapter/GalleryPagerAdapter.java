/*
 * Supplies the gallery's three pages to a ViewPager, creating a fresh wall fragment for a page
 * when the pager asks for one and naming each tab from string resources. The page order, videos,
 * pictures, then both, matches the wall types the fragments report.
 */
package com.jalralin.gallery.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalralin.gallery.fragments.AllWallFragment;
import com.jalralin.gallery.fragments.ImageWallFragment;
import com.jalralin.gallery.fragments.VideoWallFragment;
import com.jalralin.instashot.R;

/**
 * The three pages of the gallery: videos (0), pictures (1), both (2); the page index is the
 * picker type.
 */
public class GalleryPagerAdapter extends FragmentPagerAdapter {
    private final Context context;

    public GalleryPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 gets the combined wall; getCount keeps the pager to
        // positions 0 through 2.
        switch (position) {
            case 0:
                return new VideoWallFragment();
            case 1:
                return new ImageWallFragment();
            default:
                return new AllWallFragment();
        }
    }

    @Override
    public int getCount() {
        // Must stay in step with the cases of getItem and getPageTitle.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.gallery_tab_video);
            case 1:
                return context.getString(R.string.gallery_tab_photo);
            default:
                return context.getString(R.string.gallery_tab_all);
        }
    }
}
