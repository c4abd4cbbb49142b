/*
 * The editing mode lives in the seek bar itself. getCurrentOperation and getPropertyIndex both
 * read it, and switchMode sets it before telling the presenter. Drags on the bar arrive through
 * DragListener and go to the presenter, which answers through the VideoPropertyView setters that
 * move handles, update time labels and toggle buttons. mSpeed and mEndProgress copy values the
 * presenter supplies, and only through them are handle progress turned into play times for the
 * exact-time dialog. That dialog is opened by openAccurateCut and answers in selectTime with the
 * handle chosen there.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.dialog.AccurateCutDialogFragment;
import com.jalralin.instashot.widget.Point2F;
import com.jalralin.instashot.widget.VideoTimeSeekBar;
import com.jalralin.mvp.presenter.VideoCutPresenter;
import com.jalralin.mvp.view.VideoPropertyView;
import com.jalralin.utils.TimeFormatter;

import java.util.List;

/**
 * The cut screen of one video clip (VideoCutPresenter): trim its ends, cut out its middle or
 * split it, on a VideoTimeSeekBar whose mode is the tab chosen (0 trim, 1 cut, 2 split). The
 * handles' and the playhead's times open the exact-time dialog. Apply commits the change; cancel
 * and back give the clip back as it was.
 */
