package com.jalralin.gallery.presenter;

/**
 * Marks the presenters (and their delegate) that examine picked clips through ClipManager.
 */
public interface ExamineView {
}
