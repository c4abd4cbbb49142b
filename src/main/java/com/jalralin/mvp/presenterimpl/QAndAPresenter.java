/*
 * Presents the Q&A list from the store client's Q&A category, styled by colours given in the
 * arguments. The presenter registers as data and store listener on the shared client when it is
 * built, and unregisters in onDestroy. onCreate shows cached elements at once. When none are
 * cached it forces a config request, and onListLoaded shows the list once it arrives. Both paths
 * pass the same expandType to the view.
 */
package com.jalralin.mvp.presenterimpl;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.instashot.R;
import com.jalralin.instashot.store.client.OnlineStoreClient;
import com.jalralin.instashot.store.client.StoreElementListener;
import com.jalralin.instashot.store.client.StoreListListener;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract2.StoreElementView;

import java.util.List;

public class QAndAPresenter extends BasePresenter<StoreElementView>
        implements StoreElementListener, StoreListListener {

    private OnlineStoreClient storeManager;

    /**
     * Expand type passed with every showElements call: -1 when the arguments lack the key, and 0
     * when there are no arguments, because onCreate then never sets it.
     */
    private int expandType;

    public QAndAPresenter(StoreElementView view) {
        super(view);

        storeManager = OnlineStoreClient.getInstance();
        // Both registrations are paired with the removals in onDestroy.
        storeManager.addDataListener(this);
        storeManager.addStoreListener(this);
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);

        // Without arguments the view gets no colour calls at all.
        if (args != null) {
            int titleColorId = args.getInt("Key.QA.Title.Color",
                    R.color.bg_tool_bar_color);
            int bgColorId = args.getInt("Key.QA.Background.Color",
                    R.color.white_color);
            int textColorId = args.getInt("Key.QA.Text.Color",
                    R.color.white_color);
            expandType = args.getInt("Key.QA.Expend.Type", -1);

            mView.setTitleColor(titleColorId);
            mView.setBackgroundColor(bgColorId);
            mView.setTextColor(textColorId);
        }

        // 6 is the store category of the Q&A elements
        List<StoreElement> elementList = storeManager.getAllElements(6);
        if (elementList.size() == 0) {
            // An empty cache triggers a fetch; the list reaches the view later through
            // onListLoaded.
            storeManager.forceRequestConfig();
        } else {
            mView.showElements(elementList, expandType);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        storeManager.removeStoreListener(this);
        storeManager.removeDataListener(this);
    }

    /**
     * Single-element and list-update events are not used by this screen.
     */
    @Override
    public void onElementUpdated(StoreElement element) {
    }

    @Override
    public void onListLoaded(int category, List<StoreElement> list) {
        // The client is shared, so lists for other categories are ignored.
        if (category == 6) {
            mView.showElements(list, expandType);
        }
    }

    @Override
    public void onListUpdated(int category, List<StoreElement> list) {
    }

    @Override
    public String getPresenterName() {
        return "QAndAPresenter";
    }
}
