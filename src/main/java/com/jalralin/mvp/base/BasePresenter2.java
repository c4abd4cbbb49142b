package com.jalralin.mvp.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jalralin.instashot.common.FixedTimeToPxDiff;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.mvp.presenter.VideoPlayerPresenter;

/**
 * Base of the helpers a presenter hands part of its screen to (sub-presenters, delegates): they
 * share the presenter's view and talk back to it through the callback C. The owning presenter
 * forwards its lifecycle (onStart ... onDestroy, state saving) to them. Each field is kept under
 * the names the helpers use for it, assigned together; timelineView is the editor's player.
 */
public abstract class BasePresenter2<V, C> {
    protected Context context;
    protected Context mContext;
    protected V view;
    protected V mView;
    protected C callback;
    protected C mCallback;
    protected C mContainerTask;
    protected Handler handler;
    protected Handler mHandler;
    protected MediaClipManager clipManager;
    protected MediaClipManager mVideoClipManager;
    protected VideoPlayerPresenter mVideoPlayer;
    protected VideoPlayerPresenter timelineView;
    protected FixedTimeToPxDiff timeToPxDiff;

    public BasePresenter2(Context context, V view, C callback) {
        this.context = context;
        this.mContext = context;
        this.view = view;
        this.mView = view;
        this.callback = callback;
        this.mCallback = callback;
        this.mContainerTask = callback;
        this.handler = new Handler(Looper.getMainLooper());
        this.mHandler = handler;
        this.clipManager = MediaClipManager.getInstance(context);
        this.mVideoClipManager = clipManager;
        this.mVideoPlayer = VideoPlayerPresenter.getInstance();
        this.timelineView = mVideoPlayer;
        this.timeToPxDiff = new FixedTimeToPxDiff(context);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * destroy is the other name of this step; a helper overrides either.
     */
    public void onDestroy() {
        destroy();
    }

    public void destroy() {
    }

    /**
     * Hooks of the timeline helpers: back to the resting state, and drop the selection border.
     */
    public void onReset() {
    }

    protected void releaseSelectBorder() {
    }
}
