/*
 * Stores the project's sticker items as a JSON array string and rebuilds StickerItem objects from
 * it, each supplied by a registered creator that passes the context.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.workspace.BaseInstanceCreator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class StickerConfig extends BaseProfileConfig {

    public StickerConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        super.createGson(context);
        return gsonBuilder.registerTypeAdapter(StickerItem.class, new BaseInstanceCreator<StickerItem>(context) {
            @Override
            public StickerItem createInstance(Type type) {
                return new StickerItem(context);
            }
        }).create();
    }

    /**
     * Stickers need no migration; the empty body keeps the call from BaseProjectProfile.upgrade
     * harmless.
     */
    public void upgrade(BaseProjectProfile profile, int oldVersion, int newVersion) {

    }

    public List<StickerItem> getStickers() {
        try {
            // Yields null for a null mConfigJson; parse errors are printed and also give null.
            return gson.fromJson(mConfigJson, new TypeToken<List<StickerItem>>() {
            }.getType());
        } catch (Throwable w) {
            w.printStackTrace();
        }
        return null;
    }

}
