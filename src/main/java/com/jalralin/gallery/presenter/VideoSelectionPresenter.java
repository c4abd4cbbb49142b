/*
 * Presenter for the video picker: it lists video directories, sends picked files to
 * VideoSelectionDelegate for examination, and extracts a video's audio track into the
 * convert-audio directory. onFileSelected rejects missing files, picks made while an import or
 * preview fragment is shown, and duplicates. When the delegate reports a URI through onUriPicked,
 * the audio track is copied and read on an io thread with RxJava. On the main thread the result is
 * then posted as an AudioConvertEvent and the picker fragment is removed. If the view is not
 * resumed, the result waits in pendingRunnable until onResume.
 */
package com.jalralin.gallery.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.widget.Toast;

import com.jalralin.baseutils.analytics.EventLogger;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.event.AudioConvertEvent;
import com.jalralin.extractVideo.ExtractMpegFrames;
import com.jalralin.gallery.fragments.GalleryPreviewFragment;
import com.jalralin.gallery.fragments.VideoFileSelectionFragment;
import com.jalralin.gallery.mvp.view.IVideoFileSelectionView;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.fragment.VideoPreviewFragment2;
import com.jalralin.instashot.fragment.video.VideoImportFragment;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.instashot.videoengine.VideoFileInfo2;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.presenter.VideoClipLoader;
import com.jalralin.utils.AppSettings;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBusUtils;
import com.zenvafen.filepicker.DirectoryManager;
import com.zenvafen.filepicker.callback.DirectoryFilter;
import com.zenvafen.filepicker.util.MediaLoaderHelper;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.entity.VideoFile;
import com.zenvafen.filepicker.entity.VideoOrImageFile;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class VideoSelectionPresenter extends BasePresenter<IVideoFileSelectionView> implements ExamineView, DirectoryFilter<VideoFile> {

    /**
     * Ensures the directory list is passed to the view only on the first delivery.
     */
    protected boolean listLoaded;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private VideoSelectionDelegate selectionDelegate;
    private DirectoryManager mediaPicker = DirectoryManager.getInstance(context);
    private MediaClipManager clipManager;

    public VideoSelectionPresenter(final IVideoFileSelectionView view) {
        super(view);
        // Video mode is set before loadVideos starts the loader, and the delegate exists before
        // any file can be picked.
        mediaPicker.setVideoMode(true);
        clipManager = MediaClipManager.getInstance(context);
        selectionDelegate = new VideoSelectionDelegate(context, view, this);
        loadVideos();
    }

    private void loadVideos() {
        MediaLoaderHelper.initVideoLoader(context, view.getLoaderManager(), this);
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        // Empties the shared player while picking; onDestroy puts the clips back through
        // restoreClips.
        selectionDelegate.clearAllClips();
    }

    public void onFileSelected(MediaFile mediaFile) {
        String originalPath = mediaFile.getPath();
        if (!FileUtils.exists(originalPath)) {
            Toast.makeText(context, getNotFoundMessage(mediaFile), Toast.LENGTH_SHORT).show();
            return;
        }

        // Picks made while an import or preview fragment is on screen are ignored.
        if (view.isShowFragment(VideoImportFragment.class)
                || view.isShowFragment(GalleryPreviewFragment.class)
                || view.isShowFragment(VideoPreviewFragment2.class)) {
            AppLog.logError("VideoSelectionPresenter", "selectedFile, Blocking-in import or Press preview UI");
            return;
        }

        Uri uri = AppUtils.pathToUri(originalPath);
        // Compares with the delegate's registered clips, so picking the same file twice only shows
        // a message.
        if (selectionDelegate.containsClip(uri)) {
            AppUtils.showMessageAsync(context, (CharSequence) view.getLocalizedResources().getString(R.string.repeatedly_selected_file));
            return;
        }
        selectionDelegate.addClip(uri, 0, false);
    }

    /**
     * Unlike onFileSelected, this makes no existence, fragment or duplicate check before handing
     * the URI to the delegate.
     */
    public void addVideoFromFile(MediaFile file) {
        Uri uri = AppUtils.pathToUri(file.getPath());
        ExtractMpegFrames.getInstance().removeVideo(file.getPath());

        selectionDelegate.addClip(uri, 0, false);
    }

    private String getNotFoundMessage(MediaFile file) {
        // Uses the video message for a VideoFile or a non-image VideoOrImageFile, and the image
        // message otherwise.
        if (file instanceof VideoFile || (file instanceof VideoOrImageFile && !((VideoOrImageFile) file).isImage())) {
            return context.getString(R.string.original_video_not_found);
        }
        return context.getString(R.string.original_image_not_found);
    }

    /**
     * Holds a finished conversion whose delivery must wait for the view to resume.
     */
    private AudioReadyRunnable pendingRunnable;

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRunnable != null) {
            pendingRunnable.run();
            pendingRunnable = null;
        }
    }

    @Override
    public void onDestroy() {
        // Loading and subscriptions are stopped before the delegate restores clips and is
        // destroyed, so no callback reaches a torn-down delegate.
        cancelPending();
        disposables.clear();
        if (selectionDelegate != null) {
            selectionDelegate.restoreClips();
            selectionDelegate.onDestroy();
        }
        super.onDestroy();
    }

    public void cancelPending() {
        // A null token removes every callback and message posted to this handler.
        handler.removeCallbacksAndMessages(null);
        mediaPicker.cancelLoad();
    }

    public void addFileToView(MediaFile file) {
        if (file == null) {
            return;
        }
        view.onFilePreview(file);
    }

    public void removePreviewFragment() {
        // Does nothing while AppSettings reports busy. Otherwise it removes the gallery preview if
        // that is shown, and VideoPreviewFragment2 if not.
        if (AppSettings.getInstance().isBusy()) {
            return;
        }
        if (view.isShowFragment(GalleryPreviewFragment.class)) {
            view.removeFragment(GalleryPreviewFragment.class);
        } else {
            view.removeFragment(VideoPreviewFragment2.class);
        }
    }

    @Override
    public boolean acceptDirectory(List<Directory<VideoFile>> list, int i) {
        if (listLoaded) {
            return true;
        }
        view.onDirectoriesLoaded((List) list);
        MediaLoaderHelper.destroyVideoLoader(view.getLoaderManager());
        listLoaded = true;
        return true;
    }

    @Override
    public String getTitle() {
        return view.getLocalizedResources().getString(R.string.recent);
    }

    public void onUriPicked(Uri uri) {
        view.setWatchAdProgressVisible(true);

        // A VideoClip cached during examination avoids a second load; without one the URI is
        // loaded from scratch.
        VideoClip clip = selectionDelegate.findClipByUri(uri);
        if (clip == null) {
            convertAudio(uri);
            return;
        }

        extractAudio(new MediaClip(clip));
    }

    public void convertAudio(Uri uri) {
        view.setWatchAdProgressVisible(true);

        VideoClipLoader clipLoader = new VideoClipLoader(context, new VideoClipLoader.ClipLoadListener() {
            @Override
            public void onClipCreated(MediaClip mediaClip) {
            }

            @Override
            public void onClipReady(MediaClip mediaClip) {
                extractAudio(mediaClip);
            }

            @Override
            public void onError(int errorCode) {
                view.setWatchAdProgressVisible(false);
                AppUtils.showMessageAsync(context, (CharSequence) context.getString(R.string.convert_audio_fail));
            }

            @Override
            public boolean checkVideoInfo(VideoFileInfo info) {
                return true;
            }

            @Override
            public void onLoadStarted() {
            }
        });
        clipLoader.loadClip(uri);
    }

    private void extractAudio(final MediaClip mediaClip) {
        String date = AppUtils.getCurrentDateString();
        // With a date string D and two files already starting with D, the name is D-03. The
        // extension is added later in copyAudioTrack.
        final String audioName = date.concat(generateAudioName(date));
        final String originPath = mediaClip.getFilePath();
        final String audioPath = AppUtils.getConvertAudioDirectory(context) + "/" + audioName;
        // Copying runs on an io thread and delivery runs on the main thread. Adding the
        // subscription to disposables lets onDestroy cancel it.
        disposables.add(Observable.create((ObservableOnSubscribe<Pair>) emitter -> copyAudioTrack(mediaClip, audioPath, originPath, emitter))
                .map(pair -> buildAudioClip(pair))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(audioInfo -> onAudioReady(audioName, audioInfo),
                        error -> onAudioError(error)));
    }

    private void copyAudioTrack(MediaClip clip, String targetPath, String originPath, ObservableEmitter emitter) throws Exception {
        String fullPath;
        String extension = VideoEditor.getExtensionByCodecName(clip.getVideoFileInfo().getAudioCodec());
        // For a codec extension value such as "a,b", only the first entry a is used. Without a
        // codec match, the source file's extension is used.
        if (extension != null) {
            String[] splitArray = extension.split(",");
            fullPath = targetPath + "." + splitArray[0];
        } else {
            extension = com.jalralin.utils.FileUtils.getFileExtension(originPath);
            fullPath = targetPath + "." + extension;
        }

        // Stays -1 when the video has no audio track, so buildAudioClip treats it as a failed
        // copy.
        int result = -1;
        if (clip.getVideoFileInfo().hasAudio()) {
            result = VideoEditor.copyAudio(originPath, fullPath);
        }

        emitter.onNext(new Pair(fullPath, result));
    }

    private VideoFileInfo2 buildAudioClip(Pair pair) throws Exception {
        int result = (int) pair.second;
        AppLog.logError("VideoSelectionPresenter", "CopyAudio result=" + result + ", extension=" + com.jalralin.utils.FileUtils.getFileExtension((String) pair.first));
        VideoFileInfo2 audioInfo = null;
        // A non-negative result reads the new file's audio info. A negative result deletes the
        // partial output and returns null, which RxJava 2's map turns into an error for
        // onAudioError.
        if (result >= 0) {
            audioInfo = VideoEditor.getAudioInfo(context, (String) pair.first);
        } else {
            com.jalralin.utils.FileUtils.deleteFile((String) pair.first);
        }
        return audioInfo;
    }

    private void onAudioReady(String audioName, VideoFileInfo2 audioInfo) throws Exception {
        view.setWatchAdProgressVisible(false);
        // A null result logs a failed conversion and tells the user, without posting any event.
        if (audioInfo == null) {
            EventLogger.logEvent(context, "audio_convert", "convert_fail");
            AppUtils.showMessageAsync(context, (CharSequence) context.getString(R.string.convert_audio_fail));
            return;
        }

        pendingRunnable = new AudioReadyRunnable(audioInfo, audioName);
        // Runs at once only when the view is resumed; otherwise onResume runs it.
        if (view.isResumed()) {
            pendingRunnable.run();
        }
    }

    private void onAudioError(Throwable throwable) throws Exception {
        view.setWatchAdProgressVisible(false);
        AppUtils.showMessageAsync(context, (CharSequence) context.getString(R.string.convert_audio_fail));
    }

    // Builds a "-NN" suffix from the number of converted files sharing the prefix
    private String generateAudioName(String date) {
        // The index starts at 1 and rises for every file in the directory whose name starts with
        // the date. Two matches give 3, so "-03"; eleven matches give 12, so "-12", with no
        // padding.
        int index = 1;
        File[] files = new File(AppUtils.getConvertAudioDirectory(context)).listFiles();
        for (File file : files) {
            if (file.getName().startsWith(date)) {
                index++;
            }
        }
        return "-".concat(index < 10 ? "0".concat(String.valueOf(index)) : String.valueOf(index));
    }

    public void cancelExamine() {
        selectionDelegate.forceCancelExamine();
    }

    @Override
    public String getTag() {
        return "VideoSelectionPresenter";
    }

    /**
     * Captures the converted file's info and name, so delivery can wait until the view resumes.
     */
    class AudioReadyRunnable implements Runnable {
        String audioName;
        VideoFileInfo2 audioInfo;

        AudioReadyRunnable(VideoFileInfo2 audioInfo, String audioName) {
            this.audioInfo = audioInfo;
            this.audioName = audioName;
        }

        @Override
        public void run() {
            EventLogger.logEvent(context, "audio_convert", "convert_success");
            // Hands the path, name and duration to subscribers, then closes the picker fragment.
            EventBusUtils.getInstance().post(new AudioConvertEvent(audioInfo.getPath(), audioName, audioInfo.getDuration()));
            view.removeFragment(VideoFileSelectionFragment.class);
        }
    }
}
