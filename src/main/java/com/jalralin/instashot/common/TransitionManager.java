/*
 * Loads the bundled transition packs once from a raw JSON resource into a process-wide singleton,
 * then answers lookups over them: a transition's metadata by type, its noTrackCross flag, and a
 * copy of the pack list. Until init succeeds, those lookups return null or false. getStartTime and
 * getEndTime use the clip timeline fetched during init to place a clip's transition window around
 * the clip's end. parseTransition turns one JSON entry into a MediaMetadata, and
 * getTransitionLabel turns a type code into a short display label; both are static helpers.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.element.TransitionStoreElement;
import com.jalralin.instashot.videoengine.MediaMetadata;
import com.jalralin.instashot.videoengine.OverlapInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转场管理类,包括Package加载、查找MediaData对象等方法
 */
public class TransitionManager {
    /**
     * Last context passed to init. It is replaced on every non-null call, even after loading is
     * done.
     */
    private Context context;
    /**
     * Packs in resource order. The first array element only carries the version, so it is not
     * included. Null until init runs.
     */
    private List<TransitionStoreElement> packs;
    /**
     * Assigned by init before parsing starts, so it is set even if parsing fails. getStartTime and
     * getEndTime dereference it, so init must run before them.
     */
    private MediaClipManager timeline;
    /**
     * True only after the whole JSON array parsed without an exception. It stops reloading and
     * gates every lookup.
     */
    private boolean loaded;

    private static TransitionManager instance;

    private TransitionManager() {
    }

