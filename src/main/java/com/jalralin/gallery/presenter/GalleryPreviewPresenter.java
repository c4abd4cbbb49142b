/*
 * Presenter of the press-and-hold preview. onCreate reads the picked item, hides the texture,
 * shows the seek animation and starts an asynchronous clip load with this presenter as listener.
 * The load callbacks then either size the texture and start the shared player, or show the
 * open-failed view. The destroyed flag carries state between onDestroy and any callback that
 * arrives late, so a finished load never touches the view or the player after closing.
 */
package com.jalralin.gallery.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.event.PlaybackStopEvent;
import com.jalralin.gallery.mvp.view.GalleryPreviewView;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.presenter.VideoClipLoader;
import com.jalralin.mvp.presenter.VideoPlayer;
import com.jalralin.mvp.presenter.VideoPlayerPresenter;
import com.jalralin.utils.AppUtils;

/**
 * Presenter of the press-and-hold preview: it loads the file the gallery passes
 * ("Key.Selected.Uri", a Uri or a path), plays it in the shared player on the view's texture,
 * fitted to the screen, and shows the seek animation while the player seeks. When it closes, the
 * gallery is told the player is free (PlaybackStopEvent).
 */
public class GalleryPreviewPresenter extends BasePresenter<GalleryPreviewView> implements VideoClipLoader.ClipLoadListener, VideoPlayer.RenderListener {
    private static final String TAG = "GalleryPreviewPresenter";
    private boolean destroyed;

    public GalleryPreviewPresenter(GalleryPreviewView view) {
        super(view);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        // readUri yields null when args are missing or the value is neither a Uri nor a String,
        // and then nothing is loaded.
        Uri uri = readUri(args);
        if (uri == null) {
            AppLog.logError(TAG, "no uri to preview");
            return;
        }
        // The texture stays hidden until onClipReady has sized it; until then the seek animation
        // stands in.
        mView.setTextureVisible(false);
        mView.setSeekAnimVisible(true);
        new VideoClipLoader(mContext, this).loadClip(uri);
    }

    private Uri readUri(Bundle args) {
        if (args == null) {
            return null;
        }
        Object value = args.get("Key.Selected.Uri");
        if (value instanceof Uri) {
            return (Uri) value;
        }
        if (value instanceof String) {
            return AppUtils.pathToUri((String) value);
        }
        return null;
    }

    @Override
    public boolean checkVideoInfo(VideoFileInfo info) {
        // The info is reported unusable once the presenter is destroyed, and when it is null.
        return info != null && !destroyed;
    }

    @Override
    public void onClipCreated(MediaClip clip) {
    }

    @Override
    public void onClipReady(MediaClip clip) {
        if (destroyed) {
            return;
        }
        // Fit the clip's frame into the screen.
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // A ratio of zero or below is treated as square, so the height division never divides by
        // zero or goes negative. For example, on a 1080x1920 screen with ratio 0.5, height is
        // 2160, which is too tall, so height becomes 1920 and width 960.
        double ratio = clip.getRatio() > 0 ? clip.getRatio() : 1.0;
        int width = metrics.widthPixels;
        int height = (int) (width / ratio);
        if (height > metrics.heightPixels) {
            height = metrics.heightPixels;
            width = (int) (height * ratio);
        }
        mView.setTextureSize(width, height);
        mView.setTextureVisible(true);
        // The player is a singleton. This listener is set before playback starts so that seek
        // states already reach onLayoutChanged.
        VideoPlayerPresenter player = VideoPlayerPresenter.getInstance();
        player.setRenderListener(this);
        player.setVideoClip(clip, 0);
        player.seek(0, 0, true);
        player.play();
    }

    @Override
    public void onError(int errorCode) {
        AppLog.logError(TAG, "open failed, error " + errorCode);
        // The error is logged even after closing, but the view is left alone then.
        if (destroyed) {
            return;
        }
        mView.setSeekAnimVisible(false);
        mView.showOpenFailedView(errorCode);
    }

    @Override
    public void onLoadStarted() {
    }

    /**
     * The seek animation runs while the player seeks (state 1).
     */
    @Override
    public void onLayoutChanged(int state, int unused1, int unused2, int unused3) {
        // Only the state is used; any other state hides the animation.
        mView.setSeekAnimVisible(state == 1);
    }

    @Override
    public void onDestroy() {
        // This is set first so that load callbacks arriving during teardown are ignored. The
        // listener is cleared before pausing so the player stops calling back into a closed
        // presenter.
        destroyed = true;
        VideoPlayerPresenter player = VideoPlayerPresenter.getInstance();
        player.setRenderListener(null);
        player.pause();
        mEventBus.post(new PlaybackStopEvent());
        super.onDestroy();
    }
}
