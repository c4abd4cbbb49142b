/*
 * Shows a small white-on-dark text bubble for a new feature, hidden when created; show makes it
 * visible unless the preference stored under the tag key is true, and a tap on the bubble stores
 * true under that key and hides it.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.data.AppPreferences;

/**
 * A bubble telling about a new feature. Its key is the view's tag: once the hint of that key is
 * marked shown (markShown, or a tap on the bubble) it no longer shows. A hint without a key
 * always shows.
 */
public class NewFeatureHintView extends FrameLayout {
    /**
     * The only child, centered in the bubble.
     */
    private final TextView hintText;

    public NewFeatureHintView(Context context) {
        this(context, null);
    }

    public NewFeatureHintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewFeatureHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hintText = new TextView(context);
        int padding = DimensionUtils.dpToPx(context, 8.0F);
        hintText.setPadding(padding, padding / 2, padding, padding / 2);
        hintText.setTextColor(Color.WHITE);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        hintText.setBackgroundColor(0xCC000000);
        addView(hintText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts hidden; nothing shows until show is called.
        setVisibility(GONE);
        setOnClickListener(v -> {
            String key = getKey();
            if (key != null) {
                // Stored in AppPreferences, so later show calls on any hint with the same tag
                // leave it hidden.
                markShown(getContext(), key, true);
            }
            hide();
        });
    }

    /**
     * Passing false makes the hint show again; apply writes the preference in the background.
     */
    public static void markShown(Context context, String key, boolean shown) {
        AppPreferences.getPreferences(context).edit().putBoolean(key, shown).apply();
    }

    private String getKey() {
        // A tag that is not a String gives no key, so the hint is never recorded as shown.
        return getTag() instanceof String ? (String) getTag() : null;
    }

    public void show() {
        String key = getKey();
        // A key never stored reads as false, so an unmarked hint shows.
        if (key == null || !AppPreferences.getPreferences(getContext()).getBoolean(key, false)) {
            setVisibility(VISIBLE);
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setHintText(String text) {
        hintText.setText(text);
    }

    public void setTopMargin(int topMargin) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Only margin-capable params are changed; with none set yet, the call does nothing.
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).topMargin = topMargin;
            setLayoutParams(params);
        }
    }
}
