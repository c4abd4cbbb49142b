/*
 * Stores the project's emoji items as a JSON array string and parses it back into EmojiItem
 * objects, each supplied by a registered creator given the context.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.EmojiItem;
import com.jalralin.workspace.BaseInstanceCreator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class EmojiConfig extends BaseProfileConfig {

    public EmojiConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        super.createGson(context);
        return gsonBuilder.registerTypeAdapter(EmojiItem.class, new BaseInstanceCreator<EmojiItem>(context) {
            @Override
            public EmojiItem createInstance(Type type) {
                return new EmojiItem(context);
            }
        }).create();
    }

    /**
     * There is no emoji migration, but BaseProjectProfile.upgrade calls this, so the method has to
     * stay.
     */
    public void upgrade(BaseProjectProfile profile, int oldVersion, int newVersion) {

    }

    public List<EmojiItem> getEmojis() {
        try {
            // Returns null when mConfigJson is null or when parsing fails.
            return gson.fromJson(mConfigJson, new TypeToken<List<EmojiItem>>() {}.getType());
        } catch (Throwable w) {
            w.printStackTrace();
        }
        return null;
    }
}
