/*
 * Looks up the apply button and the opacity slider by id, with type checks, and stores them in the
 * fragment's fields. No listeners are set here; the fragment attaches them itself.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;

/**
 * The constructor fills the target's view fields from the inflated source. unbind clears them.
 */
public class VideoStickerAdjustFragment_ViewBinding implements Unbinder {
  private VideoStickerAdjustFragment target;

  public VideoStickerAdjustFragment_ViewBinding(VideoStickerAdjustFragment target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class fails at once, and the error names the field.
    target.mApplyButton = Utils.findRequiredViewAsType(source, R.id.sticker_adjust_apply_btn, "field 'mApplyButton'", ImageView.class);
    target.mOpacitySeekBar = Utils.findRequiredViewAsType(source, R.id.sticker_opacity_seekbar, "field 'mOpacitySeekBar'", SeekBar.class);
  }

  @Override
  public void unbind() {
    VideoStickerAdjustFragment target = this.target;
    // A second unbind throws, since target is emptied on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mApplyButton = null;
    target.mOpacitySeekBar = null;
  }
}
