/*
 * Butter Knife binding for the shadow tab: it looks up five views by id in the inflated layout and
 * stores them in the fragment's fields. unbind may run only once.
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
public class ImageTextShadowFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks a finished unbind.
   */
  private ImageTextShadowFragment target;

  public ImageTextShadowFragment_ViewBinding(ImageTextShadowFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another class; the quoted
    // field name goes into that error.
    target.mNoneButton = Utils.findRequiredViewAsType(source, R.id.shadow_none_btn, "field 'mNoneButton'", TextView.class);
    target.mColorPicker = Utils.findRequiredViewAsType(source, R.id.shadow_color_picker, "field 'mColorPicker'", ColorPicker.class);
    target.mBlurSeekBar = Utils.findRequiredViewAsType(source, R.id.shadow_blur_seekbar, "field 'mBlurSeekBar'", SeekBar.class);
    target.mOffsetXSeekBar = Utils.findRequiredViewAsType(source, R.id.shadow_x_seekbar, "field 'mOffsetXSeekBar'", SeekBar.class);
    target.mOffsetYSeekBar = Utils.findRequiredViewAsType(source, R.id.shadow_y_seekbar, "field 'mOffsetYSeekBar'", SeekBar.class);
  }

  @Override
  public void unbind() {
    ImageTextShadowFragment target = this.target;
    // A second unbind fails here instead of writing nulls into the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNoneButton = null;
    target.mColorPicker = null;
    target.mBlurSeekBar = null;
    target.mOffsetXSeekBar = null;
    target.mOffsetYSeekBar = null;
  }
}
