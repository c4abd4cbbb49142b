/*
 * Checks under Robolectric when RateHelper.shouldShowRate allows the rate prompt, and what each
 * answer in the prompt stores and starts. setUp installs the store package on the shadow package
 * manager, so every test begins with rating possible; the test that needs the store gone deletes
 * it. Each test sets counts or cloud-config values through AppPreferences and CloudConfigHelper
 * before it asks RateHelper or opens a screen. It then calls idle so that posted work runs before
 * the assertions.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalralin.instashot.TestSupport.awaitWorkers;
import static com.jalralin.instashot.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.jalralin.instashot.TestSupport.Host;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.instashot.fragment.video.RateUsFragment;
import com.jalralin.instashot.fragment.video.VideoOptionsFragment;
import com.jalralin.instashot.udpate.CloudConfigHelper;
import com.jalralin.instashot.udpate.RateHelper;
import com.jalralin.utils.RateUsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

import videoeditor.videomaker.videoeditorforyoutubf.R;

/**
 * The rate prompt appears only when RateHelper's rules say, and its answers are stored; the
 * store link and the feedback mail are the intents it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    /**
     * The application context shared by the tests and the code under test; the preferences written
     * through it are what RateHelper reads back.
     */
    private Context context;
    /**
     * Holds the default locale from before each test, so tearDown can undo the Indonesian locale
     * set by regionBlockComesFromTheCloudConfig before later tests in the same run.
     */
    private Locale locale;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        locale = Locale.getDefault();
        // The store app is on the device: rating is possible.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // installPackage is given an ApplicationInfo that carries the same package name as the
        // PackageInfo itself.
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = "com.android.vending";
        shadowOf(context.getPackageManager()).installPackage(store);
    }

    @After
    public void tearDown() throws Exception {
        // Worker threads started by a test are waited for first, so none of them runs after the
        // locale is restored or the next test has begun.
        awaitWorkers();
        Locale.setDefault(locale);
    }

    private Host host() {
        // setup drives the activity through create, start and resume, so its fragment manager can
        // commit the prompt fragments.
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    /**
     * Depth-first search that checks the root itself before its children and returns the first
     * view of the requested type, or null when there is none. The dialogs' EditText and RatingBar
     * are reached this way rather than by id.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void promptComesAfterEnoughSavesUntilRated() {
        // Trace: with no rate count stored, a shared count of 2 is too few and 3 is enough. A
        // stored rate count of 2 then blocks the prompt while 1 still allows it, and the rated
        // flag blocks it whatever the counts are.
        AppPreferences.setSharedCount(context, 2);
        assertFalse(RateHelper.shouldShowRate(context));
        AppPreferences.setSharedCount(context, 3);
        assertTrue(RateHelper.shouldShowRate(context));
        // Shown twice already.
        AppPreferences.setRateCount(context, 2);
        assertFalse(RateHelper.shouldShowRate(context));
        AppPreferences.setRateCount(context, 1);
        assertTrue(RateHelper.shouldShowRate(context));
        AppPreferences.setRated(context, true);
        assertFalse(RateHelper.shouldShowRate(context));
    }

    @Test
    public void noPromptWithoutTheStoreApp() {
        shadowOf(context.getPackageManager()).deletePackage("com.android.vending");
        AppPreferences.setSharedCount(context, 5);
        assertFalse(RateHelper.shouldShowRate(context));
    }

    @Test
    public void regionBlockComesFromTheCloudConfig() {
        // Language "in" with country "ID". The prompt stays allowed under this locale until the
        // cloud config sets the block value to "true".
        Locale.setDefault(new Locale("in", "ID"));
        AppPreferences.setSharedCount(context, 3);
        assertTrue(RateHelper.shouldShowRate(context));
        CloudConfigHelper.saveJsonInfo(context, "rateBlockIndonesiaRegion", "true");
        assertFalse(RateHelper.shouldShowRate(context));
    }

    @Test
    public void modeThreeAsksOnlyAtTheThresholds() {
        CloudConfigHelper.saveJsonInfo(context, "rateControl", "3");
        // The index is the shared count. In mode "3" only counts 3 and 6 give true, so counts 4, 5
        // and 7 past a threshold give false.
        int[] expected = {0, 0, 0, 1, 0, 0, 1, 0};
        for (int count = 0; count < expected.length; count++) {
            AppPreferences.setSharedCount(context, count);
            assertEquals("count " + count, expected[count] == 1, RateHelper.shouldShowRate(context));
        }
    }

    private MainActivity homeAfterASave() {
        // The extra marks the home screen as opened from the result page, which is the path where
        // it may ask for a rating.
        Intent intent = new Intent(context, MainActivity.class).putExtra("Key.From.Result.Page", true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Lets the prompt posted during start be shown before the fragment manager and the dialog
        // shadow are checked.
        idle();
        return home;
    }

    @Test
    public void homeAsksAfterASaveWhenTheRulesSay() {
        AppPreferences.setSharedCount(context, 3);
        MainActivity home = homeAfterASave();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(RateUsFragment.class.getName()));
        // Showing the prompt raised the stored rate count from 0 to 1.
        assertEquals(1, AppPreferences.getRateCount(context));
    }

    @Test
    public void homeDoesNotAskBeforeEnoughSaves() {
        AppPreferences.setSharedCount(context, 2);
        MainActivity home = homeAfterASave();
        assertNull(home.getSupportFragmentManager().findFragmentByTag(RateUsFragment.class.getName()));
        // Neither form of the prompt appeared: no RateUsFragment and no alert dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void homeAsksWithTheStarDialogInModeFour() {
        CloudConfigHelper.saveJsonInfo(context, "rateControl", "4");
        AppPreferences.setSharedCount(context, 3);
        MainActivity home = homeAfterASave();
        // In mode "4" the star AlertDialog takes the place of RateUsFragment.
        assertNull(home.getSupportFragmentManager().findFragmentByTag(RateUsFragment.class.getName()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private RateUsFragment showRateUsFragment(Host host) {
        // This call is what puts RateUsFragment on screen here; the lookup by its class-name tag
        // returns null if it was not added.
        FragmentFactory.showVideoSpeedDialog(host);
        idle();
        return (RateUsFragment) host.getSupportFragmentManager().findFragmentByTag(RateUsFragment.class.getName());
    }

    @Test
    public void rateButtonOpensTheStoreAndIsStored() {
        Host host = host();
        RateUsFragment fragment = showRateUsFragment(host);
        assertNotNull(fragment);
        // Showing the fragment alone already stored a rate count of 1.
        assertEquals(1, AppPreferences.getRateCount(context));

        fragment.getView().findViewById(R.id.btn_rate_us).performClick();
        idle();

        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.app", store.getDataString());
        assertTrue(AppPreferences.isRated(context));
        // After rating, the fragment has been removed.
        assertNull(host.getSupportFragmentManager().findFragmentByTag(RateUsFragment.class.getName()));
    }

    @Test
    public void closingTheFirstPromptWaitsForMoreSaves() {
        AppPreferences.setSharedCount(context, 3);
        Host host = host();
        RateUsFragment fragment = showRateUsFragment(host);
        fragment.getView().findViewById(R.id.ic_close).performClick();
        idle();
        // Closing the first prompt stores a shared count of -2 in place of 3, so shouldShowRate is
        // false right after the close even though nothing is marked rated.
        assertEquals(-2, AppPreferences.getSharedCount(context));
        assertFalse(AppPreferences.isRated(context));
        assertFalse(RateHelper.shouldShowRate(context));
    }

    @Test
    public void closingTheSecondPromptEndsThePrompts() {
        // A stored rate count of 1 makes this showing the second one, as the check that follows
        // confirms with 2.
        AppPreferences.setRateCount(context, 1);
        Host host = host();
        RateUsFragment fragment = showRateUsFragment(host);
        assertEquals(2, AppPreferences.getRateCount(context));
        fragment.getView().findViewById(R.id.ic_close).performClick();
        idle();
        // Closing at the second showing sets the rated flag, which stops later prompts.
        assertTrue(AppPreferences.isRated(context));
    }

    @Test
    public void feedbackButtonOpensTheFeedbackMail() {
        Host host = host();
        RateUsFragment fragment = showRateUsFragment(host);
        fragment.getView().findViewById(R.id.btn_feedback_us).performClick();
        idle();
        // The feedback button alone sets the rated flag, before any mail is written.
        assertTrue(AppPreferences.isRated(context));

        // The feedback form is a DialogFragment registered under VideoOptionsFragment's class name
        // as its tag.
        DialogFragment feedback = (DialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag(VideoOptionsFragment.class.getName());
        assertNotNull(feedback);
        AlertDialog dialog = (AlertDialog) feedback.getDialog();
        // The text goes into the first EditText found in the dialog's view tree.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Music import is slow");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent chooser = shadowOf(host).getNextStartedActivity();
        // The mail intent is wrapped in a chooser, and its body begins with the typed text.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Music import is slow"));
    }

    private AlertDialog showStarDialog(Host host) {
        // Opens the star dialog directly, without asking RateHelper's rules first.
        RateUsHelper.showRateDialog(host);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void starDialogHighRatingOpensTheStorePage() {
        Host host = host();
        AlertDialog dialog = showStarDialog(host);
        // No stars yet: nothing to send.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // A rating of 5 counts as high: sending opens the store page for the program's own package
        // and closes the dialog.
        find(dialog.getWindow().getDecorView(), RatingBar.class).setRating(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(AppPreferences.isRated(context));
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void starDialogLowRatingAsksForFeedback() {
        Host host = host();
        AlertDialog dialog = showStarDialog(host);
        // A rating of 2 counts as low: sending starts a chooser for the feedback mail instead of
        // the store.
        find(dialog.getWindow().getDecorView(), RatingBar.class).setRating(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(AppPreferences.isRated(context));
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
    }

    @Test
    public void starDialogCancelledStoresNothing() {
        Host host = host();
        Dialog dialog = showStarDialog(host);
        // Cancelling stores no rated flag and starts no activity.
        dialog.cancel();
        idle();
        assertFalse(AppPreferences.isRated(context));
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
