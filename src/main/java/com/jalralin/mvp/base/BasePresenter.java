package com.jalralin.mvp.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.utils.EventBusUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of every presenter. The fragment that owns it (MvpFragment, MvpVideoFragment) drives the
 * lifecycle: onCreate, then onPresenterCreated, onRestoreInstanceState, onStart, onResume,
 * onSaveInstanceState, onPause, onStop and onDestroy; a recreated presenter also gets its saved
 * state at the start of onCreate, before the subclasses' onCreate bodies read it (VideoCutPresenter's
 * operation, AudioConvertPresenter's selection ...). The other names the presenters use are hooks
 * called from those: initFromIntent from onPresenterCreated, onSaveState/saveState/saveVideoState
 * from onSaveInstanceState, onRestoreState/restoreState/restoreVideoState from
 * onRestoreInstanceState, onDetach from onDestroy. Each field is kept under both of the names the
 * presenters use (view/mView, context/mContext ...), assigned together.
 */
public abstract class BasePresenter<V> {
    protected V view;
    protected V mView;
    protected Context context;
    protected Context mContext;
    protected Handler handler;
    protected Handler mHandler;
    protected EventBus eventBus;
    protected EventBus mEventBus;

    public BasePresenter(V view) {
        this.view = view;
        this.mView = view;
        this.context = InstashotApplication.getAppContext();
        this.mContext = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.mHandler = handler;
        this.eventBus = EventBusUtils.getDefault();
        this.mEventBus = eventBus;
    }

    /**
     * @param args the fragment's arguments
     * @param savedInstanceState the fragment's saved state, null on a first start
     */
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        AppLog.logError(getClassName(), "onCreate");
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Runs right after onCreate has run through every class of the presenter.
     */
    public void onPresenterCreated(Intent intent, Bundle args, Bundle savedInstanceState) {
        initFromIntent(intent, args, savedInstanceState);
    }

    public void initFromIntent(Intent intent, Bundle args, Bundle savedInstanceState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        onRestoreState(savedInstanceState);
        restoreState(savedInstanceState);
        restoreVideoState(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        onSaveState(outState);
        saveState(outState);
        saveVideoState(outState);
    }

    public void onRestoreState(Bundle savedInstanceState) {
    }

    public void restoreState(Bundle savedInstanceState) {
    }

    public void restoreVideoState(Bundle savedInstanceState) {
    }

    public void onSaveState(Bundle outState) {
    }

    public void saveState(Bundle outState) {
    }

    public void saveVideoState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        AppLog.logError(getClassName(), "onDestroy");
        onDetach();
    }

    public void onDetach() {
    }

    /**
     * Shows a banner ad in the container; the ad stand-in has none, so nothing is shown and the
     * runnable (run once a banner is up) never runs.
     */
    protected void showBanner(Activity adHost, ViewGroup container, String adUnitId, Runnable onShown) {
    }

    /**
     * The presenter's name for the log. A subclass overrides whichever of these names it uses;
     * each one falls back to the next, so the first of them sees every override.
     */
    public String getClassName() {
        return getPresenterName();
    }

    public String getPresenterName() {
        return getTag();
    }

    public String getTag() {
        return getPresenterTag();
    }

    public String getPresenterTag() {
        return getLogTag();
    }

    public String getLogTag() {
        return getTAG();
    }

    public String getTAG() {
        return getName();
    }

    public String getName() {
        return getClass().getSimpleName();
    }
}
