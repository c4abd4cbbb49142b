/*
 * Checks a saved video project before it is saved again and logs the outcome. getDraftErrorCode
 * looks for missing source video and then audio files, and returns a code for all or some missing.
 * isDraftValid estimates the space still needed from the bitrate and duration, minus output files
 * already written, and checks that the save folder has it. shouldReturnToMain reports when the
 * saved file itself is gone. The on methods log one event per result, clearDraft drops the stored
 * draft, and onSaveCompleted keeps the position mode and ratio.
 */
package com.jalralin.mvp.presenterimpl;

import android.text.TextUtils;

import com.jalralin.baseutils.analytics.EventLogger;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.EventTracker;
import com.jalralin.baseutils.utils.StorageInfo;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.videoengine.AudioClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.mvp.view.ProgressView;
import com.jalralin.utils.FileInfoUtils;

import java.util.List;

public class VideoResultPresenter extends AbstractPresenter<ProgressView> {
    /**
     * Tag for the error log lines the checks write.
     */
    private final String tag = "VideoResultPresenter";

    private MediaClipManager mediaManager;

    public VideoResultPresenter(ProgressView progressView) {
        super(progressView);

        mediaManager = MediaClipManager.getInstance(mContext);
    }

    /**
     * Returns false as soon as one clip has file info whose path exists, and true when none does;
     * an empty list also gives true.
     */
    private boolean isOriginalVideoMissing(List<VideoClip> clips) {
        for (VideoClip clip : clips) {
            if (clip.getFileInfo()!= null && FileInfoUtils.isFileExists(clip.getFileInfo().getPath())) {
                return false;
            }
        }

        AppLog.logError(tag, "Missing all original video");
        return true;
    }

    /**
     * Unlike the video check, an empty list means nothing is missing. Otherwise the result is true
     * only when no clip has a non-empty path to an existing file, so clips whose paths are all
     * empty count as all missing.
     */
    private boolean isOriginalAudioMissing(List<AudioClip> audioClips) {
        if (audioClips.size() <= 0) {
            return false;
        }

        for (AudioClip audioClip : audioClips) {
            if (!TextUtils.isEmpty(audioClip.path) && FileInfoUtils.isFileExists(audioClip.path)) {
                return false;
            }
        }

        AppLog.logError(tag, "Missing all original audio");
        return true;
    }

    // 4362: all videos missing, 4361: some videos missing
    private int getVideoMissingCode(List<VideoClip> clips) {
        int code = 0;
        if (isOriginalVideoMissing(clips)) {
            code = 4362;
        } else {
            for (VideoClip videoClip : clips) {
                if (videoClip.getFileInfo()== null || !FileInfoUtils.isFileExists(videoClip.getFileInfo().getPath())) {
                    AppLog.logError(tag, "Missing original video");
                    code = 4361;
                }
            }
        }

        return code;
    }

    // 6148: all audio missing, 6147: some audio missing
    private int getAudioMissingCode(List<AudioClip> audioClips) {
        int code = 0;
        if (isOriginalAudioMissing(audioClips)) {
            code = 6148;
        } else {
            for (AudioClip audioClip : audioClips) {
                if (!TextUtils.isEmpty(audioClip.path)
                        && !FileInfoUtils.isFileExists(audioClip.path)) {
                    AppLog.logError(tag, "Missing original audio");
                    code = 6147;
                }
            }
        }

        return code;
    }

    /**
     * Takes video kbps plus a fixed 128 kbps of audio over whole seconds (integer division by
     * 1,000,000). It adds 20%, divides by 1024 and 8, adds 10 and doubles the rounded value.
     * Example: 4000 kbps for 10,000,000 gives 10 × 4128 = 41280, × 1.2 = 49536, / 8192 ≈ 6.05, +
     * 10 ≈ 16.05, rounds to 16, returns 32; any duration under 1,000,000 returns 20.
     */
    private int estimateFileSize(int kvBitrate, long duration) {
        final float kbpsAudioBitrate = 128.0f;

        float size = (duration / 1000000L) * (kvBitrate + kbpsAudioBitrate);
        size = size * 1.2f;
        size /= 1024.0f;
        size /= 8.0f;
        size = 10.0f + size;

        return Math.round(size) * 2;
    }

