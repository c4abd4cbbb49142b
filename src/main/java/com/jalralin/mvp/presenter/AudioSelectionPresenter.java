/*
 * Previews audio chosen for a video edit and applies it. selectAudio either toggles playback of
 * the current key or loads a new path, reusing a per-path clip cache or probing the file with
 * AudioConverter, whose callback builds an AudioClip and starts it. While playing, a handler
 * runnable polls the PlaybackController to draw progress and stop at trimEnd, and toProgress and
 * fromProgress move the trim bounds from seek-bar scales. A music item is checked for lock state
 * and may go through a reward ad or an unlock dialog before a sticky AudioChangedEvent is posted.
 * Waveform bytes come from AudioDataStore, either cached when playback starts or through accept
 * when a record for the current key arrives.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.Consumer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.jalralin.advertisement.banner.BannerAdManager;
import com.jalralin.advertisement.card.CardAdCallback;
import com.jalralin.advertisement.card.RewardAdHelper;
import com.jalralin.baseutils.analytics.EventLogger;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.event.AudioChangedEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioConverter;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.AudioDataStore;
import com.jalralin.instashot.data.ByteDataRecord;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.instashot.store.billing.PurchasePrefs;
import com.jalralin.instashot.store.element.EffectElement;
import com.jalralin.instashot.store.element.MusicElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.videoengine.VideoFileInfo2;
import com.jalralin.mvp.view.VideoEditView2;
import com.jalralin.playback.PlaybackController;
import com.jalralin.room.entity.AudioItem;
import com.jalralin.room.entity.AudioItem3;
import com.jalralin.track.clip.ClipTimeline;
import com.jalralin.utils.AlbumArtCache;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBus;
import com.jalralin.utils.FileUtils;

import java.io.File;
import java.util.Map;

public class AudioSelectionPresenter extends BaseVideoPresenter<VideoEditView2>
        implements Consumer, CardAdCallback, TextStyleContract,
        PlaybackController.CompletionListener {

    private final AudioConverter mAudioLoader;
    private final PlaybackController mPlayer;
    private AudioClip mCurrentItem;
    /**
     * Set by setPausedByUser(true); the next startPlayback call clears it and skips playing that
     * once.
     */
    private boolean mSuspended;
    /**
     * Path of the selected item; compared in selectAudio and onDownloadEvent, and reset to "" when
     * probing fails so the same path can be tried again.
     */
    private String mCurrentKey;
    private int mStuckCount;
    private RewardAdHelper mRewardAdHelper;
    /**
     * Probed clips keyed by file path, filled by the probe callback and reused by loadAudio.
     */
    private Map<String, AudioClip> mItemCache = new ArrayMap<>();
    /**
     * Starts at -1 so the first poll can never count as a stuck tick.
     */
    private long mLastPosition = -1;
    private boolean mIgnoreProgress;
    /**
     * Holds 2 after a pause and 3 after a start; passed to setRotation and exposed by
     * getPlayState.
     */
    private int mPlayState;
    private AudioCutSeekBarPresenter mHelper;

    public AudioSelectionPresenter(VideoEditView2 view) {
        super(view);
        mRewardAdHelper = RewardAdHelper.getInstance();
        mAudioLoader = new AudioConverter();
        mPlayer = new PlaybackController();
        mHelper = new AudioCutSeekBarPresenter(mContext, view, this);
    }

    /**
     * Polls the player every 50 ms while an item is playing. It stops the item at endTime and
     * reloads it after 10 consecutive ticks that report the same position. A changed position or
     * playAudioItem resets the tick count.
     */
    private Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mView.isRemoving() && mPlayer != null && mCurrentItem != null) {
                // The repost comes first so the early returns below keep polling; pausePlayback
                // removes this pending repost, which is how reaching trimEnd stops it.
                mHandler.postDelayed(this, 50);
                long current = mPlayer.getCurrentPosition();
                if (current >= mCurrentItem.trimEnd) {
                    onPlaybackEnded();
                    return;
                }
                if (mLastPosition == current) {
                    if (++mStuckCount >= 10) {
                        AppLog.logError(getPresenterName(), "mProgressUpdateRunnable: resume play");
                        // playAudioItem resets the tick count and position, so a reload happens at
                        // most once per 10 stuck ticks.
                        playAudioItem(mCurrentItem);
                    }
                } else {
                    mStuckCount = 0;
                }

                mLastPosition = current;
                // A position of zero or less updates nothing on the view.
                if (current <= 0)
                    return;

                // Skip one progress update right after a seek
                if (mIgnoreProgress) {
                    mIgnoreProgress = false;
                    return;
                }

                // The view gets position over full duration, e.g. 30000 of 120000 gives 0.25.
                mView.setSpeed((float) current / mCurrentItem.duration);
                mView.showClipAt(mCurrentItem, current);
            } else {
                mHandler.removeCallbacks(this);
            }
        }
    };

    private AudioConverter.AudioInfoCallback mLoadCallback
            = new AudioConverter.AudioInfoCallback() {
        @Override
        public void onStart() {
            mView.hideProgressDialog();
        }

        @Override
        public void onResult(VideoFileInfo2 info, int requestId) {
            // A null result, non-positive duration or invalid file aborts the selection with a
            // message and clears the key.
            if (info == null || info.getDuration() <= 0
                    || !FileUtils.isFileValid(info.getPath())) {
                AppUtils.showMessageAsync(mContext,
                        mContext.getString(R.string.open_music_failed_hint));
                mCurrentKey = "";
                mView.clearSelection();
                return;
            }

            AudioClip audioItem = new AudioClip(null);
            audioItem.path = info.getPath();
            // The new clip starts where the selected clip starts, or at the video player's
            // position when nothing is selected.
            int position = mView.getCurrentPosition();
            if (position != -1) {
                audioItem.startTime = audioClipManager.getClip(position).startTime;
            } else {
                audioItem.startTime = videoPlayer.getPosition();
            }
            audioItem.duration = info.getDuration();
            // A fresh clip is untrimmed, spanning its whole duration at full volume on both
            // channels.
            audioItem.trimStart = 0;
            audioItem.trimEnd = audioItem.duration;
            audioItem.volumeLeft = 1f;
            audioItem.volumeRight = 1f;
            audioItem.requestId = requestId;
            audioItem.displayName = StringUtils.joinNameParts(File.separator, info.getPath(), ".");
            // Cached before playing so selecting the same path again skips probing.
            mItemCache.put(audioItem.path, audioItem);

            playAudioItem(audioItem);
        }
    };

    private void onPlaybackEnded() {
        // Pausing removes the poller, which just reposted itself.
        pausePlayback();
        // Shows progress at trimEnd, e.g. 90000 of 120000 gives 0.75, then seeks back so the next
        // play begins at trimStart.
        mView.setSpeed(1.0f * mCurrentItem.trimEnd / mCurrentItem.duration);
        mView.showClipAt(mCurrentItem, mCurrentItem.trimEnd);

        mPlayer.seekTo(mCurrentItem.trimStart);
    }

    @Override
    public void onResume() {
        super.onResume();
        videoPlayer.resume();
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.onCreate(intent, savedInstanceState, args);
        AlbumArtCache.prepareOwnMusics(mContext);
        initDefaultAlbums();

        mPlayer.init();
        mPlayer.setCompletionListener(this);
        mRewardAdHelper.init(mView.getActivity());
        AudioDataStore.INSTANCE.addListener(this);
    }

    private void initDefaultAlbums() {
        // If the unlock flag is set it is written again; otherwise the purchase flags for album
        // suffixes 0 to 14 are cleared.
        if (AppPreferences.isUnlockDefaultAudio(mContext)) {
            AppPreferences.setUnlockDefaultAudio(mContext, true);
        } else {
            for (int i = 0; i < 15; i++) {
                PurchasePrefs.setFlag(mContext, "album.instashot." + i, false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mRewardAdHelper.pause();
        mPlayState = 2;
        pausePlayback();
        mView.setRotation(2);
    }

    @Override
    public void onStop() {
        super.onStop();
        pausePlayback();
        mView.setRotation(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRewardAdHelper.removeCallback(this);
        BannerAdManager.getInstance().clear();
        AudioDataStore.INSTANCE.removeListener(this);
        // Stops any media session transport attached to the activity.
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(mView.getActivity());
        if (mediaController != null) {
            mediaController.getTransportControls().stop();
        }

        if (mHelper != null) {
            mHelper.onDestroy();
        }
        if (mPlayer != null) {
            mPlayer.release();
            mView.setRotation(2);
        }
    }

    private void requestRewardAndDownload(StoreElement element) {
        mRewardAdHelper.requestReward(mView.getActivity(), this,
                () -> applyStoreElement(element));
    }

    private void applyStoreElement(StoreElement element) {
        if (element != null) {
            // Clearing the flag means handleUnlockOrPurchase later applies this element without
            // another ad.
            PurchasePrefs.setFlag(mContext, element.getId(), false);
            if (element instanceof MusicElement) {
                // The event carries mCurrentItem as its clip; any non-music element is cast to
                // EffectElement.
                applyAudioSelection(mCurrentItem, new AudioItem((MusicElement) element));
            } else {
                applyAudioSelection(mCurrentItem, new AudioItem((EffectElement) element));
            }
        }
    }

    /**
     * Each ad callback only logs and sets looping; only a failure turns looping on.
     */
    @Override
    public void onAdFailed() {
        AppLog.logError(getPresenterName(), "onLoadStarted");
        mView.setLooping(true);
    }

    @Override
    public void onAdShown() {
        AppLog.logError(getPresenterName(), "onLoadFinished");
        mView.setLooping(false);
    }

    @Override
    public void onAdClicked() {
        AppLog.logError(getPresenterName(), "onRewardedCompleted");
        mView.setLooping(false);
    }

    @Override
    public void onAdClosed() {
        AppLog.logError(getPresenterName(), "onLoadCancel");
        mView.setLooping(false);
    }

    @Override
    public float toProgress(final float scale) {
        // Maps the scale to a start time; if that leaves maxDuration or less before trimEnd, the
        // start becomes trimEnd minus maxDuration (not below 0) and the matching scale is
        // returned. With duration 60000, trimEnd 60000 and a maxDuration of 10000, scale 0.9 gives
        // 54000, clamped to 50000, returning about 0.833.
        long startTime = (long) (mCurrentItem.duration * scale);
        if (mCurrentItem.trimEnd - startTime <= ClipTimeline.maxDuration) {
            startTime = Math.max(0, mCurrentItem.trimEnd - ClipTimeline.maxDuration);
            mView.showClipAt(mCurrentItem, mPlayer.getCurrentPosition());
            mCurrentItem.trimStart = startTime;
            return mCurrentItem.trimStart * 1.0f / mCurrentItem.duration;
        }

        mCurrentItem.trimStart = startTime;
        mView.showClipAt(mCurrentItem, mPlayer.getCurrentPosition());
        return scale;
    }

    @Override
    public float fromProgress(final float scale) {
        // Mirror of toProgress for the end bound: an end within maxDuration of trimStart is moved
        // to trimStart plus maxDuration, capped at duration, and its scale returned.
        long endTime = (long) (mCurrentItem.duration * scale);
        if (endTime - mCurrentItem.trimStart <= ClipTimeline.maxDuration) {
            endTime = Math.min(
                    mCurrentItem.trimStart + ClipTimeline.maxDuration, mCurrentItem.duration);
            mView.showClipAt(mCurrentItem, mPlayer.getCurrentPosition());
            mCurrentItem.trimEnd = endTime;
            return mCurrentItem.trimEnd * 1.0f / mCurrentItem.duration;
        }

        mCurrentItem.trimEnd = endTime;
        mView.showClipAt(mCurrentItem, mPlayer.getCurrentPosition());
        return scale;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Makes the poller skip one update so the seek is not drawn over by a stale position.
        mIgnoreProgress = true;
        mPlayer.seekTo(mCurrentItem.trimStart);

        // Playback restarts only while the view is resumed.
        if (mView.isResumed()) {
            startPlayback();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        pausePlayback();
    }

    private void loadAudio(int requestId, String path) {
        // A cached clip has its trim reset to the full range before replay; otherwise probing is
        // asynchronous and ends in mLoadCallback.
        if (mItemCache.containsKey(path)) {
            AudioClip audioItem = mItemCache.get(path);
            if (audioItem != null) {
                audioItem.trimStart = 0;
                audioItem.trimEnd = audioItem.duration;
                playAudioItem(audioItem);
                return;
            }
        }
        mAudioLoader.probeAudioInfo(mContext, requestId, path, mLoadCallback);
    }

    private void playAudioItem(AudioClip audioItem) {
        // Resets the stuck detector for the new item; the source always spans 0 to duration, with
        // trimming enforced by the poller.
        mStuckCount = 0;
        mLastPosition = -1;
        mCurrentItem = audioItem;
        mPlayer.setAudioSource(audioItem.path, 0, audioItem.duration);
        startPlayback();
        mView.setPlaying(true);

        mView.showClipAt(mCurrentItem, mPlayer.getCurrentPosition());
        mView.showClip(audioItem);

        // Cached waveform bytes are shown at once; otherwise a progress dialog stays up until
        // accept delivers data.
        byte[] cachedData = AudioDataStore.INSTANCE
                .loadWaveform(audioItem.path, 0, mCurrentItem.duration, mCurrentItem.duration);
        if (cachedData != null) {
            mView.showThumbnail(cachedData);
        } else {
            mView.showProgressDialog();
        }
    }

    @Override
    public void onPlaybackCompleted() {
        mView.setRotation(2);
        mPlayState = 2;
        if (mPlayer != null && mCurrentItem != null) {
            onPlaybackEnded();
        }
    }

    public void setPausedByUser(boolean suspended) {
        // Passing true only arms a one-time skip of the next start; false pauses immediately.
        if (suspended) {
            mSuspended = true;
        } else {
            pausePlayback();
        }
    }

    @Override
    public void applyStyle(AudioClip audioClip, AudioItem item) {
        pausePlayback();
        // Music items go through the lock and ad checks; others are applied directly.
        if (item.isMusic()) {
            handleUnlockOrPurchase(item);
        } else {
            applyAudioSelection(audioClip, item);
        }
    }

    private void applyAudioSelection(AudioClip audioClip, AudioItem item) {
        // The sticky event pairs the clip with the view's current position, and music use is
        // logged by store id and album.
        final AudioChangedEvent event = new AudioChangedEvent(
                audioClip, mView.getCurrentPosition());
        EventBus.getInstance().postSticky(event);
        if (item.isMusic()) {
            EventLogger.logEvent(mContext, "audio_use_music", item.getStoreId());
            EventLogger.logEvent(mContext, "audio_use_album", item.getAlbum());
        }
        mHelper.setAudioItem(new AudioItem3(item));
    }

    public void pausePlayback() {
        if (mPlayer != null) {
            // The poller is removed before pausing so it cannot redraw a stale position.
            mHandler.removeCallbacks(mProgressRunnable);
            mPlayer.pause();
            mPlayState = 2;
            mView.setRotation(mPlayState);
        }
    }

    private void startPlayback() {
        // When not resumed, nothing happens and a pending mSuspended skip is kept.
        if (!mView.isResumed()) {
            return;
        }
        if (mPlayer != null) {
            if (mSuspended) {
                mSuspended = false;
                return;
            }
            mPlayer.play();
            // Removing before posting keeps a single poller in the handler queue.
            mHandler.removeCallbacks(mProgressRunnable);
            mHandler.post(mProgressRunnable);
            mPlayState = 3;
            mView.setRotation(mPlayState);
        }
    }

    public void selectAudio(String key, int requestId) {
        // The same key toggles playback; TextUtils.equals also treats two nulls as equal.
        if (TextUtils.equals(mCurrentKey, key)) {
            togglePlayback();
            mView.showClip(mCurrentItem);
        } else {
            this.mCurrentKey = key;
            pausePlayback();
            loadAudio(requestId, mCurrentKey);
        }
    }

    @Override
    public String getPresenterName() {
        return "AudioSelectionPresenter";
    }

    public void togglePlayback() {
        if (mPlayer.isPlaying()) {
            pausePlayback();
        } else {
            mView.setPlaying(true);
            startPlayback();
        }
    }

    @Override
    public boolean isRewardAdRequired() {
        return false;
    }

    @Override
    public boolean isBannerAdEnabled() {
        return false;
    }

    public int getPlayState() {
        return mPlayState;
    }

    @Override
    public void accept(Object o) {
        // Registered with AudioDataStore in onCreate; anything other than a ByteDataRecord throws
        // on the cast.
        onDownloadEvent((ByteDataRecord) o);
    }

    public AudioCutSeekBarPresenter getHelper() {
        return mHelper;
    }

    private void handleUnlockOrPurchase(AudioItem audioItem) {
        StoreElement element;
        if (audioItem.isEffect()) {
            element = new EffectElement(mContext, audioItem);
        } else {
            element = new MusicElement(mContext, audioItem);
        }

        // Applied at once when activeType is 0, the user has a pro subscription, or the element's
        // purchase flag is not set.
        if (element.getActiveType() == 0
                || PurchasePrefs.isProSubscribed(mContext)
                || !PurchasePrefs.getFlag(mContext, element.getId())) {
            applyAudioSelection(mCurrentItem, audioItem);
            return;
        }
        if (element.getActiveType() == 1) {
            int adCount = AppPreferences.getMusicRemoveAdCount(mContext);
            // With activeType 1, music asks for a reward ad when the counter is 0 or odd and
            // increments it; otherwise a dialog opens and the counter resets. Counts 0, 1, 2 give
            // ad, ad, dialog, then the cycle repeats. Effects always get the dialog. Other
            // activeType values do nothing here.
            if (!audioItem.isEffect() && (adCount == 0 || adCount % 2 != 0)) {
                AppPreferences.setMusicRemoveAdCount(mContext, adCount + 1);
                requestRewardAndDownload(element);
            } else {
                String des;
                String url;
                if (audioItem.isEffect()) {
                    des = mView.getViewResources().getString(R.string.unlock_for_pack);
                    url = AppUtils.getDrawableUri(mContext,
                            "icon_effects_cover").toString();
                } else {
                    des = mView.getViewResources().getString(R.string.show_music_video_ad_dlg_content);
                    // The cover name is turned into a URL for the dialog.
                    url = StringUtils.toCoverUrl(getElementName(element));
                }
                Bundle bundle = BundleBuilder.create()
                        .put("Key.Album.Cover",
                                url)
                        .put("Key.Album.Des", des)
                        .build();
                FragmentFactory.showDownloadMusicDialog((AppCompatActivity) mView.getActivity(), bundle);
                AppPreferences.setMusicRemoveAdCount(mContext, 0);
            }
        }
    }

    private String getElementName(StoreElement element) {
        String name;
        // An element that is neither type fails the MusicElement cast.
        if (element instanceof EffectElement) {
            name = ((EffectElement) element).cover;
        } else {
            name = ((MusicElement) element).cover;
        }
        return name;
    }


    public void playAudioItem(AudioItem audioItem) {
        if (audioItem.isEffect()) {
            // Always goes through a reward request, with no check of lock state.
            requestRewardAndDownload(new EffectElement(mContext, audioItem));
        } else {
            requestRewardAndDownload(new MusicElement(mContext, audioItem));
        }
    }

    public void onDownloadEvent(ByteDataRecord record) {
        if (mView.isRemoving()) {
            return;
        }
        // Only records named after the current key are shown, switched to the UI thread first.
        if (record.name.equals(mCurrentKey)) {
            ThreadUtils.runOnUiThread(() -> showDownloadProgress(record));
        }
    }

    private void showDownloadProgress(ByteDataRecord record) {
        mView.showThumbnail(record.data);
    }
}
