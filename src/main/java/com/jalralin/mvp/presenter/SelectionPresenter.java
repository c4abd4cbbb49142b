/*
 * Tracks multiple selection over a list of AudioRecentItem for a ClipListView. Each item's
 * selected flag is mirrored by its position in selectedIndexes, and after each change the view
 * gets the selected count and whether all items are selected. deleteSelected removes the chosen
 * items and releases their thumbnails through the base class.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import com.jalralin.instashot.adapter.entity.AudioRecentItem;
import com.jalralin.mvp.view.ClipListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SelectionPresenter
    extends BaseThumbnailPresenter<ClipListView, ClipThumbnails>
{

    /**
     * Positions in selectedIndexes point into this list, so they must be reset whenever the list
     * is replaced, as setItems does.
     */
    private List<AudioRecentItem>    items         = new ArrayList<>();
    // multiple selection
    private Set<Integer>              selectedIndexes = new HashSet<>();


    public SelectionPresenter(Context context, ClipListView clipListView, ClipThumbnails clipThumbnails)
    {
        super(context, clipListView, clipThumbnails);
    }

    public void toggleAll()
    {
        // If every item is selected, all are unselected; otherwise all are selected. i tracks each
        // item's position.
        boolean selectAll = !isAllSelected();
        int i = 0;
        for (AudioRecentItem item : items)
        {
            item.selected = selectAll;
            if (selectAll)
            {
                selectedIndexes.add(i++);
            }
            else
            {
                selectedIndexes.remove(i++);
            }
        }

        view.setClipDuration(-1);
        view.setClipSelected(getSelectedCount(), isAllSelected());
    }

    public void toggleItem(int pos)
    {
        // Set.remove takes an Object, so pos is boxed to Integer and the matching index is
        // removed.
        boolean sel = !items.get(pos).selected;
        if (sel)
        {
            selectedIndexes.add(pos);
        }
        else
        {
            selectedIndexes.remove(pos);
        }

        items.get(pos).selected = sel;
        view.setClipDuration(pos);
        view.setClipSelected(getSelectedCount(), isAllSelected());
    }

    public boolean isAllSelected()
    {
        // Compares sizes only, so an empty list counts as all selected (0 == 0).
        return items.size() == selectedIndexes.size();
    }

    public int getSelectedCount()
    {
        return selectedIndexes.size();
    }

    public void setItems(List<AudioRecentItem> list)
    {
        // A null list is ignored, keeping the current items and selection.
        if (list != null)
        {
            this.items = list;
            selectedIndexes = new HashSet<>();
        }
    }

    public void deleteSelected()
    {
        if (isAllSelected())
        {
            clearCovers();
            items.clear();
        }
        else
        {
            // Items are collected first and removed afterwards, because removing inside the loop
            // would shift positions still to be read.
            List<AudioRecentItem> deleteItems = new ArrayList<>();
            for (Integer index : selectedIndexes)
            {
                AudioRecentItem item = items.get(index);
                releaseThumbnail(item.path);
                deleteItems.add(item);
            }
            items.removeAll(deleteItems);
            deleteItems.clear();
        }
        // Stored positions no longer match the shortened list, so the selection is cleared.
        clearSelection();
        view.setClipDuration(-1);
        view.setClipSelected(getSelectedCount(), false);
    }

    public void clearSelection()
    {
        selectedIndexes.clear();
        for (AudioRecentItem item : items)
            item.selected = false;

    }
}
