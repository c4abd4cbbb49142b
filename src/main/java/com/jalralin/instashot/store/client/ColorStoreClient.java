/*
 * Builds the color store list only from the bundled color packs. loadLocalElements reads each pack
 * and, by its colorType, expands it into one ShapeElement per solid color or per gradient.
 * applyProfile posts that list twice to the handler without reading the profile.
 * filterByColorStyle later selects from sourceElements by style name.
 */
package com.jalralin.instashot.store.client;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;

import com.jalralin.baseutils.io.stream.StreamReader;
import com.jalralin.instashot.R;
import com.jalralin.instashot.store.element.ShapeElement;
import com.jalralin.instashot.store.element.StoreElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorStoreClient extends AbstractStoreClient {
    ColorStoreClient(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    void applyProfile(JSONArray array) {
        // The profile array is ignored; both messages, what 2 then what 1, carry the same list
        // instance.
        List<StoreElement> allElements = new ArrayList<>();
        allElements.addAll(loadLocalElements());
        handler.obtainMessage(2, 8, -1, allElements).sendToTarget();
        handler.obtainMessage(1, 8, -1, allElements).sendToTarget();
    }

    private void parseSolidColors(List<StoreElement> allElements, JSONObject jsonObject) {
        String id = jsonObject.optString("id");
        String colorStyle = jsonObject.optString("colorStyle");
        int startVersion = jsonObject.optInt("startVersion");
        int activeType = jsonObject.optInt("activeType");
        int colorType = jsonObject.optInt("colorType");
        JSONArray colorArray = jsonObject.optJSONArray("colors");
        ShapeElement shapeElement;
        int i = 0;
        try {
            // Each color string yields one element whose two stops are the same parsed color at
            // angle 0, so a solid swatch is stored as a flat gradient. A JSON error ends the loop
            // but keeps the elements already added.
            for (; i < colorArray.length(); i++) {
                String textColor = colorArray.getString(i);
                shapeElement = new ShapeElement(context, startVersion, id, colorStyle, activeType, colorType, new int[]{Color.parseColor(textColor), Color.parseColor(textColor)}, 0);
                allElements.add(shapeElement);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    private void parseGradientColors(List<StoreElement> allElements, JSONObject jsonObject) {
        String id = jsonObject.optString("id");
        String colorStyle = jsonObject.optString("colorStyle");
        int startVersion = jsonObject.optInt("startVersion");
        int activeType = jsonObject.optInt("activeType");
        int colorType = jsonObject.optInt("colorType");
        JSONArray colorArray = jsonObject.optJSONArray("colors");
        try {
            for (int i = 0; i < colorArray.length(); i++) {
                JSONObject typeObject = colorArray.getJSONObject(i);
                int angle = typeObject.optInt("angle");
                JSONArray array = typeObject.getJSONArray("values");
                int[] values = new int[array.length()];

                // A value that cannot be read as a string leaves its slot at the int default 0,
                // and the rest of the gradient is still built. For example, three values with the
                // middle one unreadable give {c0, 0, c2}.
                for (int j = 0; j < values.length; j++) {
                    try {
                        values[j] = Color.parseColor(array.getString(j));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                allElements.add(new ShapeElement(context, startVersion, id, colorStyle, activeType, colorType, values, angle));
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    @Override
    List<StoreElement> loadLocalElements() {
        List<StoreElement> localElements = new ArrayList<>();
        try {
            String source = StreamReader.readString(context.getResources().openRawResource(
                    R.raw.local_color_packs), "utf-8");
            JSONArray jsonArray = new JSONArray(source);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                int colorType = object.optInt("colorType");
                object.optString("id");
                // Packs with a colorType other than 0 or 1 add nothing.
                if (colorType == 0) {
                    parseSolidColors(localElements, object);
                } else if (colorType == 1) {
                    parseGradientColors(localElements, object);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return localElements;
    }

    public List<ShapeElement> filterByColorStyle(String styleTitle) {
        List<ShapeElement> styleColors = new ArrayList<>();
        // Every source element is cast to ShapeElement, so sourceElements must hold only this
        // client's elements. TextUtils.equals on name also matches when both values are null.
        for (int i = 0; i < sourceElements.size(); i++) {
            ShapeElement element = (ShapeElement) sourceElements.get(i);
            if (TextUtils.equals(styleTitle, element.name)) {
                styleColors.add(element);
            }
        }
        return styleColors;
    }
}
