/*
 * Connects GalleryPreviewFragment's three annotated view fields to the inflated layout and later
 * disconnects them. The constructor looks up each view in source by id and assigns it to the
 * fragment, failing when a required view is missing or, for the typed lookups, has the wrong type.
 * unbind works only once: it drops the target, then nulls the fields.
 */
package com.jalralin.gallery.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;
import com.jalralin.mvp.view.TextureView;

public class GalleryPreviewFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind; null marks bindings that are already cleared.
   */
  private GalleryPreviewFragment target;

  public GalleryPreviewFragment_ViewBinding(GalleryPreviewFragment target, View source) {
    this.target = target;

    target.mTextureView = Utils.findRequiredViewAsType(source, R.id.textureView, "field 'mTextureView'", TextureView.class);
    target.mSeekAnimView = Utils.findRequiredViewAsType(source, R.id.seeking_anim, "field 'mSeekAnimView'", ImageView.class);
    target.mGalleryPreviewLayout = Utils.findRequiredView(source, R.id.gallery_preview_layout, "field 'mGalleryPreviewLayout'");
  }

  @Override
  public void unbind() {
    GalleryPreviewFragment target = this.target;
    // A second unbind call throws instead of silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextureView = null;
    target.mSeekAnimView = null;
    target.mGalleryPreviewLayout = null;
  }
}
