/*
 * Presenter behind an AudioFadeView that edits the label of the current text item: its colors,
 * type, radius and opacity. initFromIntent pushes the label type, opacity progress and colors to
 * the view. setLabelStyle turns a label on from a chosen element, and resetLabel turns it off.
 * setLabelSize adjusts the label opacity. Every change ends with view.resetFade so the view
 * redraws.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.graphicproc.helper.TextMeasureUtils;
import com.jalralin.instashot.store.element.ShapeElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.view.AudioFadeView;

import java.beans.PropertyChangeEvent;
import java.util.List;

 public class ImageTextLabelPresenter extends BaseTextStylePresenter<AudioFadeView> {

     private final String tag = "ImageTextLabelPresenter";

    public ImageTextLabelPresenter(AudioFadeView audioFadeView) {
        super(audioFadeView);
    }

    @Override
    public void initFromIntent(Intent intent, Bundle bundle, Bundle bundle2) {
        super.initFromIntent(intent, bundle, bundle2);
        if (styleHelper == null)
            return;
        // The fade progress control receives the label type, and the fade type control receives
        // the opacity as progress.
        view.setFadeProgress(styleHelper.getLabelType());
        view.setFadeType(alphaToProgress(styleHelper.getOpacityLabel()));
        view.refreshFadeTabs(styleHelper.getLabelColor());
    }

    public int[] getLabelColors() {
        return styleHelper.getLabelColor();
    }

    public void setLabelStyle(ShapeElement element) {
        // A null element is ignored, leaving the style unchanged.
        if (element == null)
            return;
        storeHelper.removeEntry(styleHelper.getLabelColor());
        storeHelper.setRotations(element.colors);
        // Applying a label clears the item's own background flag, uses the label border size from
        // TextMeasureUtils, and fixes type 2 and radius 12.
        currentTextItem.setHasBackground(false);
        styleHelper.setBorderSize(TextMeasureUtils.getLabelBorderSize(context));
        styleHelper.setLabelColor(element.colors);
        styleHelper.setLabelType(2);
        styleHelper.setLabelRadius(12.0f);
        view.resetFade();
    }

    @Override
    public void onListUpdated(int key, List<StoreElement> elements) {
        super.onListUpdated(key, elements);
        if (key == 8) {
            view.showFadeOptions(getTextStyleElements());
        }
    }

    public void resetLabel() {
        styleHelper.setLabelType(-1);
        // The store entry must be removed before setLabelColor, because afterwards getLabelColor
        // returns the {-1} placeholder instead of the old colors.
        storeHelper.removeEntry(styleHelper.getLabelColor());
        styleHelper.setLabelColor(new int[] {-1});
        view.resetFade();
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        view.onFadeChanged(e);
    }

    public void setLabelSize(int value) {
        // Writes the label opacity: the slider value goes through progressToAlpha.
        styleHelper.setOpacityLabel(progressToAlpha(value));
        view.resetFade();
    }

    @Override
    public String getPresenterName() {
        return tag;
    }

}
