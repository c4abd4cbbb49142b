/*
 * Stores "new" badge flags, known item counts and display orders for store content in app
 * preferences, and sorts store lists in place from them. The update methods compare a collection's
 * item count with the last stored count and raise the flag when it grows, unless the user's start
 * version equals the local version. The album, music and filter sorters read a stored order list,
 * and create and save one as JSON when it is missing or out of step. They then give each element a
 * sort key and sort ascending by it. The font sorter instead moves fonts newer than the user's
 * start version to the front.
 */
package com.jalralin.instashot.store;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.billing.PurchasePrefs;
import com.jalralin.instashot.store.element.AlbumCollection;
import com.jalralin.instashot.store.element.FilterStoreElement;
import com.jalralin.instashot.store.element.FontElement;
import com.jalralin.instashot.store.element.MusicCollection;
import com.jalralin.instashot.store.element.MusicElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StoreElementUtils {
    public static String currentName;
    public static int currentCount;

    /**
     * Reads the same effect_new_ key as isEffectNew, but treats an unset key as false rather than
     * true.
     */
    public static boolean isEffectFlagged(Context context, String key) {
        return AppPreferences.getPreferences(context).getBoolean("effect_new_" + key, false);
    }

    /**
     * Uses the same key as isFilterNew, but returns false instead of true when the key is unset.
     */
    public static boolean isFilterFlagged(Context context, String key) {
        return AppPreferences.getPreferences(context).getBoolean("filter_new_" + key, false);
    }

    public static void setAudioNew(Context context, String key, boolean newValue) {
        AppPreferences.getPreferences(context).edit().putBoolean("audio_new_" + key, newValue).apply();
    }

    public static boolean isTransitionCollectionNew(Context context, String key) {
        return AppPreferences.getPreferences(context).getBoolean("transition_collection_new_" + key, false);
    }

    public static void setTransitionCollectionNew(Context context, String key, boolean newValue) {
        AppPreferences.getPreferences(context).edit().putBoolean("transition_collection_new_" + key, newValue).apply();
    }

    public static void setEffectNew(Context context, String key, boolean newValue) {
        AppPreferences.getPreferences(context).edit().putBoolean("effect_new_" + key, newValue).apply();
    }

    /**
     * Unset keys read as true, so a collection shows as new until markAudioEffectSeen stores
     * false.
     */
    public static boolean isAudioEffectNew(Context context, String key) {
        return AppPreferences.getPreferences(context).getBoolean("audio_effect_collection_new_" + key, true);
    }

    public static void markAudioEffectSeen(Context context, String key) {
        AppPreferences.getPreferences(context).edit().putBoolean("audio_effect_collection_new_" + key, false).apply();
    }

    public static boolean isEffectNew(Context context, String key) {
        return AppPreferences.getPreferences(context).getBoolean("effect_new_" + key, true);
    }

    public static void markEffectSeen(Context context, String key) {
        AppPreferences.getPreferences(context).edit().putBoolean("effect_new_" + key, false).apply();
    }

    /**
     * Writes the transition_new_ prefix, which differs from the transition_collection_new_ keys
     * read and written above.
     */
    public static void markTransitionSeen(Context context, String key) {
        AppPreferences.getPreferences(context).edit().putBoolean("transition_new_" + key, false).apply();
    }

    public static boolean isFilterNew(Context context, String key) {
        return AppPreferences.getPreferences(context).getBoolean("filter_new_" + key, true);
    }

    public static void setFilterNew(Context context, String key, boolean newValue) {
        AppPreferences.getPreferences(context).edit().putBoolean("filter_new_" + key, newValue).apply();
    }

    public static boolean isAudioNew(Context context, String key) {
        return AppPreferences.getPreferences(context).getBoolean("audio_new_" + key, true);
    }

    /**
     * When the user's start version equals the local version, the flag is cleared and the count is
     * left alone. Otherwise the flag is raised only when newCount exceeds the stored count, which
     * falls back to defaultCollectionCount. Example: GLITCH with nothing stored reads 18, so
     * newCount 20 stores 20 and marks it new, and a later call with 20 changes nothing. A count
     * that has not grown never clears the flag.
     */
    public static void updateEffectCollection(Context context, String key, int newCount) {
        if (AppPreferences.getUserVideoEffectStartVersion(context) == AppPreferences.getLocalVideoEffectVersion(context)) {
            setEffectNew(context, key, false);
            return;
        }
        if (StoreElementUtils.getEffectCollectionCount(context, key) < newCount) {
            setEffectCollectionCount(context, key, newCount);
            setEffectNew(context, key, true);
        }
    }

    /**
     * Applies the same rule as updateEffectCollection, using the transition versions, count and
     * flag keys.
     */
    public static void updateTransitionCollection(Context context, String key, int newCount) {
        if (AppPreferences.getUserVideoTransitionStartVersion(context) == AppPreferences.getLocalVideoTransitionVersion(context)) {
            setTransitionCollectionNew(context, key, false);
            return;
        }
        if (StoreElementUtils.getTransitionCollectionCount(context, key) < newCount) {
            setTransitionCollectionCount(context, key, newCount);
            setTransitionCollectionNew(context, key, true);
        }
    }

    /**
     * Applies the same rule again, with filter versions and keys.
     */
    public static void updateFilterCollection(Context context, String key, int newCount) {
        if (AppPreferences.getUserFilterStartVersion(context) == AppPreferences.getLocalFilterVersion(context)) {
            StoreElementUtils.setFilterNew(context, key, false);
            return;
        }
        if (StoreElementUtils.getFilterCollectionCount(context, key) < newCount) {
            StoreElementUtils.setFilterCollectionCount(context, key, newCount);
            StoreElementUtils.setFilterNew(context, key, true);
        }
    }

    private static int getFilterCollectionCount(Context context, String key) {
        return AppPreferences.getPreferences(context).getInt("filter_collection_" + key, StoreElementUtils.defaultCollectionCount(key));
    }

    private static void setFilterCollectionCount(Context context, String key, int newCount) {
        AppPreferences.getPreferences(context).edit().putInt("filter_collection_" + key, newCount).apply();
    }

    private static int getEffectCollectionCount(Context context, String key) {
        return AppPreferences.getPreferences(context).getInt("effect_collection_" + key, StoreElementUtils.defaultCollectionCount(key));
    }

    private static void setEffectCollectionCount(Context context, String key, int newCount) {
        AppPreferences.getPreferences(context).edit().putInt("effect_collection_" + key, newCount).apply();
    }

    private static int getTransitionCollectionCount(Context context, String key) {
        return AppPreferences.getPreferences(context).getInt("transition_collection_" + key, StoreElementUtils.defaultCollectionCount(key));
    }

    private static void setTransitionCollectionCount(Context context, String key, int newCount) {
        AppPreferences.getPreferences(context).edit().putInt("transition_collection_" + key, newCount).apply();
    }

    /**
     * Gives starting counts for collections with no stored count; null and unlisted keys give 0,
     * as MAGIC does.
     */
    private static int defaultCollectionCount(String key) {
        if (TextUtils.equals(key, "GLITCH")) {
            return 18;
        }
        if (TextUtils.equals(key, "BEAT")) {
            return 10;
        }
        if (TextUtils.equals(key, "MAGIC")) {
            return 0;
        }
        if (TextUtils.equals(key, "MIRROR")) {
            return 8;
        }
        return 0;
    }

    /**
     * Clears the shared currentName and currentCount.
     */
    public static void reset() {
        StoreElementUtils.currentName = "";
        StoreElementUtils.currentCount = 0;
    }

    /**
     * Skipped entirely, without sorting, when the user's font start version is 0. Every element is
     * cast to FontElement, so the list must hold only fonts. Sorting ascending by order puts the
     * -999 fonts ahead of those with higher order, and since Collections.sort is stable they keep
     * their relative order.
     */
    public static void applyVersionLimits(Context context, List<StoreElement> fonts) {
        int userFontVersion = AppPreferences.getUserFontStartVersion(context);
        if (userFontVersion == 0) {
            return;
        }
        for (StoreElement storeElement : fonts) {
            FontElement fontElement = (FontElement)storeElement;
            if (fontElement.startVersion == 0 || userFontVersion >= fontElement.startVersion) continue;
            // Fonts newer than the user's start version sort to the front
            fontElement.order = -999;
        }
        Comparator<StoreElement> comparator = new Comparator<StoreElement>() {

            @Override
            public int compare(StoreElement o1, StoreElement o2) {
                return ((FontElement)o1).order - ((FontElement)o2).order;
            }
        };
        Collections.sort(fonts, comparator);
    }

    /**
     * The stored album order is a list of sort keys. They are handed out, in list order, to albums
     * whose startVersion is not above the user's top-album start version. On first use the list is
     * created as a shuffled 0..n-1 permutation and saved. Example: stored order [2, 0, 1] for
     * three such albums gives keys 2, 0, 1, so after sorting they appear second, third, first.
     */
    public static void applyOrdering(Context context, List<StoreElement> albums) {
        int localMusicVersion = AppPreferences.getLocalMusicVersion(context);
        int userTopAlbumVersion = AppPreferences.getUserTopAlbumStartVersion(context);
        List<Integer> albumOrder = AppPreferences.getMusicAlbumOrderList(context);
        if (albumOrder == null) {
            albumOrder = StoreElementUtils.shuffledIndices(albums.size());
            AppPreferences.setMusicAlbumOrderList(context, new Gson().toJson(albumOrder));
        }
        boolean isNewer = localMusicVersion > userTopAlbumVersion;
        int orderIdx = 0;
        for (StoreElement album : albums) {
            if (!(album instanceof AlbumCollection)) {
                continue;
            }
            AlbumCollection albumCollection = (AlbumCollection)album;
            // Newer albums take no key from the stored order. isNew needs both a local music
            // version above the user's and an audio-new flag, which reads true until cleared.
            if (albumCollection.startVersion > userTopAlbumVersion) {
                if (albumCollection.startVersion != 0 && userTopAlbumVersion < albumCollection.startVersion) {
                    // Albums newer than the user's start version sort to the front
                    albumCollection.sortOrder = -999;
                    albumCollection.isNew = isNewer && isAudioNew(context, album.getId());
                }
            } else {
                // Albums beyond the end of the stored list keep whatever sortOrder they already
                // had.
                if (orderIdx <= albumOrder.size() - 1) {
                    albumCollection.sortOrder = albumOrder.get(orderIdx++).intValue();
                    // This album still consumes a key but is then pushed behind the others with
                    // 999.
                    if (album.getId().equals("com.jalralin.instashot.album.instashot")) {
                        albumCollection.sortOrder = 999;
                    }
                }
            }
        }
        Comparator<StoreElement> comparator = new Comparator<StoreElement>() {

            @Override
            public int compare(StoreElement first, StoreElement second) {
                boolean firstIsAlbum = first instanceof AlbumCollection;
                boolean secondIsAlbum = second instanceof AlbumCollection;
                if (!firstIsAlbum || !secondIsAlbum) {
                    // Non-album elements sort after albums and keep their relative order.
                    return Boolean.compare(secondIsAlbum, firstIsAlbum);
                }
                return ((AlbumCollection)first).sortOrder - ((AlbumCollection) second).sortOrder;
            }
        };
        Collections.sort(albums, comparator);
    }

    /**
     * A collection whose startVersion is above the stored top-music version blanks the saved order
     * and records that version. The order is rebuilt as a fresh shuffle whenever none is stored or
     * its length differs from the number of musics, so every music then receives one index.
     * Example: three musics with stored [1, 2, 0] get indices 1, 2, 0 and sort to third, first,
     * second.
     */
    public static void applyGroupOrder(Context context, MusicCollection collection) {
        int collectionVersion = collection.startVersion;
        if (collectionVersion > AppPreferences.getLocalTopMusicVersion(context)) {
            AppPreferences.setTopMusicOrderList(context, "");
            AppPreferences.setLocalTopMusicVersion(context, collectionVersion);
        }
        List list = collection.musics;
        List<Integer> ints = AppPreferences.getTopMusicOrderList(context);
        if (ints == null || ints.size() != list.size()) {
            ints = StoreElementUtils.shuffledIndices(list.size());
            AppPreferences.setTopMusicOrderList(context, new Gson().toJson(ints));
        }
        int orderIdx = 0;
        for (int i = 0; i < list.size(); ++i) {
            MusicElement musicElement = (MusicElement) list.get(i);
            if (orderIdx > ints.size() - 1) continue;
            int index = ints.get(orderIdx).intValue();
            musicElement.index = index;
            ++orderIdx;
        }
        Comparator<StoreElement> comparator = new Comparator<StoreElement>() {

            @Override
            public int compare(StoreElement first, StoreElement second) {
                return ((MusicElement)first).index - ((MusicElement)second).index;
            }
        };
        Collections.sort(list, comparator);
    }

    /**
     * Returns 0..count-1 in random order; a count of 0 or less yields an empty list.
     */
    public static List<Integer> shuffledIndices(int count) {
        ArrayList<Integer> indices = new ArrayList<Integer>();
        for (int i = 0; i < count; ++i) {
            indices.add(i);
        }
        Collections.shuffle(indices);
        return indices;
    }

    /**
     * The stored list maps each display slot to an original filter ordinal, so each filter's
     * position is the slot that holds its ordinal. When filters outnumber the stored entries, the
     * missing ordinals are appended and saved, so new filters land at the end in their original
     * order. A shorter filters list leaves the stored list untouched.
     */
    public static void applyPositionOrder(Context context, List<StoreElement> filters) {
        List<Integer> positions = AppPreferences.getFilterOrderList(context);
        if (positions == null) {
            positions = StoreElementUtils.buildInitialOrder(context, filters);
            AppPreferences.setFilterOrderList(context, new Gson().toJson(positions));
        } else if (filters.size() > positions.size()) {
            int i = positions.size();
            while (i < filters.size()) {
                positions.add(i);
                ++i;
            }
            AppPreferences.setFilterOrderList(context, new Gson().toJson(positions));
        }
        int ordinal = 0;
        for (StoreElement store : filters) {
            if (store instanceof FilterStoreElement) {
                FilterStoreElement filter = (FilterStoreElement)store;
                // ordinal counts only FilterStoreElement items. Example: positions [0, 3, 1, 2]
                // give ordinals 0 to 3 the positions 0, 2, 3, 1, so the sorted order is 0, 3, 1,
                // 2. An ordinal absent from the list gets -1 and sorts first.
                filter.position = positions.indexOf(ordinal++);
            }
        }
        Comparator<StoreElement> comparator2 = new Comparator<StoreElement>() {

            @Override
            public int compare(StoreElement first, StoreElement second) {
                boolean firstIsFilter = first instanceof FilterStoreElement;
                boolean secondIsFilter = second instanceof FilterStoreElement;
                if (!firstIsFilter || !secondIsFilter) {
                    // Non-filter elements sort after filters and keep their relative order.
                    return Boolean.compare(secondIsFilter, firstIsFilter);
                }
                return ((FilterStoreElement)first).position - ((FilterStoreElement) second).position;
            }
        };
        Collections.sort(filters, comparator2);
    }

    /**
     * Index 0 is never put into either group but is always placed in the result, even for an empty
     * list. Items with active type 0 count as free and all others as pro.
     */
    private static List<Integer> buildInitialOrder(Context context, List<StoreElement> filters) {
        ArrayList<Integer> positions = new ArrayList<Integer>();
        ArrayList<Integer> free = new ArrayList<Integer>();
        ArrayList<Integer> pro = new ArrayList<Integer>();
        for (int i = 1; i < filters.size(); ++i) {
            if (filters.get(i).getActiveType() == 0) {
                free.add(i);
                continue;
            }
            pro.add(i);
        }
        boolean userFilterStartVersionInvalid = PurchasePrefs.isProSubscribed(context) && AppPreferences.getUserFilterStartVersion(context) < 2;
        // Pro subscribers whose filter start version is below 2 get the pro indices first in list
        // order, then 0, then the free ones, with no shuffling.
        if (userFilterStartVersionInvalid) {
            positions.addAll(pro);
            positions.add(0);
            positions.addAll(free);
        } else {
            // Keep index 0 first, then interleave shuffled pro and free entries
            positions.add(0);
            Collections.shuffle(free);
            Collections.shuffle(pro);
            // Example: shuffled pro [5, 3] and free [2, 4, 1] give [0, 5, 2, 3, 4, 1]. Once the
            // shorter group runs out, the rest of the longer one follows.
            int max = Math.max(pro.size(), free.size());
            for (int i = 0; i < max; ++i) {
                if (i < pro.size()) {
                    positions.add(pro.get(i));
                }
                if (i >= free.size()) continue;
                positions.add(free.get(i));
            }
        }
        return positions;
    }
}
