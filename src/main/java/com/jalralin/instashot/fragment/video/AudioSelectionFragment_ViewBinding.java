/*
 * Connects AudioSelectionFragment to its inflated layout. The constructor looks up three tab
 * labels and the play control panel into the fragment's fields. It then puts one debounced click
 * listener on the back button and on each of the three tabs, and every listener forwards to the
 * same target.onClick. The four clicked views are kept here only so unbind can detach their
 * listeners. unbind then nulls the fragment's fields, and it can run successfully only once.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;
import com.jalralin.instashot.widget.AudioPlayControlLayout;

/**
 * Binds the music screen's tabs and preview panel, and routes the back button and the tabs to
 * target.onClick. unbind releases them.
 */
public class AudioSelectionFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind; that null is how a second unbind is detected.
     */
    private AudioSelectionFragment target;
    private View viewAudioSelectionBack;
    private View viewAudioTabAlbums;
    private View viewAudioTabEffects;
    private View viewAudioTabMyMusic;

    public AudioSelectionFragment_ViewBinding(final AudioSelectionFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws IllegalStateException naming the field when the id is absent from
        // source or the view has another type, so a layout lacking one of these ids fails here
        // rather than later.
        target.mTabAlbums = Utils.findRequiredViewAsType(source, R.id.audio_tab_albums, "field 'mTabAlbums'", TextView.class);
        target.mTabEffects = Utils.findRequiredViewAsType(source, R.id.audio_tab_effects, "field 'mTabEffects'", TextView.class);
        target.mTabMyMusic = Utils.findRequiredViewAsType(source, R.id.audio_tab_my_music, "field 'mTabMyMusic'", TextView.class);
        target.mPlayControlLayout = Utils.findRequiredViewAsType(source, R.id.audio_play_control_layout, "field 'mPlayControlLayout'", AudioPlayControlLayout.class);
        view = Utils.findRequiredView(source, R.id.audio_selection_back, "method 'onClick'");
        viewAudioSelectionBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The albums, effects and my-music tabs are looked up a second time; the same views serve
        // as fields and as click sources, so target.onClick must tell them apart by the view it
        // receives.
        view = Utils.findRequiredView(source, R.id.audio_tab_albums, "method 'onClick'");
        viewAudioTabAlbums = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.audio_tab_effects, "method 'onClick'");
        viewAudioTabEffects = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.audio_tab_my_music, "method 'onClick'");
        viewAudioTabMyMusic = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        AudioSelectionFragment target = this.target;
        // A second unbind fails here instead of touching fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabAlbums = null;
        target.mTabEffects = null;
        target.mTabMyMusic = null;
        target.mPlayControlLayout = null;

        // Each anonymous listener captures the fragment, so removing the listeners keeps a view
        // that outlives the binding from holding the fragment.
        viewAudioSelectionBack.setOnClickListener(null);
        viewAudioSelectionBack = null;
        viewAudioTabAlbums.setOnClickListener(null);
        viewAudioTabAlbums = null;
        viewAudioTabEffects.setOnClickListener(null);
        viewAudioTabEffects = null;
        viewAudioTabMyMusic.setOnClickListener(null);
        viewAudioTabMyMusic = null;
    }
}
