/*
 * The panel builds its pages from a TextEditPagerAdapter given the text index taken from the
 * arguments, then ties the tab layout to that pager. The index arrives from the text screen, which
 * puts it under the same key when it opens this panel.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.TextEditPagerAdapter;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.instashot.widget.CustomTabLayout;
import com.jalralin.mvp.presenter.VideoTextStylePresenter;
import com.jalralin.mvp.view.ShowView;

/**
 * The style panel of the text screen (VideoTextStylePresenter): the colour, label, border and
 * shadow tabs of the text at "Key.Selected.Item.Index" (its index among the texts).
 */
public class VideoTextStyleFragment extends MvpFragment<ShowView, VideoTextStylePresenter>
        implements ShowView {

    @BindView(R.id.text_style_tab_layout)
    CustomTabLayout mTabLayout;

    @BindView(R.id.text_style_view_pager)
    ViewPager mViewPager;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_text_style_layout;
    }

    @Override
    protected VideoTextStylePresenter onCreatePresenter(ShowView view) {
        return new VideoTextStylePresenter(view);
    }

    @Override
    protected String getTAG() {
        return "VideoTextStyleFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No arguments or no such key gives 0, the first text.
        int index = getArguments() != null ? getArguments().getInt("Key.Selected.Item.Index", 0) : 0;
        // The child fragment manager makes the pages children of this panel, so they are destroyed
        // with it when the text screen removes or replaces it.
        mViewPager.setAdapter(new TextEditPagerAdapter(mContext, getChildFragmentManager(), index));
        // The tabs come from the pager set just above.
        mTabLayout.setupWithViewPager(mViewPager);
    }
}
