/*
 * Drives a preview screen for one local video through the shared VideoPlayerPresenter instance.
 * onCreate turns a path saved in the instance state into a Uri. initVideoInfo then reads the
 * file's metadata on an io thread, builds a MediaClip on the main thread, places it at index 0 of
 * the player, seeks to zero and starts playback before sizing the view. The player calls back into
 * onLayoutChanged and onProgress, which update the view's controls, title and progress, while the
 * seek bar listener and the toggle methods feed user input back through seekTo. Delayed runnables
 * posted through ThreadUtils show the controls or repeat a seek, and each new seek cancels the
 * pending ones first.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.widget.SeekBar;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.ErrorLogReporter;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.baseutils.utils.UriUtils;
import com.jalralin.instashot.ErrorCodeException;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.RectFitUtils;
import com.jalralin.instashot.ga.PreviewAnalytics;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.view.ImageCropView;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.PlayerUtils;
import com.jalralin.utils.TimeFormatter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 视频预览
 */
public class VideoPreviewPresenter extends BasePresenter<ImageCropView> implements VideoPlayer.ProgressListener, VideoPlayer.RenderListener {
    private final String TAG = "VideoPreviewPresenter";
    /**
     * Repeats the last dragged position 500 ms after a drag seek. One instance serves every such
     * seek, so only the latest position is kept.
     */
    private final ForceSeekRunnable forceSeekRunnable;
    /**
     * Enables the view's controls only if the player is paused when it runs. It is posted after
     * seeks and after playback starts.
     */
    private final Runnable showControlsRunnable;
    private MediaClip videoClip;
    private VideoPlayerPresenter videoPlayer;
    private long previousPosition = 0;
    /**
     * Player state recorded on pause or at the start of a drag and written into the saved state.
     * It starts at 3.
     */
    private int previousPlayState = 3;
    /**
     * Set to null by its own run, by toggleControls and by the start of a seek-bar drag.
     * toggleControls and updatePlayState test it for null to pick their branch.
     */
    private Runnable hideControlsRunnable;
    private boolean isSeeking = false;
    /**
     * Last position computed from a user drag. The value -1 means no drag has happened, which
     * onStopTrackingTouch checks before seeking.
     */
    private long seekPosition = -1;
    /**
     * Last position reported by onProgress. updatePlayState uses it to tell whether playback
     * stopped near the end.
     */
    private long currentPosition = -1;
    /**
     * Start of initialisation in milliseconds. The success and failure handlers subtract it to
     * report the elapsed time.
     */
    private long initStartTime = -1;
    /**
     * Kept so onDestroy can cancel a metadata load that is still running.
     */
    private Disposable initDisposable;

