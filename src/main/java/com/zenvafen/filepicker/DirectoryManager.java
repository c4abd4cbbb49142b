package com.zenvafen.filepicker;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.event.GalleryDeselectFileEvent;
import com.jalralin.event.GalleryUpdateItemsEvent;
import com.jalralin.utils.EventBusUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.entity.VideoFile;
import com.zenvafen.filepicker.entity.VideoOrImageFile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * State of the picker shared by its screens: the folders the loaders found (kept so a second
 * screen need not read MediaStore again, until a flag says the store changed), the folder and tab
 * shown, and the files the user selected, in the order selected. The selection also lives grouped
 * by folder, where the loaders put the objects they make for selected files, and it is saved as
 * JSON through GalleryPreferences.
 */
public class DirectoryManager {

    /**
     * Told when the folder shown changes.
     */
    public interface DirectoryChangeListener {
        void onDirectoryChanged(Directory directory);
    }

    private static DirectoryManager instance;

    private final Context context;

    // Nothing is cached before the first load, so both start "changed".
    private boolean videoChanged = true;
    private boolean imageChanged = true;
    private boolean videoRefreshRequested;
    private boolean imageRefreshRequested;
    private boolean directoryChanged;
    private boolean cameraPending;
    private boolean videoMode;

    private List<Directory<VideoFile>> videoDirectories = new ArrayList<>();
    private List<Directory<ImageFile>> imageDirectories = new ArrayList<>();

    private int type;
    private Directory currentDirectory;
    private DirectoryChangeListener changeListener;

    private final Map<String, MediaFile> selectedFiles = new LinkedHashMap<>();
    private final List<Directory<VideoFile>> selectedVideoDirectories = new ArrayList<>();
    private final List<Directory<ImageFile>> selectedImageDirectories = new ArrayList<>();

