/*
 * Callbacks for a view bound to QAndAPresenter. It shows store elements with an expand type and
 * takes title, background and text colours as colour resource ids.
 */
package com.jalralin.mvp.contract2;

import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.presenterimpl.QAndAPresenter;

import java.util.List;

public interface StoreElementView extends MvpView<QAndAPresenter> {

    void showElements(List<StoreElement> elementList, int type);

    void setTitleColor(int colorId);

    void setBackgroundColor(int colorId);

    void setTextColor(int colorId);
}