public class VideoTrimFragment extends VideoEditBaseFragment<VideoPropertyView, VideoCutPresenter>
        implements VideoPropertyView, VideoTimeSeekBar.DragListener,
        AccurateCutDialogFragment.TimeCallBackListener {

    /**
     * The only record of the mode (0 trim, 1 cut, 2 split); no field here duplicates it.
     */
    @BindView(R.id.time_seek_bar)
    VideoTimeSeekBar mTimeSeekBar;
    @BindView(R.id.btn_trim)
    TextView mTrimTab;
    @BindView(R.id.btn_cut)
    TextView mCutTab;
    @BindView(R.id.btn_split)
    TextView mSplitTab;
    @BindView(R.id.text_start_time)
    TextView mStartTimeText;
    @BindView(R.id.text_position)
    TextView mPositionText;
    @BindView(R.id.text_end_time)
    TextView mEndTimeText;
    @BindView(R.id.text_cut_duration)
    TextView mDurationText;
    @BindView(R.id.text_too_short)
    TextView mTooShortHint;
    @BindView(R.id.btn_restore)
    ImageView mRestoreButton;
    @BindView(R.id.btn_play)
    ImageView mPlayButton;
    @BindView(R.id.btn_add_split)
    ImageView mAddSplitButton;
    @BindView(R.id.btn_apply)
    ImageView mApplyButton;

    // Play speed of the clip: the bar's times are source times, the labels show play times.
    private float mSpeed = 1f;
    // The handle the exact-time dialog sets: 1 start, 2 end, 0 the split point.
    private int mAccurateTarget;
    // The end handle's progress (the bar has no getter for it).
    private float mEndProgress = 1f;

    @Override
    protected VideoCutPresenter createPresenter(VideoPropertyView view) {
        return new VideoCutPresenter(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_trim_layout;
    }

    @Override
    protected String getLogTag() {
        return "VideoTrimFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Drag events reach this fragment from here on.
        mTimeSeekBar.setDragListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTimeSeekBar.release();
    }

    /**
     * ButterKnife sends these ids here; any other id that reaches this method goes to the base
     * class.
     */
    @OnClick({R.id.btn_trim, R.id.btn_cut, R.id.btn_split, R.id.text_start_time, R.id.text_position,
            R.id.text_end_time, R.id.btn_cancel, R.id.btn_restore, R.id.btn_play, R.id.btn_add_split,
            R.id.btn_apply})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_trim:
                switchMode(0);
                break;
            case R.id.btn_cut:
                switchMode(1);
                break;
            case R.id.btn_split:
                switchMode(2);
                break;
            case R.id.btn_play:
                mPresenter.togglePlay();
                break;
            case R.id.btn_restore:
                mPresenter.onPlayPause();
                break;
            case R.id.btn_add_split:
                // trySplit reports whether a split was added; restore is enabled if it was, or if
                // earlier split points remain.
                setPropertyMuted(mTimeSeekBar.trySplit() || !mTimeSeekBar.getSplitPoints().isEmpty());
                break;
            // In split mode both time labels edit the split point (0); otherwise start edits the
            // start handle (1) and end the end handle (2).
            case R.id.text_start_time:
                openAccurateCut(getCurrentOperation() == 2 ? 0 : 1);
                break;
            case R.id.text_end_time:
                openAccurateCut(getCurrentOperation() == 2 ? 0 : 2);
                break;
            case R.id.text_position:
                // The playhead label opens the dialog only in split mode.
                if (getCurrentOperation() == 2) {
                    openAccurateCut(0);
                }
                break;
            case R.id.btn_apply:
                // The screen is removed right after, whatever the check finds.
                mPresenter.checkMediaState();
                removeFragment(VideoTrimFragment.class);
                break;
            case R.id.btn_cancel:
                // Cancel takes the same path as back; the returned value is not used here.
                mPresenter.onBackPressed();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        return mPresenter.onBackPressed();
    }

    /**
     * The delegate leaves its mode before the bar and the presenter take the new one.
     */
    private void switchMode(int mode) {
        // Tapping the current tab does nothing, so the mode is not left and re-entered.
        if (getCurrentOperation() == mode) {
            return;
        }
        // Order matters: the bar's mode is set before setOperationType, so the presenter already
        // reads the new mode through getCurrentOperation.
        mPresenter.leaveOperation();
        setPropertyIndex(mode);
        setPropertyColumn(mode);
        mPresenter.setOperationType(mode);
    }

    /**
     * The window the handles move in, at play speed: the clip's cut range, or (split) its played
     * part.
     */
    private long getWindowDuration() {
        MediaClip clip = mPresenter.getClipAtPosition();
        if (clip == null) {
            // No clip gives 0; openAccurateCut then opens nothing and selectTime sends start and
            // end of 0.
            return 0;
        }
        if (getCurrentOperation() == 2) {
            return clip.getDuration();
        }
        // Example: cut start 2 000 000, end 8 000 000 at speed 2 gives (8 000 000 - 2 000 000) / 2
        // = 3 000 000; split mode takes getDuration undivided.
        return (long) ((clip.getCutEndTime() - clip.getCutStartTime()) / mSpeed);
    }

    private void openAccurateCut(int target) {
        long duration = getWindowDuration();
        // Skipped for an empty window, or while a fragment with this class tag is in the host's
        // manager, so a double tap opens one dialog.
        if (duration <= 0 || hasDialog(AccurateCutDialogFragment.class)) {
            return;
        }
        // Remembered so selectTime knows which handle the answer belongs to.
        mAccurateTarget = target;
        // The start uses the bar's start progress, the end the mirrored mEndProgress, and the
        // split point the split progress.
        float progress = target == 1 ? mTimeSeekBar.getStartProgress()
                : target == 2 ? mEndProgress : mTimeSeekBar.getSplitProgress();
        Bundle args = new Bundle();
        args.putLong("Key.Accurate.StartTime", 0);
        args.putLong("Key.Accurate.EndTime", duration);
        // Progress times window: 0.25 over 3 000 000 gives 750 000.
        args.putLong("Key.Accurate.CurrTime", (long) (progress * duration));
        AccurateCutDialogFragment dialog = (AccurateCutDialogFragment) Fragment.instantiate(mContext,
                AccurateCutDialogFragment.class.getName(), args);
        dialog.setListener(this);
        // Added on the activity's back stack under its class name, the tag hasDialog looks for, so
        // popping the back stack removes it.
        hostActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.full_screen_layout, dialog, AccurateCutDialogFragment.class.getName())
                .addToBackStack(AccurateCutDialogFragment.class.getName())
                .commitAllowingStateLoss();
    }

    private boolean hasDialog(Class<?> cls) {
        // The activity's manager, not the child one, since that is where the dialog is added.
        return hostActivity.getSupportFragmentManager().findFragmentByTag(cls.getName()) != null;
    }

    /**
     * The exact time chosen (play time from the window's start) moves the handle it was opened
     * for; the cut mode keeps the start before the end.
     */
    @Override
    public void selectTime(long selectTime) {
        // Start and end are rebuilt from the current handles over the same window the dialog used:
        // start 0.1 and end 0.9 over 3 000 000 give 300 000 and 2 700 000.
        long duration = getWindowDuration();
        long startTime = (long) (mTimeSeekBar.getStartProgress() * duration);
        long endTime = (long) (mEndProgress * duration);
        mPresenter.slideToPosition(selectTime, mAccurateTarget, startTime, endTime);
    }

    // VideoTimeSeekBar.DragListener: the playhead (4) scrubs the clip, the handles (0, 2, 3) set
    // the range or the split point.

    @Override
    public void onDragStart(VideoTimeSeekBar view, int thumbPosition) {
        // Thumb 4 starts a seek in the presenter; any other thumb, -1 included, goes to
        // onSeekFinished.
        if (thumbPosition == 4) {
            mPresenter.onSeekStart();
        } else {
            mPresenter.onSeekFinished();
        }
    }

    @Override
    public float adjustProgress(VideoTimeSeekBar view, int thumbPosition, float currentProgress) {
        if (thumbPosition == 4) {
            mPresenter.onSlide(currentProgress);
            // The playhead position is passed on and returned unchanged.
            return currentProgress;
        }
        // Handles go through the presenter, which may return another progress (the second argument
        // is true for thumb 0); the bar takes the returned value.
        float progress = mPresenter.applySpeedFactor(currentProgress, thumbPosition == 0, false);
        if (thumbPosition == 2) {
            // Mirrors the accepted end so openAccurateCut and selectTime see where the end handle
            // really is.
            mEndProgress = progress;
        }
        return progress;
    }

    @Override
    public void onDragEnd(VideoTimeSeekBar view, int thumbPosition, float currentProgress) {
        if (thumbPosition == 4) {
            // Releasing the playhead calls onDragStart, while a handle calls postSeek, with true
            // for the start handle; -1 does nothing.
            mPresenter.onDragStart();
        } else if (thumbPosition != -1) {
            mPresenter.postSeek(thumbPosition == 0);
        }
    }

    // VideoPropertyView

    @Override
    public void setPropertyMode(int mode) {
        // Mode 0 shows the play icon, any other mode the stop icon.
        setPlayState(mode != 0);
    }

    @Override
    public void setPropertyEnabled(boolean enabled) {
        // The music's beat marks on the bar, when the user shows them.
        if (enabled) {
            // Trim asks for marks of kind 0; cut and split ask for kind 1.
            mTimeSeekBar.setMarkerPositions(mPresenter.computeMarkerPositions(getCurrentOperation() == 0 ? 0 : 1));
        } else {
            mTimeSeekBar.clearMarkers();
        }
    }

    @Override
    public void setPropertyColumn(int column) {
        // Tab index equals the mode number; the add-split button shows only for column 2, and the
        // too-short hint is hidden on each switch.
        TextView[] tabs = {mTrimTab, mCutTab, mSplitTab};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == column);
            tabs[i].setTextColor(getViewResources().getColor(i == column ? R.color.app_main_color : R.color.white_color));
        }
        mAddSplitButton.setVisibility(column == 2 ? View.VISIBLE : View.GONE);
        mTooShortHint.setVisibility(View.GONE);
    }

    @Override
    public void setPropertyIndex(int index) {
        // Set only when it differs, so an unchanged mode does not reach the bar's setMode.
        if (mTimeSeekBar.getMode() != index) {
            mTimeSeekBar.setMode(index);
        }
    }

    @Override
    public int getPropertyIndex() {
        return mTimeSeekBar.getMode();
    }

    @Override
    public int getCurrentOperation() {
        return mTimeSeekBar.getMode();
    }

    @Override
    public void setPropertyLocked(boolean locked) {
        // A locked range shows the too-short hint.
        setCutOverlayVisible(locked);
    }

    @Override
    public void resetPropertyView() {
        mTimeSeekBar.cancelThumbnailTask();
    }

    @Override
    public void showErrorCode(int errorCode, String tips) {
        // Uses a fixed dialog code, unlike showErrorMessage, which takes the caller's.
        showTrackTitle(4114, errorCode, tips);
    }

    @Override
    public void showErrorMessage(int dialogCode, int errorCode, String message) {
        showTrackTitle(dialogCode, errorCode, message);
    }

    @Override
    public void setPropertyAlpha(float value) {
        // Zero, negative or NaN speed becomes 1, so the divisions in getWindowDuration and
        // setPropertyEnabledAt never divide by zero.
        mSpeed = value > 0 ? value : 1f;
    }

    @Override
    public void setPropertyBeta(float value) {
        mTimeSeekBar.setCurrentProgress(value);
    }

    @Override
    public void setPropertyGamma(float value) {
        mTimeSeekBar.setStartProgress(value);
    }

    @Override
    public void setPropertyDelta(float value) {
        // Goes through setEndProgress so mEndProgress stays equal to the bar's end.
        setEndProgress(value);
    }

    @Override
    public void setPropertyEpsilon(float value) {
        mTimeSeekBar.setSplitProgress(value);
    }

    /**
     * The length the clip will have.
     */
    @Override
    public void setPropertyStartAnimated(long positionUs, boolean animated) {
        // Shown as given, not divided by mSpeed, unlike the handle labels.
        mDurationText.setText(TimeFormatter.formatWithTenths(positionUs));
    }

    /**
     * The time of the start or end handle (source time).
     */
    @Override
    public void setPropertyStartAnimated(boolean start, long timeUs) {
        // Forwards to setPropertyEnabledAt, where true picks the start label.
        setPropertyEnabledAt(start, timeUs);
    }

    @Override
    public void showPropertyItem(MediaClip clip) {
        mTimeSeekBar.setClip(clip);
    }

    @Override
    public void showPropertyItem(long timeUs) {
        showMessage(TimeFormatter.formatWithTenths(timeUs));
    }

    @Override
    public void updateClipPosition(int clipIndex, long timeUs) {
        setTrackOffset(clipIndex, timeUs);
    }

    @Override
    public void refreshTrack() {
        refreshClipItems();
    }

    @Override
    public void setPropertyEnabledAt(boolean enabled, long timeUs) {
        // Source time over speed: 6 000 000 at speed 1.5 shows 4 000 000.
        String text = TimeFormatter.formatWithTenths((long) (timeUs / mSpeed));
        (enabled ? mStartTimeText : mEndTimeText).setText(text);
    }

    @Override
    public void setPropertyEnd(long timeUs) {
        // Negative times show as 0.
        mPositionText.setText(TimeFormatter.formatWithTenths(Math.max(0, timeUs)));
    }

    @Override
    public void setProgress(float progress) {
        mTimeSeekBar.setCurrentProgress(progress);
    }

    @Override
    public void setStartProgress(float progress) {
        mTimeSeekBar.setStartProgress(progress);
    }

    @Override
    public void setEndProgress(float progress) {
        // Every end change from the presenter passes here, which keeps the mirror in step with the
        // bar.
        mEndProgress = progress;
        mTimeSeekBar.setEndProgress(progress);
    }

    @Override
    public void setCutOverlayVisible(boolean visible) {
        mTooShortHint.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPlayState(boolean playing) {
        mPlayButton.setImageResource(playing ? R.drawable.icon_video_stop : R.drawable.icon_video_play);
    }

    @Override
    public void setTotalDuration(String text) {
        showMessage(text);
    }

    @Override
    public void setSelectedClipIndex(int clipIndex) {
        // Same as updateClipPosition with time 0.
        setTrackOffset(clipIndex, 0);
    }

    @Override
    public long getCurrentOffset() {
        return (long) mTimeSeekBar.getProgress(4);
    }

    @Override
    public long getCutStartOffset() {
        return (long) mTimeSeekBar.getProgress(0);
    }

    @Override
    public float getPlayerEnd() {
        return mTimeSeekBar.getSplitProgress();
    }

    @Override
    public List<Float> getPropertyValues() {
        return mTimeSeekBar.getSplitPoints();
    }

    @Override
    public void setPropertyValues(List<Float> values) {
        mTimeSeekBar.setSplitPoints(values);
    }

    @Override
    public void setPropertyFlag(boolean flag) {
        // The tab switch also sets this button, visible only in split mode.
        mAddSplitButton.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether split points were added: only then is there something to restore.
     */
    @Override
    public void setPropertyMuted(boolean muted) {
        setRestoreEnabled(muted);
    }

    @Override
    public List<Point2F> getPropertyWidgets() {
        return mTimeSeekBar.getSplitRanges();
    }

    @Override
    public void setPropertyRow(int row) {
        setTrackOffset(row, 0);
    }

    @Override
    public void setPropertyText(String text) {
        showMessage(text);
    }

    @Override
    public void resetProperty() {
        mTimeSeekBar.resetSplits();
    }

    /**
     * The split point is at least 1 s from both ends.
     */
    @Override
    public boolean isPropertyVisible() {
        return mTimeSeekBar.canSplit();
    }

    @Override
    public void commitProperty() {
        // The result is ignored, unlike the add-split tap, which uses it to enable restore.
        mTimeSeekBar.trySplit();
    }

    @Override
    public void setCursorPosition(float progress) {
        mTimeSeekBar.setCurrentProgress(progress);
    }

    @Override
    public void setRestoreEnabled(boolean enabled) {
        mRestoreButton.setEnabled(enabled);
        // When disabled, the restore button is dimmed to 40% opacity.
        mRestoreButton.setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    public void setTrimChanged(boolean changed) {
        mApplyButton.setSelected(changed);
    }

    @Override
    public void onTrimFinished() {
        // Closes the screen the same way apply does.
        removeFragment(VideoTrimFragment.class);
    }

    @Override
    public void setClip(MediaClip clip) {
        // Same as showPropertyItem with a clip.
        mTimeSeekBar.setClip(clip);
    }
}
