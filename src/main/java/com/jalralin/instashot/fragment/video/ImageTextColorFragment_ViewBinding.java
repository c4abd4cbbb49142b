/*
 * Assigns ImageTextColorFragment's colour picker and opacity slider from the layout; a missing id
 * or a wrong view type throws IllegalStateException naming the field.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;
import com.jalralin.instashot.widget.ColorPicker;

/**
 * The constructor fills the target's view fields from the inflated source. unbind clears them.
 */
public class ImageTextColorFragment_ViewBinding implements Unbinder {
  private ImageTextColorFragment target;

  public ImageTextColorFragment_ViewBinding(ImageTextColorFragment target, View source) {
    this.target = target;

    target.mColorPicker = Utils.findRequiredViewAsType(source, R.id.text_color_picker, "field 'mColorPicker'", ColorPicker.class);
    target.mOpacitySeekBar = Utils.findRequiredViewAsType(source, R.id.text_opacity_seekbar, "field 'mOpacitySeekBar'", SeekBar.class);
  }

  @Override
  public void unbind() {
    ImageTextColorFragment target = this.target;
    // A null target marks the binding as released, so a second unbind throws; otherwise both view
    // fields are set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mColorPicker = null;
    target.mOpacitySeekBar = null;
  }
}
