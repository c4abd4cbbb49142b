package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.WhatNewPagerAdapter;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.common.BaseFragment;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.utils.AppUtils;

/**
 * What is new in this version: the pages of WhatNewPagerAdapter over the whole screen
 * (FragmentFactory.showWhatsNew). Showing it records this version as the one whose news were
 * shown; the button (or Back) closes it.
 */
public class WhatsNewFragment extends BaseFragment {

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_whats_new_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.what_new_pager);
        viewPager.setAdapter(new WhatNewPagerAdapter(mContext, getChildFragmentManager()));
        AppPreferences.setWhatsNewShownVersion(mContext, AppUtils.getVersionCode(mContext));
        view.findViewById(R.id.what_new_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentFactory.removeFragment(mActivity, WhatsNewFragment.class);
            }
        });
    }
}
