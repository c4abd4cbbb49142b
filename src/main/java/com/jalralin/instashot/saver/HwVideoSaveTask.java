/*
 * Runs one video export on an AsyncTask background thread and returns an integer result code to a
 * SaveCallback on the main thread. encodeVideo checks the input files and may probe the encoder.
 * It then resumes from the last timestamp found in the output file, draws frames through a
 * FrameWriter, encodes them with the VideoEngine, and finally muxes the media. Progress, the
 * encode-finished flag, the software-encoder fallback and the freeze flag are stored in
 * preferences, so a restarted save can skip work already done. forceRelease sets a volatile flag
 * that the encode and mux loops check. runInBackground's finally block releases everything, partly
 * on a separate thread.
 */
package com.jalralin.instashot.saver;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalralin.baseutils.analytics.EventLogger;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.ErrorLogReporter;
import com.jalralin.baseutils.utils.EventTracker;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.ThrowableUtils;
import com.jalralin.instashot.ErrorCodeException;
import com.jalralin.instashot.data.ErrorCodes;
import com.jalralin.instashot.data.TrayServicePreferences;
import com.jalralin.instashot.data.VideoServicePreferences;
import com.jalralin.instashot.encoder.EncodeProbe;
import com.jalralin.instashot.encoder.EncodeSupport;
import com.jalralin.instashot.renderer.WatermarkRenderer;
import com.jalralin.instashot.util.EncodedFrameFileChecker;
import com.jalralin.instashot.videoengine.AudioClip;
import com.jalralin.instashot.videoengine.EncoderLogListener;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoEngine;
import com.jalralin.instashot.videoengine.VideoEngineException;
import com.jalralin.instashot.videoengine.VideoEngineLog;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.instashot.videoengine.report.Encode8Report;
import com.jalralin.utils.SaveEncodeException;
import com.jalralin.utils.SaveLogger;
import com.crashlytics.android.Crashlytics;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

//Hardware Video Save Task.
public class HwVideoSaveTask extends AsyncTask<VideoProject, Void, Integer> {
    private static final String TAG = "EncodeTask";

    private Context context;
    private SaveCallback listener = null;

    private VideoProject saveParams;
    private Timer progressTimer = null;
    /**
     * Ten-second watchdog started by encodeVideo. It is cancelled after the first encoded frame,
     * when encodeVideo goes straight to muxing, or in runInBackground's finally block; if it
     * fires, it only reports the delay.
     */
    private Timer initTimer;
    /**
     * Highest whole percentage reported so far. It starts at -1 so that a first update of 0 is
     * still reported, and encodeVideo overwrites it with the stored last progress so that a
     * resumed save never reports a lower value.
     */
    private int progress = -1;
    private Handler handler;
    /**
     * Guards releaseResources, which runs on a thread started by releaseEngine.
     */
    private final Object lock = new Object();
    private WatermarkRenderer watermarkRenderer;
    private BaseFrameWriter frameWriter;
    /**
     * Microsecond timestamp up to which the frame writer may draw. encodeFrame only ever raises
     * it; finishEncoding also raises it by one frame step on a timeout while the freeze flag is
     * set.
     */
    private long deadline;
    private VideoEngine videoEngine;
    /**
     * Written by forceRelease from the caller's thread and read by the save loops on the
     * background thread, so it must stay volatile.
     */
    private volatile boolean cancelled = false;
    private long lastProgressTime = -1;
    private boolean encodeStarted = false;
    /**
     * Forwards engine log lines to AppLog. It is installed through the class-level VideoEngineLog
     * setter each time a task is constructed.
     */
    private EncoderLogListener encoderLogListener =  new EncoderLogListener() {
        @Override
        public int onDebug(String tag, String msg) {
            return AppLog.d(tag, msg);
        }

        @Override
        public int onInfo(String tag, String msg) {
            return AppLog.i(tag,msg);
        }

        @Override
        public int onError(String tag, String msg) {
            return AppLog.e(tag,msg);
        }
    };

