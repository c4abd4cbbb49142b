/*
 * Abstract data-binding class for the store pro layout. It holds final references to nine views
 * and a slot for the click listener. The generated subclass does the view lookup and implements
 * setClickListener, so callers use these fields instead of findViewById.
 */
package com.jalralin.instashot.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalralin.utils.ViewClickListener;

public abstract class StoreProBinding extends ViewDataBinding
{

  /**
   * Protected so that the subclass's setClickListener can store the listener here.
   */
  protected ViewClickListener clickListener;

  public final ConstraintLayout editLayout;
  public final FrameLayout removeFrame;
  public final View fullMaskView;
  public final View buyView;
  public final FrameLayout editFrame;
  public final View arrowView;
  public final TextView editTitle;
  public final View removeView;
  public final RecyclerView proRecyclerView;

  /**
   * The views are fixed at construction. The subclass passes them in this order by array slot, so
   * two parameters of the same type could be swapped without a compile error.
   */
  protected StoreProBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                            ConstraintLayout editLayout, FrameLayout removeFrame, View fullMaskView,
                            View buyView, FrameLayout editFrame, View arrowView,
                            TextView editTitle, View removeView, RecyclerView proRecyclerView) {
    super(bindingComponent, root, localFieldCount);
    this.editLayout = editLayout;
    this.removeFrame = removeFrame;
    this.fullMaskView = fullMaskView;
    this.buyView = buyView;
    this.editFrame = editFrame;
    this.arrowView = arrowView;
    this.editTitle = editTitle;
    this.removeView = removeView;
    this.proRecyclerView = proRecyclerView;
  }

  public abstract void setClickListener(ViewClickListener clickListener);

}
