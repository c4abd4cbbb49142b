/*
 * Keeps the clips of an effect timeline together with an undo/redo history of edits to them. Edits
 * such as addClip, splitAt and insertItem change the shared EffectTrackGroup and record
 * HistoryEntry copies into the group opened by beginGroup, so callers open a group before these
 * edits and close it afterwards; removeFilters opens and closes its own. undo() and redo() move a
 * whole group between two stacks and replay or revert its entries against the timeline. A saved
 * copy of the clips backs snapshot, restoreSnapshot and hasChanges, and save and restore persist
 * that copy and both stacks as JSON through AppPreferences, clearing the stored strings once read.
 */
package com.jalralin.instashot.history;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.data.ClipList;
import com.jalralin.instashot.filter.info.EffectFilterInfo;
import com.jalralin.instashot.store.billing.PurchasePrefs;
import com.jalralin.instashot.videoengine.MediaClip;
import com.jalralin.track.clip.BaseClipItem;
import com.jalralin.track.clip.EffectTrackGroup;
import com.jalralin.track.clip.EffectTrackItem;
import com.jalralin.utils.LinkedStack;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.property.EffectProperty;

public class ClipHistoryManager {

    /**
     * One recorded edit: the type is HISTORY_ADD, HISTORY_REMOVE or HISTORY_MODIFY, and the
     * constructor stores fresh copies of the given clips, so later changes to the live timeline
     * clips do not alter the recorded before and after states.
     */
    class HistoryEntry {
        int type;
        MediaClip oldClip;
        MediaClip newClip;

        HistoryEntry(int type, MediaClip oldClip, MediaClip newClip) {
            this.type = type;
            if (oldClip != null) {
                this.oldClip = new MediaClip();
                this.oldClip.copyFrom(oldClip);
            }
            if (newClip != null) {
                this.newClip = new MediaClip();
                this.newClip.copyFrom(newClip);
            }
        }
    }

    /**
     * Two stacks of edit groups plus the group currently being filled; each group is the list of
     * entries one user action produced and is undone or redone as a unit.
     */
    static class HistoryStacks {
        LinkedStack<List<HistoryEntry>> undoStack;
        LinkedStack<List<HistoryEntry>> redoStack;
        List<HistoryEntry> currentGroup;

        /**
         * Starting a new action discards anything waiting on the redo stack. The new group is
         * pushed right away, so entries added later already sit on the undo stack and a group
         * stays there even if it ends up empty.
         */
        void beginGroup() {
            if (undoStack == null) {
                undoStack = new LinkedStack<>();
            }
            if (redoStack == null) {
                redoStack = new LinkedStack<>();
            } else {
                redoStack.clear();
            }
            currentGroup = new ArrayList<>();
            undoStack.push(currentGroup);
        }

        /**
         * Throws NullPointerException unless beginGroup ran since the last endGroup or release,
         * because currentGroup is null otherwise.
         */
        void addEntry(HistoryEntry entry) {
            currentGroup.add(entry);
        }

        void endGroup() {
            if (currentGroup != null) {
                currentGroup = null;
            }
        }

        /**
         * Replaces both stacks with empty ones but leaves currentGroup as it was.
         */
        void reset() {
            undoStack = new LinkedStack<>();
            redoStack = new LinkedStack<>();
        }

        /**
         * After this both stacks are null, so hasUndo and hasRedo return false and beginGroup or
         * reset must run before popUndo or popRedo.
         */
        void release() {
            if (undoStack != null) {
                undoStack.clear();
                undoStack = null;
            }
            if (redoStack != null) {
                redoStack.clear();
                redoStack = null;
            }
            if (currentGroup != null) {
                currentGroup.clear();
                currentGroup = null;
            }
        }

        /**
         * Moves the top group from the undo stack onto the redo stack and returns it, or returns
         * null when the undo stack is empty.
         */
        List<HistoryEntry> popUndo() {
            if (!undoStack.isEmpty()) {
                List<HistoryEntry> list = undoStack.pop();
                redoStack.push(list);
                return list;
            }
            return null;
        }

        /**
         * Mirror of popUndo: moves the top redo group back onto the undo stack.
         */
        List<HistoryEntry> popRedo() {
            if (!redoStack.isEmpty()) {
                List<HistoryEntry> list = redoStack.pop();
                undoStack.push(list);
                return list;
            }
            return null;
        }

