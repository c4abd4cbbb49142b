/*
 * Presenter for the main screen around one SaveRedoInfo built from the context. saveInfo and
 * restoreSavedInfo persist and reload it, canRestoreSaved tests for a non-empty project, and
 * getSavedProject hands that project out.
 */
package com.jalralin.mvp.presenterimpl;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.mvp.view.ListView2;
import com.jalralin.workspace.SaveRedoInfo;

public class MainPresenter extends com.jalralin.mvp.base.BasePresenter<ListView2> {
    private final String presenterName;
    private SaveRedoInfo saveRedoInfo;

    public MainPresenter(ListView2 view) {
        super(view);
        presenterName = "MainPresenter";

        saveRedoInfo = new SaveRedoInfo(context);
    }

    @Override
    public void onPresenterCreated(Intent intent, Bundle savedInstanceState, Bundle bundle) {
        super.onPresenterCreated(intent, savedInstanceState, bundle);
    }

    public VideoProject getSavedProject() {
        // Each call that finds a project sets the send-save-redo preference flag again; a null
        // project leaves the flag alone.
        if (saveRedoInfo.project != null) {
            AppPreferences.setSendSaveRedoEvent(context, true);
        }
        return saveRedoInfo.project;
    }

    public boolean restoreSavedInfo() {
        return saveRedoInfo.restore(context);
    }

    public boolean canRestoreSaved() {
        // Both conditions are needed: a project must exist and SaveRedoInfo must not report itself
        // empty.
        return saveRedoInfo.project != null && !saveRedoInfo.isEmpty();
    }

    public void saveInfo() {
        saveRedoInfo.save(context);
    }

    @Override
    public String getPresenterName() {
        return presenterName;
    }
}
