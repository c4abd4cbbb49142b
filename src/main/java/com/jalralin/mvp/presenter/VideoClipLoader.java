/*
 * Loads a media file from a Uri into a MediaClip and reports the outcome through ClipLoadListener.
 * loadClip chains an RxJava Single: resolveLocalPath and probeVideoInfo run on the io scheduler.
 * Then, on the main thread, checkVideoInfo filters the info, createMediaClip builds and
 * length-checks the clip, and onClipReady receives it. Failures at each stage are carried as
 * ErrorCodeException codes, and handleLoadError turns them into one onError call. Along the way
 * the loader records the source kind in preferences and sends analytics events.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.net.Uri;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.ErrorLogReporter;
import com.jalralin.baseutils.utils.EventTracker;
import com.jalralin.baseutils.utils.PathUtils;
import com.jalralin.exception.VideoTooShortException;
import com.jalralin.instashot.ErrorCodeException;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.ErrorCodes;
import com.jalralin.instashot.data.TrayServicePreferences;
import com.jalralin.instashot.ga.GaTracker;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.PlayerUtils;

import java.io.IOException;
import java.util.concurrent.Callable;

public class VideoClipLoader {
    private Context context;
    private ClipLoadListener listener;
    private final String logTag = "PlayerHelper";
    /**
     * -1 by default; a value of 1 sends every file through readBasicInfo, whatever its media type.
     */
    private int forcedMode = -1;
    /**
     * Lower duration bound used by createMediaClip's integer-division check.
     */
    private long minDurationUs = 1000000L;

    /**
     * onLoadStarted runs on the thread that calls loadClip. checkVideoInfo, onClipCreated,
     * onClipReady and onError run on the main thread.
     */
    public interface ClipLoadListener {
        void onClipReady(MediaClip clp);
        void onError(int errorCode);
        boolean checkVideoInfo(VideoFileInfo info);
        void onLoadStarted();
        void onClipCreated(MediaClip clp);
    }

    public VideoClipLoader(Context context, ClipLoadListener listener) {
        // Rejected up front because every stage of loadClip calls back into the listener.
        if (listener == null) {
            throw new IllegalArgumentException("listener parameter cannot be null");
        }
        this.context = context;
        this.listener = listener;
    }

    public VideoClipLoader(Context context, ClipLoadListener listener, int mode) {
        this(context, listener);
        this.forcedMode = mode;
    }

    public void loadClip(final Uri uri)
    {
        AppLog.logError(logTag, "initMediaClipInfo, uri="+uri);

        // Path resolution and probing run on Schedulers.io(). Everything after observeOn runs on
        // the Android main thread.
        io.reactivex.Single.fromCallable(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        return resolveLocalPath(uri);
                    }
                })
                .map(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object path) throws Exception {
                        return probeVideoInfo((String) path);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object disposable) throws Exception {
                        // doOnSubscribe sits below subscribeOn, so this runs synchronously on the
                        // caller's thread before any io work starts.
                        listener.onLoadStarted();
                    }
                })
                .filter(new io.reactivex.functions.Predicate<VideoFileInfo>() {
                    // Returning false ends the stream empty: neither subscribe consumer runs, so
                    // the listener gets no further callback for this Uri.
                    @Override
                    public boolean test(VideoFileInfo videoInfo) throws Exception {
                        return listener.checkVideoInfo(videoInfo);
                    }
                })
                .map(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object videoInfo) throws Exception {
                        return createMediaClip((VideoFileInfo) videoInfo);
                    }
                })
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object result) throws Exception {
                        MediaClip clip = (MediaClip) result;
                        if (clip != null) {
                            listener.onClipReady(clip);
                        } else {
                            AppLog.logError(logTag, "Initializing mediaClipInfo failed.");
                        }
                    }
                }, new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object throwable) throws Exception {
                        handleLoadError((Throwable) throwable);
                    }
                });
    }

    private String resolveLocalPath(Uri uri) {
        if (uri == null) {
            AppLog.logError(logTag, "initFileInfo failed: uri == null");
            throw new IllegalArgumentException("initFileInfo failed: uri == null");
        }

        // Tray save state is reset before the path lookup.
        TrayServicePreferences.clearSaveParamInfo(context);
        TrayServicePreferences.setSaveStarted(context, false);
        // Tries the file path lookup first, then the image-style lookup when that returns null.
        String path = AppUtils.getFilePathFromUri(context, uri);
        if (path == null) {
            path = AppUtils.imageUriToPath(context, uri);
            AppLog.logError(logTag, "fetcherImagePath, path="+path);
        }

        // Falls back to copying the Uri's content into a temp file. On IOException the path keeps
        // its earlier value, and the check at the end of the method then fails.
        if(!FileUtils.isValidPath(path)) {
            try {
                path = AppUtils.copyUriToTempCloudFile(context, uri);
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.logErrorWithThrowable(logTag, "copy file from uri failed, occur exception", e);
            }
            AppLog.logError(logTag, "copyFileFromUri, path="+path);
        }

        String videoUriSource;
        // Any non-null path is tagged as a file source, even one that is still invalid. The other
        // tags depend on the Uri's host app.
        if(path != null) {
            videoUriSource = "FileVideoSource";
        } else if(AppUtils.isGooglePhotosUri(uri)) {
            videoUriSource = "GooglePhotosOnlineVideo";
        } else if(AppUtils.isSnapchatUri(uri)) {
            videoUriSource = "SnapchatSource";
        } else {
            videoUriSource = "OtherVideoSource";
        }
        EventTracker.trackEvent(context, "initFileInfo", videoUriSource, "Start");
        AppPreferences.setVideoUriSource(context, videoUriSource);

        if(path != null) {
            GaTracker.logVideoSource(PathUtils.getExtension(path), "");
        } else {
            GaTracker.logVideoSource("Unknown", uri.toString());
        }

        // A missing or invalid path ends the load with code 4096, after the source has already
        // been tracked.
        if(path == null || !FileUtils.isValidPath(path)) {
            throw new ErrorCodeException(4096);
        }
        return path;
    }

    private VideoFileInfo probeVideoInfo(String path) {
        long startTime = System.currentTimeMillis();
        VideoFileInfo fileInfo;
        // getMediaType returning 0, or forcedMode 1, selects the header-only path; anything else
        // goes through VideoEditor.
        if(AppUtils.getMediaType(context, AppUtils.pathToUri(path)) == 0 || forcedMode == 1) {
            fileInfo = readBasicInfo(path);
        } else {
            fileInfo = probeWithEditor(path);
        }
        if(fileInfo != null) {
            // Load time is wall-clock milliseconds spent in whichever probe ran.
            fileInfo.setLoadTimeMs(System.currentTimeMillis() - startTime);
        }
        return fileInfo;
    }

    private VideoFileInfo readBasicInfo(String path) {
        try {
            VideoFileInfo fileInfo = new VideoFileInfo();
            fileInfo.setPath(path);
            fileInfo.setBasicInfoOnly(true);
            // The basic-info path stores fixed duration and frame-rate values of 4, and takes
            // rotation and size from the file via BitmapUtils.
            fileInfo.setDuration(4D);
            fileInfo.setFrameRate(4D);
            fileInfo.setSeekable(true);
            fileInfo.setRotation(BitmapUtils.readRotation(fileInfo.getPath()));
            ImageSize imageSize = BitmapUtils.readImageSize(fileInfo.getPath());
            fileInfo.setWidth(imageSize.getWidth());
            fileInfo.setHeight(imageSize.getHeight());
            return fileInfo;
        }catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading the header, including a null size, becomes code 12288.
            throw new ErrorCodeException(12288, ErrorCodes.getErrorName(12288));
        }

    }

    private VideoFileInfo probeWithEditor(String path) {
        VideoFileInfo fileInfo = new VideoFileInfo();
        fileInfo.setPath(path);
        int errorCode = VideoEditor.getVideoInfo(context, path, fileInfo);
        // A non-1 return from VideoEditor is passed on as the error code itself.
        if (errorCode != 1) {
            AppLog.logError(logTag, "onCreateVideoInfo failed: get video info failed");
            throw new ErrorCodeException(errorCode, "GetVideoInfo Failed");
        } else if (!fileInfo.isValid() || fileInfo.getWidth() <= 0 || fileInfo.getHeight() <= 0 || fileInfo.getDuration()*1000 < 500) {
            AppLog.logError(logTag, "onCreateVideoInfo failed: Wrong video file");
            throw new ErrorCodeException(4353, "Wrong video file");
        }
        EventTracker.trackEvent(context, "initVideoInfo", AppPreferences.getVideoUriSource(context), "Success");
        GaTracker.logVideoDuration(AppUtils.formatDurationRange((int) fileInfo.getDuration()));
        return fileInfo;
    }

    private MediaClip createMediaClip(VideoFileInfo fileInfo) {
        MediaClip newMediaClip = new MediaClip();
        // The float cast avoids integer division: 1920 by 1080 gives about 1.78 instead of 1.
        newMediaClip.setRatio(fileInfo.getWidth() / (float) fileInfo.getHeight());
        newMediaClip.setFileInfo(fileInfo);
        newMediaClip.setColorIndex(7);
        newMediaClip.setTextureId(-1);
        newMediaClip.updateDuration();
        // Integer division: 999,999 / 1,000,000 is 0 and is rejected with 4110, while 1,000,000
        // gives 1 and passes.
        if(newMediaClip.getDuration()/minDurationUs < 1) {
            AppLog.logError(logTag, "createMediaClip, Video is too short, duration="+newMediaClip.getDuration());
            com.crashlytics.android.Crashlytics.logException(new VideoTooShortException("Video is too short"));
            throw new ErrorCodeException(4110, "Video is too short");
        }
        // Only clips that pass the length check reach onClipCreated, and it fires before
        // onClipReady.
        listener.onClipCreated(newMediaClip);

        AppLog.logError(logTag, "视频相关信息：\n文件扩展名："+ PathUtils.getExtension(fileInfo.getPath())+", \n"+ fileInfo);

        GaTracker.logVideoCodec(fileInfo.getVideoCodec());
        // The video codec is always logged; the audio codec only when the file reports one.
        if (fileInfo.getAudioCodec() != null)
            GaTracker.logAudioCodec(fileInfo.getAudioCodec());
        return newMediaClip;
    }

    private void handleLoadError(Throwable throwable)
    {
        AppLog.logError(logTag, "初始化视频失败！");
        AppLog.logError(logTag, "consumerThrowable: throwable exception:" + throwable);

        // A throwable without a code, such as the NullPointerException RxJava raises when a mapper
        // returns null, is reported as 4101.
        if (!(throwable instanceof ErrorCodeException)) {
            EventTracker.trackError(context, "initFileInfo", AppPreferences.getVideoUriSource(context), "ERROR_LOAD_VIDEO_OTHER_EXCEPTION");
            listener.onError(4101);
            return;
        }
        ErrorCodeException errorCodeException = (ErrorCodeException) throwable;
        GaTracker.logLoadError(PlayerUtils.getErrorMessage(errorCodeException.getErrorCode()));
        EventTracker.trackError(context, "initFileInfo", AppPreferences.getVideoUriSource(context), PlayerUtils.getErrorMessage(errorCodeException.getErrorCode()));

        // 4353, the probe's wrong-file code, gets one extra log line; the handling is otherwise
        // the same as for other codes.
        if (errorCodeException.getErrorCode() == 4353) {
            AppLog.logError(logTag, "初始化视频失败：获取视频相关信息失败");
        }

        // An error report is sent for every coded failure before the listener hears about it.
        ErrorLogReporter.sendErrorLogAsync(context, new Exception("Fake Exception:Failed to init:" + errorCodeException.getErrorCode()), false, null, false);
        listener.onError(errorCodeException.getErrorCode());
    }
}
