/*
 * Drives the video editor activity under Robolectric on a two-clip project and checks what the
 * filter, effect and transition screens write into the shared clip and history managers. setUp
 * clears shared singletons and puts two probed clips into MediaClipManager. tearDown waits for
 * background work, takes the activity down, resets both managers and clears the subscription
 * purchases given to TestBilling, so no test inherits another's state. Each test opens the editor,
 * reaches a tool screen through a helper, acts on its views with clicks, key steps and touches,
 * and runs the main looper with idle between steps before asserting.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.jalralin.instashot.TestSupport.awaitWorkers;
import static com.jalralin.instashot.TestSupport.copyRawVideo;
import static com.jalralin.instashot.TestSupport.editorController;
import static com.jalralin.instashot.TestSupport.idle;
import static com.jalralin.instashot.TestSupport.presenter;
import static com.jalralin.instashot.TestSupport.probe;
import static com.jalralin.instashot.TestSupport.resetTapGuard;
import static com.jalralin.instashot.TestSupport.setStatic;
import static com.jalralin.instashot.TestSupport.tapTool;
import static com.jalralin.instashot.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.TestBilling;
import com.android.billingclient.api.Purchase;
import com.jalralin.event.SwitchMenuEvent;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.fragment.SubscribeProFragment;
import com.jalralin.instashot.fragment.video.VideoEffectFragment;
import com.jalralin.instashot.filter.adapter.VideoFilterAdapter;
import com.jalralin.instashot.filter.info.ImageFilterInfo;
import com.jalralin.instashot.fragment.video.VideoFilterFragment;
import com.jalralin.instashot.history.ClipHistoryManager;
import com.jalralin.instashot.store.billing.BillingManager;
import com.jalralin.instashot.store.billing.PurchasePrefs;
import com.jalralin.instashot.store.client.OnlineStoreClient;
import com.jalralin.instashot.store.fragment.StoreEffectDetailFragment;
import com.jalralin.instashot.store.fragment.StoreFilterDetailFragment;
import com.jalralin.instashot.transition.fragment.VideoTransitionFragment;
import com.jalralin.instashot.widget.CustomTabLayout;
import com.jalralin.utils.EventBusUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Collections;

import jp.co.cyberagent.android.gpuimage.property.FilterProperty;
import videoeditor.videomaker.videoeditorforyoutubf.R;

/**
 * In the editor on a project of two clips: a filter and two adjustments on one clip and
 * then on all, compare, the Pro check of filters; an effect laid on the effect track, undone and
 * redone, Pro effects refused and kept out of the project; a transition between the clips whose
 * length changes the timeline, and the Pro check of transitions. The player is the clock
 * stand-in, the renderer draws nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterEffectTransitionTest {
    /**
     * The Robolectric application; the managers and the store client are fetched as singletons
     * against it.
     */
    private Context context;
    /**
     * Stays null until openEditor runs, so tearDown only drives the lifecycle down when a test
     * built the activity.
     */
    private ActivityController<VideoEditActivity> controller;
    private VideoEditActivity editor;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A store client of this test's app (the client is a process-wide singleton).
        setStatic(OnlineStoreClient.class, "instance", null);
        // Effect tests count history clips from zero, so clips left by an earlier test must go.
        ClipHistoryManager.getInstance(context).clearClips();
        // The tap guards keep the last tap time of an earlier test (each test's clock starts anew).
        resetTapGuard();
        // Clip copies go under the app cache; the result of mkdirs is not checked, and an existing
        // directory is fine.
        File root = new File(context.getCacheDir(), "fet-test");
        root.mkdirs();
        MediaClipManager manager = MediaClipManager.getInstance(context);
        // reset runs before the inserts so the two clips land at positions 0 and 1 of a list this
        // test rebuilds.
        manager.reset();
        // Each clip is a raw resource copied to a file and probed for its media info before
        // insertion; the transition tests rely on the seam between positions 0 and 1.
        manager.insertClip(0, probe(context, copyRawVideo(context, new File(root, "clip1.mp4"))));
        manager.insertClip(1, probe(context, copyRawVideo(context, new File(root, "clip2.mp4"))));
    }

    @After
    public void tearDown() throws Exception {
        // Background work finishes before the screen and the managers it may use are torn down and
        // reset.
        awaitWorkers();
        if (controller != null) {
            // Walks the activity down through pause, stop and destroy in the platform's order.
            controller.pause().stop().destroy();
        }
        MediaClipManager.getInstance(context).reset();
        ClipHistoryManager.getInstance(context).clearClips();
        // Clears the purchase that makePro sets, so a later test starts without Pro.
        TestBilling.setPurchases(BillingClient.SkuType.SUBS, null);
    }

    private void openEditor() {
        controller = editorController(context);
        editor = controller.get();
        // Lets the main looper run the editor's posted start-up work before a test touches its
        // views.
        idle(200);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T fragment(Class<T> cls) {
        // Screens are found by a tag equal to their class name, so this returns null when the
        // screen is not open; the cast is unchecked.
        return (T) editor.getSupportFragmentManager().findFragmentByTag(cls.getName());
    }

    private View itemAt(RecyclerView list, int position) {
        // A RecyclerView only has holders for laid-out rows, so the row is scrolled to and layout
        // is run first; the assertion names the row if it still has none.
        list.scrollToPosition(position);
        idle(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /**
     * One step on a seek bar of the screen, as the keypad gives it (a user change).
     */
    private static void step(View seekBarWithText, int keyCode) {
        SeekBar bar = findSeekBar(seekBarWithText);
        assertNotNull(bar);
        // A key press rather than setProgress makes listeners see the change as coming from the
        // user; DPAD_RIGHT moves the bar up one key increment and DPAD_LEFT down one.
        bar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle(50);
    }

    /**
     * The position of the first filter of the list that matches.
     */
    private static int findFilter(RecyclerView list, java.util.function.Predicate<ImageFilterInfo> match) {
        // Positions come from the adapter's own data, so they match adapter positions; a miss
        // throws an AssertionError instead of returning -1.
        java.util.List<ImageFilterInfo> items = ((VideoFilterAdapter) list.getAdapter()).getData();
        for (int i = 0; i < items.size(); i++) {
            if (match.test(items.get(i))) {
                return i;
            }
        }
        throw new AssertionError("no such filter");
    }

    private static SeekBar findSeekBar(View view) {
        // Depth-first: the view itself if it is a SeekBar, otherwise the first SeekBar among its
        // children in child order, or null.
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SeekBar bar = findSeekBar(group.getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // A one-pointer event at (1, 1) with down time and event time both now; it is recycled
        // after dispatch because obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The store catalogue loaded (the packs the program ships).
     */
    private void loadStore(int type) throws Exception {
        // Forces a fresh catalogue request, then waits until the elements of the given type are
        // non-empty; the effect and transition lists read from this catalogue.
        OnlineStoreClient.getInstance().forceRequestConfig();
        waitFor(() -> !OnlineStoreClient.getInstance().getElements(type).isEmpty(), 100);
    }

    private void makePro() throws Exception {
        // Gives TestBilling one subscription purchase whose product id is the package name
        // followed by ".year".
        TestBilling.setPurchases(BillingClient.SkuType.SUBS, Collections.singletonList(
                new Purchase("{\"productId\": \"" + context.getPackageName() + ".year\", \"purchaseToken\": \"t\"}", "")));
        // The listener does nothing; only what queryPurchases stores as the Pro state matters, and
        // the assertion below checks it through PurchasePrefs.
        new BillingManager(context, (code, purchases) -> {
        }).queryPurchases();
        idle(200);
        assertTrue(PurchasePrefs.isProSubscribed(context));
    }

    private VideoFilterFragment openFilters() throws Exception {
        // The filter screen is opened by posting a menu-switch event on the bus, not by tapping a
        // tool.
        EventBusUtils.getDefault().post(new SwitchMenuEvent(3));
        idle(600);
        VideoFilterFragment filters = fragment(VideoFilterFragment.class);
        assertNotNull(filters);
        // The list is filled once the clip's frame has been read in the background.
        RecyclerView list = filters.getView().findViewById(R.id.filter_recycler_view);
        waitFor(() -> list.getAdapter() != null, 500);
        return filters;
    }

    @Test
    public void filterAndTwoAdjustmentsOnOneClipThenOnAll() throws Exception {
        openEditor();
        MediaClipManager manager = MediaClipManager.getInstance(context);
        VideoFilterFragment filters = openFilters();
        View root = filters.getView();

        // "Warm" (type 2, a free pack) on the clip under the playhead, the first.
        RecyclerView list = root.findViewById(R.id.filter_recycler_view);
        // findFilter returns the earliest match, so among several type-2 entries the first in the
        // list is clicked.
        itemAt(list, findFilter(list, f -> f.getFilterProperty().getType() == 2)).performClick();
        idle(100);
        // The same FilterProperty object is read again after the adjustments, so those checks rely
        // on the adjustments changing it in place.
        FilterProperty first = manager.getClip(0).getFilterProperty();
        assertEquals(2, first.getType());

        // Adjust: brightness (tool 0), then contrast (tool 1).
        ((CustomTabLayout) root.findViewById(R.id.filter_tab_layout)).getTabAt(1).select();
        idle(400);
        step(root.findViewById(R.id.adjust_seek_bar), KeyEvent.KEYCODE_DPAD_RIGHT);
        // Row 1 of the tools list moves the same seek bar over to contrast before the second step.
        itemAt((RecyclerView) root.findViewById(R.id.tools_recycler_view), 1).performClick();
        idle(100);
        step(root.findViewById(R.id.adjust_seek_bar), KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(first.getBrightness() > 0);
        // One step up from the neutral values must exceed them: brightness above 0, contrast above
        // 1.
        assertTrue(first.getContrast() > 1f);
        // The second clip still has type 0, so the filter went to the first clip only.
        assertEquals(0, manager.getClip(1).getFilterProperty().getType());

        // Compare: held, the clip shows the original; let go, its filter again.
        View compare = editor.findViewById(R.id.compare_btn);
        assertEquals(View.VISIBLE, compare.getVisibility());
        // There is no idle between down and up, so the swap to the original and back must happen
        // during dispatch itself.
        touch(compare, MotionEvent.ACTION_DOWN);
        assertTrue(manager.getClip(0).getFilterProperty().isDefault());
        touch(compare, MotionEvent.ACTION_UP);
        assertEquals(2, manager.getClip(0).getFilterProperty().getType());

        // Apply to all: the tip, then its tap; the screen closes.
        root.findViewById(R.id.btn_apply_all).performClick();
        idle(100);
        // Apply-all first shows a tip in a popup; clicking the popup's content view confirms it,
        // and the longer idle lets the screen close.
        shadowOf((Application) context).getLatestPopupWindow().getContentView().performClick();
        idle(600);
        FilterProperty second = manager.getClip(1).getFilterProperty();
        assertEquals(2, second.getType());
        // Floats are compared within 1e-6; equal values show the adjustments were copied along
        // with the filter type.
        assertEquals(first.getBrightness(), second.getBrightness(), 1e-6);
        assertEquals(first.getContrast(), second.getContrast(), 1e-6);
        assertFalse(editor.hasFragment(VideoFilterFragment.class));
    }

    @Test
    public void proFilterStopsAtTheCheckUntilPro() throws Exception {
        openEditor();
        MediaClipManager manager = MediaClipManager.getInstance(context);
        VideoFilterFragment filters = openFilters();
        RecyclerView list = filters.getView().findViewById(R.id.filter_recycler_view);
        // The first filter of a Pro pack.
        int pro = findFilter(list, f -> f.getProType() != 0);
        int proType = ((VideoFilterAdapter) list.getAdapter()).getData().get(pro).getFilterProperty().getType();
        itemAt(list, pro).performClick();
        idle(100);
        // A Pro filter is applied to the clip for preview at once; the Pro check only comes on
        // apply.
        assertEquals(proType, manager.getClip(0).getFilterProperty().getType());

        filters.getView().findViewById(R.id.btn_apply).performClick();
        idle(600);
        // Without Pro, apply opens the store's filter detail screen and leaves the filter screen
        // open underneath.
        assertNotNull(fragment(StoreFilterDetailFragment.class));
        assertTrue(editor.hasFragment(VideoFilterFragment.class));

        // With Pro the same filter is applied and the screen closes.
        editor.getSupportFragmentManager().popBackStackImmediate();
        makePro();
        idle(600);
        filters.getView().findViewById(R.id.btn_apply).performClick();
        idle(600);
        assertFalse(editor.hasFragment(VideoFilterFragment.class));
        assertEquals(proType, manager.getClip(0).getFilterProperty().getType());
    }

    private VideoEffectFragment openEffects() {
        // The effect screen is opened by tapping a tool of the editor and must be found by its
        // class-name tag straight after.
        tapTool(editor, 24);
        VideoEffectFragment effects = fragment(VideoEffectFragment.class);
        assertNotNull(effects);
        return effects;
    }

    /**
     * Press and hold an effect for a second while the video plays, then let go.
     */
    private void holdEffect(VideoEffectFragment effects, int position) {
        View item = itemAt((RecyclerView) effects.getView().findViewById(R.id.effect_recycler_view), position);
        touch(item, MotionEvent.ACTION_DOWN);
        // The effect grows while the finger is down and the player runs; a one-second hold gives
        // the length checked in the tests.
        idle(1000);
        touch(item, MotionEvent.ACTION_UP);
        idle(300);
    }

    @Test
    public void effectOnTheTrackIsUndoneAndRedone() throws Exception {
        // The catalogue is loaded before the editor opens, so the effect list is filled when its
        // screen first shows.
        loadStore(9);
        openEditor();
        VideoEffectFragment effects = openEffects();
        ClipHistoryManager history = ClipHistoryManager.getInstance(context);

        holdEffect(effects, 0);
        assertEquals(1, history.getClipCount());
        com.jalralin.instashot.videoengine.MediaClip effect = history.getClips().get(0);
        assertEquals("GPUGlitchFilter", effect.effectProperty.getClassName());
        // Lengths are in microseconds: a one-second hold must give more than half a second, which
        // leaves slack for playback start-up.
        assertTrue("effect length " + effect.duration, effect.duration > 500_000);
        // Kept so the check after redo can show the clip comes back with the same length, not a
        // new one.
        long length = effect.duration;

        View undo = effects.getView().findViewById(R.id.effect_undo);
        View redo = effects.getView().findViewById(R.id.effect_redo);
        assertTrue(undo.isEnabled());
        // Undo removes the only effect clip and so enables redo; redo must bring back a clip of
        // the recorded length.
        undo.performClick();
        idle(100);
        assertEquals(0, history.getClipCount());
        assertTrue(redo.isEnabled());
        redo.performClick();
        idle(100);
        assertEquals(1, history.getClipCount());
        assertEquals(length, history.getClips().get(0).duration);

        // Applied: the screen closes, the effect stays in the project.
        effects.getView().findViewById(R.id.btn_apply).performClick();
        idle(600);
        assertFalse(editor.hasFragment(VideoEffectFragment.class));
        // One visible clip after apply shows the free effect is kept in the project.
        assertEquals(1, history.getVisibleClips(context).size());
    }

    @Test
    public void proEffectIsRefusedWithoutProAndKeptOutOfTheProject() throws Exception {
        loadStore(9);
        openEditor();
        VideoEffectFragment effects = openEffects();
        ClipHistoryManager history = ClipHistoryManager.getInstance(context);

        // The Pro effect is recorded on the track (count 1), but getVisibleClips leaves it out, so
        // the project does not show it without Pro.
        holdEffect(effects, 1);
        assertEquals(1, history.getClipCount());
        assertEquals(0, history.getVisibleClips(context).size());

        // With a Pro effect on the track, apply opens the store's effect detail screen instead of
        // closing the effect screen.
        effects.getView().findViewById(R.id.btn_apply).performClick();
        idle(600);
        StoreEffectDetailFragment pro = fragment(StoreEffectDetailFragment.class);
        assertNotNull(pro);
        assertTrue(editor.hasFragment(VideoEffectFragment.class));

        // "Remove" takes the Pro effects off the track.
        pro.getView().findViewById(R.id.store_pro_remove).performClick();
        idle(600);
        // Remove leaves the history empty, because the only clip on it was the Pro one.
        assertEquals(0, history.getClipCount());
    }

    private VideoTransitionFragment openTransition() throws Exception {
        // This helper loads the catalogue and opens the editor itself, so callers must not call
        // openEditor as well.
        loadStore(10);
        openEditor();
        // A tap on the seam after the first clip.
        presenter(editor).getSeekBarListener().onBorderHit(0);
        idle(600);
        VideoTransitionFragment transition = fragment(VideoTransitionFragment.class);
        assertNotNull(transition);
        return transition;
    }

    @Test
    public void transitionBetweenTheClipsAndItsLengthChangeTheTimeline() throws Exception {
        MediaClipManager manager = MediaClipManager.getInstance(context);
        // Read before the editor opens, so this is the project's length with no transition.
        long total = manager.getTotalDuration();
        VideoTransitionFragment transition = openTransition();
        View root = transition.getView();

        // "Mix": the longest length the seam allows (at most 1 s) overlaps the clips.
        long longest = Math.min(manager.getDurationBetween(0, 1), 1_000_000);
        itemAt((RecyclerView) root.findViewById(R.id.rv_transition), 0).performClick();
        idle(100);
        // The first clip carries the overlap toward the next one, and the total shrinks by the
        // overlap once.
        assertEquals(101, manager.getClip(0).getOverlapInfo().getMode());
        assertEquals(longest, manager.getClip(0).getOverlapInfo().getDuration());
        assertEquals(total - longest, manager.getTotalDuration());

        // One step (0.1 s) shorter.
        step(root.findViewById(R.id.sb_time), KeyEvent.KEYCODE_DPAD_LEFT);
        // From a longest length of 1,000,000 one step gives 900,000, and the total becomes total −
        // 900,000.
        long shorter = longest - 100_000;
        assertEquals(shorter, manager.getClip(0).getOverlapInfo().getDuration());
        assertEquals(total - shorter, manager.getTotalDuration());

        // Applied: the screen closes, the project keeps the transition.
        ((com.jalralin.instashot.databinding.TransitionBinding) root.getTag()).thirdIcon.performClick();
        idle(600);
        assertFalse(editor.hasFragment(VideoTransitionFragment.class));
        assertEquals(101, manager.getClip(0).getOverlapInfo().getMode());
        // Applying keeps the shortened overlap, so the total still reflects the shorter length.
        assertEquals(total - shorter, manager.getTotalDuration());
    }

    @Test
    public void proTransitionOpensTheProScreen() throws Exception {
        VideoTransitionFragment transition = openTransition();
        RecyclerView list = transition.getView().findViewById(R.id.rv_transition);
        // -1 means no Pro transition has been found yet; the assertion below fails if the list
        // holds none.
        int pro = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            com.jalralin.instashot.videoengine.MediaMetadata item =
                    ((com.jalralin.instashot.transition.adapter.VideoTransitionAdapter) list.getAdapter()).getItem(i);
            // A nonzero order marks the first Pro transition in the list.
            if (item.getOrder() != 0) {
                pro = i;
                break;
            }
        }
        assertTrue(pro >= 0);
        itemAt(list, pro).performClick();
        idle(100);
        // Leaving with back while a Pro transition is chosen and there is no Pro opens the
        // subscription screen, and the transition screen stays.
        transition.onBackPressed();
        idle(600);
        assertNotNull(fragment(SubscribeProFragment.class));
        assertTrue(editor.hasFragment(VideoTransitionFragment.class));
    }
}
