package com.jalralin.mvp.presenterimpl;

import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract2.BillingView;

/**
 * The presenter of the purchases screen (BillingView).
 */
public class BillingPresenter extends BasePresenter<BillingView> {

    public BillingPresenter(BillingView view) {
        super(view);
    }
}
