/*
 * Stand-in for the AppLovin MAX SDK (com.applovin.mediation), which no registry here serves. Only the
 * members this SDK calls. See MaxRewardedAd.
 */
package com.applovin.mediation;

public class MaxAd {
    private final double revenue;

    public MaxAd(double revenue) {
        this.revenue = revenue;
    }

    public double getRevenue() {
        return revenue;
    }
}
