package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.instashot.R;
import com.jalralin.mvp.presenter.ImageTrimPresenter;
import com.jalralin.mvp.view.ImportMediaView;
import com.jalralin.utils.TimeFormatter;

/**
 * The duration screen of a photo clip (ImageTrimPresenter): a slider from 0.5 s to 30 s in
 * steps of 0.1 s. Apply sets this photo's length, apply-to-all every photo's; cancel and back keep
 * the length it had.
 */
public class ImageTrimFragment extends VideoEditBaseFragment<ImportMediaView, ImageTrimPresenter>
        implements ImportMediaView, SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.text_duration)
    TextView mDurationText;
    @BindView(R.id.duration_seek_bar)
    SeekBar mDurationSeekBar;
    @BindView(R.id.btn_apply_all)
    ImageView mApplyAllButton;

    @Override
    protected ImageTrimPresenter createPresenter(ImportMediaView view) {
        return new ImageTrimPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_duration_layout;
    }

    @Override
    protected String getLogTag() {
        return "ImageTrimFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDurationSeekBar.setOnSeekBarChangeListener(this);
    }

    @OnClick({R.id.btn_cancel, R.id.btn_apply_all, R.id.btn_apply})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_apply:
                mPresenter.processApply();
                break;
            case R.id.btn_apply_all:
                mPresenter.applyToAll();
                break;
            case R.id.btn_cancel:
                mPresenter.applyTrim();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Back keeps the length the photo had (applyTrim writes it back).
     */
    @Override
    public boolean shouldInterceptBack() {
        return mPresenter.applyTrim();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            mPresenter.setDurationIndex(progress);
        }
        showDuration(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void showDuration(int index) {
        mDurationText.setText(TimeFormatter.formatWithTenths(mPresenter.indexToDuration(index)));
    }

    // ImportMediaView

    @Override
    public void showImportError(int max) {
        mDurationSeekBar.setMax(max);
    }

    @Override
    public void showImportProgress(int index) {
        mDurationSeekBar.setProgress(index);
        showDuration(index);
    }

    /**
     * Apply-to-all is offered when the project holds more than one photo.
     */
    @Override
    public void setImporting(boolean importing) {
        mApplyAllButton.setVisibility(importing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateTimeline(int clipIndex, long timeUs) {
        setTrackOffset(clipIndex, timeUs);
    }

    @Override
    public void setCurrentTimeText(String text) {
        showError(text);
    }

    @Override
    public void setTotalTimeText(String text) {
        showMessage(text);
    }

    @Override
    public void refreshTimeline() {
        refreshClipItems();
    }

    /**
     * The new length is set: the slider takes no more changes while the screen closes.
     */
    @Override
    public void finishImport() {
        mDurationSeekBar.setEnabled(false);
    }
}
