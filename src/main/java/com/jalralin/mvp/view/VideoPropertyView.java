/*
 * Declares a view bound to VideoCutPresenter. Setters take mode, row, column and index ints,
 * enabled, locked, muted and play flags, five float values, start and end positions, progress
 * values and text; getters hand back the property index, the current operation, offsets, the
 * player end, a list of float values and a list of Point2F widgets. A MediaClip can be shown, and
 * the cut overlay, the cursor and the trim state are driven through the same contract.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.widget.Point2F;
import com.jalralin.mvp.presenter.VideoCutPresenter;

import java.util.List;

/**
 * The cut screen: trim, cut out and split.
 */
public interface VideoPropertyView extends BaseMvpView<VideoCutPresenter> {
    void setPropertyMode(int mode);

    void setPropertyEnabled(boolean enabled);

    void setPropertyColumn(int column);

    void setPropertyIndex(int index);

    int getPropertyIndex();

    int getCurrentOperation();

    void setPropertyLocked(boolean locked);

    void resetPropertyView();

    void showErrorCode(int errorCode, String tips);

    void showErrorMessage(int dialogCode, int errorCode, String message);

    void setPropertyAlpha(float value);

    void setPropertyBeta(float value);

    void setPropertyGamma(float value);

    void setPropertyDelta(float value);

    void setPropertyEpsilon(float value);

    /**
     * This overload and the next share a name and differ only in parameter order, long then
     * boolean here and boolean then long there, so the argument types decide which one a call
     * reaches.
     */
    void setPropertyStartAnimated(long positionUs, boolean animated);

    void setPropertyStartAnimated(boolean start, long timeUs);

    /**
     * Overloaded with the next method: one shows a MediaClip, the other a time, chosen by the
     * argument type.
     */
    void showPropertyItem(MediaClip clip);

    void showPropertyItem(long timeUs);

    void updateClipPosition(int clipIndex, long timeUs);

    void refreshTrack();

    void setPropertyEnabledAt(boolean enabled, long timeUs);

    void setPropertyEnd(long timeUs);

    void setProgress(float progress);

    void setStartProgress(float progress);

    void setEndProgress(float progress);

    void setCutOverlayVisible(boolean visible);

    void setPlayState(boolean playing);

    void setTotalDuration(String text);

    void setSelectedClipIndex(int clipIndex);

    /**
     * The getters from here to getPropertyValues let the view report its current cut offsets and
     * player end.
     */
    long getCurrentOffset();

    long getCutStartOffset();

    float getPlayerEnd();

    /**
     * Values come back as boxed Float objects in a List and go in the same way through
     * setPropertyValues.
     */
    List<Float> getPropertyValues();

    void setPropertyValues(List<Float> values);

    void setPropertyFlag(boolean flag);

    void setPropertyMuted(boolean muted);

    /**
     * Returns the widget positions as a list of Point2F.
     */
    List<Point2F> getPropertyWidgets();

    void setPropertyRow(int row);

    void setPropertyText(String text);

    void resetProperty();

    boolean isPropertyVisible();

    void commitProperty();

    void setCursorPosition(float progress);

    void setRestoreEnabled(boolean enabled);

    void setTrimChanged(boolean changed);

    void onTrimFinished();

    void setClip(MediaClip clip);
}
