/*
 * Binds six views of the sticker panel's layout to a VideoStickerFragment's fields and later
 * releases them: the toolbar, the two tabs, the opacity button, the progress bar and the apply
 * button. A binding holds its target from construction until the first unbind.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;

/**
 * The constructor fills the target's view fields from the inflated source. unbind clears them.
 */
public class VideoStickerFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null value is what makes a second unbind throw.
   */
  private VideoStickerFragment target;

  public VideoStickerFragment_ViewBinding(VideoStickerFragment target, View source) {
    this.target = target;

    // mToolBar is taken as a plain View, while every later field is also checked against its
    // widget class; a missing id or a wrong type fails here, and the quoted field name appears in
    // the error.
    target.mToolBar = Utils.findRequiredView(source, R.id.sticker_tool_bar, "field 'mToolBar'");
    target.mImageTab = Utils.findRequiredViewAsType(source, R.id.sticker_tab_image, "field 'mImageTab'", TextView.class);
    target.mEmojiTab = Utils.findRequiredViewAsType(source, R.id.sticker_tab_emoji, "field 'mEmojiTab'", TextView.class);
    target.mOpacityButton = Utils.findRequiredViewAsType(source, R.id.sticker_opacity_btn, "field 'mOpacityButton'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.sticker_progress, "field 'mProgressBar'", ProgressBar.class);
    target.mApplyButton = Utils.findRequiredViewAsType(source, R.id.sticker_apply_btn, "field 'mApplyButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field cleared before the views are nulled, so a
    // repeated call stops at the check below instead of clearing twice.
    VideoStickerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
    target.mImageTab = null;
    target.mEmojiTab = null;
    target.mOpacityButton = null;
    target.mProgressBar = null;
    target.mApplyButton = null;
  }
}
