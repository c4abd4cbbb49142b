package com.jalralin.gallery.presenter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.event.ExamineFailedEvent;
import com.jalralin.event.ImportDestroyedEvent;
import com.jalralin.event.PrecutClipEvent;
import com.jalralin.gallery.mvp.view.VideoSelectionView;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.presenter.VideoClipLoader;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.mvp.presenter.VideoPlayerPresenter;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.TimeFormatter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The examination side of the gallery's cart. Every picked file gets a ClipWrapper in ClipManager;
 * one at a time each is loaded with VideoClipLoader (which probes the file and refuses what is not
 * media) and then opened in the shared player: the first state the player reports after the seek
 * makes it examined, and the cart gets its clip. Confirming inserts the examined clips into the
 * project at the append index; when files are still waiting, a progress dialog runs until they are
 * done and the confirmation is applied again. While the import or preview screen has the player,
 * examination waits for it to close. The handler listens to the import screen for as long as it
 * holds clips.
 */
public class ClipHandler implements VideoPlayer.RenderListener {
    private static final String TAG = "ClipHandler";

    private final Context context;
    private final VideoSelectionView view;
    private final VideoSelectionPresenter2 presenter;
    private final ClipManager clipManager;
    private final MediaClipManager projectManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean registered;
    /**
     * The import or preview screen has the player.
     */
    private boolean paused;
    /**
     * The confirmation waits for the remaining files.
     */
    private boolean applyPending;
    /**
     * The file VideoClipLoader is loading, or null.
     */
    private Uri loadingUri;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            MediaClip clip = clipManager.getExaminingClip();
            AppLog.logError(TAG, "examine timeout, clip=" + (clip != null ? clip.getUri() : null));
            if (clip != null) {
                finishExamine(clip, false);
            }
        }
    };

    ClipHandler(Context context, VideoSelectionView view, VideoSelectionPresenter2 presenter) {
        this.context = context;
        this.view = view;
        this.presenter = presenter;
        this.clipManager = ClipManager.getInstance();
        this.projectManager = MediaClipManager.getInstance(context);
    }

    /**
     * Starts with no picked files.
     */
    void initialize() {
        paused = false;
        applyPending = false;
        loadingUri = null;
        clipManager.release(true);
        register();
    }

    /**
     * The import or preview screen takes the player: the examination under way stops and the
     * rest waits until that screen closes.
     */
    void clearAllClips() {
        paused = true;
        cancelExamine();
    }

    /**
     * Forgets every picked file and stops listening.
     */
    void clearSelectedClips() {
        cancelExamine();
        applyPending = false;
        loadingUri = null;
        clipManager.release(true);
        unregister();
    }

    void saveState(Bundle outState) {
        clipManager.onSaveInstanceState(context, outState);
    }

    /**
     * Takes back the picked files of a re-created screen: examined ones go to their cart items,
     * waiting ones are examined.
     */
    void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        clipManager.onRestoreInstanceState(context, savedInstanceState);
        for (ClipWrapper wrapper : new ArrayList<>(clipManager.getSelectedClips())) {
            if (wrapper.isExamined() && wrapper.videoClip != null) {
                view.onUriAdded(wrapper.uri, toMediaClip(wrapper.videoClip));
            }
        }
        if (!clipManager.getSelectedClips().isEmpty()) {
            register();
        }
        dispatchNext();
    }

    boolean containsUri(Uri uri) {
        return clipManager.contains(uri);
    }

    /**
     * Adds the file (mediaType 0 video, 1 picture) to the files to import and examines it; a file
     * already added is taken out instead. A long video is not examined here: the import screen,
     * where it must be cut, examines it.
     */
    void addClip(Uri uri, int mediaType, boolean isLongVideo) {
        register();
        clipManager.addClip(uri, mediaType);
        if (clipManager.contains(uri)) {
            if (isLongVideo) {
                return;
            }
            dispatchNext();
        } else {
            MediaClip examining = clipManager.getExaminingClip();
            if (examining != null && uri.toString().equals(String.valueOf(examining.getUri()))) {
                cancelExamine();
            }
            if (uri.equals(loadingUri)) {
                loadingUri = null;
            }
            dispatchNext();
        }
    }

    int getClipCount() {
        return clipManager.getSelectedClips().size();
    }

    boolean hasSelection() {
        return getClipCount() > 0;
    }

    /**
     * Every picked file has been examined (or failed).
     */
    boolean isReady() {
        return hasSelection() && clipManager.isAllExamined();
    }

    /**
     * When no file is waiting any more, the examined clips go into the project from appendIndex
     * on, in cart order, the player gets the project back and the cart is emptied; true then.
     */
    boolean isFull(int appendIndex) {
        if (!clipManager.isAllExamined()) {
            return false;
        }
        cancelExamine();
        int index = Math.max(0, Math.min(appendIndex, projectManager.getClipCount()));
        for (ClipWrapper wrapper : new ArrayList<>(clipManager.getSelectedClips())) {
            if (!wrapper.isExamined() || wrapper.videoClip == null) {
                AppLog.logError(TAG, "not imported: " + wrapper);
                continue;
            }
            projectManager.insertClip(index++, toMediaClip(wrapper.videoClip));
        }
        restorePlayer(index > 0 ? index - 1 : 0, 0);
        view.updateTotalDuration(TimeFormatter.formatWithTenths(projectManager.getTotalDuration()));
        clipManager.release(true);
        unregister();
        return true;
    }

    /**
     * When files are still waiting, shows the progress of their examination and applies the
     * confirmation once they are done; true then.
     */
    boolean hasRemainingClips(int appendIndex) {
        if (clipManager.isAllExamined()) {
            return false;
        }
        applyPending = true;
        view.showPreExamine(true, countExamined(), getClipCount());
        paused = false;
        dispatchNext();
        return true;
    }

    /**
     * Leaves the gallery without importing: the player gets the project back at the clip and
     * position it showed, and the gallery closes.
     */
    void cancelClipAt(int clipIndex, long positionUs) {
        cancelExamine();
        applyPending = false;
        clipManager.release(true);
        unregister();
        restorePlayer(Math.max(clipIndex, 0), positionUs);
        view.updateTotalDuration(TimeFormatter.formatWithTenths(projectManager.getTotalDuration()));
        // The progress shown while the player was given back goes with the gallery.
        view.showPreExamine(false, 0, 0);
        view.finishFragment();
    }

    /**
     * The cart row dragged from position from now sits at position to.
     */
    void setRange(int from, int to) {
        clipManager.moveClip(from, to);
    }

    /**
     * A preview has ended: the player is free again and the examination goes on.
     */
    void stopPlayback() {
        VideoPlayerPresenter.getInstance().pause();
        paused = false;
        dispatchNext();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PrecutClipEvent event) {
        // The import screen has examined and maybe cut the file; its wrapper already holds the
        // cut clip info.
        if (event.clip != null && clipManager.contains(event.uri)) {
            view.onUriAdded(event.uri, event.clip);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExamineFailedEvent event) {
        view.onUriSelected(event.uri);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImportDestroyedEvent event) {
        paused = false;
        dispatchNext();
    }

    @Override
    public void onLayoutChanged(int state, int unused1, int unused2, int unused3) {
        MediaClip clip = clipManager.getExaminingClip();
        if (clip == null) {
            return;
        }
        // 2 paused, 3 playing, 4 completed: the player opened the clip; 5: it failed.
        if (state == 2 || state == 3 || state == 4) {
            finishExamine(clip, true);
        } else if (state == 5) {
            finishExamine(clip, false);
        }
    }

    private void register() {
        if (!registered) {
            EventBusUtils.getDefault().register(this);
            registered = true;
        }
    }

    private void unregister() {
        if (registered) {
            EventBusUtils.getDefault().unregister(this);
            registered = false;
        }
    }

    private int countExamined() {
        int count = 0;
        for (ClipWrapper wrapper : clipManager.getSelectedClips()) {
            if (!wrapper.isPending()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Starts on the next waiting file unless one is being examined or the player is taken.
     */
    private void dispatchNext() {
        if (paused || loadingUri != null || clipManager.getExaminingClip() != null) {
            return;
        }
        ClipWrapper wrapper = clipManager.getNextClip();
        if (wrapper == null) {
            onAllExamined();
            return;
        }
        if (wrapper.videoClip != null) {
            examineInPlayer(toMediaClip(wrapper.videoClip));
        } else {
            load(wrapper);
        }
    }

    private void load(final ClipWrapper wrapper) {
        final Uri uri = wrapper.uri;
        loadingUri = uri;
        AppLog.logError(TAG, "load " + wrapper);
        new VideoClipLoader(context, new VideoClipLoader.ClipLoadListener() {
            @Override
            public void onClipReady(MediaClip clip) {
                if (!uri.equals(loadingUri)) {
                    return;
                }
                loadingUri = null;
                ClipWrapper current = clipManager.findClip(uri);
                if (current == null || !current.isPending()) {
                    dispatchNext();
                    return;
                }
                current.videoClip = clip.toVideoClip();
                if (paused) {
                    return;
                }
                examineInPlayer(clip);
            }

            @Override
            public void onError(int errorCode) {
                AppLog.logError(TAG, "load failed, error " + errorCode + ", uri " + uri);
                if (!uri.equals(loadingUri)) {
                    return;
                }
                loadingUri = null;
                ClipWrapper current = clipManager.findClip(uri);
                if (current != null) {
                    current.state = ClipWrapper.STATE_FAILED;
                    view.onUriSelected(uri);
                }
                afterExamine();
            }

            @Override
            public boolean checkVideoInfo(VideoFileInfo info) {
                boolean wanted = info != null && uri.equals(loadingUri) && clipManager.contains(uri);
                if (!wanted) {
                    // The file was taken out while it loaded: nothing more comes of this load.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (uri.equals(loadingUri)) {
                                loadingUri = null;
                            }
                            afterExamine();
                        }
                    });
                }
                return wanted;
            }

            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onClipCreated(MediaClip clip) {
            }
        }, wrapper.loaderOption).loadClip(uri);
    }

    /**
     * Opens the clip in the shared player; the player's next state settles it, or the time-out
     * (twice the clip's length plus 5 s, 10 s for large frames).
     */
    private void examineInPlayer(MediaClip clip) {
        clipManager.setExaminingClip(clip);
        clipManager.setBlockageExamine(true);
        VideoPlayerPresenter player = VideoPlayerPresenter.getInstance();
        player.setRenderListener(this);
        player.setVideoClip(clip, 0);
        player.seek(0, 0, true);
        long durationMs = (long) (clip.getVideoFileInfo().getDuration() * 1000);
        handler.postDelayed(timeoutRunnable, 2 * durationMs + (clip.needsExtendedTimeout() ? 10000 : 5000));
    }

    private void finishExamine(MediaClip clip, boolean success) {
        handler.removeCallbacks(timeoutRunnable);
        VideoPlayerPresenter.getInstance().setRenderListener(null);
        clipManager.setExaminingClip(null);
        clipManager.setBlockageExamine(false);
        ClipWrapper wrapper = clipManager.findClip(clip);
        if (wrapper != null) {
            if (success) {
                wrapper.state = ClipWrapper.STATE_EXAMINED;
                if (wrapper.videoClip == null) {
                    wrapper.videoClip = clip.toVideoClip();
                }
                view.onUriAdded(wrapper.uri, clip);
            } else {
                wrapper.state = ClipWrapper.STATE_FAILED;
                view.onUriSelected(wrapper.uri);
            }
        }
        AppLog.logError(TAG, "examined " + wrapper + ", success=" + success);
        afterExamine();
    }

    private void afterExamine() {
        if (applyPending) {
            int total = getClipCount();
            int done = countExamined();
            view.updateProgress(done, total);
            view.onPreExamineProgress(total > 0 ? done * 100 / total : 100);
        }
        dispatchNext();
    }

    private void onAllExamined() {
        if (applyPending) {
            applyPending = false;
            view.showPreExamine(false, 0, 0);
            presenter.applySelection();
        }
    }

    /**
     * Stops the examination under way; its file waits to be examined again.
     */
    private void cancelExamine() {
        handler.removeCallbacks(timeoutRunnable);
        if (clipManager.getExaminingClip() != null) {
            VideoPlayerPresenter.getInstance().setRenderListener(null);
        }
        clipManager.setExaminingClip(null);
        clipManager.setBlockageExamine(false);
    }

    /**
     * The player shows the project's clips again, at the position of the given clip.
     */
    private void restorePlayer(int clipIndex, long positionUs) {
        VideoPlayerPresenter player = VideoPlayerPresenter.getInstance();
        List<MediaClip> clips = projectManager.getClips();
        for (int i = 0; i < clips.size(); i++) {
            player.setVideoClip(clips.get(i), i);
        }
        if (!clips.isEmpty()) {
            player.seek(Math.min(clipIndex, clips.size() - 1), positionUs, true);
        }
    }

    /**
     * The clip the project gets for a wrapper's clip info: the file's clip playing the part the
     * info names.
     */
    private static MediaClip toMediaClip(VideoClip videoClip) {
        MediaClip clip = new MediaClip(videoClip);
        clip.setFileInfo(videoClip.getFileInfo());
        if (!clip.setTrimRange(videoClip.getStartTime(), videoClip.getEndTime())) {
            clip.updateDuration();
        }
        return clip;
    }
}
