/*
 * Looks up each view in source by id, checking its type. It keeps only the back view, in
 * viewDetailsBack, because that is the one listener it sets and must later remove.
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
 * Binds the album's header and track list, and routes the back button to target.onClick. unbind
 * releases them.
 */
public class AudioDetailsFragment_ViewBinding implements Unbinder {
    private AudioDetailsFragment target;
    private View viewDetailsBack;

    public AudioDetailsFragment_ViewBinding(final AudioDetailsFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing or the view has another type, and the message
        // names the field. A layout change therefore fails as soon as the views are bound.
        target.mCover = Utils.findRequiredViewAsType(source, R.id.details_cover, "field 'mCover'", ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.details_title, "field 'mTitle'", TextView.class);
        target.mArtist = Utils.findRequiredViewAsType(source, R.id.details_artist, "field 'mArtist'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.details_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.details_back, "method 'onClick'");
        viewDetailsBack = view;
        // Debounced, so a quick double tap on back closes the details only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        AudioDetailsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so any later unbind reaches the throw above.
        this.target = null;

        target.mCover = null;
        target.mTitle = null;
        target.mArtist = null;
        target.mRecyclerView = null;

        viewDetailsBack.setOnClickListener(null);
        viewDetailsBack = null;
    }
}
