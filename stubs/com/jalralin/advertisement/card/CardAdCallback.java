/* Stand-in for the ad library's com.jalralin.advertisement.card.CardAdCallback: told what happened
   to a requested ad. */
package com.jalralin.advertisement.card;

/** Events of a requested ad. */
public interface CardAdCallback {
    void onAdFailed();

    void onAdShown();

    void onAdClicked();

    void onAdClosed();
}
