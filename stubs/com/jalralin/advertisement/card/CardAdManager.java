/* Stand-in for the ad library's com.jalralin.advertisement.card.CardAdManager: card ads are never
   shown; the enabled switch is only kept. */
package com.jalralin.advertisement.card;

/** Card ads; none is shown. */
public class CardAdManager {
    private static final CardAdManager INSTANCE = new CardAdManager();
    private boolean enabled;

    private CardAdManager() {
    }

    public static CardAdManager getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
