/*
 * Base view contract for video editor screens: it narrows EditorView to presenters extending
 * BaseVideoPresenter and adds visibility, resources, root view, dismissal and resumed-state
 * queries.
 */
package com.jalralin.mvp.view;

import android.content.res.Resources;
import android.view.View;

import com.jalralin.mvp.presenter.BaseVideoPresenter;

public interface BaseMvpView<P extends BaseVideoPresenter> extends EditorView<P> {

    void setVisibleState(boolean visible);

    Resources getViewResources();

    View getRootView();

    void dismiss();

    boolean isResumed();
}
