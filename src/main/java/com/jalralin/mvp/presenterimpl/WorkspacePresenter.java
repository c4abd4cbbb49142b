/*
 * Lists the video drafts kept in the profile directory and opens or deletes one by its index.
 * onCreate builds draftFiles once and hands that same list object to the view, so indexes passed
 * in later refer to its order. openWorkspace stores the chosen file's text and path in the
 * preferences, then opens a new VideoWorkspace and reports success or the error for the returned
 * code. deleteWorkspace removes the entry and its file.
 */
package com.jalralin.mvp.presenterimpl;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract2.WorkspaceView;
import com.jalralin.utils.AnalyticsLogger;
import com.jalralin.utils.AppUtils;
import com.jalralin.workspace.ProfileUtils;
import com.jalralin.workspace.VideoWorkspace;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WorkspacePresenter extends BasePresenter<WorkspaceView> {
    private List<File> draftFiles;

    public WorkspacePresenter(WorkspaceView view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.onCreate(intent, savedInstanceState, args);
        String veDataCacheDirectory = AppUtils.getVideoProfileDirectory(mContext);

        File[] fileArray = FileUtils.listFiles(veDataCacheDirectory);
        // Copied into an ArrayList because the Arrays.asList list has a fixed size and
        // deleteWorkspace needs remove.
        draftFiles = new ArrayList<>(Arrays.asList(fileArray));
        mView.showDraftFiles(draftFiles);
    }

    public void openWorkspace(int index) {
        // An out-of-range index, or a call before onCreate, does nothing.
        if (draftFiles == null || index < 0 || index >= draftFiles.size()) {
            return;
        }

        File directory = draftFiles.get(index);
        String fileName = FileUtils.getFileName(directory.getPath());
        // A path without a file name is ignored and leaves the preferences unchanged.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        // The chosen draft's JSON is stored before the VideoWorkspace is created and opened; its
        // file is where the editor saves the draft from now on.
        AppPreferences.setVideoWorkspace(mContext, FileUtils.readText(directory.getPath()));
        AppPreferences.setProfilePath(mContext, directory.getPath());

        VideoWorkspace workspace = new VideoWorkspace(mContext);
        int retCode = workspace.openWorkspace();
        // 1 means the workspace was opened successfully
        if (retCode == 1) {
            AnalyticsLogger.logTaggedEvent(mContext, "WorkspacePresenter", "VideoWorkspace", "OpenVideoWSSuccess");
            mView.onWorkspaceOpened();
        } else {
            // On failure, loading stops and the error text and code go to the view.
            mView.setLoading(false);
            mView.showError(true, ProfileUtils.getErrorMessage(mContext, retCode), retCode);
        }

        AnalyticsLogger.logEvent(mContext, "VideoWorkspace", "SelectDraft", "");
    }

    /**
     * Removes the entry before deleting its file, so later indexes shift down by one in the list
     * shared with the view; an out-of-range index does nothing.
     */
    public void deleteWorkspace(int index) {
        if (index < 0 || index >= draftFiles.size()) {
            return;
        }

        File workspace = draftFiles.remove(index);
        FileUtils.deleteFile(workspace.getPath());
    }

    @Override
    public String getPresenterName() {
        return "WorkspacePresenter";
    }
}