    /**
     * Adds the encoder file's size and the sizes of outputPath with ".h264" and ".h" appended; a
     * null field adds nothing.
     */
    private long getOutputFilesSize(VideoProject projectData) {
        long size = 0;

        if (projectData.encoder != null) {
            size += FileInfoUtils.getFileSize(projectData.encoder);
        }

        if (projectData.outputPath != null) {
            size += FileInfoUtils.getFileSize(projectData.outputPath + ".h264");
            size += FileInfoUtils.getFileSize(projectData.outputPath + ".h");
        }
        return size;
    }

    /**
     * A null project, clip list or audio track list counts as all video missing. Video is checked
     * first, so audio is examined only when every video is present; 0 means nothing is missing.
     */
    public int getDraftErrorCode(VideoProject projectData) {
        AppLog.logError(tag, "isMissingOriginalFiles");
        if (projectData == null || projectData.clips == null || projectData.audioTracks == null) {
            return 4362;
        }

        int code = getVideoMissingCode(projectData.clips);
        if (code != 0) {
            return code;
        }

        code = getAudioMissingCode(projectData.audioTracks);
        if (code != 0) {
            return code;
        }

        return code;
    }

    /**
     * True only for a non-null project whose savePath does not exist; a null project gives false.
     */
    public boolean shouldReturnToMain(VideoProject projectData) {
        if (projectData != null && !FileInfoUtils.isFileExists(projectData.savePath)) {
            return true;
        }
        return false;
    }

    /**
     * The bitrate is cut to whole kbps and the existing output to whole megabytes before
     * subtracting. The result shrinks by what is already written, and goes negative when those
     * files exceed the estimate.
     */
    public long getDraftInvalidInfo(VideoProject project) {
        int kvBitrate = project.bitrate / 1000;
        long existingFileSize = getOutputFilesSize(project) / 1048576L;
        long requiredSize = estimateFileSize(kvBitrate, project.totalDuration) - existingFileSize;
        return requiredSize;
    }

    /**
     * Checks the configured save folder against the required size; on a shortfall it logs the
     * needed and available megabytes and tracks a NoSpace save failure.
     */
    public boolean isDraftValid(VideoProject project) {
        long requiredSize = getDraftInvalidInfo(project);

        String saveFolder = AppPreferences.getSavePath(mContext);
        if (!StorageInfo.hasEnoughSpace(saveFolder, requiredSize)) {
            AppLog.logError(tag, "NoEnoughSpace/NeededSpace=" + requiredSize + "M, "
                    + "AvailableSpace=" + StorageInfo.getAvailableSpace(saveFolder) / 1048576L + "M");
            EventTracker.trackEvent(mContext, "VideoEditActivity", "SaveFailed", "NoSpace");
            return false;
        }

        return true;
    }

    public void onReturnToMain() {
        EventLogger.logEvent(mContext, "save_check", "missing_saved_file");
    }

    public void onDraftError() {
        EventLogger.logEvent(mContext, "save_check", "failure");
    }

    public void onDraftInvalid() {
        EventLogger.logEvent(mContext, "save_check", "no_space_available");
    }

    public void onDraftCorrupted(int code) {
        // Handles the codes from getDraftErrorCode; 0 and any other value log nothing.
        if (code == 4362) {
            EventLogger.logEvent(mContext, "save_check", "all_video_missing");
        } else if (code == 4361) {
            EventLogger.logEvent(mContext, "save_check", "partial_video_missing");
        } else if (code == 6148) {
            EventLogger.logEvent(mContext, "save_check", "all_audio_missing");
        } else if (code == 6147) {
            EventLogger.logEvent(mContext, "save_check", "partial_audio_missing");
        }
    }

    /**
     * Forgets the draft by clearing the stored transcode project and turning off the save-redo
     * flag.
     */
    public void clearDraft() {
        AppPreferences.setVideoTransCodeInfo(mContext, (VideoProject) null);
        AppPreferences.setSendSaveRedoEvent(mContext, false);
    }

    /**
     * The aspect ratio is stored only when the position mode is not 7, while the mode itself is
     * stored every time.
     */
    public void onSaveCompleted() {
        int posModel = mediaManager.getPositionMode();
        if (posModel != 7) {
            double vRatio = mediaManager.getAspectRatio();
            AppPreferences.setVideoRatio(mContext, (float) vRatio);
        }

        AppPreferences.setVideoPositionMode(mContext, posModel);
    }

    @Override
    public String getPresenterName() {
        return "VideoResultPresenter";
    }
}
