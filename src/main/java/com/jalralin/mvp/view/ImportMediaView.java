/*
 * Declares a view bound to ImageTrimPresenter: an import error with a maximum, import progress by
 * index, an importing flag, the timeline position per clip, the current and total time text, and
 * finishing the import.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.ImageTrimPresenter;

/**
 * The image duration panel.
 */
public interface ImportMediaView extends BaseMvpView<ImageTrimPresenter> {
    void showImportError(int max);

    void showImportProgress(int index);

    void setImporting(boolean importing);

    void updateTimeline(int clipIndex, long timeUs);

    void setCurrentTimeText(String text);

    void setTotalTimeText(String text);

    void refreshTimeline();

    void finishImport();
}
