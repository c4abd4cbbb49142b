/*
 * Fills the fragment's mSortList from the inflated source and gives the apply button a debouncing
 * listener that forwards clicks to onClick. unbind clears both and may run only once.
 */
package com.jalralin.instashot.fragment.video;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;

/**
 * Binds the clip order screen's list and routes its apply button to target.onClick.
 */
public class VideoSortFragment_ViewBinding implements Unbinder {
    private VideoSortFragment target;
    private View viewBtnApply;

    public VideoSortFragment_ViewBinding(final VideoSortFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType also checks that the found view is a RecyclerView, failing with
        // the field name otherwise.
        target.mSortList = Utils.findRequiredViewAsType(source, R.id.sort_list, "field 'mSortList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btn_apply, "method 'onClick'");
        viewBtnApply = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        VideoSortFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Emptying target marks the binding as spent; the check above throws on a second unbind.
        this.target = null;

        // Nulling the field drops the fragment's reference to the view once the binding is
        // released.
        target.mSortList = null;

        viewBtnApply.setOnClickListener(null);
        viewBtnApply = null;
    }
}
