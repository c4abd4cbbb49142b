package com.jalralin.instashot.generated.callback;

import android.view.View;

/**
 * Click listener of a data binding: passes each click to its callback with the source id the
 * binding created it with.
 */
public final class BindingClickListener implements View.OnClickListener {
    private final ClickCallback callback;
    private final int sourceId;

    public BindingClickListener(ClickCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        callback.onClick(sourceId, view);
    }

    /** Receives the clicks of the binding's listeners. */
    public interface ClickCallback {
        void onClick(int sourceId, View view);
    }
}
