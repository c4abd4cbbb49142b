/*
 * Drives the multi-clip video editing screen. It loads video clips and music into a shared player.
 * It keeps the timeline's text, sticker and audio tracks in step with the graphic items and audio
 * clips, and sends menu taps to editing screens as posted events. It also runs the save. Three
 * sub-presenters are built in onCreate and receive the pause, resume, start, stop and destroy
 * calls after this presenter handles them. releasePlayer gives the player up, guarded by a flag.
 * restoreVideoState rebuilds it in a fixed order: clips, music, track items, then prepare. Saving
 * encodes on an io thread, handles the result on the main thread, and rebuilds the editor when the
 * save fails.
 */
package com.jalralin.mvp.presenter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.jalralin.advertisement.card.CardAdManager;
import com.jalralin.advertisement.preload.AdPreloader;
import com.jalralin.advertisement.interstitial.AdType;
import com.jalralin.animation.SimpleAnimatorListener;
import com.jalralin.baseutils.analytics.AnalyticsUtils;
import com.jalralin.baseutils.utils.BundleBuilder;
import com.jalralin.baseutils.utils.ClickFilter;
import com.jalralin.baseutils.utils.CrashReporter;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.utils.StorageUtils;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.baseutils.utils.UiThreadUtils;
import com.jalralin.baseutils.widget.DragFrameLayout;
import com.jalralin.billing.IabManager;
import com.jalralin.event.AudioClipChangedEvent;
import com.jalralin.event.AudioSelectedEvent;
import com.jalralin.event.ItemTrackEvent;
import com.jalralin.event.RefreshUiEvent;
import com.jalralin.event.SaveFailedEvent;
import com.jalralin.event.ShowFragmentEvent;
import com.jalralin.event.SwitchMenuEvent;
import com.jalralin.event.TrackDragEvent;
import com.jalralin.event.UseAudioEvent;
import com.jalralin.exception.PlayerInitNotIdleException;
import com.jalralin.exception.RenderSizeIllegalException;
import com.jalralin.extractVideo.ExtractVideoHelper;
import com.jalralin.gallery.fragments.VideoSelectionFragment;
import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.BaseActivity;
import com.jalralin.instashot.EditorException;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipHelper;
import com.jalralin.instashot.common.AudioImporter;
import com.jalralin.instashot.common.MediaClipItemManager;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.RenderViewport;
import com.jalralin.instashot.common.RenderLayoutListener;
import com.jalralin.instashot.common.TransitionManager;
import com.jalralin.instashot.filter.FilterManager;
import com.jalralin.instashot.filter.info.ImageFilterInfo;
import com.jalralin.instashot.videoengine.MediaMetadata;
import com.jalralin.instashot.videoengine.OverlapInfo;
import jp.co.cyberagent.android.gpuimage.property.FilterProperty;
import com.jalralin.instashot.data.GlobalState;
import com.jalralin.instashot.data.RateDefaults;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.data.SaveSettings;
import com.jalralin.instashot.data.SavingState;
import com.jalralin.instashot.history.ClipHistoryManager;
import com.jalralin.instashot.fragment.QAndAFragment;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.instashot.fragment.video.AudioSelectionFragment;
import com.jalralin.instashot.fragment.video.ImageTrimFragment;
import com.jalralin.instashot.fragment.video.VideoCropFragment;
import com.jalralin.instashot.fragment.video.VideoEditPreviewFragment;
import com.jalralin.instashot.fragment.video.VideoEffectFragment;
import com.jalralin.instashot.fragment.video.VideoFilterFragment;
import com.jalralin.instashot.fragment.video.VideoRatioFragment;
import com.jalralin.instashot.fragment.video.VideoRecordFragment;
import com.jalralin.instashot.fragment.video.VideoSortFragment;
import com.jalralin.instashot.fragment.video.VideoSpeedFragment;
import com.jalralin.instashot.fragment.video.VideoStickerFragment;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.instashot.fragment.video.VideoTrimFragment;
import com.jalralin.instashot.fragment.video.VideoVolumeFragment;
import com.jalralin.instashot.ga.GaSave;
import com.jalralin.instashot.ga.GaSaveEvents;
import com.jalralin.instashot.ga.GaVideoLoad;
import com.jalralin.instashot.save.SaveTaskHelper;
import com.jalralin.instashot.save.VideoSaveParamBuilder;
import com.jalralin.instashot.store.StoreConfig;
import com.jalralin.instashot.store.billing.BillingPreferences;
import com.jalralin.instashot.transition.fragment.VideoTransitionFragment;
import com.jalralin.instashot.videoengine.VideoFileInfo2;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.instashot.widget.HorizontalClipsSeekBar;
import com.jalralin.instashot.widget.NewFeatureHintView;
import com.jalralin.mvp.base.BasePresenter2;
import com.jalralin.mvp.view.VideoEditView;
import com.jalralin.room.entity.RecentAudio;
import com.jalralin.track.TrackAdapter;
import com.jalralin.track.clip.TrackTimeUtils;
import com.jalralin.track.utils.SelectBorderDecoration;
import com.jalralin.track.utils.TrackConfig;
import com.jalralin.track.utils.TrackClipManager;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.ClickThrottle;
import com.jalralin.utils.DragHelper;
import com.jalralin.instashot.data.ErrorCodes;
import com.jalralin.utils.EventBusHelper;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.GaUtils;
import com.jalralin.utils.SaveFeatureUtils;
import com.jalralin.utils.SaveUtils;
import com.jalralin.utils.TesterLog;
import com.jalralin.utils.TimeUtils;
import com.jalralin.utils.TraceLog;
import com.cc.promote.PromoteManager;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.EasyPermissions;

public class VideoEditPresenter extends MultipleClipEditPresenter<VideoEditView> implements MediaClipManager.ClipsChangedListener, MultiClipCallback {
    private static final String TAG = "VideoEditPresenter";
    /**
     * Sub-presenter whose selected clip index, when above -1, overrides the base class in
     * getCurrentClipIndex and also limits updateTrackHint. It stays null if onCreate returns early
     * because the editing library is not loaded.
     */
    private VideoClipMenuPresenter clipTrackPresenter;
    /**
     * Sub-presenter on which the audio track listener sets navigation keys for music that starts
     * after the video ends, and clears them for music that starts inside it.
     */
    private AudioSecondaryMenuPresenter seekHelper;
    /**
     * Sub-presenter that selects clips for seekToClip(int, boolean), updates the selection after a
     * player time change, and supplies the selection border callback.
     */
    private VideoMovingCutDelegate itemTrackPresenter;
    /**
     * Output file name that encodeVideo sets on each save from SaveUtils.createVideoFileName
     * before building the save parameters.
     */
    private String savedVideoPath;
    /**
     * Parameters built for the last save. The success screen shows them, and cleanupSaveTempFiles
     * deletes the .h264 and .h files next to their output path. If a later build throws, the value
     * from the earlier save stays.
     */
    private VideoProject savedVideoInfo;

    /**
     * Imports music picked from a path that exists on disk; results come back through
     * audioInfoCallback.
     */
    private AudioImporter musicImporter = new AudioImporter();
    /**
     * Frame extractor used for scrubbing previews. It can be null, so every use checks it first.
     * In play mode it receives the clip paths when the player is released.
     */
    private ExtractVideoHelper extractManager;
    /**
     * Lifecycle receivers in the order they were created. The list is cleared in onDestroy, so a
     * second destroy does not reach them again.
     */
    private List<BasePresenter2> subPresenters = new ArrayList<>();
    /**
     * Index of the clip being edited. It is written on save state and on the add-clip tap, read
     * back on restore, and used by getAppendClipIndex to insert after it when it is in range.
     */
    private int currentClipIndex;
    /**
     * Set to true once releasePlayer has torn things down, so the player, the clip item manager
     * and the timeline resources are released only once per cycle. restoreVideoState sets it back
     * to false.
     */
    private boolean released;
    /**
     * Set by setPlayMode: the editor is in play mode (the player released, the clip paths handed to
     * the frame extractor).
     */
    private boolean playMode;
    private boolean playModeActive;
    /**
     * Render-layout listener. It is bound in the constructor, removed on release and added again
     * after a failed save; keeping one instance in a field lets the same object be removed.
     */
    private RenderLayoutListener itemChangeListener = this::onRenderLayoutChanged;
    /**
     * Drag state that clearSelection resets together with the selected clip.
     */
    private DragHelper dragHelper = new DragHelper();
    /**
     * Hides the seeking indicator. Track seeks post it 2 seconds out, and several paths remove any
     * pending post before posting again, so usually only the latest post fires.
     */
    private Runnable hideTrackRunnable = this::clearSeekingState;
    /**
     * The refresh that onReset debounces by posting it 500 ms out.
     */
    Runnable refreshRunnable = this::refreshPlayerState;
    /**
     * Sends a locally imported track to useAudioClip with a null name, so the file name taken from
     * the path becomes the display name.
     */
    private AudioImporter.Callback audioInfoCallback = new AudioImporter.Callback() {
        @Override
        public void onLoadStart() {
        }

        @Override
        public void onAudioLoaded(VideoFileInfo2 audioInfo, int importPosition) {
            useAudioClip(audioInfo, null, importPosition);
        }
    };

    public VideoEditPresenter(VideoEditView view) {
        super(view);
        // The shared screen rect is set from the preview rect before the layout listener is bound,
        // so the first layout callback already has a size to work with.
        initRenderRect();
        mPreviewRectHelper.bindView(this.view.getRootView(), itemChangeListener);
        // Gives the player a position mapper built over the clip manager; initEditor installs a
        // new one each time the player instance is set up again.
        videoPlayer.setTimeMapper(new ClipPositionMapper(videoClipManager));
        TransitionManager.getInstance().init(context);
    }

    private void onRenderLayoutChanged(RenderViewport viewport, int visibility, int actualHeight) {
        // While the text screen is open, layout changes do not resize the preview or trigger a
        // render.
        if (isTextFragmentShown()) {
            return;
        }
        updatePreviewAndRender();
    }

    private void clearSeekingState() {
        view.setSeekingState(false);
    }

    private void initRenderRect() {
        Rect rect = getPreviewRect();
        // GlobalState.screenRect is shared state; setRenderSize writes it too, but only with a
        // positive size.
        GlobalState.screenRect.set(rect);
    }

