/*
 * Process-wide store of imported image materials: it copies picked images into the cache
 * directory, keeps their paths newest first in material.json and tracks an in-memory selection.
 * File reads and writes share a lock on the class object, so addItem and removeItems read, change
 * and rewrite the list as one step. Loading and removal run on a lazily created single-thread
 * executor with a timeout, and their results reach listeners through the main-thread handler.
 * addItem copies on the calling thread, and selection changes notify listeners on the calling
 * thread.
 */
package com.jalralin.workspace.material;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.utils.AppUtils;
import com.zenvafen.filepicker.entity.ImageFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;

public class StorageMaterial {
    private static StorageMaterial instance;
    private final String tag = "StorageMaterial";
    private String directory;
    private List<String> selectedPaths = new ArrayList<>();
    private List<MaterialListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;

    /**
     * Only the cache directory is kept from the context, so the first caller's context decides the
     * directory for the whole process.
     */
    private StorageMaterial(Context context) {
        directory = AppUtils.getCacheDirectory(context);
    }

    /**
     * Double-checked creation guarded by the class lock, the same lock that serializes access to
     * material.json.
     */
    public static StorageMaterial getInstance(Context context) {
        if (instance == null) {
            synchronized (StorageMaterial.class) {
                if (instance == null) {
                    instance = new StorageMaterial(context);
                }
            }
        }
        return instance;
    }

