/*
 * Callbacks for an integer value control bound to any BasePresenter. The value, its range, step,
 * default and state can be set, and the value read back. Items are notified by position of
 * changes, selection, status, removal and progress.
 */
package com.jalralin.mvp.contract2;

import com.jalralin.mvp.base.BasePresenter;

public interface IntValueView<P extends BasePresenter> extends MvpView<P> {

    void setValue(int value);

    int getValue();

    void setRange(int min, int max);

    void setMinimum(int min);

    void setMaximum(int max);

    void setStep(int step);

    void setDefaultValue(int v);

    void setState(int state);

    void notifyItemChanged(int position);

    void notifyItemSelected(int position);

    void notifyItemStatusChanged(int position);

    void notifyItemRemoved(int position);

    void updateProgress(int progress, int position);
}
