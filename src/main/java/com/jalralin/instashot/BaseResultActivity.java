package com.jalralin.instashot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.advertisement.card.NativeCardAdManager;
import com.jalralin.advertisement.interstitial.AdType;
import com.jalralin.advertisement.interstitial.InterstitialAdManager;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.ErrorLogReporter;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.ServicePreferences;
import com.jalralin.instashot.data.TrayServicePreferences;
import com.jalralin.instashot.fragment.FolderSelectorFragment;
import com.jalralin.instashot.fragment.SubscribeProFragment;
import com.jalralin.instashot.fragment.VideoPreviewFragment2;
import com.jalralin.instashot.fragment.utils.FragmentChecks;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract.MvpView;
import com.jalralin.resultpage.BaseResultPresenter;
import com.jalralin.resultpage.CompressCardView;
import com.jalralin.resultpage.SaveProgressView;

/**
 * Base of the save result page: the progress ring and title while a save runs, then the saved
 * video's thumbnail (a tap plays it), the share buttons (the result controller), the folder the
 * next save goes to (a tap opens the folder picker), the compression card and the ad card.
 * Subclasses talk to the save and decide where back leads.
 */
public abstract class BaseResultActivity<V extends MvpView, P extends BasePresenter<V>> extends BaseActivity
        implements View.OnClickListener {
    /**
     * Set by a subclass before onCreate for an instance that only closes itself: nothing is set up.
     */
    protected boolean finishRequested;
    /**
     * The saved video.
     */
    protected String outputPath;
    protected View progressLayout;
    protected ImageView backButton;
    protected View resultLayout;
    protected SaveProgressView progressView;
    protected TextView titleText;
    protected ImageView thumbnailView;
    protected View resultCardLayout;
    protected View anchorView;
    protected CompressCardView compressView;
    protected Animation compressAnim;
    protected P mPresenter;
    protected boolean adShown;
    protected boolean delayedAdShown;

    private BaseResultPresenter resultController;
    private TextView saveFolderText;
    private Bitmap thumbnail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (finishRequested) {
            return;
        }
        // A new save starts from a clear state, not from the result of the last one.
        if (savedInstanceState == null && getIntent().getBooleanExtra("Key.Send.Video.Save.Start", false)) {
            clearSaveState();
        }
        setContentView(getLayoutId());
        progressLayout = findViewById(R.id.results_page_progress_layout);
        backButton = (ImageView) findViewById(R.id.results_page_btn_back);
        resultLayout = findViewById(R.id.results_page_result_layout);
        progressView = (SaveProgressView) findViewById(R.id.results_page_progress_view);
        titleText = (TextView) findViewById(R.id.results_page_title);
        thumbnailView = (ImageView) findViewById(R.id.results_page_thumbnail);
        resultCardLayout = findViewById(R.id.results_page_card_layout);
        anchorView = findViewById(R.id.results_page_anchor);
        compressView = (CompressCardView) findViewById(R.id.results_page_compress_card);
        saveFolderText = (TextView) findViewById(R.id.results_page_save_folder);
        compressAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_in);

        int[] clickable = {R.id.results_page_btn_back, R.id.results_page_btn_home,
                R.id.results_page_remove_ads_layout, R.id.delete_file_btn, R.id.results_page_thumbnail,
                R.id.results_page_save_folder_layout};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
        resultController = createResultController();
        resultController.attach(this, resultLayout, this);
        showSaveFolder();
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                showSaveFolder();
            }
        });

        mPresenter = createPresenter((V) this);
        mPresenter.onCreate(getIntent(), null, savedInstanceState);
        mPresenter.onPresenterCreated(getIntent(), null, savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultController != null) {
            resultController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }

    /**
     * The share buttons answer taps only after a successful save.
     */
    protected void setSaveControlsEnabled(boolean enabled) {
        resultController.setEnabled(enabled);
    }

    protected void setSaveControlsVisible(boolean visible) {
        resultController.setVisible(visible);
    }

    /**
     * Points the share buttons at the saved video.
     */
    protected void updateShareButtons() {
        resultController.updateButtons(outputPath);
    }

    /**
     * The interstitial after a save; true when one is shown.
     */
    protected boolean showInterstitialAd() {
        return InterstitialAdManager.showAd(AdType.AD_TYPE_VIDEO_AFTER_SAVE, getAdHost());
    }

    /**
     * A native card ad holds the result card: no interstitial is shown over it.
     */
    protected boolean hasPendingAd() {
        return resultCardLayout != null && resultCardLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * When interstitials are off, the ad goes into the result card; true when one is shown there.
     */
    protected boolean showFallbackAd() {
        return InterstitialAdManager.showAd(AdType.AD_TYPE_VIDEO_AFTER_SAVE, resultCardLayout);
    }

    /**
     * Uploads the crash report the save service left.
     */
    protected void sendCrashReport(String crash) {
        ErrorLogReporter.sendErrorLogAsync(this, new Exception(crash), true, null, false);
    }

    /**
     * Opens the Pro page over the result page; source tells which entry opened it.
     */
    protected void openProPage(String source) {
        if (FragmentChecks.isFragmentShownInActivity(this, SubscribeProFragment.class)) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("Key.Enter.Pro.From", source);
        FragmentFactory.addFragment(this, SubscribeProFragment.class, R.anim.bottom_in, R.anim.bottom_out,
                R.id.full_screen_layout, args, true, false);
    }

    /**
     * Taps the subclass leaves to the page: the thumbnail plays the saved video, the save folder
     * row opens the folder picker, the share buttons share the video.
     */
    protected void handleOtherClick(View v) {
        if (v.getId() == R.id.results_page_thumbnail) {
            if (!FragmentChecks.isFragmentShownInActivity(this, VideoPreviewFragment2.class)) {
                Bundle args = new Bundle();
                args.putString("Key.Video.Preview.Path", outputPath);
                FragmentFactory.addFragment(this, VideoPreviewFragment2.class, R.anim.anim_default,
                        R.anim.anim_default, R.id.full_screen_layout, args, true, false);
            }
        } else if (v.getId() == R.id.results_page_save_folder_layout) {
            if (!FragmentChecks.isFragmentShownInActivity(this, FolderSelectorFragment.class)) {
                FragmentFactory.addFragment(this, FolderSelectorFragment.class, R.anim.bottom_in,
                        R.anim.bottom_out, R.id.full_screen_layout, null, true, false);
            }
        } else {
            resultController.share(v);
        }
    }

    /**
     * A save was started in the service and not ended: after the service went away it picks the
     * save up again from the frames already encoded.
     */
    protected boolean isProcessing() {
        return ServicePreferences.isSaveStarted(this);
    }

    /**
     * Forgets the service's save: its stored result and its started flag.
     */
    protected void clearSaveState() {
        TrayServicePreferences.clearConvertResult(this);
        TrayServicePreferences.setSaveStarted(this, false);
    }

    /**
     * Lets go of what the page holds once the save has ended: the thumbnail and the card ad.
     */
    protected void releaseResources() {
        if (thumbnailView != null && thumbnail != null) {
            thumbnailView.setImageDrawable(null);
            thumbnail = null;
        }
        NativeCardAdManager.getInstance().release();
    }

    protected void displayThumbnail(Bitmap bitmap) {
        thumbnail = bitmap;
        thumbnailView.setImageBitmap(bitmap);
        thumbnailView.setVisibility(View.VISIBLE);
    }

    /**
     * Closes this page and the screens under it in its task (the editor): home, started next,
     * is then the only screen.
     */
    protected void clearActivityStack() {
        finishAffinity();
    }

    private void showSaveFolder() {
        if (saveFolderText != null) {
            saveFolderText.setText(AppPreferences.getSavePath(this));
        }
    }

    protected abstract void onBackAfterSave(boolean fromButton);

    protected abstract P createPresenter(V view);

    protected abstract BaseResultPresenter createResultController();

    protected void loadThumbnailOnStart(String filePath) {
    }

    protected boolean showAdBeforeExit() {
        return false;
    }

    protected boolean isVideoAdReady() {
        return false;
    }

    protected abstract int getLayoutId();

    public String getLogTag() {
        return "BaseResultActivity";
    }

    public void uploadCrashLog() {
        AppLog.logError(getLogTag(), "uploadCrashLog");
    }
}