    public HwVideoSaveTask(Context ctx, SaveCallback callback) {
        context = ctx;
        listener = callback;
        VideoEngineLog.setListener(encoderLogListener);

        // Called only for its side effect, so that the holder exists for this context before
        // setHandler, muxMediaFile and releaseResources look it up.
        SaveThreadHolder.getInstance(ctx);
    }

    public void forceRelease() {
        // Only sets the flag. Encoding and muxing stop the next time finishEncoding's or
        // muxMediaFile's loop checks it, and the cleanup itself still runs in runInBackground's
        // finally block.
        AppLog.e(TAG, "forceRelease");
        cancelled = true;
        if (SaveThreadHolder.getInstance(context).getThread() != null && SaveThreadHolder.getInstance(context).getThread().isAlive()) {
            EventLogger.logEvent(
                    context, "SaveAudio", "Cancel");
        }
    }

    // Save Thread
    private int muxMediaFile(boolean finished) {
        // Muxes the encoded data into the output and returns 0 or a result code. When finished is
        // true, the encoder is stopped first and the encode-finished flag is stored, so a later
        // run can go straight to muxing through isEncodeFinished.
        if (cancelled) {
            return 5120;
        }
        if (videoEngine == null || saveParams == null) {
            return 6144;
        }

        long muxFinishedDuration = 0;
        long beginTime = System.currentTimeMillis();

        int errorNum = 0;
        int retCode = 0;
        final int MaxRetryNum = 3;

        try {
            // encodeVideo passes false when resuming a run whose encoding had already finished,
            // because that resume path never starts frame encoding.
            if (finished) {
                try {
                    videoEngine.stopEncode();
                    TrayServicePreferences.setEncodeFinished(context, true);
                } catch (Throwable e) {
                    AppLog.e(TAG, ThrowableUtils.getStackTrace(e));
                }
            }
            EncodedFrameFileChecker checker =null;
            boolean checkFailed = false;
            // Opening the output with the checker only confirms that it is readable; any failure
            // here ends the mux with 5644.
            try {
                checker = new EncodedFrameFileChecker(saveParams.outputPath);
                checker.open();
            } catch (IOException e) {
                e.printStackTrace();
                checkFailed = true;
            } catch (Exception e){
                e.printStackTrace();
                AppLog.e(TAG, ThrowableUtils.getStackTrace(e));
                checkFailed = true;
            }finally {
                if (checker != null) {
                    checker.close();
                }
            }
            if (checkFailed) {
                return 5644;
            }

            Thread thread = SaveThreadHolder.getInstance(context).getThread();
            if (thread != null) {
                if (thread.isAlive())
                    SaveLogger.reportThreadBusy();
                // Blocks until the save thread ends, so muxing never overlaps it; an
                // InterruptedException falls to the Throwable catch and gives 5643.
                thread.join();
            }

            // Each muxMedia call returns the duration muxed so far. The loop has no normal exit
            // other than cancellation: completion arrives as an EOFException, which is caught
            // below and leaves retCode at 0.
            while (!cancelled) {
                try {
                    muxFinishedDuration = videoEngine.muxMedia();
                    // Only consecutive failures count, so any successful call resets the retry
                    // budget.
                    errorNum = 0;
                } catch (VideoEngineException e) {
                    AppLog.e(TAG, ThrowableUtils.getStackTrace(e));
                    errorNum++;
                    int errorCode = e.getErrorCode();
                    AppLog.e(TAG, "ErrorCode=" + e.getErrorCode() + ", ErrorDesc=" + e.getErrMsg());
                    // These three codes are returned at once without a retry.
                    if (errorCode == 5645 ||
                            errorCode == 5646 ||
                            errorCode == 5647) {
                        TrayServicePreferences.setMuxSucceeded(context, false);
                        return errorCode;
                    }
                    else if (errorNum > MaxRetryNum)
                    {
                        TrayServicePreferences.setMuxSucceeded(context, false);
                        if (progress < 99)
                            retCode = 5644;
                        else
                            AppLog.e(TAG, "Exception after 99% saved");
                        SaveLogger.report(context, "MuxException");
                        return retCode;
                    }
                }

                // Maps the mux share into 95 to 100 percent; for example, half of the total gives
                // 0.5 * 5 + 95 = 97.5, shown as 97.
                updateProgress(SaveState.SAVE_STATE_MUX_MEDIA, (float) muxFinishedDuration / saveParams.totalDuration);
            }

        } catch (EOFException e) {
            AppLog.e(TAG, "Finished muxMediaFile");
        } catch (Throwable e) {
            AppLog.e(TAG, ThrowableUtils.getStackTrace(e));
            retCode = 5643;
        }

        AppLog.e(TAG, "muxMediaFile time:" + (System.currentTimeMillis() - beginTime));

        if (!cancelled) {
            // Only reports when the muxed duration ends more than 1,000,000 µs before the total
            // duration; the returned code is left unchanged.
            if (muxFinishedDuration < saveParams.totalDuration - 1000000) {
                AppLog.e(TAG, "muxMedia timestamp=" + muxFinishedDuration + ", TotalDuration=" + saveParams.totalDuration);
                SaveLogger.report(context, SaveLogger.MUX_TIMESTAMP_MISMATCH);
            }
        }

        return retCode;
    }