    private DirectoryManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static DirectoryManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DirectoryManager.class) {
                if (instance == null) {
                    instance = new DirectoryManager(context);
                }
            }
        }
        return instance;
    }

    // ---- loader cache ----

    public boolean isVideoChanged() {
        return videoChanged;
    }

    public void setVideoChanged(boolean changed) {
        videoChanged = changed;
    }

    public boolean isImageChanged() {
        return imageChanged;
    }

    public void setImageChanged(boolean changed) {
        imageChanged = changed;
    }

    public boolean isVideoRefreshRequested() {
        return videoRefreshRequested;
    }

    public void setVideoRefreshRequested(boolean requested) {
        videoRefreshRequested = requested;
    }

    public boolean isImageRefreshRequested() {
        return imageRefreshRequested;
    }

    public void setImageRefreshRequested(boolean requested) {
        imageRefreshRequested = requested;
    }

    public List<Directory<VideoFile>> getVideoDirectories() {
        return videoDirectories;
    }

    public List<Directory<ImageFile>> getImageDirectories() {
        return imageDirectories;
    }

    public void setImageDirectories(List<Directory<ImageFile>> directories) {
        imageDirectories = directories != null ? directories : new ArrayList<Directory<ImageFile>>();
        directoryChanged = true;
    }

    /**
     * The video folders the video wall loaded (the same list as getVideoDirectories).
     */
    public void setDirectories(List directories) {
        videoDirectories = directories != null ? directories : new ArrayList<Directory<VideoFile>>();
        directoryChanged = true;
    }

    public List getDirectories() {
        return videoDirectories;
    }

    /**
     * True once a loader delivered new folders since the picker state was last reset.
     */
    public boolean isDirectoryChanged() {
        return directoryChanged;
    }

    /**
     * A video the app recorded was added to MediaStore: the next load reads it again.
     */
    public void setVideoImported(boolean imported) {
        if (imported) {
            videoChanged = true;
        }
    }

    public void setImageImported(boolean imported) {
        if (imported) {
            imageChanged = true;
        }
    }

    public void setCameraPending(boolean pending) {
        cameraPending = pending;
    }

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    /**
     * Drops the cached folders, so a load cut short is read again from MediaStore next time.
     */
    public void cancelLoad() {
        videoChanged = true;
        imageChanged = true;
    }

    // ---- what is shown ----

    /**
     * The tab shown: 0 videos, 1 pictures, 2 both.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setCurrentDirectory(Directory directory) {
        currentDirectory = directory;
        if (changeListener != null) {
            changeListener.onDirectoryChanged(directory);
        }
    }

    public void setChangeListener(DirectoryChangeListener listener) {
        changeListener = listener;
    }

    // ---- selection ----

    public int getSelectedCount() {
        return selectedFiles.size();
    }

    public void addToSelection(MediaFile file) {
        if (file == null || file.getPath() == null) {
            return;
        }
        file.setSelected(true);
        selectedFiles.put(file.getPath(), file);
        if (isImage(file)) {
            addToDirectories(selectedImageDirectories, file);
        } else {
            addToDirectories(selectedVideoDirectories, file);
        }
        // The walls that show the file under another object redraw it checked.
        for (int type = 0; type <= 2; type++) {
            EventBusUtils.getDefault().post(new GalleryUpdateItemsEvent(type));
        }
    }

    /**
     * Takes the file out of the selection and tells the walls to uncheck it.
     */
    public void removeFromSelection(MediaFile file) {
        if (file == null || file.getPath() == null) {
            return;
        }
        file.setSelected(false);
        selectedFiles.remove(file.getPath());
        removeFromDirectories(selectedVideoDirectories, file);
        removeFromDirectories(selectedImageDirectories, file);
        EventBusUtils.getDefault().post(new GalleryDeselectFileEvent(file));
    }

    /**
     * Selected files by path, in the order selected.
     */
    public Map<String, MediaFile> getSelectedFiles() {
        syncSelection();
        return selectedFiles;
    }

    public List<MediaFile> getSelectedList() {
        syncSelection();
        return new ArrayList<>(selectedFiles.values());
    }

    /**
     * Every file the loaders found, by path.
     */
    public Map<String, MediaFile> getFileMap() {
        Map<String, MediaFile> map = new LinkedHashMap<>();
        for (Directory<VideoFile> directory : videoDirectories) {
            for (MediaFile file : directory.getFiles()) {
                map.put(file.getPath(), file);
            }
        }
        for (Directory<ImageFile> directory : imageDirectories) {
            for (MediaFile file : directory.getFiles()) {
                map.put(file.getPath(), file);
            }
        }
        return map;
    }

    public List<Directory<VideoFile>> getSelectedVideoDirectories() {
        return selectedVideoDirectories;
    }

    public List<Directory<ImageFile>> getSelectedImageDirectories() {
        return selectedImageDirectories;
    }

    public void clearSelection() {
        syncSelection();
        for (MediaFile file : new ArrayList<>(selectedFiles.values())) {
            removeFromSelection(file);
        }
    }

    // ---- lifecycle ----

    /**
     * Writes the selection to GalleryPreferences, so a re-created screen can rebuild its cart.
     */
    public void saveState() {
        syncSelection();
        List<SavedFile> saved = new ArrayList<>();
        for (MediaFile file : selectedFiles.values()) {
            saved.add(new SavedFile(file));
        }
        GalleryPreferences.saveGalleryFileMgr(context, new Gson().toJson(saved));
    }

    public void restoreState(Context context) {
        String json = GalleryPreferences.getGalleryFileMgr(context);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            List<SavedFile> saved = new Gson().fromJson(json, new TypeToken<List<SavedFile>>() {
            }.getType());
            selectedFiles.clear();
            selectedVideoDirectories.clear();
            selectedImageDirectories.clear();
            if (saved != null) {
                for (SavedFile file : saved) {
                    addToSelection(file.toMediaFile());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the cache stale, so the next load reads MediaStore again (files may come and go while
     * the screen is stopped); the selection stays.
     */
    public void resetState() {
        directoryChanged = false;
        cameraPending = false;
        videoMode = false;
        videoChanged = true;
        imageChanged = true;
    }

    /**
     * Forgets everything: the screen's state, the cached folders and the selection.
     */
    public void release() {
        resetState();
        type = 0;
        currentDirectory = null;
        changeListener = null;
        selectedFiles.clear();
        selectedVideoDirectories.clear();
        selectedImageDirectories.clear();
        videoDirectories = new ArrayList<>();
        imageDirectories = new ArrayList<>();
        GalleryPreferences.saveGalleryFileMgr(context, null);
    }

    private static boolean isImage(MediaFile file) {
        return file instanceof ImageFile || (file instanceof VideoOrImageFile && ((VideoOrImageFile) file).isImage());
    }

    private static void addToDirectories(List directories, MediaFile file) {
        Directory<MediaFile> directory = new Directory<>();
        directory.setId(file.getBucketId());
        directory.setName(file.getBucketName());
        directory.setPath(FileUtils.getParentPath(file.getPath()));
        int index = directories.indexOf(directory);
        if (index >= 0) {
            directory = (Directory<MediaFile>) directories.get(index);
        } else {
            directories.add(directory);
        }
        int fileIndex = directory.indexOfFile(file);
        if (fileIndex >= 0) {
            directory.getFiles().set(fileIndex, file);
        } else {
            directory.addFile(file);
        }
    }

    private static void removeFromDirectories(List directories, MediaFile file) {
        for (int i = directories.size() - 1; i >= 0; i--) {
            Directory directory = (Directory) directories.get(i);
            directory.getFiles().remove(file);
            if (directory.size() == 0) {
                directories.remove(i);
            }
        }
    }

    /**
     * The loaders put the objects they made for selected files into the folders of the selection;
     * the map follows them.
     */
    private void syncSelection() {
        syncSelection(selectedVideoDirectories);
        syncSelection(selectedImageDirectories);
    }

    private void syncSelection(List directories) {
        for (Object item : directories) {
            for (Object object : ((Directory) item).getFiles()) {
                MediaFile file = (MediaFile) object;
                if (selectedFiles.containsKey(file.getPath())) {
                    selectedFiles.put(file.getPath(), file);
                }
            }
        }
    }

    /**
     * One selected file as saved in the preferences.
     */
    private static class SavedFile {
        boolean image;
        long id;
        String name;
        String path;
        long size;
        String bucketId;
        String bucketName;
        long date;
        long duration;
        int orientation;

        SavedFile(MediaFile file) {
            image = isImage(file);
            id = file.getId();
            name = file.getName();
            path = file.getPath();
            size = file.getSize();
            bucketId = file.getBucketId();
            bucketName = file.getBucketName();
            date = file.getDate();
            if (file instanceof VideoFile) {
                duration = ((VideoFile) file).getDuration();
            } else if (file instanceof VideoOrImageFile) {
                duration = ((VideoOrImageFile) file).getDuration();
            }
            if (file instanceof ImageFile) {
                orientation = ((ImageFile) file).getOrientation();
            }
        }

        MediaFile toMediaFile() {
            MediaFile file;
            if (image) {
                ImageFile imageFile = new ImageFile();
                imageFile.setOrientation(orientation);
                file = imageFile;
            } else {
                VideoFile videoFile = new VideoFile();
                videoFile.setDuration(duration);
                file = videoFile;
            }
            file.setId(id);
            file.setName(name);
            file.setPath(path);
            file.setSize(size);
            file.setBucketId(bucketId);
            file.setBucketName(bucketName);
            file.setDate(date);
            file.setLastModified(FileUtils.getLastModified(path));
            return file;
        }
    }
}
