/*
 * Keeps a view's store list in step with the online store client for category 7. onCreate
 * registers for list updates and shows the current elements, each later load of that category
 * replaces the shown list, and onDetach unregisters.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.instashot.store.client.OnlineStoreClient;
import com.jalralin.instashot.store.client.StoreListListener;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.view.StoreListView;

import java.util.ArrayList;
import java.util.List;

public class EffectWallPresenter
        extends BasePresenter<StoreListView>
        implements StoreListListener {

    private OnlineStoreClient storeManager = OnlineStoreClient.getInstance();
    private List<StoreElement> storeElements;

    public EffectWallPresenter(StoreListView baseView) {
        super(baseView);
    }

    @Override
    public void onCreate(Intent intent, Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(intent, arguments, savedInstanceState);
        storeManager.addStoreListener(this);
        // Wrapping the elements in a new ArrayList means later changes to the client's own list do
        // not alter the one shown.
        storeElements = new ArrayList<>(storeManager.getElements(7));
        mView.showStoreList(storeElements);
    }

    @Override
    public void onListLoaded(int category, List<StoreElement> elements) {
        // Loads of any other category are ignored.
        switch (category) {
            case 7:
                storeElements = new ArrayList<>(storeManager.getElements(7));
                mView.showStoreList(storeElements);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        storeManager.removeStoreListener(this);
    }

    @Override
    public String getClassName() {
        return "EffectWallPresenter";
    }
}
