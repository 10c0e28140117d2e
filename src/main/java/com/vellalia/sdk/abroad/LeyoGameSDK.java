package com.vellalia.sdk.abroad;

import com.vellalia.sdk.abroad.event.EventReporter;

/**
 * The game's entry for analytics events that other parts of the SDK report.
 */
public class LeyoGameSDK {

    private static LeyoGameSDK instance;

    public static LeyoGameSDK getInstance() {
        if (instance == null) {
            synchronized (LeyoGameSDK.class) {
                instance = new LeyoGameSDK();
            }
        }
        return instance;
    }

    public void purchaseEvent(double amount) {
        EventReporter.getInstance().trackPurchase(amount);
    }

    public void rewardEvent(double revenue) {
        EventReporter.getInstance().trackAdRevenue(revenue);
    }
}
