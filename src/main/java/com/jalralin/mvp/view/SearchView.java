package com.jalralin.mvp.view;

import com.jalralin.mvp.contract2.MvpView;
import com.jalralin.mvp.presenter.SubscribeProPresenter;

/**
 * The subscription screen: the prices of the plans.
 */
public interface SearchView extends MvpView<SubscribeProPresenter> {
    void clearSearch();

    void showResults(String permanentPrice);

    void showResultsFor(String yearPrice, String period);

    void setQuery(String monthPrice);
}
