/*
 * Base presenter for screens that edit a single clip. onCreate reads the clip index from the input
 * bundle, caches the clip and its start time, and remembers the player position. It then stops
 * playback and disables the timeline; onResume restarts playback and re-enables the timeline after
 * 200 ms. startSeek and finishSeek bracket a manual seek, and the manualSeeking flag lets
 * updateClipAt run the base update once per seek. onProgress records the latest position in
 * relativeUs, which is saved and restored with the index and preferred by getCurrentPositionUs.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.mvp.view.EditorView;

import java.util.List;

public abstract class SingleClipEditPresenter<V extends EditorView> extends BaseVideoPresenter<V>
{
    protected MediaClip editedClip;     //! 正在编辑中的MediaClip对象
    protected int editedClipIndex = -1; //! 正在编辑中的MediaClip对象在MediaClipManager中的下标
    /**
     * Timeline start of the edited clip, read once in onCreate. startSeek subtracts it, and
     * updateTrackState makes it the player's start position.
     */
    protected long clipStartUs;
    protected boolean manualSeeking;         //! 手动定位状态
    private long savedPositionUs = -1;  //! 进入编辑时的播放位置
    private long relativeUs = -1;       //! 已更新过的播放位置
    private final String tag = "SingleClipEditPresenter";

    SingleClipEditPresenter(V view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle inputBundle, Bundle outputBundle) {
        super.onCreate(intent, inputBundle, outputBundle);
        editedClipIndex = readClipIndex(inputBundle);
        editedClip = videoClipManager.getClip(editedClipIndex);
        clipStartUs = videoClipManager.getClipStartTime(editedClipIndex);
        // Taken before stop, so it holds the position at which editing began. getCurrentPositionUs
        // falls back to it when no progress has been recorded.
        this.savedPositionUs = videoPlayer.getCurrentPosition();

        videoPlayer.stop();
        videoPlayer.setPlayWhenReady(false);
        mTimelineHelper.setEnabled(false);
        view.setEditMode(1);

        AppLog.logError(tag, "clipSize=" + videoClipManager.getClipCount()+", editedClipIndex="+editedClipIndex);
    }

    private int readClipIndex(Bundle bundle) {
        int index = -1;
        if(bundle != null) {
            index = bundle.getInt("Key.Selected.Clip.Index", -1);
        }
        return index;
    }

    /**
     * 当Activity被系统回收之前的保存数据
     * @param outState 输出参数，用于存放数据
     */
    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        outState.putInt("mEditedClipIndex", editedClipIndex);
        outState.putLong("mRelativeUs", relativeUs);
    }

    /**
     * 当Activity被系统回收并重建之后的恢复数据
     * @param savedInstanceState 数据源
     */
    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        editedClipIndex = savedInstanceState.getInt("mEditedClipIndex", -1);
        relativeUs = savedInstanceState.getLong("mRelativeUs", -1);
    }

    /**
     * 开始手动定位：暂停播放并刷新轨道
     * @param oldPosition 传给updateTrackState()的下标
     */
    void startSeek(int oldPosition) {
        manualSeeking = true;

        // Clip-relative position, clamped at zero. For example, with the player at 1,500,000 and
        // the clip starting at 2,000,000, this gives 0.
        long positionUs = Math.max(0, videoPlayer.getCurrentPosition()-clipStartUs);
        videoPlayer.pause();

        updateTrackState(oldPosition);
        // While the base class is restoring, its restorePositionUs takes precedence over the
        // position just computed.
        onClipUpdated(0, restoring? restorePositionUs : positionUs, true, true);
    }

    /**
     * 结束手动定位并恢复播放
     * @param oldIndex 需要更新的片段下标
     */
    void finishSeek(int oldIndex) {
        if(manualSeeking) {
            videoPlayer.pause();

            long positionUs = videoPlayer.getCurrentPosition();
            //! 播放已结束时取片段的原始时长
            if(videoPlayer.getPlaybackState() == 4) {
                positionUs = editedClip.getSourceDuration();
            }

            // updateClipAt clears manualSeeking, so a second finishSeek without a new startSeek
            // does nothing.
            updateClipAt(oldIndex);
            onClipUpdated(oldIndex, positionUs, true, true);

            videoPlayer.start();
            videoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    protected void updateClipAt(int clipIndex)
    {
        // The flag limits the base update to one call per manual seek.
        if(manualSeeking) {
            manualSeeking = false;
            super.updateClipAt(clipIndex);
        }
    }

    @Override
    public void onProgress(long currentUs) {
        updatePositionUi(currentUs);
        setRestorePosition(currentUs);
    }

    private void updatePositionUi(long positionUs) {
        relativeUs = positionUs;
    }

    @Override
    protected void updateTrackState(int clipIndex)
    {
        // The start position is set before the base update, so that update runs with the player
        // already pointed at the clip's start.
        videoPlayer.setStartPosition(clipStartUs);
        super.updateTrackState(clipIndex);
    }

    @Override
    protected void onItemsRemoved(List<Integer> list)
    {
        super.onItemsRemoved(list);
        // Removing items resets the player's start offset to 0.
        videoPlayer.setStartPosition(0L);
    }

    public MediaClip getEditedClip() {
        return editedClip;
    }

    public int getEditedClipIndex() {
        return editedClipIndex;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            // finishSeek does nothing unless a seek is open, yet playback restarts on the next
            // lines either way.
            finishSeek(editedClipIndex);
            videoPlayer.start();
            videoPlayer.setPlayWhenReady(true);
        }
        // The timeline and edit mode come back 200 ms after resume, through the handler.
        handler.postDelayed(this::enableTimeline, 200);
    }

    private void enableTimeline() {
        mTimelineHelper.setEnabled(true);
        view.setEditMode(1);
    }

    long getCurrentPositionUs()
    {
        //! 没有进度记录时，由进入编辑时的播放位置换算
        long positionUs = relativeUs;
        // Example: if relativeUs is -1, savedPositionUs is set and a clip is being edited, the
        // saved timeline position is converted with toClipTime and capped at the clip duration.
        if(positionUs == -1 && savedPositionUs != -1 && editedClipIndex != -1 && editedClip != null) {
            positionUs = toClipTime(editedClipIndex, savedPositionUs);
            positionUs = Math.min(positionUs, editedClip.getDuration());
        }

        // Final clamp to the range 0 to duration. With no clip the upper bound is Long.MAX_VALUE,
        // so a leftover -1 becomes 0.
        positionUs = Math.min(editedClip != null? editedClip.getDuration() : Long.MAX_VALUE, Math.max(0, positionUs));
        return positionUs;
    }
}
