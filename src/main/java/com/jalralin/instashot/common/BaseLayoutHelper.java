/*
 * Works out the pixel size left for content. The width is the full screen width. The height is the
 * screen height less the navigation bar (unless the screen is full screen without one) and less
 * the top and bottom bar heights that subclasses supply.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.AppVersionInfo;
import com.jalralin.baseutils.utils.NavBarUtils;
import com.jalralin.billing.IabManager;
import com.jalralin.instashot.R;

/**
 * Calculates the size of content view.
 */
public abstract class BaseLayoutHelper {
    Context context;
    private ImageSize screenSize;
    private int navBarHeight;
    private boolean hasNavBar;
    private boolean fullScreen;
    private int gap;
    private int statusOffset;
    private IabManager statusBarState;

    /**
     * Screen size, navigation bar height and gap are read once here, so a helper built before a
     * rotation keeps the old numbers.
     */
    BaseLayoutHelper(Context context, boolean fullScreen) {
        this.context = context.getApplicationContext();
        this.fullScreen = fullScreen;
        this.statusBarState = IabManager.getInstance(context);
        this.navBarHeight = AppVersionInfo.getNavigationBarHeight(context);
        this.hasNavBar = NavBarUtils.hasNavBar(context);
        this.screenSize = getScreenSize(context);
        this.gap = context.getResources().getDimensionPixelOffset(R.dimen.gap);
        this.statusOffset = 0;
    }

    private ImageSize getScreenSize(Context context) {
        int width = AppVersionInfo.getScreenWidth(context);
        int height = AppVersionInfo.getScreenHeight(context);
        return new ImageSize(width, height);
    }

    ImageSize getContentSize() {
        int width = screenSize.getWidth();
        // For a 1080x1920 screen with a 126 px navigation bar, a 150 px top bar and a 200 px
        // bottom bar, the content is 1080 by 1920 - 126 - 350 = 1444.
        int height = getAvailableHeight() - getChromeHeight();
        return new ImageSize(width, height);
    }

    private int getAvailableHeight() {
        if (fullScreen && !hasNavBar) {
            return screenSize.getHeight();
        } else {
            return screenSize.getHeight() - navBarHeight;
        }
    }

    private int getStatusOffset() {
        // The status offset counts only when IabManager reports isVipRequired; otherwise it adds
        // nothing.
        return statusBarState.isVipRequired() ? statusOffset : 0;
    }

    private int getChromeHeight() {
        return (getTopBarHeight() + getStatusOffset() + getBottomBarHeight());
    }

    protected abstract int getTopBarHeight();

    protected abstract int getBottomBarHeight();
}
