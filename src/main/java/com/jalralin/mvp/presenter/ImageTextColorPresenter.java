/*
 * Presenter for an AudioSpeedView that edits the fill colors and text opacity of the current text
 * item through styleHelper. initFromIntent shows the stored opacity as slider progress along with
 * the current colors. setColorStyle and setColor write new values and call view.resetSpeed so the
 * view redraws.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.instashot.store.element.ShapeElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.view.AudioSpeedView;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class ImageTextColorPresenter extends BaseTextStylePresenter<AudioSpeedView> {

    private final String tag = "ImageTextColorPresenter";

    public ImageTextColorPresenter(AudioSpeedView audioSpeedView) {
        super(audioSpeedView);
    }

    @Override
    public void initFromIntent(Intent intent, Bundle bundle, Bundle bundle2) {
        super.initFromIntent(intent, bundle, bundle2);
        if (styleHelper == null)
            return;
        // Opacity is stored as alpha and converted to slider progress by the base class's
        // alphaToProgress.
        view.setSpeedProgress(alphaToProgress(styleHelper.getOpacityText()));
        view.refreshSpeedTabs(styleHelper.getTextColor());
    }

    public void setColorStyle(ShapeElement element) {
        // The store entry for the old colors is removed before the element's colors replace them,
        // since it is keyed by the current colors.
        storeHelper.removeEntry(styleHelper.getTextColor());
        storeHelper.setOffsets(element.colors);
        styleHelper.setTextColor(element.colors);
        // The element's order value is written as the angle of the colors.
        styleHelper.setAngle(element.order);
        view.resetSpeed();
    }

    @Override
    public void onListUpdated(int key, List<StoreElement> elements) {
        super.onListUpdated(key, elements);
        // Only list type 8 refreshes the shown options.
        if (key == 8) {
            view.showSpeedOptions(getTextStyleElements());
        }
    }

    public void setColor(int percent) {
        // The slider value goes through progressToAlpha before it is stored.
        styleHelper.setOpacityText(progressToAlpha(percent));
        view.resetSpeed();
    }

    public int[] getColors() {
        return styleHelper.getTextColor();
    }

    @Override
    public String getPresenterName() {
        return tag;
    }

    /**
     * Property changes are ignored here; the view is not notified.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
    }
}
