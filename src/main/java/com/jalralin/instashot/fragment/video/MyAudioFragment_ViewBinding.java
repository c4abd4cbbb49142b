/*
 * Connects a MyAudioFragment to its inflated layout. The constructor looks up the two tab text
 * views and stores them in the fragment's fields. It then attaches a click listener to each tab
 * and to the import view, and each listener passes the clicked view to the fragment's onClick. The
 * constructor needs the inflated layout as source, and unbind may run only once, because a second
 * call throws.
 */
package com.jalralin.instashot.fragment.video;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;

/**
 * Binds the two tabs of the page, and routes them and the import button to target.onClick. unbind
 * releases them.
 */
public class MyAudioFragment_ViewBinding implements Unbinder {
    private MyAudioFragment target;
    private View viewMyAudioTabRecent;
    private View viewMyAudioTabConverted;
    private View viewMyAudioImport;

    /**
     * Each lookup throws with the quoted field or method name if source has no view with that id.
     * The field lookups also throw if the view is not a TextView. target is final because the
     * three listeners capture it.
     */
    public MyAudioFragment_ViewBinding(final MyAudioFragment target, View source) {
        this.target = target;

        View view;
        target.mTabRecent = Utils.findRequiredViewAsType(source, R.id.my_audio_tab_recent, "field 'mTabRecent'", TextView.class);
        target.mTabConverted = Utils.findRequiredViewAsType(source, R.id.my_audio_tab_converted, "field 'mTabConverted'", TextView.class);
        // The tab views found for the fields are looked up again and kept here, so unbind can
        // still remove their listeners after it has nulled the fragment's fields.
        view = Utils.findRequiredView(source, R.id.my_audio_tab_recent, "method 'onClick'");
        viewMyAudioTabRecent = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.my_audio_tab_converted, "method 'onClick'");
        viewMyAudioTabConverted = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.my_audio_import, "method 'onClick'");
        viewMyAudioImport = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        MyAudioFragment target = this.target;
        // A second unbind finds target null and throws before it touches the cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabRecent = null;
        target.mTabConverted = null;

        viewMyAudioTabRecent.setOnClickListener(null);
        viewMyAudioTabRecent = null;
        viewMyAudioTabConverted.setOnClickListener(null);
        viewMyAudioTabConverted = null;
        viewMyAudioImport.setOnClickListener(null);
        viewMyAudioImport = null;
    }
}
