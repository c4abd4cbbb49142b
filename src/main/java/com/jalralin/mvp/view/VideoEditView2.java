/*
 * Declares a view bound to AudioSelectionPresenter: a speed fraction, showing an AudioClip with or
 * without a position, a progress dialog, looping and playing flags, thumbnail bytes, and read
 * access to the current position and the FragmentActivity.
 */
package com.jalralin.mvp.view;

import android.support.v4.app.FragmentActivity;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.mvp.presenter.AudioSelectionPresenter;

/**
 * The audio selection screen with its player.
 */
public interface VideoEditView2 extends BaseMvpView<AudioSelectionPresenter> {
    void setSpeed(float fraction);

    void showClipAt(AudioClip clip, long positionUs);

    void showClip(AudioClip clip);

    void hideProgressDialog();

    void showProgressDialog();

    void clearSelection();

    int getCurrentPosition();

    FragmentActivity getActivity();

    /**
     * Takes an int play state, although the method is named setRotation.
     */
    void setRotation(int playState);

    void setLooping(boolean looping);

    void setPlaying(boolean playing);

    void showThumbnail(byte[] data);
}
