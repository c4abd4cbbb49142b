/*
 * Drives the Pro purchase screen and the store pack dialogs inside a Robolectric host activity,
 * with prices and owned purchases coming from TestBilling's static tables. Each test fills those
 * tables first when it needs them, builds and shows the host, adds a fragment through openPro or
 * openPack, clicks views and then runs the main looper with idle so that posted work finishes
 * before the checks. Fragments are found again by the class-name tag they were added under. Toast
 * texts, PurchasePrefs values and FilterSelectEvent posts on the shared event bus are the
 * observable results.
 */
package com.jalralin.instashot.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalralin.instashot.TestSupport.awaitWorkers;
import static com.jalralin.instashot.TestSupport.idle;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.TestBilling;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.jalralin.event.FilterSelectEvent;
import com.jalralin.instashot.TestSupport.Host;
import com.jalralin.instashot.fragment.ProConditionsFragment;
import com.jalralin.instashot.fragment.SubscribeProFragment;
import com.jalralin.instashot.store.billing.PurchasePrefs;
import com.jalralin.instashot.store.fragment.StoreEffectDetailFragment;
import com.jalralin.instashot.store.fragment.StoreFilterDetailFragment;
import com.jalralin.utils.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import videoeditor.videomaker.videoeditorforyoutubf.R;

