/*
 * The presenter drives the font list through ThemeView callbacks. showThemes fills the list,
 * setProgress moves the highlight, setState scrolls, scrollToTheme redraws the preview and
 * selectTheme marks a tab. User input goes the other way: a row tap sends its position to
 * selectFont, a tab tap sends 0 or 1 to loadFontsByType, and a FontSelectedEvent passes a path and
 * name to loadFonts. The adapter's selectedPosition is the state they share, written by
 * setProgress and read by getSelectedIndex and convert.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.jalralin.baseutils.utils.FontUtils;
import com.jalralin.event.FontSelectedEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.fragment.StoreFontListFragment;
import com.jalralin.mvp.presenter.VideoTextFontPresenter;
import com.jalralin.mvp.view.ThemeView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * The font panel of the text screen (VideoTextFontPresenter): tab 0 lists the recently used
 * fonts, tab 1 all fonts; a tap gives the text that font. The store entry opens the font store.
 */
public class VideoTextFontFragment extends MvpFragment<ThemeView, VideoTextFontPresenter>
        implements ThemeView, View.OnClickListener {

    @BindView(R.id.font_tab_recent)
    TextView mRecentTab;

    @BindView(R.id.font_tab_all)
    TextView mAllTab;

    @BindView(R.id.font_recycler_view)
    RecyclerView mFontList;

    /**
     * Null until onViewCreated, and every ThemeView callback below dereferences it, so none of
     * them may run before the view exists.
     */
    private FontAdapter mAdapter;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_text_font_layout;
    }

    @Override
    protected VideoTextFontPresenter onCreatePresenter(ThemeView view) {
        return new VideoTextFontPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "VideoTextFontFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new FontAdapter();
        mFontList.setLayoutManager(new LinearLayoutManager(mContext));
        mFontList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View itemView, int position) {
                // Only the position is passed, so it must index the same list last given to
                // showThemes.
                mPresenter.selectFont(position);
            }
        });
        mRecentTab.setOnClickListener(this);
        mAllTab.setOnClickListener(this);
        // Opens the store fragment over the whole screen with no arguments.
        view.findViewById(R.id.font_store).setOnClickListener(v -> createFragment(
                StoreFontListFragment.class, null, R.id.full_screen_layout, true, false));
    }

    @Override
    public void onClick(View v) {
        // Any view other than the recent tab counts as tab 1; only the two tabs get this listener,
        // so no third id reaches here.
        int tab = v.getId() == R.id.font_tab_recent ? 0 : 1;
        // The highlight moves at once, before the presenter is asked to reload for that tab.
        selectTheme(tab);
        mPresenter.loadFontsByType(tab);
    }

    /**
     * A font imported or downloaded elsewhere is given to the text.
     */
    @Subscribe
    public void onEvent(FontSelectedEvent event) {
        mPresenter.loadFonts(event.fontPath, event.fontName);
    }

    @Override
    public void showThemes(List<StoreElement> themes) {
        // Replaces the whole list; selectedPosition is not reset, so the highlight stays on the
        // same row index of the new data.
        mAdapter.setNewData(themes);
    }

    @Override
    public void selectTheme(int which) {
        mRecentTab.setSelected(which == 0);
        mAllTab.setSelected(which == 1);
    }

    /**
     * The position of the highlighted font.
     */
    @Override
    public int getSelectedIndex() {
        // -1 when no row has been highlighted.
        return mAdapter.selectedPosition;
    }

    /**
     * Highlights the font at this position (-1: none).
     */
    @Override
    public void setProgress(int progress) {
        // notifyDataSetChanged rebinds every row because both the old and the new highlighted row
        // must change colour.
        mAdapter.selectedPosition = progress;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The text's font changed: the preview draws it again.
     */
    @Override
    public void scrollToTheme(int which) {
        // The view is looked up in the host activity; when detached or when no such view exists
        // nothing happens, and postInvalidate also works from a non-UI thread.
        View itemView = mActivity != null ? mActivity.findViewById(R.id.item_view) : null;
        if (itemView != null) {
            itemView.postInvalidate();
        }
    }

    /**
     * Scrolls the list to this position (nothing for -1).
     */
    @Override
    public void setState(int state) {
        // Out-of-range positions are ignored: with 5 fonts, 4 scrolls, while 5 and -1 do nothing.
        if (state >= 0 && state < mAdapter.getData().size()) {
            mFontList.scrollToPosition(state);
        }
    }

    /**
     * A row per font, its name drawn in that font when the file can be loaded.
     */
    class FontAdapter extends BaseQuickAdapter<StoreElement, BaseViewHolder> {
        /**
         * -1 means no row in the main colour.
         */
        int selectedPosition = -1;

        FontAdapter() {
            // Null data leaves the list empty until showThemes.
            super(R.layout.item_font_layout, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, StoreElement element) {
            TextView name = helper.getView(R.id.font_name);
            // Font elements show their title; any other element shows its id.
            name.setText(element.isFont() ? element.asFont().title : element.getId());
            name.setTypeface(FontUtils.getTypeface(mContext, element.getLocalPath()));
            // The row's current adapter position is compared with selectedPosition, so at most one
            // row gets the main colour and all others white.
            name.setTextColor(getResources().getColor(helper.getAdapterPosition() == selectedPosition
                    ? R.color.app_main_color : R.color.white_color));
        }
    }
}
