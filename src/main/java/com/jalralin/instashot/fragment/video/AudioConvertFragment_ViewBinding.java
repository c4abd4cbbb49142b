/*
 * Connects AudioConvertFragment's list field to convert_recycler_view and sends clicks on
 * convert_extract to its onClick. It keeps that button so unbind can detach the listener.
 */
package com.jalralin.instashot.fragment.video;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;

/**
 * Binds the extracted audio list, and routes the extract button to target.onClick. unbind releases
 * them.
 */
public class AudioConvertFragment_ViewBinding implements Unbinder {
    private AudioConvertFragment target;
    private View viewConvertExtract;

    public AudioConvertFragment_ViewBinding(final AudioConvertFragment target, View source) {
        this.target = target;

        View view;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.convert_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.convert_extract, "method 'onClick'");
        viewConvertExtract = view;
        // DebouncingOnClickListener ignores a click that follows another before the main thread's
        // next pass, so a quick double tap opens the picker once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        AudioConvertFragment target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;

        viewConvertExtract.setOnClickListener(null);
        viewConvertExtract = null;
    }
}
