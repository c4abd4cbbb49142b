/*
 * Butter Knife binding for the sticker screen's image page: five views are looked up in the
 * inflated layout and stored in the fragment's fields; unbind nulls them and may run only once.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;

/**
 * The constructor fills the target's view fields from the inflated source. unbind clears them.
 */
public class MaterialShowFragment_ViewBinding implements Unbinder {
  private MaterialShowFragment target;

  public MaterialShowFragment_ViewBinding(MaterialShowFragment target, View source) {
    this.target = target;

    // Throws when the id is absent or the view is not a ProgressBar.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.material_progress, "field 'mProgressBar'", ProgressBar.class);
    target.mManageButton = Utils.findRequiredViewAsType(source, R.id.material_manage_btn, "field 'mManageButton'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.material_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // The empty layout is bound as a plain View, so there is no class check and any view type
    // fits.
    target.mEmptyLayout = Utils.findRequiredView(source, R.id.material_empty_layout, "field 'mEmptyLayout'");
    target.mImportButton = Utils.findRequiredViewAsType(source, R.id.material_import_btn, "field 'mImportButton'", TextView.class);
  }

  @Override
  public void unbind() {
    MaterialShowFragment target = this.target;
    // A repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mManageButton = null;
    target.mRecyclerView = null;
    target.mEmptyLayout = null;
    target.mImportButton = null;
  }
}