    private boolean isTextFragmentShown() {
        return view.hasFragment(VideoTextFragment.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each sub-presenter gets the call after the base class has handled it, in the order they
        // were created.
        for (BasePresenter2 presenter : subPresenters) {
            presenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (BasePresenter2 presenter : subPresenters) {
            presenter.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        for (BasePresenter2 presenter : subPresenters) {
            presenter.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (BasePresenter2 presenter : subPresenters) {
            presenter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (BasePresenter2 presenter : subPresenters) {
            presenter.onDestroy();
        }
        // Cleared here because setPlayMode(false) calls onDestroy directly, and a later destroy
        // must not reach the sub-presenters twice.
        subPresenters.clear();
        // Stops clip changes from reaching onClipsChanged once the screen is torn down.
        videoClipManager.setClipsChangedListener(null);
        if (handler != null) {
            // Drops every pending post: the debounced refresh, the indicator hide, the delayed
            // selection update and the delayed fragment hide would otherwise run against a
            // torn-down view.
            handler.removeCallbacksAndMessages(null);
        }
        if (videoPlayer == null) {
            Logger.logError(TAG, "processDestroy failed: mVideoPlayer == null");
            return;
        }
        // releasePlayer skips its teardown if it has already run, but still updates the
        // extractor's sources.
        releasePlayer();
    }

    @Override
    public void setPlaybackPosition(long positionUs) {
        super.setPlaybackPosition(positionUs);
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedState) {
        super.onCreate(intent, args, savedState);
        // Without the native editing library nothing else is set up: no player, no sub-presenters
        // and no clip listener. getCurrentClipIndex therefore checks for a null clip presenter.
        if (!isVideoEditorReady()) {
            view.startPlayback();
            return;
        }
        PromoteManager.init(context, "http://promo.example/app", AppUtils.getCacheDirectory(context));
        // Runs before initEditor, so a player left running from an earlier session is released
        // before the editor is set up again.
        checkStalePlayer(intent, savedState);
        initEditor();
        // Opening the editor marks no save in progress and clears leftover save tasks.
        SavingState.setState(context, false);
        SaveTaskHelper.cleanUp(context);
        extractManager = ExtractVideoHelper.getInstance();
        if (extractManager != null) {
            extractManager.init(context);
        }
        initSubPresenters();
        SaveTaskHelper.cleanUp(context);
        // The clip listener is registered last, after the sub-presenters and the extractor exist,
        // so onClipsChanged never runs against a half-built presenter.
        videoClipManager.setClipsChangedListener(this);
    }

    private void initSubPresenters() {
        clipTrackPresenter = new VideoClipMenuPresenter(context, view, this);
        subPresenters.add(clipTrackPresenter);
        seekHelper = new AudioSecondaryMenuPresenter(context, view, this);
        subPresenters.add(seekHelper);
        itemTrackPresenter = new VideoMovingCutDelegate(context, view, this);
        subPresenters.add(itemTrackPresenter);
    }

    public void handleIntent(Intent intent, Bundle savedInstanceState) {
        // A retry-save request pauses playback first, whichever branch below is taken.
        if (isRetrySaveRequested(intent)) {
            view.pausePlayback();
        }

        // Restoring wins over file selection, and file selection wins over importing the intent's
        // path. Restoring applies with saved state, on return from the result page, or on the
        // restore action.
        if (shouldRestore(intent, savedInstanceState)) {
            restoreVideoState();
            if (restorePositionUs >= 0) {
                Logger.logError(TAG, getPresenterTag() + "-mRestorePositionUs=" + restorePositionUs);
                seekTo(restorePositionUs, true, true);
                // The stored position is used for one seek (only values of 0 or more) and then set
                // to -1; importVideo sets the same -1 when a new clip is loaded.
                setRestorePositionValue(-1);
            }
        } else if (isFileSelectionRequested(intent)) {
            view.showVideoSelection(null);
        } else {
            // With no path in the intent the loader gets a null Uri; -1 is passed as the request
            // code.
            importVideo(parseFilePathUri(intent), -1);
        }
    }

    private boolean isVideoEditorReady() {
        if (!VideoEditor.isLibraryLoaded()) {
            return false;
        }
        return true;
    }

    private void checkStalePlayer(Intent intent, Bundle savedState) {
        // Only a fresh start from the restore action checks the player; with saved state or any
        // other intent it is left alone.
        if (savedState != null || !isFromRestoreAction(intent)) {
            return;
        }
        int state = videoPlayer.getState();
        // Any state other than 0 is treated as not idle. The player is released and the state is
        // sent as a non-fatal exception.
        if (state != 0) {
            videoPlayer.release();
            Logger.logError(TAG, "The player is not idle, releasing the player, state=" + state);
            Crashlytics.logException(new PlayerInitNotIdleException("Player state " + state));
        }
    }

    /**
     * Returns null when there is no intent or it names no file.
     */
    private Uri parseFilePathUri(Intent intent) {
        return intent != null && intent.getStringExtra("Key.File.Path") != null ? Uri.parse(intent.getStringExtra("Key.File.Path")) : null;
    }

    private boolean shouldRestore(Intent intent, Bundle savedState) {
        // Any one of the three is enough; with a null intent only the saved-state test can be
        // true.
        return savedState != null || isFromResultPage(intent) || isFromRestoreAction(intent);
    }

    private boolean isShareOverLimit(Intent intent, long duration) {
        // Example: from the share action, a 200-second clip is 200 × 1E6 = 200,000,000 µs. That
        // reaches the 180,000,000 µs three-minute limit, so the share-limit dialog is shown
        // instead. A clip of exactly three minutes also counts as over.
        return isFromShare(intent) && duration >= TimeUnit.MINUTES.toMicros(3L);
    }

    private boolean isFileSelectionRequested(Intent intent) {
        // Not requested again while the selection screen is already showing.
        return !view.hasFragment(VideoSelectionFragment.class) && intent != null
                && intent.getBooleanExtra("Key.Show.File.Selection", false);
    }

    private boolean isFromShare(Intent intent) {
        return intent != null && intent.getBooleanExtra("Key.From.Share.Action", false);
    }

    private boolean isFromResultPage(Intent intent) {
        return intent != null && intent.getBooleanExtra("Key.From.Result.Page", false);
    }

    private boolean isFromRestoreAction(Intent intent) {
        return intent != null && intent.getBooleanExtra("Key.From.Restore.Action", false);
    }

    private boolean isRetrySaveRequested(Intent intent) {
        return intent != null && intent.getBooleanExtra("Key.Retry.Save.Video", false);
    }

    @Override
    protected boolean isEditable() {
        // Without Pro, a store config that requires Pro makes the project uneditable, whatever
        // clips it holds.
        if (!BillingPreferences.isPro(context) && StoreConfig.getInstance().isProRequired()) {
            return false;
        }

        if (videoClipManager.getClipCount() > 0) {
            // Each clip must have a filter and a transition that pass isValidMedia; the first clip
            // that fails ends the check with false.
            for (MediaClip clip : videoClipManager.getClips()) {
                if (!isValidMedia(clip.getFilterProperty())) {
                    return false;
                }
                if (!isValidMedia(clip.getOverlapInfo())) {
                    return false;
                }
            }
            return true;
        } else {
            // With no clips the project is editable unless the screen was opened to pick files; a
            // null intent counts as editable.
            return view.getIntent() == null || !view.getIntent().getBooleanExtra(
                    "Key.Show.File.Selection", false);
        }
    }

    public void importVideo(Uri uri, int requestCode) {
        // A new import cancels any pending restore seek.
        setRestorePositionValue(-1);

        // The loading view is shown only when the player reports state 0; importing into an editor
        // that is already running keeps the current view.
        if (videoPlayer.getState() == 0) {
            view.setLoadingVisible(true);
        }
        new VideoClipLoader(context, new VideoClipLoader.ClipLoadListener() {
            @Override
            public void onClipCreated(MediaClip clipItem) {
                // A finishing screen drops the clip, so nothing is inserted into a closing editor.
                if (VideoEditPresenter.this.view.isFinishing()) {
                    return;
                }

                addVideoClip(clipItem);
            }

            @Override
            public void onClipReady(MediaClip output) {
                // When the full clip is ready it replaces the manager entry, its speed property
                // goes to the player slot at its index, and the total time text is refreshed.
                videoClipManager.updateClip(output);
                applyClipSpeed(videoClipManager.indexOf(output));
                VideoEditPresenter.this.view.setTotalDuration(TimeUtils.formatTime(getTotalDuration()));
            }

            @Override
            public void onError(int errorCode) {
                if (VideoEditPresenter.this.view.isFinishing()) {
                    return;
                }

                // On failure the view shows the code, with a retry offer unless shouldShowRetry
                // refuses it. Any clips already loaded are rewound to the first clip's start, the
                // same as in handleInitError.
                VideoEditPresenter.this.view.notifyState(errorCode, shouldShowRetry(errorCode));
                if (videoClipManager.getClipCount() > 0) {
                    seekToClipPosition(0, 0L, true, true);
                    VideoEditPresenter.this.view.setTrackPosition(0, 0L);
                }
            }

            @Override
            public void onLoadStarted() {
            }

            @Override
            public boolean checkVideoInfo(VideoFileInfo video) {
                // Still images get a duration of 4.0, which is multiplied by 1E6 below like any
                // other duration, before the checks run.
                if (video.isImage()) {
                    video.setDuration(4.0);
                    video.setVideoDuration(4.0);
                }
                boolean hasError = false;
                // The whole extension list is scanned. Any case-insensitive match with the file's
                // extension rejects the file with a toast and hides the loading view.
                for (String extension : RateDefaults.UNSUPPORTED_EXTENSIONS) {
                    if (extension.equalsIgnoreCase(AppUtils.getFileExtension(video.getPath()))) {
                        hasError = true;
                    }
                }
                if (hasError) {
                    AppUtils.showMessageAsync(context, context.getResources().getString(R.string.file_not_support));
                    VideoEditPresenter.this.view.hideLoading();
                    return false;
                }
                // Returning false stops the load. The share dialog receives the file's Uri plus
                // the current and append clip indexes.
                if (isShareOverLimit(VideoEditPresenter.this.view.getIntent(), (long) (video.getDuration() * 1E6))) {
                    VideoEditPresenter.this.view.showShareLimitDialog(AppUtils.pathToUri(video.getPath()), getCurrentClipIndex(), getAppendClipIndex());
                    return false;
                }
                return true;
            }
        }, requestCode)
                .loadClip(uri);
    }

    private void addVideoClip(MediaClip clipItem) {
        // The manager takes the new clip's ratio, then the clip takes the manager's value back, so
        // both hold the same ratio before the matrix is built.
        videoClipManager.setRatio(clipItem.getRatio());
        clipItem.setRatio(videoClipManager.getRatio());
        clipItem.setPositionMode(videoClipManager.getPositionMode());
        clipItem.setPositionMode(3);
        // Both background color slots get the saved preference color.
        clipItem.setBackgroundColors(new int[]{Preferences.getBackgroundColor(context), Preferences.getBackgroundColor(context)});
        clipItem.updateMatrix();

        // The preview rect is resized to the ratio before the clip is inserted.
        setAspectRatio((float) videoClipManager.getRatio());
        // The same index is used for the manager and the player so their lists stay aligned. It is
        // after the current clip when that index is in range, otherwise the end (see
        // getAppendClipIndex).
        int index = getAppendClipIndex();
        videoClipManager.insertClip(index, clipItem);
        updateClipRatio(clipItem);

        try {
            videoPlayer.insertClip(clipItem, index);
        } catch (Exception exception) {
            exception.printStackTrace();
            Logger.logErrorWithThrowable(TAG, "initVideoPlayer occur exception", exception);
            // Any player failure is wrapped as EditorException 4107 and thrown out of
            // onClipCreated.
            throw new EditorException(4107);
        }
    }

    private void updateClipRatio(MediaClip clipItem) {
        if (videoPlayer == null || clipItem == null) {
            return;
        }
        // The ratio is derived from the manager's position mode and written to the clip. It is
        // written to the manager only when it differs, then the content is refreshed and the
        // clip's matrix rebuilt.
        int durationBefore = videoClipManager.getPositionMode();
        double clipSpeed = getAspectRatioValue(durationBefore);
        clipItem.setRatio(clipSpeed);
        clipItem.setPositionMode(durationBefore);
        if (videoClipManager.getRatio() != clipSpeed) {
            videoClipManager.setRatio(clipSpeed);
        }
        view.refreshContent();
        clipItem.updateMatrix();
    }

    private void handleInitError(Throwable throwable) {
        TesterLog.log("TesterLog-Video Load", "初始化视频失败！");
        Logger.logError(TAG, "consumerThrowable: throwable exception:" + throwable);
        // Editor errors keep their own code for the analytics label, the non-fatal report and the
        // view's message. Any other throwable is shown as 4101.
        if (throwable instanceof EditorException) {
            EditorException editorException = (EditorException) throwable;
            GaVideoLoad.logFailure(ErrorCodes.getErrorName(editorException.getErrorCode()));
            if (editorException.getErrorCode() == 4353) {
                TesterLog.log("TesterLog-Video Load", "初始化视频失败：获取视频相关信息失败");
            }
            CrashReporter.report(context, new Exception("Fake Exception:Failed to init:" + editorException.getErrorCode()), false, null, false);
            view.notifyState(editorException.getErrorCode(), shouldShowRetry(editorException.getErrorCode()));
            // Clips already loaded are rewound to the first clip's start, as in importVideo's
            // error path.
            if (videoClipManager.getClipCount() > 0) {
                seekToClipPosition(0, 0L, true, true);
                view.setTrackPosition(0, 0L);
            }
        } else {
            view.notifyState(4101, shouldShowRetry(4101));
        }
    }

    public int getAppendClipIndex() {
        int appendClipIndex = videoClipManager.getClipCount();
        // Example: with 3 clips and currentClipIndex 1 the new clip goes at index 2. With
        // currentClipIndex -1 or 5 it goes at 3, the end.
        if (currentClipIndex >= 0 && currentClipIndex < videoClipManager.getClipCount()) {
            appendClipIndex = currentClipIndex + 1;
        }
        return appendClipIndex;
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // Stored as 0 when nothing is selected, so the restored index is never negative.
        currentClipIndex = getCurrentClipIndex();
        if (currentClipIndex < 0) {
            currentClipIndex = 0;
        }
        outState.putInt("mCurrentClipIndex", currentClipIndex);
    }

    @Override
    public void onRestoreState(Bundle outState) {
        super.onRestoreState(outState);
        // A missing key reads as 0.
        currentClipIndex = outState.getInt("mCurrentClipIndex", 0);
    }

    public void setRenderSize(int width, int height) {
        // Only a positive width and height are stored. A zero or negative size leaves screenRect
        // unchanged and is sent as a non-fatal exception.
        if (width > 0 && height > 0) {
            GlobalState.screenRect.set(0, 0, width, height);
        } else {
            RenderSizeIllegalException
                    exception = new RenderSizeIllegalException("Render size illegal, width=" + width + ", height=" + height);
            Logger.logError(TAG, exception.getMessage());
            Crashlytics.logException(exception);
        }
    }

    @Override
    public void pausePlaybackAsync(Runnable runnable) {
        // After the base pause, every pending post is dropped and the player is released.
        // setPlayMode(true) relies on this to hand the clip paths to the extractor.
        super.pausePlaybackAsync(runnable);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (videoPlayer == null) {
            Logger.logError(TAG, "destroy failed: mVideoPlayer == null");
            return;
        }
        releasePlayer();
    }

    public void releasePlayer() {
        // The flag limits the teardown to once per restore cycle, but the extractor update at the
        // end runs on every call.
        if (!released) {
            released = true;
            // Removed first, so layout changes stop triggering renders on a player that is being
            // released.
            mPreviewRectHelper.removeListener(itemChangeListener);
            if (videoPlayer != null) {
                videoPlayer.release();
            }
            MediaClipItemManager.getInstance().release();
            timelineManager.releaseResources();
            // Tracks are disabled and the seeking indicator is hidden while there is no player.
            view.setTrackEnabled(false);
            view.setSeekingState(false);
        }
        updateExtractSources();
    }

    private void updateExtractSources() {
        if (extractManager != null) {
            // In play mode the extractor gets every clip path in timeline order; otherwise it is
            // only paused.
            if (playMode) {
                LinkedList<MediaClip> clips = videoClipManager.getClips();
                List<String> paths = new ArrayList<>();
                for (int i = 0; i < clips.size(); i++) {
                    paths.add(clips.get(i).getPath());
                }
                extractManager.setSourcePaths(paths);
            } else {
                extractManager.setPaused(true);
            }
        }
    }

    @Override
    public void onLayoutChanged(int state, int clipIndex, int loadingProgress, int bufferedPercent) {
        super.onLayoutChanged(state, clipIndex, loadingProgress, bufferedPercent);
        if (state == 3) {
            if (extractManager != null) {
                extractManager.stopDecoding();
            }
        }
    }

    @Override
    public void onItemSwapStart(View view, BaseItem startItem, BaseItem endItem) {
        super.onItemSwapStart(view, startItem, endItem);
    }

    @Override
    public void onItemSwapTap(View view, BaseItem startItem, BaseItem endItem) {
        super.onItemSwapTap(view, startItem, endItem);
    }

    @Override
    public void onItemSwapped(View itemView, BaseItem fromItem, BaseItem newItem) {
        int trackType;
        // A newly picked item with nothing picked before. If the manager has no current item, only
        // the timeline selection is cleared. If the manager's current item is the new one, its
        // track panel opens and playback pauses.
        if (fromItem == null && newItem != null) {
            BaseItem currentItem = graphicItemManager.getCurrentItem();
            if (currentItem == null) {
                timelineManager.clearSelection();
                view.requestRender(1);
            } else if (currentItem == newItem) {
                int index;
                // Stickers, emoji and animations use track type 2 with their index among emoji
                // items. Anything else is treated as text on type 1, and the timeline track is
                // hidden.
                if (ItemTypes.isEmojiStickerOrAnimation(newItem)) {
                    index = graphicItemManager.getEmojiItems().indexOf(newItem);
                    trackType = 2;
                } else {
                    index = graphicItemManager.getTextItems().indexOf(newItem);
                    trackType = 1;
                    view.hideTimelineTrack();
                }
                view.hidePreviewPanel();
                view.showTrackPanel(trackType, index);
                videoPlayer.pause();
            }
        } else if (fromItem != null && newItem != null && fromItem != newItem) {
            timelineManager.clearSelection();
            int index;
            if (ItemTypes.isEmojiStickerOrAnimation(newItem)) {
                index = graphicItemManager.getEmojiItems().indexOf(newItem);
                trackType = 2;
            } else {
                index = graphicItemManager.getTextItems().indexOf(newItem);
                trackType = 1;
                view.hideTimelineTrack();
            }
            view.hidePreviewPanel();
            view.showTrackPanel(trackType, index);
            videoPlayer.pause();
        } else if (newItem == null) {
            timelineManager.clearSelection();
            graphicItemManager.unselectAll();
            view.requestRender(1);
        }
    }

    @Override
    public void onItemSingleTap(View view, BaseItem item) {
        super.onItemSingleTap(view, item);
    }

    @Override
    public void onItemDoubleTap(View view, BaseItem item) {
        super.onItemDoubleTap(view, item);
    }

    public void restoreVideoState() {
        // Arms releasePlayer again, so the next release tears the player down.
        released = false;
        Logger.logError(TAG, "restoreVideoState");
        view.setLoadingVisible(true);
        // The order is: clip strip and position; clips into the player with a seek to the current
        // clip; music, fitted to the video length; then the text, sticker and audio tracks.
        // prepare runs last, once everything is added.
        restoreTimelinePosition(currentClipIndex);
        restorePlayerClips(currentClipIndex);
        restoreAudioEffects(currentClipIndex);
        restoreTrackItems();

        view.refreshContent();
        videoPlayer.prepare();
    }

    private void restoreAudioEffects(int seekClipIndex) {
        // Nothing to do without music. With music, the player receives it only once the manager
        // reports it loaded.
        if (audioClipManager.getClipCount() == 0) {
            return;
        }

        if (audioClipManager.isLoaded()) {
            List<AudioClip> audios = audioClipManager.getAudioClips();
            for (AudioClip clipItem : audios) {
                videoPlayer.addAudioClip(clipItem);
                // A clip that ends after the video's total duration goes to deleteOrRestoreClip
                // with that duration, for example a track ending at 12 s over a 10 s video.
                if (clipItem.getEndTime() > videoClipManager.getTotalDuration()) {
                    AudioClipHelper.deleteOrRestoreClip(videoPlayer, clipItem, videoClipManager.getTotalDuration());
                }
            }
        }
    }

    private void restoreTimelinePosition(int index) {
        view.showMulticlipLayout();
        view.setClipItems(videoClipManager.getClips());
        view.setTrackPosition(index, 0L);
        // The loading state becomes visible 100 ms later through the handler, not immediately.
        handler.postDelayed(this::showLoading, 100L);
    }

    private void showLoading() {
        view.setVisibleState(true);
    }

    private void restoreTrackItems() {
        view.resetTrackUi();
        view.setTrackEnabled(true);

        //1.显示文本
        List<BaseItem> textItems = graphicItemManager.getTextItems();
        // Each track is cleared before it is filled, so a repeated restore does not duplicate
        // entries; text items go to track 1.
        timelineManager.clearTrack(1);
        for (BaseItem textItem : textItems) {
            timelineManager.addItem(textItem);
        }

        //2.显示贴纸
        List<BaseItem> emojiItems = graphicItemManager.getEmojiItems();
        // Stickers go to track 2. The emoji font is loaded only when at least one sticker exists.
        timelineManager.clearTrack(2);
        for (BaseItem emojiItem : emojiItems) {
            timelineManager.addItem(emojiItem);
        }
        if (emojiItems.size() != 0) {
            showFontLoader();
        }

        //3.显示音频
        timelineManager.clearTrack(0);
        // Music fills track 0, which was cleared just above.
        List<AudioClip> audios = audioClipManager.getAudioClips();
        for (AudioClip audio : audios) {
            timelineManager.addItem(audio);
        }

        // Reopens the panel type and index the timeline had selected.
        view.showTrackPanel(timelineManager.getSelectedPanelType(), timelineManager.getSelectedIndex());
    }

    private void restorePlayerClips(int seekClipIndex) {
        // Clips are added with consecutive indexes matching the manager's order. Any failure while
        // adding or seeking goes to handleInitError, which shows the error and rewinds.
        int clipIndex = 0;
        try {
            for (MediaClip clip : videoClipManager.getClips()) {
                videoPlayer.addClip(clip, clipIndex);
                clipIndex++;
            }
            seekToClipPosition(seekClipIndex, 0L, true, true);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(TAG, "restoreForPlayer failed: occur exception=" + e);
            handleInitError(e);
        }
    }

    @Override
    public void pausePlayback() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    public void onReset() {
        // Debounce: each call cancels the pending refresh and posts a new one 500 ms out. Example:
        // calls at 0 ms and 300 ms produce one refresh at about 800 ms.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 500L);
    }

    @Override
    public void seekTo(long timeUs, boolean showPanel, boolean reusedFrame) {
        super.seekTo(timeUs, showPanel, reusedFrame);
    }

    @Override
    public void seekToClipPosition(int clipIndex, long timeUs, boolean seekCompleted, boolean seekAudio) {
        super.seekToClipPosition(clipIndex, timeUs, seekCompleted, seekAudio);
    }

    @Override
    public void onClipsSelected(List<Integer> clipIndexList) {
        super.onClipsSelected(clipIndexList);
    }

    @Override
    public void onItemsRemoved(List<Integer> removedItems) {
        super.onItemsRemoved(removedItems);
    }

    @Override
    public void updateTrackState(int removedClips) {
        super.updateTrackState(removedClips);
    }

    @Override
    public void updateClipDurations() {
        super.updateClipDurations();
    }

    @Override
    public void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);
    }

    public void preloadVideoAd() {
        Logger.logError(TAG, "processPreloadAd");
        // Preloads the ad shown after saving and turns card ads off.
        AdPreloader.preload(context, AdType.AD_TYPE_VIDEO_AFTER_SAVE);
        CardAdManager.getInstance().setEnabled(false);
    }

    public void onMenuClick(AppCompatActivity activity, SwitchMenuEvent msg) {
        // A tap while the track panel is open only closes the panel.
        if (view.isTrackPanelShown()) {
            view.hideTrackPanel();
            return;
        }
        // With no player, or while a seek is still settling, the tap is ignored.
        if (isEditingBlocked()) {
            return;
        }
        // Selections are cleared and playback paused, so the menu acts on the frame at the current
        // time.
        timelineManager.clearSelection();
        graphicItemManager.unselectAll();
        view.requestRender(1);
        videoPlayer.pause();
        long currentTimeUs = videoPlayer.getCurrentPosition();
        // The clip under the playhead is the one the menu applies to; its index goes into the args
        // for the next screen.
        MediaClip clipItem = videoClipManager.getClipAtTime(currentTimeUs);
        int index = videoClipManager.indexOf(clipItem);

        int msgId = -1;
        if (msg != null) {
            // If the click filter refuses the tap, msgId stays -1. That falls to default and ends
            // at the null-fragment check, after the menu panel has already been shown.
            if (ClickFilter.isClickAllowed("sclick:button-click")) {
                msgId = msg.getMenuId();
            }
        }
        msg.getArgs().putInt("Key.Selected.Clip.Index", index);

        view.showMenuPanel();
        timelineManager.hideSelection();
        view.refreshMenu();
        // Cases that act directly (text, audio, flip, rotate, sticker, help, record), and the
        // image volume refusal, leave fragment null. The check below then returns, so only cases
        // that set a fragment post a ShowFragmentEvent from here.
        Class fragment = null;
        switch (msgId) {
            case 3:
                fragment = VideoFilterFragment.class;
                break;
            case 6:
                addTextMenu(msg);
                break;
            case 9:
                fragment = VideoCropFragment.class;
                break;
            case 10:
                if (clipItem == null) {
                    return;
                }
                // For a still image both trim (10) and speed (18) open the image trim screen.
                fragment = clipItem.isImage() ? ImageTrimFragment.class : VideoTrimFragment.class;
                Logger.logError(TAG, "MSG_SWITCH_TO_CUT, index:" + index);
                break;
            case 13:
                addAudioMenu(msg);
                break;
            case 15:
                flipHorizontal(clipItem);
                break;
            case 16:
                fragment = VideoRatioFragment.class;
                break;
            case 17:
                rotateClip90(clipItem);
                break;
            case 18:
                if (clipItem == null) {
                    return;
                }
                fragment = clipItem.isImage() ? ImageTrimFragment.class : VideoSpeedFragment.class;
                break;
            case 19:
                addStickerMenu(msg);
                break;
            case 21:
                openQAndA();
                break;
            case 22:
                if (clipItem == null) {
                    return;
                }
                if (clipItem.isImage()) {
                    AppUtils.showToastOnUiThread(view.getActivity(), context.getResources().getString(R.string.photo_not_adjust_volume));
                    break;
                }
                fragment = VideoVolumeFragment.class;
                break;
            case 23:
                openRecordFragment();
                break;
            case 24:
                fragment = VideoEffectFragment.class;
                break;
            default:
                break;
        }
        if (fragment == null) {
            Logger.logError(TAG, "processSwitchMenuEvent failed: tag == null");
            return;
        }
        // The current time goes into the args, so the opened screen starts from the playhead.
        msg.getArgs().putLong("Key.Player.Current.Position", currentTimeUs);
        EventBusHelper.getInstance().post(new ShowFragmentEvent(fragment, msg.getArgs(), true));
    }

    private void openRecordFragment() {
        // Without the record-audio permission a hint is shown and no screen opens.
        if (!EasyPermissions.hasPermissions(context, "android.permission.RECORD_AUDIO")) {
            view.showRecordPermissionHint();
        } else {
            EventBusHelper.getInstance().post(new ShowFragmentEvent(VideoRecordFragment.class, null, true));
        }
    }

    private void addStickerMenu(SwitchMenuEvent msg) {
        // Refused while the player is seeking; otherwise the sticker track (2) must have room at
        // the current time.
        if (videoPlayer.isSeeking()) {
            return;
        }
        if (timelineManager.isTrackAvailableAt(2, getCurrentTime())) {
            Bundle bundle = msg.getArgs();
            // The saved sticker add type is written into the menu's own args bundle.
            bundle.putInt("Key.Add.Type", Preferences.getStickerAddType(context));
            EventBusHelper.getInstance().post(new ShowFragmentEvent(VideoStickerFragment.class, bundle, true));
        } else {
            AppUtils.showMessageAsync(context, view.getViewResources().getString(R.string.can_not_add_item));
        }
    }

    private void addTextMenu(SwitchMenuEvent msg) {
        if (videoPlayer.isSeeking()) {
            return;
        }
        // The text track (1) must have room at the current time, otherwise a message is shown.
        if (timelineManager.isTrackAvailableAt(1, getCurrentTime())) {
            EventBusHelper.getInstance().post(new ShowFragmentEvent(VideoTextFragment.class, msg.getArgs(), true));
        } else {
            AppUtils.showMessageAsync(context, view.getViewResources().getString(R.string.can_not_add_item));
        }
    }

    private void addAudioMenu(SwitchMenuEvent msg) {
        // Music checks track 0 at the current time. Unlike text and stickers, it does not wait for
        // a seek to finish.
        if (timelineManager.isTrackAvailableAt(0, getCurrentTime())) {
            EventBusHelper.getInstance().post(new ShowFragmentEvent(AudioSelectionFragment.class, msg.getArgs(), true, true));
        } else {
            AppUtils.showMessageAsync(context, view.getViewResources().getString(R.string.can_not_add_item));
        }
    }

    public void openQAndA() {
        Bundle bundle = BundleBuilder.create().put("Key.QA.Title.Color", R.color.bg_tool_bar_color)
                .put("Key.QA.Background.Color", R.color.white_color)
                .put("Key.QA.Text.Color", R.color.white_color)
                .build();
        EventBusHelper.getInstance().post(new ShowFragmentEvent(QAndAFragment.class, bundle, true, true));
    }

    public boolean onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data, Uri outputUri) {
        Logger.logError(TAG, "processActivityResult start");
        TraceLog.log("ImageSelector:onActivityResult:" + requestCode + ", resultCode=" + resultCode + ", Intent=" + data);

        // A null activity is the only case that returns false; every other request code, handled
        // or not, returns true.
        if (activity == null) {
            Logger.logError(TAG, "processActivityResult failed: activity == null");
            return false;
        }

        // Billing results are checked before the music request code.
        if (handleIabResult(requestCode, resultCode, data)) {
            Logger.logError(TAG, "processIABActivityResult sucess");
            return true;
        }

        switch (requestCode) {
            case 4096:
                handleSelectedMusic(activity, requestCode, resultCode, data);
                break;
            default:
                break;
        }
        return true;
    }

    private boolean handleIabResult(int requestCode, int resultCode, Intent data) {
        IabManager iabManager = IabManager.getInstance(context);
        // A null billing manager means the result is not claimed by billing.
        if (iabManager == null) {
            Logger.logError(TAG, "processIABActivityResult failed: iabManager == null");
            return false;
        }
        if (iabManager != null && iabManager.handleActivityResult(requestCode, resultCode, data)) {
            Logger.logDebug(TAG, "onActivityResult handled by IABUtil.");
            return true;
        }
        return false;
    }

    private boolean handleSelectedMusic(Activity activity, int requestMode, int resultCode, Intent data) {
        if (requestMode != 4096) {
            Logger.logError(TAG, "processSelectedMusicResult failed: requestCode != MessageDef.SELECT_PHOTO_REQUEST_CODE");
            return false;
        }

        if (resultCode != Activity.RESULT_OK && audioClipManager.getClipCount() > 0) {
            Logger.logError(TAG, "processSelectedMusicResult failed: resultCode != Activity.RESULT_OK");
            return false;
        }

        // Make sure the Uri is valid
        if (data == null) {
            Logger.logError(TAG, "processSelectedMusicResult failed: data == null");
            Toast.makeText(activity, R.string.open_music_failed_hint, Toast.LENGTH_SHORT).show();
            return false;
        }

        final Uri uri = data.getData();
        if (uri == null) {
            Logger.logError(TAG, "processSelectedMusicResult failed: uri == null");
            Toast.makeText(activity, R.string.open_music_failed_hint, Toast.LENGTH_SHORT).show();
            return false;
        }
        // A failure to grant read permission is only printed; the import still goes ahead.
        try {
            activity.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logError(TAG, "onActivityResult uri:" + uri.toString());
        importMusic(uri);
        return true;
    }

    @SuppressLint("CheckResult")
    private void importMusic(final Uri uri) {
        // A Uri that resolves to an existing file is imported directly through musicImporter. Any
        // other Uri is copied into the audio cache first.
        String path = AppUtils.getRealPathFromUri(context, uri);
        if (FileUtils.exists(path)) {
            TesterLog.log("TesterLog-Music", "从媒体库里选取音乐：" + path);
            musicImporter.importAudio(context, 0, path, audioInfoCallback);
            return;
        }

        // The copy runs on an io thread and its result returns on the main thread. A
        // VideoFileInfo2 goes to useMusicFromLibrary, and an error goes to handleMusicError.
        io.reactivex.Observable
                .create((io.reactivex.ObservableOnSubscribe<Object>) emitter -> downloadCloudAudio(uri, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(audioInfo -> useMusicFromLibrary(uri, (VideoFileInfo2) audioInfo),
                        e -> handleMusicError(e),
                        () -> throwIfFailed());
    }

    private void downloadCloudAudio(final Uri uri, io.reactivex.ObservableEmitter emitter) throws Exception {
        final String cloudName = AudioImporter.getCloudFileName(uri.toString());
        // The cache file is named after the cloud file name, so when that file already exists the
        // copy is skipped and result stays true.
        String newFileName = AppUtils.getAudioCacheDir(context) + File.separator + cloudName;
        boolean result = true;
        if (!FileUtils.exists(newFileName)) {
            result = AppUtils.copyUriToFile(context, uri, newFileName);
        }
        VideoFileInfo2 audioInfo = AudioImporter.getAudioInfo(context, newFileName);
        Logger.logError(TAG, "Download cloud audio to local, result=" + result);
        // Each check has its own code: 4106 when the copy fails, 4107 when no audio info is read,
        // 4108 for an unsupported format.
        if (!result) {
            emitter.onError(new EditorException(4106, "ERROR_DOWNLOAD_MUSIC_FAILED"));
        } else if (audioInfo == null) {
            emitter.onError(new EditorException(4107, "ERROR_GET_AUDIO_FILE_INFO_FAILED"));
        } else if (!AppUtils.isSupportedAudio(audioInfo.getFormat())) {
            emitter.onError(new EditorException(4108, "ERROR_UNSUPPORTED_AUDIO_FORMAT"));
        }
        if (audioInfo != null && audioInfo.getDuration() > 0L) {
            // AAC audio is remuxed into an .mp4 file. If that file does not exist, a full
            // conversion is tried; if that also leaves no file, the error is 4109.
            if (StringUtils.containsIgnoreCase(audioInfo.getFormat(), "aac")) {
                String aacPath = AudioImporter.remuxAudio(context, newFileName, ".mp4");
                if (!FileUtils.exists(aacPath)) {
                    aacPath = AudioImporter.convertAudio(context, newFileName, ".mp4");
                }
                if (!FileUtils.exists(aacPath)) {
                    emitter.onError(new EditorException(4109, "ERROR_AUDIO_CONVERT_FAILED"));
                } else {
                    emitter.onNext(AudioImporter.getAudioInfo(context, aacPath));
                }
            } else {
                emitter.onNext(audioInfo);
            }
        }
        emitter.onComplete();
    }

    private void useMusicFromLibrary(final Uri uri, VideoFileInfo2 audioInfo) throws Exception {
        Logger.logError(TAG,
                "从媒体库里选取音乐：" + uri.toString());
        useAudioClip(audioInfo, buildAudioName(audioInfo), 0);
    }

    private void handleMusicError(Throwable throwable) throws Exception {
        Logger.logErrorWithThrowable(TAG, "Download music failed", throwable);
        view.showMessage(context.getResources().getString(R.string.open_music_failed_hint));
    }

    private String buildAudioName(VideoFileInfo2 audioInfo) {
        // Null when there is no info or no path; useAudioClip then falls back to the file name.
        return audioInfo != null && !TextUtils.isEmpty(audioInfo.getPath()) ?
                StringUtils.getShortFileName(File.separator, audioInfo.getPath(), ".", 5) : null;
    }

    public void onAudioAdded(AudioSelectedEvent event) {
        if (event.audioClip != null) {
            // A replacement removes the old clip from both the manager and the player before the
            // new one is added.
            if (event.replaceIndex != -1) {
                AudioClip oldClip = audioClipManager.getAudioClip(event.replaceIndex);
                audioClipManager.removeClip(oldClip);
                videoPlayer.removeAudioClip(oldClip);
            }
            // A clip with a negative start time gets the playhead position.
            setAudioStartTime(event.audioClip);
            view.selectClip(0);

            audioClipManager.addClip(event.audioClip);
            // Adding the first music clip also sends a state notice and refreshes the content.
            if (audioClipManager.getAudioClips().size() == 1) {
                view.notifyState(0, true);
                view.refreshContent();
            }
            videoPlayer.addAudioClip(event.audioClip);

            // The track help dialog is shown once; the preference records that it was shown.
            if (!Preferences.hasShownAudioHint(context)) {
                FragmentFactory.showSingleTapTrackHelpDialog(view.getActivity());
                Preferences.setShownAudioHint(context, true);
            }

            // 跳转到添加的音频开始位置
            if (event.replaceIndex != -1) {
                // Example: with clips starting at 0 and 5,000,000 µs and music starting at
                // 7,000,000 µs, the seek targets clip 1 at a relative 2,000,000 µs.
                long seekToUs = event.audioClip.getStartTime();
                int index = videoClipManager.getClipIndex(seekToUs);
                long relativeTimeUs = seekToUs - videoClipManager.getClipStartTime(index);

                view.setClipSeekBar(index, relativeTimeUs, false);
                seekToClipPosition(index, relativeTimeUs, true, true);

                // After a replacement the selection screen closes 200 ms after the seek. The
                // return skips the immediate hide below.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.hideFragment(AudioSelectionFragment.class);
                    }
                }, 200L);
                return;
            }
        }
        // Reached for a null clip and for a plain add, and closes the selection screen at once.
        view.hideFragment(AudioSelectionFragment.class);
    }

    private void setAudioStartTime(AudioClip itemClip) {
        // Only a negative start is replaced, and the position is clamped to 0 or more.
        if (itemClip.getStartTime() < 0L) {
            itemClip.startTime = Math.max(0L, videoPlayer.getCurrentPosition());
        }
    }

    private void useAudioClip(VideoFileInfo2 audioInfo, String audioName, int source) {
        // Needs info, a positive duration and a file on disk; otherwise the failure message is
        // shown.
        if (audioInfo != null && audioInfo.getDuration() > 0L
                && FileUtils.exists(audioInfo.getPath())) {
            RecentAudio audioItem = new RecentAudio();
            audioItem.path = audioInfo.getPath();
            // An empty name falls back to the file name taken from the path.
            audioItem.name = TextUtils.isEmpty(audioName) ? StringUtils.getFileName(File.separator, audioInfo.getPath(), ".") : audioName;
            audioItem.source = 0;
            audioItem.duration = TimeUtils.formatDuration(audioInfo.getDuration());

            Logger.logError(TAG, "使用音乐：" + audioInfo.getPath());
            // The clip is not added here. A UseAudioEvent carries the RecentAudio to its handler.
            EventBusHelper.getInstance().post(new UseAudioEvent(audioItem, ""));
            return;
        }
        Logger.logError(TAG, "use audio failed," + audioInfo);
        view.showMessage(context.getResources().getString(R.string.open_music_failed_hint));
    }

    /**
     * 4868 is only logged, 4357 and 4358 show non-retry dialogs, and everything else shows a retry
     * dialog. handleSaveFailure reloads the clips into the player afterwards.
     */
    private void handleSaveError(int errorCode) {
        switch (errorCode) {
            case 4868:
                GaSaveEvents.logFailure("SaveVideoFailedNoSpace");
                break;
            case 4357:
                view.showSaveFailedDialog(false, view.getString(R.string.original_video_not_found), errorCode);
                GaSaveEvents.logFailure("SaveVideoVideoNotFound");
                break;
            case 4358:
                view.showSaveFailedDialog(false, view.getString(R.string.original_music_not_found), errorCode);
                GaSaveEvents.logFailure("SaveVideoFailedMusicNotFound");
                break;
            default:
                view.showSaveFailedDialog(true, view.getString(R.string.video_convert_failed_hint2), errorCode);
                // Reports the switch to ffmpeg muxing when that setting is on, unless the code is
                // 100.
                if (SaveSettings.isFfmpegMuxEnabled(context) && errorCode != 100) {
                    AppUtils.reportException("VideoSwitchToFfmpegMux");
                }
                // Clears the save version code that saveVideo stored before encoding.
                Preferences.setSaveVersionCode(context, -1);
                break;
        }
    }

    // Save current video
    public boolean saveVideo(int videoSize, int videoWidth, int videoHeight, int bitRate) {
        // Not enough space stops the save before anything is released.
        if (!checkStorageSpace(bitRate)) {
            view.setSaving(false);
            return false;
        }

        // Missing sources also stop it; handleMissingFiles has already reloaded the player and
        // shown the error.
        if (handleMissingFiles()) return false;

        // The player is released before encoding. On failure, handleSaveFailure rebuilds the whole
        // editor.
        releasePlayer();

        // Analytics only. Source type 0 is labeled feature when its path is inside the audio cache
        // and local otherwise; 1 is effect, 3 extract, 2 record. Other types are not logged.
        for (AudioClip audio : audioClipManager.getAudioClips()) {
            if (audio.sourceType == 0) {
                if (audio.path.contains(AppUtils.getAudioCacheDir(context))) {
                    AnalyticsUtils.logEvent(context, "save_audio_type", "feature");
                } else {
                    AnalyticsUtils.logEvent(context, "save_audio_type", "local");
                }
            } else if (audio.sourceType == 1) {
                AnalyticsUtils.logEvent(context, "save_audio_type", "effect");
            } else if (audio.sourceType == 3) {
                AnalyticsUtils.logEvent(context, "save_audio_type", "extract");
            } else if (audio.sourceType == 2) {
                AnalyticsUtils.logEvent(context, "save_audio_type", "record");
            }
        }
        List<com.jalralin.instashot.videoengine.MediaClip> effects = ClipHistoryManager.getInstance(context).getClips();
        for (com.jalralin.instashot.videoengine.MediaClip effect : effects) {
            AnalyticsUtils.logEvent(context, "video_effect_apply", effect.effectProperty.getExtraName());
        }

        // Filter names are logged without their table_ prefix. Transitions are logged only when
        // valid and with a mode other than 0.
        for (MediaClip clip : videoClipManager.getClips()) {
            if (!clip.getFilterProperty().isDefault()) {
                String filterName = clip.getFilterProperty().getName();
                if (filterName != null) {
                    filterName = filterName.replace("table_", "");
                    AnalyticsUtils.logEvent(context, "video_filter_apply", filterName);
                }
            }
            if (clip.getOverlapInfo().isOverlapValid()) {
                int id = clip.getOverlapInfo().getMode();
                if (id != 0) {
                    String transitionName = TransitionManager.getTransitionLabel(id);
                    AnalyticsUtils.logEvent(context, "video_transition_apply", transitionName);
                }
            }
        }
        // Save type: no images means video, no videos means image, both means merge. An empty clip
        // list counts as video.
        int imageCount = videoClipManager.countImages();
        int videoCount = videoClipManager.countNonImageClips();
        if (imageCount == 0) {
            AnalyticsUtils.logEvent(context, "video_save_type", "save_type_video");
        } else if (videoCount == 0) {
            AnalyticsUtils.logEvent(context, "video_save_type", "save_type_image");
        } else {
            AnalyticsUtils.logEvent(context, "video_save_type", "save_type_merge");
        }
        if (SaveFeatureUtils.hasSpeed(context)) {
            AnalyticsUtils.logEvent(context, "video_save_feature", "speed");
        }
        if (SaveFeatureUtils.hasFlip(context)) {
            AnalyticsUtils.logEvent(context, "video_save_feature", "flip");
        }
        if (SaveFeatureUtils.hasFilter(context)) {
            AnalyticsUtils.logEvent(context, "video_save_feature", "filter");
        }
        if (SaveFeatureUtils.hasEffect(context)) {
            AnalyticsUtils.logEvent(context, "video_save_feature", "effect");
        }
        if (SaveFeatureUtils.hasTransition(context)) {
            AnalyticsUtils.logEvent(context, "video_save_feature", "transition");
        }
        if (SaveFeatureUtils.hasRotation(context)) {
            AnalyticsUtils.logEvent(context, "video_save_feature", "rotate");
        }
        if (SaveFeatureUtils.hasBackground(context)) {
            AnalyticsUtils.logEvent(context, "video_save_feature", "background");
        }
        if (SaveFeatureUtils.hasZoomIn(context)) {
            AnalyticsUtils.logEvent(context, "video_save_feature", "zoom_in");
            GaUtils.sendEvent(context, "SaveFeature", "ZoomIn", "ZoomIn");
        }
        if (SaveFeatureUtils.hasMusic(context)) {
            AnalyticsUtils.logEvent(context, "video_save_feature", "music");
        }
        if (SaveFeatureUtils.hasRecord(context)) {
            AnalyticsUtils.logEvent(context, "video_save_feature", "record");
        }
        if (SaveFeatureUtils.hasBlurBackground(context)) {
            AnalyticsUtils.logEvent(context, "video_save_feature", "blur_bg");
        }
        if (graphicItemManager.getTextItemCount() > 0) {
            AnalyticsUtils.logEvent(context, "video_save_feature", "text");

            GaUtils.sendEvent(context, "SaveFeature", "Text", "" + graphicItemManager.getTextItems().size());
        }
        if (graphicItemManager.getEmojiItemCount() > 0) {
            AnalyticsUtils.logEvent(context, "video_save_feature", "emoji");
            GaUtils.sendEvent(context, "SaveFeature", "Emoji", "" + graphicItemManager.getEmojiItemCount());
        }
        if (videoClipManager.getClipCount() > 1) {
            AnalyticsUtils.logEvent(context, "video_save_feature", "merge");

            GaUtils.sendEvent(context, "SaveFeature", "Merge", "" + videoClipManager.getClipCount());
        }
        AnalyticsUtils.logEvent(context, "video_save_merge_count", String.valueOf(videoClipManager.getClipCount()));
        AnalyticsUtils.logEvent(context, "video_save_feature", "ratio" + SaveFeatureUtils.getRatioName(context));
        GaUtils.sendEvent(context, "SaveFeature", "Ratio", SaveFeatureUtils.getRatioName(context));

        // Marks a save in progress and stores the app version code; handleSaveError resets that
        // code to -1 if the save fails.
        SavingState.markStarted(context);
        GaSave.onSaveStart();
        Preferences.setSaveVersionCode(context, AppUtils.getVersionCode(context));

        // Clears leftover save settings and the previous output's .h264 and .h files before the
        // new encode.
        cleanupSaveTempFiles();

        // The encode runs on an io thread and its code is handled on the main thread. When
        // handleSaveResult throws for a failing code, RxJava passes that throw from the success
        // handler to the error handler, so it also ends in handleSaveFailure.
        io.reactivex.Observable
                .create((io.reactivex.ObservableOnSubscribe<Object>) emitter ->
                        encodeVideoAsync(videoSize, videoWidth, videoHeight, bitRate, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                            onSaveResult((Integer) integer);
                        }
                        , throwable ->
                        {
                            handleSaveFailure(throwable);
                        });

        // True means the save started, not that it finished.
        return true;
    }

    private void encodeVideoAsync(int videoSize, int videoWidth, int videoHeight, int bitRate, io.reactivex.ObservableEmitter emitter) throws Exception {
        // Emits the encode code once; no completion follows.
        int code = encodeVideo(videoSize, videoWidth, videoHeight, bitRate);
        emitter.onNext(Integer.valueOf(code));
    }

    private void onSaveResult(Integer integer) throws Exception {
        SaveSettings.onSaveFinished(context);
        TraceLog.log("VideoEditActivity::saveVideo result:" + integer);
        handleSaveResult(integer);
    }

    private void handleSaveFailure(Throwable throwable) throws Exception {
        Logger.logError(TAG, AppUtils.getStackTrace(throwable));
        view.setSaving(false);
        SavingState.markFailed(context);
        // Editor errors go to the code-specific dialogs in handleSaveError. Any other throwable is
        // reported as a non-fatal and as a save error.
        if (throwable instanceof EditorException) {
            EditorException exception = (EditorException) throwable;
            handleSaveError(exception.getErrorCode());
        } else {
            CrashReporter.report(context, throwable, false, null, false);
            GaSave.onSaveError(throwable.getMessage());
        }

        // The editor is rebuilt: the player is set up, clips and music are reloaded, the layout
        // listener is added again, and finally the saved position is sought.
        initEditor();
        videoPlayer = VideoPlayer.getInstance();
        restoreVideoState();

        // Other screens are told about the failure and asked to refresh.
        eventBus.post(new SaveFailedEvent());
        eventBus.post(new RefreshUiEvent());

        mPreviewRectHelper.addListener(itemChangeListener);
        view.setSaving(false);

        seekTo(restorePositionUs, true, true);
    }

    /**
     * Checks that the source videos, images and music still exist before saving.
     * When one is missing, shows an error and reloads the clips into the player.
     *
     * @return true if a file is missing
     */
    private boolean handleMissingFiles() {
        int videoMissing = checkVideoFiles();
        // The audio list is copied before checkAudioFiles runs. This lets the player's clips as
        // they were be removed, and the manager's list after the check be added back.
        List<AudioClip> originAudios = new ArrayList<>(audioClipManager.getAudioClips());
        int musicMissing = checkAudioFiles();
        if (videoMissing != 0 || musicMissing != 0) {
            view.setSaving(false);

            if (videoMissing != 0) {
                // Video problems take priority: code 6406 picks the image text and any other code
                // the video text. Music is reported only when no video is missing.
                view.showSaveError(4108, videoMissing,
                        view.getString(videoMissing == 6406
                                ? R.string.original_image_not_found : R.string.original_video_not_found));
            } else {
                view.showSaveError(4109, musicMissing,
                        view.getString(R.string.original_music_not_found));
            }

            if (videoMissing != 0) {
                // Every clip is then added back to the player at its manager index, and the clip
                // adapter is notified.
                videoPlayer.setCurrentClip(-10000);
                List<VideoClip> originVideos = videoClipManager.getVideoClips();
                for (int i = 0; i < originVideos.size(); i++) {
                    videoPlayer.addClip(originVideos.get(i), i);
                }

                MediaClipItemManager.getInstance().notifyAdapter();
            }

            if (musicMissing != 0) {
                for (AudioClip audio : originAudios) {
                    videoPlayer.removeAudioClip(audio);
                }
                for (AudioClip audio : audioClipManager.getAudioClips()) {
                    videoPlayer.addAudioClip(audio);
                }
            }

            // Ends at the first clip's start, with the track at position 0.
            seekToClip(0);

            view.setTrackPosition(0, 0L);
            return true;
        }
        return false;
    }

    private void handleSaveResult(Integer integer) {
        view.setSaving(false);
        switch (integer) {
            // -201: the video was saved
            case -201:
                // Success clears the selected clip, stores the save time and shows the result with
                // the built parameters.
                videoClipManager.setSelectedClip(null);
                Preferences.setLastSaveTime(context, System.currentTimeMillis());
                view.showSaveSuccess(savedVideoInfo);
                break;
            case 6403:
                view.showSaveFailedDialog(false, context.getString(R.string.original_video_not_found), integer);
                break;
            case 6404:
                view.showSaveFailedDialog(false, context.getString(R.string.original_music_not_found), integer);
                break;
            default:
                GaSave.onSaveFailed(integer);
                // Code 4868 is reported only when the save root has no free bytes left; every
                // other code is always reported. Example: 4868 with 200 MB free is not reported.
                if (integer != 4868 || StorageUtils.getAvailableBytes(Preferences.getSaveRootPath(context)) <= 0L) {
                    CrashReporter.report(context, new Exception("Fake Exception:Failed to init:" + integer), false, null, false);
                }
                // Thrown inside RxJava's success handler, so it reaches handleSaveFailure as an
                // EditorException carrying this code.
                throw new EditorException(integer);
        }
    }

    private void cleanupSaveTempFiles() {
        SaveSettings.clearSaveInfo(context);
        SaveSettings.setSavingFlag(context, false);
        SaveSettings.resetProgress(context);
        Preferences.getPreferences(context).edit().remove("saveVideoResult").apply();

        // Runs only after a build exists; both sibling files share its output path.
        if (savedVideoInfo != null) {
            FileUtils.delete(savedVideoInfo.outputPath + ".h264");
            FileUtils.delete(savedVideoInfo.outputPath + ".h");
        }
    }

    private boolean checkStorageSpace(int bitRate) {
        // Needed size, logged in megabytes: seconds × (kbps + 128) × 1.2 / 1024 / 8 + 10, rounded,
        // then doubled. Seconds use integer division, so 30.9 s counts as 30. Example: 30 s at
        // 4,000,000 bps is 30 × 4128 × 1.2 / 1024 / 8 + 10 ≈ 28.14, rounded to 28, doubled to 56.
        long neededSize = Math.round(
                videoClipManager.getTotalDuration() / 1000000L *
                        (bitRate / 1000 + 128.0F) * 1.2F
                        / 1024.0F / 8.0F + 10.0F) * 2;
        if (!StorageUtils.hasEnoughSpace(Preferences.getSaveRootPath(context), neededSize)) {
            // The no-space dialog is posted to the handler rather than shown inline.
            handler.post(() -> updatePositionUi(neededSize));
            TraceLog.log("NoEnoughSpace/NeededSpace=" + neededSize + "M, AvailableSpace="
                    + StorageUtils.getAvailableBytes(Preferences.getSaveRootPath(context)) / 1048576L + "M");
            return false;
        }
        return true;
    }

    private void updatePositionUi(long neededSpace) {
        view.showNoSpace(neededSpace);
    }

    private int encodeVideo(int videoSize, int videoWidth, int videoHeight, int bitRate) {
        Logger.logError(TAG, "videoSize = [" + videoSize + "], videoWidth = [" + videoWidth + "], videoHeight = [" + videoHeight + "], bitRate = [" + bitRate + "]");
        SaveSettings.resetProgress(context);
        Preferences.getPreferences(context).edit().remove("saveVideoResult").apply();

        int retCode;
        // ffmpeg muxing is used on every save except the first, unless it is forced, in which case
        // it is also used on the first.
        SaveSettings.setUseFfmpeg(context, !Preferences.isFirstSave(context) || Preferences.isForceFfmpegMux(context));
        Logger.logError(TAG, "saveVideo");

        if (canSaveVideo()) {
            TesterLog.log("TesterLog-Save", "视频需要保存");
            savedVideoPath = SaveUtils.createVideoFileName(context);
            try {
                // The audio bit rate is at least 1024; the video bit rate is passed divided by
                // 1000.
                VideoSaveParamBuilder editor =
                        new VideoSaveParamBuilder(context, videoClipManager, audioClipManager,
                                GraphicItemManager.getInstance(context).getItems(),
                                ClipHistoryManager.getInstance(context).getClips(),
                                Math.max(Preferences.getAudioBitRate(context), 1024));
                editor.setOutputPath(savedVideoPath);
                editor.setWidth(videoWidth);
                editor.setHeight(videoHeight);
                editor.setBitRate(bitRate / 1000);

                savedVideoInfo = editor.build();
                retCode = 1;
            } catch (EditorException exception) {
                exception.printStackTrace();
                retCode = exception.getErrorCode();
            }
            // The editor is released and the save settings cleared on both the success and the
            // failure path.
            VideoEditor.release();
            cleanupSaveTempFiles();

            if (savedVideoInfo != null) {
                // The duration bucket uses the whole seconds of the built project; it is skipped
                // if no project has ever been built.
                AnalyticsUtils.logEvent(context, "video_save_duration", AppUtils.formatDurationRange((int) (savedVideoInfo.totalDuration / 1000000L)));
            }

            // Success (1) deletes the intermediate .h264 and .h files and becomes -201, the code
            // handleSaveResult treats as saved.
            if (retCode == 1) {
                if (savedVideoInfo != null) {
                    FileUtils.delete(savedVideoInfo.outputPath + ".h264");
                    FileUtils.delete(savedVideoInfo.outputPath + ".h");
                }
                retCode = -201;
            }
        } else {
            TesterLog.log("TesterLog-Save", "视频已经保存，不需重新保存");
            retCode = 2;
        }
        return retCode;
    }

    /**
     * Video clip seek bar listener
     */
    public HorizontalClipsSeekBar.ClipSeekListener getSeekBarListener() {
        return new HorizontalClipsSeekBar.ClipSeekListener() {

            @Override
            public void onPositionChanged(View view, int clipIndex, long currentPosUs, int window, boolean blocking) {
                // Drags are ignored while the sort screen is open.
                if (com.annimon.stream.Stream.of(VideoEditPresenter.this.view.getFragments())
                        .filter(fragment -> fragment instanceof VideoSortFragment)
                        .count() > 0L) {
                    return;
                }
                seekDragging(clipIndex, currentPosUs, window, blocking);
                updateTrackHint(clipIndex, currentPosUs);
            }

            @Override
            public void onScrollTo(View view, int clipIndex, long currentPosUs) {
                // Scroll start pauses a player in state 3 or 1 and tells the extractor where
                // scrolling began.
                seekToClipTime(clipIndex, currentPosUs);
            }

            @Override
            public void onScrollIdle(View view, int clipIndex, long currentPosUs) {
                // When scrolling goes idle, the seek is finished at the final position and the
                // seeking flag cleared.
                finishSeek(clipIndex, currentPosUs);
                updateTrackHint(clipIndex, currentPosUs);
                seeking = false;
            }

            @Override
            public void onScrollSettled(View view, int clipIndex, long currentPosUs) {
                // When the scroll settles, the extractor is told the end position, if it can serve
                // this clip.
                MediaClip clipItem = videoClipManager.getClip(clipIndex);
                if (extractManager != null
                        && extractManager.prepareClip(clipItem)) {
                    extractManager.onScrollEnd(clipIndex, currentPosUs);
                }
            }

            @Override
            public void onClipSelected(View view, int newClipIndex, int oldClipIndex) {
                videoPlayer.pause();
                seeking = false;
                // A fresh 200 ms throttle decides whether the clip panel opens for the tapped
                // clip.
                if (!ClickThrottle.create(200L).isThrottled()) {
                    VideoEditPresenter.this.view.showClipPanel(newClipIndex, videoClipManager.getClip(newClipIndex).isImage(), false, true);
                }
            }

            @Override
            public void onEmptyAreaTapped() {
                super.onEmptyAreaTapped();
                try {
                    VideoEditPresenter.this.view.hidePreviewPanel();
                    seeking = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.log(e.getMessage());
                }
            }

            @Override
            public void onClipReleased(View view, int clipIndex, int newClipIndex) {
                // A long press ends with playback paused and selections cleared. If another clip
                // was current, the player moves 10 µs into the pressed clip; then the sort screen
                // opens for it.
                VideoEditPresenter.this.view.setSeekingState(false);
                if (videoPlayer != null) {
                    videoPlayer.pause();
                    timelineManager.clearSelection();
                    graphicItemManager.unselectAll();
                    VideoEditPresenter.this.view.requestRender(1);
                    if (getCurrentClipIndex() != clipIndex) {
                        long seekTo = videoClipManager.getClipStartTime(clipIndex) + 10L;
                        seekTo(seekTo, true, true);
                    }
                }
                seeking = false;
                openSortFragment(clipIndex);
                NewFeatureHintView.markShown(context, "new_accurate_long_click", true);
            }

            @Override
            public void onTouchUp() {
                seeking = false;
                VideoEditPresenter.this.view.setLocked(true);
            }

            @Override
            public void onTouchDown() {
                videoPlayer.pause();
                VideoEditPresenter.this.view.setLocked(false);
            }

            @Override
            public void onBorderHit(int newClipIndex) {
                super.onBorderHit(newClipIndex);
                // Negative indexes never open a screen. -1 shows the transition hint with the ">
                // 1.1s" text at an 80 dp offset.
                if (newClipIndex < 0) {
                    if (newClipIndex == -1) {
                        AppUtils.showMessageAtOffset(context,
                                String.format("%s %s", context.getResources().getString(R.string.cannot_apply_transitions_prompt),
                                        "> 1.1s"), DimensionUtils.dpToPx(context, 80.0F));
                    }
                    return;
                }

                // Throttled taps are dropped; otherwise the menus close and the transition screen
                // opens for that index.
                if (ClickThrottle.create().isThrottled()) {
                    return;
                }

                VideoEditPresenter.this.view.closeMenus();
                Bundle args = new Bundle();
                args.putInt("Key.Selected.Clip.Index", newClipIndex);
                AnalyticsUtils.logEvent(context, "video_secondary_menu_click", "video_transition");
                EventBusHelper.getInstance().post(new ShowFragmentEvent(VideoTransitionFragment.class, args, true));
            }

        };
    }

    public void updateTrackHint(int targetClip, long deltaTimeUs) {
        // Acts only in playback mode 4, and only when the clip presenter has a selected clip that
        // differs from the target.
        if (view.getPlaybackMode() != 4) {
            return;
        }
        try {
            int currentClip = clipTrackPresenter.getSelectedClipIndex();
            if (targetClip == currentClip || currentClip <= -1) {
                return;
            }
            int targetPosition = (int) TrackTimeUtils.timestampToOffset(deltaTimeUs);
            final MediaClipItemManager clipManager = MediaClipItemManager.getInstance();
            boolean hidePlayer;
            // Moving right hides the preview once the offset exceeds twice the selected clip's
            // left width. Moving left hides it once the target's width minus the offset exceeds
            // the selected clip's right width. A jump of more than one clip always hides; for
            // example, selected 2 and target 4.
            if (targetClip > currentClip) {
                hidePlayer = targetPosition > clipManager.getClipItems().get(currentClip).getLeftTotalWidth() * 2.0F;
            } else {
                hidePlayer = clipManager.getClipItems().get(targetClip).getWidth() - targetPosition
                        > clipManager.getClipItems().get(currentClip).getRightTotalWidth();
            }
            hidePlayer = Math.abs(currentClip - targetClip) > 1 ? true : hidePlayer;
            if (hidePlayer) {
                view.hidePreviewPanel();
                view.setVisibleState(false);
            }
        } catch (Exception e) {
            // Errors, including an index outside the item list, are only printed.
            e.printStackTrace();
        }
    }

    public void seekToClip(int targetIndex, boolean nextClip) {
        itemTrackPresenter.selectClip(targetIndex, nextClip);
    }

    public void finishSeek(int targetIndex, long currentPositionUs) {
        view.setLocked(true);
        // The absolute position is the clip's start plus the offset, snapped to the total when
        // within 50,000 µs of the end. Example: 6,000,000 + 3,960,000 = 9,960,000 against
        // 10,000,000 is 40,000 short, so it seeks to 10,000,000.
        long positionUs = videoClipManager.getClipStartTime(targetIndex) + currentPositionUs;
        if (videoClipManager.getTotalDuration() - positionUs <= 50000L) {
            positionUs = videoClipManager.getTotalDuration();
        }
        view.setTimeText(TimeUtils.formatTime(positionUs));

        if (view.isTrackVisible()) {
            view.requestRender(1);
        }
        view.setTimeText(TimeUtils.formatTime(positionUs));
        seeking = false;
        MediaClip clipItem = videoClipManager.getClip(targetIndex);
        if (clipItem == null) {
            return;
        }

        // The extractor is told the scroll ended before the real seek, which shows the panel.
        if (extractManager != null
                && extractManager.prepareClip(clipItem)) {
            extractManager.onScrollEnd(targetIndex, currentPositionUs);
        }
        seekTo(positionUs, true, true);
    }

    public void seekDragging(int targetIndex, long currentPositionUs, int windowLeft, boolean isDragging) {
        // Marks a seek in progress and unlocks the view; both time texts update before the clip
        // check.
        seeking = true;
        view.setLocked(false);
        long positionUs = videoClipManager.getClipStartTime(targetIndex) + currentPositionUs;
        final long duration = videoClipManager.getTotalDuration();
        view.setTimeText(TimeUtils.formatTime(positionUs));
        view.setTotalDuration(TimeUtils.formatTime(duration));

        MediaClip clipItem = videoClipManager.getClip(targetIndex);
        if (clipItem == null) {
            return;
        }
        videoPlayer.setPosition(positionUs);

        // When the extractor can serve the clip, its frames back the preview through
        // previewSeekTo. Otherwise a plain seek runs without the panel.
        if (extractManager != null
                && extractManager.prepareClip(clipItem)) {
            extractManager.onSeekEnd(targetIndex, currentPositionUs,
                    windowLeft, isDragging);
            previewSeekTo(positionUs, false, false);
        } else {
            seekTo(positionUs, false, false);
        }
    }

    public void seekToClipTime(int targetIndex, long currentPositionUs) {
        // Only states 3 and 1 are paused; the player is left alone in any other state.
        if (videoPlayer.getState() == 3 ||
                videoPlayer.getState() == 1) {
            videoPlayer.pause();
        }
        MediaClip clipItem = videoClipManager.getClip(targetIndex);
        if (clipItem == null) {
            return;
        }
        if (extractManager != null
                && extractManager.prepareClip(clipItem)) {
            extractManager.onScrollStart(targetIndex, currentPositionUs);
        }
    }

    public void openSortFragment(int srcIndex) {
        Bundle args = BundleBuilder.create().put("Key.Selected.Clip.Index", srcIndex).build();
        // Opens the sort screen for the pressed clip, shows the menu panel and hides the preview
        // panel after a delay.
        EventBusHelper.getInstance().post(new ShowFragmentEvent(VideoSortFragment.class, args, true));
        view.showMenuPanel();
        view.hidePreviewPanelDelayed();
    }

    private static void logDragStatus(boolean isDragging) {
        String text = isDragging ? "Drag" : "Drop";
        Logger.logDebug(TAG, String.format("VideoPlay drag status: %s", text));
    }

    public DragFrameLayout.DragStateListener createDragListener() {
        // The returned listener only logs Drag or Drop.
        return mode -> logDragStatus(mode);
    }

    public boolean onBackPressed(AppCompatActivity activity) {
        // Back is always consumed: the selection is hidden, panels closed and playback paused.
        timelineManager.hideSelection();

        view.hideAllPanels();
        pausePlayback();

        return true;
    }

    public boolean hasFirstClip() {
        return videoClipManager.getClip(0) != null;
    }

    private void addSelectionBorder(BaseItem item, boolean scroll) {
        // Text items also update whether the timeline can be used.
        if (ItemTypes.isTextItem(item)) {
            view.setTimelineEnabled(graphicItemManager.isTimelineEnabled());
        }

        graphicItemManager.setSelectedItem(item);

        View contentView = view.getContentView();
        // The panel opens after the next layout pass, once the item's order is known. The listener
        // removes itself first, so it runs only once.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int order = graphicItemManager.indexOfItem(item);
                VideoEditPresenter.this.view.showTrackPanel(TrackClipManager.getItemType(item), order);
            }
        });

