package com.jalralin.utils;

/**
 * Whether a drag on the editor's timeline items is going on.
 */
public class DragHelper {
    private boolean dragging;

    /**
     * Ends any drag; the next touch starts afresh.
     */
    public void reset() {
        dragging = false;
    }
}
