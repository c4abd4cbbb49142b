/*
 * Butter Knife binding for the photo management screen: seven views are looked up by id and
 * written into the fragment's fields, and unbind writes null into the same fields, only once.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;

/**
 * The constructor fills the target's view fields from the inflated source. unbind clears them.
 */
public class MaterialManageFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind.
   */
  private MaterialManageFragment target;

  public MaterialManageFragment_ViewBinding(MaterialManageFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the layout or the view has another class, so
    // the layout must hold all seven views.
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.material_manage_back, "field 'mBackButton'", ImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.material_manage_title, "field 'mTitleView'", TextView.class);
    target.mSelectAllButton = Utils.findRequiredViewAsType(source, R.id.material_select_all, "field 'mSelectAllButton'", TextView.class);
    target.mDeleteButton = Utils.findRequiredViewAsType(source, R.id.material_delete, "field 'mDeleteButton'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.material_manage_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.material_manage_empty, "field 'mEmptyView'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.material_manage_progress, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    MaterialManageFragment target = this.target;
    // A second unbind throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later call hits the check above.
    this.target = null;

    target.mBackButton = null;
    target.mTitleView = null;
    target.mSelectAllButton = null;
    target.mDeleteButton = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mProgressBar = null;
  }
}
