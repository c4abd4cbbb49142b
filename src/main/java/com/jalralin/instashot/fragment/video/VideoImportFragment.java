package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.widget.VideoTimeSeekBar;
import com.jalralin.mvp.presenter.VideoImportPresenter;
import com.jalralin.mvp.presenter.VideoPlayerPresenter;
import com.jalralin.mvp.view.AudioView;
import com.jalralin.mvp.view.TextureView;
import com.jalralin.utils.DialogUtils;
import com.jalralin.utils.TimeFormatter;
import com.jalralin.utils.ViewUtils;

/**
 * The import screen: the picked clip ("Key.Selected.Uri") plays on its own texture and the cut bar
 * chooses the part to import (VideoImportPresenter does the work). Opened from the gallery
 * ("Key.From.Selection.Fragment") the chosen range goes back to the gallery's cart; opened to
 * import at once ("Key.Force.Import.Clip") the clip goes into the project at "Key.Append.Clip.Index".
 */
public class VideoImportFragment extends VideoEditBaseFragment<AudioView, VideoImportPresenter>
        implements AudioView, VideoTimeSeekBar.DragListener {
    private View contentView;
    private TextureView textureView;
    private View progressBar;
    private ImageView playView;
    private TextView uneditedHint;
    private TextView currentTimeText;
    private TextView cutStartText;
    private TextView cutEndText;
    private TextView cutDurationText;
    private VideoTimeSeekBar seekBar;
    private boolean playing;
    private float volume = 1f;

    @Override
    protected VideoImportPresenter createPresenter(AudioView view) {
        return new VideoImportPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_import_layout;
    }

    @Override
    protected String getLogTag() {
        return "VideoImportFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view.findViewById(R.id.import_content);
        textureView = (TextureView) view.findViewById(R.id.import_texture);
        progressBar = view.findViewById(R.id.import_progress);
        playView = (ImageView) view.findViewById(R.id.import_play);
        uneditedHint = (TextView) view.findViewById(R.id.import_unedited_hint);
        currentTimeText = (TextView) view.findViewById(R.id.import_current_time);
        cutStartText = (TextView) view.findViewById(R.id.import_cut_start);
        cutEndText = (TextView) view.findViewById(R.id.import_cut_end);
        cutDurationText = (TextView) view.findViewById(R.id.import_cut_duration);
        seekBar = (VideoTimeSeekBar) view.findViewById(R.id.import_seekbar);
        seekBar.setMode(0);
        seekBar.setDragListener(this);
        view.findViewById(R.id.import_cancel).setOnClickListener(this);
        view.findViewById(R.id.import_apply).setOnClickListener(this);
        playView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.import_apply) {
            mPresenter.onApply();
        } else if (id == R.id.import_cancel) {
            shouldInterceptBack();
        } else if (id == R.id.import_play) {
            mPresenter.togglePlayback();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Back cancels the import; the presenter closes the screen when it came from the gallery.
     */
    @Override
    public boolean shouldInterceptBack() {
        boolean handled = mPresenter.onBackPressed();
        if (handled && !(isFromSelectionFragment() && !isNeedRestorePlayer())) {
            removeFragment(VideoImportFragment.class);
        }
        return handled;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (seekBar != null) {
            seekBar.setDragListener(null);
            seekBar.release();
        }
    }

    // ---- cut bar: handle 0 start, 2 end, 4 playhead ----

    @Override
    public void onDragStart(VideoTimeSeekBar view, int thumbPosition) {
        if (thumbPosition == 4) {
            mPresenter.startSeek();
        } else {
            mPresenter.startCut();
        }
    }

    @Override
    public float adjustProgress(VideoTimeSeekBar view, int thumbPosition, float currentProgress) {
        if (thumbPosition == 4) {
            mPresenter.seekToProgress(currentProgress);
            return currentProgress;
        }
        return mPresenter.adjustCutProgress(currentProgress, thumbPosition == 0, false);
    }

    @Override
    public void onDragEnd(VideoTimeSeekBar view, int thumbPosition, float currentProgress) {
        if (thumbPosition == 4) {
            mPresenter.stopSeek();
        } else {
            mPresenter.stopCut(thumbPosition == 0);
        }
    }

    // ---- what the presenter asks of the screen ----

    /**
     * The presenter's name for hasFragment.
     */
    @Override
    public boolean isShowFragment(Class<?> cls) {
        return hasFragment(cls);
    }

    @Override
    public boolean isFromSelectionFragment() {
        return getArguments() != null && getArguments().getBoolean("Key.From.Selection.Fragment", false);
    }

    /**
     * The clip goes into the project at once instead of back to the gallery.
     */
    @Override
    public boolean isNeedRestorePlayer() {
        return getArguments() != null && getArguments().getBoolean("Key.Force.Import.Clip", false);
    }

    @Override
    public boolean isFromShareAction() {
        return hostActivity != null && hostActivity.getIntent() != null
                && hostActivity.getIntent().getBooleanExtra("Key.From.Share.Action", false);
    }

    /**
     * The clip the import goes to, whose ratio the editor's preview takes.
     */
    @Override
    public int getVideoView() {
        return getArguments() != null ? getArguments().getInt("Key.Append.Clip.Index", 0) : 0;
    }

    @Override
    public void setContentVisible(boolean visible) {
        ViewUtils.setVisible(contentView, visible);
    }

    @Override
    public void showProgressBar(boolean visible) {
        ViewUtils.setVisibleOrGone(progressBar, visible);
    }

    /**
     * The clip the cut bar works on.
     */
    @Override
    public void setAudioClip(MediaClip clip) {
        seekBar.setClip(clip);
    }

    @Override
    public void setVideoViewSize(int width, int height) {
        textureView.getLayoutParams().width = width;
        textureView.getLayoutParams().height = height;
        textureView.requestLayout();
    }

    /**
     * The hint to drag the handles shows until the clip has been cut.
     */
    @Override
    public void setUnedited(boolean unedited) {
        ViewUtils.setVisibleOrGone(uneditedHint, unedited);
    }

    @Override
    public void setStartProgress(float progress) {
        seekBar.setStartProgress(progress);
    }

    @Override
    public void setEndProgress(float progress) {
        seekBar.setEndProgress(progress);
    }

    @Override
    public void setCurrentProgress(float progress) {
        seekBar.setCurrentProgress(progress);
    }

    /**
     * Where the cut starts (start) or ends, from the clip's start.
     */
    @Override
    public void updateCutTime(boolean start, long timeUs) {
        (start ? cutStartText : cutEndText).setText(TimeFormatter.formatWithTenths(timeUs));
    }

    @Override
    public void updateCutDuration(long durationUs) {
        cutDurationText.setText(TimeFormatter.formatWithTenths(durationUs));
    }

    @Override
    public void updateCurrentTime(long timeUs) {
        currentTimeText.setText(TimeFormatter.formatWithTenths(timeUs));
    }

    /**
     * The editor's timeline moves to the position in the clip at this index.
     */
    @Override
    public void seekToClip(int clipIndex, long positionUs) {
        seekTimeline(MediaClipManager.getInstance(mContext).getTimelineStart(clipIndex) + positionUs);
    }

    /**
     * The project's length in the editor.
     */
    @Override
    public void setDuration(long durationUs) {
        ViewUtils.setTextIfNotEmpty(totalClipsDuration, getResources().getString(R.string.total) + " "
                + TimeFormatter.formatWithTenths(durationUs));
    }

    /**
     * The editor's timeline moves to this time.
     */
    @Override
    public void seekToTime(long timeUs) {
        seekTimeline(timeUs);
    }

    @Override
    public void setPlaying(boolean playing) {
        this.playing = playing;
        playView.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_video_play);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setPlaying(boolean playing, long timeUs) {
        setPlaying(playing);
        updateCurrentTime(timeUs);
    }

    /**
     * While locked the cut bar does not react to touches.
     */
    @Override
    public void setLocked(boolean locked) {
        seekBar.setDragListener(locked ? null : this);
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public boolean isMuted() {
        return volume == 0;
    }

    /**
     * The import plays at normal speed; the clip's speed applies once it is in the project.
     */
    @Override
    public void setSpeed(float speed) {
        VideoPlayerPresenter.getInstance().setSpeed(speed);
    }

    /**
     * Nothing fades on the import screen.
     */
    @Override
    public void setFadeIn(float fadeInTime) {
    }

    /**
     * The cut range in percent of the clip.
     */
    @Override
    public void setRange(int start, int end) {
        setStartProgress(start / 100f);
        setEndProgress(end / 100f);
    }

    @Override
    public void setStartTime(long startTimeUs) {
        updateCutTime(true, startTimeUs);
    }

    @Override
    public boolean isLooping() {
        return VideoPlayerPresenter.getInstance().isLooping();
    }

    public void showErrorDialog(int errorCode, String message) {
        try {
            DialogUtils.showErrorDialog(hostActivity, false, message, errorCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
