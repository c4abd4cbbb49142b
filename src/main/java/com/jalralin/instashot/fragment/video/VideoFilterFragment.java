/*
 * Drives the video filter screen: one tab holds a horizontal list of lookup filters, the other a
 * list of tone tools sharing a single seek bar, and a strength panel and a highlight/shadow tint
 * panel open over them. The presenter owns the current FilterProperty. User actions reach it
 * through setters such as applyLookupFilter, applyFilterAdjustment and setFilterContrast, and
 * applyFilter is the path back, where the fragment re-reads that property to sync list selection,
 * panels and seek bars. The fragment's own state is small: currentTool picks the adjust tool,
 * tintMode picks the tint table, and initialTab tracks the main tab. onViewCreated must build the
 * cache, the filter list and both adapters before the init methods that use them, and each
 * finished user change ends in updateFilterApplyState, which refreshes the marker on the original
 * row.
 */
package com.jalralin.instashot.fragment.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.baseutils.utils.ViewSwitchUtils;
import com.jalralin.baseutils.widget.LinearLayoutManagerWithSmoothScroller;
import com.jalralin.event.FilterSelectEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.commonadapter.AdjustFilterAdapter;
import com.jalralin.instashot.filter.FilterAdjuster;
import com.jalralin.instashot.filter.FilterManager;
import com.jalralin.instashot.filter.FilterUtils;
import com.jalralin.instashot.filter.adapter.VideoFilterAdapter;
import com.jalralin.instashot.filter.info.ImageFilterInfo;
import com.jalralin.instashot.filter.ui.FilterItemDecoration;
import com.jalralin.instashot.filter.ui.ItemClickSupport;
import com.jalralin.instashot.filter.ui.RadioButton;
import com.jalralin.instashot.filter.ui.SeekBarWithTextView;
import com.jalralin.instashot.filter.ui.ViewSizeUtils;
import com.jalralin.instashot.store.fragment.StoreFilterDetailFragment;
import com.jalralin.instashot.widget.ApplyAllTipView;
import com.jalralin.instashot.widget.CustomTabLayout;
import com.jalralin.mvp.presenter.VideoFilterPresenter;
import com.jalralin.mvp.view.FilterView;
import com.jalralin.utils.AppSettings;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.BitmapCache;
import com.jalralin.utils.RecyclerScrollHelper;
import com.jalralin.utils.ViewUtils;
import com.cc.promote.utils.DensityUtils;
import jp.co.cyberagent.android.gpuimage.property.FilterProperty;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implements FilterView so VideoFilterPresenter can call back into it. presenter, hostActivity and
 * context are not declared here, so they come from VideoEditBaseFragment.
 */
public class VideoFilterFragment extends VideoEditBaseFragment<FilterView, VideoFilterPresenter> implements FilterView {

    @BindView(R.id.toolbar)
    View mToolbar;
    @BindView(R.id.btn_apply_all)
    ImageView mFilterApplyAll;
    @BindView(R.id.strength_apply)
    AppCompatImageView mStrengthApply;
    @BindView(R.id.tint_apply)
    AppCompatImageView mTintApply;

    //gpunimage filters
    @BindView(R.id.filter_recycler_view)
    RecyclerView mFilterRecyclerView;
    @BindView(R.id.filter_tab_layout)
    CustomTabLayout mFilterTabLayout;
    @BindView(R.id.btn_apply)
    ImageView mFilterApply;
    @BindView(R.id.filters_layout)
    FrameLayout mFiltersLayout;
    @BindView(R.id.adjust_layout)
    FrameLayout mAdjustLayout;
    @BindView(R.id.tools_recycler_view)
    RecyclerView mToolsRecyclerView;
    @BindView(R.id.adjust_seek_bar)
    SeekBarWithTextView mAdjustSeekBar;

    //filter strength && effect timeSeekBar
    @BindView(R.id.filter_strength_or_effect_time_seek_bar)
    SeekBarWithTextView mFilterStrengthOrEffectTimeSeekBar;
    @BindView(R.id.strength_or_time_tittle)
    TextView mStrengthOrTimeTittle;
    @BindView(R.id.filter_strength_layout)
    FrameLayout mFilterStrengthLayout;

    @BindView(R.id.menu_layout)
    FrameLayout mMenuLayout;



    //tint filter
    @BindView(R.id.tint_idensity_seek_bar)
    SeekBarWithTextView mTintIdensitySeekBar;
    @BindView(R.id.tint_buttons_container)
    LinearLayout mTintButtonsContainer;
    @BindView(R.id.tint_layout)
    FrameLayout mTintLayout;
    @BindView(R.id.tint_tab_layout)
    CustomTabLayout mTintTabLayout;

    /**
     * Built with cache prefix "FilterCacheKey0" and no data. Its list is filled later by
     * applyFilter or switchFilterTab, and it is released in onDestroyView.
     */
    private VideoFilterAdapter filterAdapter;
    /**
     * Holds the adjust tools; its selected tool is kept equal to currentTool by
     * updateToolSelection and the tools click listener.
     */
    private AdjustFilterAdapter adjustAdapter;