    /**
     * Double-checked creation: the lock is taken only while instance is still null. The second
     * check stops two threads that both saw null from each creating an instance.
     */
    public static TransitionManager getInstance() {
        if (instance == null) {
            synchronized (TransitionManager.class) {
                if (instance == null) {
                    instance = new TransitionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so concurrent callers cannot both parse. The second caller waits and, if the
     * first succeeded, returns at the loaded check.
     */
    public synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        // The context is stored before the loaded check, so a later call updates it even though
        // nothing is parsed again.
        this.context = context;

        if (loaded) {
            return;
        }

        timeline = MediaClipManager.getInstance(context);
        try {
            String json = com.jalralin.baseutils.io.stream
                    .StreamReader
                    .readString(context.getResources().openRawResource(R.raw.local_transition_packs), "utf-8");
            JSONArray jsonArray = new JSONArray(json);
            packs = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                if (i == 0) {
                    //读取第一个元素，里面存储了版本号信息
                    int version = jsonObj.getInt("version");
                    // The initial version is recorded only once, while the preference still reads
                    // -1. The current version is overwritten on every load.
                    if (AppPreferences.getInitialTransitionVersion(context) == -1) {
                        AppPreferences.setInitialTransitionVersion(context, version);
                    }
                    AppPreferences.setCurrentTransitionVersion(context, version);
                } else {
                    //根据Json对象初始化一个数据对象
                    TransitionStoreElement pack = new TransitionStoreElement(context, jsonObj);

                    //保存到数组中
                    packs.add(pack);

                    //保存Transition总数目
                    com.jalralin.instashot.store.StoreElementUtils
                            .updateTransitionCollection(context, pack.packageName, pack.transitionItems.size());

                    //判断Package是否是第一次显示(New)
                    pack.isNew = com.jalralin.instashot.store.StoreElementUtils.isTransitionCollectionNew(context, pack.packageName);
                }
            }
            // Set only after the loop finishes. An IOException or JSONException leaves loaded
            // false, so every lookup keeps returning nothing and the next init call parses again
            // into a new list.
            loaded = true;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan over every pack and its items. Returns the first item whose type equals id, so
     * with duplicate types the earlier pack wins. Returns null when not loaded or not found.
     */
    public MediaMetadata findTransitionById(int id) {
        MediaMetadata metadata = null;
        if (!loaded || null == packs) {
            return metadata;
        }

        for (int i = 0; i < packs.size(); i++) {
            List<MediaMetadata> metadataList = packs.get(i).transitionItems;
            if (metadataList == null) {
                continue;
            }

            for (int j = 0; j < metadataList.size(); j++) {
                MediaMetadata item = metadataList.get(j);
                if (item != null && item.getType() == id) {
                    return item;
                }
            }
        }
        return metadata;
    }

    /**
     * Returns a shallow copy, so callers can reorder or trim the list without changing the
     * manager's packs; the pack objects themselves are shared. Returns null rather than an empty
     * list when not loaded.
     */
    public List<TransitionStoreElement> getPacks() {
        List<TransitionStoreElement> packs = null;
        if (loaded && null != this.packs) {
            packs = new ArrayList<>(this.packs);
        }
        return packs;
    }

    /**
     * Returns isEnabled() of the first item whose type equals id, which holds the JSON
     * "noTrackCross" flag. Returns false when not loaded or when nothing matches.
     */
    public boolean isNoTrackCross(int id) {
        boolean isLocked = false;
        if (!loaded || null == packs) {
            return isLocked;
        }

        for (int i = 0; i < packs.size(); i++) {
            List<MediaMetadata> metadataList = packs.get(i).transitionItems;
            if (metadataList == null) {
                continue;
            }

            // Null items are skipped rather than ending the search, the same as in
            // findTransitionById.
            for (int j = 0; j < metadataList.size(); j++) {
                MediaMetadata item = metadataList.get(j);
                if (item == null) {
                    continue;
                }
                if (item.getType() == id) {
                    return item.isEnabled();
                }
            }
        }
        return isLocked;
    }

    /**
     * 通过一个片段索引查询它的转场开始时间
     *
     * @param index clip index
     * @return start time
     */
    public long getStartTime(int index) {
        // Returns 0 for an index that has no clip in the timeline.
        MediaClip cur = timeline.getClip(index);
        if (cur == null) {
            return 0;
        }

        OverlapInfo info = cur.getOverlapInfo();
        long startTime = timeline.getClipEndTime(index);
        // A clip's overlap is its transition into the next clip, centred on the clip's end. For
        // example, end 10000 with overlap 2000 gives 9000 here and 11000 in getEndTime.
        if (info.isOverlapValid()) {
            startTime -= info.getDuration() / 2;
        }
        return startTime;
    }

    /**
     * 通过一个片段索引查询它的转场结束时间
     *
     * @param index clip index
     * @return end time
     */
    public long getEndTime(int index) {
        MediaClip cur = timeline.getClip(index);
        if (cur == null) {
            return 0;
        }

        OverlapInfo info = cur.getOverlapInfo();
        long startTime = timeline.getClipEndTime(index);
        // Mirror of getStartTime: half the overlap is added instead of subtracted, so the two
        // results bracket the clip's end.
        if (info.isOverlapValid()) {
            startTime += info.getDuration() / 2;
        }
        return startTime;
    }

    /**
     * Builds a MediaMetadata from one transition JSON entry using generic setters: type goes to
     * type, name to label, defaultColor to path, noTrackCross to enabled, icon to name,
     * startVersion to priority and activeType to order. Returns null only for a null object.
     * Missing keys fall back to the org.json opt defaults.
     */
    public static MediaMetadata parseTransition(Context context, JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }
        MediaMetadata metadata = new MediaMetadata();

        try {
            metadata.setType(jsonObj.optInt("type"));
            metadata.setLabel(jsonObj.optString("name"));
            metadata.setPath(jsonObj.optString("defaultColor"));
            metadata.setEnabled(jsonObj.optBoolean("noTrackCross"));
            metadata.setName(jsonObj.optString("icon"));
            metadata.setPriority(jsonObj.optInt("startVersion", 0));

            //查找ID，资源文件名与R文件内ID一致
            int resID = context.getResources()
                    .getIdentifier(metadata.getName(), "drawable", context.getPackageName());
            metadata.setFlags(resID);

            // has() is checked first because getInt throws for a missing key. Only an activeType
            // that is present but not an integer reaches the catch, and the fields set before it
            // are kept.
            if (jsonObj.has("activeType")) {
                metadata.setOrder(jsonObj.getInt("activeType"));
            } else {
                metadata.setOrder(0);
            }
            metadata.setPriority(jsonObj.optInt("startVersion"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return metadata;
    }

    /**
     * Maps a transition type code to a fixed short label. Any code not listed yields the literal
     * string "null", not a null reference.
     */
    public static String getTransitionLabel(int type) {
        String label;
        switch (type) {
            case 101:
                label = "mix";
                break;
            case 102:
                label = "fade b";
                break;
            case 103:
                label = "fade w";
                break;
            case 105:
                label = "move u";
                break;
            case 106:
                label = "move d";
                break;
            case 107:
                label = "move l";
                break;
            case 108:
                label = "move r";
                break;
            case 109:
                label = "wipe u";
                break;
            case 110:
                label = "wipe d";
                break;
            case 111:
                label = "wipe l";
                break;
            case 112:
                label = "wipe r";
                break;
            case 201:
                label = "scan u";
                break;
            case 202:
                label = "scan d";
                break;
            case 203:
                label = "scan l";
                break;
            case 204:
                label = "scan r";
                break;
            case 205:
                label = "noise";
                break;
            case 206:
                label = "mosaic";
                break;
            case 207:
                label = "vhs";
                break;
            case 208:
                label = "flash";
                break;
            case 301:
                label = "blur in";
                break;
            case 302:
                label = "blur out";
                break;
            case 303:
                label = "blur zoom";
                break;
            case 304:
                label = "spin r";
                break;
            case 305:
                label = "spin l";
                break;
            case 306:
                label = "slide u";
                break;
            case 307:
                label = "slide d";
                break;
            case 308:
                label = "slide l";
                break;
            case 309:
                label = "slide r";
                break;
            case 310:
                label = "up left";
                break;
            case 311:
                label = "down left";
                break;
            case 312:
                label = "up right";
                break;
            case 313:
                label = "down right";
                break;
            default:
                label = "null";
                break;
        }
        return label;
    }
}
