package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.AnimationItem;
import com.jalralin.workspace.BaseInstanceCreator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The draft's animated stickers, kept as the JSON of their list.
 */
public class AnimationConfig extends BaseProfileConfig {

    public AnimationConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        super.createGson(context);
        // AnimationItem needs a context, so Gson builds each one through new AnimationItem(context).
        return gsonBuilder.registerTypeAdapter(AnimationItem.class, new BaseInstanceCreator<AnimationItem>(context) {
            @Override
            public AnimationItem createInstance(Type type) {
                return new AnimationItem(context);
            }
        }).create();
    }

    /**
     * Animation JSON has no format migration in any version.
     */
    public void upgrade(BaseProjectProfile profile, int oldVersion, int newVersion) {

    }

    /**
     * Never returns null (VideoWorkspace goes through the list): a draft without animation items,
     * or one whose JSON cannot be parsed, gives an empty list.
     */
    public List<AnimationItem> parse() {
        List<AnimationItem> items = null;
        try {
            items = gson.fromJson(mConfigJson, new TypeToken<List<AnimationItem>>() {
            }.getType());
        } catch (Throwable w) {
            w.printStackTrace();
        }
        return items != null ? items : new ArrayList<AnimationItem>();
    }
}
