/*
 * Parses one font entry from store JSON: ids, URLs, numeric type and activation fields, a
 * SalePage, and a tag list taken from the "class" array. The unlock time comes from AppPreferences
 * keyed by fontId. The local path is either the source URL itself or a file in the font store
 * directory, depending on type. Equality uses fontId plus sourceUrl.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FontElement extends StoreElement {

    /**
     * Pair of file names mapped by Gson from the "RF_2" and "RF_1" keys.
     */
    public static class ReferenceFile {
        @SerializedName("RF_2")
        public String rf2;
        @SerializedName("RF_1")
        public String rf1;

        public ReferenceFile(String rf2, String rf1) {
            this.rf2 = rf2;
            this.rf1 = rf1;
        }

        @Override
        public boolean equals(Object obj) {
            // Only rf2 takes part in equality, and rf1 is ignored.
            if (obj instanceof ReferenceFile) {
                return rf2.equals(((ReferenceFile) obj).rf2);
            }
            return false;
        }
    }

    public SalePage salePage;
    public String fontId;

    public String sourceUrl;

    public String fontName;
    public String title;
    public String unlockIconUrl;
    public String licenseUrl;

    public int startVersion;
    public int order;
    public int activeType;
    public int sourceType;
    public int type;
    public boolean copyright;
    public List<String> tags = new ArrayList<>();

    public FontElement(Context context, JSONObject json) {
        super(context);
        // Missing numeric keys default to -1 for sourceType and startVersion, and to 0 for type,
        // activeType and order.
        sourceType = json.optInt("sourceType", -1);
        type = json.optInt("type", 0);
        activeType = json.optInt("activeType", 0);
        startVersion = json.optInt("startVersion", -1);

        copyright = json.optBoolean("copyright", false);
        fontId = json.optString("fontId", null);

        title = json.optString("title", null);
        fontName = json.optString("fontName", null);
        sourceUrl = json.optString("sourceURL", null);

        licenseUrl = json.optString("licenseURL", null);
        // A SalePage is always constructed, even when "salePage" is absent and optJSONObject
        // yields null.
        salePage = new SalePage(context, json.optJSONObject("salePage"));

        unlockIconUrl = json.optString("unlockIconUrl", null);
        order = json.optInt("order", 0);
        parseClasses(json);

        // Falls back to the sale page's title only when the JSON gave no "title".
        if (title == null && salePage != null) {
            title = salePage.getTitle();
        }
    }

    private void parseClasses(JSONObject json) {
        // Clears the list first, so repeated calls replace the tags instead of appending. Each
        // array entry is read with optString.
        tags.clear();
        JSONArray items = json.optJSONArray("class");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                tags.add(items.optString(i));
            }
        }
    }

    @Override
    public String getId() {
        return fontId;
    }

    @Override
    String getDefaultDirectory(Context context) {
        return AppUtils.getFontStoreDirectory(context);
    }

    @Override
    public int getType() {
        return sourceType;
    }

    @Override
    public String getSourceUrl() {
        return sourceUrl;
    }

    @Override
    public long getUnlockTime() {
        // Reads the stored download time for this fontId from AppPreferences.
        return AppPreferences.getDownloadStoreTime(appContext, fontId);
    }

    @Override
    public String getLocalPath() {
        // type 1 uses the source URL itself as the path
        if (type == 1) {
            return sourceUrl;
        }
        // Any type other than 1 resolves to the font store directory plus the file name of
        // sourceUrl.
        return super.getLocalPath();
    }

    @Override
    public int getActiveType() {
        return activeType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof FontElement)) return false;
        FontElement element = (FontElement) obj;
        // Both fields must match, compared null-safely with TextUtils.equals.
        return TextUtils.equals(fontId, element.fontId)
                && TextUtils.equals(sourceUrl, element.sourceUrl);
    }

    @Override
    public int hashCode() {
        // Hashes only sourceUrl. This stays consistent with equals, because equal elements always
        // share sourceUrl.
        return sourceUrl.hashCode();
    }
}
