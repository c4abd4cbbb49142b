/*
 * Presenter for an AudioVolumeView that edits the shadow of the current text item: its color, x
 * and y offsets, and radius. Offsets are shown as percent of scale, and radius as percent between
 * minRadius and maxRadius. The first time a shadow is enabled without a snapshot, it gets default
 * values, which are copied into shadowProperty. Later enables restore from that snapshot, and the
 * three setters keep it in sync. Disabling clears the snapshot and zeroes the shadow.
 */
package com.jalralin.mvp.presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.jalralin.graphicproc.entity.TextStyleHolder;
import com.jalralin.graphicproc.helper.TextMeasureUtils;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.element.ShapeElement;
import com.jalralin.mvp.view.AudioVolumeView;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class ImageTextShadowPresenter extends BaseTextStylePresenter<AudioVolumeView> {

    private final String tag = "ImageTextShadowPresenter";

    /**
     * maxRadius comes from TextMeasureUtils, and minRadius is a quarter of it; radius percent 0
     * maps to minRadius.
     */
    private float maxRadius;
    private float minRadius;

    /**
     * Pixel offset that corresponds to 100 percent.
     */
    private float scale;

     /**
      * Copy of the style taken when defaults are first applied; null after disabling or if
      * duplicate throws.
      */
     private TextStyleHolder shadowProperty;

    public ImageTextShadowPresenter(AudioVolumeView audioVolumeView) {
        super(audioVolumeView);
        maxRadius = TextMeasureUtils.getMaxShadowRadius(context);
        minRadius = maxRadius / 4f;
        scale = TextMeasureUtils.getMaxShadowOffset(context);
    }

    @Override
    public void initFromIntent(Intent intent, Bundle bundle, Bundle bundle2) {
        super.initFromIntent(intent, bundle, bundle2);
        if (styleHelper == null)
            return;
        float radius = getCurrentShadowRadius();
        // The cast truncates the radius percent.
        view.setVolumeProgress((int) toShadowPercent(radius));
        view.setVolumeLevel(getShadowX());
        view.setFadeLevel(getShadowY());
        // With a shadow present the tabs show its color; otherwise the control is enabled.
        if (hasShadow()) {
            view.refreshVolumeTabs(styleHelper.getShadowColor(), styleHelper.getShadowColor());
        } else {
            view.setVolumeEnabled(true);
        }
    }

    public float toPixels(float percent) {
        // With scale 20, 50 percent gives 10 pixels; toPercent is the inverse.
        return (percent / 100.0F) * scale;
    }

    public float toPercent(@SuppressLint("SupportAnnotationUsage") float pixels) {
        return (pixels * 100.0F) / scale;
    }

     public float getShadowX() {
         return toPercent(styleHelper.getShadowDx());
     }

     public float getShadowY() {
         return toPercent(styleHelper.getShadowDy());
     }
    public float getShadowPercent() {
        return toShadowPercent(getCurrentShadowRadius());
    }

    public float toShadowPercent(float radius) {
        // With maxRadius 20 (minRadius 5), radius 12.5 gives 50. A radius of 0 gives about -33, so
        // a missing shadow yields a negative percent.
        return ((radius - minRadius) / (maxRadius - minRadius)) * 100.0F;
    }

    public float fromShadowPercent(float percent) {
        // Inverse of toShadowPercent: 50 with maxRadius 20 gives 7.5 + 5 = 12.5.
        return ((percent / 100.0F * (maxRadius - minRadius)) + minRadius);
    }

    public boolean hasShadow() {
        float size = styleHelper.getShadowDx();
        float size2 = styleHelper.getShadowDy();
        float size3 = styleHelper.getShadowRadius();
        // Only positive values count, so negative offsets alone report no shadow.
        return (size > 0.0F || size2 > 0.0F || size3 > 0.0F);
    }

     public void clearShadowProperty() {
         shadowProperty = null;
     }

    public void setShadowX(float progress) {
        // Writes the shadow radius to the style, and to the snapshot when one exists.
        styleHelper.setShadowRadius(progress);
        if (shadowProperty != null)
            shadowProperty.setShadowRadius(progress);
        view.resetVolume();
    }

    public void setShadowY(float progress) {
        // Writes the horizontal offset (Dx) to the style and to any snapshot.
        styleHelper.setShadowDx(progress);
        if (shadowProperty != null)
            shadowProperty.setShadowDx(progress);
        view.resetVolume();
    }

    public void setShadowRadius(float progress) {
        // Writes the vertical offset (Dy) to the style and to any snapshot.
        styleHelper.setShadowDy(progress);
        if (shadowProperty != null)
            shadowProperty.setShadowDy(progress);
        view.resetVolume();
    }

     public void setShadowEnabled(boolean enabled) {
         if (enabled) {
             // Re-enabling restores the snapshot's offsets and radius rather than the defaults.
             if (shadowProperty != null) {
                 styleHelper.setShadowDx(shadowProperty.getShadowDx());
                 styleHelper.setShadowDy(shadowProperty.getShadowDy());
                 styleHelper.setShadowRadius(shadowProperty.getShadowRadius());
             } else {
                 // Defaults: no x offset, y offset at 30 percent of scale (6 for scale 20), and
                 // radius at 30 percent of maxRadius.
                 styleHelper.setShadowDx(0.0F);
                 styleHelper.setShadowDy(scale * 3.0F / 10.0F);
                 styleHelper.setShadowRadius(maxRadius * 3.0F / 10.0F);
                 try {
                     // If duplicate throws, the stack trace is printed and shadowProperty stays
                     // null, so the next enable applies the defaults again.
                     shadowProperty = styleHelper.duplicate();
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }
         } else {
             clearShadowProperty();
             // The entry is keyed by the current color, so it is removed before the color falls
             // back to black.
             storeHelper.removeEntry(
                     new int[] {styleHelper.getShadowColor(), styleHelper.getShadowColor()});
             styleHelper.setShadowColor(Color.BLACK);
             // Zeroing all three values makes hasShadow report false.
             styleHelper.setShadowDx(0.0F);
             styleHelper.setShadowDy(0.0F);
             styleHelper.setShadowRadius(0.0F);
         }
         view.resetVolume();
     }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        view.onVolumeChanged(e);
    }

    @Override
    public List<ShapeElement> getTextStyleElements() {
        // Offers store elements for the single color saved in AppPreferences.
        String[] colors = {AppPreferences.getSelectedNormalColor(context)};
        return getStoreElements(colors);
    }

    public void setShadowStyle(ShapeElement storeElement) {
        storeHelper.removeEntry(new int[] {styleHelper.getShadowColor(), styleHelper.getShadowColor()});
        // Only colors[0] is used, so the element needs at least one color; it fills both slots of
        // the pair.
        storeHelper.setColors(new int[] {storeElement.colors[0], storeElement.colors[0]});
        styleHelper.setShadowColor(storeElement.colors[0]);
        setShadowEnabled(true);
        // The controls are resynced after enabling, since enabling may have set defaults or
        // restored snapshot values.
        view.setVolumeProgress((int) toShadowPercent(getCurrentShadowRadius()));
        view.setVolumeLevel(getShadowX());
        view.setFadeLevel(getShadowY());
    }

    public int[] getShadowColors() {
        // The color is returned as a pair, matching the form used for store entries.
        int color = styleHelper.getShadowColor();
        return new int[] {color, color};
    }

    @Override
    public String getPresenterName() {
        return tag;
    }

}
