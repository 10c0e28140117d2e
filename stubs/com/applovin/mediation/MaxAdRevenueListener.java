/*
 * Stand-in for the AppLovin MAX SDK (com.applovin.mediation), which no registry here serves. Only the
 * members this SDK calls. See MaxRewardedAd.
 */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
