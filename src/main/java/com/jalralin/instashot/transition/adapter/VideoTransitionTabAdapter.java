/*
 * Shows transition collections as tabs, each a quarter of the screen's shorter side wide, with the
 * selectedIndex tab title highlighted. getChildCountBefore turns a tab index into the offset of
 * its first item in a flat list of all collections' transitionItems. findCollectionPosition maps a
 * package name back to its tab. clearNewFlag clears a collection's isNew mark both in memory and
 * in stored state through StoreElementUtils.
 */
package com.jalralin.instashot.transition.adapter;

import android.content.Context;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.store.StoreElementUtils;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.element.TransitionStoreElement;
import com.jalralin.utils.AppUtils;
import com.chad.library.adapter.base.BaseViewHolder;

public class VideoTransitionTabAdapter extends XBaseAdapter<StoreElement> {

  /**
   * -1 means no tab is highlighted.
   */
  private int selectedIndex = -1;

  private final int itemWidth;

  public VideoTransitionTabAdapter(Context context) {
    super(context);
    // For example, a shorter side of 1080 px gives tabs 270 px wide.
    itemWidth = AppUtils.getMinScreenSize(mContext) / 4;
  }

  @Override
  protected int getLayoutId(int viewType) {
    return R.layout.item_video_effect_collection_layout;
  }

  @Override
  protected void convert(BaseViewHolder holder, StoreElement element) {
    bindCollection((XBaseViewHolder) holder, element);
  }

  protected void bindCollection(final XBaseViewHolder xHolder, StoreElement collection) {
    final int position = xHolder.getAdapterPosition();
    AppLog.logError(TAG,
        "convert: position=" + position + " mSelectedIndex=" + selectedIndex);
    // Elements of other types are left with whatever the recycled view last showed.
    if (collection instanceof TransitionStoreElement) {
      xHolder.setWidth(R.id.effect_tab_layout, itemWidth);
      TransitionStoreElement transitionCollection = (TransitionStoreElement) collection;

      // The selected tab's title is 0xfff42f56 and all others are 0xffacacac.
      xHolder.setText(R.id.effect_collection_title, transitionCollection.packageName)
          .setTextColor(R.id.effect_collection_title,
              selectedIndex == position ? 0xfff42f56 : 0xffacacac)
          .setVisible(R.id.new_effect_mark, transitionCollection.isNew);
    }
  }

  public void setSelectedIndex(int selectedIndex) {
    if (this.selectedIndex != selectedIndex) {
      int lastIndex = this.selectedIndex;
      this.selectedIndex = selectedIndex;
      notifyItemChanged(lastIndex);
      notifyItemChanged(this.selectedIndex);
    }
  }

  /**
   * Sums the item counts of the tabs before pos. For collections of 5, 3 and 4 items, pos 2 gives
   * 8, the flat index of the third collection's first item.
   */
  public int getChildCountBefore(int pos) {
    int position = 0;
    for (int i = 0; i < pos; i++) {
      StoreElement element = getData().get(i);
      if (element instanceof TransitionStoreElement) {
        TransitionStoreElement transitionCollection = (TransitionStoreElement) element;
        position += transitionCollection.transitionItems.size();
      }
    }
    return position;
  }

  public int findCollectionPosition(String packageName) {
    int position = 0;
    for (StoreElement element : getData()) {
      // Each element is cast without a check, so the list must hold only TransitionStoreElement
      // entries.
      TransitionStoreElement transitionCollection = (TransitionStoreElement) element;
      if (transitionCollection.packageName.equals(packageName)) {
        return position;
      }
      position++;
    }
    // -1 when no collection has the given package name.
    return -1;
  }

  public void clearNewFlag(final int position) {
    if (position >= 0 && position <= getData().size() - 1) {
      StoreElement element = getData().get(position);
      if (element instanceof TransitionStoreElement) {
        TransitionStoreElement transitionCollection = (TransitionStoreElement) element;
        transitionCollection.isNew = false;
        StoreElementUtils.setTransitionCollectionNew(mContext, element.getId(), false);
      }
    }
  }
}
