/*
 * Looks up the tab strip and the pager by id, with type checks, and stores them in the fragment;
 * the fragment fills and wires them itself in onViewCreated.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;

/**
 * The constructor fills the target's view fields from the inflated source. unbind clears them.
 */
public class VideoStickerEmojiFragment_ViewBinding implements Unbinder {
  private VideoStickerEmojiFragment target;

  public VideoStickerEmojiFragment_ViewBinding(VideoStickerEmojiFragment target, View source) {
    this.target = target;

    // A missing id or a wrong view class fails immediately, and the error names the field.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.emoji_tab_layout, "field 'mTabLayout'", LinearLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.emoji_view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    VideoStickerEmojiFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Emptying target makes any later unbind throw.
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
