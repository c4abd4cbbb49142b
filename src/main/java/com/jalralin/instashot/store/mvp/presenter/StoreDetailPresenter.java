/*
 * Base presenter for the store detail dialogs. A subclass calls loadClipFrame with a clip from its
 * own setup, and the frame reaches the view through the loader's callback as view.showBackground.
 */
package com.jalralin.instashot.store.mvp.presenter;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;

import com.jalralin.baseutils.cache.BitmapCache;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.store.mvp.view.StoreDetailView;
import com.jalralin.instashot.widget.ClipSizeHelper;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.ImageLoader2;

/**
 * A store detail dialog's presenter: loads a frame of the clip as the dialog's background.
 */
public abstract class StoreDetailPresenter<V extends StoreDetailView> extends BasePresenter<V> {

    public StoreDetailPresenter(V view) {
        super(view);
    }

    protected void loadClipFrame(MediaClip clip) {
        // The frame is sized to fit a 72 dp square, converted to pixels, with the clip's
        // width-to-height ratio passed in to shape it. Float division means a zero height gives an
        // infinite or NaN ratio instead of throwing.
        int thumbSize = AppUtils.dpToPx(context, 72.0f);
        Point size = ClipSizeHelper.calculateSize(thumbSize, thumbSize, (float) clip.getWidth() / clip.getHeight());
        ImageLoader2.with(context).load(clip, size.x, size.y, new BitmapCache.BitmapLoadCallback() {
            @Override
            public Bitmap.Config getConfig() {
                return Bitmap.Config.ARGB_8888;
            }

            @Override
            public void onStart(Object tag) {
            }

            @Override
            public void onLoaded(Object tag, BitmapDrawable drawable) {
                // Only a valid bitmap reaches the view. Errors and the start and complete
                // callbacks do nothing, so a failed load leaves the dialog's background as it was.
                if (BitmapUtils.isValid(drawable)) {
                    view.showBackground(drawable.getBitmap());
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
