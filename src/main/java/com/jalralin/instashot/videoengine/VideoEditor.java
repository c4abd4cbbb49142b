/*
 * Bridges Java to a native media library: it loads the libraries in a static block, parses the
 * native info string into VideoFileInfo2 or VideoFileInfo objects, and runs conversions. Callbacks
 * from native code arrive in updateProgress, appendInfo, notifyTransCodeResult and onExit.
 * updateProgress passes progress to the instance's listener or to the shared static Handler.
 * convert must store durationUs before native progress arrives, because updateProgress divides by
 * it.
 */
package com.jalralin.instashot.videoengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.DeviceUtils;
import com.jalralin.instashot.ErrorCodeException;
import com.jalralin.instashot.data.ClipSettings;
import com.jalralin.instashot.player.LibraryLoader;
import com.jalralin.instashot.util.CachedStringHolder;
import com.jalralin.instashot.videoengine.report.ErrorReporter;
import com.jalralin.instashot.videoengine.report.ExitReporter;
import com.jalralin.utils.VideoEditorAppendInfoException;
import com.jalralin.utils.VideoEditorSaveException;

import java.io.UnsupportedEncodingException;

@SuppressLint("InlinedApi")
public class VideoEditor {
    /**
     * Set by each load attempt; the info methods retry loading when it is false, cancel, isSaving,
     * copyAudio and getExtensionByCodecName throw instead, and release simply returns.
     */
    private static boolean librariesLoaded;

    /**
     * Shared by all instances; progress without a listener, transcode results and exit codes are
     * posted here as Messages.
     */
    private static Handler progressHandler;

    /**
     * Last whole percent posted to progressHandler, used to drop repeated values; convert resets
     * it to 0.
     */
    private int lastProgress = 0;
    private boolean progressEnabled = true;
    private Context context;
    private boolean converting;

