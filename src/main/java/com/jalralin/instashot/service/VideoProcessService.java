package com.jalralin.instashot.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * The save service. It runs in its own process, is started and bound by the result page, and
 * hands its lifecycle and every message it receives (from the page through its Messenger, from
 * the save task and the engine through its handler) to its VideoServiceHandler.
 */
public class VideoProcessService extends Service {
    private VideoServiceHandler serviceHandler;
    private Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        serviceHandler = new VideoProcessHandler(this);
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                serviceHandler.dispatchMessage(msg);
            }
        };
        messenger = new Messenger(handler);
        serviceHandler.setClient(messenger, handler);
        serviceHandler.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return serviceHandler.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        serviceHandler.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        serviceHandler.onDestroy();
        super.onDestroy();
    }
}
