/*
 * Callbacks a view bound to BillingPresenter implements to show purchases, a loading state, and a
 * purchase's outcome with its message.
 */
package com.jalralin.mvp.contract2;

import com.jalralin.mvp.presenterimpl.BillingPresenter;

import java.util.List;

public interface BillingView extends MvpView<BillingPresenter> {

    void showPurchases(List<com.android.billingclient.api.Purchase> purchases);

    void setLoading(boolean show);

    void showPurchaseResult(boolean succeed, String message);
}
