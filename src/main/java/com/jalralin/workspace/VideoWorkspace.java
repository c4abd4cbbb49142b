/*
 * Video editor workspace that keeps the whole editor state as one JSON profile in preferences and
 * rebuilds the singleton clip and item managers from it. openWorkspace restores media clips first
 * and stops with -2 if their files fail the check. It then restores audio, graphic items, track
 * selection, record and effect clips, aligns the clips and stretches open-ended items to the end
 * of the video. saveWorkspace fills the profile from the live managers, stores its JSON and,
 * depending on the version suffix check, also writes it to the profile file. Result codes are 1
 * for success and negative values for failures.
 */
package com.jalralin.workspace;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.utils.ItemRestoreInfo;
import com.jalralin.instashot.cache.ImageCache;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.FixedTimeToPxDiff;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.AudioClipInfo;
import com.jalralin.instashot.data.ClipList;
import com.jalralin.instashot.data.ClipManagerInfo;
import com.jalralin.instashot.data.Counter;
import com.jalralin.instashot.data.IntPair;
import com.jalralin.instashot.ga.WorkspaceTracker;
import com.jalralin.instashot.history.ClipHistoryManager;
import com.jalralin.track.clip.TrackTimeUtils;
import com.jalralin.track.utils.TrackClipManager;
import com.jalralin.utils.AniStickerBitmapCache;
import com.jalralin.utils.AppUtils;
import com.jalralin.workspace.config.VideoProjectProfile;

import java.util.List;

public class VideoWorkspace extends BaseWorkspace<VideoProjectProfile> {
    private FixedTimeToPxDiff fixedTimeToPxDiff;
    private MediaClipManager mediaClipManager;
    private AudioClipManager audioClipManager;
    private final TrackClipManager timelineManager;
    private final ImageCache filterManager;
    private final ClipHistoryManager settingsManager;

    /**
     * super runs first and already loads and upgrades the profile, so the manager fields below are
     * still null during that step.
     */
    public VideoWorkspace(Context context) {
        super(context);
        fixedTimeToPxDiff = new FixedTimeToPxDiff(context);
        mediaClipManager = MediaClipManager.getInstance(context);
        audioClipManager = AudioClipManager.getInstance(context);
        timelineManager = TrackClipManager.getInstance(context);
        filterManager = ImageCache.getInstance(context);
        settingsManager = ClipHistoryManager.getInstance(context);
    }

    @Override
    public int openWorkspace() {
        // Without a saved media clip config there is nothing to restore, so -1 is returned before
        // any manager is touched.
        try {
            if (profile.mediaClipConfig == null ||
                    TextUtils.isEmpty(profile.mediaClipConfig.mConfigJson)) {
                AppLog.logError("VideoWorkspace", "Open video workspace failed: mMediaClipConfig == null || mConfigJson == null");
                WorkspaceTracker.trackOpenWorkspace(true, -1);
                return -1;
            }

            // Media clips are restored before the check, since checkMediaClips tests the state
            // just restored; a failure also calls resetWorkspace, clearing the saved JSON and the
            // stored item count.
            ClipManagerInfo clipInfo = profile.mediaClipConfig.getMediaClipData();
            mediaClipManager.restoreState(clipInfo);

            //检查视频路径
            if (!mediaClipManager.checkMediaClips()) {
                resetWorkspace();
                AppLog.logError("VideoWorkspace", "Open video workspace failed, There is no need to restore the video scene: check media clips path failed");
                WorkspaceTracker.trackOpenWorkspace(true, -2);
                return -2;
            }

            // A failed audio path check is only logged, and opening continues with the restored
            // audio clips.
            AudioClipInfo audioClips = profile.audioClipConfig.getAudioClips();
            audioClipManager.restoreClips(audioClips);
            //检查音乐路径
            if(!audioClipManager.checkClips()) {
                AppLog.logError("VideoWorkspace", "Open audio clips failed, check audio clips path failed");
            }

            ItemRestoreInfo itemState = new ItemRestoreInfo();
            itemState.textItems = profile.textConfig.getTextItems();
            itemState.emojiItems = profile.emojiConfig.getEmojis();
            itemState.stickerItems = profile.stickerConfig.getStickers();
            itemState.animationItems = profile.animationConfig.parse();
            // Animation items get the shared sticker bitmap cache attached before the state is
            // handed to the item manager.
            for (BaseItem baseItem : itemState.animationItems) {
                if (baseItem instanceof AnimationItem) {
                    ((AnimationItem) baseItem).setBitmapCache(AniStickerBitmapCache.getInstance(context));
                }
            }
            itemManager.restoreItemsFromState(context, itemState);

            //TrackInfo
            IntPair intPair = profile.trackClipConfig.parse();
            timelineManager.applySelection(intPair);

            //RecordClip
            Counter counter = profile.recordClipConfig.parse();
            filterManager.restoreClips(counter);

            //EffectClip
            ClipList clipList = profile.effectClipConfig.parse();
            settingsManager.loadClips(clipList);

            // Runs after every clip source is restored, so alignment and the duration pass below
            // see the complete timeline.
            fixedTimeToPxDiff.alignAllClips();

            updateItemDurations();
        } catch (Throwable e) {
            e.printStackTrace();
            WorkspaceTracker.trackOpenWorkspace(true, -6);
            AppLog.logErrorWithThrowable("VideoWorkspace", "Open video workspace occur exception", e);
            return -6;
        }
        WorkspaceTracker.trackOpenWorkspace(true, 1);
        return 1;
    }