/**
 * The Pro screen shows the billing stand-in's prices; buying ends unpaid (the
 * stand-in answers unpaid) and nothing unlocks; with the stand-in set paid by the test, buying or
 * restoring records Pro and the screen closes. The store filter pack dialog: buy opens the Pro
 * screen, remove posts FilterSelectEvent and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProScreenTest {
    private static final String PRO = "videoeditor.videomaker.videoeditorforyoutubf.pro";
    private static final String MONTH = "videoeditor.videomaker.videoeditorforyoutubf.month";
    private static final String YEAR = "videoeditor.videomaker.videoeditorforyoutubf.year";

    /**
     * Filled by onEvent; JUnit makes a new test instance per test, so the count in each test
     * starts at zero.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(FilterSelectEvent event) {
        events.add(event);
    }

    @After
    public void tearDown() throws Exception {
        // Background work from the test must end before the billing tables are cleared, or late
        // work could read the emptied tables.
        awaitWorkers();
        // The stand-in's test table is static: back to unpaid, no products.
        for (String type : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            TestBilling.setPurchases(type, null);
            TestBilling.setSkuDetails(type, null);
        }
        // Only the tests that check FilterSelectEvent register this object, so the others must not
        // be unregistered.
        if (EventBusUtils.getDefault().isRegistered(this)) {
            EventBusUtils.getDefault().unregister(this);
        }
    }

    private static SkuDetails details(String sku, String price, String period) throws Exception {
        // Builds a product from the JSON fields the Pro screen reads; the in-app PRO product gets
        // an empty period, the subscriptions "P1M" and "P1Y".
        return new SkuDetails("{\"productId\": \"" + sku + "\", \"price\": \"" + price
                + "\", \"subscriptionPeriod\": \"" + period + "\"}");
    }

    private static Purchase purchase(String sku) throws Exception {
        // The token is derived from the sku, for example "token-" + YEAR, and the signature is
        // left empty.
        return new Purchase("{\"productId\": \"" + sku + "\", \"purchaseToken\": \"token-" + sku + "\"}", "");
    }

    /**
     * Gives one in-app product and two subscriptions so that every price field of the Pro screen
     * has a source.
     */
    private static void givePrices() throws Exception {
        TestBilling.setSkuDetails(BillingClient.SkuType.INAPP,
                Collections.singletonList(details(PRO, "$59.99", "")));
        TestBilling.setSkuDetails(BillingClient.SkuType.SUBS,
                Arrays.asList(details(MONTH, "$5.99", "P1M"), details(YEAR, "$35.99", "P1Y")));
    }

    /** Opens the Pro screen the way the store dialogs and the gallery open it. */
    private static Fragment openPro(Host host) {
        Bundle args = new Bundle();
        // The entry source the pack dialogs also pass; the filter dialog test expects this same
        // "pro_filter" value.
        args.putString("Key.Enter.Pro.From", "pro_filter");
        Fragment fragment = Fragment.instantiate(host, SubscribeProFragment.class.getName(), args);
        // Added under its class name as tag and as back stack entry name, which is what shown
        // looks up and what a back press pops.
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.full_screen_layout, fragment, SubscribeProFragment.class.getName())
                .addToBackStack(SubscribeProFragment.class.getName())
                .commitAllowingStateLoss();
        // Two looper passes, so that work queued during the first pass (the commit and the
        // fragment's start) also runs before the test reads the views.
        idle();
        idle();
        return fragment;
    }

    private static Fragment shown(Host host, Class<?> type) {
        // Returns null once the fragment was removed or popped, which the close and remove tests
        // rely on.
        return host.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    private static String text(Fragment fragment, int id) {
        // Throws ClassCastException if the id is not a TextView, and fails if the fragment has no
        // view yet.
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void proScreenShowsTheStandInPrices() throws Exception {
        givePrices();
        Host host = Robolectric.buildActivity(Host.class).setup().visible().get();
        Fragment pro = openPro(host);

        // The year text joins the price and the period from the same details, for example "$35.99"
        // and "P1Y".
        assertEquals("$35.99 / P1Y", text(pro, R.id.pro_year_price));
        // 35.99 / 12 is about 2.999, and the expected text is "2.9", so the monthly figure is cut
        // to one decimal rather than rounded.
        assertEquals("About $2.9 a month", text(pro, R.id.pro_year_month_price));
        assertEquals("Save 40%", text(pro, R.id.pro_year_discount));
        assertEquals("$5.99", text(pro, R.id.pro_month_price));
        assertEquals("$59.99", text(pro, R.id.pro_permanent_price));
        // The fetched price and period are also kept in PurchasePrefs under "price_" and "period_"
        // keys followed by the sku.
        assertEquals("$35.99", PurchasePrefs.getPrefs(host).getString("price_" + YEAR, null));
        assertEquals("P1Y", PurchasePrefs.getPrefs(host).getString("period_" + YEAR, null));
    }

    @Test
    public void withoutProductsThePricesStayUnknown() {
        Host host = Robolectric.buildActivity(Host.class).setup().visible().get();
        Fragment pro = openPro(host);
        // With no products in the tables the screen keeps the loading text, and it hides the
        // discount instead of showing a figure.
        assertEquals(host.getString(R.string.pro_price_loading), text(pro, R.id.pro_year_price));
        assertEquals(View.GONE, pro.getView().findViewById(R.id.pro_year_discount).getVisibility());
    }

    @Test
    public void buyingEndsUnpaidAndNothingUnlocks() throws Exception {
        givePrices();
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup().visible();
        Host host = controller.get();
        Fragment pro = openPro(host);

        // Each of the three offers is clicked in turn; with no purchases set, every click ends
        // with the same failure toast.
        for (int id : new int[]{R.id.pro_year_layout, R.id.pro_month_layout, R.id.pro_permanent_layout}) {
            pro.getView().findViewById(id).performClick();
            idle();
            assertEquals("Purchases are not available on this device", ShadowToast.getTextOfLatestToast());
        }
        // A pause and resume, as after a purchase screen, must not record Pro or close the Pro
        // screen when nothing was bought.
        controller.pause().resume();
        idle();

        Context context = host.getApplicationContext();
        assertFalse(PurchasePrefs.isProSubscribed(context));
        assertTrue(PurchasePrefs.getFlag(context, "some_pro_font"));
        assertNotNull(shown(host, SubscribeProFragment.class));
    }

    @Test
    public void withTheStandInSetPaidBuyingRecordsProAndTheScreenCloses() throws Exception {
        givePrices();
        // Only the yearly subscription is owned, matching the layout clicked below.
        TestBilling.setPurchases(BillingClient.SkuType.SUBS, Collections.singletonList(purchase(YEAR)));
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup().visible();
        Host host = controller.get();
        Fragment pro = openPro(host);

        // The click goes through the purchase flow, which now answers with the owned YEAR
        // purchase.
        pro.getView().findViewById(R.id.pro_year_layout).performClick();
        idle();
        assertTrue(PurchasePrefs.isProSubscribed(host));
        // The store's purchase screen covered this one and is gone again.
        controller.pause().resume();
        idle();
        assertNull(shown(host, SubscribeProFragment.class));
    }

    @Test
    public void restoreFindsTheOwnedPurchase() throws Exception {
        // An owned in-app PRO purchase with no prices set: restore needs only the purchase list.
        TestBilling.setPurchases(BillingClient.SkuType.INAPP, Collections.singletonList(purchase(PRO)));
        Host host = Robolectric.buildActivity(Host.class).setup().visible().get();
        Fragment pro = openPro(host);

        pro.getView().findViewById(R.id.pro_restore_btn).performClick();
        idle();
        assertEquals("Your purchases were restored", ShadowToast.getTextOfLatestToast());
        assertTrue(PurchasePrefs.isProSubscribed(host));
    }

    @Test
    public void restoreWithNothingOwnedFails() {
        Host host = Robolectric.buildActivity(Host.class).setup().visible().get();
        Fragment pro = openPro(host);

        // With empty tables the restore finds nothing and Pro stays unset.
        pro.getView().findViewById(R.id.pro_restore_btn).performClick();
        idle();
        assertEquals("No purchases to restore", ShadowToast.getTextOfLatestToast());
        assertFalse(PurchasePrefs.isProSubscribed(host));
    }

    @Test
    public void termsOpenOverTheProScreenAndClose() {
        Host host = Robolectric.buildActivity(Host.class).setup().visible().get();
        Fragment pro = openPro(host);
        pro.getView().findViewById(R.id.pro_conditions_btn).performClick();
        idle();
        Fragment terms = shown(host, ProConditionsFragment.class);
        assertNotNull(terms);
        // The terms' back button pops only the terms; the Pro screen below stays.
        terms.getView().findViewById(R.id.pro_conditions_back).performClick();
        idle();
        assertNull(shown(host, ProConditionsFragment.class));
        assertNotNull(shown(host, SubscribeProFragment.class));

        // The close button then takes the Pro screen away too.
        pro.getView().findViewById(R.id.pro_close_btn).performClick();
        idle();
        assertNull(shown(host, SubscribeProFragment.class));
    }

    /** Opens a pack dialog the way VideoFilterFragment.refreshList opens the filter one. */
    private static Fragment openPack(Host host, Class<?> type) {
        Bundle args = new Bundle();
        // The pack dialogs read a clip index from their arguments; 0 names the first clip.
        args.putInt("Key.Selected.Clip.Index", 0);
        // Unlike openPro, the back stack entry has no name, and only one looper pass is run.
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.full_screen_layout, Fragment.instantiate(host, type.getName(), args), type.getName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
        idle();
        return shown(host, type);
    }

    private static Fragment openFilterPack(Host host) {
        return openPack(host, StoreFilterDetailFragment.class);
    }

    @Test
    public void filterPackDialogBuyOpensTheProScreen() {
        Host host = Robolectric.buildActivity(Host.class).setup().visible().get();
        Fragment dialog = openFilterPack(host);
        assertNotNull(dialog);

        dialog.getView().findViewById(R.id.store_pro_buy).performClick();
        idle();
        Fragment pro = shown(host, SubscribeProFragment.class);
        assertNotNull(pro);
        // The Pro screen opened by the filter pack dialog gets the same entry source as openPro
        // uses.
        assertEquals("pro_filter", pro.getArguments().getString("Key.Enter.Pro.From"));
        // The dialog stays in the manager under the Pro screen.
        assertNotNull(shown(host, StoreFilterDetailFragment.class));
    }

    @Test
    public void filterPackDialogRemovePostsItsEventAndCloses() {
        EventBusUtils.getDefault().register(this);
        Host host = Robolectric.buildActivity(Host.class).setup().visible().get();
        Fragment dialog = openFilterPack(host);

        dialog.getView().findViewById(R.id.store_pro_remove).performClick();
        // The longer idle(1000) pass gives the event post and the dialog's removal time to
        // complete before the checks.
        idle(1000);
        assertEquals(1, events.size());
        assertNull(shown(host, StoreFilterDetailFragment.class));
        assertNull(shown(host, SubscribeProFragment.class));
    }

    @Test
    public void effectPackDialogBuyOpensTheProScreenAndRemovePostsItsEvent() {
        EventBusUtils.getDefault().register(this);
        Host host = Robolectric.buildActivity(Host.class).setup().visible().get();
        Fragment dialog = openPack(host, StoreEffectDetailFragment.class);
        assertNotNull(dialog);

        dialog.getView().findViewById(R.id.store_pro_buy).performClick();
        idle();
        Fragment pro = shown(host, SubscribeProFragment.class);
        // The effect dialog passes "pro_effect" instead of "pro_filter".
        assertEquals("pro_effect", pro.getArguments().getString("Key.Enter.Pro.From"));
        // A back press pops only the Pro screen, so the effect dialog is still there for the
        // remove click below.
        host.onBackPressed();
        idle();
        assertNull(shown(host, SubscribeProFragment.class));

        dialog.getView().findViewById(R.id.store_pro_remove).performClick();
        idle(1000);
        // One event, posted by the remove click; the buy click and the back press posted none.
        assertEquals(1, events.size());
        assertNull(shown(host, StoreEffectDetailFragment.class));
    }
}
