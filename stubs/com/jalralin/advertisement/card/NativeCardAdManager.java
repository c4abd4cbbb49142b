/* Stand-in for the ad library's com.jalralin.advertisement.card.NativeCardAdManager: no native ad is
   ever loaded, so there is nothing to release. */
package com.jalralin.advertisement.card;

/** Native card ads; none is loaded. */
public class NativeCardAdManager {
    private static final NativeCardAdManager INSTANCE = new NativeCardAdManager();

    private NativeCardAdManager() {
    }

    public static NativeCardAdManager getInstance() {
        return INSTANCE;
    }

    public void release() {
    }
}
