/*
 * Presenter that lets an AudioEditView2 screen edit the border of the current text item through
 * styleHelper. Border width is shown as a 0..100 value that scales against a device-dependent
 * maximum. initFromIntent loads the style, positions the slider and enables or disables controls
 * depending on whether a border exists. Each later setter writes to styleHelper and storeHelper
 * and then calls view.resetEditor. The getters and setters dereference styleHelper without a null
 * check, so they rely on initFromIntent having found a style.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.jalralin.graphicproc.helper.TextMeasureUtils;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.element.ShapeElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.view.AudioEditView2;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class ImageTextBorderPresenter extends BaseTextStylePresenter<AudioEditView2> {

    /**
     * Border width that maps to 100 percent, read once from TextMeasureUtils in the constructor;
     * every percent/width conversion scales by it.
     */
    private float maxValue;

    public ImageTextBorderPresenter(AudioEditView2 audioEditView) {
        super(audioEditView);
        maxValue = TextMeasureUtils.getMaxBorderSize(context);
    }

    @Override
    public void initFromIntent(Intent intent, Bundle bundle, Bundle bundle2) {
        super.initFromIntent(intent, bundle, bundle2);
        if (styleHelper == null)
            return;
        view.setAudioProgress(getBorderPercent());
        // With a border present the control is disabled and the tabs show the border color, passed
        // twice because the view takes a pair.
        if (hasBorder()) {
            view.setAudioEnabled(false);
            view.refreshAudioTabs(styleHelper.getBorderColor(), styleHelper.getBorderColor());
        } else {
            view.setAudioEnabled(true);
        }
    }

    public boolean hasBorder() {
        return getBorderPercent() > 0;
    }

    /**
     * Truncates toward zero: width 7 with maxValue 20 gives 35, but width 0.1 gives 0.5 and so 0,
     * which makes hasBorder report false for widths under one percent.
     */
    public int getBorderPercent() {
        return (int) ((styleHelper.getBorderSize() / maxValue) * 100f);
    }

    public void setBorderPercent(int value) {
        // With no width yet, the border starts at half of maxValue and the view's controls are
        // moved to 50 to match.
        if (styleHelper.getBorderSize() == 0) {
            styleHelper.setBorderSize(maxValue / 2.0F);
            view.setAudioVolume(50.0F);
            view.setAudioProgress(50);
        }
        int i = styleHelper.getBorderColor();
        // Drops the store entry keyed by the old color pair before the value is recorded as the
        // new pair and written as the border color.
        storeHelper.removeEntry(new int[]{i, i});
        storeHelper.setScales(new int[]{value, value});
        styleHelper.setBorderColor(value);
        view.resetEditor();
    }

    public float percentToWidth(float progress) {
        // Inverse of getBorderPercent apart from its truncation: progress 50 with maxValue 20
        // gives width 10.
        return (progress * maxValue / 100f);
    }

    public void setBorderWidth(float size) {
        styleHelper.setBorderSize(size);
        // The item is laid out again with the new width before the view redraws.
        currentTextItem.relayout();
        view.resetEditor();
    }

    @Override
    public List<ShapeElement> getTextStyleElements() {
        // Offers store elements for the single color saved in AppPreferences.
        String[] colors = {AppPreferences.getSelectedNormalColor(context)};
        return getStoreElements(colors);
    }

    @Override
    public void onListUpdated(int type, List<StoreElement> elements) {
        super.onListUpdated(type, elements);
        // Only list type 8 refreshes the options shown; other types reach only the base handler.
        if (type == 8) {
            view.showAudioEffects(getTextStyleElements());
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        view.onPropertyChanged(e);
    }

    public int[] getBorderColors() {
        int color = styleHelper.getBorderColor();
        return new int[] {color, color};
    }

    public void resetBorder() {
        // Width goes to zero first, so hasBorder turns false; the store entry for the current
        // color is dropped before the color falls back to black.
        setBorderWidth(0.0F);
        int i = styleHelper.getBorderColor();
        storeHelper.removeEntry(new int[] {i, i});
        styleHelper.setBorderColor(Color.BLACK);
    }

    @Override
    public String getPresenterName() {
        return "ImageTextBorderPresenter";
    }

}
