/*
 * Contract between the video service and its handler: service lifecycle callbacks forwarded as-is,
 * one dispatchMessage entry point, a handler per message type, and hooks that supply the text,
 * icons, title and target activity for notifications.
 */
package com.jalralin.instashot.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

public interface VideoServiceHandler {
    void onCreate();

    int onStartCommand(Intent intent, int flags, int startId);

    void onDestroy();

    void onTaskRemoved(Intent rootIntent);

    void dispatchMessage(Message msg);

    /**
     * Supplies the client messenger and the handler that receives delayed messages.
     */
    void setClient(Messenger callback, Handler data);

    void handleStartProcess(Message msg);

    void handleSaveRequest(Message msg);

    void handleProgressUpdate(Message msg);

    void handleProgressTick(Message msg);

    void handleProgressNotify(Message msg);

    void handleProgressQuery(Message msg);

    void handleCancelProcess(Message msg);

    void cancelProcessing();

    String getProgressText(int progress);

    String getFailureText();

    String getSuccessText();

    int getNotificationIcon();

    int getResultIcon();

    String getNotificationTitle();

    Class getNotificationActivity();
}
