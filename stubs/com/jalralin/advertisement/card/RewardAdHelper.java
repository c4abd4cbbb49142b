/* Stand-in for the ad library's com.jalralin.advertisement.card.RewardAdHelper: no rewarded ad can be
   loaded on this host, so every request fails and no reward is ever given. */
package com.jalralin.advertisement.card;

import android.app.Activity;

/** Rewarded ads; every request fails, the reward never runs. */
public class RewardAdHelper {
    private static final RewardAdHelper INSTANCE = new RewardAdHelper();

    private RewardAdHelper() {
    }

    public static RewardAdHelper getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
    }

    public void pause() {
    }

    public void removeCallback(CardAdCallback callback) {
    }

    /**
     * Tells callback the request ended without an ad (onAdClosed: its one user, the music screen,
     * takes it as the ad's load cancelled and hides its waiting spinner); onRewarded is never run.
     */
    public void requestReward(Activity activity, CardAdCallback callback, Runnable onRewarded) {
        callback.onAdClosed();
    }
}
