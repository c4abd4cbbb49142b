/*
 * Binds an opacity slider and an apply button to the presenter. After the activity is created, the
 * presenter pushes the current opacity in through setProgress. Slider moves made by the user go
 * back out through applyOpacity. The presenter asks for redraws through startImport and enables
 * the slider through setVisibleState. Apply and back both run onConfirm.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;

import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.mvp.presenter.VideoStickerAdjustPresenter;
import com.jalralin.mvp.view.ImportView;

/**
 * The opacity of the selected sticker or emoji sticker (VideoStickerAdjustPresenter), opened over
 * the sticker screen; apply and back close it.
 */
public class VideoStickerAdjustFragment extends MvpFragment<ImportView, VideoStickerAdjustPresenter>
        implements ImportView, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    @BindView(R.id.sticker_adjust_apply_btn)
    ImageView mApplyButton;

    @BindView(R.id.sticker_opacity_seekbar)
    SeekBar mOpacitySeekBar;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_sticker_adjust_layout;
    }

    @Override
    protected VideoStickerAdjustPresenter onCreatePresenter(ImportView view) {
        return new VideoStickerAdjustPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "VideoStickerAdjustFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mOpacitySeekBar.setOnSeekBarChangeListener(this);
        mApplyButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onViewCreated, so when the presenter calls setProgress the slider is
        // already bound and has its listener.
        mPresenter.refreshOpacity();
    }

    @Override
    public void onClick(View v) {
        // Only the apply button is given this listener, so no id check is needed.
        mPresenter.onConfirm();
    }

    @Override
    public boolean interceptBackPressed() {
        // The presenter's result decides whether back is consumed.
        return mPresenter.onConfirm();
    }

    @Override
    public void setProgress(int progress) {
        mOpacitySeekBar.setProgress(progress);
    }

    /**
     * The sticker changed: the preview draws it again.
     */
    @Override
    public void startImport() {
        // The preview is looked up in the activity by id; if there is no activity or no such view,
        // the redraw is skipped.
        View itemView = mActivity != null ? mActivity.findViewById(R.id.item_view) : null;
        if (itemView != null) {
            itemView.postInvalidate();
        }
    }

    /**
     * The slider works only while a sticker or emoji sticker is selected.
     */
    @Override
    public void setVisibleState(boolean visible) {
        mOpacitySeekBar.setEnabled(visible);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves are applied; setProgress from the presenter also fires this callback,
        // with fromUser false, so it does not feed back to the presenter.
        if (fromUser) {
            mPresenter.applyOpacity(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
