package com.jalralin.instashot.store.mvp.view;

import android.graphics.Bitmap;

import com.jalralin.mvp.contract2.MvpView;

/**
 * A store dialog that shows a pack being unlocked over a frame of the clip.
 */
public interface StoreDetailView extends MvpView {
    void showBackground(Bitmap bitmap);
}
