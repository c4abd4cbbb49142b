package com.jalralin.instashot.fragment.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.event.EffectEvent;
import com.jalralin.event.TrackEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.mvp.presenter.VideoRecordPresenter;
import com.jalralin.mvp.view.RecordView;
import com.jalralin.track.TrackContainer;
import com.jalralin.track.layouts.RecordTrackPanel;
import com.jalralin.track.layouts.RecordTrackPanel2;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.ViewUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

/**
 * The voice-over screen (VideoRecordPresenter), under the clip strip: the record button starts a
 * recording at the playhead (the microphone, while the video plays silent) and stops it; the part
 * becomes a music clip of the record kind. Delete takes away the part under the playhead; apply
 * keeps the parts, back asks before throwing them away. The screen closes on EffectEvent.
 */
public class VideoRecordFragment extends VideoEditBaseFragment<RecordView, VideoRecordPresenter>
        implements RecordView {

    @BindView(R.id.record_current_time)
    TextView mCurrentTime;
    @BindView(R.id.record_total_time)
    TextView mTotalTime;
    @BindView(R.id.record_progress)
    ProgressBar mProgress;
    @BindView(R.id.record_track_panel)
    RecordTrackPanel mTrackPanel;
    @BindView(R.id.record_button)
    ImageView mRecordButton;
    @BindView(R.id.record_delete)
    ImageView mDeleteButton;

    @Override
    protected VideoRecordPresenter createPresenter(RecordView view) {
        return new VideoRecordPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_record_layout;
    }

    @Override
    protected String getLogTag() {
        return "VideoRecordFragment";
    }

    /**
     * The clip strip stays, to place the playhead.
     */
    @Override
    protected boolean shouldShowMulticlip() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTrackPanel.setTrackCallback(new RecordTrackPanel2(context, (TrackContainer) hostActivity,
                presenter.createTrackAdapter()));
    }

    @OnClick({R.id.record_apply, R.id.record_button, R.id.record_delete})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_apply:
                presenter.apply();
                break;
            case R.id.record_button:
                if (presenter.isRecording()) {
                    presenter.stopRecording();
                } else {
                    presenter.startRecording();
                }
                break;
            case R.id.record_delete:
                presenter.deleteCurrentClip();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        return presenter.onBackPressed();
    }

    /**
     * The recording is over (applied, discarded or left without parts).
     */
    @Subscribe
    public void onEvent(EffectEvent event) {
        removeFragment(VideoRecordFragment.class);
    }

    @Override
    public void refreshPanel() {
        mTrackPanel.refreshItems();
    }

    /**
     * The other music clips stay on the editor's own audio track.
     */
    @Override
    public void showClips(List<AudioClip> clips) {
    }

    @Override
    public void refreshTrack() {
        mTrackPanel.invalidate();
    }

    /**
     * The music clip this screen records over, -1 for none.
     */
    @Override
    public int getCurrentPosition() {
        return getArguments() != null ? getArguments().getInt("Key.Selected.Music.Index", -1) : -1;
    }

    /**
     * The record button turns into stop while recording; delete needs a part.
     */
    @Override
    public void setRecording(boolean recording, int currentIndex) {
        mRecordButton.setImageResource(recording ? R.drawable.icon_video_stop : R.drawable.icon_record);
        ViewUtils.setVisibility(mDeleteButton, currentIndex > 0 && !recording ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setEnabledState(boolean enabled) {
        mRecordButton.setEnabled(enabled);
    }

    @Override
    public void setRecordButtonVisible(boolean visible) {
        ViewUtils.setVisibility(mRecordButton, visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void hideLoading() {
        ViewUtils.setVisibleOrGone(mProgress, false);
    }

    @Override
    public RecordTrackPanel getTrackPanel() {
        return mTrackPanel;
    }

    /**
     * The parts changed (1), or the record track came (2) or went (3): it is drawn again.
     */
    @Override
    public void onRecordEvent(TrackEvent trackEvent) {
        mTrackPanel.invalidate();
    }

    @Override
    public Context getHostContext() {
        return context;
    }

    @Override
    public void scrollToClip(int clipIndex, long timeUs) {
        if (clipsSeekBar != null) {
            clipsSeekBar.scrollToTime(clipIndex, timeUs, false);
        }
    }

    @Override
    public void setCurrentTime(String time) {
        mCurrentTime.setText(time);
    }

    @Override
    public void setTotalTime(String time) {
        mTotalTime.setText(time);
    }

    /**
     * The player settled after a seek: the record button can be used again.
     */
    @Override
    public void setPlaybackState(int state) {
        mRecordButton.setEnabled(true);
    }

    /**
     * A part lies under the playhead: it can be deleted.
     */
    @Override
    public void setRecordEnabled(boolean enabled) {
        mDeleteButton.setEnabled(enabled);
        mDeleteButton.setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    public void showDiscardDialog() {
        new AlertDialog.Builder(hostActivity)
                .setMessage(R.string.record_discard_message)
                .setPositiveButton(R.string.record_discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.discardRecordings();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void showProgress(boolean visible) {
        ViewUtils.setVisibleOrGone(mProgress, visible);
    }

    @Override
    public void showRecordUnavailable() {
        AppUtils.showMessageAsync(context, getString(R.string.record_unavailable));
    }
}
