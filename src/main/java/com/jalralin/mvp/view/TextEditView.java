/*
 * View contract for VideoTextPresenter covering lock and enabled state, text alignment, text
 * refresh, style-button state, the current position and access to the content View.
 */
package com.jalralin.mvp.view;

import android.text.Layout;
import android.view.View;

import com.jalralin.mvp.presenter.VideoTextPresenter;

public interface TextEditView extends BaseMvpView<VideoTextPresenter> {
    void setLocked(boolean locked);

    void setEnabledState(boolean enabled);

    void setAlignment(int opacityValue, Layout.Alignment alignment);

    void refreshText();

    void setStyleButtonEnabled(boolean visible);

    void setCurrentPosition(long timeUs);

    View getContentView();
}
