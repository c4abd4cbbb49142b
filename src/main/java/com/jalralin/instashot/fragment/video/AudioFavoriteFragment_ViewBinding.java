/*
 * Finds the list and the empty note by id with type checks. It keeps favorite_back in
 * viewFavoriteBack, the one view whose click listener it sets and must later remove.
 */
package com.jalralin.instashot.fragment.video;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;

/**
 * Binds the favourites list and its empty note, and routes the back button to target.onClick.
 * unbind releases them.
 */
public class AudioFavoriteFragment_ViewBinding implements Unbinder {
    private AudioFavoriteFragment target;
    private View viewFavoriteBack;

    public AudioFavoriteFragment_ViewBinding(final AudioFavoriteFragment target, View source) {
        this.target = target;

        View view;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.favorite_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        // Throws if favorite_empty is missing or is not a TextView.
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.favorite_empty, "field 'mEmptyView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.favorite_back, "method 'onClick'");
        viewFavoriteBack = view;
        // Debounced, so a quick double tap pops the back stack once, not twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        AudioFavoriteFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mEmptyView = null;

        // The listener holds target, so removing it drops that link once unbinding is done.
        viewFavoriteBack.setOnClickListener(null);
        viewFavoriteBack = null;
    }
}
