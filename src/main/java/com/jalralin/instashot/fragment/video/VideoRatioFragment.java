/*
 * Builds the canvas screen's two horizontal lists and its buttons, passes each tap to
 * VideoRatioPresenter, and draws back the state the presenter pushes through the StickerView
 * callbacks. A ratio tap marks the item in the list, hands the ratio or the clip's-own request to
 * the presenter, then reads back its position mode to mark fit or fill. A colour tap passes the
 * tapped ShapeElement on, and the blur button asks for the opposite of the last state set through
 * setLocked. Both adapters must exist before super.onViewCreated. The colour list and the fit/fill
 * marks are filled once the activity is created.
 */
package com.jalralin.instashot.fragment.video;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.BackgroundColorAdapter;
import com.jalralin.instashot.adapter.VideoRatioAdapter;
import com.jalralin.instashot.adapter.entity.FrameItem;
import com.jalralin.instashot.store.element.ShapeElement;
import com.jalralin.mvp.presenter.VideoRatioPresenter;
import com.jalralin.mvp.view.StickerView;

import java.util.List;

/**
 * The canvas screen (VideoRatioPresenter): the project's ratio (the first item keeps the clip's
 * own), how the clip sits on the canvas (fit or fill), and the background behind it (blur or a
 * colour of the chosen palette). Apply and back close it, unless a Pro background is chosen
 * without Pro: then only the colours are hidden.
 */
