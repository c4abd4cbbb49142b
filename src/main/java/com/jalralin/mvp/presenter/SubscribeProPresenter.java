/*
 * Drives the upgrade screen. On construction it asks the billing client for the one-time product
 * and the two subscription products, caches their prices in PurchasePrefs and passes them to the
 * view. Purchase buttons go through purchaseProduct or purchasePermanent, which log analytics
 * keyed by fromSource and then launch the billing flow. The result comes back through
 * onPurchasesUpdated, which logs success for each product, shows restore results and hands the
 * purchases to PurchaseSyncTask. On each resume a check removes the upgrade fragments once
 * PurchasePrefs reports a subscription that was not present at first creation, and onDestroy
 * releases the billing manager.
 */
package com.jalralin.mvp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jalralin.baseutils.analytics.EventLogger;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.ProConditionsFragment;
import com.jalralin.instashot.fragment.SubscribeProFragment;
import com.jalralin.instashot.ga.GaLogger;
import com.jalralin.instashot.store.billing.BillingManager;
import com.jalralin.instashot.store.billing.PurchasePrefs;
import com.jalralin.instashot.store.billing.PurchaseSyncTask;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.view.SearchView;
import com.cc.promote.utils.NetworkUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubscribeProPresenter extends BasePresenter<SearchView>
        implements PurchasesUpdatedListener {
    /**
     * Entry point read from the arguments in onCreate and used as an event name or value in every
     * analytics call. It must be set before any purchase or logging method runs, and it must not
     * be null, because logProEvent calls equals on it.
     */
    private String fromSource;
    /**
     * Run on every onResume; the method reference means it always calls scheduleFragmentRemoval.
     */
    private Runnable purchaseCheckTask = this::scheduleFragmentRemoval;

    /**
     * Does nothing when the user was already subscribed at first creation, so an existing
     * subscriber can still view the screen. Otherwise, once PurchasePrefs reports a subscription,
     * the removal is posted to mHandler instead of running inline.
     */
    private void scheduleFragmentRemoval() {
        if (hasPurchased)
            return;

        if (PurchasePrefs.isProSubscribed(mContext)) {
            mHandler.post(this::removeProFragments);
        }
    }

    /**
     * The conditions fragment is removed only when it is showing; the search state is cleared
     * last.
     */
    private void removeProFragments() {
        view.removeFragment(SubscribeProFragment.class);
        if (view.isShowFragment(ProConditionsFragment.class)) {
            view.removeFragment(ProConditionsFragment.class);
        }
        view.clearSearch();
    }

    private BillingManager billingHelper;



    /**
     * Set by restorePurchases and cleared in onPurchasesUpdated once a restore toast is shown; it
     * stays set if an update arrives with a null purchase list.
     */
    private boolean restoreRequested;
    /**
     * Snapshot of the subscription state at first creation. It stays false after recreation from
     * saved state, because onCreate reads it only when savedInstanceState is null.
     */
    private boolean hasPurchased = false;

    /**
     * Both listeners ignore responseCode and rely on handleSkuDetails to skip a null list.
     */
    private SkuDetailsResponseListener permanentResponseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
            AppLog.e("SubscribeProPresenter", "mPermanentResponseListener");
            handleSkuDetails(skuDetailsList);
        }
    };
    private SkuDetailsResponseListener proResponseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
            AppLog.e("SubscribeProPresenter", "mProResponseListener");
            handleSkuDetails(skuDetailsList);
        }
    };

    /**
     * Each of the three products is looked up independently, so a list holding only the
     * subscription products updates just the yearly and monthly prices. Each price is stored under
     * its product id before it is shown: the one-time price via showResults, the yearly price with
     * its period via showResultsFor, and the monthly price via setQuery.
     */
    private void handleSkuDetails(List<SkuDetails> skuDetailsList) {
        if (skuDetailsList != null) {
            Map<String, SkuDetails> skuDetails = BillingManager.toSkuDetailsMap(skuDetailsList);
            if (skuDetails.get("videoeditor.videomaker.videoeditorforyoutubf.pro") != null) {
                String price = skuDetails.get("videoeditor.videomaker.videoeditorforyoutubf.pro").getPrice();
                PurchasePrefs.setPrice(mContext, "videoeditor.videomaker.videoeditorforyoutubf.pro", price);
                view.showResults(price);
            }
            if (skuDetails.get("videoeditor.videomaker.videoeditorforyoutubf.year") != null) {
                SkuDetails skuDetail = skuDetails.get("videoeditor.videomaker.videoeditorforyoutubf.year");
                String subscriptionPeriod = BillingManager.getSubscriptionPeriod(skuDetail);
                PurchasePrefs.setSubscriptionPeriod(mContext, "videoeditor.videomaker.videoeditorforyoutubf.year", subscriptionPeriod);
                String price = skuDetail.getPrice();
                PurchasePrefs.setPrice(mContext, "videoeditor.videomaker.videoeditorforyoutubf.year", price);
                view.showResultsFor(price, subscriptionPeriod);
            }
            if (skuDetails.get("videoeditor.videomaker.videoeditorforyoutubf.month") != null) {
                String price = skuDetails.get("videoeditor.videomaker.videoeditorforyoutubf.month").getPrice();
                PurchasePrefs.setPrice(mContext, "videoeditor.videomaker.videoeditorforyoutubf.month", price);
                view.setQuery(price);
            }
        }
    }

    /**
     * Creates the billing manager with this presenter as its purchase listener, then starts two
     * queries. The one-time product is queried as type inapp and the monthly and yearly products
     * as type subs, each answered through its own listener.
     */
    public SubscribeProPresenter(SearchView view) {
        super(view);
        billingHelper = new BillingManager(mContext, this);
        billingHelper.querySkuDetails("inapp",
                Arrays.asList("videoeditor.videomaker.videoeditorforyoutubf.pro"), permanentResponseListener);
        billingHelper.querySkuDetails("subs",
                Arrays.asList("videoeditor.videomaker.videoeditorforyoutubf.month",
                        "videoeditor.videomaker.videoeditorforyoutubf.year"), proResponseListener);
    }


    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        // args must be non-null here; fromSource is read first so that the show events carry the
        // entry point.
        fromSource = args.getString("Key.Enter.Pro.From");
        EventLogger.logEvent(mContext, fromSource, "show");
        logProEvent("show");
        GaLogger.logProShow(fromSource);

        if (savedInstanceState == null) {
            hasPurchased = PurchasePrefs.isProSubscribed(mContext);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the subscription state each time the screen resumes.
        if (purchaseCheckTask != null)
            purchaseCheckTask.run();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public String getPresenterName() {
        return "SubscribeProPresenter";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingHelper != null) {
            billingHelper.destroy();
        }
    }

    /**
     * Returns with a no-network toast before any logging, so start events are logged only when the
     * network is available.
     */
    public void purchasePermanent(Activity activity) {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, R.string.no_network, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        EventLogger.logEvent(mContext, fromSource, "start_permanent");
        logProEvent("start_permanent");

        billingHelper.launchBillingFlow(activity, "videoeditor.videomaker.videoeditorforyoutubf.pro", "inapp");
    }

    /**
     * Adds a second event only for the pro_popup source, suffixing the source with
     * AppPreferences.getOpenAppUniqueTime. For example, a counter of 3 logs under pro_popup_3.
     */
    private void logProEvent(String subEvent) {
        if (fromSource.equals("pro_popup")) {
            int counterTimes = AppPreferences.getOpenAppUniqueTime(mContext);
            EventLogger.logEvent(mContext, fromSource + "_" + counterTimes, subEvent);
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // 7: item already owned, 3: billing unavailable
        if (responseCode == 7) {
            BillingManager.handleItemAlreadyOwned(view.getActivity());
        } else if (responseCode == 3) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.billing_unavailable), Toast.LENGTH_SHORT).show();
        }
        // Success events are logged for each product present in the list. A list holding both the
        // yearly and the one-time purchase logs both sets, each with its own pro_purchase_time.
        if (purchases != null) {
            Map<String, Purchase> map = BillingManager.toPurchaseMap(purchases);
            if (map.get("videoeditor.videomaker.videoeditorforyoutubf.year") != null) {
                EventLogger.logEvent(mContext, "pro_subscribe_year_source", fromSource);
                EventLogger.logEvent(mContext, fromSource, "success_subscribe_year");
                EventLogger.logEvent(mContext, "pro_purchase_time", getDaysSinceInstall());
                logProEvent("success_subscribe_year");
                GaLogger.logPurchaseSuccess(fromSource);
            }
            if (map.get("videoeditor.videomaker.videoeditorforyoutubf.month") != null) {
                EventLogger.logEvent(mContext, "pro_subscribe_month_source", fromSource);
                EventLogger.logEvent(mContext, fromSource, "success_subscribe_month");
                EventLogger.logEvent(mContext, "pro_purchase_time", getDaysSinceInstall());
                logProEvent("success_subscribe_month");
                GaLogger.logPurchaseSuccess(fromSource);
            }
            if (map.get("videoeditor.videomaker.videoeditorforyoutubf.pro") != null) {
                EventLogger.logEvent(mContext, "pro_permanent_source", fromSource);
                EventLogger.logEvent(mContext, fromSource, "success_permanent");
                EventLogger.logEvent(mContext, "pro_purchase_time", getDaysSinceInstall());
                logProEvent("success_permanent");
                GaLogger.logPurchaseSuccess(fromSource);
            }
            // With a pending restore, a subscribed state shows the success toast. A non-subscribed
            // state shows the failure toast and returns early, skipping PurchaseSyncTask. Without
            // a pending restore, neither toast appears.
            if (PurchasePrefs.isProSubscribed(mContext)) {
                if (restoreRequested) {
                    restoreRequested = false;
                    Toast.makeText(InstashotApplication.getAppContext(), R.string.restore_success,
                            Toast.LENGTH_SHORT).show();
                }
            } else if (restoreRequested) {
                restoreRequested = false;
                Toast.makeText(InstashotApplication.getAppContext(), R.string.restore_failed,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Reached for every response code, including errors, and with a null list when none was
        // delivered.
        new PurchaseSyncTask(mContext, purchases).run();
    }

    /**
     * Days since install, rounded up and at least 1. For example, 36 hours gives 1.5, which rounds
     * up to 2; a result of 0 right after install becomes 1.
     */
    private String getDaysSinceInstall() {
        int hasUseDays = (int) Math.ceil((System.currentTimeMillis() - AppPreferences
                .getInstallApp(mContext)) * 1.0f / TimeUnit.DAYS.toMillis(1));
        return String.valueOf(Math.max(1, hasUseDays));
    }
    /**
     * For type 1 the network check is repeated inside purchasePermanent. Only the subscription
     * paths log GaLogger.logSubscribeStart, and any other type value does nothing.
     */
    public void purchaseProduct(FragmentActivity activity, int purchaseType) {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, R.string.no_network, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // 1: permanent, 2: monthly, 3: yearly
        if (purchaseType == 1) {
            purchasePermanent(activity);
        } else if (purchaseType == 2) {
            EventLogger.logEvent(mContext, fromSource, "start_subscribe_month");
            logProEvent("start_subscribe_month");
            GaLogger.logSubscribeStart(fromSource);
            billingHelper.launchBillingFlow(activity, "videoeditor.videomaker.videoeditorforyoutubf.month", "subs");
        } else if (purchaseType == 3) {
            EventLogger.logEvent(mContext, fromSource, "start_subscribe_year");
            logProEvent("start_subscribe_year");
            GaLogger.logSubscribeStart(fromSource);
            billingHelper.launchBillingFlow(activity, "videoeditor.videomaker.videoeditorforyoutubf.year", "subs");
        }
    }
    /**
     * Sets the flag before querying; onPurchasesUpdated reads and clears it to choose between the
     * restore success and failure toasts.
     */
    public void restorePurchases() {
        restoreRequested = true;
        billingHelper.queryPurchases();
    }



    /**
     * Takes the first run of digits with optional separators, removes every occurrence of it from
     * the text and appends the scaled value at the end of what remains. For "$59.99" the match is
     * 59.99, and 59.99 / 1.2 floors to 49, giving "$4.9". A suffix currency such as "59.99 €"
     * becomes " €4.9". Text without digits, or a comma or full-width separator such as 59,99 that
     * Float.valueOf rejects, yields an empty string.
     */
    public String computeNoTaxPrice(String priceText) {
        Matcher matcher = Pattern.compile("\\d+[.,。，]*\\d*").matcher(priceText);
        if (matcher.find()) {
            String price = matcher.group(0);
            String outPrice = priceText.replace(price, "");
            try {
                float value = Float.valueOf(price);
                // a twelfth of the amount, rounded down to one decimal place
                int outValue = (int) Math.floor(value / 1.2f);
                outPrice += String.valueOf(outValue / 10f);
                return outPrice;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * Divides the first number in firstPrice by 12 and measures its difference from the first
     * number in secondPrice, relative to the latter and floored to a multiple of 10 percent. For
     * "120" and "12": 120 / 12 = 10, and (12 - 10) / 12 ≈ 0.167, which times 10 floors to 1,
     * giving "10%". The cast binds before the multiplication by 10. Comma decimals or missing
     * digits return an empty string.
     */
    public String computeDiscountPercent(String firstPrice, String secondPrice) {
        Pattern pattern = Pattern.compile("\\d+[.,。，]*\\d*");
        Matcher matcher = pattern.matcher(firstPrice);
        if (matcher.find()) {
            String priceMonth = matcher.group(0);
            Matcher yearMatcher = pattern.matcher(secondPrice);
            if (yearMatcher.find()) {
                String priceYear = yearMatcher.group(0);
                try {
                    float valueMonth = Float.valueOf(priceMonth) / 12f;
                    float valueYear = Float.valueOf(priceYear);
                    float value = (valueYear - valueMonth) / valueYear;
                    value = (float) Math.floor(value * 10f);
                    return String.format("%d%%", (int) value * 10);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
}
