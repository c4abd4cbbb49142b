/*
 * Hosts one of two pages in a child panel, the photo material page or the emoji page. showPage
 * keeps the tab highlight and the saved last-page preference in step with the page shown. Leaving
 * the emoji page, or closing the screen, first confirms that page. The opacity screen opens in the
 * activity while the tool bar is hidden, and a SubToolbarEvent shows the tool bar again. Event bus
 * messages add image stickers, switch pages, refresh tracks and select stickers tapped in the
 * preview. Back closes any open overlay before closing this screen.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.jalralin.event.AddStickerEvent;
import com.jalralin.event.ItemEvent;
import com.jalralin.event.SelectItemEvent;
import com.jalralin.event.SubToolbarEvent;
import com.jalralin.event.UriSelectedEvent;
import com.jalralin.gallery.fragments.ImageSelectionFragment;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.EmojiItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.common.BaseFragment;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.mvp.presenter.VideoStickerPresenter;
import com.jalralin.mvp.view.ShareView;

import org.greenrobot.eventbus.Subscribe;

/**
 * The sticker screen (VideoStickerPresenter). Page 0 holds the imported photos (a photo picked in
 * the image picker becomes a sticker), page 1 the emoji; "Opacity" opens the selected sticker's
 * opacity. The page shown first is "Key.Add.Type" (the last page used; -1 for the page of the
 * double-tapped sticker at "Key.Selected.Text.Index").
 */
