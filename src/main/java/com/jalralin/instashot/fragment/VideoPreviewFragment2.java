package com.jalralin.instashot.fragment;

import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.event.PlaybackStopEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.mvp.presenter.VideoPreviewPresenter;
import com.jalralin.mvp.view.ImageCropView;
import com.jalralin.mvp.view.TextureView;
import com.jalralin.utils.DialogUtils;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.ViewUtils;

/**
 * Full-screen preview of the file at "Key.Video.Preview.Path" (VideoPreviewPresenter plays it):
 * a tap shows or hides the controls (play button, seek bar, current and total time). The gallery
 * opens it for a long press and closes it when the finger lifts; when it closes, the gallery is
 * told the player is free (PlaybackStopEvent).
 */
public class VideoPreviewFragment2 extends MvpFragment<ImageCropView, VideoPreviewPresenter> implements ImageCropView, View.OnClickListener {
    private final String logTag = "VideoPreviewFragment2";
    private View containerView;
    private TextureView textureView;
    private ImageView seekAnimView;
    private ImageView playView;
    private View controlsView;
    private TextView currentText;
    private TextView totalText;
    private SeekBar seekBar;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_video_preview_layout2;
    }

    @Override
    protected VideoPreviewPresenter onCreatePresenter(ImageCropView view) {
        return new VideoPreviewPresenter(view);
    }

    @Override
    protected String getTAG() {
        return logTag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        containerView = view.findViewById(R.id.video_preview_container);
        textureView = (TextureView) view.findViewById(R.id.video_preview_texture);
        seekAnimView = (ImageView) view.findViewById(R.id.video_preview_seek_anim);
        playView = (ImageView) view.findViewById(R.id.video_preview_play);
        controlsView = view.findViewById(R.id.video_preview_controls);
        currentText = (TextView) view.findViewById(R.id.video_preview_current);
        totalText = (TextView) view.findViewById(R.id.video_preview_total);
        seekBar = (SeekBar) view.findViewById(R.id.video_preview_seekbar);
        seekBar.setOnSeekBarChangeListener(mPresenter.getSeekBarListener());
        view.setOnClickListener(this);
        playView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_preview_play) {
            mPresenter.togglePlayback();
        } else {
            mPresenter.toggleControls();
        }
    }

    @Override
    public boolean interceptBackPressed() {
        removeFragment(VideoPreviewFragment2.class);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.getDefault().post(new PlaybackStopEvent());
    }

    /**
     * The size of the picture on screen.
     */
    @Override
    public void setSize(int width, int height) {
        textureView.getLayoutParams().width = width;
        textureView.getLayoutParams().height = height;
        textureView.requestLayout();
    }

    /**
     * The seek bar's position, 0..100.
     */
    @Override
    public void setRotation(int progress) {
        seekBar.setProgress(progress);
    }

    /**
     * The length of the file.
     */
    @Override
    public void setPath(String duration) {
        totalText.setText(duration);
    }

    /**
     * The controls are shown.
     */
    @Override
    public boolean isCropping() {
        return ViewUtils.isVisible(controlsView);
    }

    /**
     * The area the picture is fitted into.
     */
    @Override
    public Rect getCropRect() {
        int width = containerView.getWidth();
        int height = containerView.getHeight();
        if (width <= 0 || height <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
            height = getResources().getDisplayMetrics().heightPixels;
        }
        return new Rect(0, 0, width, height);
    }

    /**
     * Playback reached the end: the seek bar goes back to the start.
     */
    @Override
    public void resetCrop() {
        seekBar.setProgress(0);
    }

    /**
     * The file could not be opened: the error code is reported.
     */
    @Override
    public void setRatio(int errorCode) {
        AppLog.logError(logTag, "open failed " + errorCode);
        try {
            DialogUtils.showReportDialog(mActivity, false, getString(R.string.open_video_failed_hint), errorCode,
                    getReportViewClickWrapper());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The play button is shown.
     */
    @Override
    public boolean isFlipped() {
        return ViewUtils.isVisible(playView);
    }

    /**
     * The current time.
     */
    @Override
    public void setTitle(String time) {
        currentText.setText(time);
    }

    /**
     * Shows or hides the play button.
     */
    @Override
    public void setLocked(boolean visible) {
        ViewUtils.setVisibleOrGone(playView, visible);
    }

    /**
     * Shows or hides the seek bar and the times.
     */
    @Override
    public void setBorderVisible(boolean visible) {
        ViewUtils.setVisibleOrGone(controlsView, visible);
    }

    /**
     * Shows or hides the seek animation.
     */
    @Override
    public void setEnabledState(boolean enabled) {
        AnimationDrawable animation = ViewUtils.getAnimationDrawable(seekAnimView);
        ViewUtils.setVisibleOrGone(seekAnimView, enabled);
        if (enabled) {
            ViewUtils.startAnimation(animation);
        } else {
            ViewUtils.stopAnimation(animation);
        }
    }

    /**
     * Shows or hides the picture.
     */
    @Override
    public void setVisibleState(boolean visible) {
        ViewUtils.setVisibleOrGone(textureView, visible);
    }

    /**
     * The play button's image (play or pause).
     */
    @Override
    public void setAlpha(int imageRes) {
        playView.setImageResource(imageRes);
    }
}
