/*
 * Finds six views of the recent list's layout by id with type checks. It gives three of them a
 * debounced click listener each, all calling target.onClick, which tells them apart by view id.
 * recent_edit, recent_select_all and recent_delete are bound as fields and also given listeners,
 * so each is looked up twice. The three clickable views are kept here so unbind can detach their
 * listeners.
 */
package com.jalralin.instashot.fragment.video;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;

/**
 * Binds the recent list with its edit bar, and routes edit, select all and delete to
 * target.onClick. unbind releases them.
 */
public class AudioRecentFragment_ViewBinding implements Unbinder {
    private AudioRecentFragment target;
    private View viewRecentEdit;
    private View viewRecentSelectAll;
    private View viewRecentDelete;

    public AudioRecentFragment_ViewBinding(final AudioRecentFragment target, View source) {
        this.target = target;

        View view;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recent_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mEditButton = Utils.findRequiredViewAsType(source, R.id.recent_edit, "field 'mEditButton'", TextView.class);
        target.mSelectAllButton = Utils.findRequiredViewAsType(source, R.id.recent_select_all, "field 'mSelectAllButton'", TextView.class);
        // recent_delete must be an ImageView, while the edit and select-all buttons are TextViews.
        target.mDeleteButton = Utils.findRequiredViewAsType(source, R.id.recent_delete, "field 'mDeleteButton'", ImageView.class);
        target.mSelectedCountText = Utils.findRequiredViewAsType(source, R.id.recent_selected_count, "field 'mSelectedCountText'", TextView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.recent_empty, "field 'mEmptyView'", TextView.class);
        // This second lookup returns the same view as mEditButton, this time to attach its click
        // listener.
        view = Utils.findRequiredView(source, R.id.recent_edit, "method 'onClick'");
        viewRecentEdit = view;
        // Each listener is debounced on its own, so a quick double tap on edit toggles edit mode
        // once instead of turning it on and off again.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.recent_select_all, "method 'onClick'");
        viewRecentSelectAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.recent_delete, "method 'onClick'");
        viewRecentDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        AudioRecentFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes any later unbind throw above.
        this.target = null;

        target.mRecyclerView = null;
        target.mEditButton = null;
        target.mSelectAllButton = null;
        target.mDeleteButton = null;
        target.mSelectedCountText = null;
        target.mEmptyView = null;

        // Detaching the three listeners drops their references to target, which nulling the fields
        // above does not do.
        viewRecentEdit.setOnClickListener(null);
        viewRecentEdit = null;
        viewRecentSelectAll.setOnClickListener(null);
        viewRecentSelectAll = null;
        viewRecentDelete.setOnClickListener(null);
        viewRecentDelete = null;
    }
}
