package com.jalralin.mvp.contract2;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;

/**
 * A screen (a fragment) that a presenter drives: besides the plain view contract it can tell
 * whether a fragment is shown, close one, give resources in the app's language, and hand out its
 * activity and loader manager.
 */
public interface MvpView<P> extends com.jalralin.mvp.contract.MvpView<P> {
    boolean isShowFragment(Class<?> clazz);

    void removeFragment(Class<?> clazz);

    Resources getLocalizedResources();

    FragmentActivity getActivity();

    LoaderManager getLoaderManager();
}
