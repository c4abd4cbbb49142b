/*
 * Builds the font store. applyProfile parses the profile into a catalog of font collections and
 * single fonts, and files single fonts into per-tag class lists. It also gathers a second list of
 * fonts present on disk, plus imported and bundled fonts, and posts both lists to the handler.
 * Helper methods turn imported paths and recent-font records into FontElements built from
 * synthetic JSON, pruning stored entries whose files are gone. addFont prepends to sourceElements,
 * and getElements re-sorts that list.
 */
package com.jalralin.instashot.store.client;

import android.content.Context;
import android.os.Handler;

import com.jalralin.baseutils.io.stream.StreamReader;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.constant.FontClassRegistry;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.StoreElementUtils;
import com.jalralin.instashot.store.billing.PurchasePrefs;
import com.jalralin.instashot.store.element.FontCollection;
import com.jalralin.instashot.store.element.FontElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.LanguageSorter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FontStoreClient extends AbstractStoreClient {
    private final String logTag = "OnlineFontClient";
    /**
     * Keyed by class name, in the sorted order set by applyProfile; each value gathers the single
     * fonts tagged with that key.
     */
    private Map<String, List<StoreElement>> fontClassMap;
    /**
     * Names from FontClassRegistry.SUPPORTED_FONTS; a recent-font path listed here is kept even
     * when no file exists.
     */
    private List<String> fontClassNames;

    FontStoreClient(Context context, Handler handler) {
        super(context, handler);
        fontClassMap = new LinkedHashMap<>();
        cachePath = AppUtils.getFontStoreDirectory(context);
        fontClassNames = Arrays.asList(FontClassRegistry.SUPPORTED_FONTS);
    }

    /**
     * Wraps an imported font path as a single-font entry with fixed defaults. The path serves as
     * id and source, and a name derived from it by getBaseName serves as title and fontName.
     */
    private StoreElement createFontElement(String source) throws JSONException {
        String name = StringUtils.getBaseName(File.separator, source, ".");
        JSONObject jsonObject = new JSONObject()
                .put("sourceType", 3)
                .put("type", 1)
                .put("activeType", 0)
                .put("startVersion", 1)
                .put("copyright", false)
                .put("fontId", source)
                .put("title", name)
                .put("fontName", name)
                .put("sourceURL", source);
        return new FontElement(context, jsonObject);
    }

    private StoreElement createNamedFontElement(String cloudFont, String localFont) throws JSONException {
        // An empty stored name falls back to the name derived from the path, as for imported
        // fonts.
        if (localFont.isEmpty()) {
            localFont = StringUtils.getBaseName(File.separator, cloudFont, ".");
        }
        JSONObject jsonObject = new JSONObject()
                .put("sourceType", 3)
                .put("type", 1)
                .put("activeType", 0)
                .put("startVersion", 1)
                .put("copyright", false)
                .put("fontId", cloudFont)
                .put("title", localFont)
                .put("fontName", localFont)
                .put("sourceURL", cloudFont);
        return new FontElement(context, jsonObject);
    }


    /**
     * 加载添加过的本地字体
     */
    private List<StoreElement> loadSavedFonts() {
        List<StoreElement> savedFonts = new ArrayList<>();
        // Paths whose file no longer exists are removed through the iterator, and the pruned list
        // is saved back so they are not checked again. A null list leads to no save.
        List<String> importFontPaths = AppPreferences.getImportFontPaths(context);
        if (importFontPaths != null) {
            Iterator<String> iterator = importFontPaths.iterator();
            String source;
            while (iterator.hasNext()) {
                source = iterator.next();
                if (FileUtils.isExistingFile(source)) {
                    try {
                        savedFonts.add(createFontElement(source));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    iterator.remove();
                }
            }

            AppPreferences.setImportFontPaths(context, importFontPaths);
        }
        return savedFonts;
    }

    /**
     * 加载列表缓存下载过的在线字体
     */
    public List<StoreElement> loadCachedFontElements() {
        List<StoreElement> cachedFonts = new ArrayList<>();
        // A record survives if rf2 is an existing file or a supported font name. Other records are
        // removed, and the pruned list is written back.
        List<FontElement.ReferenceFile> fonts = AppPreferences.getRecentFonts(context);
        if (fonts != null) {
            Iterator<FontElement.ReferenceFile> iterator = fonts.iterator();
            while (iterator.hasNext()) {
                FontElement.ReferenceFile file = iterator.next();
                if (FileUtils.isExistingFile(file.rf2) || isSupportedFont(file.rf2)) {
                    try {
                        cachedFonts.add(createNamedFontElement(file.rf2, file.rf1));
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                } else {
                    iterator.remove();
                }
            }
            AppPreferences.setRecentFonts(context, fonts);
        }
        // Reversed so the last stored record comes first.
        Collections.reverse(cachedFonts);
        return cachedFonts;
    }

    public void addFont(String keyPath) {
        try {
            StoreElement element = createFontElement(keyPath);
            // An element already present, judged by equals, is not added twice; a new one goes to
            // index 0.
            if (!sourceElements.contains(element)) {
                sourceElements.add(0, element);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    List<StoreElement> getElements() {
        // Sorts the shared list in place, so callers and later reads see it in descending unlock
        // time.
        Collections.sort(sourceElements, orderComparator);
        return super.getElements();
    }

    @Override
    void applyProfile(JSONArray array) {
        // Without a profile nothing is posted, and fontClassMap keeps its previous contents.
        if (array == null) {
            AppLog.logError(logTag, "Profile Not Configured Font store");
            return;
        }
        List<StoreElement> elements = new ArrayList<>();
        List<StoreElement> localElements = new ArrayList<>();
        // Cleared before parsing, so class lists from a previous call are not reused.
        fontClassMap.clear();

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (i == 0) {
                if (object.has("version")) {
                    int version = object.optInt("version", -1);
                    int lastLocalVersion = AppPreferences.getLocalFontVersion(context);
                    if (AppPreferences.getUserFontStartVersion(context) == -1) {
                        AppPreferences.setUserFontStartVersion(context, version);
                    }
                    // The stored font version is only ever raised. For example, stored 6 with
                    // header 7 stores 7 and marks new server fonts, while header 6 leaves both
                    // untouched.
                    if (lastLocalVersion < version) {
                        AppPreferences.setLocalFontVersion(context, version);
                        AppPreferences.setServerFontNew(context, true);
                    }
                }

                if (object.has("classMap")) {
                    JSONArray array1 = object.optJSONArray("classMap");
                    List<String> keyNames = new ArrayList<>();
                    for (int j = 0; j < array1.length(); j++) {
                        keyNames.add(array1.optString(j));
                    }
                    // Keys are sorted before insertion because the LinkedHashMap keeps insertion
                    // order, and that order is what getFontClassMap exposes.
                    LanguageSorter.sortByLanguage(keyNames);
                    for (String key : keyNames) {
                        fontClassMap.put(key, new ArrayList<StoreElement>());
                    }
                }
                continue;
            }
            int sourceType = object.optInt("sourceType", -1);
            if (sourceType == 0) {
                FontCollection downloaded = new FontCollection(context, object);
                elements.add(downloaded);
                // Each font in a collection whose file exists locally is listed once as local.
                // Such a font with activeType 1 has its purchase flag set to false.
                for (FontElement fontElement : downloaded.fonts) {
                    if (!localElements.contains(fontElement)
                            && FileUtils.isExistingFile(fontElement.getLocalPath())) {
                        localElements.add(fontElement);
                        if (fontElement.activeType == 1) {
                            PurchasePrefs.setFlag(context, fontElement.getId(), false);
                        }
                    }
                }
            } else if (sourceType == 3) {
                FontElement fontElement = new FontElement(context, object);
                elements.add(fontElement);
                // Tags without a matching class from classMap are ignored, so a font joins only
                // the classes declared in the header.
                for (String tag : fontElement.tags) {
                    List<StoreElement> elementList = fontClassMap.get(tag);
                    if (elementList != null) {
                        elementList.add(fontElement);
                    }
                }
                if (!localElements.contains(fontElement)
                        && FileUtils.isExistingFile(fontElement.getLocalPath())) {
                    localElements.add(fontElement);
                    if (fontElement.activeType == 1) {
                        PurchasePrefs.setFlag(context, fontElement.getId(), false);
                    }
                }
            }
        }
        // Imported fonts join before the sort. The bundled fonts are appended after it, so they
        // stay last and in file order.
        localElements.addAll(loadSavedFonts());
        Collections.sort(localElements, orderComparator);
        StoreElementUtils.applyVersionLimits(context, elements);
        localElements.addAll(loadLocalElements());
        // what 2 carries the local list and what 1 carries the catalog, both with arg1 3.
        handler.obtainMessage(2, 3, -1, localElements).sendToTarget();
        handler.obtainMessage(1, 3, -1, elements).sendToTarget();
    }

    @Override
    List<StoreElement> loadLocalElements() {
        List<StoreElement> localElements = new ArrayList<>();
        try {
            String source = StreamReader.readString(context.getResources().openRawResource(R.raw.local_font_packs), "utf-8");
            JSONArray jsonArray = new JSONArray(source);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                // Each bundled font gets a store time of minus its index (0, -1, -2 and so on), so
                // earlier entries in the file get larger values.
                AppPreferences.setDownloadStoreTime(context, object.optString("fontId"), -i);
                localElements.add(new FontElement(context, object));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return localElements;
    }

    /**
     * Matches the exact string only, not a path suffix.
     */
    private boolean isSupportedFont(String keyPath) {
        return fontClassNames.contains(keyPath);
    }


    public Map<String, List<StoreElement>> getFontClassMap() {
        return fontClassMap;
    }
}
