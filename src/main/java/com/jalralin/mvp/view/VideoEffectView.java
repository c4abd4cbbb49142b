/*
 * Declares a view bound to VideoAudioTrimPresenter: an AudioClip shown with or without a position,
 * float start, end, alpha and duration values, start and end labels, thumbnail bytes, a path, and
 * enable, apply and reset calls.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.mvp.presenter.VideoAudioTrimPresenter;

/**
 * The music trim panel.
 */
public interface VideoEffectView extends BaseMvpView<VideoAudioTrimPresenter> {
    void showEffectClip(AudioClip clip);

    void setEffectAlpha(float progress);

    void showEffectPair(String start, String end);

    void setEffectStart(float progress);

    void setEffectEnd(float progress);

    void showEffectThumbnail(byte[] data, AudioClip clip);

    void showEffectMessage(String start, String end);

    /**
     * Sets both ends of the range in one call; the boolean tells the view whether the range
     * changed.
     */
    void setEffectRange(float start, float end, boolean changed);

    void showEffectClipAt(AudioClip clip, long positionUs);

    void applyEffect();

    void showEffectPath(String text);

    void setEffectDuration(float progress);

    void setEffectEnabled(boolean enabled);

    void resetEffect();
}
