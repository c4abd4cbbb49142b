/*
 * Binds the style tab layout and its view pager to a VideoTextStyleFragment, which links the two
 * in onViewCreated.
 */
package com.jalralin.instashot.fragment.video;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;
import com.jalralin.instashot.widget.CustomTabLayout;

/**
 * The constructor fills the target's view fields from the inflated source. unbind clears them.
 */
public class VideoTextStyleFragment_ViewBinding implements Unbinder {
  private VideoTextStyleFragment target;

  public VideoTextStyleFragment_ViewBinding(VideoTextStyleFragment target, View source) {
    this.target = target;

    // Both must exist in the layout with these types, or binding fails here.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.text_style_tab_layout, "field 'mTabLayout'", CustomTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.text_style_view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    VideoTextStyleFragment target = this.target;
    // A second call throws, as the target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