        // When this is the only item of its kind (count exactly 1), the content is also refreshed.
        boolean isSticker = ItemTypes.isEmojiStickerOrAnimation(item);
        boolean forward = false;
        if (isSticker) {
            forward = graphicItemManager.getEmojiItemCount() == 1;
        } else {
            forward = graphicItemManager.getTextItemCount() == 1;
        }

        if (forward) {
            view.refreshContent();
        }

        // With scroll true (a copied item) the item is added to the timeline; otherwise its
        // existing entry is selected.
        if (scroll) {
            timelineManager.addItem(item);
        } else {
            timelineManager.selectItem(item);
        }
    }

    private void playItemBounce(BaseItem item) {
        float[] center = item.getCenter();
        float scale = item.getScale();
        // The animated value goes from the scale up to 1.2 times it and back over 300 ms, and each
        // frame triggers a redraw.
        ValueAnimator animator = ValueAnimator.ofFloat(scale, 1.2f * scale, scale);
        animator.setDuration(300L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                item.postScale(value, center[0], center[1]);
                view.requestRender(1);
            }
        });
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The item is marked as animating for the run; both end and cancel clear the mark
                // and redraw.
                item.beginAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                item.endAnimation();
                view.requestRender(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                item.endAnimation();
                view.requestRender(1);
            }
        });
        animator.start();
    }

    public void onTrackPressed() {
        // Any pending indicator hide is cancelled and the indicator hidden at once.
        if (view.isSeekingClip()) {
            handler.removeCallbacks(hideTrackRunnable);
            view.setSeekingState(false);
        }

        if (isEditingBlocked()) {
            return;
        }
        togglePlayback();

        timelineManager.setSeekBarTouchable(true);
    }

    public void onTrackReleased() {
        if (view.isSeekingClip()) {
            handler.removeCallbacks(hideTrackRunnable);
            view.setSeekingState(false);
        }

        if (isEditingBlocked()) {
            return;
        }
        // Resets the displayed position and time to 0, then stops the player.
        view.setPositionAndTimeText(0, 0L);
        stopPlayer();
    }

    public void onSaveRetry() {
        // Runs the missing-files check again, which reloads the player only when a source is still
        // missing.
        handleMissingFiles();
    }

    public void onTrackRetry() {
        if (!timelineManager.isSeekBarIdle()) {
            timelineManager.hideSelection();
            long[] seekPoints = timelineManager.getSeekBarTimestamps();
            // The seek bar reports a clip index and an offset; only a pair is used, and the seek
            // happens only within 10,000 µs of the end. Example: clip start 8,000,000 + 1,995,000
            // against a 10,000,000 total is 5,000 away, so it seeks.
            if (seekPoints != null && seekPoints.length == 2) {
                long timeUs = videoClipManager.getClipStartTime((int) seekPoints[0]) + seekPoints[1];
                if (Math.abs(timeUs - videoClipManager.getTotalDuration()) <= 10000L) {
                    seekTo(timeUs, true, true);
                }
            }
        }

        // The preview gets portrait orientation for ratios of 1.0 or less. It is added over the
        // full-screen layout with a back-stack entry, and commit errors are only printed.
        Bundle args = BundleBuilder.create()
                .put("Key.Video.Preview.Orientation", videoClipManager.getRatio() <= 1.0)
                .build();
        try {
            view.getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.full_screen_layout,
                            Fragment.instantiate(context, VideoEditPreviewFragment.class.getName(), args),
                            VideoEditPreviewFragment.class.getName())
                    .addToBackStack(VideoEditPreviewFragment.class.getName())
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openPreviewFragment() {
        // Shares onTrackRetry's end-seek and preview steps.
        onTrackRetry();
    }

    @Override
    public int getCurrentClipIndex() {
        VideoClipMenuPresenter clipMenuPresenter = clipTrackPresenter;
        // The clip presenter's selection (0 or more) wins. With none, or before onCreate built the
        // presenter, the base class decides.
        if (clipMenuPresenter != null && clipMenuPresenter.getSelectedClipIndex() > -1) {
            return clipTrackPresenter.getSelectedClipIndex();
        }
        return super.getCurrentClipIndex();
    }

    public void onClipPositionChanged(VideoClipInfo clipItem, int deletedPosition, int targetPosition) {
        // Only music moves in the player, and only when the first index differs from the clip's
        // row or the second from its column. It is then fitted to the video length; text and
        // stickers only get the refresh.
        if (clipItem instanceof AudioClip) {
            if (clipItem.row != deletedPosition
                    || clipItem.column != targetPosition) {
                videoPlayer.moveAudioClip((AudioClip) clipItem, deletedPosition, targetPosition);
            }

            AudioClipHelper.deleteOrRestoreClip(videoPlayer, (AudioClip) clipItem, videoClipManager.getTotalDuration());
        }
        // The refresh is debounced, and the pointer shown at seek start is hidden.
        onReset();
        timelineManager.setPointerVisible(false);
    }

    public void onClipSeekStart(int targetPosition, boolean leftSeek, long timeUs) {
        // Marks the entry being resized, blocks seek-bar touches (onTrackPressed and onEnterTrack
        // allow them again) and shows the pointer.
        timelineManager.setSeekingIndex(targetPosition);
        timelineManager.setSeekBarTouchable(false);
        timelineManager.setPointerVisible(true);
    }

    public void onItemSeeking(int clipIndex, long timeUs, boolean reusedFrame) {
        // Seeks without the panel and never past the video's end.
        seekTo(Math.min(timeUs, videoClipManager.getTotalDuration()), false, false);
    }

    public void onTrackSeekEnd(int targetPosition, boolean leftSeek, long currentTimeUs) {
        // The indicator hides 2 s later.
        handler.postDelayed(hideTrackRunnable, 2000L);
        // With snapping on, a left-edge seek within 20,000 µs of its clip's start jumps to that
        // clip. Otherwise it seeks to the capped time, while a right edge seeks as an offset
        // inside its clip. Example: start 4,000,000 and edge 4,015,000 differ by 15,000, so it
        // snaps.
        if (TrackConfig.isClipSnapEnabled()) {
            MediaClip clipItem = videoClipManager.getClipAtTime(currentTimeUs);
            int clipIndex = videoClipManager.indexOf(clipItem);
            long relativeTimeUs = videoClipManager.getClipStartTime(clipIndex);
            if (leftSeek) {
                if (Math.abs(relativeTimeUs - currentTimeUs) < 20000L) {
                    seekToClip(clipIndex);
                } else {
                    seekTo(Math.min(currentTimeUs, videoClipManager.getTotalDuration()), true, true);
                }
            } else {
                seekToClipPosition(clipIndex, currentTimeUs - relativeTimeUs, true, true);
            }
        } else {
            seekTo(Math.min(currentTimeUs, videoClipManager.getTotalDuration()), true, true);
        }
        onReset();
        timelineManager.setPointerVisible(false);
    }

    public TrackAdapter<AudioClip> getAudioTrackListener() {
        return new TrackAdapter<AudioClip>() {
            @Override
            public void onListChanged(View view, List<AudioClip> itemList) {
                // List changes, drag starts and drag ends are posted as TrackDragEvent 1, 2 and 3.
                EventBusHelper.getInstance().post(new TrackDragEvent(1));
            }

            @Override
            public void onDragStart(View view) {
                EventBusHelper.getInstance().post(new TrackDragEvent(2));
            }

            @Override
            public void onDragEnd(View view) {
                EventBusHelper.getInstance().post(new TrackDragEvent(3));
            }

            @Override
            public void onTouchDown(View view, MotionEvent event, int targetPosition) {
                seeking = false;
            }

            @Override
            public void onItemSelected(View view, AudioClip item, boolean scroll, int targetPosition) {
                // A scroll selection sets six navigation keys for music starting after the video's
                // end, clears them otherwise, and selects the entry. A plain tap in playback mode
                // 1 or 4 hides the preview; any plain tap clears the selection.
                if (scroll) {
                    if (item != null) {
                        if (item.getStartTime() <= videoClipManager.getTotalDuration()) {
                            seekHelper.clearNavigationKeys();
                        } else {
                            seekHelper.setNavigationKeys(20, 21, 19, 22, 17, 24);
                        }
                    }

                    timelineManager.setSelectedIndex(targetPosition);
                } else {
                    int mode = VideoEditPresenter.this.view.getPlaybackMode();
                    if (mode == 1 || mode == 4) {
                        VideoEditPresenter.this.view.hidePreviewPanel();
                    }
                    timelineManager.setSelectedIndex(-1);
                }
            }

            @Override
            public void onItemDoubleClick(View view, boolean selected, int targetPosition) {
                // A double-click on music starting inside the video seeks to whichever end is
                // nearer the playhead, with a tie going to the start. Music starting after the
                // video only gets five navigation keys.
                if (selected) {
                    AudioClip item = audioClipManager.getAudioClip(targetPosition);
                    if (item != null) {
                        if (item.getStartTime() <= videoClipManager.getTotalDuration()) {
                            seekHelper.clearNavigationKeys();
                            if (item == null) {
                                return;
                            }
                            final long currentTimeUs = videoPlayer.getCurrentPosition();
                            long startTimeUs;
                            if (Math.abs(currentTimeUs - item.startTime) <= Math.abs(currentTimeUs - item.getEndTime())) {
                                startTimeUs = item.startTime;
                            } else {
                                startTimeUs = item.getEndTime();
                            }
                            timelineManager.setPanelTime(view, startTimeUs);
                            seekTo(startTimeUs, true, true);
                        } else {
                            seekHelper.setNavigationKeys(20, 21, 19, 22, 17);
                        }
                    }
                    timelineManager.setSelectedIndex(targetPosition);
                } else {
                    VideoEditPresenter.this.view.hidePreviewPanel();
                    timelineManager.setSelectedIndex(-1);
                }
            }

            @Override
            public void onItemLongPress(View view, int targetPosition) {
                pauseAndShowPointer();
            }

            @Override
            public void onItemMoved(View view, AudioClip newItem, int targetPosition, int oldPosition, int oldMax, int newMax) {
                // The item, the target position and the old position are passed on in that order.
                onClipPositionChanged(newItem, targetPosition, oldPosition);
            }

            @Override
            public void onItemSeekStart(View view, int targetPosition, boolean leftSeek) {
                AudioClip item = audioClipManager.getAudioClip(targetPosition);
                if (item == null) {
                    return;
                }
                // The dragged edge decides the time: the start for the left edge, the end for the
                // right.
                onClipSeekStart(targetPosition, leftSeek, leftSeek ? item.startTime : item.getEndTime());
            }

            @Override
            public void onItemSeeking(View view, int targetPosition, long currentTimeUs, boolean isDragging) {
                VideoEditPresenter.this.onItemSeeking(targetPosition, currentTimeUs, isDragging);
            }

            @Override
            public void onItemSeekFinished(View view, AudioClip item, int targetPosition, boolean leftSeek, long currentTimeUs) {
                if (item != null) {
                    // The music is fitted to the video length before the shared seek-end handling.
                    AudioClipHelper.deleteOrRestoreClip(videoPlayer, item, videoClipManager.getTotalDuration());
                }
                onTrackSeekEnd(targetPosition, leftSeek, currentTimeUs);
            }

            @Override
            public void onScrollStateChanged(boolean scrolling) {
                VideoEditPresenter.this.view.setLocked(scrolling);
            }

            @Override
            public void onExitTrack() {
                // Leaving the track hides the preview in playback mode 4. Entering it allows
                // seek-bar touches again and restarts the 2 s hide.
                postHidePreviewPanel();
            }

            @Override
            public void onEnterTrack() {
                scheduleHideSeekingState();
            }

            @Override
            public float getTimelineScale() {
                return VideoEditPresenter.this.view.getScale();
            }

            @Override
            public void onSeekIndicatorChanged(boolean visible, boolean animated) {
            }
        };
    }

    private void postHidePreviewPanel() {
        if (view.getPlaybackMode() == 4) {
            // Posted, so the hide runs after the current touch handling finishes.
            handler.post(this::hidePreviewPanelNow);
        }
    }

    private void hidePreviewPanelNow() {
        view.hidePreviewPanel();
    }

    private void pauseAndShowPointer() {
        pausePlayback();
        timelineManager.setPointerVisible(true);
    }

    private void scheduleHideSeekingState() {
        // Clears the item being resized and restarts the 2 s timer; removing it first leaves a
        // single pending hide.
        timelineManager.setSeekBarTouchable(true);
        graphicItemManager.setSeekingItem(null);
        handler.removeCallbacks(hideTrackRunnable);
        handler.postDelayed(hideTrackRunnable, 2000L);
    }

    public TrackAdapter<TextItem> getTextTrackListener() {
        return new TrackAdapter<TextItem>() {

            @Override
            public void onListChanged(View view, List<TextItem> itemList) {
                EventBusHelper.getInstance().post(new TrackDragEvent(1));
            }

            @Override
            public void onDragStart(View view) {
                EventBusHelper.getInstance().post(new TrackDragEvent(2));
                postHidePreviewPanel();
            }

            @Override
            public void onDragEnd(View view) {
                EventBusHelper.getInstance().post(new TrackDragEvent(3));
            }

            @Override
            public void onItemSelected(View view, TextItem item, boolean scroll, int targetPosition) {
                // Every selection change pauses playback first, even when a null item stops early
                // below.
                videoPlayer.pause();
                if (scroll) {
                    if (item == null) {
                        return;
                    }

                    // A scroll selection selects the text in both the timeline and the item
                    // manager, brings it to the front and shows the playhead. A plain tap clears
                    // both selections.
                    timelineManager.setSelectedIndex(targetPosition);
                    graphicItemManager.setSelectedItem(item);
                    graphicItemManager.bringToFront(item);
                    graphicItemManager.setSelectedIndex(targetPosition, 1);

                    VideoEditPresenter.this.view.showSeekPosition(videoPlayer.getCurrentPosition());
                    VideoEditPresenter.this.view.requestRender(1);
                } else {
                    timelineManager.setSelectedIndex(-1);
                    VideoEditPresenter.this.view.setSelectEnabled(false);
                    graphicItemManager.setSelectedIndex(-1, -1);
                    graphicItemManager.resetSelection();

                    VideoEditPresenter.this.view.requestRender(1);
                }
            }

            @Override
            public void onItemDoubleClick(View view, boolean selected, int targetPosition) {
                Logger.logError(TAG, "onDoubleClickClipChanged: " + selected);
                // Double-click locks the view and redraws when the text is on screen at the
                // playhead. It seeks 5,000 µs past the start or to the end, whichever is nearer.
                // Example: text 2,000,000–6,000,000 with the playhead at 3,000,000 seeks to
                // 2,005,000.
                if (selected) {
                    VideoEditPresenter.this.view.setLocked(true);
                    TextItem item = (TextItem) graphicItemManager.getTextItem(targetPosition);
                    if (item == null) {
                        return;
                    }
                    graphicItemManager.setSelectedItem(item);
                    graphicItemManager.bringToFront(item);
                    graphicItemManager.setSelectedIndex(targetPosition, 1);
                    long currentTimeUs = videoPlayer.getCurrentPosition();
                    if (item.startTime < currentTimeUs && currentTimeUs < item.getEndTime()) {
                        VideoEditPresenter.this.view.requestRender(1);
                    }
                    long seekTimeUs;
                    if (Math.abs(currentTimeUs - item.startTime) <= Math.abs(currentTimeUs - item.getEndTime())) {
                        seekTimeUs = item.startTime + 5000L;
                    } else {
                        seekTimeUs = item.getEndTime();
                    }
                    timelineManager.setPanelTime(view, seekTimeUs);
                    seekTo(seekTimeUs, true, true);
                } else {
                    VideoEditPresenter.this.view.setSelectEnabled(false);
                    graphicItemManager.setSelectedIndex(-1, -1);
                    graphicItemManager.resetSelection();
                    VideoEditPresenter.this.view.requestRender(1);
                }
            }

            @Override
            public void onItemLongPress(View view, int targetPosition) {
                pauseAndShowPointer();
            }

            @Override
            public void onItemMoved(View view, TextItem newItem, int targetPosition, int oldPosition, int oldMax, int newMax) {
                onClipPositionChanged(newItem, targetPosition, oldPosition);
            }

            @Override
            public void onItemSeekStart(View view, int targetPosition, boolean leftSeek) {
                Logger.logError(TAG, "onItemSeekStart: ");
                TextItem item = (TextItem) graphicItemManager.getTextItem(targetPosition);
                if (item != null) {
                    // The resized text becomes the seeking item, and any pending hide is cancelled
                    // so the indicator stays up during the drag.
                    graphicItemManager.setSeekingItem(item);
                    handler.removeCallbacks(hideTrackRunnable);
                    VideoEditPresenter.this.view.setSeekingState(true);
                    VideoEditPresenter.this.view.setSeekingAnim(leftSeek);
                    onClipSeekStart(targetPosition, leftSeek, leftSeek ? item.startTime : item.getEndTime());
                }
            }

            @Override
            public void onItemSeeking(View view, int targetPosition, long currentTimeUs, boolean isDragging) {
                VideoEditPresenter.this.onItemSeeking(targetPosition, currentTimeUs, isDragging);
            }

            @Override
            public void onItemSeekFinished(View view, TextItem item, int targetPosition, boolean leftSeek, long currentTimeUs) {
                Logger.logError(TAG, "onItemSeekFinished: ");
                if (item != null) {
                    graphicItemManager.setSeekingItem(null);
                }
                // The indicator hides 2 s after release.
                handler.postDelayed(hideTrackRunnable, 2000L);
                onTrackSeekEnd(targetPosition, leftSeek, currentTimeUs);
            }

            @Override
            public void onScrollStateChanged(boolean scrolling) {
                VideoEditPresenter.this.view.setLocked(scrolling);
            }

            @Override
            public void onExitTrack() {
                // Leaving the track clears the selection layer before the preview hide is posted.
                VideoEditPresenter.this.view.clearSelectionLayer();
                postHidePreviewPanel();
            }

            @Override
            public void onEnterTrack() {
                scheduleHideSeekingState();
            }

            @Override
            public void onSeekIndicatorChanged(boolean visible, boolean animated) {
                // Showing the indicator also schedules its hide 2 s later; hiding takes effect at
                // once.
                if (visible) {
                    VideoEditPresenter.this.view.setSeekingState(true);
                    VideoEditPresenter.this.view.setSeekingAnim(animated);
                    handler.postDelayed(hideTrackRunnable, 2000L);
                } else {
                    VideoEditPresenter.this.view.setSeekingState(false);
                }
            }

            @Override
            public float getTimelineScale() {
                return VideoEditPresenter.this.view.getScale();
            }

            @Override
            public void onTouchDown(View view, MotionEvent event, int relativePosition) {
            }
        };
    }

    public TrackAdapter<BaseItem> getItemTrackListener() {
        return new TrackAdapter<BaseItem>() {

            @Override
            public void onListChanged(View view, List<BaseItem> itemList) {
                EventBusHelper.getInstance().post(new TrackDragEvent(1));
            }

            @Override
            public void onDragStart(View view) {
                EventBusHelper.getInstance().post(new TrackDragEvent(2));
                postHidePreviewPanel();
            }

            @Override
            public void onDragEnd(View view) {
                EventBusHelper.getInstance().post(new TrackDragEvent(3));
            }

            @Override
            public void onItemSelected(View view, BaseItem item, boolean scroll, int targetPosition) {
                // Ignored while any fragment is on the back stack.
                if (FragmentFactory.getBackStackCount(VideoEditPresenter.this.view.getActivity()) != 0) {
                    return;
                }

                VideoEditPresenter.this.view.hideTimelineTrack();

                videoPlayer.pause();
                if (scroll) {
                    if (item == null) {
                        return;
                    }

                    timelineManager.setSelectedIndex(targetPosition);
                    graphicItemManager.setSelectedItem(item);
                    graphicItemManager.bringToFront(item);
                    // Stickers use selection type 2 where text uses 1.
                    graphicItemManager.setSelectedIndex(targetPosition, 2);

                    VideoEditPresenter.this.view.showSeekPosition(videoPlayer.getCurrentPosition());
                    VideoEditPresenter.this.view.requestRender(1);
                } else {
                    timelineManager.setSelectedIndex(-1);
                    VideoEditPresenter.this.view.setSelectEnabled(false);
                    graphicItemManager.setSelectedIndex(-1, -1);
                    graphicItemManager.resetSelection();

                    VideoEditPresenter.this.view.requestRender(1);
                }
            }

            @Override
            public void onItemDoubleClick(View view, boolean selected, int targetPosition) {
                if (FragmentFactory.getBackStackCount(VideoEditPresenter.this.view.getActivity()) != 0) {
                    return;
                }
                videoPlayer.pause();
                if (selected) {
                    // Same seek rule as the text double-click, with the sticker taken from the
                    // emoji list.
                    BaseItem item = graphicItemManager.getEmojiItem(targetPosition);
                    if (item == null) {
                        return;
                    }
                    graphicItemManager.setSelectedItem(item);
                    graphicItemManager.bringToFront(item);
                    graphicItemManager.setSelectedIndex(targetPosition, 2);
                    long currentTimeUs = videoPlayer.getCurrentPosition();
                    if (item.startTime < currentTimeUs && currentTimeUs < item.getEndTime()) {
                        VideoEditPresenter.this.view.requestRender(1);
                    }
                    long seekTimeUs;
                    if (Math.abs(currentTimeUs - item.startTime) <= Math.abs(currentTimeUs - item.getEndTime())) {
                        seekTimeUs = item.startTime + 5000L;
                    } else {
                        seekTimeUs = item.getEndTime();
                    }
                    timelineManager.setPanelTime(view, seekTimeUs);
                    seekTo(seekTimeUs, true, true);
                } else {
                    VideoEditPresenter.this.view.setSelectEnabled(false);
                    graphicItemManager.setSelectedIndex(-1, -1);
                    graphicItemManager.resetSelection();
                    VideoEditPresenter.this.view.requestRender(1);
                }
            }

            @Override
            public void onItemLongPress(View view, int targetPosition) {
                pauseAndShowPointer();
            }

            @Override
            public void onItemMoved(View view, BaseItem newItem, int targetPosition, int oldPosition, int oldMax, int newMax) {
                onClipPositionChanged(newItem, targetPosition, oldPosition);
            }

            @Override
            public void onItemSeekStart(View view, int targetPosition, boolean leftSeek) {
                Logger.logError(TAG, "onItemSeekStart: ");
                // Only a sticker found at that index starts the resize state.
                BaseItem item = graphicItemManager.getEmojiItem(targetPosition);
                if (item != null) {
                    graphicItemManager.setSeekingItem(item);
                    handler.removeCallbacks(hideTrackRunnable);
                    VideoEditPresenter.this.view.setSeekingState(true);
                    VideoEditPresenter.this.view.setSeekingAnim(leftSeek);
                    onClipSeekStart(targetPosition, leftSeek, leftSeek ? item.startTime : item.getEndTime());
                }
            }

            @Override
            public void onItemSeeking(View view, int targetPosition, long currentTimeUs, boolean isDragging) {
                VideoEditPresenter.this.onItemSeeking(targetPosition, currentTimeUs, isDragging);
            }

            @Override
            public void onItemSeekFinished(View view, BaseItem item, int targetPosition, boolean leftSeek, long currentTimeUs) {
                Logger.logError(TAG, "onItemSeekFinished: ");
                if (item != null) {
                    graphicItemManager.setSeekingItem(null);
                }

                handler.postDelayed(hideTrackRunnable, 2000L);
                onTrackSeekEnd(targetPosition, leftSeek, currentTimeUs);
            }

            @Override
            public void onScrollStateChanged(boolean scrolling) {
                VideoEditPresenter.this.view.setLocked(scrolling);
            }

            @Override
            public void onExitTrack() {
                VideoEditPresenter.this.view.clearSelectionLayer();
                postHidePreviewPanel();
            }

            @Override
            public void onEnterTrack() {
                scheduleHideSeekingState();
            }

            @Override
            public void onSeekIndicatorChanged(boolean visible, boolean animated) {
                if (visible) {
                    VideoEditPresenter.this.view.setSeekingState(true);
                    VideoEditPresenter.this.view.setSeekingAnim(animated);
                    handler.postDelayed(hideTrackRunnable, 2000L);
                } else {
                    VideoEditPresenter.this.view.setSeekingState(false);
                }
            }

            @Override
            public float getTimelineScale() {
                return VideoEditPresenter.this.view.getScale();
            }

            @Override
            public void onTouchDown(View view, MotionEvent event, int relativePosition) {
            }
        };
    }

    public TrackAdapter<com.jalralin.instashot.videoengine.MediaClip> getEffectTrackListener() {
        return new TrackAdapter<com.jalralin.instashot.videoengine.MediaClip>() {
            @Override
            public void onListChanged(View view, List<com.jalralin.instashot.videoengine.MediaClip> itemList) {
                EventBusHelper.getInstance().post(new TrackDragEvent(1));
            }

            @Override
            public void onDragStart(View view) {
                EventBusHelper.getInstance().post(new TrackDragEvent(2));
            }

            @Override
            public void onDragEnd(View view) {
                EventBusHelper.getInstance().post(new TrackDragEvent(3));
            }

            @Override
            public void onEnterTrack() {
                // Entering the effect track clears the timeline selection, redraws and opens the
                // effect screen.
                timelineManager.clearSelection();
                VideoEditPresenter.this.view.requestRender(1);
                EventBusHelper.getInstance().post(new ShowFragmentEvent(VideoEffectFragment.class, null, true));
                postHidePreviewPanel();
            }

            @Override
            public float getTimelineScale() {
                return VideoEditPresenter.this.view.getScale();
            }
        };
    }

    public void onClipChanged(AudioClipChangedEvent event) {
        AudioClip item = audioClipManager.getAudioClip(event.index);
        // The changed music is fitted to the video length, selected, named on the track, and
        // fitted in the player too.
        AudioClipHelper.clampClipDuration(true, item, videoClipManager.getTotalDuration());
        timelineManager.selectItem(item);
        view.setTrackName(item.displayName);
        AudioClipHelper.deleteOrRestoreClip(videoPlayer, item, videoClipManager.getTotalDuration());
    }

    public void onBiEvent(ItemTrackEvent event) {
        View contentView = view.getContentView();

        // The panel step waits for the next layout and, with delayed set, also for the timeline's
        // refresh. The listener removes itself first so it runs once.
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (event.delayed) {
                    timelineManager.postAfterRefresh(() -> {
                        handleBiEvent(event);
                    });
                } else {
                    handleBiEvent(event);
                }
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        // The item is added and its timeline entry selected right away; the layout step above runs
        // afterwards.
        timelineManager.selectItem(graphicItemManager.addItem(event.item));
    }

    private void handleBiEvent(ItemTrackEvent event) {
        // With a selected item the panel opens on its type and index; otherwise only the panel
        // type is chosen.
        if (event.selectedItem != null) {
            int type;
            int index;
            if (event.isSticker) {
                type = 2;
                index = graphicItemManager.getEmojiItems().indexOf(event.selectedItem);
            } else {
                type = 1;
                index = graphicItemManager.getTextItems().indexOf(event.selectedItem);
            }
            view.showTrackPanel(type, index);
        } else {
            timelineManager.selectPanelType(event.isSticker ? 2 : 1);
        }
    }

    public void selectTrackItem(BaseItem item) {
        int type;
        int index;
        // An item missing from its list gives index -1.
        if (ItemTypes.isEmojiStickerOrAnimation(item)) {
            type = 2;
            index = graphicItemManager.getEmojiItems().indexOf(item);
        } else {
            type = 1;
            index = graphicItemManager.getTextItems().indexOf(item);
        }
        view.showTrackPanel(type, index);
    }

    public void clearSelection() {
        videoClipManager.setSelectedClip(null);
        if (videoPlayer != null) {
            videoPlayer.pause();
        }

        dragHelper.reset();
    }

    public void onSelectionChanged(boolean scrollHead, boolean needShowMenu) {
        // Only text (1) and sticker (2) selections move; any other panel type, or a missing item,
        // returns.
        int type = timelineManager.getSelectedPanelType();
        BaseItem item;
        if (type == 1) {
            item = graphicItemManager.getTextItem(timelineManager.getSelectedIndex());
        } else if (type == 2) {
            item = graphicItemManager.getEmojiItem(timelineManager.getSelectedIndex());
        } else {
            return;
        }

        if (item == null) {
            return;
        }

        long duration = videoClipManager.getTotalDuration();
        boolean success = false;
        // With the menu, scrollHead moves the start to 0, otherwise to the start of the clip
        // holding it. Without it, an item starting at or after the end fails. scrollHead moves the
        // end to its clip's end, minus 1 µs unless that is the last clip; otherwise the end goes
        // 10,000 µs past the video.
        if (needShowMenu) {
            if (scrollHead) {
                success = timelineManager.moveItemTo(true, 0L, item);
            } else {
                int clipIndex = videoClipManager.getClipIndex(Math.min(item.getStartTime(), duration));
                long whereUs = videoClipManager.getClipStartTime(clipIndex);
                success = timelineManager.moveItemTo(true, whereUs, item);
            }
        } else {
            if (item.startTime >= duration) {
                success = false;
            } else {
                if (scrollHead) {
                    int clipIndex = videoClipManager.getClipIndex(Math.min(item.getEndTime(), duration));
                    // Example: clips ending at 3,000,000, 7,000,000 and 10,000,000 µs. An end in
                    // the second clip moves to 6,999,999; an end in the third moves to 10,000,000.
                    long whereUs = videoClipManager.getClipEndTime(clipIndex) - (clipIndex == videoClipManager.getClipCount() - 1 ? 0 : 1);
                    success = timelineManager.moveItemTo(false, whereUs, item);
                } else {
                    success = timelineManager.moveItemTo(false, videoClipManager.getTotalDuration() + 10000L, item);
                }
            }
        }

        // A refused move shows the blocked message; the seek state is cleared either way.
        if (!success) {
            AppUtils.showMessageAsync(context, view.getViewResources().getString(R.string.blocked));
        }

        timelineManager.setSeekingIndex(-1);
        handler.removeCallbacks(hideTrackRunnable);
        view.setSeekingState(false);
    }

    @Override
    public void setAspectRatio(float aspectRatio) {
        // The preview rect follows the selected index and the ratio before the manager's ratio is
        // updated; an equal ratio is not written again.
        updatePreviewRect(view.getSelectedIndex(), aspectRatio);
        double ratio = aspectRatio;
        if (videoClipManager.getRatio() != ratio) {
            videoClipManager.setRatio(ratio);
        }
    }

    private void showFontLoader() {
        // Loaded and retrieved fonts are applied the same way to the manager, the emoji items and
        // the view; on failure the current typeface stays.
        new EmojiFontHelper(context, new EmojiFontHelper.TypefaceCallback() {
            @Override
            public void onLoaded(Typeface typeface) {
                graphicItemManager.setTypeface(typeface);
                graphicItemManager.applyTypefaceToEmojis();
                view.setTypeface(typeface);
            }

            @Override
            public void onRetrieved(Typeface typeface) {
                graphicItemManager.setTypeface(typeface);
                graphicItemManager.applyTypefaceToEmojis();
                view.setTypeface(typeface);
            }

            @Override
            public void onFailed(int code) {

            }
        });
    }

    public void setPlayMode(boolean mode) {
        // playMode is set before pausePlaybackAsync, because releasePlayer's extractor update
        // reads it to send the clip paths.
        playMode = mode;
        playModeActive = playMode;
        if (playMode) {
            pausePlaybackAsync(this::restoreAfterPlay);
        } else {
            // Leaving play mode runs the full onDestroy, then shows the bottom bar.
            onDestroy();
            view.showBottomBar();
        }

        // One second later the bottom bar is hidden in both cases.
        UiThreadUtils.postDelayed(this::refreshTrackState, TimeUnit.SECONDS.toMillis(1L));
    }

    private void restoreAfterPlay() {
        view.showBottomBar();
    }

    private void refreshTrackState() {
        view.hideBottomBar();
    }

    public void addCopiedItem(BaseItem copiedItem) {
        // The copy keeps the same start time. If the track has no room there, a message is shown
        // at the visible height plus 46 dp and nothing is added.
        if (!timelineManager.isItemAvailableAt(copiedItem, copiedItem.startTime)) {
            AppUtils.showMessageAtOffset(context, view.getViewResources().getString(R.string.can_not_add_item),
                    view.getVisibleHeight() + DimensionUtils.dpToPx(context, 46.0F));
            return;
        }

        // The copy, not the given item, is added, selected on the timeline and bounced.
        BaseItem baseItem = copiedItem.copy();
        graphicItemManager.addItem(baseItem);
        addSelectionBorder(baseItem, true);
        playItemBounce(baseItem);
    }

    public void onAddClipClicked() {
        // Taps less than 500 ms apart are dropped.
        if (ClickThrottle.create(500L).isClickTooFast()) return;
        Logger.logError(TAG, "点击AddClip按钮");
        TraceLog.log("VideoEditPresenter:btn_addClip");
        pausePlayback();
        view.showMenuPanel();
        currentClipIndex = getCurrentClipIndex();
        // The current clip, the append index and the playhead are passed to the selection screen.
        Bundle args = BundleBuilder.create().put("Key.Current.Clip.Index", currentClipIndex)
                .put("Key.Append.Clip.Index", getAppendClipIndex())
                .put("Key.Player.Current.Position", videoPlayer.getCurrentPosition())
                .build();
        view.showVideoSelection(args);
    }

    @Override
    public void onClipsChanged() {
        // Without a player the music is left unadjusted.
        if (videoPlayer == null) {
            return;
        }
        long newDurationUs = videoClipManager.getTotalDuration();
        // Each music clip is held to the new video length in the manager and the player, then the
        // clip durations update.
        for (AudioClip audioItem : audioClipManager.getAudioClips()) {
            AudioClipHelper.clampClipDuration(true, audioItem, newDurationUs);
            AudioClipHelper.deleteOrRestoreClip(videoPlayer,
                    audioItem, newDurationUs);
        }

        updateClipDurations();
    }

    public VideoClipMenuPresenter getClipTrackPresenter() {
        return clipTrackPresenter;
    }

    public VideoMovingCutDelegate getItemTrackPresenter() {
        return itemTrackPresenter;
    }

    public SelectBorderDecoration.SelectionCallback getBorderDecoration() {
        return itemTrackPresenter.getBorderCallback();
    }

    public void onPlayerTimeChanged(int currentProgress) {
        // Panels close, a debounced refresh is queued and the player refreshes at once; the
        // selection update follows 500 ms later.
        view.hidePreviewPanel();
        view.hideMenuPanel();
        onReset();
        videoPlayer.refresh();

        handler.postDelayed(() -> {
            presenterOnSeek(currentProgress);
        }, 500L);
        final long currentTimeUs = videoPlayer.getCurrentPosition();
        view.setTimeText(TimeUtils.formatTime(currentTimeUs));
    }

    private void presenterOnSeek(int currentProgress) {
        itemTrackPresenter.updateSelection(currentProgress);
    }

    /**
     * Sets the editor's player up: the player instance (a new one after a release) reports its
     * progress and states to this presenter and maps clip positions through the clip manager.
     */
    private void initEditor() {
        videoPlayer = VideoPlayerPresenter.getInstance();
        // Both fields hold the same instance.
        mVideoPlayer = videoPlayer;
        initPlayer();
        videoPlayer.setTimeMapper(new ClipPositionMapper(videoClipManager));
    }

    /**
     * The refresh onReset debounces: the tracks, the time texts and the frame follow the clips as
     * they are now.
     */
    private void refreshPlayerState() {
        timelineManager.refreshPanels();
        view.setTotalDuration(TimeUtils.formatTime(videoClipManager.getTotalDuration()));
        view.setTimeText(TimeUtils.formatTime(videoPlayer.getCurrentPosition()));
        videoPlayer.refresh();
    }

    /**
     * Edits and playback taps are refused without a player or while a seek has not settled.
     */
    private boolean isEditingBlocked() {
        return videoPlayer == null || videoPlayer.isSeeking();
    }

    /**
     * A load failure offers a retry unless the file is not there (4096) or too short (4110).
     */
    private boolean shouldShowRetry(int errorCode) {
        return errorCode != 4096 && errorCode != 4110;
    }

    /**
     * Hands the clip's property (its speed with its played part) to the player slot of the clip.
     */
    private void applyClipSpeed(int clipIndex) {
        MediaClip clip = videoClipManager.getClip(clipIndex);
        if (clip != null) {
            // Nothing is sent for an index with no clip.
            videoPlayer.updateClip(clipIndex, clip.toVideoClipProperty());
        }
    }

    /**
     * A clip's filter can be kept when it is none, the user has Pro, or it is a free filter (pro
     * type 0) of the filter list.
     */
    private boolean isValidMedia(FilterProperty filter) {
        if (filter == null || filter.isDefault() || BillingPreferences.isPro(context)) {
            return true;
        }
        // A filter that is not in the list is allowed.
        for (ImageFilterInfo info : FilterManager.getInstance().loadFilters(context)) {
            FilterProperty property = info.getFilterProperty();
            if (property.getType() == filter.getType()
                    && TextUtils.equals(property.getLookupPath(), filter.getLookupPath())) {
                return info.getProType() == 0;
            }
        }
        return true;
    }

    /**
     * A clip's transition can be kept when it is none, the user has Pro, or it is a free
     * transition (unlock type 0).
     */
    private boolean isValidMedia(OverlapInfo transition) {
        if (transition == null || !transition.isOverlapValid() || BillingPreferences.isPro(context)) {
            return true;
        }
        MediaMetadata metadata = TransitionManager.getInstance().findTransitionById(transition.getMode());
        // An id with no known transition is allowed.
        return metadata == null || metadata.getUnlockType() == 0;
    }

    /**
     * The clip callback's name for a change of the clips: the music is held to the video's length
     * again (onClipsChanged).
     */
    @Override
    public void onClipListChanged() {
        onClipsChanged();
    }

    private boolean canSaveVideo() {
        return true;
    }

    private static void throwIfFailed() throws Exception {
    }

    public void notifyPlayerReady() {

    }

    @Override
    public String getPresenterTag() {
        return "VideoEditPresenter";
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return false;
    }
}