        boolean hasRedo() {
            return redoStack != null && !redoStack.isEmpty();
        }

        boolean hasUndo() {
            return undoStack != null && !undoStack.isEmpty();
        }

        /**
         * A stack is written only when it holds at least one group; any serialization failure is
         * printed and swallowed.
         */
        public void saveStacks(Context context) {
            try {
                if (undoStack != null && undoStack.size() > 0) {
                    String backup = gson.toJson(undoStack, new TypeToken<LinkedStack<List<HistoryEntry>>>() {
                    }.getType());
                    AppPreferences.setEffectActionStack(context, backup);
                }
                if (redoStack != null && redoStack.size() > 0) {
                    String backup = gson.toJson(redoStack, new TypeToken<LinkedStack<List<HistoryEntry>>>() {
                    }.getType());
                    AppPreferences.setEffectActionBackStack(context, backup);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        /**
         * reset() runs before parsing, so a missing or unreadable string still leaves empty stacks
         * rather than stale ones. The finally block clears both stored strings whether parsing
         * succeeded or not, so a saved history can be restored only once.
         */
        public void restoreStacks(Context context) {
            try {
                String undos = AppPreferences.getEffectActionStack(context);
                String redos = AppPreferences.getEffectActionBackStack(context);
                reset();
                if (!TextUtils.isEmpty(undos)) {
                    undoStack.clear();
                    undoStack.pushAll(gson.<LinkedStack<List<HistoryEntry>>>fromJson(undos,
                            new TypeToken<LinkedStack<List<HistoryEntry>>>() {
                            }.getType()));
                }
                if (!TextUtils.isEmpty(redos)) {
                    redoStack.clear();
                    redoStack.pushAll(gson.<LinkedStack<List<HistoryEntry>>>fromJson(redos,
                            new TypeToken<LinkedStack<List<HistoryEntry>>>() {
                            }.getType()));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AppPreferences.setEffectActionStack(context, null);
                AppPreferences.setEffectActionBackStack(context, null);
            }
        }
    }

    public static final int HISTORY_ADD = 0;
    public static final int HISTORY_REMOVE = 1;
    public static final int HISTORY_MODIFY = 2;

    /**
     * Shared by every caller through the singleton and created once in getInstance.
     */
    private static HistoryStacks stacks;
    private static EffectTrackGroup timeline;

    private static ClipHistoryManager instance;
    private static Gson gson;

    private Context context = null;
    private MediaClip tempClip;
    private List<MediaClip> savedClips = new ArrayList<>();

    private ClipHistoryManager(Context context) {
        this.context = context;
        // The arguments are the java.lang.reflect.Modifier bits for final, transient and static,
        // so fields with any of those modifiers are left out of the JSON.
        gson = new GsonBuilder().excludeFieldsWithModifiers(16, 128, 8)
                .create();
    }

    /**
     * Double-checked creation keeps the application context, so later calls ignore their context
     * argument; the timeline and stacks are created on the same first call.
     */
    public static ClipHistoryManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ClipHistoryManager.class) {
                if (instance == null) {
                    instance = new ClipHistoryManager(context.getApplicationContext());
                    timeline = EffectTrackGroup.getInstance(context);
                    stacks = new HistoryStacks();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the timeline contents with the list's clips in order; a null list or null clips
     * field leaves the timeline untouched.
     */
    public void loadClips(ClipList clipList) {
        if (clipList == null || clipList.clips == null) return;
        timeline.clear();
        for (MediaClip clip : clipList.clips) {
            timeline.add(clip);
        }
    }

    /**
     * Writes savedClips only when it is non-empty, then always writes the stacks.
     */
    public void save(Context context) {
        try {
            if (savedClips != null && savedClips.size() > 0) {
                String effects = gson.toJson(savedClips, new TypeToken<List<MediaClip>>() {
                }.getType());
                AppPreferences.setLastAddEffect(context, effects);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        stacks.saveStacks(context);
    }

    /**
     * The finally block clears the stored clip string even if parsing fails, and the stacks are
     * restored afterwards whatever happened to the clips.
     */
    public void restore(Context context) {
        try {
            String effects = AppPreferences.getLastAddEffect(context);
            if (!TextUtils.isEmpty(effects)) {
                savedClips.clear();
                savedClips.addAll(gson.<List<MediaClip>>fromJson(effects, new TypeToken<List<MediaClip>>() {
                }.getType()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AppPreferences.setLastAddEffect(context, null);
        }
        stacks.restoreStacks(context);
    }

    /**
     * Returns the position of the clip in the current timeline list, or -1 when no element equals
     * it; nothing is added.
     */
    public int appendClip(MediaClip clip) {
        List<MediaClip> clips = getClips();
        return clips.indexOf(clip);
    }

    public void clearTimeline() {
        timeline.clear();
    }

    /**
     * Clearing the history and copying the clips together give a clean baseline for hasChanges and
     * restoreSnapshot.
     */
    public void snapshot() {
        stacks.reset();
        snapshotClips();
    }

    public void reset() {
        stacks.release();
        savedClips.clear();
    }

    public void beginGroup() {
        stacks.beginGroup();
    }

    public void endGroup() {
        stacks.endGroup();
    }

    /**
     * A new clip starts with a duration of 1 and gets subtype 0 whenever its effect property is
     * DEFAULT. splitAt runs before the add, so entries for trimmed or split neighbours come before
     * the ADD entry in the open group. tempClip keeps this starting state for insertItem, which
     * records it as the before state of the later resize.
     */
    public MediaClip addClip(long time, EffectFilterInfo filterInfo) {
        MediaClip newClip = new MediaClip();
        newClip.startTime = time;
        newClip.duration = 1L;
        if (filterInfo.getEffectProperty().equals(EffectProperty.DEFAULT)) {
            newClip.subtype = 0;
        } else {
            newClip.subtype = filterInfo.getSubtype();
        }
        newClip.proType = filterInfo.getProType();
        newClip.effectProperty = filterInfo.getEffectProperty();
        splitAt(time);
        newClip.column = -1;
        newClip.row = -1;
        timeline.add(newClip);
        tempClip = new MediaClip();
        tempClip.copyFrom(newClip);
        stacks.addEntry(new HistoryEntry(HISTORY_ADD, null, newClip));
        return newClip;
    }

    /**
     * Takes the group from the redo stack and applies its entries forward in recorded order: ADD
     * re-adds a copy of newClip, REMOVE removes the first clip equal to oldClip, and MODIFY gives
     * the first clip equal to oldClip the start and duration of newClip.
     */
    public void undo() {
        List<HistoryEntry> group = stacks.popRedo();
        if (group != null && group.size() > 0) {
            for (HistoryEntry entry : group) {
                if (entry.type == HISTORY_ADD) {
                    MediaClip clip = new MediaClip();
                    clip.copyFrom(entry.newClip);
                    clip.row = -1;
                    clip.column = -1;
                    timeline.add(clip);
                } else if (entry.type == HISTORY_REMOVE) {
                    MediaClip mediaClip = null;
                    for (MediaClip clip : getClips()) {
                        if (clip.equals(entry.oldClip)) {
                            mediaClip = clip;
                            break;
                        }
                    }
                    if (mediaClip != null) timeline.remove(mediaClip);
                } else if (entry.type == HISTORY_MODIFY) {
                    MediaClip mediaClip = null;
                    for (MediaClip clip : getClips()) {
                        if (clip.equals(entry.oldClip)) {
                            mediaClip = clip;
                            break;
                        }
                    }
                    if (mediaClip != null) {
                        mediaClip.startTime = entry.newClip.startTime;
                        mediaClip.duration = entry.newClip.duration;
                        timeline.update(mediaClip);
                    }
                }
            }
        }
    }

    /**
     * Takes the group from the undo stack and reverts it from last entry to first, so later edits
     * are reverted before the earlier ones they depended on. ADD removes the clip equal to
     * newClip, REMOVE re-adds a copy of oldClip, and MODIFY restores oldClip's start and duration
     * on the clip equal to newClip.
     */
    public long redo() {
        List<HistoryEntry> group = stacks.popUndo();
        if (group != null && group.size() > 0) {
            for (int i = group.size() - 1; i >= 0; i--) {
                HistoryEntry entry = group.get(i);
                if (entry.type == HISTORY_ADD) {
                    MediaClip mediaClip = null;
                    for (MediaClip clip : getClips()) {
                        if (clip.equals(entry.newClip)) {
                            mediaClip = clip;
                            break;
                        }
                    }
                    if (mediaClip != null) {
                        timeline.remove(mediaClip);
                    }
                } else if (entry.type == HISTORY_REMOVE) {
                    MediaClip clip = new MediaClip();
                    clip.copyFrom(entry.oldClip);
                    clip.row = -1;
                    clip.column = -1;
                    timeline.add(clip);
                } else if (entry.type == HISTORY_MODIFY) {
                    MediaClip mediaClip = null;
                    for (MediaClip clip : getClips()) {
                        if (clip.equals(entry.newClip)) {
                            mediaClip = clip;
                            break;
                        }
                    }
                    if (mediaClip != null) {
                        mediaClip.startTime = entry.oldClip.startTime;
                        mediaClip.duration = entry.oldClip.duration;
                        timeline.update(mediaClip);
                    }
                }
            }
        }
        return -1000;
    }

    public boolean canUndo() {
        return stacks.hasUndo();
    }

    public boolean canRedo() {
        return stacks.hasRedo();
    }

    // Trims or splits existing clips so a new clip can start at the given time.
    private void splitAt(long time) {
        List<MediaClip> clips = getClips();
        for (int i = 0; i < clips.size(); i++) {
            MediaClip clip = clips.get(i);
            if (time < clip.startTime) break;
            if (time == clip.startTime) {
                MediaClip c = new MediaClip();
                c.copyFrom(clip);
                clip.startTime += 2L;
                clip.duration -= 2L;
                stacks.addEntry(new HistoryEntry(HISTORY_MODIFY, c, clip));
            } else if (time < clip.getEndTime()) {
                MediaClip c1 = new MediaClip();
                c1.copyFrom(clip);
                MediaClip c2 = new MediaClip();
                c2.copyFrom(clip);
                c2.startTime = time + 2L;
                c2.duration -= c2.startTime - c1.startTime;
                clip.duration = time - clip.startTime - 1L;
                stacks.addEntry(new HistoryEntry(HISTORY_MODIFY, c1, clip));
                c2.row = -1;
                c2.column = -1;
                timeline.add(c2);
                stacks.addEntry(new HistoryEntry(HISTORY_ADD, null, c2));
            } else if (time == clip.getEndTime()) {
                MediaClip c = new MediaClip();
                c.copyFrom(clip);
                clip.duration -= 1L;
                stacks.addEntry(new HistoryEntry(HISTORY_MODIFY, c, clip));
            }
        }
    }

    /**
     * Builds a new list from the items getItems(0) returns, so callers may change the timeline
     * while iterating it; null items yield an empty list.
     */
    public List<MediaClip> getClips() {
        List<EffectTrackItem> list = timeline.getItems(0);
        List<MediaClip> clips = new ArrayList<>();
        if (list == null) {
            return clips;
        }
        for (EffectTrackItem item : list) {
            clips.add(item.getClip());
        }
        return clips;
    }

    public int getClipCount() {
        List<EffectTrackItem> list = timeline.getItems(0);
        return list != null ? list.size() : 0;
    }

    /**
     * Without a pro subscription, clips whose proType marks them as filters (2) are left out.
     */
    public List<MediaClip> getVisibleClips(Context context) {
        boolean isProSubscribed = PurchasePrefs.isProSubscribed(context);
        List<EffectTrackItem> list = timeline.getItems(0);
        List<MediaClip> clips = new ArrayList<>();
        if (list == null) {
            return clips;
        }
        for (EffectTrackItem item : list) {
            if (!isProSubscribed) {
                if (isFilterType(((MediaClip) item.getClip()).proType))
                    continue;
            }
            clips.add(item.getClip());
        }
        return clips;
    }

    public void extendClip(BaseClipItem item, long delta) {
        item.getClip().duration += delta;
    }

    /**
     * Requires tempClip from an earlier addClip. When the clip ends within 50000 of the total
     * duration, it is stretched by that gap: total 10000000 and end 9960000 give a gap of 40000,
     * so the clip is lengthened to end at the total. A negative gap shortens it by that amount.
     */
    public void insertItem(BaseClipItem item) {
        if (item == null) return;
        List<EffectTrackItem> list = timeline.getItems(0);
        long tail = MediaClipManager.getInstance(context).getTotalDuration() - item.getClip().getEndTime();
        if (tail <= 50000L) {
            item.getClip().duration += tail;
        }
        if (list != null && list.size() != 0) {
            // Walks from the last item back to the inserted one: items ending at or before its end
            // are removed, and items overlapping it are pushed to start just after it. Example:
            // end 500, later item at start 400 with duration 300 gives sub 101, so it moves to
            // start 501 with duration 199.
            for (int i = list.size() - 1; i >= 0; i--) {
                EffectTrackItem laterItem = list.get(i);
                if (laterItem == null) break;
                if (laterItem.equals(item)) {
                    break;
                }
                if (laterItem.getEndTime() <= item.getEndTime()) {
                    stacks.addEntry(new HistoryEntry(HISTORY_REMOVE, laterItem.getClip(), null));
                    timeline.remove(laterItem.getClip());
                } else if (laterItem.getStartTime() < item.getEndTime()) {
                    long sub = item.getEndTime() + 1 - laterItem.getStartTime();
                    MediaClip c1 = new MediaClip();
                    c1.copyFrom(laterItem.getClip());
                    laterItem.getClip().duration -= sub;
                    laterItem.getClip().startTime += sub;
                    timeline.update(laterItem.getClip());
                    stacks.addEntry(new HistoryEntry(HISTORY_MODIFY, c1, laterItem.getClip()));
                }
            }
            timeline.update((MediaClip) item.getClip());
            stacks.addEntry(new HistoryEntry(HISTORY_MODIFY, tempClip, (MediaClip) item.getClip()));
            // A clip created with subtype 0 (a DEFAULT effect in addClip) is removed again after
            // its resize is recorded, and the removal is recorded in the same group.
            if (tempClip.subtype == 0) {
                timeline.remove((MediaClip) item.getClip());
                stacks.addEntry(new HistoryEntry(HISTORY_REMOVE, (MediaClip) item.getClip(), null));
            }
        }
    }

    /**
     * Collects each distinct effect property among clips with proType 2, in timeline order.
     */
    public List<EffectProperty> getFilters() {
        List<EffectProperty> effects = new ArrayList<>();
        for (MediaClip clip : getClips()) {
            if (clip.proType == 2) {
                if (!effects.contains(clip.effectProperty)) {
                    effects.add(clip.effectProperty);
                }
            }
        }
        return effects;
    }

    /**
     * Opens and closes its own history group, so this removal is undone as one step; removing
     * inside the loop works because getClips returns a copy.
     */
    public void removeFilters() {
        stacks.beginGroup();
        for (MediaClip clip : getClips()) {
            if (clip.proType == 2) {
                MediaClip c = new MediaClip();
                c.copyFrom(clip);
                stacks.addEntry(new HistoryEntry(HISTORY_REMOVE, c, null));
                timeline.remove(clip);
            }
        }
        stacks.endGroup();
    }

    private void snapshotClips() {
        savedClips.clear();
        for (MediaClip clip : getClips()) {
            MediaClip c = new MediaClip();
            c.copyFrom(clip);
            savedClips.add(c);
        }
    }

    /**
     * Puts the saved copies back on the timeline and then empties savedClips, so a second call
     * without a new snapshot leaves the timeline empty.
     */
    public void restoreSnapshot() {
        timeline.clear();
        for (MediaClip clip : savedClips) {
            timeline.add(clip);
        }
        savedClips.clear();
    }

    public void clearClips() {
        timeline.clear();
    }

    /**
     * An empty timeline counts as unchanged even if the snapshot held clips; otherwise any size
     * difference or any clip that differs at the same position counts as a change.
     */
    public boolean hasChanges() {
        List<MediaClip> clips = getClips();
        if (clips.size() == 0) return false;
        if ((savedClips.size() != clips.size())) {
            return true;
        }
        for (int i = 0; i < savedClips.size(); i++) {
            if (!savedClips.get(i).equals(clips.get(i))) {
                return true;
            }
        }
        return false;
    }

    public boolean isFilterType(int proType) {
        return proType == 2;
    }
}
