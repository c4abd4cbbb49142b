/*
 * Serves as the base presenter for editing a text item's style with elements from the online
 * store's category 8 color client. The constructor registers as a store data listener and forces a
 * config request when that category has no elements. initFromIntent reads the tab and selected
 * item index from the Bundle, loads the text item and wraps its text property in a TextStyleHolder
 * that reports changes back here. onDestroy unregisters both listeners.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.graphicproc.entity.TextStyleHolder;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.store.StoreEffectState;
import com.jalralin.instashot.store.client.ColorStoreClient;
import com.jalralin.instashot.store.client.OnlineStoreClient;
import com.jalralin.instashot.store.client.StoreElementListener;
import com.jalralin.instashot.store.element.ShapeElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract2.MvpView;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseTextStylePresenter<V extends MvpView> extends BasePresenter<V>
        implements StoreElementListener, PropertyChangeListener {
    GraphicItemManager itemManager;
    TextStyleHolder styleHelper;
    TextItem currentTextItem;
    int tabPosition;
    protected final StoreEffectState storeHelper;
    private final String tag = "BaseTextStylePresenter";

    OnlineStoreClient storeManager;
    ColorStoreClient textStyleStore;

    BaseTextStylePresenter(V view) {
        super(view);

        storeManager = OnlineStoreClient.getInstance();
        // Category 8 is cast to ColorStoreClient; getStoreElements relies on this cast.
        textStyleStore = (ColorStoreClient) storeManager.getCategory(8);
        // Paired with removeDataListener in onDestroy.
        storeManager.addDataListener(this);

        // context comes from BasePresenter, so this must run after super(view).
        itemManager = GraphicItemManager.getInstance(context);

        List<StoreElement> allElements = storeManager.getAllElements(8);
        // Both a null and an empty list trigger a forced config request.
        if (allElements == null || allElements.size() == 0) {
            storeManager.forceRequestConfig();
        }

        storeHelper = StoreEffectState.getInstance();
    }

    @Override
    public void initFromIntent(Intent intent, Bundle data, Bundle savedInstanceState) {
        super.initFromIntent(intent, data, savedInstanceState);

        tabPosition = getTabPosition(data);

        int currentItemIndex = getSelectedItemIndex(data);

        currentTextItem = (TextItem) itemManager.getTextItemAt(currentItemIndex);
        AppLog.logError(tag, "currentItemIndex=" + currentItemIndex + ", mCurrentTextItem=" + currentTextItem + ", size=" + itemManager.getTextItemCount());
        // When no item exists at the index, styleHelper stays null, which is why onDestroy checks
        // it.
        if (currentTextItem == null) {
            return;
        }

        styleHelper = new TextStyleHolder(currentTextItem.getTextProperty());
        styleHelper.addChangeListener(this);
    }

    private int getTabPosition(final Bundle data) {
        // Returns -1 when the Bundle or the key is missing.
        return data != null ? data.getInt("Key.Tab.Position", -1) : -1;
    }

    private int getSelectedItemIndex(final Bundle data) {
        // Falls back to the first item, index 0.
        return data != null ? data.getInt("Key.Selected.Item.Index", 0) : 0;
    }

    protected int progressToAlpha(int progress) {
        // Maps progress to alpha: 90 gives (100 / 100) * 255 = 255, and 0 gives 25 after
        // truncating 25.5.
        return (int) ((progress + 10) / 100.0f * 255);
    }

    protected int alphaToProgress(int alpha) {
        // Inverse of progressToAlpha: 255 gives 90, and 25 gives -0.196, which truncates to 0.
        return (int) (alpha / 255.0f * 100 - 10);
    }

    float  getCurrentShadowRadius(){
        return styleHelper.getShadowRadius();
    }

    //region ProductElements
    public List<ShapeElement> getTextStyleElements() {
        // Filters by the single color style stored as the selected normal color.
        return getStoreElements(new String[]{AppPreferences.getSelectedNormalColor(context)});
    }

    @Override
    public void onListUpdated(int type, List<StoreElement> elements) {

    }

    @Override
    public void onElementUpdated(StoreElement element) {

    }

    List<ShapeElement> getStoreElements(String[] types) {
        // A null array throws, while an empty array returns an empty list.
        if (types == null) {
            throw new IllegalArgumentException("ds == null");
        }

        List<ShapeElement> elements = new ArrayList<>();
        for (String type : types) {
            // Results are concatenated in the order of the types, and duplicates are kept.
            elements.addAll(textStyleStore.filterByColorStyle(type));
        }

        return elements;
    }
    //endregion

    //region onDestroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        // styleHelper is null when initFromIntent found no text item, so the listener is removed
        // only if it was added.
        if (styleHelper != null) {
            styleHelper.removeChangeListener(this);
        }
        storeManager.removeDataListener(this);
    }
    //endregion
}
