/*
 * View contract for AudioConvertPresenter, built on IntValueView, that shows AudioItem2 entries as
 * a list or one at a time and keeps a selected position and a display type.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.contract2.IntValueView;
import com.jalralin.mvp.presenter.AudioConvertPresenter;
import com.jalralin.room.entity.AudioItem2;

import java.util.List;

public interface MediaListView extends IntValueView<AudioConvertPresenter> {
    void showItems(List<AudioItem2> items);

    void showItem(AudioItem2 item);

    int getSelectedPosition();

    void setSelectedPosition(int position);

    void setDisplayType(int type);
}
