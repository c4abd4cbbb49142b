/*
 * ButterKnife binding for AccurateCutDialogFragment: the constructor looks up the three annotated
 * views by id and assigns them into the fragment, then attaches a click listener to each of five
 * views that forwards to the fragment's onClick, which dispatches by view id. unbind reverses this
 * and may be called at most once.
 */
package com.jalralin.instashot.dialog;

import android.support.constraint.ConstraintLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalralin.instashot.R;
import com.jalralin.instashot.widget.AccurateTimeSelectView;

public class AccurateCutDialogFragment_ViewBinding implements Unbinder {
    private AccurateCutDialogFragment target;
    /**
     * Clickable views are held here only so unbind can detach their listeners.
     */
    private View viewEffectProEditArrow;
    private View viewTvCancel;
    private View viewEffectProEditLayout;
    private View viewTvConfirm;
    private View viewEffectProBgLayout;

    public AccurateCutDialogFragment_ViewBinding(final AccurateCutDialogFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView and findRequiredViewAsType throw, naming the field or method, when the
        // id is missing from source, so the layout must contain each id.
        target.fullMaskLayout = Utils.findRequiredView(source, R.id.full_mask_layout, "field 'fullMaskLayout'");
        target.dialogEditLayout = Utils.findRequiredViewAsType(source, R.id.dialog_edit_layout, "field 'dialogEditLayout'", ConstraintLayout.class);
        target.atSelect = Utils.findRequiredViewAsType(source, R.id.at_select, "field 'atSelect'", AccurateTimeSelectView.class);
        view = Utils.findRequiredView(source, R.id.effect_pro_edit_arrow, "method 'onClick'");
        viewEffectProEditArrow = view;
        // Each listener forwards the clicked view to target.onClick; the debouncing base class
        // filters out rapid repeat clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
        viewTvCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
        viewTvConfirm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // This id comes from the app's other R class, matching the id used in the fragment's
        // onClick switch.
        view = Utils.findRequiredView(source, videoeditor.videomaker.videoeditorforyoutubf.R.id.effect_pro_bg_layout,
                "method 'onClick'");
        viewEffectProBgLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // effect_pro_edit_layout has no case in the fragment's switch, so clicks on it reach
        // onClick and are ignored.
        view = Utils.findRequiredView(source, R.id.effect_pro_edit_layout, "method 'onClick'");
        viewEffectProEditLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        AccurateCutDialogFragment target = this.target;
        // A second unbind throws because target is cleared first; clearing the fragment's fields
        // and the listeners releases the views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fullMaskLayout = null;
        target.dialogEditLayout = null;
        target.atSelect = null;

        viewEffectProEditArrow.setOnClickListener(null);
        viewEffectProEditArrow = null;
        viewTvCancel.setOnClickListener(null);
        viewTvCancel = null;
        viewTvConfirm.setOnClickListener(null);
        viewTvConfirm = null;
        viewEffectProBgLayout.setOnClickListener(null);
        viewEffectProBgLayout = null;
        viewEffectProEditLayout.setOnClickListener(null);
        viewEffectProEditLayout = null;
    }
}
