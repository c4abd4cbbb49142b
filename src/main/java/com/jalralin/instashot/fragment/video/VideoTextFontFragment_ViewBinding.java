/*
 * Binds the recent and all tabs and the font list to a VideoTextFontFragment, which sets their
 * listeners and adapter in onViewCreated and reads them in its callbacks.
 */
package com.jalralin.instashot.fragment.video;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;

/**
 * The constructor fills the target's view fields from the inflated source. unbind clears them.
 */
public class VideoTextFontFragment_ViewBinding implements Unbinder {
  private VideoTextFontFragment target;

  public VideoTextFontFragment_ViewBinding(VideoTextFontFragment target, View source) {
    this.target = target;

    // The tabs must be TextViews and the list a RecyclerView; another type or a missing id fails
    // here.
    target.mRecentTab = Utils.findRequiredViewAsType(source, R.id.font_tab_recent, "field 'mRecentTab'", TextView.class);
    target.mAllTab = Utils.findRequiredViewAsType(source, R.id.font_tab_all, "field 'mAllTab'", TextView.class);
    target.mFontList = Utils.findRequiredViewAsType(source, R.id.font_recycler_view, "field 'mFontList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    VideoTextFontFragment target = this.target;
    // Once cleared, a second call throws rather than nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecentTab = null;
    target.mAllTab = null;
    target.mFontList = null;
  }
}
