/*
 * Builds a tab strip with one text tab per emoji category page and keeps it in step with the pager
 * both ways: a tab tap sets the page, and a page change reselects the tab. A tapped emoji is
 * written to the history, handed to the presenter, and the current page is refreshed. The parent
 * screen calls confirm and refresh. The presenter calls back through refreshTimeline and
 * seekToTime, which redraw or seek the activity's preview.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.instashot.sticker.adapter.EmojiViewPagerAdapter;
import com.jalralin.instashot.sticker.utils.EmojiCategories;
import com.jalralin.instashot.sticker.utils.EmojiHistoryUtils;
import com.jalralin.mvp.presenter.VideoStickerEmojiPresenter;
import com.jalralin.mvp.view.TimelineView;
import com.jalralin.utils.AppUtils;

/**
 * The emoji page of the sticker screen (VideoStickerEmojiPresenter): a tapped emoji is recorded in
 * the history (page 0) and added to the selected emoji sticker, or to a new one at the playhead.
 */
public class VideoStickerEmojiFragment extends MvpFragment<TimelineView, VideoStickerEmojiPresenter>
        implements TimelineView, EmojiViewPagerAdapter.EmojiSelectListener {

    @BindView(R.id.emoji_tab_layout)
    LinearLayout mTabLayout;

    @BindView(R.id.emoji_view_pager)
    ViewPager mViewPager;

    private EmojiViewPagerAdapter mAdapter;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_sticker_emoji_layout;
    }

    @Override
    protected VideoStickerEmojiPresenter onCreatePresenter(TimelineView view) {
        // The presenter gets the activity's input field, looked up by id; the lookup gives null if
        // the activity layout lacks that id.
        return new VideoStickerEmojiPresenter(view, (EditText) mActivity.findViewById(R.id.edittext_input));
    }

    @Override
    protected String getTAG() {
        return "VideoStickerEmojiFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new EmojiViewPagerAdapter(mContext);
        mAdapter.setListener(this);
        mViewPager.setAdapter(mAdapter);
        for (int i = 0; i < EmojiCategories.pageNames.length; i++) {
            // Copied to a final local so each tab's listener keeps its own page index.
            final int page = i;
            TextView tab = new TextView(mContext);
            tab.setText(EmojiCategories.pageNames[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColorStateList(R.color.text_tab_color));
            // Each tab gets 12 dp of horizontal padding, converted to pixels for this device.
            int padding = AppUtils.dpToPx(mContext, 12);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(page);
                }
            });
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The history opens when it has emoji, else the first category.
        int page = EmojiHistoryUtils.getEmojiHistory(mContext).isEmpty() ? 1 : 0;
        // The pager and the tab strip both get the start page: 1 when the history is empty, else
        // 0.
        mViewPager.setCurrentItem(page);
        selectTab(page);
    }

    private void selectTab(int page) {
        // Exactly one tab is marked, the one whose child index equals the page; this relies on the
        // tabs having been added in page order above.
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            mTabLayout.getChildAt(i).setSelected(i == page);
        }
    }

    @Override
    public void onEmojiSelected(String unicode) {
        // The emoji is recorded before the page refresh below, so the refreshed page can include
        // the new history entry.
        EmojiHistoryUtils.recordEmoji(mContext, unicode);
        mPresenter.appendEmoji(unicode);
        mAdapter.refreshCurrentPage();
    }

    /**
     * Done with the emoji: an emoji sticker left without emoji is dropped.
     */
    void confirm() {
        mPresenter.onConfirm();
    }

    /**
     * Another sticker was selected: the input field follows it.
     */
    void refresh() {
        mPresenter.onRefresh();
    }

    /**
     * The stickers changed: the preview draws them again.
     */
    @Override
    public void refreshTimeline() {
        // With no activity or no preview view, nothing is redrawn.
        View itemView = mActivity != null ? mActivity.findViewById(R.id.item_view) : null;
        if (itemView != null) {
            itemView.postInvalidate();
        }
    }

    /**
     * The preview shows the stickers of this time.
     */
    @Override
    public void seekToTime(long thumbnailTime) {
        View itemView = mActivity != null ? mActivity.findViewById(R.id.item_view) : null;
        // The instanceof check also covers a failed lookup that returns null; only an ItemView can
        // seek.
        if (itemView instanceof ItemView) {
            ((ItemView) itemView).seekTo(thumbnailTime);
        }
    }
}
