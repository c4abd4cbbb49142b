/*
 * Declares what a presenter can ask of a fragment screen: remove fragments by class, switch empty,
 * progress and enabled states, and refresh list items.
 */
package com.jalralin.mvp.contract;

import com.jalralin.mvp.base.MvpPresenter;

public interface FragmentView<P extends MvpPresenter> extends MvpView<P> {
    boolean hasFragment(Class cls);
    void removeFragment(Class cls);
    void setEmptyVisible(boolean isVisible);
    void setProgressVisible(boolean isVisible);
    void setEnabled(boolean isEnabled);
    int getItemCount();
    boolean isRemoving();
    void notifyItemChanged(int position);
    void setPlayerSize(int oldWidth, int oldHeight);
}
