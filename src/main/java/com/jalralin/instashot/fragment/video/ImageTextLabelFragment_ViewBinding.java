/*
 * Assigns ImageTextLabelFragment's none button, colour picker and opacity slider from the layout.
 * When an id is missing or the view has another type, it throws IllegalStateException naming the
 * field.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;
import com.jalralin.instashot.widget.ColorPicker;

/**
 * The constructor fills the target's view fields from the inflated source. unbind clears them.
 */
public class ImageTextLabelFragment_ViewBinding implements Unbinder {
  private ImageTextLabelFragment target;

  public ImageTextLabelFragment_ViewBinding(ImageTextLabelFragment target, View source) {
    this.target = target;

    target.mNoneButton = Utils.findRequiredViewAsType(source, R.id.label_none_btn, "field 'mNoneButton'", TextView.class);
    target.mColorPicker = Utils.findRequiredViewAsType(source, R.id.label_color_picker, "field 'mColorPicker'", ColorPicker.class);
    target.mOpacitySeekBar = Utils.findRequiredViewAsType(source, R.id.label_opacity_seekbar, "field 'mOpacitySeekBar'", SeekBar.class);
  }

  @Override
  public void unbind() {
    ImageTextLabelFragment target = this.target;
    // A null target marks an earlier unbind, so a second call throws. Otherwise the three view
    // fields are set to null and the fragment keeps no reference to the old views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNoneButton = null;
    target.mColorPicker = null;
    target.mOpacitySeekBar = null;
  }
}
