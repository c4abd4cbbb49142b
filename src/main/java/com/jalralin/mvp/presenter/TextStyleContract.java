/*
 * Contract for a style control that applies an AudioItem to an AudioClip, toggles visibility and
 * enabled state, and converts between slider progress and value in both directions.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.room.entity.AudioItem;

interface TextStyleContract extends BaseContract {
    void applyStyle(AudioClip audioClip, AudioItem audioItem);

    void setVisible(boolean visible);

    void setEnabled(boolean enabled);

    float fromProgress(float progress);

    float toProgress(float value);
}
