/*
 * Builds a popup row in code, with a tinted icon and a label, and wraps it in a PopupWindowUtils
 * popup that drops below the anchor on show. The tap handler set in the constructor reads
 * applyListener only when the tap happens. So setOnApplyListener works whether it is called before
 * or after the popup is built. The popup closes after every tap, whether or not a listener is set.
 */
package com.jalralin.instashot.widget;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.R;

/**
 * A small popup under an anchor offering to apply the current setting to all clips: the tool's
 * icon (tinted) and "Apply to all". A tap on it reports onApply and closes it.
 */
public class ApplyAllTipView {
    private final PopupWindowUtils popup;
    private final View anchor;
    private final int xOffset;
    private final int yOffset;
    private OnApplyListener applyListener;

    public interface OnApplyListener {
        void onApply();
    }

    public ApplyAllTipView(Activity activity, int iconRes, int color, View anchor, int xOffset, int yOffset) {
        this.anchor = anchor;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        // The sides get 8 dp of padding and the top and bottom get half of that, 4 dp. The label
        // reuses that half value as its gap from the icon.
        int padding = DimensionUtils.dpToPx(activity, 8.0F);
        content.setPadding(padding, padding / 2, padding, padding / 2);
        content.setBackgroundColor(0xE6333333);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(iconRes);
        // SRC_IN keeps the icon's shape but replaces its colours with the given one, so the icon
        // and the label share one tint.
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        int iconSize = DimensionUtils.dpToPx(activity, 20.0F);
        content.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        TextView text = new TextView(activity);
        text.setText(R.string.apply_to_all);
        text.setTextColor(color);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        text.setPadding(padding / 2, 0, 0, 0);
        content.addView(text);
        popup = new PopupWindowUtils.PopupWindowBuilder(activity).setView(content).create();
        content.setOnClickListener(v -> {
            if (applyListener != null) {
                applyListener.onApply();
            }
            popup.dismiss();
        });
    }

    public void setOnApplyListener(OnApplyListener listener) {
        this.applyListener = listener;
    }

    public void show() {
        // A second show while the popup is up is ignored. A null anchor leaves the popup hidden.
        if (!popup.isShowing() && anchor != null) {
            popup.showAsDropDown(anchor, xOffset, yOffset);
        }
    }
}