public class VideoRatioFragment extends VideoEditBaseFragment<StickerView, VideoRatioPresenter>
        implements StickerView {

    @BindView(R.id.text_ratio)
    TextView mRatioText;
    @BindView(R.id.text_clip_size)
    TextView mClipSizeText;
    @BindView(R.id.ratio_list)
    RecyclerView mRatioList;
    @BindView(R.id.btn_fit)
    TextView mFitButton;
    @BindView(R.id.btn_fill)
    TextView mFillButton;
    @BindView(R.id.btn_blur)
    TextView mBlurButton;
    /**
     * Swatch of the current background, drawn by setColors as cleared, a solid colour or a
     * gradient.
     */
    @BindView(R.id.current_color)
    View mCurrentColor;
    /**
     * Holds the colour list; once hideBackgroundPanel hides it, nothing in this class shows it
     * again.
     */
    @BindView(R.id.background_layout)
    View mBackgroundLayout;
    @BindView(R.id.color_list)
    RecyclerView mColorList;
    @BindView(R.id.text_pro_hint)
    TextView mProHint;
    /**
     * Shown or gone by setEnabledState.
     */
    @BindView(R.id.guide_horizontal)
    View mHorizontalGuide;
    /**
     * Shown or gone by setVerticalGuideVisible.
     */
    @BindView(R.id.guide_vertical)
    View mVerticalGuide;

    /**
     * Holds the ratio items and the selected index set through selectItem.
     */
    private VideoRatioAdapter mRatioAdapter;
    /**
     * Holds the ShapeElement colours that showStoreElements hands in.
     */
    private BackgroundColorAdapter mColorAdapter;
    /**
     * Last blur state given to setLocked; it starts false, so the first blur tap asks for blur on.
     */
    private boolean mBlurred;

    @Override
    protected VideoRatioPresenter createPresenter(StickerView view) {
        return new VideoRatioPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_ratio_layout;
    }

    @Override
    protected String getLogTag() {
        return "VideoRatioFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The lists exist before the presenter starts: it selects the ratio and shows the colours.
        mRatioAdapter = new VideoRatioAdapter(mContext);
        // The ratio data is set only here; refreshList only redraws it and selectItem only moves
        // the mark.
        mRatioAdapter.setNewData(FrameItem.getFrameItems(mContext));
        mRatioAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View v, int position) {
                onRatioClick(position);
            }
        });
        mRatioList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRatioList.setAdapter(mRatioAdapter);

        mColorAdapter = new BackgroundColorAdapter(mContext);
        mColorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View v, int position) {
                // A position with no item gives null, and the tap is then dropped.
                ShapeElement element = mColorAdapter.getItem(position);
                if (element != null) {
                    mPresenter.onBackgroundColorChanged(element);
                }
            }
        });
        mColorList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mColorList.setAdapter(mColorAdapter);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The colours and the fit/fill marks come from the presenter's current state each time the
        // activity is created, so a recreated screen shows them again.
        showStoreElements(mPresenter.getColorElements());
        showPositionMode(mPresenter.getCurrentPositionMode());
    }

    /**
     * The first item keeps the clip's own ratio (free position mode); the others set the canvas
     * ratio.
     */
    private void onRatioClick(int position) {
        FrameItem item = mRatioAdapter.getItem(position);
        // A position with no item changes nothing.
        if (item == null) {
            return;
        }
        // The mark moves before the presenter runs, so the list shows the choice whatever the
        // presenter does next.
        selectItem(position);
        // A negative ratio asks for the clip's own ratio; any other value goes to selectRatio
        // unchanged.
        if (item.getRatio() < 0) {
            mPresenter.selectOriginalRatio();
        } else {
            mPresenter.selectRatio(item.getRatio());
        }
        // Read back after the ratio change, so the marks follow the presenter's mode rather than
        // the last fit or fill tap.
        showPositionMode(mPresenter.getCurrentPositionMode());
    }

    /**
     * Mode 1 marks fit and mode 2 marks fill, each in the main colour; any other value, e.g. 0,
     * leaves both white and unselected.
     */
    private void showPositionMode(int mode) {
        mFitButton.setSelected(mode == 1);
        mFillButton.setSelected(mode == 2);
        mFitButton.setTextColor(getViewResources().getColor(mode == 1 ? R.color.app_main_color : R.color.white_color));
        mFillButton.setTextColor(getViewResources().getColor(mode == 2 ? R.color.app_main_color : R.color.white_color));
    }

    @OnClick({R.id.btn_fit, R.id.btn_fill, R.id.btn_blur, R.id.btn_apply})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fit:
                // The presenter is told first, then the marks are set straight to the tapped mode
                // without reading it back.
                mPresenter.changePositionMode(1);
                showPositionMode(1);
                break;
            case R.id.btn_fill:
                mPresenter.changePositionMode(2);
                showPositionMode(2);
                break;
            case R.id.btn_blur:
                // The button's own look changes only when setLocked is called, not here.
                mPresenter.applyBackgroundMode(!mBlurred);
                break;
            case R.id.btn_apply:
                mPresenter.onConfirm();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Back applies as the apply button does; the screen stays while a Pro background is chosen
     * without Pro.
     */
    @Override
    public boolean shouldInterceptBack() {
        // Returning true means back never reaches the default handling; whether the screen closes
        // is left to the presenter.
        mPresenter.onBackPressed();
        return true;
    }

    // StickerView

    @Override
    public void showStoreElements(List<ShapeElement> elements) {
        // Replaces the whole colour list.
        mColorAdapter.setNewData(elements);
    }

    @Override
    public void refreshList() {
        mRatioAdapter.notifyDataSetChanged();
    }

    @Override
    public void selectItem(int which) {
        mRatioAdapter.setSelectedIndex(which);
    }

    /**
     * True while the background is blurred: the blur button is marked and the colours are dimmed.
     */
    @Override
    public void setLocked(boolean locked) {
        mBlurred = locked;
        mBlurButton.setSelected(locked);
        mBlurButton.setTextColor(getViewResources().getColor(locked ? R.color.app_main_color : R.color.white_color));
        // Dimmed to 40 percent opacity while blurred; alpha alone does not stop touches, so colour
        // taps still reach the presenter.
        mColorList.setAlpha(locked ? 0.4f : 1f);
    }

    @Override
    public void setEnabledState(boolean enabled) {
        // Only the horizontal guide follows this flag; no control on the screen is enabled or
        // disabled by it.
        mHorizontalGuide.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setColors(int... colors) {
        // Null or empty clears the swatch, one colour fills it, and two or more, e.g. {red, blue},
        // make a gradient from red at the left to blue at the right.
        if (colors == null || colors.length == 0) {
            mCurrentColor.setBackground(null);
        } else if (colors.length == 1) {
            mCurrentColor.setBackgroundColor(colors[0]);
        } else {
            mCurrentColor.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
        }
    }

    /**
     * The canvas ratio shown as its label; -1 is the clip's own ratio.
     */
    @Override
    public void setScale(float scale) {
        // Example: -1 shows the original label; any value from zero up gets FrameItem's label for
        // it.
        mRatioText.setText(scale < 0 ? getViewResources().getString(R.string.original) : FrameItem.getRatioLabel(scale));
    }

    /**
     * The screen has no spinner, so this does nothing.
     */
    @Override
    public void hideLoading() {
    }

    @Override
    public void setSize(int width, int height) {
        // Example: 1080 and 1920 show as "1080 x 1920".
        mClipSizeText.setText(width + " x " + height);
    }

    @Override
    public void setVerticalGuideVisible(boolean visible) {
        mVerticalGuide.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPositionControlsEnabled(boolean enabled) {
        mFitButton.setEnabled(enabled);
        mFillButton.setEnabled(enabled);
    }

    @Override
    public void setBackgroundControlsEnabled(boolean enabled) {
        mBlurButton.setEnabled(enabled);
        // Only the blur button and the colour list view are switched; the swatch keeps its state.
        mColorList.setEnabled(enabled);
    }

    /**
     * A Pro background without Pro: the colours give way to the Pro hint, the screen stays.
     */
    @Override
    public void hideBackgroundPanel() {
        mBackgroundLayout.setVisibility(View.GONE);
        mProHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateSeekPosition(int clipIndex, long timeUs) {
        // Passes the seek on to the base class's track offset.
        setTrackOffset(clipIndex, timeUs);
    }
}
