/*
 * Binds the keyboard, font, style and apply buttons and the panel frame of the text screen to a
 * VideoTextFragment. showPanel then switches the buttons' selected state and the frame's
 * visibility through these fields.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;

/**
 * The constructor fills the target's view fields from the inflated source. unbind clears them.
 */
public class VideoTextFragment_ViewBinding implements Unbinder {
  private VideoTextFragment target;

  public VideoTextFragment_ViewBinding(VideoTextFragment target, View source) {
    this.target = target;

    target.mKeyboardButton = Utils.findRequiredViewAsType(source, R.id.text_keyboard_btn, "field 'mKeyboardButton'", TextView.class);
    target.mFontButton = Utils.findRequiredViewAsType(source, R.id.text_font_btn, "field 'mFontButton'", TextView.class);
    target.mStyleButton = Utils.findRequiredViewAsType(source, R.id.text_style_btn, "field 'mStyleButton'", TextView.class);
    // The apply button is checked as an ImageView and the three bar buttons as TextViews; a layout
    // giving another type fails here with the field name.
    target.mApplyButton = Utils.findRequiredViewAsType(source, R.id.text_apply_btn, "field 'mApplyButton'", ImageView.class);
    target.mPanelLayout = Utils.findRequiredViewAsType(source, R.id.text_panel_layout, "field 'mPanelLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    VideoTextFragment target = this.target;
    // Clearing happens once; the target field is nulled first, so any further call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mKeyboardButton = null;
    target.mFontButton = null;
    target.mStyleButton = null;
    target.mApplyButton = null;
    target.mPanelLayout = null;
  }
}
