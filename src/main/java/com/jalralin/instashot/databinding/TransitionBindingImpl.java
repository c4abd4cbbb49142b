/*
 * Binds the transition panel. The constructor fills a fourteen-slot array with mapBindings, hands
 * the slots to TransitionBinding, clears the binding tags and creates four click callbacks. The
 * first executeBindings, triggered by invalidateAll, attaches those callbacks to three icons and
 * the point image. Each click goes back through onClick to whatever clickListener holds at that
 * moment, so setClickListener needs no reattachment.
 */
package com.jalralin.instashot.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.instashot.filter.ui.SeekBarWithTextView;
import com.jalralin.instashot.generated.callback.BindingClickListener;
import com.jalralin.utils.ViewClickListener;

import videoeditor.videomaker.videoeditorforyoutubf.R;

public class TransitionBindingImpl extends TransitionBinding implements BindingClickListener.ClickCallback {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;
    static
    {
        // Ids map to slots 5 to 13; slots 0 to 4 are filled by mapBindings from the tags on the
        // root and the four clickable images.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.effect_tool_bar, 5);
        viewsWithIds.put(com.jalralin.instashot.R.id.text_title, 6);
        viewsWithIds.put(R.id.iv_point, 7);
        viewsWithIds.put(R.id.rv_transition, 8);
        viewsWithIds.put(R.id.tv_time, 9);
        viewsWithIds.put(R.id.sb_time, 10);
        viewsWithIds.put(R.id.tv_transition_duration, 11);
        viewsWithIds.put(com.jalralin.instashot.R.id.dividing_line, 12);
        viewsWithIds.put(R.id.rv_transition_tab, 13);
    }
    /**
     * All bits are set, so hasPendingBindings is true until invalidateAll sets 0x2.
     */
    private long dirtyFlags = -1L;
    // views
    private final ConstraintLayout effectToolBar;
    // listeners
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Each callback is a BindingClickListener made with this binding and a source id from 1 to 4,
     * and onClick switches on that id.
     */
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback3;

    public TransitionBindingImpl(DataBindingComponent bindingComponent, View root)
    {
        // Fourteen slots cover indices 0 to 13.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14,
                includes, viewsWithIds));
    }
    private TransitionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings)
    {
        super(bindingComponent, root, 0
                , (ImageView) bindings[3]
                , (ImageView) bindings[1]
                , (ImageView) bindings[2]
                , (View) bindings[12]
                , (ConstraintLayout) bindings[5]
                , (ImageView) bindings[4]
                , (ImageView) bindings[7]
                , (RecyclerView) bindings[8]
                , (RecyclerView) bindings[13]
                , (SeekBarWithTextView) bindings[10]
                , (AppCompatTextView) bindings[6]
                , (TextView) bindings[9]
                , (AppCompatTextView) bindings[11]
        );
        this.firstIcon.setTag(null);
        this.secondIcon.setTag(null);
        this.thirdIcon.setTag(null);
        this.ivPoint.setTag(null);
        // Slot 0 holds the root toolbar, which is kept privately here rather than exposed as a
        // field.
        this.effectToolBar = (ConstraintLayout) bindings[0];
        this.effectToolBar.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new BindingClickListener(this, 2);
        // The callbacks must exist before invalidateAll, because the rebind it requests attaches
        // them.
        mCallback1 = new BindingClickListener(this, 1);
        mCallback4 = new BindingClickListener(this, 4);
        mCallback3 = new BindingClickListener(this, 3);
        invalidateAll();
    }

    public void invalidateAll()
    {
        synchronized(this)
        {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings()
    {
        synchronized(this)
        {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setClickListener(ViewClickListener clickListener)
    {
        // Sets bit 0x1 and notifies property 1, but executeBindings acts only on bit 0x2. For
        // example, after setClickListener(l), a rebind clears the 0x1 flag without reattaching
        // anything, and taps still reach l because onClick reads the field on each click.
        this.clickListener = clickListener;
        synchronized(this)
        {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this)
        {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ViewClickListener clickListener = this.clickListener;

        // click listeners are only attached on a full rebind
        if ((dirtyFlags & 0x2L) != 0) {
            // The source ids are firstIcon 3, secondIcon 1, thirdIcon 2 and ivPoint 4, and all of
            // them end at the same listener.
            this.firstIcon.setOnClickListener(mCallback3);
            this.secondIcon.setOnClickListener(mCallback1);
            this.thirdIcon.setOnClickListener(mCallback2);
            this.ivPoint.setOnClickListener(mCallback4);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onClick(int sourceId, View view) {
        // The field is read once per click; while it is null, the click is dropped. For example,
        // tapping secondIcon arrives as id 1 and calls clickListener.onClick with that view.
        ViewClickListener clickListener = this.clickListener;

        switch(sourceId)
        {
            case 1: {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
                break;
            }
            case 2: {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
                break;
            }
            case 3: {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
                break;
            }
            case 4: {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
                break;
            }
        }

    }
}