    /**
     * Index of the adjust tool: it picks the mapping in updateAdjustSeekBar and is passed to
     * applyFilterAdjustment. It is saved under "mCurrentTool" and reset to 0 whenever a different
     * filter row is tapped.
     */
    private int currentTool = 0;
    /**
     * Sized by initBitmapCache before filterAdapter is built; cleared and set to null in
     * onDestroyView.
     */
    private BitmapCache bitmapCache;
    /**
     * Loaded once in onViewCreated. Row positions in the filter list index straight into it,
     * because the adapter is always given this same list.
     */
    private List<ImageFilterInfo> filterItems;
    /**
     * Despite the name this is an item decoration built from filterItems, not an adapter.
     */
    private FilterItemDecoration filterPreviewAdapter;

    /**
     * Starts from the "Key.Tab.Filter" argument, then follows whichever main tab the user selects;
     * it is not saved in the instance state.
     */
    private int initialTab = 0;

    // 0 = tint highlight,1= tint shadow
    private int tintMode = 0;

    /**
     * Lives in the host activity's layout, so this fragment shows it on creation and must hide it
     * and drop its listener in onDestroyView.
     */
    private ImageView compareButton;
    private ApplyAllTipView applyAllTip;
    /**
     * Read in onClick for the apply-all button: true shows the apply-all tip via dismiss(), false
     * shakes the billing layout instead.
     */
    private boolean applyAllTipEnabled = true;

    @Override
    protected VideoFilterPresenter createPresenter(FilterView view) {
        return new VideoFilterPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_filter_layout;
    }

    @Override
    protected String getLogTag() {
        return "VideoFilterFragment";
    }

    /**
     * Returns a pixel length, not a list size: 94 + 47 = 141 dp converted with the context
     * density, for example 423 px at density 3.
     */
    @Override
    public int getItemCount() {
        return AppUtils.dpToPx(context, 94 + 47);
    }

