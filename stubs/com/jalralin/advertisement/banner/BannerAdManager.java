/* Stand-in for the ad library's com.jalralin.advertisement.banner.BannerAdManager: no banner is ever
   loaded, so there is nothing to clear. */
package com.jalralin.advertisement.banner;

/** Banner ads; none is loaded. */
public class BannerAdManager {
    private static final BannerAdManager INSTANCE = new BannerAdManager();

    private BannerAdManager() {
    }

    public static BannerAdManager getInstance() {
        return INSTANCE;
    }

    public void clear() {
    }
}
