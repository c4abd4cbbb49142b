/*
 * Lets the user browse the file system for a writable save folder and hands the chosen path back
 * to FileListView. onCreate starts at the stored save path, or at external storage when that path
 * is invalid. goToParentFolder and openFolder move currentFolder and relist subFolders, and
 * openFolder indexes into that list by position. chooseFolder checks free space and writability
 * before reporting the path and removing FolderSelectorFragment.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalralin.baseutils.utils.EventTracker;
import com.jalralin.baseutils.utils.StorageInfo;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.FolderSelectorFragment;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract2.FileListView;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderSelectorPresenter extends BasePresenter<FileListView> {
    private final String tag = "FolderSelectorPresenter";

    /**
     * Writable, non-hidden subdirectories of currentFolder, sorted by name ignoring case;
     * positions given to openFolder refer to this list, and it is null at the root path.
     */
    private List<File> subFolders;
    private File currentFolder;

    public FolderSelectorPresenter(FileListView view) {
        super(view);
    }

    @Override
    public String getPresenterName() {
        return "FolderSelectorPresenter";
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedBundle) {
        super.onCreate(intent, args, savedBundle);
        // Tighter item spacing on 800px wide screens with density 1.0
        if (context.getResources().getDisplayMetrics().density == 1.0f &&
                (context.getResources().getDisplayMetrics().heightPixels == 1280 || context.getResources().getDisplayMetrics().heightPixels == 1184) &&
                context.getResources().getDisplayMetrics().widthPixels == 800) {
            view.setItemSpacing(30.0f);
        }
        // If both the stored path and external storage fail, pathname is an empty string, which is
        // still listed, shown and used for currentFolder.
        String pathname = getInitialPath();
        subFolders = listFolders(pathname);
        view.showFileList(subFolders);
        view.setCurrentPath(pathname);
        currentFolder = new File(pathname);
    }

    private List<File> listFolders(String pathname) {
        // The file-system root returns null instead of a list, and that null is what subFolders
        // and the view receive.
        if (TextUtils.equals(pathname, File.separator)) {
            return null;
        }

        File file = new File(pathname);
        List<File> folders = new ArrayList<>();
        // listFiles returns null for a non-directory or on an I/O error, which leaves an empty
        // list rather than throwing.
        File[] files = file.listFiles();
        if (files != null) {
            for (File file1 : files) {
                if (file1.isDirectory() && file1.canWrite() && !file1.getName().startsWith(".")) {
                    folders.add(file1);
                }
            }
        }

        Collections.sort(folders, folderComparator);
        return folders;
    }

    /**
     * Case-insensitive, so Alarms, DCIM and download sort in that order instead of putting
     * uppercase names first.
     */
    private Comparator<File> folderComparator = new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    };

    private String getInitialPath() {
        if (FileUtils.isValidPath(AppPreferences.getSavePath(context))) {
            return AppPreferences.getSavePath(context);
        } else {
            return getStoragePath();
        }
    }

    private String getStoragePath() {
        File storageDirectory = null;
        String state = Environment.getExternalStorageState();
        // When storage is not mounted a toast is shown and storageDirectory stays null, so an
        // empty string is returned; the same happens if getExternalStorageDirectory throws.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, R.string.sd_card_not_mounted_hint, Toast.LENGTH_SHORT).show();
        } else {
            try {
                storageDirectory = Environment.getExternalStorageDirectory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (storageDirectory == null) {
            return "";
        }

        return storageDirectory.getAbsolutePath();
    }

    public void goToParentFolder() {
        if (currentFolder != null
                && currentFolder.getParentFile() != null
                && currentFolder.getParentFile().isDirectory()) {
            File parent = currentFolder.getParentFile();
            // Moving up is allowed into a parent that is writable or holds at least one writable
            // entry, so read-only parents that contain usable folders can still be browsed;
            // otherwise the call does nothing.
            if (parent.canWrite() || hasWritableChild(parent)) {
                currentFolder = parent;
                subFolders = listFolders(currentFolder.getAbsolutePath());
                showFolders(subFolders, currentFolder);
            }
        }
    }

    public void openFolder(int which) {
        // currentFolder is replaced before the directory check, so a non-directory entry changes
        // currentFolder without relisting or updating the view.
        currentFolder = subFolders.get(which);
        if (currentFolder.isDirectory()) {
            subFolders = listFolders(currentFolder.getAbsolutePath());
            showFolders(subFolders, currentFolder);
        }
    }

    private void showFolders(List<File> folders, File currentFolder) {
        view.showFileList(folders);
        view.setCurrentPath(currentFolder.getAbsolutePath());
    }

    public void chooseFolder() {
        // 10 * 1024 * 1024 = 10,485,760 bytes; free space must be strictly greater, so a folder
        // with exactly 10 MiB free gets the full-card message.
        final long minSpaceRequired = 10 * 1024 * 1024;
        // Temporary file used to check that the folder is writable
        final File test = new File(currentFolder.getAbsolutePath(), "test.xml");
        if (StorageInfo.getAvailableSpace(currentFolder.getAbsolutePath()) <= minSpaceRequired) {
            AppUtils.showMessageAsync(context, context.getResources().getString(R.string.sd_card_full_tip));
            return;
        }

        boolean created = false;
        try {
            created = test.createNewFile();
        } catch (Exception ex) {
            // If creating the probe throws, any leftover file is removed, the cannot-write message
            // is shown, a failure event is logged and no folder is chosen.
            if (test.exists()) {
                test.delete();
            }

            ex.printStackTrace();
            AppUtils.showMessageAsync(context, context.getResources().getString(R.string.folder_cannot_write));
            EventTracker.logEvent(context, tag, "ChooseFolder", "Failed");
            return;
        }

        // The probe is deleted only when this call created it, so a test.xml that already existed
        // is left in place and the folder is still accepted.
        if (created) {
            FileUtils.deleteFile(test.getAbsolutePath());
        }
        view.onFolderChosen(currentFolder.getAbsolutePath());
        view.removeFragment(FolderSelectorFragment.class);
    }

    /**
     * Returns true as soon as any entry is writable, and false for an empty or unlistable folder.
     */
    private boolean hasWritableChild(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].canWrite()) {
                    return true;
                }

                if (i == files.length) {
                    break;
                }
            }
        }
        return false;
    }
}
