/*
 * Shows the effects of one collection taken from store list 7 and reports a picked effect to the
 * rest of the app. The collection is found by the index in the arguments, both in onCreate and
 * when list 7 finishes loading. Picking an effect downloads it when its file is missing; otherwise
 * it marks the row and posts an AudioSelectedEvent. The selected row survives recreation through
 * "mCurrentSelectedItem" and is reapplied in onCreate.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.event.AudioSelectedEvent;
import com.jalralin.instashot.store.element.EffectCollection;
import com.jalralin.instashot.store.element.EffectElement;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.view.EffectListView;
import com.jalralin.room.entity.AudioItem;
import com.jalralin.utils.EventBusUtils;

import java.util.ArrayList;
import java.util.List;

public class EffectDetailsPresenter extends BaseAudioPresenter<EffectListView> implements BaseContract {

    /**
     * Collection for the selected index; null until list 7 holds an effect collection at that
     * index.
     */
    private EffectCollection effectGroup;

    public EffectDetailsPresenter(EffectListView view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(intent, arguments, savedInstanceState);

        effectGroup = getEffectElement(getSelectedIndex(arguments));
        if (effectGroup != null) mView.showEffectList(effectGroup.effects);
        // Applied after the list is handed to the view; -1 means no position was restored.
        if (mSelectedPosition != -1) mView.setSelectedPosition(mSelectedPosition);
    }

    private EffectCollection getEffectElement(int index) {
        // Same bounds rule as the album screen: -1 or an index past the end gives null, and so
        // does a non-effect element.
        List<StoreElement> list = new ArrayList<>(mStoreManager.getElements(7));
        if (index >= 0 && index < list.size()) {
            StoreElement element = list.get(index);
            if (element.isEffectCollection()) {
                return element.asEffectCollection();
            }
        }
        return null;
    }

    private int getSelectedIndex(Bundle bundle) {
        // Reads the same argument key as the music screens; without arguments the result is -1.
        return bundle != null ? bundle.getInt("Key.Selected.Store.Music", -1) : -1;
    }

    @Override
    public void saveState(Bundle bundle) {
        super.saveState(bundle);
        bundle.putInt("mCurrentSelectedItem", mView.getSelectedPosition());
    }

    @Override
    public void restoreState(Bundle bundle) {
        super.restoreState(bundle);
        // -1 when nothing was saved, which onCreate treats as no selection.
        mSelectedPosition = bundle.getInt("mCurrentSelectedItem", -1);
    }

    public void onSelectMediaItem(EffectElement data, int position) {
        AppLog.logError("EffectDetailsPresenter", "processSelectedMediaItem, AudioItem");
        // A missing effect goes to the download path and the highlighted row is left as it was.
        if (data.isMissing()) {
            downloadAudio(data);
        } else {
            mView.setSelectedPosition(position);
            EventBusUtils.getInstance().post(new AudioSelectedEvent(
                    new AudioItem(data), mView.getClass().getName()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int findItemPosition(StoreElement element) {
        if (effectGroup != null && effectGroup.effects != null) {
            for (int i = 0; i < effectGroup.effects.size(); i++) {
                // Compares whole elements with equals rather than ids, so the match depends on the
                // element's equals.
                if (effectGroup.effects.get(i).equals(element))
                    return i;
            }
        }
        return -1;
    }

    @Override
    public void onListLoaded(int event, List<StoreElement> list) {
        // Reacts only to loads of list 7.
        if (event == 7) {
            effectGroup = getEffectElement(getSelectedIndex(mView.getArguments()));
            if (effectGroup != null) mView.showEffectList(effectGroup.effects);
        }
    }

    @Override
    public String getPresenterName() {
        return "EffectDetailsPresenter";
    }

}