    /**
     * Adds the path if it is absent and removes it if present, returning the new selected state; a
     * null path throws.
     */
    private boolean toggleSelect(String path) {
        if (path == null) {
            throw new NullPointerException("select, path == null");
        }
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
            return false;
        } else {
            selectedPaths.add(path);
            return true;
        }
    }

    private String getMaterialJsonPath() {
        return directory + File.separator + "material.json";
    }

    /**
     * When the extracted name equals the whole URI string, a timestamped name is used. Otherwise
     * the name is built from the extracted part, so the same URI maps to the same path and addItem
     * moves that path to the front.
     */
    private String buildMaterialPath(Uri uri) {
        String fileName = StringUtils.extractBetween(File.separator, uri.toString(), ".");
        String path = TextUtils.equals(fileName, uri.toString())
                ? AppUtils.makeTimestampName("InstaShot_", ".Material")
                : "InstaShot_" + fileName + ".Material";
        path = directory + File.separator + path;
        return path;
    }

    /**
     * Thread.interrupted also clears the interrupt flag; a worker interrupted by the timeout
     * cancel before this point posts nothing.
     */
    private void postToMain(Runnable runnable) {
        if (Thread.interrupted()) {
            return;
        }
        mainHandler.post(runnable);
    }

    /**
     * The cancel fires at 95% of the timeout, so 30 * 1000 gives 28500 ms, and it interrupts the
     * worker; onTimeout runs on the main thread. A rejected submission returns null and schedules
     * nothing.
     */
    private <T> Future<T> submitWithTimeout(final Callable<T> task, long timeout, final Runnable onTimeout) {
        final long timeoutInMillis = (long) (0.95 * timeout);
        // Created on first use, and again after shutdown has set the field to null.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        final Future<T> future;
        try {
            future = executor.submit(task);
        } catch (Exception ignore) {
            return null;
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    AppLog.logWarn(tag, "Async task is taking too long, cancel it!");
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
            }
        }, timeoutInMillis);
        return future;
    }

    private void notifyItemsLoaded(List<String> pathList) {
        // Listeners are called newest first, and iterating by index from the end lets a listener
        // remove itself during its callback.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            MaterialListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemsLoaded(pathList);
            }
        }
    }

    private void notifyItemAdded(List<String> pathList, String addedPath) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            MaterialListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemAdded(pathList, addedPath);
            }
        }
    }

    private void notifyItemsRemoved(List<String> pathList, List<String> removedPathList) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            MaterialListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemsRemoved(pathList, removedPathList);
            }
        }
    }

    private void notifyItemSelected(String path, int index) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            MaterialListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemSelected(path, index);
            }
        }
    }

    private void notifyItemDeselected(String path, int index) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            MaterialListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemDeselected(path, index);
            }
        }
    }

    private void notifySelectionCleared() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            MaterialListener listener = listeners.get(i);
            if (listener != null) {
                listener.onSelectionCleared();
            }
        }
    }

    private void notifySelectionSet() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            MaterialListener listener = listeners.get(i);
            if (listener != null) {
                listener.onSelectionSet();
            }
        }
    }

    /**
     * Null is ignored; the same listener can be added twice and then receives each event twice.
     */
    public void addListener(MaterialListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(MaterialListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }


    /**
     * Reads material.json off the main thread and posts the list to listeners; an empty or missing
     * file yields an empty list.
     */
    public void loadItems() {
        submitWithTimeout(new Callable<Void>() {
            @Override
            public Void call() {
                final List<String> pathList = readItems();
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemsLoaded(pathList);
                    }
                });
                return null;
            }
        }, 30 * 1000, null);
    }

    /**
     * Overwrites the whole file with a JSON array of the paths in list order.
     */
    private void saveItems(List<String> pathList) {
        String path = getMaterialJsonPath();
        JSONArray array = new JSONArray();
        for (String s : pathList) {
            array.put(s);
        }
        synchronized (StorageMaterial.class) {
            FileUtils.writeText(path, array.toString());
        }
    }

    /**
     * Malformed JSON yields an empty list. The class lock is reentrant, so callers that already
     * hold it do not block here.
     */
    private List<String> readItems() {
        String path = getMaterialJsonPath();
        String json;
        synchronized (StorageMaterial.class) {
            json = FileUtils.readText(path);
        }
        List<String> pathList = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return pathList;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                pathList.add(array.optString(i));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return pathList;
    }


    /**
     * Runs on the calling thread. The path is stored only after a successful copy that is a valid
     * image: it goes to the front, any older entry for it is dropped, and listeners get the new
     * list on the main thread. The built path is returned even when the copy or the check fails.
     */
    public String addItem(Context context, Uri uri) {
        final String path = buildMaterialPath(uri);
        try {
            if (AppUtils.copyUriToFile(context, uri, path) && BitmapUtils.isValidImage(path)) {
                final List<String> pathList;
                synchronized (StorageMaterial.class) {
                    pathList = readItems();
                    if (pathList.contains(path)) {
                        pathList.remove(path);
                    }
                    pathList.add(0, path);
                    saveItems(pathList);
                }
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemAdded(pathList, path);
                    }
                });
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return path;
    }

    /**
     * Rewrites the file and notifies only if at least one path was present. The removed paths also
     * leave the selection on the main thread, before listeners run.
     */
    public void removeItems(final List<String> removedPathList) {
        submitWithTimeout(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final List<String> pathList;
                boolean action = false;
                synchronized (StorageMaterial.class) {
                    pathList = readItems();
                    for (String path : removedPathList) {
                        // remove is evaluated first, so every path is removed even after action is
                        // already true.
                        action = pathList.remove(path) || action;
                    }
                    if (action) {
                        saveItems(pathList);
                    }
                }
                if (action) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<String> removedList = new ArrayList<>(removedPathList);
                            for (String path : removedList) {
                                selectedPaths.remove(path);
                            }
                            notifyItemsRemoved(pathList, removedPathList);
                        }
                    });
                }
                return null;
            }
        }, 30 * 1000, null);
    }

    public boolean isSelected(String path) {
        if (path == null) {
            throw new NullPointerException("isSelected, path == null");
        }
        return selectedPaths.contains(path);
    }

    /**
     * Replaces the selection without notifying listeners.
     */
    public void resetSelection(List<String> pathList) {
        selectedPaths.clear();
        selectedPaths.addAll(pathList);
        AppLog.logError(tag, "resetSelect");
    }

    public boolean hasSelection() {
        return selectedPaths.size() > 0;
    }

    /**
     * Returns the live list, so changes the caller makes alter the selection.
     */
    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * Toggles the path once, then marks each item whose path matches and notifies listeners with
     * its index; a path that matches no item still changes the selection.
     */
    public void selectItem(List<ImageFile> items, String path) {
        if (items == null) {
            throw new NullPointerException("select, list == null");
        }
        boolean isSelected = toggleSelect(path);
        AppLog.logError(tag, "select, path=" + path + ", isSelected=" + isSelected);
        for (int i = 0; i < items.size(); i++) {
            ImageFile file = items.get(i);
            if (TextUtils.equals(file.getPath(), path)) {
                file.setSelected(isSelected);
                if (isSelected) {
                    notifyItemSelected(path, i);
                } else {
                    notifyItemDeselected(path, i);
                }
            }
        }
    }

    /**
     * True only when the selection size equals count; the paths themselves are not compared.
     */
    public boolean isAllSelected(int count) {
        return count == selectedPaths.size();
    }

    public void clearSelection() {
        selectedPaths.clear();
        notifySelectionCleared();
    }

    /**
     * Replaces the selection with the path of every given item, then fires a single
     * onSelectionSet.
     */
    public void selectAll(List<ImageFile> items) {
        selectedPaths.clear();
        for (ImageFile file : items) {
            selectedPaths.add(file.getPath());
        }
        notifySelectionSet();
    }

    /**
     * shutdownNow interrupts a running task, and the field is cleared so the next submit starts a
     * new executor.
     */
    public void shutdown() {
        try {
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        } catch (Exception e) {
            AppLog.logError(tag, "There was an exception while ending connection: " + e);
        }
    }
}
