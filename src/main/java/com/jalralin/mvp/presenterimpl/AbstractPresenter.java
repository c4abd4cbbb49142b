/*
 * Abstract presenter that only passes its view to BasePresenter's constructor and adds nothing
 * else.
 */
package com.jalralin.mvp.presenterimpl;

import com.jalralin.mvp.contract.MvpView;

public abstract class AbstractPresenter <V extends MvpView> extends com.jalralin.mvp.base.BasePresenter<V>{
    public AbstractPresenter(V view) {
        super(view);
    }
}
