/*
 * Defines the secondary menu for an audio clip as a fixed list of eight MenuItems, each pairing an
 * id with an icon and a label; createMenuItems builds the list for the base menu view. Item taps
 * are passed to an AudioSecondaryMenuPresenter, and applyCheckStates sets checked flags from a
 * list that follows the menu order.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.MenuItem;
import com.jalralin.mvp.base.BasePresenter2;
import com.jalralin.mvp.presenter.AudioSecondaryMenuPresenter;
import com.jalralin.utils.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class AudioSecondaryMenuRv extends BaseSecondaryMenuRv {
    /**
     * Holds the same ids, in the same order, as createMenuItems.
     */
    public static int[] menuIds = new int[]{
            23, 20, 21, 19, 18,
            22, 24, 17
    };
    /**
     * Set only by the two-argument constructor, and only when it receives an
     * AudioSecondaryMenuPresenter; the attribute constructors leave it null.
     */
    AudioSecondaryMenuPresenter presenter;

    public AudioSecondaryMenuRv(Context context, BasePresenter2 presenter) {
        super(context);

        if (presenter instanceof AudioSecondaryMenuPresenter) {
            this.presenter = (AudioSecondaryMenuPresenter) presenter;
        }
    }

    public AudioSecondaryMenuRv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioSecondaryMenuRv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected List<MenuItem> createMenuItems() {
        List<MenuItem> data = new ArrayList<>();
        data.add(new MenuItem(23, R.drawable.icon_audio_trim, R.string.trim));
        data.add(new MenuItem(20, R.drawable.icon_audio_volume, R.string.volume));
        data.add(new MenuItem(21, R.drawable.icon_menu_audio_fade, R.string.fade_audio));
        data.add(new MenuItem(19, R.drawable.icon_menu_split, R.string.split));
        data.add(new MenuItem(18, R.drawable.icon_delete, R.string.delete));
        data.add(new MenuItem(22, R.drawable.icon_menu_audio_step, R.string.mark_audio));
        data.add(new MenuItem(24, R.drawable.icon_replace, R.string.replace));
        data.add(new MenuItem(17, R.drawable.icon_menu_copy, R.string.copy));
        return data;
    }

    @Override
    protected void performItemClick(int pos) {
        // Null entries are skipped, and taps are ignored while AppSettings reports a restricted
        // state; otherwise the item goes to the presenter, which must be set.
        MenuItem data = menuAdapter.getData().get(pos);
        if (data == null) {
            return;
        }

        if (AppSettings.getInstance().isRestricted()) {
            return;
        }

        presenter.onMenuItemClick(data);
    }

    @Override
    public void applyCheckStates(List<Boolean> checks) {
        // Flags are applied by position only when the counts match, for example eight booleans for
        // eight items. A list of any other size changes nothing, but the adapter is refreshed
        // either way.
        if (menuAdapter.getData().size() == checks.size()) {
            List<MenuItem> data = menuAdapter.getData();
            for (int i = 0, size = data.size(); i < size; i++) {
               data.get(i).setChecked(checks.get(i));
            }
        }
        menuAdapter.notifyDataSetChanged();
    }
}
