package com.jalralin.mvp.presenter;

import android.content.Context;
import android.widget.ImageView;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.widget.BaseAudioCutSeekBar;
import com.jalralin.mvp.view.VideoEditView2;
import com.jalralin.room.entity.AudioItem;
import com.jalralin.room.entity.AudioItem3;

/**
 * The helper of the music preview panel (AudioPlayControlLayout): its trim handles and "Use"
 * button go to the audio selection presenter (TextStyleContract), its heart to the favourites, and
 * a used track joins the recent list.
 */
public class AudioCutSeekBarPresenter extends BaseThumbnailPresenter<VideoEditView2, TextStyleContract> {

    AudioCutSeekBarPresenter(Context context, VideoEditView2 view, TextStyleContract contract) {
        super(context, view, contract);
    }

    /**
     * The track just used is kept among the recent audio.
     */
    public void setAudioItem(AudioItem3 item) {
        applyCover(item);
    }

    public void toggleFavorite(AudioItem item, ImageView favoriteIcon, FavoriteManager.FavoriteCallback callback) {
        loadThumbnail(item, favoriteIcon, callback);
    }

    /**
     * The heart of a store item, found by its store id.
     */
    public void refreshRemoteFavorite(String storeId, ImageView favoriteIcon) {
        loadImage(storeId, favoriteIcon);
    }

    /**
     * The heart of a local file, found by its path.
     */
    public void refreshLocalFavorite(String path, ImageView favoriteIcon) {
        loadDefaultImage(path, favoriteIcon);
    }

    public void useAudio(AudioClip audioClip, AudioItem item) {
        mContainerTask.applyStyle(audioClip, item);
    }

    public float onStartValueChange(BaseAudioCutSeekBar seekBar, float progress) {
        return mContainerTask.toProgress(progress);
    }

    public float onEndValueChange(BaseAudioCutSeekBar seekBar, float progress) {
        return mContainerTask.fromProgress(progress);
    }

    /**
     * Holding a handle pauses the preview; letting it go plays from the trim start.
     */
    public void onStartTouch(BaseAudioCutSeekBar seekBar, boolean touch) {
        onHandleTouch(touch);
    }

    public void onEndTouch(BaseAudioCutSeekBar seekBar, boolean touch) {
        onHandleTouch(touch);
    }

    private void onHandleTouch(boolean touch) {
        if (touch) {
            mContainerTask.setVisible(false);
        } else {
            mContainerTask.setEnabled(true);
        }
    }
}