    /**
     * Releases the engine on the calling thread and swallows any error from it. The slower cleanup
     * runs on a new thread, so the up-to-one-second join in releaseResources does not delay the
     * return of runInBackground.
     */
    private void releaseEngine() {
        if (videoEngine != null) {
            try {
                videoEngine.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            videoEngine = null;
        }
        WaveformDrawable.getInstance().release();

        new Thread(new Runnable() {
            @Override
            public void run() {
                releaseResources();
            }
        }).start();
    }

    private void releaseResources() {
        // Runs under lock, so overlapping cleanups cannot release the renderer or the frame writer
        // twice.
        synchronized (lock) {
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }

            if (watermarkRenderer != null) {
                watermarkRenderer.release();
                watermarkRenderer = null;
            }

            if (SaveThreadHolder.getInstance(context).getThread() != null) {
                try {
                    // Waits at most 1000 ms for the save thread; after that, cleanup goes on
                    // regardless.
                    SaveThreadHolder.getInstance(context).getThread().join(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The frame writer may still be open here when finishEncoding returned 5390 or an
            // exception escaped; closeFrameWriter ignores null.
            closeFrameWriter();
        }
        AppLog.flush(true);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the main thread. reportResult does the work, so it can also be called directly.
        reportResult(result);
    }

    protected void reportResult(Integer result) {
        super.onPostExecute(result);
        AppLog.e(TAG, "HW Video Saving result = " + ErrorCodes.getErrorName(result));

        if (result == 5890) {
            SaveLogger.report(context, "InvalidParamDesc");
        }

        if (listener != null) {
            // Receives the integer from runInBackground unchanged: 0, a result code, or
            // Integer.MIN_VALUE when no frame was processed.
            listener.onSaveFinished(result);
        }
    }

    /**
     * Must be called before the task runs. encodeVideo calls handler.sendMessage when it resumes
     * straight at the mux step, and setupPipeline passes the handler to the frame writer.
     */
    public void setHandler(Handler h) {
        handler = h;
        VideoEditor.setProgressHandler(h);
        SaveThreadHolder.getInstance(context).setHandler(handler);
    }

    /**
     * Picks the percentage band in updateProgress. SAVE_STATE_CONVERT_AUDIO has no case of its own
     * there, so its fraction is used as a percentage without scaling.
     */
    enum SaveState {
        SAVE_STATE_CONVERT_VIDEO,
        SAVE_STATE_CONVERT_AUDIO,
        SAVE_STATE_MUX_MEDIA,
        SAVE_STATE_FFMPEG
    }

    /**
     * Turns a 0 to 1 fraction into a whole percentage in the band for the state: conversion fills
     * 0 to 95, muxing 95 to 100, and the ffmpeg state 0 to 100.
     */
    private void updateProgress(SaveState state, float progPct) {
        if (listener == null)
            return;

        switch (state) {
            case SAVE_STATE_CONVERT_VIDEO:
                progPct *= 95;
                break;
            case SAVE_STATE_MUX_MEDIA:
                progPct = progPct * 5 + 95;
                break;
            case SAVE_STATE_FFMPEG:
                progPct *= 100;
            default:
                break;
        }
        // Truncates the value; for example, 3.2 s encoded of 10 s gives 0.32 * 95 = 30.4, shown as
        // 30, and it is reported only if progress is still below 30.
        int totalProg = (int) progPct;

        if (totalProg > progress) {
            AppLog.e(TAG, "updateProgress:" + progPct + "," + progress);
            progress = totalProg;
            listener.onProgressUpdate(100, progress);
            VideoServicePreferences.setLastProgress(context, totalProg);
            lastProgressTime = System.currentTimeMillis();
            VideoServicePreferences.setNotifyCount(context, 0);
        } else if (System.currentTimeMillis() - lastProgressTime > 20000) {
            VideoServicePreferences.setLastProgress(context, progress);
        }
    }

    private Integer encodeVideo(VideoProject saveParams) {
        // Runs these steps in order: encoder probe, input checks, state restore, engine creation,
        // resume decision, frame encoding, then muxing. Returns the first nonzero code it meets.
        this.saveParams = saveParams;

        AppLog.e(TAG, "before doEncodeTest");

        AppLog.e(TAG, "before saveAudioToFile");
        checkEncoderSupport();

        int code = checkInputFiles();
        if (code != 0)
            return code;

        // read saved progress
        progress = VideoServicePreferences.getLastProgress(context);

        // Prepares the waveform singleton and shares the parameters with the save thread holder
        // before the engine starts; releaseEngine releases the waveform again.
        WaveformDrawable.getInstance().prepare(saveParams.clips, context, saveParams.width, saveParams.height, saveParams.displayParams);
        SaveThreadHolder.getInstance(context).setSaveParams(saveParams);

        startInitTimeout();

        AppLog.e(TAG, "before new VideoEngine");
        try {
            videoEngine = new VideoEngine();
            // The hardware encoder is requested only if it is enabled and no earlier attempt fell
            // back to software; the fallback is stored just below.
            videoEngine.setUseHardwareEncoder(TrayServicePreferences.isHardwareEncodeEnabled(context) && !VideoServicePreferences.isSoftwareEncoderUsed(context));
        } catch (Throwable e) {
            e.printStackTrace();
            return 5385;
        }

        AppLog.e(TAG, "before startEncodeWithAudio");
        // step 2: encode and mux media files
        int ret = videoEngine.startEncodeWithAudio(saveParams);
        if (ret != 0) {
            AppLog.e(TAG, "mVideoEngine startEncodeWithAudio returns " + ret + " desc=" + ErrorCodes.getErrorName(ret));
            return ret;
        } else {
            if (!videoEngine.isHardwareEncoder()) {
                // Stored so that every later attempt starts with the software encoder.
                VideoServicePreferences.setSoftwareEncoderUsed(context, true);
                AppLog.e(TAG, "Create ffmpeg encoder");
            } else {
                AppLog.e(TAG, "Create HW encoder");
            }
        }

        long timestamp = readLastTimestamp();
        if (timestamp < 0) {
            videoEngine.isHardwareEncoder();
        }

        // isEncodeFinished may throw ErrorCodeException(5391), which runInBackground turns into
        // the result.
        if (isEncodeFinished(timestamp)) {
            Message msg = Message.obtain(handler, 8208);
            handler.sendMessage(msg);

            if (!VideoServicePreferences.isSaveFinished(context))
                VideoServicePreferences.setSaveFinished(context, true);
            cancelInitTimeout();
            return muxMediaFile(false);
        } else {
            if ((ret = encodeFrames(saveParams, timestamp)) != 0) {
                if (ret == 5390) {
                    // A 5390 timeout while the stored retry count is 2 sets the freeze flag. The
                    // next run's finishEncoding then pushes the deadline forward on each timeout.
                    if (VideoServicePreferences.getSaveRetryTimes(context) == 2) {
                        VideoServicePreferences.setSaveFreezed(context, true);
                        EventLogger.logEvent(context, "SaveVideoFailed", "SaveFreezed");
                    }
                }
                return ret;
            }
        }

        // A shortfall of more than 200,000 µs is only logged as an event; muxing still goes ahead.
        if (saveParams.totalDuration > videoEngine.getEncodedDuration() + 200000) {
            EventLogger.logEvent(context, "SaveVideoFailed", "ClipNotFinished");
        }

        return muxMediaFile(true);
    }

    private int checkInputFiles() {
        // Returns the code for the first missing file: a clip's media file gives 6403, its
        // background file gives 6406, and an audio file gives 6404. Empty background or audio
        // paths are skipped, and empty lists give 0.
        for (VideoClip v : saveParams.clips) {
            if (!FileUtils.exists(v.getMediaInfo().getPath())) {
                AppLog.e(TAG, "InputVideoFile " + v.getMediaInfo().getPath() + " does not exist!");
                return 6403;
            }
            if (!TextUtils.isEmpty(v.getPath()) && !FileUtils.exists(v.getPath())) {
                AppLog.e(TAG, "InputBackgroundFile " + v.getPath() + " does not exist!");
                return 6406;
            }
        }

        for (AudioClip a : saveParams.audioTracks) {
            if (!TextUtils.isEmpty(a.path) && !FileUtils.exists(a.path)) {
                AppLog.e(TAG, "InputAudioFile " + a.path + " does not exist!");
                return 6404;
            }
        }

        return 0;
    }

    /**
     * Returns the last frame timestamp already written to the output, or 0 if the file cannot be
     * opened or read. A value of 0 means encoding starts from the beginning.
     */
    private long readLastTimestamp() {
        EncodedFrameFileChecker checker = null;

        long lastTimestamp = 0;
        try {
            checker = new EncodedFrameFileChecker(saveParams.outputPath);
            checker.open();
            lastTimestamp = checker.getLastTimestamp();
            if (lastTimestamp > 0) {
                // Restores the conversion progress of the resumed point; for example, 6 s of 12 s
                // gives 0.5 * 95 = 47.5, so 47.
                updateProgress(SaveState.SAVE_STATE_CONVERT_VIDEO, (float) lastTimestamp / saveParams.totalDuration);
            }
            AppLog.e(TAG, "lastTimestamp =" + lastTimestamp);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            lastTimestamp = 0;
        } catch (IOException e) {
            e.printStackTrace();
            lastTimestamp = 0;
        } catch (Exception e) {
            e.printStackTrace();
            lastTimestamp = 0;
        } finally {
            if (checker != null) {
                checker.close();
                checker = null;
            }
        }
        return lastTimestamp;
    }

    private boolean isEncodeFinished(long timestamp) {
        boolean ret = TrayServicePreferences.isEncodeFinished(context);

        // The stored flag is trusted only when both the saved progress and the resume timestamp
        // are positive; otherwise it is cleared, so encoding starts again.
        if (VideoServicePreferences.getLastProgress(context) <= 0 || timestamp <= 0) {
            TrayServicePreferences.setEncodeFinished(context, false);
            ret = false;
            AppLog.e(TAG, "isEncodeFinished wrong");
        }
        AppLog.e(TAG, "isEncodeFinished=" + ret + ", LastProgress=" + VideoServicePreferences.getLastProgress(context));
        if (ret) {
            // For example, with a total of 10,000,000 µs a last timestamp of 8,500,000 is below
            // 9,000,000, so this throws even though the flag says finished.
            if (timestamp < saveParams.totalDuration - 1000000)
                throw new ErrorCodeException(5391);
        }
        return ret;
    }

    private void startInitTimeout() {
        initTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                cancelInitTimeout();
                EventTracker.trackEvent(context, "SaveVideo", "InitializingTakesTooLong", "");
                ErrorLogReporter.sendErrorLogAsync(context, new Exception("InitializingTakesTooLong"), false, null, false);
            }
        };
        // Fires once after 10,000 ms on the Timer's own thread. It only reports the delay and does
        // not stop the save.
        initTimer.schedule(timerTask, 1000 * 10);
    }

    private void cancelInitTimeout() {
        if (initTimer != null) {
            initTimer.cancel();
            initTimer = null;
        }
    }

    private int encodeFrames(VideoProject saveParams, long timestamp) {
        // Builds the frame writer and watermark renderer that finishEncoding uses, so this call
        // must come first.
        int ret = setupPipeline(saveParams, timestamp);
        ret = finishEncoding(timestamp);
        return ret;
    }

    private void closeFrameWriter() {
        if (frameWriter != null) {
            try {
                frameWriter.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            frameWriter = null;
        }
    }

    private int finishEncoding(long timestamp) {
        // Drives the encode loop from the resume timestamp and returns 0, 5390 when the writer
        // stalled before the end, or Integer.MIN_VALUE when nothing was processed.
        long processedTimestamp = 0;
        int timeoutCount = 0;
        // The first deadline lets the writer draw one frame step past the resume point.
        deadline = timestamp + BaseFrameWriter.FRAME_STEP_US;
        boolean needFixFreeze = VideoServicePreferences.isSaveFreezed(context);
        frameWriter.setDeadline(deadline);

        // The loop ends when the writer finishes, when the task is cancelled, or after six
        // timeouts in a row, since a count of 6 fails the check.
        while (!cancelled && timeoutCount <= 5) {
            try {
                if (frameWriter.isFinished()) {
                    // The final frame is encoded at the total duration rather than at a writer
                    // timestamp.
                    encodeFrame(saveParams.totalDuration);
                    break;
                }

                frameWriter.waitForFrame();
                timeoutCount = 0;

                processedTimestamp = frameWriter.getProcessedTimestamp();
                encodeFrame(processedTimestamp);

                if (needFixFreeze) {
                    EventLogger.logEvent(context, "SaveVideoFailed", "FixSaveFreezed");
                    needFixFreeze = false;
                }
                cancelInitTimeout();
                timeoutCount = 0;
            } catch (InterruptedException e) {
                AppLog.e(TAG, ThrowableUtils.getStackTrace(e));
                e.printStackTrace();
            } catch (TimeoutException e) {
                AppLog.e(TAG, "TimeoutException processedTimestamp=" + processedTimestamp);
                e.printStackTrace();
                timeoutCount++;
                // In freeze mode, each timeout moves the deadline one frame further, so the writer
                // can move past a frame it is stuck on.
                if (needFixFreeze) {
                    deadline += BaseFrameWriter.FRAME_STEP_US;
                    frameWriter.setDeadline(deadline);
                }
                SaveLogger.logMessage("EncodeTask", "processedTimestamp=" + processedTimestamp);
            }
        }

        AppLog.e(TAG, "isCancelled =" + isCancelled());
        long encodedVideoDuration = videoEngine.getEncodedDuration();
        if (!cancelled) {
            if (Math.abs(encodedVideoDuration - saveParams.totalDuration) > 200000) {
                SaveLogger.report(context, SaveLogger.DURATION_MISMATCH);
            }
        }

        if (encodedVideoDuration > timestamp + 100000) {
            VideoServicePreferences.setNotifyCount(context, 0);
        }

        // A frozen run clears the flag only once it encoded at least one frame. A frozen run that
        // encoded nothing keeps the flag for the next attempt.
        if (!needFixFreeze) {
            if (VideoServicePreferences.isSaveFreezed(context)) {
                VideoServicePreferences.setSaveFreezed(context, false);
            }
        }

        // This compares the resume point with the end, not the processed time. The writer is not
        // released on this path and is closed later by releaseResources.
        if (!cancelled && !frameWriter.isFinished() && saveParams.totalDuration - timestamp > 200000) {
            AppLog.e(TAG, "isForceCancel =" + cancelled + "," + timestamp + ", " + timestamp);
            return 5390;
        }

        processedTimestamp = frameWriter.getProcessedTimestamp();
        // Reached on completion, cancellation or repeated timeouts that started near the end.
        // Finishes and frees the writer and renderer here.
        frameWriter.finish();
        frameWriter.release();
        frameWriter = null;

        if (watermarkRenderer != null) {
            watermarkRenderer.release();
            watermarkRenderer = null;
        }
        if (processedTimestamp == 0)
            return Integer.MIN_VALUE;
        return 0;
    }

    private void encodeFrame(long encodeTargetUs) {
        // engineFirst chooses which GL context is current while drawing. When it is false, the
        // writer draws in its own context and the engine's context is made current again before
        // presenting and encoding.
        boolean b = saveParams.engineFirst;
        if (b) {
            videoEngine.makeCurrent();
            frameWriter.renderFrame(encodeTargetUs);
        } else {
            frameWriter.makeCurrent();
            frameWriter.renderFrame(encodeTargetUs);
            videoEngine.makeCurrent();
        }
        frameWriter.presentFrame(encodeTargetUs);

        // advance the writer's deadline one frame ahead, capped slightly past the total duration
        long newDeadline = encodeTargetUs + BaseFrameWriter.FRAME_STEP_US;
        // For example, with a total of 5,000,000 µs, any target plus one step beyond that is
        // capped at 5,000,010.
        if (newDeadline > saveParams.totalDuration + 10) {
            newDeadline = saveParams.totalDuration + 10;
        }
        if (deadline < newDeadline) {
            deadline = newDeadline;
            frameWriter.setDeadline(deadline);
        }

        int ret = videoEngine.encodeFrame(encodeTargetUs);
        if (ret != 0) {
            // Escapes finishEncoding's loop, which catches only interrupts and timeouts, and
            // becomes the task result in runInBackground.
            throw new ErrorCodeException(ret);

        }
        logFrameEncode(encodeTargetUs, "Encode Frames " + encodeTargetUs);

        // Progress uses the engine's encoded duration, not the requested target.
        updateProgress(SaveState.SAVE_STATE_CONVERT_VIDEO, (float) videoEngine.getEncodedDuration() / saveParams.totalDuration);
    }

    private int setupPipeline(VideoProject saveParams,
                              long timestamp) {
        // The engine's context is made current before the writer is initialised.
        videoEngine.makeCurrent();
        frameWriter = new FrameWriter();
        frameWriter.setSoftwareEncode(!videoEngine.isHardwareEncoder());
        frameWriter.setVideoClips(saveParams.clips);
        frameWriter.setOverlayItems(saveParams.overlayItems);
        frameWriter.setOutputSize(saveParams.width, saveParams.height);
        frameWriter.init(context, handler);

        // A renderer is created only when the project has a watermark and none exists yet; the
        // writer receives the same renderer or null.
        if (watermarkRenderer == null && saveParams.watermark != null) {
            watermarkRenderer = new WatermarkRenderer(context);
            watermarkRenderer.setSoftwareEncode(!videoEngine.isHardwareEncoder());
            watermarkRenderer.setWatermark(saveParams.watermark);
            watermarkRenderer.setWatermarkParams(saveParams.watermarkParams);
            watermarkRenderer.prepare();
            watermarkRenderer.setOutputSize(saveParams.width, saveParams.height);
        }

        frameWriter.setWatermarkRenderer(watermarkRenderer);

        // A negative resume timestamp is clamped so that drawing starts at 0.
        frameWriter.setStartTimestamp(Math.max(0, timestamp));

        return 0;
    }

    private void logFrameEncode(long timestamp, String logString) {
        // Only frames within the first 1,000,000 µs are logged.
        if (timestamp < 1000 * 1000)
            AppLog.e(TAG, logString);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(VideoProject... savePara) {
        return runInBackground(savePara);
    }

    /**
     * Returns 5384 for a null array or a null first project. An empty array throws inside the try,
     * and that throw, like any other unexpected one, gives 5386. An ErrorCodeException gives its
     * own code.
     */
    protected Integer runInBackground(VideoProject... savePara) {
        AppLog.e(TAG, "HWVideoSave Start");
        int result = 0;
        try {
            if (listener != null)
                listener.onSaveStarted();

            if (savePara != null && savePara[0] != null) {
                result = encodeVideo(savePara[0]);
            } else {
                result = 5384;
            }
        } catch (ErrorCodeException e) {
            result = e.getErrorCode();
        } catch (Throwable e) {
            AppLog.e(TAG, "SaveThrowable:\n" + ThrowableUtils.getStackTrace(e));
            if (e.getMessage() != null && e.getMessage().contains("eglMakeCurrent")) {
                ErrorLogReporter.sendErrorLogAsync(context, new Exception("eglMakeCurrent failed"), false, null, false);
            }
            Crashlytics.logException(new SaveEncodeException(e));
            e.printStackTrace();
            result = 5386;
        } finally {
            // step 3: release all resources
            cancelInitTimeout();
            releaseEngine();
            AppLog.flush(true);
        }

        return result;
    }

    private void checkEncoderSupport() {
        // Probes only while the stored success-fix flag is false and a listener is set.
        if (listener == null)
            return;

        if (!TrayServicePreferences.isEncode8SuccessFix(context)) {
            long beginTime = System.nanoTime();
            // The attempt count is stored before probing, so an attempt that never returns still
            // counts. From the fourth attempt on, the probe is skipped and the fixed value 4096 is
            // used instead.
            int failedCount = TrayServicePreferences.getEncode8CheckedTimeOutCount(context) + 1;
            TrayServicePreferences.setEncode8CheckedTimeOutCount(context, failedCount);
            int encode = 4096;
            if (failedCount > 3)
                encode = 4096;
            else {
                EncodeProbe mEncodeProbe = new EncodeProbe();
                encode = mEncodeProbe.probe();
            }
            if (EncodeSupport.isSuccess(encode)) {
                TrayServicePreferences.setEncode8SuccessFix(context, true);
                saveEncoderSettings(encode);

                int[] range = EncodeSupport.getSize(encode);
                String size = "width:" + range[0] + " height:" + range[1];
                AppLog.e(TAG, "checkEncode8: Success " + size);
                Encode8Report.report("Success", size, (System.nanoTime() - beginTime) / 1000000);
            } else if (EncodeSupport.isTimeOut(encode)) {
                String size = "width:16 height:16";
                if (failedCount < 3) {
                AppLog.e(TAG, "checkEncode8: Time Out " + size);
                Encode8Report.report("Time Out", size, (System.nanoTime() - beginTime) / 1000000);
                } else {
                    TrayServicePreferences.setEncode8SuccessFix(context, true);
                }
                saveEncoderSettings(encode);
            }
        }
    }

    private void saveEncoderSettings(int encode) {
        // Stores an fps mode of 256 or 512 and a dimension mode of 2, 8 or 512, testing 2 before
        // 8. A result that is not a success stores 512 and 16.
        if (EncodeSupport.isSuccess(encode)) {
            if (EncodeSupport.isFpsCompatible(encode)) {
                TrayServicePreferences.setEncodeFpsMode(context, 256);
            } else {
                TrayServicePreferences.setEncodeFpsMode(context, 512);
            }

            if (EncodeSupport.isDimenAlign2(encode)) {
                TrayServicePreferences.setEncodeDimenMode(context, 2);
            } else if (EncodeSupport.isDimenAlign8(encode)) {
                TrayServicePreferences.setEncodeDimenMode(context, 8);
            } else {
                TrayServicePreferences.setEncodeDimenMode(context, 512);
            }
        } else {
            TrayServicePreferences.setEncodeFpsMode(context, 512);
            TrayServicePreferences.setEncodeDimenMode(context, 16);
        }
    }

}
