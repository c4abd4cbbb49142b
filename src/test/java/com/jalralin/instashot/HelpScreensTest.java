/*
 * Robolectric tests of three help screens: the what's-new pager, the Q&A page and the single-tap
 * track help dialog. Host activity subclass records every value its result and cancel callbacks
 * receive, so the dialog tests can check what was sent back. The what's-new tests go through
 * StartTest.launch, lowering the stored shown version between two launches, or through
 * FragmentFactory; the Q&A page is added with the arguments the editor passes and polled until its
 * list fills, because its questions load on a worker thread.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalralin.instashot.TestSupport.awaitWorkers;
import static com.jalralin.instashot.TestSupport.idle;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.fragment.QAndAFragment;
import com.jalralin.instashot.fragment.SingleTapTrackHelpFragment;
import com.jalralin.instashot.fragment.WhatsNewFragment;
import com.jalralin.instashot.fragment.common.FragmentCancelListener;
import com.jalralin.instashot.fragment.common.IntBundleCallback;
import com.jalralin.instashot.fragment.common.WhatNewVideoFragment;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videomaker.videoeditorforyoutubf.R;

/**
 * The what's-new pager, the Q&A page (help store from the bundled fixture) and the
 * single-tap track help dialog, each opened the way the program opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    @After
    public void tearDown() throws Exception {
        // The Q&A store loads on a worker; it is waited out so nothing runs after the test.
        awaitWorkers();
    }

    /** A screen of the program with the full-screen container; it hears the help dialog's answers. */
    public static class Host extends TestSupport.Host implements IntBundleCallback, FragmentCancelListener {
        /**
         * Values in arrival order, one per callback call.
         */
        final List<Integer> results = new ArrayList<>();
        final List<Integer> cancels = new ArrayList<>();

        @Override
        public void onFragmentResult(int value, Bundle bundle) {
            results.add(value);
        }

        @Override
        public void onFragmentCancel(int value) {
            cancels.add(value);
        }
    }

    private static Host host() {
        // Made visible so its views are attached to a window, which showing a dialog needs.
        return Robolectric.buildActivity(Host.class).setup().visible().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsWhatsNewAfterAnUpdate() throws Exception {
        // The first start only records the version; a start after an update shows the news.
        Context context = StartTest.launch().getApplicationContext();
        assertEquals(AppUtils.getVersionCode(context), AppPreferences.getWhatsNewShownVersion(context));
        // One below the current version makes the next launch look like the first after an update.
        AppPreferences.setWhatsNewShownVersion(context, AppUtils.getVersionCode(context) - 1);
        AppCompatActivity host = (AppCompatActivity) StartTest.launch();
        idle();

        Fragment whatsNew = host.getSupportFragmentManager().findFragmentByTag(WhatsNewFragment.class.getName());
        assertNotNull(whatsNew);
        ViewPager pager = (ViewPager) whatsNew.getView().findViewById(R.id.what_new_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // The pager's single page is the first child fragment of the what's-new fragment.
        Fragment page = whatsNew.getChildFragmentManager().getFragments().get(0);
        assertTrue(page instanceof WhatNewVideoFragment);
        assertEquals("New: Transitions", text(page.getView(), R.id.what_new_title));
        assertEquals("Tap the point between two clips to add a transition.", text(page.getView(), R.id.what_new_des));
        // Showing the news records the current version again, so it does not show twice.
        assertEquals(AppUtils.getVersionCode(context), AppPreferences.getWhatsNewShownVersion(context));

        whatsNew.getView().findViewById(R.id.what_new_ok).performClick();
        idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag(WhatsNewFragment.class.getName()));
    }

    @Test
    public void backClosesWhatsNew() {
        Host host = host();
        FragmentFactory.showWhatsNew(host);
        idle();
        host.onBackPressed();
        idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag(WhatsNewFragment.class.getName()));
        // Back removes the fragment without finishing the host.
        assertTrue(!host.isFinishing());
    }

    private Fragment openQAndA(Host host, int expandType) {
        // The arguments BaseVideoPresenter.openQAndA builds; the editor adds the page over the
        // full-screen container.
        Bundle args = new Bundle();
        // Colour resource ids, not resolved colours; the page resolves them.
        args.putInt("Key.QA.Title.Color", R.color.bg_tool_bar_color);
        args.putInt("Key.QA.Background.Color", R.color.white_color);
        args.putInt("Key.QA.Text.Color", R.color.white_color);
        args.putInt("Key.QA.Expend.Type", expandType);
        FragmentFactory.addFragment(host, QAndAFragment.class, R.anim.anim_default, R.anim.anim_default,
                R.id.full_screen_layout, args, true, false);
        idle();
        Fragment page = host.getSupportFragmentManager().findFragmentByTag(QAndAFragment.class.getName());
        // The help store loads its questions on a worker thread and hands them over on the main one.
        ViewGroup list = (ViewGroup) page.getView().findViewById(R.id.qa_list_layout);
        // Polls for up to ten seconds of real time, sleeping 20 ms and idling the main looper each
        // round so the handover posted from the worker runs; an empty list after that still
        // returns the page and the count check fails.
        long end = System.currentTimeMillis() + 10000;
        while (list.getChildCount() == 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        return page;
    }

    @Test
    public void qAndAPageListsTheFixtureQuestions() {
        Host host = host();
        // Type 11 is the one whose question, the fourth, starts expanded.
        Fragment page = openQAndA(host, 11);
        assertNotNull(page);
        ViewGroup list = (ViewGroup) page.getView().findViewById(R.id.qa_list_layout);
        assertEquals(4, list.getChildCount());
        assertEquals("How do I add clips to my project?", text(list.getChildAt(0), R.id.qa_item_title));
        assertEquals("How do I edit the music track?", text(list.getChildAt(3), R.id.qa_item_title));

        // The question of the type the page was opened for starts open, with its three answers.
        ViewGroup musicGuides = (ViewGroup) list.getChildAt(3).findViewById(R.id.qa_item_guides);
        assertEquals(View.VISIBLE, musicGuides.getVisibility());
        assertEquals(3, musicGuides.getChildCount());
        assertEquals("Tap the track to adjust its volume", text(musicGuides.getChildAt(0), R.id.qa_guide_text));
        assertNotNull(((android.widget.ImageView) musicGuides.getChildAt(0).findViewById(R.id.qa_guide_image)).getDrawable());

        // Others open on a tap.
        View firstGuides = list.getChildAt(0).findViewById(R.id.qa_item_guides);
        assertEquals(View.GONE, firstGuides.getVisibility());
        // The tap expands the answers at once, with no idling needed.
        list.getChildAt(0).findViewById(R.id.qa_item_title).performClick();
        assertEquals(View.VISIBLE, firstGuides.getVisibility());
        assertTrue(text(firstGuides, R.id.qa_guide_text).startsWith("Tap the plus button"));

        // Colours from the arguments.
        int toolbar = ContextCompat.getColor(host, R.color.bg_tool_bar_color);
        // The title bar's background is the colour the title colour argument names.
        assertEquals(toolbar, ((ColorDrawable) page.getView().findViewById(R.id.qa_title_layout).getBackground()).getColor());

        page.getView().findViewById(R.id.qa_back_btn).performClick();
        idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag(QAndAFragment.class.getName()));
    }

    private static DialogFragment showTrackHelp(Host host) {
        FragmentFactory.showSingleTapTrackHelpDialog(host);
        idle();
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(SingleTapTrackHelpFragment.class.getName());
    }

    @Test
    public void trackHelpShowsItsTipsAndAnswers() {
        Host host = host();
        DialogFragment help = showTrackHelp(host);
        assertNotNull(help);
        assertTrue(help.getDialog().isShowing());
        assertEquals("\u2022 Tap the track to adjust its volume", text(help.getView(), R.id.helpAdjustVolumeTextView));
        assertEquals("\u2022 Drag the track to move the music", text(help.getView(), R.id.helpDragMusicTextView));

        help.getView().findViewById(R.id.okButton).performClick();
        idle();
        // OK sends one result, 4107, to the host and removes the dialog.
        assertEquals(1, host.results.size());
        assertEquals(4107, (int) host.results.get(0));
        assertNull(host.getSupportFragmentManager().findFragmentByTag(SingleTapTrackHelpFragment.class.getName()));
    }

    @Test
    public void trackHelpCancelledTellsTheHost() {
        Host host = host();
        DialogFragment help = showTrackHelp(host);
        // Cancelling the dialog reports the same 4107 through the cancel callback and sends no
        // result.
        help.getDialog().cancel();
        idle();
        assertEquals(1, host.cancels.size());
        assertEquals(4107, (int) host.cancels.get(0));
        assertTrue(host.results.isEmpty());
    }
}