    public VideoPreviewPresenter(ImageCropView viewCallback) {
        super(viewCallback);
        forceSeekRunnable = new ForceSeekRunnable();
        showControlsRunnable = new Runnable() {
            @Override
            public void run() {
                if (videoPlayer.isPaused()) {
                    mView.setEnabledState(true);
                }
            }
        };
        hideControlsRunnable = new Runnable() {
            @Override
            public void run() {
                mView.setEnabledState(false);
                mView.setBorderVisible(false);
                mView.setLocked(false);
                hideControlsRunnable = null;
            }
        };
        // The player is a shared instance, so the filter is turned off and this presenter becomes
        // its render and progress listener. onDestroy undoes all three.
        videoPlayer = VideoPlayerPresenter.getInstance();
        videoPlayer.setFilterEnabled(false);
        videoPlayer.setRenderListener(this);
        videoPlayer.setProgressListener(this);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle bundle) {
        super.onCreate(intent, savedInstanceState, bundle);
        // The path comes only from savedInstanceState under this key, not from the intent or the
        // extra bundle. When it is absent, path stays null and is passed to UriUtils.fromPath as
        // is.
        String path = null;
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("Key.Video.Preview.Path");
        }
        initVideoInfo(UriUtils.fromPath(path));
    }

    @Override
    public void saveVideoState(Bundle state) {
        super.saveVideoState(state);
        if (videoPlayer != null) {
            // Saves the live position read from the player rather than the previousPosition field.
            state.putLong("mPreviousPosition", videoPlayer.getCurrentPosition());
            state.putInt("mPreviousPlayState", previousPlayState);
            AppLog.logError(TAG, "saveVideoState-mPreviousPosition=" + videoPlayer.getCurrentPosition());
            AppLog.logError(TAG, "saveVideoState-mPreviousPlayState=" + previousPlayState);
        }
    }

    @Override
    public void restoreVideoState(Bundle bundle) {
        super.restoreVideoState(bundle);
        // Defaults of -1 mark a bundle that holds neither value.
        previousPosition = bundle.getLong("mPreviousPosition", -1L);
        previousPlayState = bundle.getInt("mPreviousPlayState", -1);
        AppLog.logError(TAG, "restoreVideoState-mPreviousPosition=" + previousPosition);
        AppLog.logError(TAG, "restoreVideoState-mPreviousPlayState=" + previousPlayState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            // Records the state before pausing so saveVideoState can write it out.
            previousPlayState = videoPlayer.getState();
            videoPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending show and force-seek callbacks are removed and the metadata load is disposed
        // before the listener checks, so they cannot reach the view after destruction.
        ThreadUtils.removeCallbacks(showControlsRunnable);
        ThreadUtils.removeCallbacks(forceSeekRunnable);
        if (initDisposable != null) {
            initDisposable.dispose();
            initDisposable = null;
        }
        if (videoPlayer == null) {
            AppLog.logError(TAG, "processDestroy failed: mVideoPlayer == null");
            return;
        }
        videoPlayer.setRenderListener(null);
        videoPlayer.setProgressListener(null);
        // Turns the filter back on, undoing what the constructor set on the shared player, which
        // the editor goes on using.
        videoPlayer.setFilterEnabled(true);
    }


    /**
     * 初始化视频信息
     */
    private void initVideoInfo(final Uri uri) {
        if (uri == null) {
            AppLog.logError(TAG, "initVideoInfo failed: uri == null");
            return;
        }
        // For a player in state 0, the view is hidden until the clip is ready. The success handler
        // makes it visible again.
        if (videoPlayer.getState() == 0) {
            mView.setVisibleState(false);
            mView.setEnabledState(true);
        }
        AppLog.logError(TAG, "初始化视频信息");
        PreviewAnalytics.onInitStart();
        initStartTime = System.currentTimeMillis();
        // subscribeOn moves path resolution and getLocalVideoInfo to the io scheduler. observeOn
        // then runs clip creation and the result handlers on the main thread, because
        // createVideoClip drives the player. An exception thrown at any stage ends up in
        // handleInitError.
        initDisposable = Observable.create(
                new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> observableEmitter) throws Exception {
                        observableEmitter.onNext(AppUtils.getFilePathFromUri(mContext, uri));
                    }
                })
                .map(
                        new Function<String, VideoFileInfo>() {
                            @Override
                            public VideoFileInfo apply(String filePath) throws Exception {
                                return VideoPreviewPresenter.this.getLocalVideoInfo(filePath);
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(
                        new Function<VideoFileInfo, MediaClip>() {
                            @Override
                            public MediaClip apply(VideoFileInfo videoFileInfo) throws Exception {
                                return VideoPreviewPresenter.this.createVideoClip(videoFileInfo);
                            }
                        })
                .subscribe(new Consumer<MediaClip>() {
                    @Override
                    public void accept(MediaClip clip) throws Exception {
                        PreviewAnalytics.onInitSucceeded(System.currentTimeMillis() - initStartTime);
                        // Fits the view's crop rectangle to the clip's width-to-height ratio and
                        // sizes the view to that rectangle. The two labels start at 0 and at the
                        // clip duration.
                        Rect rect = RectFitUtils.fitToAspect(mView.getCropRect(), (float) clip.getRatio());
                        mView.setVisibleState(true);
                        mView.setSize(rect.width(), rect.height());
                        mView.setTitle(TimeFormatter.formatWithoutTenths(0));
                        mView.setPath(TimeFormatter.formatWithoutTenths(clip.getDuration()));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleInitError(throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                });
    }

    /**
     * 根据视频地址获取视频相关信息
     *
     * @param filePath 视频地址
     * @return 视频数据
     * @throws ErrorCodeException 异常
     */
    private VideoFileInfo getLocalVideoInfo(String filePath) throws ErrorCodeException {
        final VideoFileInfo fileInfo = new VideoFileInfo();
        fileInfo.setPath(filePath);
        AppLog.logError(TAG, "localPathMapVideoFileInfo: getVideoInfo start");
        // VideoEditor fills fileInfo in place and returns 1 on success. Any other value becomes
        // the exception's error code, which the Rx chain routes to handleInitError.
        int returnId = VideoEditor.getVideoInfo(mContext, filePath, fileInfo);

        //获取视频失败，提示错误
        if (returnId != 1) {
            AppLog.logError(TAG, "localPathMapVideoFileInfo failed: get video info failed");
            throw new ErrorCodeException(returnId, "GetVideoInfo Failed");
        }
        // Rejects a file with no video stream, with a width or height that is not positive, or
        // with a duration whose value times 1000 is under 500. For example, a duration of 0.4
        // gives 400 and fails with code 4353.
        if (!fileInfo.hasVideoStream() || fileInfo.getWidth() <= 0 || fileInfo.getHeight() <= 0 || fileInfo.getDuration() * 1000.0 < 500.0) {
            //视频文件不符合条件
            AppLog.logError(TAG, "localPathMapVideoFileInfo failed: Wrong video file");
            throw new ErrorCodeException(4353, "Wrong video file");
        }
        AppLog.logError(TAG, "localPathMapVideoFileInfo: getVideoInfo ok");
        return fileInfo;
    }

    /**
     * 创建视频片段
     *
     * @param fileInfo 视频数据
     */
    private MediaClip createVideoClip(VideoFileInfo fileInfo) {
        videoClip = new MediaClip();
        // Width over height as a float, so 1920 by 1080 gives about 1.78. A zero height cannot get
        // here, because getLocalVideoInfo rejects it.
        videoClip.setRatio(fileInfo.getWidth() / (float) fileInfo.getHeight());
        videoClip.setFileInfo(fileInfo);
        videoClip.setPositionMode(7);
        videoClip.setBlurLevel(-1);
        videoClip.resetPosition();

        //设置下一个视频位置（第一个）
        videoPlayer.setClipAt(videoClip, 0);
        // seekTo with hideControls true posts showControlsRunnable rather than a repeated seek.
        // The seek comes before play, so playback starts from position 0.
        seekTo(0L, true, true);
        videoPlayer.play();
        AppLog.logError(TAG, "视频相关信息：\n文件扩展名：" + FileUtils.getExtension(fileInfo.getPath()) + ", \n" + fileInfo);
        return videoClip;
    }

    /**
     * 初始化错误
     */
    private void handleInitError(Throwable throwable) {
        AppLog.logError(TAG, "初始化视频失败！");
        AppLog.logError(TAG, "consumerThrowable: throwable exception:" + throwable);
        PreviewAnalytics.onInitFailed(System.currentTimeMillis() - initStartTime);
        // An ErrorCodeException carries the code from getLocalVideoInfo, which is reported and
        // also sent in an error log. Any other throwable is reported as 4101. In both cases the
        // code is handed to the view's setRatio.
        if (throwable instanceof ErrorCodeException) {
            ErrorCodeException errorCodeException = (ErrorCodeException) throwable;
            PreviewAnalytics.onInitError(PlayerUtils.getErrorMessage(errorCodeException.getErrorCode()));
            if (errorCodeException.getErrorCode() == 4353) {
                AppLog.logError(TAG, "初始化视频失败：获取视频相关信息失败");
            }
            ErrorLogReporter.sendErrorLogAsync(mContext, new Exception("Fake Exception:Failed to init:" + errorCodeException.getErrorCode()), false, null, false);
            mView.setRatio(errorCodeException.getErrorCode());
        } else {
            PreviewAnalytics.onInitError(PlayerUtils.getErrorMessage(4101));
            mView.setRatio(4101);
        }
    }

    /**
     * 设置位置，同时开启Runnable
     */
    protected void seekTo(long position, boolean hideControls, boolean delayedPending) {
        if (videoPlayer == null) {
            return;
        }
        // Negative positions are dropped, which also keeps seekPosition's -1 value from reaching
        // the player.
        if (position < 0) {
            return;
        }
        // Cancels the pending show and force-seek runnables so only this seek's follow-up runs.
        ThreadUtils.removeCallbacks(showControlsRunnable);
        ThreadUtils.removeCallbacks(forceSeekRunnable);
        mView.setEnabledState(false);
        mView.setLocked(false);
        // Every seek in this class passes -1 as the first argument.
        videoPlayer.seek(-1, position, delayedPending);
        // A drag seek (hideControls false) schedules ForceSeekRunnable to seek to the same
        // position again 500 ms later, which then shows the controls 400 ms after that. Otherwise
        // the controls show 500 ms after the seek. A new seek removes both runnables first, so
        // rapid drags keep only the last position.
        if (!hideControls) {
            forceSeekRunnable.setPosition(position);
            ThreadUtils.postDelayed(forceSeekRunnable, 500);
        } else {
            ThreadUtils.postDelayed(showControlsRunnable, 500);
        }
    }

    /**
     * 重新播放
     */
    public void pausePlayback() {
        // Delegates to the player's restartPlayback, the same call onProgress makes when a looping
        // clip reaches its end.
        if (videoPlayer != null)
            videoPlayer.restartPlayback();
    }

    /**
     * 点击视频
     */
    public void togglePlayback() {
        if (videoPlayer == null) {
            return;
        }

        // Locks the view if the player is not paused, then switches between pause and play based
        // on isPlaying.
        if (!videoPlayer.isPaused()) {
            mView.setLocked(true);
        }
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        } else {
            videoPlayer.play();
        }
    }

    public void toggleControls() {
        if (videoPlayer == null) {
            return;
        }
        // While hideControlsRunnable is still pending, the view is locked unless flipped and the
        // border is shown unless cropping. Afterwards, the border and the lock are both on only
        // when not cropping. Either way the pending hide is cleared, so later calls always take
        // the second branch.
        if (hideControlsRunnable != null) {
            if (!mView.isFlipped())
                mView.setLocked(true);
            if (!mView.isCropping())
                mView.setBorderVisible(true);
        } else {
            boolean cropping = mView.isCropping();
            mView.setBorderVisible(!cropping);
            if (!cropping) {
                mView.setLocked(true);
            } else {
                mView.setLocked(false);
            }
        }
        ThreadUtils.removeCallbacks(hideControlsRunnable);
        hideControlsRunnable = null;
    }


    /**
     * 获取seek监听器
     */
    public SeekBar.OnSeekBarChangeListener getSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (videoClip == null) {
                    return;
                }
                if (fromUser) {
                    isSeeking = true;
                    // Maps the bar's progress onto the clip duration in integer arithmetic,
                    // multiplying first. For example, progress 25 on a duration of 8,000,000 gives
                    // 2,000,000. The title follows the drag, and the seek uses the repeated-seek
                    // path.
                    seekPosition = progress * videoClip.getDuration() / 100;
                    mView.setTitle(TimeFormatter.formatWithoutTenths(seekPosition));
                    seekTo(seekPosition, false, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing and setting isSeeking stop onProgress from moving the bar and title
                // during the drag.
                isSeeking = true;
                if (hideControlsRunnable != null) {
                    ThreadUtils.removeCallbacks(hideControlsRunnable);
                    hideControlsRunnable = null;
                }
                if (videoPlayer != null) {
                    previousPlayState = videoPlayer.getState();
                    videoPlayer.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The final seek passes true for both flags, so the controls reappear 500 ms
                // later. isSeeking is cleared only after that seek.
                if (seekPosition != -1) {
                    seekTo(seekPosition, true, true);
                    mView.setTitle(TimeFormatter.formatWithoutTenths(seekPosition));
                }
                isSeeking = false;
            }
        };
    }


    /**
     * 更新播放状态
     *
     * @param playState 状态
     */
    protected void updatePlayState(int playState) {
        // Only states 2, 3 and 4 change the view. In state 3, the border is hidden only once
        // hideControlsRunnable has been cleared.
        switch (playState) {
            case 2:
                mView.setLocked(true);
                mView.setAlpha(R.drawable.ic_video_play);
                break;
            case 3:
                mView.setLocked(false);
                mView.setEnabledState(false);
                if (hideControlsRunnable == null) {
                    mView.setBorderVisible(false);
                }
                mView.setAlpha(R.drawable.ic_pause);
                break;
            case 4:
                mView.setLocked(true);
                mView.setBorderVisible(true);
                mView.setAlpha(R.drawable.ic_video_play);
                break;
        }
        // In state 4, outside a drag, the crop is reset if the last reported position is within
        // 200,000 of the clip's end. For a duration of 10,000,000, the threshold is 9,800,000.
        if (playState == 4 && !isSeeking
                && videoPlayer != null && videoClip != null
                && currentPosition >= (videoClip.getDuration() - 200000)) {
            mView.resetCrop();
        }
    }

    /**
     * 根据播放状态更新控件显示
     *
     * @param playState 播放状态
     */
    @Override
    public void onLayoutChanged(int playState, int vw, int vh, int vsarDen) {
        if (videoPlayer == null) {
            return;
        }
        // updatePlayState runs first for every state. Then state 1 schedules the controls to show
        // after 500 ms, states 2 to 4 cancel that and disable the controls at once, and any other
        // value changes nothing more.
        updatePlayState(playState);
        switch (playState) {
            case 1:
                showControlsAfterPlay();
                break;
            case 2:
                hideControlsNow();
                break;
            case 3:
                hideControlsNow();
                break;
            case 4:
                hideControlsNow();
                break;
        }
    }

    private void showControlsAfterPlay() {
        // The same cancel, disable and post sequence as a non-drag seekTo, but without moving the
        // player.
        ThreadUtils.removeCallbacks(showControlsRunnable);
        ThreadUtils.removeCallbacks(forceSeekRunnable);
        mView.setEnabledState(false);
        mView.setLocked(false);
        ThreadUtils.postDelayed(showControlsRunnable, 500);
    }

    private void hideControlsNow() {
        ThreadUtils.removeCallbacks(showControlsRunnable);
        mView.setEnabledState(false);
    }


    @Override
    public void onProgress(long position) {
        // Returns early until a clip exists. syncPosition runs before the player's position is
        // read, and the argument is stored for updatePlayState's end check.
        if (videoClip == null) {
            return;
        }
        if (videoPlayer != null) {
            videoPlayer.syncPosition();
        } else {
            return;
        }
        currentPosition = position;
        // A looping player that has reached or passed the clip's duration is restarted.
        if (videoPlayer.getCurrentPosition() >= videoClip.getDuration() && videoPlayer.isLooping()) {
            videoPlayer.restartPlayback();
        }

        // Progress is a percentage of the duration, so position 3,000,000 of 12,000,000 gives 25.
        // It and the title change only when the user is not dragging and the player is not paused.
        if (!isSeeking && !videoPlayer.isPaused()) {
            mView.setRotation((int) (100 * position / videoClip.getDuration()));
            mView.setTitle(TimeFormatter.formatWithoutTenths(position));
        }
    }

    /**
     * Second seek issued after a drag seek. It runs only through the delayed post in seekTo, which
     * sets position just before posting.
     */
    private class ForceSeekRunnable implements Runnable {
        long position = 0L;

        void setPosition(long position) {
            this.position = position;
        }

        @Override
        public void run() {
            if (videoPlayer != null) {
                AppLog.logError(TAG, "forceSeekTo:" + position);
                videoPlayer.seek(-1, position, true);
                ThreadUtils.postDelayed(showControlsRunnable, 400);
            }
        }
    }

    @Override
    public String getPresenterName() {
        return TAG;
    }
}
