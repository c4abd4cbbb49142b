/*
 * Attaches a TextStyleHolder to the text item at a saved index and registers this presenter as its
 * change listener. onCreate builds the holder around the item's text style, and onDestroy
 * unregisters the listener. propertyChange receives the notifications but takes no action.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.entity.TextStyleHolder;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.view.ShowView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class VideoTextStylePresenter extends BasePresenter<ShowView> implements PropertyChangeListener {
  private TextItem currentTextItem;
  private TextStyleHolder textStyleHelper;
  /**
   * Field initialisers run right after the superclass constructor returns, so this uses whatever
   * context holds at that point.
   */
  private GraphicItemManager textItemManager = GraphicItemManager.getInstance(context);

  public VideoTextStylePresenter(ShowView view) {
    super(view);
  }

  @Override
  public void onCreate(Intent intent, Bundle savedInstanceState, Bundle viewExtras) {
    super.onCreate(intent, savedInstanceState, viewExtras);
    // Without a saved bundle or key, index 0 is used, so the first text item is edited by default.
    int index = getSelectedIndex(savedInstanceState);
    currentTextItem = (TextItem) textItemManager.getTextItemAt(index);

    AppLog.logError("VideoTextStylePresenter", "currentItemIndex=" + index
        + ", mCurrentTextItem=" + currentTextItem
        + ", size=" + textItemManager.getTextItemCount());

    // There is no null check here, so an item must exist at that index.
    textStyleHelper = new TextStyleHolder(currentTextItem.getTextProperty());
    textStyleHelper.addChangeListener(this);
  }

  private int getSelectedIndex(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      return savedInstanceState.getInt("Key.Selected.Item.Index", 0);
    }
    return 0;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (textStyleHelper != null) {
      textStyleHelper.removeChangeListener(this);
    }
  }

  @Override
  public String getTag() {
    return "VideoTextStylePresenter";
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
  }
}
