/*
 * Runs the font picker for the current text item. The presenter registers with OnlineStoreClient
 * in its constructor and unregisters in onDestroy, receiving list and element updates in between.
 * fontElements holds either the store's full font list (tab 1) or the locally cached list (tab 0).
 * It is pushed to ThemeView with the current text item's font highlighted by matching local paths.
 * A font picked by position, by a store update, or by explicit path is written to AppPreferences
 * and set as the text item's font name and typeface.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.FontUtils;
import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.client.FontStoreClient;
import com.jalralin.instashot.store.client.OnlineStoreClient;
import com.jalralin.instashot.store.client.StoreElementListener;
import com.jalralin.instashot.store.element.FontElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.view.ThemeView;

import java.util.ArrayList;
import java.util.List;

public class VideoTextFontPresenter extends BasePresenter<ThemeView> implements StoreElementListener {
    private List<StoreElement> fontElements = new ArrayList<>();
    private OnlineStoreClient storeManager;
    private GraphicItemManager itemManager;
    private FontStoreClient fontStore;
    /**
     * 1 shows the full store list and 0 the cached list; onListUpdated uses it to choose which
     * list to keep.
     */
    private int currentTab = 1;

    public VideoTextFontPresenter(ThemeView view) {
        super(view);
        storeManager = OnlineStoreClient.getInstance();
        storeManager.addDataListener(this);
        // Type 3 is used throughout for fonts; this category is cast to FontStoreClient.
        fontStore = (FontStoreClient) storeManager.getCategory(3);
        itemManager = GraphicItemManager.getInstance(mContext);
    }

    @Override
    public void onCreate(Intent intent, Bundle cache, Bundle savedState) {
        super.onCreate(intent, cache, savedState);

        // loadFontsByType only acts on 0 or 1, so any other stored tab leaves the initial empty
        // list.
        int selectedTab = AppPreferences.getFontSelectedTab(mContext);
        loadFontsByType(selectedTab);
        refreshFonts();

        mView.selectTheme(selectedTab);
        mView.setState(mView.getSelectedIndex());

        // Re-request the store config when a font file is missing locally
        for (StoreElement element : fontElements) {
            // Every element is cast to FontElement; one missing type-3 file is enough to force a
            // config request.
            if (((FontElement) element).type == 3
                    && !FileUtils.exists(element.getLocalPath())) {
                storeManager.forceRequestConfig();
                break;
            }
        }
    }

    @Override
    public void onElementUpdated(StoreElement element) {
        if (element.isFont()) {
            applyFont(element);
            // indexOfFont gives -1 when the updated font is not in the current list.
            mView.setProgress(indexOfFont(element.getLocalPath()));
            mView.scrollToTheme(1);
        }

    }

    @Override
    public void onListUpdated(int type, List<StoreElement> elements) {
        if (type == 3) {
            // On the cached tab the incoming list is ignored and the cache is reloaded instead.
            fontElements = currentTab == 0 ? fontStore.loadCachedFontElements() : elements;
            refreshFonts();
        }
    }

    private void refreshFonts() {
        mView.showThemes(fontElements);
        TextItem item = itemManager.getCurrentTextItem();
        if (item != null) {
            String fontName = item.getFontName();
            // The text item's font name holds a path, as set by setFontNameAndSave, so it is
            // matched against local paths.
            if (!TextUtils.isEmpty(fontName)) {
                mView.setProgress(indexOfFont(fontName));
            }
        }
    }

    private int indexOfFont(String fontPath) {
        for (int i = 0; i < fontElements.size(); i++) {
            // TextUtils.equals counts two nulls as equal, so a null path can match an element with
            // no local path.
            if (TextUtils.equals(fontPath, fontElements.get(i).getLocalPath())) {
                return i;
            }
        }
        return -1;
    }

    public void selectFont(int position) {
        // Out-of-range positions are ignored without touching the view.
        if (position < 0 || position >= fontElements.size()) {
            return;
        }
        StoreElement element = fontElements.get(position);
        applyFont(element);
        mView.setProgress(position);
        mView.scrollToTheme(1);
    }

    public void loadFonts(String path, String title) {
        // Switches to the full store list without updating currentTab.
        fontElements = storeManager.getAllElements(3);
        applyFontPath(path, title);
        mView.showThemes(fontElements);
        int index = indexOfFont(path);
        mView.setProgress(index);
        mView.setState(index);
        mView.scrollToTheme(1);
    }

    private void applyFont(StoreElement element) {
        TextItem item = itemManager.getCurrentTextItem();
        // Preferences are only written when a text item is selected, unlike applyFontPath, which
        // writes them in every case.
        if (item != null && element.isFont()) {
            FontElement fontElement = element.asFont();
            String path = fontElement.getLocalPath();
            AppPreferences.setSelectedFontPath(mContext, path);
            AppPreferences.setSelectedFontName(mContext, fontElement.title);
            item.setFontNameAndSave(path);
            item.setTypeface(FontUtils.getTypeface(mContext, path));
        }
    }

    private void applyFontPath(String path, String title) {
        TextItem item = itemManager.getCurrentTextItem();
        AppPreferences.setSelectedFontPath(mContext, path);
        AppPreferences.setSelectedFontName(mContext, title);
        if (item != null) {
            item.setFontNameAndSave(path);
            item.setTypeface(FontUtils.getTypeface(mContext, path));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        storeManager.removeDataListener(this);
    }

    public void loadFontsByType(int position) {
        // Any other position keeps the current list and tab but still refreshes the view.
        if (position == 1) {
            fontElements = storeManager.getAllElements(3);
            currentTab = 1;
        } else if (position == 0) {
            fontElements = fontStore.loadCachedFontElements();
            currentTab = 0;
        }
        refreshFonts();
        mView.setState(mView.getSelectedIndex());
    }

    @Override
    public String getTag() {
        return "VideoTextFontPresenter";
    }
}