public class VideoStickerFragment extends VideoEditBaseFragment<ShareView, VideoStickerPresenter>
        implements ShareView {

    /**
     * These page indices are shared by showPage, selectTab and the "Key.Add.Type" argument.
     */
    private static final int PAGE_IMAGE = 0;
    private static final int PAGE_EMOJI = 1;

    @BindView(R.id.sticker_tool_bar)
    View mToolBar;

    @BindView(R.id.sticker_tab_image)
    TextView mImageTab;

    @BindView(R.id.sticker_tab_emoji)
    TextView mEmojiTab;

    @BindView(R.id.sticker_opacity_btn)
    TextView mOpacityButton;

    @BindView(R.id.sticker_progress)
    ProgressBar mProgressBar;

    @BindView(R.id.sticker_apply_btn)
    ImageView mApplyButton;

    @Override
    protected VideoStickerPresenter createPresenter(ShareView view) {
        return new VideoStickerPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_sticker_layout;
    }

    @Override
    protected String getLogTag() {
        return "VideoStickerFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImageTab.setOnClickListener(this);
        mEmojiTab.setOnClickListener(this);
        mOpacityButton.setOnClickListener(this);
        mApplyButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The presenter selects the sticker of "Key.Selected.Text.Index" first.
        super.onActivityCreated(savedInstanceState);
        // A page already in the panel, as after recreation, is kept; only the tabs are updated to
        // match it.
        Fragment current = getChildFragmentManager().findFragmentById(R.id.sticker_panel_layout);
        if (current != null) {
            selectTab(current instanceof VideoStickerEmojiFragment ? PAGE_EMOJI : PAGE_IMAGE);
            return;
        }
        // Without arguments or without the key, the emoji page is shown.
        int page = getArguments() != null ? getArguments().getInt("Key.Add.Type", PAGE_EMOJI) : PAGE_EMOJI;
        // Any negative value picks the page from the current item: an EmojiItem gives page 1, and
        // anything else, including no item, gives page 0.
        if (page < 0) {
            BaseItem item = GraphicItemManager.getInstance(mContext).getCurrentItem();
            page = item instanceof EmojiItem ? PAGE_EMOJI : PAGE_IMAGE;
        }
        showPage(page);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sticker_tab_image) {
            showPage(PAGE_IMAGE);
        } else if (id == R.id.sticker_tab_emoji) {
            showPage(PAGE_EMOJI);
        } else if (id == R.id.sticker_opacity_btn) {
            openAdjust();
        } else if (id == R.id.sticker_apply_btn) {
            closeSticker();
        } else {
            super.onClick(v);
        }
    }

    private void selectTab(int page) {
        mImageTab.setSelected(page == PAGE_IMAGE);
        mEmojiTab.setSelected(page == PAGE_EMOJI);
    }

    /**
     * Leaving the emoji page confirms its emoji (an empty emoji sticker is dropped).
     */
    private void showPage(int page) {
        // Any page other than 1 opens the photo page, e.g. an out-of-range 5 opens
        // MaterialShowFragment.
        Class<?> pageClass = page == PAGE_EMOJI ? VideoStickerEmojiFragment.class : MaterialShowFragment.class;
        FragmentManager fm = getChildFragmentManager();
        Fragment current = fm.findFragmentById(R.id.sticker_panel_layout);
        selectTab(page);
        // The tabs and the preference are updated even when the page is already shown.
        AppPreferences.setLastStickerSelectedPageIndex(mContext, page);
        // If the same page class is already in the panel it is not replaced, so a repeated tap
        // does not rebuild it.
        if (current != null && current.getClass() == pageClass) {
            return;
        }
        // The emoji page confirms its emoji before the replace below removes it.
        if (current instanceof VideoStickerEmojiFragment) {
            ((VideoStickerEmojiFragment) current).confirm();
        }
        // commitNowAllowingStateLoss runs the swap at once, so the next findFragmentById sees the
        // new page, and it does not throw if state was already saved.
        fm.beginTransaction()
                .replace(R.id.sticker_panel_layout, Fragment.instantiate(mContext, pageClass.getName()),
                        pageClass.getName())
                .commitNowAllowingStateLoss();
    }

    private void openAdjust() {
        // A second tap while the opacity screen is open does nothing.
        if (hasFragment(VideoStickerAdjustFragment.class)) {
            return;
        }
        // The tool bar stays hidden until a SubToolbarEvent arrives.
        mToolBar.setVisibility(View.GONE);
        FragmentFactory.addFragment(hostActivity, VideoStickerAdjustFragment.class, R.anim.bottom_in,
                R.anim.bottom_out, R.id.expand_fragment_layout, null, true, false);
    }

    private void closeSticker() {
        // This is the same confirm as in showPage, so closing from the emoji page keeps no empty
        // emoji sticker.
        Fragment current = getChildFragmentManager().findFragmentById(R.id.sticker_panel_layout);
        if (current instanceof VideoStickerEmojiFragment) {
            ((VideoStickerEmojiFragment) current).confirm();
        }
        removeFragment(VideoStickerFragment.class);
    }

    /**
     * Back goes first to a screen opened over this one (opacity, image picker, material manager).
     */
    @Override
    public boolean shouldInterceptBack() {
        // The opacity screen is checked first and handles back itself; back is then consumed.
        Fragment adjust = FragmentFactory.findFragmentInActivity(hostActivity, VideoStickerAdjustFragment.class);
        if (adjust != null) {
            ((VideoStickerAdjustFragment) adjust).onBackPressed();
            return true;
        }
        // For the image picker and the material manager: if the overlay does not handle back
        // itself, its back stack entry is popped.
        for (Class<?> overlay : new Class<?>[]{ImageSelectionFragment.class, MaterialManageFragment.class}) {
            Fragment fragment = FragmentFactory.findFragmentInActivity(hostActivity, overlay);
            if (fragment instanceof BaseFragment) {
                if (!((BaseFragment) fragment).onBackPressed()) {
                    hostActivity.getSupportFragmentManager().popBackStack();
                }
                return true;
            }
        }
        // With no overlay open, back closes this screen; back is always consumed.
        closeSticker();
        return true;
    }

    /**
     * A photo picked in the image picker becomes a sticker.
     */
    @Subscribe
    public void onEvent(UriSelectedEvent event) {
        mPresenter.applyImageSticker(event.uri);
    }

    /**
     * A sticker was added or changed: its track and the preview follow.
     */
    @Subscribe
    public void onEvent(ItemEvent event) {
        if (event.isSticker && event.item != null) {
            clipTrackHelper.updateItem(event.item);
            // The state argument is not used by updateItemView below.
            updateItemView(1);
        }
    }

    @Subscribe
    public void onEvent(SubToolbarEvent event) {
        // Reverses the hiding done in openAdjust.
        mToolBar.setVisibility(View.VISIBLE);
    }

    /**
     * A sticker tapped in the preview while this screen is open becomes the selected one.
     */
    @Subscribe
    public void onEvent(SelectItemEvent event) {
        if (!event.isSticker) {
            return;
        }
        GraphicItemManager itemManager = GraphicItemManager.getInstance(mContext);
        // event.index is looked up among the emoji items; an index with no item changes no
        // selection, but the preview still redraws below.
        BaseItem item = itemManager.getEmojiItemAt(event.index);
        if (item != null) {
            itemManager.selectItem(item);
            // Only the emoji page is told about the new selection; the photo page is not.
            Fragment current = getChildFragmentManager().findFragmentById(R.id.sticker_panel_layout);
            if (current instanceof VideoStickerEmojiFragment) {
                ((VideoStickerEmojiFragment) current).refresh();
            }
        }
        updateItemView(1);
    }

    @Subscribe
    public void onEvent(AddStickerEvent event) {
        // Switches the page as a tab tap would: the page is saved, and the emoji page is confirmed
        // if it is left.
        showPage(event.page);
    }

    /**
     * A sticker was added: the tracks are drawn again.
     */
    @Override
    public void refreshList() {
        clipTrackHelper.refreshPanels();
    }

    @Override
    public void showProgress(boolean visible) {
        mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The item view draws the stickers again.
     */
    @Override
    public void updateItemView(int state) {
        // A null itemView skips the redraw.
        if (itemView != null) {
            itemView.postInvalidate();
        }
    }
}
