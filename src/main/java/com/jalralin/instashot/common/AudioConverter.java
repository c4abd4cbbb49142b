/*
 * Reads audio file info through VideoEditor and converts recorded audio into the app's sound
 * directory with an ffmpeg stream copy. convert runs loadAudioInfo on a new thread and posts the
 * outcome to the main looper; probeAudioInfo does the same through RxJava on the io scheduler.
 * Both tell the caller before the work starts and report the result on the main thread.
 * convertAudio builds an output path and an argument string joined by a separator absent from the
 * source, then runs it on the calling thread. md5 turns a string into a lowercase hex digest.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo2;
import com.jalralin.utils.AnalyticsUtils;
import com.jalralin.utils.AppUtils;

import java.io.File;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

public class AudioConverter {

    public interface AudioInfoCallback {
        void onStart();
        void onResult(VideoFileInfo2 info, int result);
    }

    public interface ConvertCallback {
        void onStartConvert();

        /**
         * info is null and errorCode nonzero when the recorded file cannot be read.
         */
        void onFinishConvert(VideoFileInfo2 info, int errorCode);
    }

    /**
     * Reads a freshly recorded file off the main thread and reports its info on the main thread.
     */
    public void convert(final Context context, final int action, final String path,
                        final ConvertCallback callback) {
        // onStartConvert runs on the calling thread before the worker starts. The handler is bound
        // to the main looper, so onFinishConvert runs on the main thread whatever thread called
        // convert.
        callback.onStartConvert();
        final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final VideoFileInfo2 info = loadAudioInfo(context, path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The error code is 0 when info was read and -1 when loadAudioInfo
                        // returned null.
                        callback.onFinishConvert(info, info != null ? 0 : -1);
                    }
                });
            }
        }, "AudioConvert").start();
    }

    public void probeAudioInfo(final Context context, final int action, final String path,
                               final AudioInfoCallback callback) {
        probeAudioInfoAsync(context, action, path, callback);
    }

    private void probeAudioInfoAsync(final Context context, final int action, final String path,
                                     final AudioInfoCallback callback) {
        if (null != callback) {
            callback.onStart();
        }
        io.reactivex.Observable.fromCallable(new Callable<VideoFileInfo2>() {
            @Override
            public VideoFileInfo2 call() throws Exception {
                return loadAudioInfo(context, path);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<VideoFileInfo2>() {
                       @Override
                       public void accept(VideoFileInfo2 info) throws Exception {

                           if (null != callback) {
                               // The action argument comes back as the result code, so the caller
                               // can tell which request this answers.
                               callback.onResult(info, action);
                           }

                           if (null == info) {
                               AppLog.logError("AudioConvertHelper",
                                        "getAudioFileInfo failed " + path);
                           } else {
                               AppLog.logError("AudioConvertHelper",
                                        "getAudioFileInfo success " + path);
                           }
                       }
               },
                new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        // Also reached when loadAudioInfo returns null, because RxJava 2's
                        // fromCallable turns a null value into an error; the callback then gets
                        // null info and 0 instead of action.
                        if (null != callback) {
                            callback.onResult(null, 0);
                        }
                        AppLog.logErrorWithThrowable("AudioConvertHelper",
                                "getAudioFileInfo failed, occur exception " + path, t);
                    }
                },
                new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                    }
                }
        );
    }

    public static VideoFileInfo2 loadAudioInfo(Context context, String path) {
        VideoFileInfo2 audioFileInfo = null;
        // Any Throwable from the engine, Errors included, is logged and turned into a null result,
        // so callers only need a null check.
        try {
            audioFileInfo = VideoEditor.getAudioInfo(context, path);
        } catch (Throwable e) {
            e.printStackTrace();
            AppLog.logErrorWithThrowable("AudioConvertHelper",
                    "getAudioInfo failed, occur exception", e);
        }
        if (audioFileInfo == null) {
            AppLog.logError("AudioConvertHelper",
                    "getAudioInfo failed, audioFileInfo == null");
            return null;
        }
        return audioFileInfo;
    }

    public static String convertAudio(Context context, String source, String ext) {
        try {
            long time = System.currentTimeMillis();

            char separator = '\n';
            // Picks the first candidate character not found in source, so the source path cannot
            // contain the argument separator. For a plain path such as /sdcard/a.aac that is '\n';
            // if every candidate occurs, '\n' is kept.
            char[] configs = new char[]{'\n', '\r', '\\', '\t', '|'};
            for (char config : configs) {
                int index = source.indexOf(config);
                if (index == -1) {
                    separator = config;
                    break;
                }
            }
            String result = buildOutputPath(context, source, ext);
            // The command copies the audio stream without re-encoding, applies the aac_adtstoasc
            // bitstream filter and overwrites any existing output because of -y.
            String cmd = buildFfmpegCommand(source, result, separator);
            VideoEditor exeSync = new VideoEditor();
            exeSync.setContext(context);
            // convertAudio waits for this return code, so it holds its caller for the whole
            // conversion.
            int retCode = exeSync.convert(0, cmd, separator, null);

            // A non-positive return code is reported and returns null, as a thrown exception does.
            if (retCode <= 0) {
                AnalyticsUtils.report(context, AnalyticsUtils.EVENT_CONVERT_FAILED);
                return null;
            }

            AppLog.logError("AudioConvertHelper", "Convert audio time " +
                    (System.currentTimeMillis() - time));
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            AppLog.logErrorWithThrowable("AudioConvertHelper",
                    "audioConvert failed, occur exception, source=" + source, e);
            return null;
        }
    }

    public static String buildOutputPath(Context context, String source, String ext) {
        // The output is the sound directory, plus the part of source that
        // StringUtils.getTextBetween takes between the path separator and a dot, followed by ext.
        // Nothing here adds a dot before ext.
        return AppUtils.getSoundDirectory(context) + File.separator
                + StringUtils.getTextBetween(File.separator, source, ".") + ext;
    }

    private static String buildFfmpegCommand(String input, String output, char separator) {
        String builder = "ffmpeg" + separator +
                "-i" + separator +
                input + separator +
                "-acodec" + separator +
                "copy" + separator +
                "-bsf" + separator +
                "aac_adtstoasc" + separator +
                "-y" + separator +
                output + separator;
        return builder;
    }

    public static String md5(String string) {
        String result;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset. If MD5 is unavailable, the decimal
            // String.hashCode is returned instead, which is not a hex digest.
            digest.update(string.getBytes());
            result = toHexString(digest.digest());
        } catch (Throwable th) {
            result = String.valueOf(string.hashCode());
        }
        return result;
    }

    private static String toHexString(byte[] source) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < source.length; i++) {
            // Masking with 0xFF makes the byte unsigned, and single digits get a leading zero:
            // byte -1 gives ff and byte 10 gives 0a. The 16 MD5 bytes therefore give 32
            // characters.
            String str = Integer.toHexString(source[i] & 0xFF);
            if (str.length() == 1) {
                sb.append('0');
            }
            sb.append(str);
        }
        return sb.toString();
    }
}
