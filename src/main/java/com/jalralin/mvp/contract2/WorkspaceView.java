/*
 * Callbacks that WorkspacePresenter drives. It shows the draft files found, and when one is opened
 * it either reports success or stops loading and shows the error with its code.
 */
package com.jalralin.mvp.contract2;

import com.jalralin.mvp.presenterimpl.WorkspacePresenter;

import java.io.File;
import java.util.List;

public interface WorkspaceView extends MvpView<WorkspacePresenter> {

    void showDraftFiles(List<File> draftFiles);

    void setLoading(boolean loading);

    void showError(boolean error, String tips, int launchType);

    void onWorkspaceOpened();
}
