/*
 * Binds the store pro layout. The constructor runs mapBindings over the view tree to fill a
 * nine-slot array, hands the typed slots to StoreProBinding, clears the binding tags and schedules
 * a first binding. No view in the layout is bound to data, so a rebind only moves dirtyFlags back
 * to zero. setClickListener stores the listener without attaching it to any view.
 */
package com.jalralin.instashot.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalralin.utils.ViewClickListener;

import videoeditor.videomaker.videoeditorforyoutubf.R;

public class StoreProBindingImpl extends StoreProBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;
    /**
     * Maps view ids to slots 2 to 8 of the bindings array; slots 0 and 1 are not listed, so
     * mapBindings fills them from the tags that data binding put on those views.
     */
    static
    {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.store_pro_remove, 2);
        viewsWithIds.put(R.id.store_pro_buy, 3);
        viewsWithIds.put(com.jalralin.instashot.R.id.full_mask_layout, 4);
        viewsWithIds.put(R.id.store_pro_edit_arrow, 5);
        viewsWithIds.put(com.jalralin.instashot.R.id.store_pro_edit_layout, 6);
        viewsWithIds.put(com.jalralin.instashot.R.id.store_pro_edit_title, 7);
        viewsWithIds.put(R.id.store_pro_rv, 8);
    }

    /**
     * All bits are set, so hasPendingBindings reports true until the constructor's invalidateAll
     * replaces the value with 0x2.
     */
    private long dirtyFlags = -1L;

    public StoreProBindingImpl(DataBindingComponent bindingComponent, View root)
    {
        // Nine slots, indices 0 to 8, match the highest index in viewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9,
                includes, viewsWithIds));
    }
    private StoreProBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings)
    {
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[1]
                , (FrameLayout) bindings[0]
                , (View) bindings[4]
                , (View) bindings[3]
                , (FrameLayout) bindings[5]
                , (View) bindings[6]
                , (TextView) bindings[7]
                , (View) bindings[2]
                , (RecyclerView) bindings[8]
        );
        // These tags were only markers for mapBindings and are cleared once it has read them.
        this.editLayout.setTag(null);
        this.removeFrame.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * requestRebind schedules executeBindings, which puts the flags back to 0, so pending bindings
     * last only until that run.
     */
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
        // No dirty flag is set and no rebind is requested, so the listener only sits in the field
        // and no view gets it.
        this.clickListener = clickListener;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // nothing is bound in this layout, only the pending flags are cleared
        synchronized(this)
        {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
