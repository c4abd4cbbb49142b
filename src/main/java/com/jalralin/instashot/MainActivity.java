package com.jalralin.instashot;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.VideoDraftFragment;
import com.jalralin.instashot.fragment.WorkspaceFragment;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.instashot.history.ClipHistoryManager;
import com.jalralin.instashot.udpate.RateHelper;
import com.jalralin.mvp.presenterimpl.MainPresenter;
import com.jalralin.mvp.view.ListView2;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.RateUsHelper;
import com.jalralin.workspace.CrashFootprint;
import com.jalralin.workspace.MonitorRestoreUtils;
import com.jalralin.workspace.VideoWorkspace;

import videoeditor.videomaker.videoeditorforyoutubf.R;

/**
 * The home screen: the program's launcher activity. It starts a new project, continues the last
 * draft, lists the saved drafts, offers to redo a save that was interrupted, and reopens the draft
 * when the program was killed while the editor was in front.
 */
public class MainActivity extends BaseActivity implements ListView2 {
    private MainPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mPresenter = new MainPresenter(this);
        mPresenter.onCreate(getIntent(), null, savedInstanceState);
        mPresenter.onPresenterCreated(getIntent(), null, savedInstanceState);
        findViewById(R.id.new_project).setOnClickListener(v -> startNewProject());

        if (savedInstanceState != null) {
            return;
        }
        // Read before onResume records this screen as the one in front.
        if (wasKilledInEditor() && restoreLastDraft()) {
            openDraftInEditor();
            return;
        }
        if (!TextUtils.isEmpty(AppPreferences.getVideoWorkspace(this))) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.draft_container, new VideoDraftFragment(), VideoDraftFragment.class.getName())
                    .commitAllowingStateLoss();
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.workspace_container, new WorkspaceFragment(), WorkspaceFragment.class.getName())
                .commitAllowingStateLoss();

        if (!getIntent().getBooleanExtra("Key.From.Result.Page", false)
                && mPresenter.canRestoreSaved()) {
            showSaveRedoDialog();
        }
        // After an update: what's new, once per version (the first start only records the version).
        int shownVersion = AppPreferences.getWhatsNewShownVersion(this);
        if (shownVersion < 0) {
            AppPreferences.setWhatsNewShownVersion(this, AppUtils.getVersionCode(this));
        } else if (shownVersion < AppUtils.getVersionCode(this)) {
            FragmentFactory.showWhatsNew(this);
        }
        // Back from a save: the rate prompt, when the rules say so.
        if (getIntent().getBooleanExtra("Key.From.Result.Page", false) && RateHelper.shouldShowRate(this)) {
            if (RateHelper.isRateControlFour(this)) {
                RateUsHelper.showRateDialog(this);
            } else {
                FragmentFactory.showVideoSpeedDialog(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }

    /**
     * The editor was the screen in front and never recorded that it left: the process died there.
     */
    private boolean wasKilledInEditor() {
        CrashFootprint footprint = MonitorRestoreUtils.getCrashFootprint(this);
        return footprint != null && footprint.getInScreen()
                && VideoEditActivity.class.getSimpleName().equals(footprint.getScreen());
    }

    /**
     * As "continue the last draft" does: the editor then takes its items from the draft, not from
     * a GC count.
     */
    private boolean restoreLastDraft() {
        AppPreferences.setItemCountForVideoGc(this, -1);
        return new VideoWorkspace(this).openWorkspace() == 1;
    }

    private void showSaveRedoDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.resume_save_title)
                .setMessage(R.string.resume_save_message)
                .setPositiveButton(R.string.resume, (dialog, which) -> resumeSave())
                .setNegativeButton(R.string.cancel, (dialog, which) -> AppPreferences.setVideoTransCodeInfo(this, null))
                .show();
    }

    /**
     * The result page saves the project stored for it again.
     */
    private void resumeSave() {
        if (mPresenter.getSavedProject() != null) {
            mPresenter.saveInfo();
            startActivity(new Intent(this, VideoResultActivity.class));
        }
    }

    private void startNewProject() {
        // A new project starts empty and gets its own draft file when it is first saved.
        AppPreferences.setProfilePath(this, null);
        MediaClipManager.getInstance(this).reset();
        AudioClipManager.getInstance(this).cleanClips();
        GraphicItemManager.getInstance(this).release();
        ClipHistoryManager.getInstance(this).clearClips();
        Intent intent = new Intent(this, VideoEditActivity.class);
        intent.putExtra("Key.Show.File.Selection", true);
        startActivity(intent);
        finish();
    }

    /**
     * The draft was opened into the clip managers: the editor shows it.
     */
    public void openDraftInEditor() {
        Intent intent = new Intent(this, VideoEditActivity.class);
        intent.putExtra("Key.From.Restore.Action", true);
        startActivity(intent);
        finish();
    }
}
