/*
 * Keeps a list of layout listeners and passes each render layout change (viewport plus root width
 * and height) to every registered listener, newest first.
 */
package com.jalralin.instashot.common;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

class LayoutChangeDispatcher {
    private List<RenderLayoutListener> listeners = new ArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper());

    void addListener(RenderLayoutListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    void removeListener(RenderLayoutListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    void dispatchLayoutChange(final RenderViewport viewport, final int rootWidth, final int rootHeight) {
        // Walking from the end calls the most recently added listener first. A listener that
        // removes itself during its callback does not shift any entry that is still to be visited.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            RenderLayoutListener listener = listeners.get(i);
            if (listener == null ) {
                continue;
            }
            listener.onRenderLayoutChange(viewport, rootWidth, rootHeight);
        }
    }

    void clearListeners() {
        listeners.clear();
    }
}
