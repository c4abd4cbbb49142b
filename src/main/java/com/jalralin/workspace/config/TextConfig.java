/*
 * Stores the project's text items as a JSON array string and rebuilds TextItem objects from it.
 * For versions below 37, upgrade rewrites each item so that it carries a full TextStyle under
 * TI_9, colored from its TI_2 value.
 */
package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.graphicproc.entity.TextStyle;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.workspace.BaseInstanceCreator;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class TextConfig extends BaseProfileConfig {

    public TextConfig(Context context) {
        super(context);
    }

    @Override
    protected Gson createGson(Context context) {
        super.createGson(context);
        return gsonBuilder.registerTypeAdapter(TextItem.class, new BaseInstanceCreator<TextItem>(context) {
            @Override
            public TextItem createInstance(Type type) {
                return new TextItem(context);
            }
        }).create();
    }

    public void upgrade(BaseProjectProfile profile, int oldVersion, int newVersion) {
        if (mConfigJson == null) {
            AppLog.logError("TextConfig", "onUpgrade: mConfigJson is null");
            return;
        }
        // Move the text color into a default text style
        if (oldVersion < 37) {
            JsonArray textJsonArray = gson.fromJson(mConfigJson, JsonArray.class);
            for (int i = 0; i < textJsonArray.size(); i++) {
                JsonElement textItemJsonElement = textJsonArray.get(i);
                JsonObject textItemJsonObject = textItemJsonElement.getAsJsonObject();
                JsonElement textColor = textItemJsonObject.get("TI_2");
                JsonElement textElementJsonObject = textItemJsonObject.get("TI_9");
                JsonElement textBorderJsonObject = textItemJsonObject.get("BOI_4");
                // An existing BOI_4 is replaced by the pixel value DimensionUtils.dpToPx returns
                // for 25 dp. Items without BOI_4 still lack it afterwards.
                if (textBorderJsonObject != null) {
                    textItemJsonObject.remove("BOI_4");
                    textItemJsonObject.addProperty("BOI_4", Integer.valueOf(DimensionUtils.dpToPx(context, 25.0F)));
                }
                // Only items lacking TI_9 are changed. A default style is added, and every slot of
                // its TP_8 array is set to the item's TI_2 color; for color c, a two-slot array
                // becomes [c, c]. Items that already have TI_9 keep it unchanged.
                if (textElementJsonObject == null) { // Create the default value
                    textItemJsonObject.add("TI_9", createDefaultTextElement());
                    if (textItemJsonObject.get("TI_9") != null && textItemJsonObject.get("TI_9").isJsonObject()) {
                        JsonObject jsonObject = textItemJsonObject.get("TI_9").getAsJsonObject();
                        JsonArray textColorJsonArray = jsonObject.get("TP_8").getAsJsonArray();
                        for (int j = 0; j < textColorJsonArray.size(); j++) {
                            textColorJsonArray.set(j, textColor);
                        }
                    }
                }
            }
            // mConfigJson is replaced only after every item has been processed.
            mConfigJson = textJsonArray.toString();
            AppLog.logError("TextConfig", "upgrade: textColor");
        }
    }

    /**
     * Serializes a reset TextStyle with this config's Gson and parses it back into a JSON tree, so
     * it uses the same field names and exclusions as the rest of the stored JSON.
     */
    private JsonElement createDefaultTextElement() {
        TextStyle textStyle = new TextStyle();
        textStyle.reset();
        return new JsonParser().parse(gson.toJson(textStyle));
    }

    public List<TextItem> getTextItems() {
        try {
            // Returns null for a null mConfigJson or when parsing fails.
            return gson.fromJson(mConfigJson, new TypeToken<List<TextItem>>() {
            }.getType());
        } catch (Throwable w) {
            w.printStackTrace();
        }
        return null;
    }
}
