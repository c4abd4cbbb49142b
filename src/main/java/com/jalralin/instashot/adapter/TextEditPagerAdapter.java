/*
 * Supplies a four-page pager for editing text, titled from the text, label, border and shadow
 * strings. Each page fragment is built by class name on demand. Each fragment gets its tab index
 * and the selected item index fixed at construction. Titles and fragment classes are both looked
 * up by the same position.
 */
package com.jalralin.instashot.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.video.ImageTextBorderFragment;
import com.jalralin.instashot.fragment.video.ImageTextColorFragment;
import com.jalralin.instashot.fragment.video.ImageTextLabelFragment;
import com.jalralin.instashot.fragment.video.ImageTextShadowFragment;

import java.util.Arrays;
import java.util.List;

public class TextEditPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    /**
     * Set once in the constructor and passed unchanged to every page.
     */
    private int selectedIndex;

    private List<String> titles;
    /**
     * Page order; titles must keep the same order and length, since both lists are indexed by one
     * position.
     */
    private List<Class<?>> fragmentClasses = Arrays.asList(
            ImageTextColorFragment.class,
            ImageTextLabelFragment.class,
            ImageTextBorderFragment.class,
            ImageTextShadowFragment.class
    );

    public TextEditPagerAdapter(Context context, FragmentManager fm, int selectedIndex) {
        super(fm);
        this.context = context;
        this.selectedIndex = selectedIndex;

        titles = Arrays.asList(
                StringUtils.formatTitle(this.context.getString(R.string.text)),
                StringUtils.formatTitle(this.context.getString(R.string.label)),
                StringUtils.formatTitle(this.context.getString(R.string.border)),
                StringUtils.formatTitle(this.context.getString(R.string.shadow))
        );
    }

    @Override
    public Fragment getItem(int i) {
        // Arguments carry the tab index and the selected item index under these keys.
        Bundle args = BundleBuilder.create().putInt("Key.Tab.Position", i)
                .putInt("Key.Selected.Item.Index", selectedIndex).build();
        // FragmentStatePagerAdapter can ask for a page again after destroying its fragment, so the
        // page is rebuilt here from its class name and arguments.
        return Fragment.instantiate(this.context,
                fragmentClasses.get(i).getName(),
                args);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from the class list, so titles needs one entry per class.
        return fragmentClasses.size();
    }
}
