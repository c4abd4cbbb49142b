/*
 * Abstract data-binding class for the transition panel. It holds final references to thirteen
 * views, among them two RecyclerViews and a SeekBarWithTextView, plus a click listener. The
 * generated subclass fills these references and sends clicks on three icons and the point image to
 * the listener.
 */
package com.jalralin.instashot.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.instashot.filter.ui.SeekBarWithTextView;
import com.jalralin.utils.ViewClickListener;

public abstract class TransitionBinding extends ViewDataBinding
{

  /**
   * The subclass reads this at click time, so replacing it changes where clicks go without
   * attaching listeners again.
   */
  protected ViewClickListener clickListener;

  public final ImageView firstIcon;
  public final ImageView secondIcon;
  public final ImageView thirdIcon;
  public final View dividingLine;
  public final ConstraintLayout toolBar;
  public final ImageView ivPoint;
  public final ImageView ivAction;
  public final RecyclerView transitionList;
  public final RecyclerView tabList;
  public final SeekBarWithTextView durationSeekBar;
  public final AppCompatTextView titleText;
  public final TextView timeText;
  public final AppCompatTextView durationText;

  /**
   * The subclass passes its bindings-array slots to these parameters by position, so the order of
   * the parameters decides which view each field holds.
   */
  protected TransitionBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                              ImageView firstIcon, ImageView secondIcon, ImageView thirdIcon,
                              View dividingLine, ConstraintLayout toolBar, ImageView ivPoint,
                              ImageView ivAction, RecyclerView transitionList,
                              RecyclerView tabList, SeekBarWithTextView durationSeekBar,
                              AppCompatTextView titleText, TextView timeText,
                              AppCompatTextView durationText) {
    super(bindingComponent, root, localFieldCount);
    this.firstIcon = firstIcon;
    this.secondIcon = secondIcon;
    this.thirdIcon = thirdIcon;
    this.dividingLine = dividingLine;
    this.toolBar = toolBar;
    this.ivPoint = ivPoint;
    this.ivAction = ivAction;
    this.transitionList = transitionList;
    this.tabList = tabList;
    this.durationSeekBar = durationSeekBar;
    this.titleText = titleText;
    this.timeText = timeText;
    this.durationText = durationText;
  }

  public abstract void setClickListener(ViewClickListener clickListener);

}
