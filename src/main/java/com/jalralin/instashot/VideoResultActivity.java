/*
 * Shows the progress of a video save that runs in a separate VideoProcessService, then the result
 * page once it finishes. The activity starts and binds the service and exchanges Messenger
 * messages with it; ResultHandler sends progress messages to updateSaveProgress and result
 * messages to handleSaveResult followed by onSaveStatus. The save result is kept in mSaveResult,
 * where -100 means no result yet. It is also read from and written to preferences, so a result
 * produced while no instance was attached is picked up in onCreate or onResume. Success shows the
 * thumbnail, share controls, a compression card and possibly an interstitial ad; failure shows a
 * dialog with retry paths. Back, cancel and home actions stop or unbind the service and route to
 * the edit screen or the main screen.
 */
package com.jalralin.instashot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralin.advertisement.card.NativeCardAdManager;
import com.jalralin.advertisement.interstitial.AdType;
import com.jalralin.advertisement.interstitial.InterstitialAdManager;
import com.jalralin.advertisement.interstitial.InterstitialConfig;
import com.jalralin.baseutils.analytics.EventLogger;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.FragmentAnimUtils;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.baseutils.utils.VideoShareUtils;
import com.jalralin.exception.CollectStartVideoSaveServiceExecption;
import com.jalralin.exception.StartVideoSaveServiceExeception;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.SaveEventUtil;
import com.jalralin.instashot.data.TrayServicePreferences;
import com.jalralin.instashot.fragment.utils.FragmentChecks;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.instashot.fragment.VideoPreviewFragment2;
import com.jalralin.instashot.ga.AnalyticsTracker;
import com.jalralin.instashot.service.VideoProcessService;
import com.jalralin.instashot.thumbnail.ThumbnailLoader;
import com.jalralin.instashot.tracker.PageTracker;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.mvp.presenterimpl.VideoResultPresenter;
import com.jalralin.mvp.view.ProgressView;
import com.jalralin.resultpage.BaseResultPresenter;
import com.jalralin.resultpage.VideoResultSharePresenter;
import com.jalralin.utils.AnalyticsLogger;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.DeviceUtils;
import com.jalralin.utils.DialogUtils;
import com.jalralin.utils.FileUtils;
import com.jalralin.utils.LogUtils;
import com.jalralin.utils.ReportUtils;
import com.jalralin.utils.SaveFreezeReporter;
import com.jalralin.utils.SaveUtils;
import com.jalralin.utils.ViewUtils;
import com.crashlytics.android.Crashlytics;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Passes itself to its presenter as the ProgressView, so the presenter drives this page through
 * that interface.
 */
public class VideoResultActivity extends BaseResultActivity<ProgressView, VideoResultPresenter> implements ProgressView {
    /**
     * Project loaded from AppPreferences by refreshVideoInfo; it is null when nothing is stored,
     * and most uses check for that before reading fields.
     */
    protected VideoProject mVideoInfo;
    private Dialog mCancelDialog;

    /**
     * mService is set in onServiceConnected and cleared on disconnect or unbind, and sendToService
     * drops messages while it is null. mReplyToService wraps mHandler, is created once on the
     * first connection, and is passed as replyTo so the service answers into ResultHandler.
     */
    private Messenger mService, mReplyToService;
    private ResultHandler mHandler;

    /**
     * -100 is the "no result yet" sentinel; a positive value is success, and a negative value is
     * failure carrying the negated error code.
     */
    private int mSaveResult = -100;

    /**
     * Start time in milliseconds, set in onCreate; the debug toast subtracts it from the finish
     * time to show the saving duration.
     */
    private long mSaveTicket = 0;
    /**
     * True from a successful bindService call until unbindSaveService or a disconnect clears it;
     * it keeps the connection from being bound twice and keeps unbindService from running when
     * nothing is bound.
     */
    private boolean mScheduledServiceBind = false;
    /**
     * Set once the user deletes the source clip from the result card; it is kept across recreation
     * and makes the card show the deleted-original state.
     */
    private boolean orgVideoDeleted;
    /**
     * mSaveProgress and mSaveFileSize are captured from compressView in showResultCard and
     * reapplied by showDeletedOrigCard, so the compressed bar keeps its values after the original
     * is deleted or the activity is recreated.
     */
    private int mSaveProgress;
    private String mSaveFileSize;

    /**
     * Stays -1 until the first progress message arrives; freeze reports and cancel analytics use
     * it to tell whether any progress was seen.
     */
    private int mLastProgress = -1;

    private NotificationManager mNotificationManager;

    /**
     * Becomes true once an error state has been shown. After that bindSaveService does nothing and
     * handleSaveErrorCode opens no further dialogs.
     */
    private boolean showErrorReport = false;

    protected boolean mIsVideoSaveCompleted = false;
    /**
     * checkSaveFrozen, posted 30 seconds after each determinate progress update and removed when a
     * result arrives or saving is cancelled.
     */
    private Runnable mSaveTimeout;
    /**
     * When true, back actions go to the main screen instead of the edit screen. It is set after
     * the source is deleted, or when the source size reads as zero in showResultCard.
     */
    private boolean m_Returning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate runs; the method returns early on this flag after the base
        // class has built the page.
        if (isLaunchedFromNotification() && !isTaskRoot()) {
            finishRequested = true;
        }

        if (isTaskRoot()) {
            AppLog.logError(TAG, "task root");
        }

        AppLog.logError(TAG, "VideoResultActivity::onCreate " + this + ", " + savedInstanceState);

        // Keeps the display on during the save; onSaveStatus clears the flag once a real result
        // arrives.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);

        // Opened from a notification into a task where this is not the root activity: every
        // notification is cleared and this instance closes without binding anything.
        if (isLaunchedFromNotification() && !isTaskRoot()) {
            NotificationManager manager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
            manager.cancelAll();
            finish();
            AppLog.logError(TAG, "Finish task");
            return;
        }

        if (finishRequested) {
            return;
        }

        // Forces a fresh read of the project, because an instance may be recreated after the
        // stored project has changed.
        refreshVideoInfo(true);
        mSaveTicket = System.currentTimeMillis();
        // The project's savePath is used only when no output path is set yet.
        if (mVideoInfo != null && TextUtils.isEmpty(outputPath)) {
            outputPath = mVideoInfo.savePath;
        }
        // May pick up a result that finished while no page was attached; handleSaveResult records
        // it here, and onResume later drives the UI through onSaveStatus.
        loadSaveResult();