    // Items without an end time get stretched to the end of the video
    private void updateItemDurations() {
        List<BaseItem> list = itemManager.getItems();
        long endTime = mediaClipManager.getTotalDuration();
        for (int i = 0; i < list.size(); i++) {
            BaseItem item = list.get(i);
            // The new duration is max(minimum, total duration minus start): with a total of 10000
            // and a start of 4000 it becomes 6000, and a start past the end gives the minimum.
            if (item.getEndTime() >= Long.MAX_VALUE) {
                item.duration = Math.max(TrackTimeUtils.getMinDuration(), endTime - item.startTime);
            }
        }
    }

    @Override
    public boolean saveWorkspace() {
        // Stores the live emoji and text item count for shouldRestoreFromGc before the profile is
        // saved.
        super.saveWorkspace();
        try {
            // When the profile cannot be filled from the live state, the stored JSON is cleared,
            // so the next workspace construction finds none.
            if (profile.fillFromContext(context)) {
                String json = gson.toJson(profile);
                AppPreferences.setVideoWorkspace(context, json);
                if(!AppUtils.isVersionSuffixValid(context)) {
                    FileUtils.writeText(profilePath, json);
                }
            } else {
                AppPreferences.setVideoWorkspace(context, null);
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            WorkspaceTracker.trackSaveWorkspace(true, -5);
            AppLog.logErrorWithThrowable(getClass().getSimpleName(),
                    "create Video workspace failed, occur exception", e);
            return false;
        }
    }

    @Override
    public VideoProjectProfile createProfile() {
        return new VideoProjectProfile(context);
    }

    @Override
    public String getProfilePath() {
        // The path is generated once and kept in preferences, so later workspaces reuse the same
        // file.
        if(TextUtils.isEmpty(AppPreferences.getProfilePath(context))) {
            AppPreferences.setProfilePath(context, ProfileUtils.getProfilePath(context));
        }
        return AppPreferences.getProfilePath(context);
    }

    @Override
    public String getConfigJson() {
        return AppPreferences.getVideoWorkspace(context);
    }

    @Override
    public void resetWorkspace() {
        // A count of -1 makes shouldRestoreFromGc return false, and the cleared JSON makes the
        // next construction skip loading.
        AppPreferences.setItemCountForVideoGc(context, -1);
        AppPreferences.setVideoWorkspace(context, null);
    }

    @Override
    protected void restoreProfile(VideoProjectProfile p, int version, int screenType) {
        super.restoreProfile(p, version, screenType);
        //reset background color values for exists drafts
        if(version < 85) {
            resetBackgroundColor();
        }
    }

    private void resetBackgroundColor() {
        // -16777216 is opaque black
        if(AppPreferences.getLastBackgroundColor(context) != -16777216) {
            AppPreferences.setLastBackgroundColor(context, -16777216);
            // Both entries are read back after the set, so the array holds the new value twice.
            AppPreferences.setLastBackgroundColors(context, new int[] {
                    AppPreferences.getLastBackgroundColor(context),
                    AppPreferences.getLastBackgroundColor(context)
            });
        }
    }
}
