package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Shows the overlay items of GraphicItemManager over the preview at the current timeline
 * position, and lets the user pick one with a tap and move it with a drag.
 */
public class ItemView extends View {
    private final GraphicItemManager itemManager;
    private boolean touchEnabled = true;
    private boolean selectionEnabled = true;
    private boolean dragActive;
    private boolean itemLocked;
    private long currentTimeUs;
    private BaseItem draggedItem;
    private float lastX;
    private float lastY;

    public ItemView(Context context) {
        this(context, null);
    }

    public ItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemManager = GraphicItemManager.getInstance(context);
    }

    /**
     * While off, touches pass through the view to what lies below.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        if (!enabled) {
            draggedItem = null;
        }
    }

    /**
     * While off, a tap no longer changes which item is selected.
     */
    public void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
    }

    /**
     * While locked, a tap still selects an item but a drag no longer moves it.
     */
    public void setItemLocked(boolean locked) {
        itemLocked = locked;
        if (locked) {
            draggedItem = null;
        }
    }

    /**
     * Set while the panel around the preview is being dragged; the view leaves touches alone then.
     */
    public void setDragActive(boolean active) {
        dragActive = active;
        if (active) {
            draggedItem = null;
        }
    }

    /**
     * True when (x, y) lies on an item shown at the current time.
     */
    public boolean hitTest(float x, float y) {
        return findItemAt(x, y) != null;
    }

    /**
     * Shows the items as they are at timeUs on the timeline, animations included.
     */
    public void seekTo(long timeUs) {
        currentTimeUs = timeUs;
        for (BaseItem item : itemManager.getItems()) {
            if (item instanceof BorderItem) {
                ((BorderItem) item).updateAnimation(timeUs);
            }
        }
        invalidate();
    }

    private boolean isShownNow(BaseItem item) {
        if (item == null || !item.isVisible()) {
            return false;
        }
        // The item whose time range is being dragged stays shown while it is dragged.
        return item == itemManager.getSeekingItem()
                || (item.startTime <= currentTimeUs && currentTimeUs <= item.getEndTime());
    }

    /**
     * The topmost shown, enabled and selectable item under (x, y), or null.
     */
    private BaseItem findItemAt(float x, float y) {
        List<BaseItem> items = itemManager.getItems();
        for (int i = items.size() - 1; i >= 0; i--) {
            BaseItem item = items.get(i);
            if (ItemTypes.isSelectableItem(item) && item.isEnabled() && isShownNow(item)
                    && item.contains(x, y)) {
                return item;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (BaseItem item : itemManager.getItems()) {
            if (!isShownNow(item)) {
                continue;
            }
            item.draw(canvas);
            // A text item draws its own frame; the other framed items draw it on top.
            if (item instanceof BorderItem && !(item instanceof TextItem)) {
                ((BorderItem) item).drawBorder(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || dragActive || itemManager.isIgnoringTouch()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                BaseItem item = findItemAt(x, y);
                if (item == null) {
                    return false;
                }
                if (selectionEnabled) {
                    itemManager.selectItem(item);
                }
                draggedItem = itemLocked || itemManager.isLockedItem(item) ? null : item;
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggedItem != null) {
                    draggedItem.postTranslate(x - lastX, y - lastY);
                    if (draggedItem instanceof BorderItem) {
                        ((BorderItem) draggedItem).updateGlMatrix();
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedItem = null;
                return true;
            default:
                return true;
        }
    }
}