    public static void setProgressHandler(Handler handler) {
        synchronized (VideoEditor.class) {
            VideoEditor.progressHandler = handler;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    static {
        loadNativeLibraries();
    }

    private static void loadNativeLibraries() {
        AppLog.logDebug("VideoEditor", "VideoEditor:loadNativeLibraries");
        librariesLoaded = LibraryLoader.loadLibraries();
    }

    public static boolean isLibraryLoaded() {
        return librariesLoaded;
    }

    /**
     * Total duration in microseconds set by convert; updateProgress divides by it.
     */
    private long durationUs;

    /**
     * Retries library loading once and throws ErrorCodeException 4355 if it still fails; a native
     * exception or a negative result part yields null.
     */
    public static VideoFileInfo2 getAudioInfo(Context context, String path) {
        AppLog.logDebug("VideoEditor", "VideoEditor::getAudioInfo");
        if (!librariesLoaded) {
            loadNativeLibraries();
            if (!librariesLoaded) {
                AppLog.logError("VideoEditor", "VideoEditor::getAudioInfo load Libraries failed");
                throw new ErrorCodeException(4355);
            }
        }

        String videoFileInfo;
        try {
            videoFileInfo = nativeGetVideoInfo(context, path);
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.reportVideoInfoFailure(e.getMessage());
            return null;
        }

        VideoFileInfo2 videoFileInfoPw = new VideoFileInfo2();
        videoFileInfoPw.setPath(path);
        // The native string is a list of key/value parts separated by '#'; each substring offset
        // is the key length plus one separator character, e.g. "result" has six letters, so
        // substring(7).
        String[] parts = videoFileInfo.split("#");
        for (String part : parts) {
            if (part.startsWith("result")) {
                int result = Integer.parseInt(part.substring(7));
                if (result < 0)
                    return null;

            } else if (part.startsWith("audioduration")) {
                // The value is taken as seconds and stored in microseconds: 2.5 becomes 2,500,000.
                double audioDuration = Double.parseDouble(part.substring(14)) * 1000 * 1000;
                videoFileInfoPw.setDuration(audioDuration);

            } else if (part.startsWith("iformat")) {
                String iformat = part.substring(8);
                videoFileInfoPw.setFormat(iformat);
            }
        }
        return videoFileInfoPw;
    }

    // 默认格式支持
    public static int getVideoInfo(Context context, String path, VideoFileInfo videoFileInfo) {
        AppLog.logDebug("VideoEditor", "VideoEditor::getVideoInfo");
        if (videoFileInfo == null) {
            AppLog.logError("VideoEditor", "VideoEditor::getVideoInfo videoFileInfo=null");
            return 4354;
        }

        if (!librariesLoaded) {
            loadNativeLibraries();
            if (!librariesLoaded) {
                AppLog.logError("VideoEditor", "VideoEditor::getVideoInfo load Libraries failed");
                return 4355;
            }
        }
        String videoFileInfoPw = "";
        try {
            videoFileInfoPw = nativeGetVideoInfo(context, path);
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.reportVideoInfoFailure(e.getMessage());
        }

        AppLog.logDebug("VideoEditor", "VideoEditor::getVideoInfo videoFilePath=" + path + ",  info:" + videoFileInfoPw);

        String[] parts = videoFileInfoPw.split("#");
        boolean bSupportVideo = false;
        boolean bSupportAudio = false;
        int result = -1;
        int videoWidth = 0;
        int videoHeight = 0;
        int rotation = 0;
        int videoGopSize = 0;
        int videoBitRate = 0;
        int audioBitRate = 0;
        double clipVideoDuration = 0;
        double audioDuration = 0;
        double duration = 0;
        double mediaStartTime = 0;
        double videoMediaStartTime = 0;
        double audioMediaStartTime = 0;
        boolean image = false;
        String audioCodec = null;
        String videoCodec = null;
        // Defaults for absent keys: fps falls back to 25, stream indices to -1, codecs to null and
        // numbers to 0.
        float fps = 25f;
        int audioTrackIndex = -1;
        int videoTrackIndex = -1;
        for (int i = 0; i < parts.length; i++) {
            // Each part takes the first matching prefix in this chain; no key here begins with
            // another key, so branch order does not change which one runs.
            if (parts[i].startsWith("result")) {
                result = Integer.parseInt(parts[i].substring(7));
            } else if (parts[i].startsWith("audiostreamindex")) {
                audioTrackIndex = Integer.parseInt(parts[i].substring(17));
            } else if (parts[i].startsWith("videostreamindex")) {
                videoTrackIndex = Integer.parseInt(parts[i].substring(17));
            }
            //获取视频时长
            else if (parts[i].startsWith("duration")) {
                duration = Double.parseDouble(parts[i].substring(9));
            }
            //获取视频旋转信息
            else if (parts[i].startsWith("rotate")) {
                rotation = Integer.parseInt(parts[i].substring(7));
            }
            //获取视频宽度
            else if (parts[i].startsWith("width")) {
                videoWidth = Integer.parseInt(parts[i].substring(6));
            }
            //获取视频高度
            else if (parts[i].startsWith("height")) {
                videoHeight = Integer.parseInt(parts[i].substring(7));
            }
            //获取视频编码
            else if (parts[i].startsWith("videocodec")) {
                videoCodec = parts[i].substring(11);
                bSupportVideo = true;
            } else if (parts[i].startsWith("audiocodec")) {
                audioCodec = parts[i].substring(11);
                bSupportAudio = true;
            } else if (parts[i].startsWith("fps")) {
                fps = Float.parseFloat(parts[i].substring(4));
            } else if (parts[i].startsWith("gopsize")) {
                videoGopSize = Integer.parseInt(parts[i].substring(8));
            } else if (parts[i].startsWith("videobitrate")) {
                videoBitRate = Integer.parseInt(parts[i].substring(13));
            } else if (parts[i].startsWith("audiobitrate")) {
                audioBitRate = Integer.parseInt(parts[i].substring(13));
            } else if (parts[i].startsWith("starttime")) {
                mediaStartTime = Double.parseDouble(parts[i].substring(10));
            } else if (parts[i].startsWith("videostarttime")) {
                videoMediaStartTime = Double.parseDouble(parts[i].substring(15));
            } else if (parts[i].startsWith("audiostarttime")) {
                audioMediaStartTime = Double.parseDouble(parts[i].substring(15));
            } else if (parts[i].startsWith("videoduration")) {
                clipVideoDuration = Double.parseDouble(parts[i].substring(14));
            } else if (parts[i].startsWith("audioduration")) {
                audioDuration = Double.parseDouble(parts[i].substring(14));
            } else if (parts[i].startsWith("iformat")) {
                String iformat = parts[i].substring(8);
                // An iformat of image2, or one containing "_pipe" or "gif", marks the source as an
                // image, which later fixes both duration and video duration at 1000.0.
                image = iformat.equals("image2") || iformat.contains("_pipe") || iformat.contains("gif");
            }
        }

        if (result < 0) {
            AppLog.logError("VideoEditor", "VideoEditor::getVideoInfo failed:" + videoFileInfoPw);
            return 4353;
        }

        int width = videoWidth;
        int height = videoHeight;
        // For 90 or 270 degrees the size is swapped to the displayed orientation: 1920x1080 with
        // rotate 90 is stored as width 1080, height 1920.
        if (rotation % 180 == 0) {
            width = videoWidth;
            height = videoHeight;
        } else {
            width = videoHeight;
            height = videoWidth;
        }
        videoFileInfo.setWidth(width);
        videoFileInfo.setHeight(height);

        // A missing, zero or over-long stream duration falls back to the container duration: with
        // duration 10.0, an audioduration of 10.2 becomes 10.0.
        if (audioDuration <= 0 || audioDuration > duration) {
            audioDuration = duration;
        }

        if (clipVideoDuration <= 0 || clipVideoDuration > duration) {
            clipVideoDuration = duration;
        }

        videoFileInfo.setDuration(image ? 1_000.0 : duration);
        videoFileInfo.setRotation(rotation);
        videoFileInfo.setStartTime(mediaStartTime);
        videoFileInfo.setVideoStartTime(videoMediaStartTime);
        videoFileInfo.setAudioStartTime(audioMediaStartTime);
        videoFileInfo.setVideoDuration(image ? 1_000.0 : clipVideoDuration);
        videoFileInfo.setAudioDuration(audioDuration);
        videoFileInfo.setHasAudio(bSupportAudio);
        videoFileInfo.setHasVideo(bSupportVideo);
        videoFileInfo.setAudioCodec(audioCodec);
        videoFileInfo.setVideoCodec(videoCodec);
        videoFileInfo.setFrameRate(fps);
        videoFileInfo.setGopSize(videoGopSize);
        videoFileInfo.setVideoBitRate(videoBitRate);
        videoFileInfo.setAudioBitRate(audioBitRate);
        videoFileInfo.setInfoString(videoFileInfoPw);
        videoFileInfo.setImage(image);
        videoFileInfo.setAudioStreamIndex(audioTrackIndex);
        videoFileInfo.setVideoStreamIndex(videoTrackIndex);
        return 1;
    }

    private static native String nativeGetVideoInfo(Context context, String path);

    public static native void getKeyFrameNearTime(long time);

    /**
     * 转码
     *
     * @param totalDuration 限制所写入的时长,单位:微秒
     * @param filePath      输出路径
     * @param type          格式简称
     * @param listener      进度回调
     */
    public int convert(long totalDuration, String filePath, char type, ProgressListener
            listener ) throws Exception {
        // Returns 0 without starting when converting is set. Otherwise it stores the duration and
        // listener that updateProgress reads during the native call. Any Throwable is wrapped in
        // VideoEditorSaveException, logged to Crashlytics, and mapped to -1.
        if (converting)
            return 0;
        lastProgress = 0;
        this.durationUs = totalDuration;
        this.progressListener = listener;
        try {
            return nativeConvert2(filePath, type);
        } catch (Throwable e) {
            e.printStackTrace();
            com.crashlytics.android.Crashlytics.logException(new VideoEditorSaveException(e));
            return -1;
        }
    }

    private native int nativeConvert(ClipSettings clipSettings) throws Exception;

    private native int nativeConvert2(String filePath, char type) throws Exception;

    /**
     * Throws IllegalStateException when loading failed, rather than retrying as the info methods
     * do.
     */
    public static boolean cancel() throws Exception {
        if (!librariesLoaded)
            throw new IllegalStateException("Libraries are  not loaded");
        return nativeCancel();
    }

    private static native boolean nativeCancel() throws Exception;

    public static boolean isSaving() throws Exception {
        if (!librariesLoaded)
            throw new IllegalStateException("Libraries are not loaded");
        return nativeIsSaving();
    }

    private static native boolean nativeIsSaving();

    private native void nativeInstallCrashHandler(String path);

    public static native byte[] nativeGenerateWaveformData(String path, long start, long end, int size);

    public static native void nativeCauseCrash();

    private static native String nativeGetExtensionByCodecName(String codecName);

    public static native int nativeSaveBitmapAsPng(Bitmap bitmap, String path, int format, int numOfLayers);

    private static native int nativeCopyAudio(String input, String out);

    private static native int nativeConcatFiles(String[] inputPaths, String outputPath);

    private static native long nativeGetNearKeyFrame(String path, long time);

    public static native int nativeOpenVideoFile(String videoPath, int width);

    public static native void nativeCloseVideoFile();

    public static native int nativeGetNextFrame(Bitmap bitmap);

    public static native long nativeSeekTo(long photoDuration);

    public static int copyAudio(String input, String out) {
        if (!librariesLoaded)
            throw new IllegalStateException("Libraries are not loaded");
        return nativeCopyAudio(input, out);
    }

    public static String getExtensionByCodecName(String codecName) {
        if (!librariesLoaded)
            throw new IllegalStateException("Libraries are not loaded");
        return nativeGetExtensionByCodecName(codecName);
    }


    public static native void nativeRelease();

    /**
     * Does nothing if loading failed; errors from the native release are printed and swallowed.
     */
    public static void release() {
        if (!librariesLoaded)
            return;
        try {
            nativeRelease();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Keep
    public void crashCallback(String param) {
    }

    /**
     * Receives progress as a fraction of durationUs, not a percent.
     */
    public interface ProgressListener {
        void onProgress(float percent);
    }

    private ProgressListener progressListener;

    /**
     * Scales progress by 1e6 against durationUs. Example: progress 5.0 with durationUs 10,000,000
     * gives 0.5 to the listener, or 50 to the handler.
     */
    @Keep
    public void updateProgress(double progress) {
        // This path is not clamped, so fractions above 1 pass through.
        if (progressListener != null) {
            progressListener.onProgress((float) (progress * 1e6 / durationUs));
        } else {
            if (progressHandler == null)
                return;

            // Capped at 100 and posted only when it differs from lastProgress, as message 20481
            // with arg1 1 and arg2 the percent. With durationUs 0 and positive progress the ratio
            // is infinite, which the cap turns into 100.
            int percent = (int) (progress * 100.f * 1000000 / durationUs);
            if (percent > 100)
                percent = 100;
            if (lastProgress != percent) {
                lastProgress = percent;
                Message message = Message.obtain();
                message.what = 20481;
                message.arg1 = 1;
                message.arg2 = lastProgress;
                progressHandler.sendMessage(message);
            }
        }
    }

    /**
     * Decodes native log bytes as UTF-8; undecodable or empty text is dropped, and anything else
     * is written to AppLog at the given level.
     */
    @Keep
    public static void appendInfo(byte[] data, int level) {
        String message = "";
        try {
            message = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        if (TextUtils.isEmpty(message))
            return;

        AppLog.writeLog(level, "native", message);

        // Level 8 messages go to ErrorReporter and Crashlytics, except those containing the
        // no-JPEG-data text, which are only logged.
        if (level == 8 && !message.contains("No JPEG data found in image")) {
            ErrorReporter.reportNativeError(message);
            com.crashlytics.android.Crashlytics.logException(new VideoEditorAppendInfoException(message));
        }

        // A message starting with exit_pro also reports an exit, using the value held by
        // CachedStringHolder.
        if (message.startsWith("exit_pro")) {
            ExitReporter.reportExit(CachedStringHolder.getValue());
        }
    }

    @Keep
    public void notifyTransCodeResult(int eventType) {
        // Nothing is posted without a handler or when DeviceUtils says transcode results are
        // ignored; otherwise message 20483 carries the event type in arg1.
        if (progressHandler == null || DeviceUtils.isTranscodeResultIgnored())
            return;
        Message message = Message.obtain(progressHandler, 20483);
        message.arg1 = eventType;
        progressHandler.sendMessage(message);
    }

    @Keep
    public static void onExit(int exitCode) {
        // Always logs; if a handler is set, it posts message 20486 with the exit code in arg1.
        AppLog.logError("VideoEditor", "onExit");
        if (progressHandler != null) {
            Message message = Message.obtain();
            message.what = 20486;
            message.arg1 = exitCode;
            progressHandler.sendMessage(message);
        }
    }
}
