/*
 * Turns MediaStore cursor rows into video, image or font entities. The work runs on an RxJava IO
 * thread, and the result is delivered on the Android main thread. For videos and images, the
 * DirectoryManager changed and refresh-requested flags decide the path. Either cached directories
 * are handed straight to the callback, or the cursor is read again. Rows are grouped into one
 * Directory per bucket plus a combined directory named after the callback title. Files found in
 * the manager's selected directories are marked selected and written back there, and both flags
 * are cleared once the result is delivered. Fonts are only filtered down to paths that exist.
 */
package com.zenvafen.filepicker.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.jalralin.baseutils.utils.FileUtils;
import com.zenvafen.filepicker.DirectoryManager;
import com.zenvafen.filepicker.callback.DirectoryFilter;
import com.zenvafen.filepicker.callback.ListFilter;
import com.zenvafen.filepicker.util.DirectorySorter;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.FontFile;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.VideoFile;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class MediaCursorProcessor {

  /**
   * Each video path's extension is compared to these entries ignoring case. For example,
   * "clip.RMVB" yields "RMVB", which matches "rmvb", so that row is skipped before any grouping.
   */
  private static final String[] excludedExtensions = new String[]{"rmvb"};

  /**
   * Delivers video directories to the callback with type code 1. A fresh load happens only when
   * the manager reports changed data or a requested refresh.
   */
  @SuppressLint("CheckResult")
  public static void asyncProcessVideo(Context context, final Cursor data, final DirectoryFilter callback) {
    if (context == null || data == null || callback == null) {
      Log.e("AsyncProcessVideoResult", "asyncProcessVideoResult failed: data == null || resultCallback == null");
    }

    final DirectoryManager manager = DirectoryManager.getInstance(context);

    if (callback != null) {
      // The cache is reused only when both flags are false. Either flag alone forces a full pass
      // over the cursor.
      if (!manager.isVideoChanged() && !manager.isVideoRefreshRequested()) {
        Log.e("AsyncProcessVideoResult", "asyncProcessVideoResult: fromGalleryFileManager");
        callback.acceptDirectory(manager.getVideoDirectories(), 1);
      } else {
        // An empty or null title becomes "". This value is the name and path of the combined
        // directory and is also passed to the sorter to place it.
        final String folderName = TextUtils.isEmpty(callback.getTitle())? "" : callback.getTitle();
        Log.e("AsyncProcessVideoResult", "asyncProcessVideoResult: fromLoader");
        Observable.create(new ObservableOnSubscribe<List<Directory<VideoFile>>>() {
          @Override
          public void subscribe(ObservableEmitter<List<Directory<VideoFile>>> e) throws Exception {
            List<Directory<VideoFile>> result = new ArrayList<>();
            Directory<VideoFile> all = new Directory<>();
            all.setName(folderName);
            all.setPath(folderName);
            // Rewinds to before the first row so the moveToNext loop starts at row 0, even if this
            // cursor was already walked by an earlier call.
            if (data.getPosition() != -1){
              data.moveToPosition(-1);
            }
            // selected directories, used to sync the selection state of the loaded files
            List<Directory<VideoFile>> workDir = manager.getSelectedVideoDirectories();
            while (data.moveToNext()) {
              VideoFile video = new VideoFile();
              video.setId(data.getLong(data.getColumnIndexOrThrow(
                  MediaStore.Video.Media._ID)));
              video.setName(data.getString(data.getColumnIndexOrThrow(
                  MediaStore.Video.Media.TITLE)));
              video.setPath(data.getString(data.getColumnIndexOrThrow(
                  MediaStore.Video.Media.DATA)));
              video.setSize(data.getLong(data.getColumnIndexOrThrow(
                  MediaStore.Video.Media.SIZE)));
              video.setBucketId(data.getString(data.getColumnIndexOrThrow(
                  MediaStore.Video.VideoColumns.BUCKET_ID)));
              video.setBucketName(data.getString(data.getColumnIndexOrThrow(
                  MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME)));
              video.setDate(data.getLong(data.getColumnIndexOrThrow(
                  MediaStore.Video.Media.DATE_ADDED)));
              // The last-modified time comes from the file on disk, not from a cursor column.
              video.setLastModified(FileUtils.getLastModified(video.getPath()));
              video.setDuration(data.getLong(data.getColumnIndexOrThrow(
                  MediaStore.Video.VideoColumns.DURATION)));

              boolean isExcluded = false;
              for (String extension : excludedExtensions) {
                if (extension.equalsIgnoreCase(getFileExtension(video.getPath()))){
                  isExcluded = true;
                }
              }
              if (isExcluded) {
                continue;
              }

              // A new Directory is built for every row. The contains and indexOf calls below find
              // an existing bucket only through Directory's equality.
              Directory<VideoFile> directory = new Directory<>();
              directory.setId(video.getBucketId());
              String directoryName = video.getBucketName();
              // Rows with no bucket display name are grouped under the name "root".
              if (directoryName == null){
                directoryName = "root";
              }
              directory.setName(directoryName);
              String directoryPath = FileUtils.getParentPath(video.getPath());
              // Rows whose file no longer exists, or whose parent path is empty, are dropped
              // before they reach any directory or the selection sync.
              if (TextUtils.isEmpty(directoryPath) || !FileUtils.exists(video.getPath())) {
                continue;
              }
              directory.setPath(directoryPath);

              // if directory is not in the result,
              // then add the directory to the result
              if (!result.contains(directory)) {
                // The first file seen for a bucket is added before the directory enters the
                // result, so no directory in the result is empty.
                directory.addFile(video);
                result.add(directory);
              } else {
                // else add the file to the directory already in the result
                result.get(result.indexOf(directory)).addFile(video);
              }

              // sync the selection state of the file
              if (workDir == null){
                continue;
              }
              // If this bucket is among the selected directories and already holds this file, the
              // new object is marked selected. It then replaces the stored entry, so the selection
              // refers to the freshly loaded instance.
              int dirPos = workDir.indexOf(directory);
              if (workDir.size() > 0 && dirPos >= 0) {
                int filePos = workDir.get(dirPos).indexOfFile(video);
                if (filePos >= 0) {
                  video.setSelected(true);
                  workDir.get(dirPos).getFiles().set(filePos, video); // replace the stored file with the new one
                }
              }
            }

            // Each bucket is sorted first, and then its files are appended to the combined
            // directory. The combined directory holds every kept file, and it is sorted again
            // after all buckets are merged.
            for (Directory<VideoFile> videoDir : result) {
              videoDir.sortList();
              all.addFiles(videoDir.getFiles());
            }

            all.sortList();
            // The combined directory is appended last, and DirectorySorter then reorders the whole
            // list using folderName.
            result.add(all);
            DirectorySorter.sortVideoDirectories(result, folderName);

            // notify elements have been loaded
            e.onNext(result);
            // notify event loop has completed
            e.onComplete();
          }
        })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<Directory<VideoFile>>>() {
                // On the main thread, delivers the list and then clears both flags. A later call
                // with no new changes then takes the cached branch.
                @Override
                public void accept(List<Directory<VideoFile>> o) throws Exception {
                  callback.acceptDirectory(o, 1);
                  manager.setVideoChanged(false);
                  manager.setVideoRefreshRequested(false);
                  Log.e("AsyncProcessVideoResult", "asyncProcessVideoResult success:");
                }
              }, new Consumer<Throwable>() {
                // Errors are only logged. The flags are left as they were, so the next call reads
                // the cursor again.
                @Override
                public void accept(Throwable throwable) throws Exception {
                  Log.e("AsyncProcessVideoResult", "asyncProcessVideoResult failed: occur exception");
                }
              }, new io.reactivex.functions.Action() {
                // The completion action does nothing; delivery is handled entirely in onNext.
                @Override
                public void run() throws Exception {

                }
              });
      }
    }
  }

  /**
   * Image counterpart of asyncProcessVideo, using type code 0 and the image flags. It also reads
   * orientation, and it applies no extension exclusion.
   */
  @SuppressLint("CheckResult")
  public static void asyncProcessImage(Context context, final Cursor data, final DirectoryFilter callback) {
    if (context == null || data == null || callback == null) {
      Log.e("AsyncProcessVideoResult", "asyncProcessVideoResult failed: data == null || resultCallback == null");
    }

    final DirectoryManager manager = DirectoryManager.getInstance(context);

    if (callback != null) {
      // The cached image directories are returned only when neither the image-changed flag nor the
      // image refresh request is set.
      if (!manager.isImageChanged() && !manager.isImageRefreshRequested()) {
        Log.e("AsyncProcessVideoResult", "asyncProcessImageResult: fromGalleryFileManager");
        callback.acceptDirectory(manager.getImageDirectories(), 0);
      } else {
        final String folderName = TextUtils.isEmpty(callback.getTitle())? "" : callback.getTitle();
        Observable.create(new ObservableOnSubscribe<List<Directory<ImageFile>>>() {
          @Override
          public void subscribe(ObservableEmitter<List<Directory<ImageFile>>> e) throws Exception {
            List<Directory<ImageFile>> result = new ArrayList<>();
            Directory<ImageFile> all = new Directory<>();
            all.setName(folderName);
            all.setPath(folderName);
            // Rewinds the cursor so every row is read from the start.
            if (data.getPosition() != -1){
              data.moveToPosition(-1);
            }
            List<Directory<ImageFile>> selectedDirs = manager.getSelectedImageDirectories();
            while (data.moveToNext()) {
              ImageFile image = new ImageFile();
              image.setId(data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
              image.setName(data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE)));
              image.setPath(data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
              image.setSize(data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)));
              image.setBucketId(data.getString(data.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID)));
              image.setBucketName(data.getString(data.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
              image.setDate(data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)));
              image.setLastModified(FileUtils.getLastModified(image.getPath()));
              // Orientation is copied from the cursor; the video path has no equivalent field.
              image.setOrientation(data.getInt(data.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION)));

              Directory<ImageFile> directory = new Directory<>();
              directory.setId(image.getBucketId());
              String directoryName = image.getBucketName();
              if (directoryName == null){
                directoryName = "root";
              }
              directory.setName(directoryName);
              String directoryPath = FileUtils.getParentPath(image.getPath());
              // Missing files and empty parent paths are skipped, as in the video loop.
              if (TextUtils.isEmpty(directoryPath) || !FileUtils.exists(image.getPath())) {
                continue;
              }
              directory.setPath(directoryPath);
              // if directory is not in the result,
              // then add the directory to the result
              if (!result.contains(directory)) {
                directory.addFile(image);
                result.add(directory);
              } else {
                // else add the file to the directory already in the result
                result.get(result.indexOf(directory)).addFile(image);
              }

              // sync the selection state of the file
              int dirPos = selectedDirs.indexOf(directory);
              // Marks the image selected and swaps it into the stored selection when its directory
              // and file both match a selected entry.
              if (selectedDirs.size() > 0 && dirPos >= 0) {
                int filePos = selectedDirs.get(dirPos).indexOfFile(image);
                if (filePos >= 0) {
                  image.setSelected(true);
                  selectedDirs.get(dirPos).getFiles().set(filePos, image); // replace the stored file with the new one
                }
              }
            }

            for (Directory<ImageFile> imageDir : result) {
              imageDir.sortList();
              all.addFiles(imageDir.getFiles());
            }

            all.sortList();
            result.add(all);
            // After each bucket is sorted and merged into the combined directory, the sorter
            // orders the list using the callback title.
            DirectorySorter.sortImageDirectories(result, folderName);

            // notify elements have been loaded
            e.onNext(result);
            // notify event loop has completed
            e.onComplete();
          }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<Directory<ImageFile>>>() {
              @Override
              public void accept(List<Directory<ImageFile>> o) throws Exception {
                // Delivers the images, then clears the image flags so an unchanged later call uses
                // the cache.
                callback.acceptDirectory(o, 0);
                manager.setImageChanged(false);
                manager.setImageRefreshRequested(false);
                Log.e("AsyncProcessVideoResult", "asyncProcessImageResult success:");
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                Log.e("AsyncProcessVideoResult", "asyncProcessImageResult failed: occur exception");
              }
            }, new io.reactivex.functions.Action() {
              @Override
              public void run() throws Exception {

              }
            });
      }
    }
  }

  /**
   * Font loading has no cache check and no grouping. Every row becomes a FontFile, and only those
   * whose path exists are kept. A null listFilter is tolerated and only checked at delivery.
   */
  public static void asyncProcessFont(Context context, final Cursor cursor, final ListFilter<FontFile> listFilter) {
    Observable.create(new ObservableOnSubscribe<List<FontFile>>() {
      @Override
      public void subscribe(ObservableEmitter<List<FontFile>> e) throws Exception {
        List<FontFile> result = new ArrayList<>();
        // Rewinds so rows consumed earlier are read again.
        if (cursor.getPosition() != -1){
          cursor.moveToPosition(-1);
        }
        while (cursor.moveToNext()) {
          FontFile font = new FontFile();
          font.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)));
          font.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)));
          font.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
          font.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
          font.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)));
          if (FileUtils.exists(font.getPath())){
            result.add(font);
          }
        }
        // notify elements have been loaded
        e.onNext(result);
        // notify event loop has completed
        e.onComplete();
      }
    }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new Consumer<List<FontFile>>() {
            @Override
            public void accept(List<FontFile> o) throws Exception {
              // With no filter the loaded list is simply discarded, though the success log still
              // runs.
              if (listFilter != null){
                listFilter.accept(o);
              }
              Log.e("AsyncProcessVideoResult", "asyncProcessFontResult success:");
            }
          }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
              Log.e("AsyncProcessVideoResult", "asyncProcessImageResult failed: occur exception");
            }
          }, new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {

            }
          });
  }

  /**
   * Returns the text after the last dot. A null input gives "", and a path with no dot, or one
   * ending in a dot, is returned whole. For example, "a/b.mp4" has its dot at 3, the start moves
   * to 4, and since 7 > 4 the result is "mp4". For "video." the dot is at 5, the start moves to 6,
   * and 6 is not greater than 6, so "video." is returned.
   */
  public static String getFileExtension(String file) {
    if (file == null) {
      return "";
    }
    // returns the whole name when there is no dot or nothing follows the last dot
    int extensionStart = file.lastIndexOf(".");
    // The pre-increment moves past the dot before both the length check and the substring, so the
    // dot itself is never part of the result.
    if (extensionStart != -1 && file.length() > ++extensionStart) {
      return file.substring(extensionStart);
    }
    return file;
  }
}
