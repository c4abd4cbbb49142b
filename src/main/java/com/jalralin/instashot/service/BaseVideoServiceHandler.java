/*
 * Base for the handlers behind the video processing service: it routes each incoming message code
 * to a handler method, keeps the client's reply messenger, and builds the notifications shown
 * while work runs and when it ends. When a client connects, the service leaves foreground mode and
 * the client gets the current state and progress. When the client disconnects mid-job, the service
 * returns to foreground with an ongoing notification. The text, icons, title and activity in each
 * notification, and the start, cancel and progress handlers, come from the subclass through the
 * VideoServiceHandler methods.
 */
package com.jalralin.instashot.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.jalralin.baseutils.utils.DeviceUtils;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.EventTracker;
import com.jalralin.instashot.data.VideoServicePreferences;
import com.jalralin.instashot.videoengine.VideoEditor;

abstract class BaseVideoServiceHandler implements VideoServiceHandler {
    /**
     * Current progress; every notification draws it against a maximum of 100 and passes it to
     * getProgressText.
     */
    protected int progress;
    protected boolean isForeground = false;
    // While set, the service never switches to foreground mode.
    protected boolean isIdle;
    /**
     * When set, a client disconnect moves the service into foreground mode so the job keeps a
     * visible notification.
     */
    protected boolean inProgress;
    /**
     * Stored by setClient; nothing in this class reads it.
     */
    protected Messenger callbackMessenger;
    /**
     * Handler from setClient; scheduleDelayedUpdate posts to it, so setClient must run before that
     * message arrives or the post throws a NullPointerException.
     */
    protected Handler callbackHandler;
    /**
     * Reply messenger of the connected client: set from replyTo on connect and cleared on
     * disconnect or after a failed send.
     */
    protected Messenger clientMessenger;
    protected Service service;
    protected Context appContext;
    /**
     * Cached only for the converting notification, so later updates reuse one builder and change
     * only its text and progress.
     */
    protected NotificationCompat.Builder notificationBuilder;
    /**
     * Static, so all handler instances in the process share it; it is sent to each newly connected
     * client as arg1.
     */
    protected static int processState = -1;

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return 0;
    }

    BaseVideoServiceHandler(Service service) {
        this.service = service;
        this.appContext = service.getApplicationContext();
        this.isIdle = true;
    }

    /**
     * Builds the tap action for every notification: it opens getNotificationActivity with the
     * fromNotification extra set to true, so that activity can tell it was launched this way.
     */
    private PendingIntent createContentIntent(Context context) {
        Intent intent = new Intent(context, this.getNotificationActivity());
        intent.setFlags(4194304);
        intent.putExtra("fromNotification", true);
        return PendingIntent.getActivity(context, 0, intent, 134217728);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }

    /**
     * Cancels a save only if VideoEditor reports one is running; any exception is printed and
     * swallowed so the caller keeps going.
     */
    protected void cancelSaving() {
        try {
            if (VideoEditor.isSaving()) {
                VideoEditor.cancel();
                AppLog.logError("BaseVideoServiceHandler", "VideoProcess: Cancel SW Saving");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing when no client is attached. After a RemoteException the messenger is dropped,
     * so later messages are skipped until a client reconnects.
     */
    protected void sendMessageToClient(Message msg) {
        Messenger messenger = this.clientMessenger;
        if (messenger == null) {
            return;
        }

        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            this.clientMessenger = null;
            AppLog.logError("BaseVideoServiceHandler", "SendMessageToClient Error");
            EventTracker.logEvent(this.appContext, "BaseVideoServiceHandler", "sendMessageToClient", "RemoteException");
        }
    }

    @Override
    public void setClient(Messenger callback, Handler data) {
        this.callbackMessenger = callback;
        this.callbackHandler = data;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Each message code maps to exactly one handler; codes that are not listed are ignored.
        switch (msg.what) {
            case 8193:
                this.handleStartProcess(msg);
                break;
            case 8194:
                this.handleCancelProcess(msg);
                break;
            case 8195:
                this.handleClientConnected(msg);
                break;
            case 8196:
                this.handleClientDisconnected(msg);
                break;
            case 20481:
                this.handleProgressUpdate(msg);
                break;
            case 20483:
                this.handleProgressTick(msg);
                break;
            case 20486:
                this.handleProgressNotify(msg);
                break;
            case 8200:
                this.handleProgressQuery(msg);
                break;
            case 12292:
                this.handleSaveRequest(msg);
                break;
            case 8199:
                this.handleKillService(msg);
                break;
            case 8201:
                this.scheduleDelayedUpdate(msg);
        }

    }

    public void handleClientConnected(Message msg) {
        // With a client bound, the foreground notification is no longer needed, so it is removed
        // before the reply is sent.
        this.stopForegroundMode();
        AppLog.logError("BaseVideoServiceHandler", "VideoProcess:State=" + processState);
        this.clientMessenger = msg.replyTo;
        // The reply carries the shared process state in arg1 and the current progress in arg2.
        Message replyMsg = Message.obtain((Handler)null, 12289);
        replyMsg.arg1 = processState;
        replyMsg.arg2 = this.progress;
        this.sendMessageToClient(replyMsg);
    }

    public void handleClientDisconnected(Message msg) {
        this.clientMessenger = null;
        AppLog.logError("BaseVideoServiceHandler", "onClientDisconnected");
        if (this.inProgress) {
            this.startForegroundMode();
        }

    }

    /**
     * inProgress is cleared first so nothing treats the job as live while processing is cancelled,
     * the notification is removed and the service stops itself.
     */
    public void handleKillService(Message msg) {
        this.inProgress = false;
        AppLog.logError("BaseVideoServiceHandler", "MSG_REQ_VIDEO_PROCESS_KILL_SERVICE");
        this.cancelProcessing();
        this.stopForegroundMode();
        this.service.stopSelf();
    }

    public void scheduleDelayedUpdate(Message msg) {
        // Resets the stored save retry count to 5 before scheduling.
        VideoServicePreferences.setSaveRetryTimes(this.appContext, 5);
        // Re-posts to the callback handler after 3 seconds as a tick message with arg1 negated and
        // the original code in arg2; for example arg1 = 12 arrives as arg1 = -12, arg2 = 8201.
        Message newMsg = Message.obtain(this.callbackHandler, 20483);
        newMsg.arg1 = -msg.arg1;
        newMsg.arg2 = 8201;
        this.callbackHandler.sendMessageDelayed(newMsg, 3000L);
    }

    public Notification buildConvertingNotification(Context context, boolean alert) {
        // The builder, channel and static fields are set up once; later calls only refresh the
        // progress text, the bar and the sound settings.
        if (this.notificationBuilder == null) {
            PendingIntent contentIntent = this.createContentIntent(context);
            if (DeviceUtils.isAtLeastOreo()) {
                this.notificationBuilder = new NotificationCompat.Builder(context, "Converting");
                NotificationChannel channel = new NotificationChannel("Converting", "Converting", NotificationManager.IMPORTANCE_LOW);
                NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
                notificationManager.createNotificationChannel(channel);
            } else {
                this.notificationBuilder = new NotificationCompat.Builder(context);
            }

            this.notificationBuilder.setSmallIcon(this.getNotificationIcon()).setContentTitle(this.getNotificationTitle()).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setOngoing(true);
        }

        this.notificationBuilder.setContentText(this.getProgressText(this.progress)).setProgress(100, this.progress, false);
        // With alert, sound and vibration defaults apply; without it, defaults are cleared and the
        // sound is set to null so the update is silent.
        if (alert) {
            this.notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        } else {
            this.notificationBuilder.setDefaults(0);
            this.notificationBuilder.setSound(null);
        }

        AppLog.logError("BaseVideoServiceHandler", "buildConvertingNotification, mProgress=" + this.progress + ",hasSound=" + alert);
        return this.notificationBuilder.build();
    }

    /**
     * Unlike the converting notification, a new builder is made on every call. On Oreo and later,
     * the channel importance follows alert: default when alerting, low otherwise.
     */
    public Notification buildStartNotification(Context context, boolean alert) {
        PendingIntent contentIntent = this.createContentIntent(context);
        NotificationCompat.Builder notificationBuilder;

        if (DeviceUtils.isAtLeastOreo()) {
            notificationBuilder= new NotificationCompat.Builder(context, "Start");
            NotificationChannel channel = new NotificationChannel("Start", "Convert Start", alert ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
            notificationManager.createNotificationChannel(channel);
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }

        notificationBuilder.setSmallIcon(this.getNotificationIcon()).setContentTitle(this.getNotificationTitle()).setWhen(System.currentTimeMillis()).setOngoing(true).setContentIntent(contentIntent).setContentText(this.getProgressText(this.progress)).setProgress(100, this.progress, false);
        if (alert) {
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        } else {
            notificationBuilder.setDefaults(0);
            notificationBuilder.setSound(null);
        }

        AppLog.logError("BaseVideoServiceHandler", "buildStartNotification, mProgress=" + this.progress + ", hasSound=" + alert);
        return notificationBuilder.build();
    }

    /**
     * The result notification uses the result icon and the success or failure text. It always
     * plays the default sound and is not ongoing, so the user can dismiss it.
     */
    public Notification buildEndNotification(Context context, boolean success) {
        PendingIntent contentIntent = this.createContentIntent(context);
        NotificationCompat.Builder notificationBuilder;

        if (DeviceUtils.isAtLeastOreo()) {
            notificationBuilder= new NotificationCompat.Builder(context, "End");
            NotificationChannel channel = new NotificationChannel("End", "Convert Result", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
            notificationManager.createNotificationChannel(channel);
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }

        notificationBuilder.setSmallIcon(this.getResultIcon()).setContentTitle(this.getNotificationTitle()).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setContentText(success ? this.getSuccessText() : this.getFailureText()).setDefaults(Notification.DEFAULT_SOUND).setOngoing(false);
        return notificationBuilder.build();
    }

    public void showEndNotification(Context context, boolean success) {
        try {
            Notification notification = this.buildEndNotification(context, success);
            NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
            // Every notification from this app is cleared first, so the result replaces the
            // progress notification, which uses the same id. Failures are printed and ignored.
            notificationManager.cancelAll();
            notificationManager.notify(10000, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts a silent progress update under the same id as the foreground notification, so it
     * replaces that notification in place.
     */
    public void updateNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager)this.appContext.getSystemService("notification");
        notificationManager.notify(10000, this.buildConvertingNotification(context, false));
    }

    public void startForegroundMode() {
        AppLog.logError("BaseVideoServiceHandler", "startForeground");
        if (!this.isIdle) {
            NotificationManager notificationManager = (NotificationManager)this.appContext.getSystemService("notification");
            notificationManager.cancelAll();
            boolean hasSound = false;
            // Sound plays only while the stored notify count is still 0; the count is then set to
            // 1, so later foreground starts are silent.
            if (VideoServicePreferences.getNotifyCount(this.appContext) == 0) {
                VideoServicePreferences.setNotifyCount(this.appContext, 1);
                hasSound = true;
            }

            Notification notification = this.buildStartNotification(this.appContext, hasSound);
            // The same notification and id go to startForeground and to notify, so both show a
            // single entry, and isForeground records the switch.
            this.service.startForeground(10000, notification);

            notificationManager.notify(10000, notification);
            this.isForeground = true;
        }
    }

    public void stopForegroundMode() {
        AppLog.logError("BaseVideoServiceHandler", "stopForeground");
        if (!this.isIdle) {
            this.isForeground = false;
            // Passing true removes the foreground notification along with foreground status.
            this.service.stopForeground(true);
        }
    }
}
