/*
 * Builds the album store list. applyProfile reads a profile array whose first entry is a version
 * header and whose later entries are album packs or a music collection. When no album appears, it
 * falls back to the bundled album packs. It then orders the albums, appends the music collection
 * last and posts the result to the handler. loadLocalElements parses the bundled resource with the
 * same header handling, so either source can set the stored music version and the start version.
 */
package com.jalralin.instashot.store.client;

import android.content.Context;
import android.os.Handler;

import com.jalralin.baseutils.io.stream.StreamReader;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.StoreElementUtils;
import com.jalralin.instashot.store.element.AlbumCollection;
import com.jalralin.instashot.store.element.MusicCollection;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.utils.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumStoreClient extends AbstractStoreClient {
    AlbumStoreClient(Context context, Handler handler) {
        super(context, handler);
        cachePath = AppUtils.getSoundDirectory(context);
    }

    @Override
    void applyProfile(JSONArray array) {
        MusicCollection cloudCollection = null;
        List<StoreElement> elements = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                // Index 0 is only a header. Its version seeds the start version once, while that
                // is still -1. It raises the stored music version and marks new server music only
                // when it is higher: for example, stored 3 with header 4 stores 4 and sets the
                // flag, while header 3 changes nothing.
                if (i == 0) {
                    if (jsonObject.has("version")) {
                        int newMusicVersion = jsonObject.optInt("version", -1);
                        int localMusicVersion = AppPreferences.getLocalMusicVersion(context);
                        if (AppPreferences.getUserTopAlbumStartVersion(context) == -1) {
                            AppPreferences.setUserTopAlbumStartVersion(context, newMusicVersion);
                        }
                        if (localMusicVersion < newMusicVersion) {
                            AppPreferences.setLocalMusicVersion(context, newMusicVersion);
                            AppPreferences.setServerMusicNew(context, true);
                        }
                    }
                    continue;
                }
                int sourceType = jsonObject.optInt("sourceType", -1);
                if (sourceType == 0) {
                    elements.add(new AlbumCollection(context, jsonObject));
                } else if (sourceType == 5) {
                    cloudCollection = new MusicCollection(context, jsonObject);
                }
            }
        }

        // Without albums in the profile, fall back to the bundled album packs
        if (elements.size() == 0) {
            // The start version is seeded with 2 before the bundled file is read, so the bundled
            // header's own start-version branch finds it set and skips it.
            if (AppPreferences.getUserTopAlbumStartVersion(context) == -1) {
                AppPreferences.setUserTopAlbumStartVersion(context, 2);
            }
            List<StoreElement> storeElements = loadLocalElements();
            // When the bundled list ends with a music collection, that collection is taken out so
            // it can be appended after ordering; otherwise cloudCollection is cleared and no
            // collection ends the list.
            StoreElement lastElement = storeElements.get(storeElements.size() - 1);
            if (lastElement instanceof MusicCollection) {
                cloudCollection = (MusicCollection) lastElement;
                storeElements.remove(storeElements.size() - 1);
            } else {
                cloudCollection = null;
            }
            elements.addAll(storeElements);
        }
        // Only the albums are ordered; the collection is added afterwards so it stays last.
        StoreElementUtils.applyOrdering(context, elements);

        if (cloudCollection != null) {
            StoreElementUtils.applyGroupOrder(context, cloudCollection);
            elements.add(cloudCollection);
        }
        // The message uses what 1 and arg1 5, and the list travels as the message object.
        handler.obtainMessage(1, 5, -1, elements).sendToTarget();
    }

    @Override
    List<StoreElement> loadLocalElements() {
        List<StoreElement> localElements = new ArrayList<>();
        try {
            String source = StreamReader.readString(context.getResources().openRawResource(R.raw.local_album_packs),
                    "utf-8");
            JSONArray jsonArray = new JSONArray(source);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (i == 0) {
                    if (jsonObject.has("version")) {
                        int newMusicVersion = jsonObject.optInt("version", -1);
                        int localMusicVersion = AppPreferences.getLocalMusicVersion(context);
                        if (AppPreferences.getUserTopAlbumStartVersion(context) == -1) {
                            AppPreferences.setUserTopAlbumStartVersion(context, newMusicVersion);
                        }
                        if (localMusicVersion < newMusicVersion) {
                            AppPreferences.setLocalMusicVersion(context, newMusicVersion);
                            AppPreferences.setServerMusicNew(context, true);
                        }
                    }
                    continue;
                }
                // Unlike applyProfile, every entry that is not sourceType 5 becomes an album,
                // including entries with no sourceType.
                int sourceType = jsonObject.optInt("sourceType", -1);
                if (sourceType == 5) {
                    localElements.add(new MusicCollection(context, jsonObject));
                } else {
                    localElements.add(new AlbumCollection(context, jsonObject));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return localElements;
    }
}
