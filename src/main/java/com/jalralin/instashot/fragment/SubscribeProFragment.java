package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalralin.gallery.fragments.VideoSelectionFragment;
import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.common.MvpFragment;
import com.jalralin.mvp.presenter.SubscribeProPresenter;
import com.jalralin.mvp.view.SearchView;

/**
 * The Pro screen: the yearly and monthly subscriptions and the lifetime purchase with the prices
 * the store reports, buying one of them, restoring earlier purchases and the subscription terms.
 * Opened with "Key.Enter.Pro.From" naming where it was opened from.
 */
public class SubscribeProFragment extends MvpFragment<SearchView, SubscribeProPresenter>
        implements SearchView, View.OnClickListener {
    private TextView yearPriceText;
    private TextView yearMonthPriceText;
    private TextView yearDiscountText;
    private TextView monthPriceText;
    private TextView permanentPriceText;
    private String yearPrice;
    private String monthPrice;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_subscribe_pro_layout;
    }

    @Override
    protected SubscribeProPresenter onCreatePresenter(SearchView view) {
        return new SubscribeProPresenter(view);
    }

    @Override
    protected String getTAG() {
        return "SubscribeProFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        yearPriceText = (TextView) view.findViewById(R.id.pro_year_price);
        yearMonthPriceText = (TextView) view.findViewById(R.id.pro_year_month_price);
        yearDiscountText = (TextView) view.findViewById(R.id.pro_year_discount);
        monthPriceText = (TextView) view.findViewById(R.id.pro_month_price);
        permanentPriceText = (TextView) view.findViewById(R.id.pro_permanent_price);
        view.findViewById(R.id.pro_close_btn).setOnClickListener(this);
        view.findViewById(R.id.pro_year_layout).setOnClickListener(this);
        view.findViewById(R.id.pro_month_layout).setOnClickListener(this);
        view.findViewById(R.id.pro_permanent_layout).setOnClickListener(this);
        view.findViewById(R.id.pro_restore_btn).setOnClickListener(this);
        view.findViewById(R.id.pro_conditions_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pro_close_btn:
                removeFragment(SubscribeProFragment.class);
                break;
            case R.id.pro_year_layout:
                mPresenter.purchaseProduct(getActivity(), 3);
                break;
            case R.id.pro_month_layout:
                mPresenter.purchaseProduct(getActivity(), 2);
                break;
            case R.id.pro_permanent_layout:
                mPresenter.purchaseProduct(getActivity(), 1);
                break;
            case R.id.pro_restore_btn:
                mPresenter.restorePurchases();
                break;
            case R.id.pro_conditions_btn:
                createFragment(ProConditionsFragment.class, null, R.id.full_screen_layout, true, false);
                break;
        }
    }

    /**
     * The price of the lifetime purchase.
     */
    @Override
    public void showResults(String price) {
        permanentPriceText.setText(price);
    }

    /**
     * The price and period of the yearly subscription, with its monthly share.
     */
    @Override
    public void showResultsFor(String price, String period) {
        yearPrice = price;
        yearPriceText.setText(getString(R.string.pro_subscription_price, price, period));
        String monthShare = mPresenter.computeNoTaxPrice(price);
        if (!TextUtils.isEmpty(monthShare)) {
            yearMonthPriceText.setText(getString(R.string.pro_price_per_month, monthShare));
            yearMonthPriceText.setVisibility(View.VISIBLE);
        }
        showDiscount();
    }

    /**
     * The price of the monthly subscription.
     */
    @Override
    public void setQuery(String price) {
        monthPrice = price;
        monthPriceText.setText(price);
        showDiscount();
    }

    /**
     * Once both subscription prices are known: what the yearly one saves against twelve months.
     */
    private void showDiscount() {
        if (yearPrice == null || monthPrice == null) {
            return;
        }
        String percent = mPresenter.computeDiscountPercent(yearPrice, monthPrice);
        if (!TextUtils.isEmpty(percent)) {
            yearDiscountText.setText(getString(R.string.pro_save_percent, percent));
            yearDiscountText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pro is owned now and the Pro screens are gone: the selection screen that opened this one
     * shows its Pro state again.
     */
    @Override
    public void clearSearch() {
        Fragment target = getTargetFragment();
        if (target instanceof VideoSelectionFragment) {
            ((VideoSelectionFragment) target).onBackToSelection();
        }
    }
}
