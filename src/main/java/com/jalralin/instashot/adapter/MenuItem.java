package com.jalralin.instashot.adapter;

/**
 * One item of the editor's tool menus: the tool's id (what the menu click carries), its icon and
 * its name; a disabled (unchecked) item ignores taps.
 */
public class MenuItem {
    private final int type;
    private final int iconRes;
    private final int titleRes;
    private boolean checked = true;

    public MenuItem(int type, int iconRes, int titleRes) {
        this.type = type;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public int getType() {
        return type;
    }

    /**
     * The clip menu's name for the type.
     */
    public int getId() {
        return type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * An unchecked item is shown dimmed and taps on it are ignored.
     */
    public boolean isEnabled() {
        return checked;
    }
}
