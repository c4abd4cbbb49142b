/*
 * Builds a popup around one content view: the builder collects the view and an optional animation
 * style, create makes a focusable wrap-content PopupWindow, and the instance passes show, dismiss
 * and isShowing calls to it.
 */
package com.jalralin.instashot.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A wrap-content popup window around one view, dismissed by a touch outside it.
 */
public class PopupWindowUtils {
    private final PopupWindow popupWindow;

    private PopupWindowUtils(PopupWindowBuilder builder) {
        // The last argument makes the popup focusable, so it takes focus while shown.
        popupWindow = new PopupWindow(builder.view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A transparent background together with setOutsideTouchable lets a touch outside dismiss
        // the popup without drawing anything behind the view.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 0 means no style was chosen, and the PopupWindow keeps its default animation.
        if (builder.animationStyle != 0) {
            popupWindow.setAnimationStyle(builder.animationStyle);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void showAsDropDown(View anchor, int xOffset, int yOffset) {
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }

    public void showAsDropDown(View anchor, int xOffset, int yOffset, int gravity) {
        popupWindow.showAsDropDown(anchor, xOffset, yOffset, gravity);
    }

    public static class PopupWindowBuilder {
        private View view;
        private int animationStyle;

        public PopupWindowBuilder(Activity activity) {
        }

        public PopupWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public PopupWindowBuilder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        /**
         * Each call makes a new PopupWindow around the same view; setView should be called first.
         */
        public PopupWindowUtils create() {
            return new PopupWindowUtils(this);
        }
    }
}
