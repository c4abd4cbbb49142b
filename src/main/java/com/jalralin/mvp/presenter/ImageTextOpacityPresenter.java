/*
 * Presenter for a TextEditView2 that edits the text opacity, line spacing multiplier, letter
 * spacing and alignment of the current text item. Each setter converts a slider step to the stored
 * value and writes it through styleHelper. Where the text size may change, it calls relayout on
 * the item, then resetText. initFromIntent runs the reverse conversions to position the controls.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;

import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.mvp.view.TextEditView2;

import java.beans.PropertyChangeEvent;

 public class ImageTextOpacityPresenter extends BaseTextStylePresenter<TextEditView2> {

     private final String tag = "ImageTextOpacityPresenter";

    public ImageTextOpacityPresenter(TextEditView2 editTextView) {
        super(editTextView);
    }

    @Override
    public void initFromIntent(Intent intent, Bundle bundle, Bundle bundle2) {
        super.initFromIntent(intent, bundle, bundle2);
        if (styleHelper == null)
            return;
        // The view's text size control receives opacity progress, and its opacity control receives
        // the line multiplier step.
        int size = toOpacityProgress(styleHelper.getOpacity());
        view.setTextSize(size);
        view.setLetterSpacingProgress(toStepInt(styleHelper.getLetterSpacing()));
        view.setTextOpacity(toPercentInt(styleHelper.getLineMult()));
        view.setTextAlignment(currentTextItem.getText(), currentTextItem.getAlignment());
    }

    public int toOpacityProgress(int a) {
        // Integer math: alpha 255 gives 100 - 10 = 90, and alpha 0 gives -10.
        return ((a * 100) / 255) - 10;
    }

    public int fromOpacityProgress(int p) {
        // Not an exact inverse because of integer division: alpha 128 becomes progress 40, which
        // maps back to 127.
        return ((p + 10) * 255) / 100;
    }

    public int getOpacity() {
        return styleHelper.getOpacity();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        view.onTextChanged(event);
    }

    public void setOpacity(int progress) {
        styleHelper.setOpacity(fromOpacityProgress(progress));
        view.resetText();
    }

    public void setBorderOpacity(int value) {
        // Writes the line multiplier, not a border value: step 4 gives 0.6 + 0.4 = 1.0, and
        // relayout follows because line height changes.
        styleHelper.setLineMult(stepToFloat(value));
        currentTextItem.relayout();
        view.resetText();
    }

    public void setShadowOpacity(int value) {
        // Writes the letter spacing: step 2 gives 0.1, then the item is laid out again.
        styleHelper.setLetterSpacing(stepToShadowFloat(value));
        currentTextItem.relayout();
        view.resetText();
    }

    public void setAlignment(Layout.Alignment align) {
        // A null alignment is ignored, and only items ItemTypes.hasCustomText accepts are changed.
        if (align == null)
            return;
        TextItem textItem = currentTextItem;
        if (!ItemTypes.hasCustomText(textItem))
            return;
        textItem.setAlignment(align);
        view.setTextAlignment(currentTextItem.getText(), align);
        view.resetText();
    }

     // line multiplier: 0.6 plus 0.1 per step
     private int toPercentInt(float value) {
         // Rounds to the nearest step.
         return Math.round((value - 0.6F) / 0.1F);
     }

     // letter spacing: 0.05 per step
     private int toStepInt(float value) {
         // Truncates toward zero, unlike toPercentInt, which rounds, so a value just under a step
         // lands on the lower step.
         return (int) (value / 0.05F);
     }

     private float stepToFloat(int value) {
         // Inverse of toPercentInt: step 0 gives 0.6, step 10 gives 1.6.
         return value * 0.1F + 0.6F;
     }

     private float stepToShadowFloat(int value) {
         // Inverse of toStepInt: step 3 gives 0.15.
         return value * 0.05F;
     }

    @Override
    public String getPresenterName() {
        return tag;
    }

}
