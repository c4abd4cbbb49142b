package com.jalralin.instashot.service;

import android.app.Service;
import android.content.Intent;
import android.os.Message;
import android.os.Process;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.R;
import com.jalralin.instashot.VideoResultActivity;
import com.jalralin.instashot.data.ServicePreferences;
import com.jalralin.instashot.data.VideoServicePreferences;
import com.jalralin.instashot.saver.HwVideoSaveTask;
import com.jalralin.instashot.saver.SaveCallback;
import com.jalralin.instashot.videoengine.VideoProject;

/**
 * The save service's job: runs the save of the project the result page stored
 * (ServicePreferences' save parameters) in a HwVideoSaveTask and tells the result page how it goes
 * - 12290 state (0 preparing, 1 saving, 2 finishing) and percent, 12291 the result (positive
 * success, negative the error code) - keeping the result and its end time in ServicePreferences
 * for a page that is not connected. A save that was started and not ended (the service was
 * killed) goes on from the frames already encoded when the service starts again.
 */
class VideoProcessHandler extends BaseVideoServiceHandler implements SaveCallback {
    private static final String TAG = "VideoProcessHandler";

    private HwVideoSaveTask saveTask;
    private boolean cancelled;

    VideoProcessHandler(Service service) {
        super(service);
    }

    @Override
    public void onCreate() {
        ServicePreferences.setServicePid(appContext, Process.myPid());
    }

    /**
     * Every start asks for the save; it runs when none is running and none has ended. The service
     * is started again after it was killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        callbackHandler.sendMessage(Message.obtain(callbackHandler, 12292));
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        cancelProcessing();
        ServicePreferences.clearServicePid(appContext);
    }

    /**
     * The app's screens were swiped away: a running save goes on in the foreground.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (inProgress && clientMessenger == null) {
            startForegroundMode();
        }
    }

    @Override
    public void handleSaveRequest(Message msg) {
        if (inProgress || ServicePreferences.getConvertResult(appContext) != -100
                || ServicePreferences.getSaveParamInfo(appContext) == null) {
            return;
        }
        callbackHandler.sendMessage(Message.obtain(callbackHandler, 8193));
    }

    /**
     * Starts the save. A save already started before (the service was killed during it) counts
     * one more try and goes on where it stopped; a new one starts from nothing.
     */
    @Override
    public void handleStartProcess(Message msg) {
        if (inProgress) {
            return;
        }
        VideoProject project = ServicePreferences.getSaveParamInfo(appContext);
        if (project == null) {
            return;
        }
        if (ServicePreferences.isSaveStarted(appContext)) {
            VideoServicePreferences.setSaveRetryTimes(appContext, VideoServicePreferences.getSaveRetryTimes(appContext) + 1);
        } else {
            ServicePreferences.setSaveStarted(appContext, true);
            ServicePreferences.clearConvertEndTime(appContext);
            VideoServicePreferences.setSaveRetryTimes(appContext, 0);
            VideoServicePreferences.clearLastProgress(appContext);
        }
        AppLog.logError(TAG, "start save, retry=" + VideoServicePreferences.getSaveRetryTimes(appContext));
        cancelled = false;
        inProgress = true;
        isIdle = false;
        processState = 0;
        progress = Math.max(0, VideoServicePreferences.getLastProgress(appContext));
        saveTask = new HwVideoSaveTask(appContext, this);
        saveTask.setHandler(callbackHandler);
        saveTask.execute(project);
        if (clientMessenger == null) {
            startForegroundMode();
        }
    }

    /**
     * 20481: arg1 the state, arg2 the percent.
     */
    @Override
    public void handleProgressUpdate(Message msg) {
        if (!inProgress) {
            return;
        }
        processState = msg.arg1;
        progress = msg.arg2;
        Message reply = Message.obtain(null, 12290);
        reply.arg1 = processState;
        reply.arg2 = progress;
        sendMessageToClient(reply);
        if (isForeground) {
            updateNotification(appContext);
        }
    }

    /**
     * 20483: the save ended, arg1 its result for the page (positive success, negative the error
     * code). A cancelled save reports nothing: the page that cancelled it is leaving.
     */
    @Override
    public void handleProgressTick(Message msg) {
        inProgress = false;
        saveTask = null;
        processState = -1;
        stopForegroundMode();
        isIdle = true;
        if (cancelled) {
            AppLog.logError(TAG, "save cancelled");
            return;
        }
        int result = msg.arg1;
        AppLog.logError(TAG, "save result " + result);
        ServicePreferences.setConvertResult(appContext, result);
        ServicePreferences.setConvertEndTime(appContext, System.currentTimeMillis());
        if (clientMessenger != null) {
            Message reply = Message.obtain(null, 12291);
            reply.arg1 = result;
            sendMessageToClient(reply);
        } else {
            showEndNotification(appContext, result > 0);
        }
    }

    /**
     * 20486: the engine has exited; a shown notification is brought up to date.
     */
    @Override
    public void handleProgressNotify(Message msg) {
        AppLog.logError(TAG, "engine exit " + msg.arg1);
        if (isForeground) {
            updateNotification(appContext);
        }
    }

    /**
     * 8200: the state and percent are sent to the page again.
     */
    @Override
    public void handleProgressQuery(Message msg) {
        AppLog.logError(TAG, "query: state=" + processState + ", progress=" + progress + ", inProgress=" + inProgress);
        Message reply = Message.obtain(null, 12289);
        reply.arg1 = processState;
        reply.arg2 = progress;
        sendMessageToClient(reply);
    }

    @Override
    public void handleCancelProcess(Message msg) {
        cancelProcessing();
    }

    @Override
    public void cancelProcessing() {
        if (saveTask != null) {
            cancelled = true;
            saveTask.forceRelease();
        }
        cancelSaving();
    }

    @Override
    public void onSaveStarted() {
        Message message = Message.obtain(callbackHandler, 20481);
        message.arg1 = 0;
        message.arg2 = progress;
        callbackHandler.sendMessage(message);
    }

    /**
     * The muxing (from 95 %) is shown as finishing.
     */
    @Override
    public void onProgressUpdate(int max, int progress) {
        Message message = Message.obtain(callbackHandler, 20481);
        message.arg1 = progress < 95 ? 1 : 2;
        message.arg2 = progress * 100 / max;
        callbackHandler.sendMessage(message);
    }

    /**
     * The task's 0 (saved) becomes 1 for the page, an error code its negation.
     */
    @Override
    public void onSaveFinished(int result) {
        Message message = Message.obtain(callbackHandler, 20483);
        message.arg1 = result == 0 ? 1 : -result;
        callbackHandler.sendMessage(message);
    }

    @Override
    public String getProgressText(int progress) {
        return appContext.getString(R.string.video_saving_notification_progress, progress);
    }

    @Override
    public String getFailureText() {
        return appContext.getString(R.string.video_conversion_failure);
    }

    @Override
    public String getSuccessText() {
        return appContext.getString(R.string.video_saving_notification_done);
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.icon_notification_saving;
    }

    @Override
    public int getResultIcon() {
        return R.drawable.icon_notification_result;
    }

    @Override
    public String getNotificationTitle() {
        return appContext.getString(R.string.app_name);
    }

    @Override
    public Class getNotificationActivity() {
        return VideoResultActivity.class;
    }
}
