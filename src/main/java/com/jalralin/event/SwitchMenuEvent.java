package com.jalralin.event;

import android.os.Bundle;

/**
 * A tap on one of the editor's tool menu items; the arguments travel on to the fragment the menu
 * opens.
 */
public class SwitchMenuEvent {
    private final int menuId;
    private final Bundle args = new Bundle();

    public SwitchMenuEvent(int menuId) {
        this.menuId = menuId;
    }

    public int getMenuId() {
        return menuId;
    }

    public Bundle getArgs() {
        return args;
    }
}