        progressLayout.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.icon_cancel);
        resultLayout.setVisibility(View.GONE);

        progressView.setVisibility(View.VISIBLE);

        ViewUtils.setVisibleOrGone(titleText, true);
        titleText.setText(getString(R.string.video_sharing_progress_title1));
        setSaveControlsEnabled(false);
        setSaveControlsVisible(false);

        // Must exist before bindSaveService, because onServiceConnected wraps mHandler in the
        // reply messenger.
        mHandler = new ResultHandler(this);
        // Stored as one Runnable instance so removeCallbacks can find the exact object that
        // postDelayed queued.
        mSaveTimeout = this::checkSaveFrozen;

        // May show draft dialogs and switch the page to the failure state; a true result also
        // stops bindSaveService from binding.
        showErrorReport = checkSaveResultState();

        handleStartTracking(savedInstanceState);

        // Save parameters are stored for the service only when the draft passed the checks.
        if (!showErrorReport && mVideoInfo != null) {
            TrayServicePreferences.setSaveParamInfo(this, mVideoInfo);
        }

        // A failed bind is reported three seconds later on the main thread; the page still stays
        // in its progress state.
        if (!bindSaveService()) {
            ThreadUtils.runOnMainThreadDelayed(() -> reportServiceStartError(), 3000L);
        }
    }

    /**
     * Records a non-fatal exception in Crashlytics and the app log, so a failed service start can
     * be found in crash reporting.
     */
    private static void reportServiceStartError() {
        final String errorId = "Collect startService execption";
        CollectStartVideoSaveServiceExecption exception = new CollectStartVideoSaveServiceExecption(errorId);
        AppLog.logError(TAG, exception.getMessage());
        Crashlytics.logException(exception);
    }

    private boolean isLaunchedFromNotification() {
        return getIntent().getBooleanExtra("fromNotification", false);
    }

    /**
     * True only on a fresh creation with the extra set, so an activity recreated from saved state
     * does not log the save start again.
     */
    private boolean hasSendStartExtra(Bundle savedInstanceState) {
        return savedInstanceState == null
                && getIntent().getBooleanExtra("Key.Send.Video.Save.Start", false);
    }

    /**
     * Nothing is logged when there is no project or an error is already shown. The redo start is
     * logged on every fresh creation, and the save start only when the launching intent requested
     * it.
     */
    private void handleStartTracking(Bundle savedInstanceState) {
        if (mVideoInfo != null && !showErrorReport) {
            if (hasSendStartExtra(savedInstanceState)) {
                SaveEventUtil.logSaveStart(this);
            }
            if (savedInstanceState == null) {
                SaveEventUtil.logRedoStart(this);
            }
        }
    }

    /**
     * Returns true when the page should stay in an error state. A completed save defers to
     * checkDraftValid. Otherwise a non-zero presenter code shows the corruption dialog, and a zero
     * code with an invalid draft shows the invalid-draft dialog and becomes 4868. Example: code 0
     * with isDraftValid false gives 4868, so onDraftError and onSaveFailure run and the method
     * returns true.
     */
    private boolean checkSaveResultState() {
        if (showErrorReport) {
            return true;
        }

        int code = mPresenter.getDraftErrorCode(mVideoInfo);
        if (mIsVideoSaveCompleted) {
            return checkDraftValid();
        }

        if (code != 0) {
            showDraftCorrupted(code);
        } else if (mVideoInfo != null && !mPresenter.isDraftValid(mVideoInfo)) { // check draft validation
            reportDraftError();
            code = 4868;
        }

        if (code != 0) {
            mPresenter.onDraftError();
            onSaveFailure();
        }
        return code != 0;
    }

    /**
     * Once a save has completed, returns true only when the presenter asks for a return to main;
     * the draft is then cleared and the page leaves.
     */
    private boolean checkDraftValid() {
        boolean result = mPresenter.shouldReturnToMain(mVideoInfo);
        if (result) {
            clearDraftAndExit();
            mPresenter.onReturnToMain();
        }
        return result;
    }

    private void reportDraftError() {
        mPresenter.onDraftInvalid();
        DialogUtils.showInvalidDraftDialog(this, mPresenter.getDraftInvalidInfo(mVideoInfo));
    }

    private void showDraftCorrupted(int errorCode) {
        showErrorDialog(getString(R.string.draft_corrupted));
        mPresenter.onDraftCorrupted(errorCode);
    }

    private void clearDraftAndExit() {
        mPresenter.clearDraft();
        returnToMainActivity();
    }

    /**
     * The dialog cannot be dismissed without OK, which clears the draft and goes to the main
     * screen. Any failure building or showing it is only printed.
     */
    private void showErrorDialog(String errorInfo) {
        try {
            new AlertDialog.Builder(this)
                    .setMessage(errorInfo)
                    .setCancelable(false)
                    .setPositiveButton(StringUtils.capitalize(getString(R.string.ok)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearDraftAndExit();
                        }
                    }).show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when no progress message has arrived for 30 seconds. Nothing is reported before the
     * service is connected. The report type depends on whether any progress was seen at all.
     */
    private void checkSaveFrozen() {
        if (mIsNewClient || mService == null) {
            return;
        }
        EventLogger.logEvent(this, "save_video_freezed", "" + mLastProgress);
        if (mLastProgress == -1) {
            SaveFreezeReporter.reportFrozenBeforeProgress();
        } else {
            SaveFreezeReporter.reportFrozenDuringProgress();
        }
        SaveFreezeReporter.upload(this, SaveFreezeReporter.FREEZE_TAG + " " + mLastProgress);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.logError(TAG, "onResume pid=" + Process.myPid());

        // A stored result is applied on every resume; onSaveStatus itself ignores -100.
        loadSaveResult();
        if (outputPath != null) {
            onSaveStatus(mSaveResult);
        }

        // The saved workspace is cleared unless the user chose to keep drafts.
        if (!AppPreferences.isKeepDraft(this)) {
            AppPreferences.setVideoWorkspace(this, null);
        }

        // mSaveResult = -100表示没保存完成
        if (mSaveResult == -100) {
            // With no result yet, the page makes sure it is bound and asks the service with
            // message 8195 to reply to ResultHandler. If not connected yet, sendToService drops
            // this request and onServiceConnected sends its own.
            bindSaveService();
            Message message = Message.obtain(null, 8195);
            message.replyTo = mReplyToService;
            sendToService(message);
        }

        if (mNotificationManager == null) {
            mNotificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        }
        // Failures while clearing notifications are only printed, so resuming continues.
        try {
            mNotificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        uploadCrashLog();

        // The ad task is posted one second after each resume until it has run once; onPause
        // removes it, so it runs only if the page stays in front for a full second.
        if (!delayedAdShown && mHandler != null) {
            if (mDelayedAdTask == null) {
                mDelayedAdTask = new DelayedAdTask();
            }
            mHandler.postDelayed(mDelayedAdTask, 1000);
        }
    }

    /**
     * Static so ResultHandler can call it with the activity it got from its weak reference. The
     * result is stored first, then bookkeeping runs, then the UI updates.
     */
    private static void handleServiceMessage(Message msg, VideoResultActivity activity) {
        activity.mSaveResult = msg.arg1;
        activity.handleSaveResult(msg.arg1);
        activity.onSaveStatus(msg.arg1);
        activity.uploadCrashLog();
    }

    /**
     * A cached result wins. Otherwise the tray preference result is used once: it sets the
     * completion flag from its sign, runs handleSaveResult, and is cleared. If that is empty, the
     * AppPreferences copy written by handleSaveResult is used. Example: tray value 1 sets
     * mIsVideoSaveCompleted, handles success, clears the tray value, and later calls return the
     * cached 1.
     */
    private int loadSaveResult() {
        if (mSaveResult != -100) {
            return mSaveResult;
        }
        mSaveResult = TrayServicePreferences.getConvertResult(this);
        if (mSaveResult != -100) {
            mIsVideoSaveCompleted = mSaveResult > 0;
            handleSaveResult(mSaveResult);
            TrayServicePreferences.clearConvertResult(this);
        } else {
            mSaveResult = AppPreferences.getSaveVideoResult(this);
        }
        return mSaveResult;
    }


    /**
     * Reopens the edit screen with CLEAR_TOP and finishes this page. isNeed2Save is true when the
     * save did not complete, and the retry extra shows whether a dialog button started this. The
     * ad card is released one second later on the main thread.
     */
    private void openEditPage(boolean fromButton) {
        ThreadUtils.runOnMainThreadDelayed(() -> hideResultAdCard(), 1000L);

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, VideoEditActivity.class);
        intent.putExtra("isNeed2Save", !mIsVideoSaveCompleted);
        intent.putExtra("Key.Retry.Save.Video", fromButton);
        intent.putExtra("Key.From.Result.Page", true);
        startActivity(intent);

        finish();
    }

    /**
     * Hides the ad card if it exists and releases the shared native card ad.
     */
    private void hideResultAdCard() {
        if (resultCardLayout != null) {
            resultCardLayout.setVisibility(View.GONE);
        }
        NativeCardAdManager.getInstance().release();
    }

    /**
     * Loads the project only if none is held, clears the draft, then opens the edit screen when a
     * project exists, or the main screen otherwise.
     */
    @Override
    protected void onBackAfterSave(boolean fromButton) {
        // - 如果有可编辑的工程
        refreshVideoInfo(false);
        mPresenter.clearDraft();
        if (mVideoInfo != null) {
            openEditPage(fromButton);
        } else {
            // 返回首页
            returnToMainActivity();
        }
    }

    /**
     * These keys must match the ones read in onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsVideoSaveCompleted", mIsVideoSaveCompleted);
        outState.putBoolean("IsOrgVideoDeleted", orgVideoDeleted);
        outState.putInt("mSaveProgress", mSaveProgress);
        outState.putString("mSaveFileSize", mSaveFileSize);
        outState.putBoolean("mIsReturn2MainActivity", m_Returning);
        outState.putBoolean("mIsShowErrorReport", showErrorReport);
    }

    /**
     * Android calls this after onStart, so onCreate ran with the field defaults; the restored
     * values here are what onResume and later handlers see.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mIsVideoSaveCompleted = savedInstanceState.getBoolean("mIsVideoSaveCompleted", false);
        orgVideoDeleted = savedInstanceState.getBoolean("IsOrgVideoDeleted", false);
        // A missing key reads as 0, which showDeletedOrigCard treats as no stored progress.
        mSaveProgress = savedInstanceState.getInt("mSaveProgress");
        mSaveFileSize = savedInstanceState.getString("mSaveFileSize");
        m_Returning = savedInstanceState.getBoolean("mIsReturn2MainActivity", false);
        showErrorReport = savedInstanceState.getBoolean("mIsShowErrorReport", false);
    }

    @Override
    protected VideoResultPresenter createPresenter(ProgressView view) {
        return new VideoResultPresenter(view);
    }

    /**
     * Unbinding on stop lets the started service keep running without this page; onResume binds
     * again. Any Throwable from the base onStop is only printed.
     */
    @Override
    protected void onStop() {
        if (!finishRequested) {
            ReportUtils.append("VideoResultActivity:onStop");
            unbindSaveService();
        }
        try {
            super.onStop();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * state 0 shows an indeterminate bar, state 1 a percentage, and state 2 an indeterminate
     * final-step title. mLastProgress is updated for every message, even while cancelling.
     * Example: state 1 with progress 42 sets the bar to 42, titles it with 42%, and restarts the
     * 30-second freeze timer.
     */
    private void updateSaveProgress(int state, int progress) {
        if (progressView == null)
            return;
        mLastProgress = progress;
        switch (state) {
            case 0:
                if (!mCancelling) {
                    progressView.setIndeterminate(true);
                    titleText.setText(getString(R.string.video_sharing_progress_title1));
                }
                break;
            case 1:
                if (mCancelling) {
                    break;
                }

                // Switches to determinate only once; the first progress message after an
                // indeterminate phase does the switch.
                if (progressView.isIndeterminate()) {
                    progressView.setIndeterminate(false);
                }

                progressView.setProgress((float) progress);
                AppLog.logError(TAG, "progres=" + progress);

                // Each progress update pushes the freeze check another 30 seconds out, so it fires
                // only after 30 seconds with no progress.
                cancelSaveTimeout();

                scheduleSaveTimeout();


                // The percentage is read back from the view and rounded, so the title matches what
                // the bar shows.
                titleText.setText(getString(R.string.video_sharing_progress_title2) + " "
                        + Math.round(progressView.getProgress()) + "%");
                break;
            case 2:
                // Unlike states 0 and 1, this state is not skipped while cancelling;
                // cancelSaveAndReturn shows the same title.
                progressView.setIndeterminate(true);
                titleText.setText(getString(R.string.video_sharing_progress_title3));
                break;
        }
    }

    /**
     * Removing first keeps at most one freeze check pending.
     */
    private void scheduleSaveTimeout() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mSaveTimeout);
            mHandler.postDelayed(mSaveTimeout, 30 * 1000);
        }
    }

    private void cancelSaveTimeout() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mSaveTimeout);
        }
    }

    /**
     * Persists every result, so loadSaveResult can recover it later. For result -1 only a tracking
     * code is sent. Other negative results are negated into an error code, and 5392 turns off the
     * hardware encoder for later saves. Example: -5392 gives code 5392, hardware encoding is
     * disabled, a failure is logged, temp files are deleted, and the service is stopped.
     */
    private void handleSaveResult(int result) {
        refreshVideoInfo(false);
        cancelSaveTimeout();

        AppPreferences.setSaveVideoResult(this, result);

        if (result > 0) {
            long completeTime = System.currentTimeMillis();
            long compressTime = completeTime - mSaveTicket;
            // The share counter only grows until the user has rated the app.
            if (!AppPreferences.isRated(this)) {
                AppPreferences.setSharedCount(this, AppPreferences.getSharedCount(this) + 1);
            }
            if (AppPreferences.isDebugMode(this)) {
                refreshVideoInfo(false);
                if (mVideoInfo != null) {
                    // Example: 12500 ms since mSaveTicket shows "12.5S", and a 3145728-byte file
                    // shows "3.0M".
                    AppUtils.showMessageOnUiThread(this, "SavingTime: "
                            + ((float) (System.currentTimeMillis() - mSaveTicket)) / 1000f
                            + "S, fileSize="
                            + (float) FileUtils.getFileSize(mVideoInfo.savePath) / 1024f
                            / 1024f + "M");
                }
            }

            VideoShareUtils.notifyNewVideo(this, outputPath);

            recordSaveTime();

            ReportUtils.append("VideoEdit/SaveResult/Success");

            SaveEventUtil.logSaveResult(this, 100);
            deleteTempFiles();
        } else if (result < 0) {
            ReportUtils.append("VideoEdit/SaveResult/Failed");
            if (result != -1) {
                int encodeError = -result;
                EventLogger.logEvent(this, "save_video_error", "" + encodeError);
                if (encodeError == 5392) {
                    TrayServicePreferences.setEnableHwEncoder(this, false);
                    EventLogger.logEvent(this, "save_video_diagnose", "save_video_switch_to_sw");
                }
                AppUtils.reportException("VideoHWFailed");
            } else {
                AnalyticsTracker.trackSaveError(4864);
            }

            SaveEventUtil.logSaveResult(this, 101);
            deleteTempFiles();
        }

        // Zero and failures stop the service. A success leaves it running until onDestroy or a
        // navigation path stops it.
        if (result <= 0) {
            stopSaveService();
        }
    }

    /**
     * Deletes the encoder file and the files named outputPath plus ".h264" and ".h"; it does
     * nothing without a project.
     */
    private void deleteTempFiles() {
        if (mVideoInfo != null) {
            FileUtils.deleteFile(mVideoInfo.encoder);
            FileUtils.deleteFile(mVideoInfo.outputPath + ".h264");
            FileUtils.deleteFile(mVideoInfo.outputPath + ".h");
        }
    }

    /**
     * Logs elapsed save milliseconds divided by totalDuration / 1000, and only when that quotient
     * is positive. The tray end time replaces the current time when it is later than the recorded
     * start, and it is cleared once used. Example: start 10000, end 40000 and time 15 give
     * round(30000 / 15) = 2000.
     */
    private void recordSaveTime() {
        StringBuilder builder = new StringBuilder();
        long time = -1;
        refreshVideoInfo(false);
        if (getIntent() != null && mVideoInfo != null) {
            builder.append(mVideoInfo);
            time = mVideoInfo.totalDuration / 1000;
        }

        long endSaveTime = System.currentTimeMillis();

        long saveEndTime = TrayServicePreferences.getConvertEndTime(this);
        if (saveEndTime != -1 && saveEndTime > AppPreferences.getVideoStartSaveTime(this)) {
            TrayServicePreferences.clearConvertEndTime(this);
            endSaveTime = saveEndTime;
        }
        if (time > 0) {
            EventLogger.logEvent(this, "save_video_time",
                    "" + Math.round(
                            ((endSaveTime - AppPreferences.getVideoStartSaveTime(this)) * 1.0f / (time
                                    * 1.0f))));
        }
    }

    /**
     * -100 means nothing to show. Any other value releases the keep-screen-on flag and restores
     * the back icon. Success is ignored while cancelling, and 0 changes only the flag and icon. A
     * failure shows the failure UI and one dialog, and marks showErrorReport.
     */
    protected void onSaveStatus(int result) {
        if (result == -100) return;

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        backButton.setImageResource(R.drawable.icon_back);

        if (result > 0 && !mCancelling) {
            AppLog.logError(TAG, "Video saved successfully");
            onSaveSuccess();

            if (mCancelDialog != null) {
                mCancelDialog.dismiss();
            }
            // adShown keeps the interstitial to one attempt per page even when results are
            // delivered again on resume.
            if (!adShown) {
                adShown = showInterstitialAd();
            }

            mPresenter.onSaveCompleted();
        } else if (result < 0) {
            AppLog.logError(TAG, "save video failure");
            onSaveFailure();
            showErrorReport = handleSaveErrorCode(-result);
        }
    }

    /**
     * When the completion animation does not start, the bar is hidden at once; otherwise it is
     * hidden ten frame delays after the animation ends. The compression card is shown only for
     * single-clip projects when the feature is supported.
     */
    private void onSaveSuccess() {
        LogUtils.log("TesterLog-Result Page", "视频保存成功");
        if (!progressView.startCompleteAnimation(new AnimatorListenerAdapter() {
            private void hideProgress() {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                progressView.postDelayed(this::hideProgress, ValueAnimator
                        .getFrameDelay() * 10);
            }
        })) {
            progressView.setVisibility(View.GONE);
        }

        loadThumbnailOnStart(outputPath);

        resultLayout.setVisibility(View.VISIBLE);
        ViewUtils.setVisibleOrGone(titleText, false);
        titleText.setText(getString(R.string.results_page_save_complete));

        mIsVideoSaveCompleted = true;
        setSaveControlsEnabled(true);
        setSaveControlsVisible(true);
        updateShareButtons();

        if (mVideoInfo != null && mVideoInfo.clips != null && mVideoInfo.clips.size() == 1 && AppPreferences.isSupportResultCard(this)) {
            showResultCard();
            showDeletedOrigCard();
            AnalyticsLogger.logEvent(VideoResultActivity.this, "VideoResultPage", "showResultCard", "haveCompressedResultCard");
        } else {
            AnalyticsLogger.logEvent(VideoResultActivity.this, "VideoResultPage", "showResultCard", "noCompressedResultCard");
        }
    }

    /**
     * Set by onSaveFailure and never reset within this class; a retry starts a new instance
     * instead.
     */
    protected boolean saveFailed = false;

    /**
     * Hides the progress and disables the save controls, so onClick ignores share actions after a
     * failure.
     */
    private void onSaveFailure() {
        progressView.setVisibility(View.GONE);
        titleText.setText(getString(R.string.video_conversion_failure));

        mIsVideoSaveCompleted = false;
        saveFailed = true;
        setSaveControlsEnabled(false);
        setSaveControlsVisible(false);
    }

    /**
     * Four codes count as draft corruption, whose dialog clears the draft and returns to main;
     * every other code gets the retry dialog. The method always returns true, and once
     * showErrorReport is set it opens nothing.
     */
    private boolean handleSaveErrorCode(int error) {
        if (showErrorReport) {
            return true;
        }
        if (error == 6400
                || error == 6403
                || error == 6404
                || error == 6406) {
            showDraftCorrupted(error);
        } else {
            showSaveFailedDialog(error);
        }
        return true;
    }

    /**
     * Only with a network connection; a null or empty stored crash does nothing. The stored text
     * is cleared before sending, so it is sent at most once.
     */
    @Override
    public void uploadCrashLog() {
        if (DeviceUtils.isNetworkAvailable(this)) {
            String crash = TrayServicePreferences.getCrashInfo(this);
            if (crash == null || crash.equals(""))
                return;

            TrayServicePreferences.clearCrashInfo(this);
            sendCrashReport(crash);
            AppLog.logError(TAG, "uploadCrashLog");
        }
    }

    /**
     * Checks run in order: back during an unfinished save either goes to the edit page after a
     * failure or offers to cancel; remove-ads works in any state; other clicks during saving only
     * show a tip; after a failure they are ignored; and the rest need a completed save.
     */
    @Override
    public void onClick(View v) {
        if (v == null) return;
        if (!mIsVideoSaveCompleted && v.getId() == R.id.results_page_btn_back) {
            ReportUtils.append("VideoResultPage:Back");
            if (saveFailed) {
                LogUtils.log("TesterLog-Result Page", "视频保存失败后点击Back按钮");
                onBackAfterSave(false);
            } else {
                LogUtils.log("TesterLog-Result Page", "视频未保存结束时点击Back按钮弹出是否取消保存视频提示对话框");
                showCancelSaveDialog();
            }
            return;
        }
        if (v.getId() == R.id.results_page_remove_ads_layout) {
            openProPage("pro_video_result_page");
            return;
        }
        if (!mIsVideoSaveCompleted && !saveFailed) {
            showWaitForTranscodeTip();
            return;
        }
        if (saveFailed) return;

        switch (v.getId()) {
            case R.id.results_page_btn_back:
                LogUtils.log("TesterLog-Result Page", "点击Back按钮");
                if (m_Returning) {
                    returnToMainActivity();
                    ReportUtils.append("ResultPage:BackMainActivity");
                } else {
                    onBackAfterSave(false);
                    ReportUtils.append("ResultPage:BackEditPage");
                }
                break;

            case R.id.results_page_btn_home:
                LogUtils.log("TesterLog-Result Page", "点击Home按钮");
                ReportUtils.append("ResultPage:Home");
                EventLogger.logEvent(VideoResultActivity.this, "video_result_page", "click_home_btn");
                returnToMainActivity();
                break;

            // On confirmation, deletes the first clip's source file and its media store entry,
            // then switches the card to the deleted state and makes back go to the main screen.
            case R.id.delete_file_btn:
                DialogUtils.showDeleteFileDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoProject videoProject = AppPreferences.getVideoTransCodeInfo(VideoResultActivity.this);
                        if (videoProject != null && videoProject.clips != null && videoProject.clips.size() > 0) {
                            FileUtils.deleteFile((videoProject.clips).get(0).getMediaInfo().getPath());
                            AppUtils.deleteMediaByPath(VideoResultActivity.this, (videoProject.clips).get(0).getMediaInfo().getPath());
                        }
                        orgVideoDeleted = true;
                        m_Returning = true;
                        showDeletedOrigCard();
                    }
                });
                break;
            default:
                handleOtherClick(v);
        }
    }

    /**
     * The toast sits half of 25dp above the anchor's top on screen; at 2x density that is 50px, so
     * y = anchorTop - 25. In debug mode message 8200 is also sent to the service.
     */
    private void showWaitForTranscodeTip() {
        String tipStr = getString(R.string.results_page_wait_video_transcoding);
        int[] location = new int[2];
        int y = AppUtils.dpToPx(this, 25.0F);
        anchorView.getLocationOnScreen(location);
        AppUtils.showToastWithGravity(this, tipStr, Toast.LENGTH_SHORT,
                location[1] - (y / 2));

        if (AppPreferences.isDebugMode(this)) {
            Message msg = Message.obtain();
            msg.what = 8200;
            sendToService(msg);
        }
    }

    private Dialog mSaveFailedDialog;

    /**
     * The dialog is built once and reused; nothing opens while finishing. Retry stops the service,
     * resets the started flag and both stored results to the empty state, then restarts this
     * activity with its own intent and the retry and send-start extras.
     */
    private void showSaveFailedDialog(int errorCode) {
        if (isFinishing()) return;
        ReportUtils.append("showSaveVideoFailedDlg");

        if (mSaveFailedDialog != null) {
            if (mSaveFailedDialog.isShowing()) {
                return;
            } else {
                // 已经创建了对话框，则直接显示
                mSaveFailedDialog.show();
                LogUtils.log("TesterLog-Result Page", "弹出视频保存失败提示对话框");
                return;
            }
        }

        LogUtils.log("TesterLog-Result Page", "弹出视频保存失败提示对话框");
        mSaveFailedDialog = DialogUtils.createSaveFailedDialog(this, errorCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_retry) {
                    ReportUtils.append("VideoResultActivity:save_video_failed");
                    LogUtils.log("TesterLog-Result Page", "点击尝试保存视频");
                    stopSaveService();
                    TrayServicePreferences.setSaveStarted(VideoResultActivity.this, false);
                    TrayServicePreferences.clearConvertResult(VideoResultActivity.this);
                    AppPreferences.setSaveVideoResult(VideoResultActivity.this, -100);
                    Intent intent = getIntent();
                    intent.putExtra("Key.Retry.Save.Video", true);
                    intent.putExtra("Key.Send.Video.Save.Start", true);
                    finish();
                    startActivity(intent);
                } else if (v.getId() == R.id.btn_retry_choose) {
                    ReportUtils.append("VideoResultActivity:video_failed");
                    LogUtils.log("TesterLog-Result Page", "点击尝试其他分辨率保存视频");
                    stopSaveService();
                    onBackAfterSave(true);
                }
            }
        });
    }

    /**
     * Set once the user confirms cancelling; it blocks progress updates, success handling and
     * further cancel dialogs.
     */
    private boolean mCancelling = false;

    /**
     * Reuses an existing dialog instead of building a new one. The content view must be set before
     * findViewById can find the buttons.
     */
    private void showCancelSaveDialog() {
        if (mCancelling) return;
        if (mCancelDialog != null) {
            if (mCancelDialog.isShowing()) {
                return;
            } else {
                mCancelDialog.show();
                LogUtils.log("TesterLog-Result Page", "弹出取消视频保存对话框");
                return;
            }
        }

        LogUtils.log("TesterLog-Result Page", "弹出取消视频保存对话框");
        mCancelDialog = new Dialog(this);
        mCancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCancelDialog.setContentView(R.layout.cancel_save_video_dialog);
        // A fully transparent window background, so only the layout's own drawing is visible.
        mCancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mCancelDialog.show();

        Button noBtn = (Button) mCancelDialog.findViewById(R.id.btn_no);
        AppUtils.setTextUpperCase(noBtn, this);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.log("TesterLog-Result Page", "点击NO");
                ReportUtils.append("VideoResultActivity:CancelSavingDlg_NO");
                mCancelDialog.dismiss();
            }
        });

        Button btnYes = (Button) mCancelDialog.findViewById(R.id.btn_yes);
        AppUtils.setTextUpperCase(btnYes, this);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.log("TesterLog-Result Page", "点击YES");
                ReportUtils.append("VideoResultActivity:CancelSavingDlg_YES");
                mCancelDialog.dismiss();
                cancelSaving();

                ViewUtils.setVisibleOrGone(backButton, false);
                // If a result already arrived while the dialog was open, the page stops the
                // service and leaves at once; otherwise it waits for the cancel to take effect.
                if (mIsVideoSaveCompleted || saveFailed) {
                    stopSaveService();
                    onBackAfterSave(false);
                } else {
                    cancelSaveAndReturn();
                }
            }
        });
    }

    /**
     * Waits two seconds on a Timer thread, then deletes temp files and the output and stops the
     * service, and posts the return to the main thread. Cancelling the timer inside its task ends
     * its thread after this single run.
     */
    private void cancelSaveAndReturn() {
        // delay return
        progressView.setIndeterminate(true);
        titleText.setText(getString(R.string.video_sharing_progress_title3));
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();

                deleteTempFiles();
                FileUtils.deleteFile(outputPath);
                stopSaveService();
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onBackAfterSave(false);
                    }
                });
            }
        }, 2 * 1000);
    }

    /**
     * Delegates to isProcessing from the base class; the disconnect handler uses it to decide
     * between reporting a failure and binding again.
     */
    boolean isSavingResumable() {
        return isProcessing();
    }

    /**
     * True until the first connection and again after a disconnect; checkSaveFrozen reports
     * nothing while it is true.
     */
    private boolean mIsNewClient = true;

    /**
     * On connect, message 8195 asks the service to reply to ResultHandler with the current state,
     * so an instance that reconnects mid-save can restore its progress UI.
     */
    private ServiceConnection mSaveConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            AppLog.logError(TAG, "VideoProcessService connected");
            mService = new Messenger(service);
            if (mReplyToService == null) {
                mReplyToService = new Messenger(mHandler);
            }

            // check if need to restore save UI
            Message message = Message.obtain(null, 8195);
            message.replyTo = mReplyToService;
            message.arg1 = 0;
            Log.e("mIsNewClient", "mIsNewClient" + message.arg1);
            message.arg2 = 1;
            sendToService(message);

            mIsNewClient = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // When progress is visible, no cancel is running and the save cannot resume, a result
            // message with arg1 -1 is posted to this page's own handler. handleServiceMessage then
            // treats the lost service as a failed save with result -1.
            if (!(progressView == null || !progressView.isShown() || mCancelling || isSavingResumable())) {
                Message message = Message.obtain();
                message.what = 12291;
                message.arg1 = -1;
                mHandler.sendMessage(message);
            }

            mService = null;
            AppLog.logError(TAG, "VideoProcessService disconnected");
            mIsNewClient = true;
            // The connection is unregistered so the flag and the system stay in step before any
            // rebind below.
            if (mScheduledServiceBind) {
                unbindService(this);
                mScheduledServiceBind = false;
            }

            // A save that can resume and has no result yet gets a fresh bind.
            if (isSavingResumable() && mSaveResult == -100) {
                bindSaveService();
            }
        }
    };

    /**
     * Logs the cancel with the last seen progress, stops freeze checks, and sends message 8194; if
     * not connected the message is dropped.
     */
    private void cancelSaving() {
        ReportUtils.append("VideoResultActivity:cancelSaving");
        SaveEventUtil.logSaveResult(this, 102);
        AnalyticsTracker.trackCancelSaving(mLastProgress);
        cancelSaveTimeout();
        mCancelling = true;
        Message message = Message.obtain();
        message.what = 8194;
        sendToService(message);
    }

    /**
     * Drops the message when not connected; a RemoteException is logged with the message code.
     */
    void sendToService(Message message) {
        if (mService == null) return;
        try {
            mService.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
            AppLog.logError(TAG, "Send msg " + message.what + " failed");
        }
    }

    /**
     * Starting the service before binding keeps it alive after unbind, so a save survives this
     * page stopping. Skipping returns true, while an exception is reported to Crashlytics and
     * returns false.
     */
    private boolean bindSaveService() {
        if (showErrorReport) return true;
        // An existing or pending connection is reused. A second bind would register the connection
        // twice.
        if (mScheduledServiceBind) {
            return true;
        }

        try {
            startService(new Intent(this, VideoProcessService.class));
            bindService(new Intent(this, VideoProcessService.class),
                    mSaveConnection, Context.BIND_AUTO_CREATE);
            AppLog.logError(TAG, "bindService");
            mScheduledServiceBind = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            final String errorId = "startService exception";
            StartVideoSaveServiceExeception exception = new StartVideoSaveServiceExeception(errorId, e);
            AppLog.logError(TAG, exception.getMessage());
            Crashlytics.logException(exception);
        }
        return false;
    }

    /**
     * When connected, message 8196 with the reply messenger is sent before unbinding. Unbind
     * errors are only logged, and both fields are reset either way.
     */
    void unbindSaveService() {
        if (mScheduledServiceBind) {
            // If we have received the service, and hence registered with
            // it, then now is the time to unregister.
            if (mService != null) {
                try {
                    Message msg = Message.obtain(null, 8196);
                    msg.replyTo = mReplyToService;
                    mService.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            try {
                unbindService(mSaveConnection);
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.logError(TAG, "unBindService Exception:" + e.getMessage());
            }
            AppLog.logError(TAG, "unbindService");
            mScheduledServiceBind = false;
            mService = null;
        }
    }

    /**
     * Message 8199 has to go out first, because unbindSaveService clears mService. Stored save
     * state is then cleared and the started service is stopped.
     */
    void stopSaveService() {
        Message message = Message.obtain();
        message.what = 8199;
        sendToService(message);
        unbindSaveService();
        clearSaveState();
        stopService(new Intent(this, VideoProcessService.class));
    }

    /**
     * An open preview fragment closes first, then the fragment back stack, and only then does the
     * save logic run. During an unfinished save back only offers to cancel; otherwise the service
     * is stopped before leaving.
     */
    @Override
    public void onBackPressed() {
        if (FragmentChecks.isFragmentShownInActivity(this, VideoPreviewFragment2.class)) {
            FragmentAnimUtils.removeFragmentWithAnim(this, VideoPreviewFragment2.class, AppUtils.getMinScreenSize(this) / 2, AppUtils.dpToPx(this, 49.0F), 300L);
            return;
        }

        if (FragmentFactory.getBackStackCount(this) > 0) {
            super.onBackPressed();
            return;
        }

        if (!mIsVideoSaveCompleted && !saveFailed) {
            AppLog.logError(TAG, "保存未完成点击物理键Back弹出取消视频保存对话框");
            if (mCancelling) return;
            showCancelSaveDialog();
        } else {
            stopSaveService();
            if (m_Returning) {
                returnToMainActivity();
                LogUtils.log("TesterLog-Result Page", "点击物理键Back返回到首页");
            } else {
                onBackAfterSave(false);
                LogUtils.log("TesterLog-Result Page", "点击物理键Back返回到编辑页");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the ad task from running while the page is not in front.
        if (!delayedAdShown && mHandler != null && mDelayedAdTask != null) {
            mHandler.removeCallbacks(mDelayedAdTask);
        }

        // Resources are released only once a result exists; during a save they stay, because the
        // page still shows progress.
        if (mSaveResult != -100)
            releaseResources();

        PageTracker.trackPage(this, getClass().getSimpleName(), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PageTracker.trackPage(this, getClass().getSimpleName(), false);
        // An unfinished save keeps running in the started service when this instance is destroyed,
        // so a later instance can bind to it again.
        if (mIsVideoSaveCompleted)
            stopSaveService();
    }

    /**
     * Without forceLoad an already loaded project is kept; forceLoad always reads the stored one
     * again.
     */
    protected void refreshVideoInfo(boolean forceLoad) {
        if (mVideoInfo == null || forceLoad) {
            mVideoInfo = AppPreferences.getVideoTransCodeInfo(this);
        }
    }

    @Override
    protected void loadThumbnailOnStart(String filePath) {
        // Loads from outputPath on a new thread so reading the video file does not block the UI.
        new Thread(() -> loadThumbnailAsync()).start();
    }

    /**
     * Fills outputPath from the project when it is missing. A null bitmap returns without changing
     * the UI; otherwise the bitmap is shown on the UI thread.
     */
    private void loadThumbnailAsync() {
        if (outputPath == null) {
            if (mVideoInfo == null)
                refreshVideoInfo(true);
            outputPath = mVideoInfo.savePath;
        }
        Bitmap bitmap = ThumbnailLoader.loadThumbnail(outputPath, 1);
        if (bitmap == null) {
            refreshVideoInfo(false);
            String wh = "";
            if (mVideoInfo != null)
                wh = (mVideoInfo.width + "_" + mVideoInfo.height);
            return;
        }
        runOnUiThread(() -> showThumbnail(bitmap));
    }

    /**
     * Hides the progress if it is still shown and sets the placeholder icon before the bitmap is
     * displayed.
     */
    private void showThumbnail(Bitmap bitmap) {
        if (progressView.getVisibility() != View.GONE)
            progressView.setVisibility(View.GONE);
        thumbnailView.setImageResource(R.drawable.icon_previewvideo);
        displayThumbnail(bitmap);
    }

    /**
     * Marks the delayed ad as done after one run whatever the outcome, so onResume stops posting
     * it.
     */
    private class DelayedAdTask implements Runnable {
        @Override
        public void run() {
            showAdBeforeExit();
            delayedAdShown = true;
        }
    }

    /**
     * Returns false when an ad was already shown or is pending, and uses the fallback when config
     * 1 disables photo ads. A granted request that shows a video ad resets the save counter; any
     * other path increments it, so the counter counts saves since the last video interstitial.
     */
    @Override
    protected boolean showAdBeforeExit() {
        if (adShown || hasPendingAd()) {
            return false;
        }

        if (!InterstitialConfig.getConfig(this, 1).isPhotoEnabled()) {
            return showFallbackAd();
        }

        boolean request = InterstitialConfig.shouldShowVideoAdAndReset(this);
        if (request && isVideoAdReady()) {
            AppPreferences.setFirstVideoInterstitialFinished(this, true);
            AppPreferences.setVideoSaveTimesSinceLastInterstitial(this, 0);
            return true;
        }

        int times = AppPreferences.getVideoSaveTimesSinceLastInterstitial(this);
        AppPreferences.setVideoSaveTimesSinceLastInterstitial(this, times + 1);
        return false;
    }

    @Override
    protected boolean isVideoAdReady() {
        // Calls showAd itself, so true means the ad was asked to show, not only that it is loaded.
        return InterstitialAdManager.showAd(AdType.AD_TYPE_VIDEO_AFTER_SAVE, null);
    }

    /**
     * Holds the activity only weakly, so queued service replies do not keep a destroyed page in
     * memory; their messages are dropped once it is collected. Codes 12289 and 12290 carry
     * progress (arg1 state, arg2 value), 12291 a result in arg1, and 12296 only a debug toast.
     */
    static class ResultHandler extends Handler {
        public WeakReference<VideoResultActivity> activityRef;

        public ResultHandler(VideoResultActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoResultActivity activity = activityRef.get();
            if (activity == null) return;
            AppLog.logError(TAG, "VideoResult handleMessage:" + msg.what
                    + ", " + msg.arg1 + ", " + msg.arg2);
            switch (msg.what) {
                case 12289:
                    AppLog.logError(TAG, "MSG_VIDEO_PROCESS_SERVICE_STATE isSavingResumable=" + activity.isSavingResumable());
                    activity.updateSaveProgress(msg.arg1, msg.arg2);
                    break;
                case 12290:
                    activity.updateSaveProgress(msg.arg1, msg.arg2);
                    break;
                case 12291:
                    handleServiceMessage(msg, activity);
                    break;
                case 12296:
                    if (AppPreferences.isDebugMode(activity)) {
                        AppUtils.showMessageOnUiThread(activity,
                                "Switch to software encode");
                    }
                    break;
            }
        }
    }

    @Override
    protected BaseResultPresenter createResultController() {
        return new VideoResultSharePresenter();
    }

    /**
     * Clears save state, the activity stack and graphic items, and resets the image ratio to 1.0.
     * It then opens the main screen with CLEAR_TOP and the result-page extra, finishes, and
     * releases resources.
     */
    @Override
    protected void returnToMainActivity() {
        AppLog.logError("BaseActivity", "return2MainActivity");
        clearSaveState();
        clearActivityStack();
        GraphicItemManager.getInstance(this).release();
        AppPreferences.setImageRatio(this, 1.0f);

        if (getClass().equals(MainActivity.class)) {
            AppLog.logError("BaseActivity", "Call return2MainActivity From MainActivity");
            return;
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainActivity.class);
        intent.putExtra("Key.From.Result.Page", true);
        startActivity(intent);
        finish();

        System.gc();
        if (this instanceof BaseResultActivity) {
            releaseResources();
        }
    }

    /**
     * saveSizeAfterCompress holds the first clip's source file size and saveSizeBeforeCompress the
     * saved output's size. A zero source size before any deletion only makes back go to main, and
     * no card is shown. Example: source 50MB, output 20MB logs "0" and passes 50MB, 20MB and 30MB
     * to the card.
     */
    protected void showResultCard() {
        VideoProject videoProject = AppPreferences.getVideoTransCodeInfo(this);
        long saveSizeAfterCompress = 0;
        if (videoProject != null && videoProject.clips != null && videoProject.clips.size() > 0) {
            String path = (videoProject.clips).get(0).getMediaInfo().getPath();
            if (path != null) {
                saveSizeAfterCompress = FileUtils.getFileSize(path);
            }
        }
        long saveSizeBeforeCompress = FileUtils.getFileSize(outputPath);
        if (saveSizeAfterCompress == 0 && !orgVideoDeleted) {
            m_Returning = true;
            return;
        }
        String tag = getLogTag();
        AnalyticsLogger.logPageEvent(VideoResultActivity.this, tag, "compressFileSizeBig",
                saveSizeAfterCompress - saveSizeBeforeCompress > 0 ? "0" : "1");
        // After the source is deleted its size is zero, so the sizes are kept and only the saved
        // progress values are used.
        if (saveSizeAfterCompress != 0) {
            compressView.setFileSizes(saveSizeAfterCompress, saveSizeBeforeCompress, saveSizeAfterCompress - saveSizeBeforeCompress, this);
            mSaveProgress = compressView.getCompressProgress();
            mSaveFileSize = compressView.getCompressedSizeText();
        }
        // The entry animation plays only when the card is not already visible.
        if (!ViewUtils.isVisible(compressView)) {
            compressView.setVisibility(View.VISIBLE);
            compressView.startAnimation(compressAnim);
        }
    }

    /**
     * Does nothing until the original is deleted. It hides the delete button and zeroes the
     * original's bar, and restores the compressed bar only when a progress and size text were
     * captured. Each view lookup is null-checked before use.
     */
    protected void showDeletedOrigCard() {
        if (!orgVideoDeleted || compressView == null) {
            return;
        }
        ImageView deleteButton = (ImageView) findViewById(R.id.delete_file_btn);
        TextView orgSizeText = (TextView) findViewById(R.id.org_file_size);
        TextView compressSummary = (TextView) findViewById(R.id.compress_summary);
        View deleteHintLayout = findViewById(R.id.delete_hint_layout);
        ProgressBar orgSizeBar = (ProgressBar) findViewById(R.id.org_file_size_bar);
        ProgressBar compressSizeBar = (ProgressBar) findViewById(R.id.compressed_file_size_bar);
        TextView compressedSizeText = (TextView) findViewById(R.id.compressed_file_size);
        if (deleteButton != null) {
            if (deleteButton.getVisibility() == View.VISIBLE) {
                deleteButton.setVisibility(View.INVISIBLE);
            }
        }
        if (orgSizeBar != null && orgSizeText != null) {
            orgSizeBar.setProgress(0);
            orgSizeText.setText(SaveUtils.formatSize(0L));
        }
        if (compressSizeBar != null && compressedSizeText != null && mSaveProgress != 0 && !TextUtils.isEmpty(mSaveFileSize)) {
            compressSizeBar.setProgress(mSaveProgress);
            compressedSizeText.setText(mSaveFileSize);
        }
        if (compressSummary != null) {
            compressSummary.setVisibility(View.GONE);
        }
        if (deleteHintLayout != null) {
            deleteHintLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.results_page_layout;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * Created the first time onResume posts it; onPause removes it from the handler.
     */
    private Runnable mDelayedAdTask;
    private static final String TAG = "VideoResultActivity";
}