    /**
     * The init order matters: the cache, filterItems and both adapters must exist before the init
     * methods that read them, and the compare button must be looked up before initCompareButton
     * touches it.
     */
    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);

        // Read before initTabs, which selects this tab while building the tab bar.
        initialTab = getInitialTab();

        // On a fresh start currentTool stays 0. After recreation the saved tool is restored before
        // updateToolSelection runs.
        if (savedInstanceState != null) {
            currentTool = savedInstanceState.getInt("mCurrentTool", 0);
        }

        // Must run before filterAdapter is constructed, because the adapter receives this cache.
        initBitmapCache();

        // Must come before initFilterRecyclerView, whose item decoration is built from this list.
        filterItems = FilterManager.getInstance().loadFilters(context);

        // Found through the host activity rather than this fragment's view, because the button
        // belongs to the activity layout.
        compareButton   = (ImageView) hostActivity.findViewById(R.id.compare_btn);

        ViewUtils.setImageTint(mFilterApply, getResources().getColor(R.color.normal_icon_color));
        // The fragment is the click listener for these buttons; onClick dispatches them by view
        // id.
        mFilterApply.setOnClickListener(this);
        mStrengthApply.setOnClickListener(this);
        mTintApply.setOnClickListener(this);
        adjustAdapter = new AdjustFilterAdapter(context);
        // No data yet; the list is supplied when the filter tab is bound.
        filterAdapter = new VideoFilterAdapter(context, null, bitmapCache, "FilterCacheKey0");

        initFilterRecyclerView();
        initToolsRecyclerView();
        initTabs();
        initStrengthSeekBar();
        initTintPanel();
        initCompareButton();
        mFilterApplyAll.setOnClickListener(this);

        //消耗Touch事件
        contentView.setOnTouchListener((view, event) -> consumeTouchOnRoot(view, event));
        // Returning true from these listeners keeps touches on the open tint or strength panel
        // from reaching the views underneath it.
        mTintLayout.setOnTouchListener((view,event) -> consumeTouchOnTint(view, event));
        mFilterStrengthLayout.setOnTouchListener((view,event) -> consumeTouchOnFilter(view, event));
    }

    /**
     * Clears the listeners on the three apply buttons; only onViewCreated sets them again.
     */
    @Override
    public void onStop2() {
        mFilterApply.setOnClickListener(null);
        mStrengthApply.setOnClickListener(null);
        mTintApply.setOnClickListener(null);
    }

    /**
     * Stores currentTool under the same key that onViewCreated reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putInt("mCurrentTool", currentTool);
        }
    }

    /**
     * Pushes StoreFilterDetailFragment into full_screen_layout, passing the edited clip index. It
     * is tagged with its class name and put on the back stack, and onStoreDetailDismissed later
     * removes it by class. commitAllowingStateLoss lets the commit go through even after the
     * activity state is saved.
     */
    @Override
    public void refreshList() {
        Bundle bundle = BundleBuilder.create()
                .putInt("Key.Selected.Clip.Index", presenter.getEditedClipIndex())
                .build();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.full_screen_layout, Fragment.instantiate(context,
                StoreFilterDetailFragment.class.getName(), bundle), StoreFilterDetailFragment.class.getName());
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Resets the filter in the presenter, then selects the filter tab; the tab listener set up in
     * initTabs handles the panel switch.
     */
    @Subscribe
    public void onEvent(FilterSelectEvent event) {
        presenter.resetFilter();
        selectFilter(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A 500 ms gate: a second tap within that interval is ignored before the presenter
            // confirms.
            case videoeditor.videomaker.videoeditorforyoutubf.R.id.btn_apply:
                if (AppSettings.withInterval(500L).isClickTooFast()) {
                    return;
                }
                presenter.onConfirm();
                break;
            case R.id.video_edit_replay:
                presenter.stopPlayer();
                break;
            case R.id.video_edit_play:
                presenter.togglePlayback();
                break;
            // Closes the strength panel and copies the current alpha into the selected row (see
            // toggleStrengthLayout).
            case R.id.strength_apply:
                toggleStrengthLayout();
                break;
            // Hides the tint panel, using the same animation choice as showTintPanel.
            case R.id.tint_apply:
                toggleTintPanel();
                break;
            // Shares the 500 ms gate with the apply button, then either shows the apply-all tip or
            // bounces the billing layout.
            case R.id.btn_apply_all:
                if (AppSettings.withInterval(500L).isClickTooFast()) {
                    return;
                }

                if (applyAllTipEnabled) {
                    dismiss();
                } else {
                    animateBillingLayout();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shakes the host activity's filter_billing_layout vertically through 0, -50, 50 and back to 0
     * pixels in 200 ms, with a bounce interpolator.
     */
    private void animateBillingLayout() {
        ObjectAnimator adMobAnimator = ObjectAnimator.ofFloat(hostActivity.findViewById(R.id.filter_billing_layout),
                "translationY", 0, -50, 50, 0);
        adMobAnimator.setInterpolator(new BounceInterpolator());
        adMobAnimator.setDuration(200);
        adMobAnimator.start();
    }

    /**
     * Derives the cache size from the app's memory class (MB) divided by 24, using integer
     * division. For example, 256 gives 10, and 16 gives 0, which is clamped to 1 so the cache is
     * never built with size zero.
     */
    private void initBitmapCache() {
        ActivityManager am = ((ActivityManager) hostActivity.getSystemService(Context.ACTIVITY_SERVICE));
        int div = 24;
        int ramCacheSize = am.getMemoryClass() / div;
        if (ramCacheSize <= 0) {
            ramCacheSize = 1;
        }
        bitmapCache = new BitmapCache(ramCacheSize);
    }

    /**
     * The adapter and cache are released before the compare button is hidden and detached. Without
     * that step the activity's button would stay visible and keep calling this fragment's
     * presenter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        filterAdapter.release();
        if (bitmapCache != null) {
            bitmapCache.clear();
            bitmapCache = null;
        }

        ViewUtils.setVisibleOrGone(compareButton, false);
        compareButton.setOnTouchListener(null);
    }

    /**
     * Presenter callback that re-syncs the whole screen. The list, the adjust bar and the strength
     * bar follow selectedFilter, while the tint buttons and tint bar read
     * presenter.getCurrentFilter().
     */
    @Override
    public void applyFilter(final FilterProperty selectedFilter, Bitmap sourceImage, String pathPrefix) {
        filterAdapter.setSourceBitmap(sourceImage);

        // The list is rebound only when the filter tab is showing; on the adjust tab only the
        // panels and seek bars are refreshed.
        int filterTabIndex = getCurrentPosition();
        if (filterTabIndex == 0) {
            mFilterRecyclerView.setAdapter(filterAdapter);
            filterAdapter.setShowStrength(true);
            filterAdapter.setPathPrefix("FilterCacheKey0");
            filterAdapter.setNewData(filterItems);
            int selectedFilterIndex = findFilterIndex(presenter.getCurrentFilter().getType());
            // Guards against an index outside the list, such as a negative one, before the row is
            // read and selected.
            if (selectedFilterIndex >= 0 && selectedFilterIndex < filterAdapter.getData().size()) {
                ImageFilterInfo filterInfo = filterAdapter.getData().get(selectedFilterIndex);
                // Copies the alpha from the current filter into the list item before it is marked
                // selected, so the row shows the current value.
                filterInfo.getFilterProperty().setAlpha(presenter.getCurrentFilter().getAlpha());
                filterAdapter.setSelectedPosition(selectedFilterIndex);
                mFilterRecyclerView.smoothScrollToPosition(selectedFilterIndex);
            }
        }

        // Visibility is set directly, without the slide used by switchFilterTab.
        ViewUtils.setVisibleOrGone(mFiltersLayout, getCurrentPosition() == 0);
        ViewUtils.setVisibleOrGone(mAdjustLayout, getCurrentPosition() == 1);

        updateFilterApplyState();
        updateToolSelection();
        updateAdjustSeekBar(selectedFilter);
        updateStrengthSeekBar(selectedFilter);
        // false refreshes the tint buttons without the hint animation.
        updateNewFeatureQaHint(false);
        updateTintSeekBar();
    }

    private boolean toggleStrengthLayout() {
        // Returns the visibility from before the panel was hidden. The selected row then takes the alpha
        // from the current filter and only that row is redrawn.
        boolean visible = ViewUtils.isVisible(mFilterStrengthLayout);
        hideStrengthPanel();
        if (filterAdapter != null) {
            int selectIndex = filterAdapter.getSelectedPosition();
            ImageFilterInfo info = filterAdapter.getSelectedFilter();
            if (info != null && info.getFilterProperty() != null) {
                FilterProperty filter = presenter.getCurrentFilter();
                info.getFilterProperty().setAlpha(filter.getAlpha());
                filterAdapter.notifyItemChanged(selectIndex);
            }
        }
        return visible;
    }

    /**
     * Removes the store fragment, turns off the adapter's pro flag and rebinds every row, then
     * notifies the presenter.
     */
    public void onStoreDetailDismissed() {
        removeFragment(StoreFilterDetailFragment.class);

        filterAdapter.setProEnabled(false);
        filterAdapter.notifyDataSetChanged();

        presenter.onAdClosed();
    }

    /**
     * Returns 0 when there are no arguments or the key is absent.
     */
    public int getInitialTab() {
        if (getArguments() != null)
            return getArguments().getInt("Key.Tab.Filter", 0);
        return 0;
    }

    /**
     * 0 means the filter tab and 1 the adjust tab, matching the order in initTabs.
     */
    @Override
    public int getCurrentPosition() {
        return mFilterTabLayout.getSelectedTabPosition();
    }

    /**
     * When getTabAt returns null, nothing is selected and no listener runs.
     */
    @Override
    public void selectFilter(int position) {
        CustomTabLayout.Tab mainTab = mFilterTabLayout.getTabAt(position);
        if (mainTab != null) {
            mainTab.select();
        }
    }

    /**
     * The selection is stored whatever the tab. Scrolling happens only when the filter tab is
     * showing, since otherwise the list sits in a hidden layout.
     */
    @Override
    public void scrollToFilter(int filterIndex) {
        if (filterAdapter != null)
            filterAdapter.setSelectedPosition(filterIndex);
        if (mFilterRecyclerView != null && mFilterTabLayout != null &&
                mFilterTabLayout.getSelectedTabPosition() == 0) {
            mFilterRecyclerView.smoothScrollToPosition(filterIndex);
        }
    }

    /**
     * The index is the same in the adapter, which is always given filterItems.
     */
    public int findFilterIndex(int filterType) {
        return FilterUtils.indexOfType(filterItems, filterType);
    }

    /**
     * Only toggles the apply-all button; it does not touch the presenter.
     */
    @Override
    public void attachPresenter(boolean shown) {
        mFilterApplyAll.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the filterItems entry whose type matches the presenter's current filter.
     */
    @Override
    public ImageFilterInfo getFilterItem() {
        return FilterUtils.findByType(filterItems,
                presenter.getCurrentFilter().getType());
    }

    /**
     * Press-and-hold comparison: ACTION_DOWN turns compare mode on, and ACTION_UP or ACTION_CANCEL
     * turns it off. Every other action returns false and leaves the mode unchanged.
     */
    private void initCompareButton() {
        ViewUtils.setVisibleOrGone(compareButton, true);

        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View viewThis, MotionEvent event) {
                viewThis.performClick();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        viewThis.setPressed(true);
                        presenter.setCompareMode(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        viewThis.setPressed(false);
                        presenter.setCompareMode(false);
                        break;
                    default:
                        return false;
                }

                return true;
            }
        });
    }

    private void initTintPanel() {
        // Tab positions must match tintMode values: position 0 is highlight and position 1 is
        // shadow.
        mTintTabLayout.addTab(mTintTabLayout.newTab().setText(R.string.highlight));
        mTintTabLayout.addTab(mTintTabLayout.newTab().setText(R.string.shadow));

        mTintTabLayout.addOnTabChangeListener(new CustomTabLayout.OnTabChangeListener() {
            @Override
            public void onTabSelected(CustomTabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        tintMode = 0;
                        break;
                    case 1:
                        tintMode = 1;
                        break;
                }
                updateNewFeatureQaHint(false);
                updateTintSeekBar();
            }

            @Override
            public void onTabUnselected(CustomTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(CustomTabLayout.Tab tab) {

            }
        });

        // Creates one button per SHADOWS_TINT_COLORS entry. Each tag holds an index used in both
        // tables, so HIGHLIGHTS_TINT_COLORS must be at least as long.
        for (int i = 0; i < FilterAdjuster.SHADOWS_TINT_COLORS.length; ++i) {
            RadioButton b = new RadioButton(getContext());
            b.setSize(DensityUtils.dpToPx(context, 20.0F));
            b.setTag(i);

            mTintButtonsContainer.addView(b, ViewSizeUtils.createLayoutParams(context, 36, 36));
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioButton rb = (RadioButton) view;
                    // In highlight mode the table value goes to setFilterType; in shadow mode it
                    // goes to setFilterBrightness. Either way the bar and buttons are then
                    // refreshed, with the hint animation on.
                    if (tintMode == 0) {
                        int type = FilterAdjuster.HIGHLIGHTS_TINT_COLORS[(int) rb.getTag()];
                        presenter.setFilterType(type);
                        updateTintSeekBar();
                    } else {
                        int bright = FilterAdjuster.SHADOWS_TINT_COLORS[(int) rb.getTag()];
                        presenter.setFilterBrightness(bright);
                        updateTintSeekBar();
                    }
                    updateNewFeatureQaHint(true);
                    updateFilterApplyState();
                }
            });
        }
        updateNewFeatureQaHint(false);

        // Progress 0 to 100 is divided by 100 before reaching the presenter, so 40 becomes 0.4.
        mTintIdensitySeekBar.setRange(0, 100);
        mTintIdensitySeekBar.setOnActionListener(new SeekBarWithTextView.OnSeekBarActionListener() {
            @Override
            public void onProgressChanged2(SeekBarWithTextView seekBarWithTextView, SeekBar seekBar, int progress, boolean fromUser) {
                // Skips programmatic setValue calls from updateTintSeekBar, so refreshing the bar
                // does not write back into the filter.
                if (!fromUser) {
                    return;
                }
                if (tintMode == 0) {
                    presenter.setFilterContrast(progress / 100f);
                }
                if (tintMode == 1) {
                    presenter.setFilterBrightness(progress / 100f);
                }
            }

            @Override
            public void onStartTracking(SeekBarWithTextView seekBarWithTextView, SeekBar seekBar) {

            }

            // Updates the original-row state once per drag rather than on every progress step.
            @Override
            public void onStopTracking(SeekBarWithTextView seekBarWithTextView, SeekBar seekBar) {
                updateFilterApplyState();
            }
        });
        updateTintSeekBar();
    }

    /**
     * A tint color of 0 means that tint is unused: the bar is disabled, faded to alpha 0.1 and set
     * to 0. Otherwise the value is tint times 100 truncated, so 0.355 shows as 35.
     */
    private void updateTintSeekBar() {
        FilterProperty property = presenter.getCurrentFilter();
        switch (tintMode) {
            case 0:
                if (property.getHighlightsTintColor() != 0) {
                    mTintIdensitySeekBar.setSeekBarEnabled(true);
                    mTintIdensitySeekBar.setAlpha(1.0f);
                    mTintIdensitySeekBar.setValue((int) (property.getHighlightsTint() * 100));
                } else {
                    mTintIdensitySeekBar.setSeekBarEnabled(false);
                    mTintIdensitySeekBar.setAlpha(0.1f);
                    mTintIdensitySeekBar.setValue(0);
                }
                break;
            case 1:
                if (property.getShadowsTintColor() != 0) {
                    mTintIdensitySeekBar.setSeekBarEnabled(true);
                    mTintIdensitySeekBar.setAlpha(1.0f);
                    mTintIdensitySeekBar.setValue((int) (property.getShadowsTint() * 100));
                } else {
                    mTintIdensitySeekBar.setSeekBarEnabled(false);
                    mTintIdensitySeekBar.setAlpha(0.1f);
                    mTintIdensitySeekBar.setValue(0);
                }
                break;
        }
    }

    /**
     * Checks the button whose table entry equals the current tint color for the mode and passes
     * showHint to setChecked. Button 0 is always painted light gray, while the others take their
     * color from the table for the current mode.
     */
    private void updateNewFeatureQaHint(boolean showHint) {
        FilterProperty property = presenter.getCurrentFilter();
        int count = mTintButtonsContainer.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = mTintButtonsContainer.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton b = (RadioButton) child;
                int index = (int) b.getTag();
                if (tintMode == 0) {
                    // 当前为高光状态太
                    boolean changed = property.getHighlightsTintColor() == FilterAdjuster.HIGHLIGHTS_TINT_COLORS[index];
                    b.setChecked(changed, showHint);
                } else {
                    // 当前为阴影状态太
                    boolean changed = property.getShadowsTintColor() == FilterAdjuster.SHADOWS_TINT_COLORS[index];
                    b.setChecked(changed, showHint);
                }
                b.setColor(index == 0 ? 0XFFE3E3E3 : tintMode == 1 ? FilterAdjuster.SHADOWS_TINT_COLORS[index] : FilterAdjuster.HIGHLIGHTS_TINT_COLORS[index]);
            }
        }
    }

    /**
     * The range is set after the listener is attached, and the listener ignores changes that do
     * not come from the user.
     */
    private void initStrengthSeekBar() {
        mFilterStrengthOrEffectTimeSeekBar.setOnActionListener(new SeekBarWithTextView.OnSeekBarActionListener() {
            @Override
            public void onProgressChanged2(SeekBarWithTextView seekBarWithTextView, SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                if (mFilterTabLayout.getSelectedTabPosition() == 0) {
                    presenter.setFilterSaturation(progress / 100f);
                }
            }

            @Override
            public void onStartTracking(SeekBarWithTextView seekBarWithTextView, SeekBar seekBar) {

            }

            @Override
            public void onStopTracking(SeekBarWithTextView seekBarWithTextView, SeekBar seekBar) {
                updateFilterApplyState();
            }
        });
        mFilterStrengthOrEffectTimeSeekBar.setRange(0, 100);
    }

    /**
     * A null item animator makes notifyItemChanged rebind a row without a change animation. The
     * smooth-scroller layout manager serves the smoothScrollToPosition calls.
     */
    private void initFilterRecyclerView() {
        mFilterRecyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(context, LinearLayoutManager.HORIZONTAL, false));
        mFilterRecyclerView.setClipToPadding(false);
        mFilterRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mFilterRecyclerView.setItemAnimator(null);
        filterPreviewAdapter = new FilterItemDecoration(context, filterItems);
        mFilterRecyclerView.addItemDecoration(filterPreviewAdapter);

        ItemClickSupport.get(mFilterRecyclerView).setOnItemClickListener(filterItemClickListener);
    }

    /**
     * Tapping the selected row opens the strength panel. Tapping another row selects it, resets
     * its alpha to 1, applies its lookup through the presenter and resets the adjust tool.
     */
    private ItemClickSupport.OnItemClickListener filterItemClickListener = new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView recyclerView, int position, View v) {
            // position < 0 covers a row with no adapter position.
            if (filterItems == null || mFilterRecyclerView == null ||
                    filterAdapter == null || position < 0) {
                return;
            }

            int selectedIndex = filterAdapter.getSelectedPosition();
            if (position == selectedIndex) {
                // 打开滤镜强度选择
                if (position != 0 || filterAdapter.isOriginalSelected()) {
                    showStrengthPanel();
                }
                return;
            }

            filterAdapter.setSelectedPosition(position);

            final ImageFilterInfo filterItem = filterItems.get(position);
            // Each newly chosen filter starts at full strength on its row.
            filterItem.getFilterProperty().setAlpha(1.f);
            FilterProperty selectedFilter = filterItem.getFilterProperty();
            presenter.applyLookupFilter(selectedFilter.getType(),
                    selectedFilter.getLookupPath());

            // Switching filters returns the adjust panel to the first tool.
            currentTool = 0;
            updateToolSelection();
            updateFilterApplyState();

            RecyclerScrollHelper.scrollToView(mFilterRecyclerView, v);
        }
    };

    /**
     * Called after each finished user change. For example, with row 0 selected and isDefault()
     * false, the first call sets the marker and redraws row 0, and a second call with the same
     * state does nothing.
     */
    private void updateFilterApplyState() {
        if (filterAdapter == null) {
            return;
        }

        FilterProperty filter = presenter.getCurrentFilter();

        // The original entry counts as selected only at position 0 when isDefault() is false. Item 0 is
        // redrawn only when that flag actually flips, which avoids needless rebinds.
        boolean selectOriginal = filterAdapter.getSelectedPosition() == 0 && !filter.isDefault();
        if (selectOriginal) {
            if (!filterAdapter.isOriginalSelected()) {
                filterAdapter.setOriginalSelected(true);
                filterAdapter.notifyItemChanged(0);
            }
        } else if (filterAdapter.isOriginalSelected()) {
            filterAdapter.setOriginalSelected(false);
            filterAdapter.notifyItemChanged(0);
        }
    }

    private void initTabs() {
        mFilterTabLayout.addTab(mFilterTabLayout.newTab().setText(R.string.filter));
        mFilterTabLayout.addTab(mFilterTabLayout.newTab().setText(R.string.adjust));

        // The tab is selected before the listener is added, so the initial selection does not
        // trigger switchFilterTab or its animation.
        selectFilter(initialTab);

        // Any other initialTab leaves the layouts as initToolsRecyclerView left them, with the
        // filters visible and adjust gone.
        switch (initialTab) {
            case 0:
                mFiltersLayout.setVisibility(View.VISIBLE);
                mAdjustLayout.setVisibility(View.GONE);
                break;
            case 1:
                mFiltersLayout.setVisibility(View.GONE);
                mAdjustLayout.setVisibility(View.VISIBLE);
                break;
        }
        mFilterTabLayout.addOnTabChangeListener(new CustomTabLayout.OnTabChangeListener() {
            @Override
            public void onTabSelected(CustomTabLayout.Tab tab) {
                // Keeps initialTab equal to the tab currently chosen.
                initialTab = tab.getPosition();
                switchFilterTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(CustomTabLayout.Tab tab) {}

            @Override
            public void onTabReselected(CustomTabLayout.Tab tab) {}
        });
    }

    /**
     * Finds the outgoing panel by whichever layout is visible and the incoming one by position. It
     * slides forward when moving to a higher index, for example from filters (0) to adjust (1),
     * and backward otherwise. If no panel was visible, visibility is set without animation.
     */
    private void switchFilterTab(int position) {
        FilterProperty property = presenter.getCurrentFilter();
        View beforeTab = null;
        int beforePosition = -1;
        int lastVisibility = mFiltersLayout.getVisibility();
        if(lastVisibility == View.VISIBLE) {
            beforeTab = mFiltersLayout;
            beforePosition = 0;
        }else if(mAdjustLayout.getVisibility() == View.VISIBLE) {
            beforeTab = mAdjustLayout;
            beforePosition = 1;
        }

        View afterTab = null;
        if(position == 0) {
            afterTab = mFiltersLayout;
            // The adapter is reattached with the full list and the current filter's row selected,
            // so returning to this tab shows the current choice.
            int selectIndex = findFilterIndex(property.getType());

            mFilterRecyclerView.setAdapter(filterAdapter);
            filterAdapter.setShowStrength(true);
            filterAdapter.setSelectedPosition(selectIndex);
            filterAdapter.setPathPrefix("FilterCacheKey0");
            filterAdapter.setNewData(filterItems);
            mFilterRecyclerView.setAdapter(filterAdapter);
            mFilterRecyclerView.smoothScrollToPosition(selectIndex);
        } else if(position == 1) {
            afterTab = mAdjustLayout;
        }

        // The adjust bar is re-read only when entering the adjust tab, and it uses the current
        // tool.
        if (position == 1) {
            updateAdjustSeekBar(property);
        }

        if(beforeTab != null && afterTab != null) {
            if(beforePosition < position) {
                // The slide distance is the smaller screen dimension.
                ViewSwitchUtils.switchForward(beforeTab, afterTab, AppUtils.getMinScreenSize(context));
            } else {
                ViewSwitchUtils.switchBackward(beforeTab, afterTab, AppUtils.getMinScreenSize(context));
            }
        } else {
            ViewUtils.setVisibleOrGone(mFiltersLayout, position == 0);
            ViewUtils.setVisibleOrGone(mAdjustLayout, position == 1);
        }
    }

    /**
     * Keeps the tool list's selection and scroll position in step with currentTool.
     */
    private void updateToolSelection() {
        adjustAdapter.setSelectedTool(currentTool);
        mToolsRecyclerView.scrollToPosition(currentTool);
    }

    /**
     * The adjust layout starts hidden; initTabs shows it if the initial tab is 1.
     */
    private void initToolsRecyclerView() {
        mAdjustLayout.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mToolsRecyclerView.setLayoutManager(layoutManager);
        mToolsRecyclerView.setClipToPadding(false);
        mToolsRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mToolsRecyclerView.setItemAnimator(null);
        mToolsRecyclerView.setAdapter(adjustAdapter);

        ItemClickSupport.get(mToolsRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                // -1 is the no-position value, for a row not bound in the list.
                if (position == -1) {
                    return;
                }
                //第8项为色调
                if (position == 8){
                    // Position 8 never becomes currentTool here, and updateAdjustSeekBar has no
                    // case for 8.
                    showTintPanel();
                    return;
                }
                adjustAdapter.setSelectedTool(position);
                currentTool = position;
                updateAdjustSeekBar(presenter.getCurrentFilter());
                RecyclerScrollHelper.scrollToView(mToolsRecyclerView, v);
            }
        });

        // The raw progress in the bar's current range, for example -50 to 50, is passed with
        // currentTool to the presenter, which does the conversion back.
        mAdjustSeekBar.setOnActionListener(new SeekBarWithTextView.OnSeekBarActionListener() {
            @Override
            public void onProgressChanged2(SeekBarWithTextView seekBarWithTextView, SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setValue from updateAdjustSeekBar is ignored, so syncing the bar
                // does not re-apply the value.
                if (!fromUser) {
                    return;
                }
                presenter.applyFilterAdjustment(currentTool, progress);
            }

            @Override
            public void onStartTracking(SeekBarWithTextView seekBarWithTextView, SeekBar seekBar) {

            }

            @Override
            public void onStopTracking(SeekBarWithTextView seekBarWithTextView, SeekBar seekBar) {
                updateFilterApplyState();
            }
        });
    }

    /**
     * Maps the current tool's property to a seek value. Tools 5, 10, 11 and 12 use 0 to 100 and
     * the rest use -50 to 50; a tool with no case keeps value -1. Example: brightness 0.4 gives 20
     * and warmth -1 gives -50.
     */
    private void updateAdjustSeekBar(FilterProperty property) {
        int min = -50;
        int max = 50;
        float value = -1;
        switch (currentTool) {
            case 0: // brightness
                value = property.getBrightness() * 50f;
                break;
            case 1: // contrast
                float contrast = property.getContrast();
                // Contrast 1.15 gives 0.15 * 50 / 0.3 = 25, and 0.7 gives -50.
                value = (contrast - 1f) * 50f / 0.3f;
                break;
            case 2: // warmth
                value = property.getWarmth() * 50f;
                break;
            case 3: // green
                float green = property.getGreen();
                // The sign is inverted here. getGreen() = 0.75 gives 50, and 1.25 gives -50.
                value = (1f - green) * 200f;
                break;
            case 4: // saturation
                float saturation = property.getSaturation() - 1f;
                // Only the positive side is scaled down. getSaturation() = 2.05 gives 1.05 / 1.05 * 50 = 50,
                // while getSaturation() = 0 gives -50.
                if (saturation > 0) {
                    saturation = saturation / 1.05f;
                }
                value = saturation * 50f;
                break;
            case 5: // fade
                min = 0;
                max = 100;
                // Fade 0.25 gives 25.
                value = property.getFade() * 100f;
                break;
            case 6: // highlights
                float high = property.getHighlights();
                // Highlights 1.375 gives 0.375 * 50 / 0.75 = 25.
                value = (high - 1f) * 50f / 0.75f;
                break;
            case 7: // shadows
                float shadows = property.getShadows();
                // Shadows 1.55 gives 50 and 0.45 gives -50.
                value = (shadows - 1f) * 50f / 0.55f;
                break;
            case 10: // vignette
                min = 0;
                max = 100;
                value = property.getVignette() * 100f;
                break;
            case 9: // hue
                // Hue is scaled by 5, so getHue() = 10 gives 50.
                value = property.getHue() * 5f;
                break;
            case 11: // sharpen
                min = 0;
                max = 100;
                // Sharpen is offset by 0.11 before scaling. getSharpen() = 0.71 gives (0.6 * 100) / 0.6 =
                // 100, and getSharpen() = 0.11 gives 0.
                float sharpen = property.getSharpen() - 0.11f;
                value = sharpen * 100f / 0.6f;
                break;
            case 12: // grain
                min = 0;
                max = 100;
                float grain = property.getGrain();
                // Grain 0.02 gives 0.02 * 100 / 0.04 = 50.
                value = grain * 100f / 0.04f;
                break;
            default:
                break;
        }

        // The range is set right away; the value is applied through ThreadUtils.runOnUiThread.
        mAdjustSeekBar.setRange(min, max);
        final float fvalue = value;
        ThreadUtils.runOnUiThread(() -> setAdjustProgress(fvalue));
    }

    /**
     * The cast truncates toward zero: 24.9 becomes 24 and -24.9 becomes -24.
     */
    private void setAdjustProgress(float value) {
        mAdjustSeekBar.setValue((int) value);
    }

    /**
     * Above API 20 the panel opens with a circular reveal; otherwise it slides up. The buttons and
     * the bar are then refreshed for the current tint mode.
     */
    private void showTintPanel() {
        if (Build.VERSION.SDK_INT > 20) {
            revealView(mTintLayout);
        } else {
            slideInView(mTintLayout);
        }
        updateNewFeatureQaHint(false);
        updateTintSeekBar();
    }

    private void toggleTintPanel() {
        if (Build.VERSION.SDK_INT > 20) {
            hideView(mTintLayout);
        } else {
            slideOutView(mTintLayout);
        }
    }

    /**
     * A circular reveal cannot start on a view that is not attached, so the view is just made
     * visible in that case. The center is the middle of the fragment root in its parent's
     * coordinates, and the radius is its larger side: a root of 1080 by 600 at the origin gives
     * center 540, 300 and radius 1080.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void revealView(final View view) {
        if (!view.isAttachedToWindow()) {
            view.setVisibility(View.VISIBLE);
            return;
        }
        View parent = getView();
        int centerX = (parent.getLeft() + parent.getRight()) / 2;
        int centerY = (parent.getTop() + parent.getBottom()) / 2;

        int finalRadius = Math.max(parent.getWidth(), parent.getHeight());
        Animator circularReveal = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, 0, finalRadius);
        circularReveal.setDuration(300);
        view.setVisibility(View.VISIBLE);
        circularReveal.start();
    }

    /**
     * Shrinks from the root's width to 0 over 300 ms and makes the view INVISIBLE when the
     * animation ends, or at once if the view is detached.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void hideView(final View view) {
        if (!view.isAttachedToWindow()) {
            view.setVisibility(View.INVISIBLE);
            return;
        }

        View parent = getView();
        int centerX = (parent.getLeft() + parent.getRight()) / 2;
        int centerY = (parent.getTop() + parent.getBottom()) / 2;

        int startRadius = parent.getWidth();

        Animator circularReveal = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, 0);
        circularReveal.setDuration(300);
        circularReveal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.INVISIBLE);
            }
        });
        circularReveal.start();
    }

    /**
     * Slides the view up from the root's measured height to 0 in 200 ms, making it visible as the
     * animation starts.
     */
    private void slideInView(final View view) {
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(
                ObjectAnimator.ofFloat(view, "translationY", getView().getMeasuredHeight(), 0)
        );
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animSet.setDuration(200);
        animSet.start();
    }

    /**
     * Slides the view down by the root's height and sets it GONE when the animation ends or is
     * cancelled.
     */
    private void slideOutView(final View view) {
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(
                ObjectAnimator.ofFloat(view, "translationY", 0, getView().getMeasuredHeight())
        );
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animSet.setDuration(200);
        animSet.start();
    }

    /**
     * Opens the panel, titles it as strength and shows alpha times 100, so 0.8 shows 80.
     */
    private void showStrengthPanel() {
        if (Build.VERSION.SDK_INT > 20) {
            revealView(mFilterStrengthLayout);
        } else {
            slideInView(mFilterStrengthLayout);
        }

        FilterProperty property = presenter.getCurrentFilter();
        mStrengthOrTimeTittle.setText(R.string.strength);
        mFilterStrengthOrEffectTimeSeekBar.setValue((int) (property.getAlpha() * 100));
    }

    private void hideStrengthPanel() {
        if (Build.VERSION.SDK_INT > 20) {
            hideView(mFilterStrengthLayout);
        } else {
            slideOutView(mFilterStrengthLayout);
        }
    }

    private void updateStrengthSeekBar(FilterProperty property) {
        mFilterStrengthOrEffectTimeSeekBar.setValue((int) (property.getAlpha() * 100));
    }

    /**
     * Builds the apply-all tip on first use, anchored to the toolbar with offsets of 10 and 98 dp,
     * and reuses it on later taps. Its apply action calls confirmApplyAll.
     */
    @Override
    public void dismiss() {
        if (applyAllTip == null) {
            applyAllTip = new ApplyAllTipView(hostActivity,
                    R.drawable.icon_filter,
                    Color.WHITE,
                    mToolbar,
                    AppUtils.dpToPx(context, 10),
                    AppUtils.dpToPx(context, 98));

            applyAllTip.setOnApplyListener(() -> confirmApplyAll());
        }
        applyAllTip.show();
    }

    private void confirmApplyAll() {
        presenter.onAdClicked();
    }

    /**
     * Returns true in every case. Compare mode blocks back outright. On either tab, back first
     * closes an open strength or tint panel; with no panel open, it confirms through the
     * presenter.
     */
    @Override
    public boolean shouldInterceptBack() {
        if (presenter.isCompareMode()) {
            return true;
        }

        int filterTabIndex = mFilterTabLayout.getSelectedTabPosition();
        if (filterTabIndex == 0) {
            if (ViewUtils.isVisible(mFilterStrengthLayout)) {
                toggleStrengthLayout();
            } else {
                presenter.onConfirm();
            }
        }
        if (filterTabIndex == 1) {
            if (ViewUtils.isVisible(mTintLayout)) {
                toggleTintPanel();
                return true;
            }else {
                presenter.onConfirm();
            }
        }

        return true;
    }

    //消耗触摸事件
    private static boolean consumeTouchOnRoot(View view, MotionEvent event) {
        // Used on the root view, so touches on empty parts of this panel do not fall through to
        // the activity views behind it.
        return true;
    }

    //消耗触摸事件
    private static boolean consumeTouchOnTint(View view, MotionEvent event) {
        return true;
    }
    //消耗触摸事件
    private static boolean consumeTouchOnFilter(View view, MotionEvent event) {
        return true;
    }
}
