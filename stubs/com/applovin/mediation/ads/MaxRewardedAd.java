/*
 * Stand-in for the AppLovin MAX SDK (com.applovin.mediation.ads), which no registry here serves. Only the
 * members this SDK calls. See MaxRewardedAd.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

/**
 * A rewarded ad that fills every load of a non-empty ad unit id with an ad carrying REVENUE, and
 * plays a loaded ad's events in their order when shown.
 */
public class MaxRewardedAd {

    private static final double REVENUE = 0.0125;
    private static final int NO_FILL = 204;
    private static final int NOT_READY = -24;

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        if (TextUtils.isEmpty(adUnitId)) {
            listener.onAdLoadFailed(adUnitId, new MaxError(NO_FILL, "No fill for an empty ad unit id"));
            return;
        }
        ad = new MaxAd(REVENUE);
        listener.onAdLoaded(ad);
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        MaxAd shown = ad;
        if (shown == null) {
            listener.onAdDisplayFailed(null, new MaxError(NOT_READY, "Ad is not ready"));
            return;
        }
        ad = null;
        listener.onAdDisplayed(shown);
        revenueListener.onAdRevenuePaid(shown);
        listener.onRewardedVideoStarted(shown);
        listener.onRewardedVideoCompleted(shown);
        listener.onUserRewarded(shown, new MaxReward());
        listener.onAdHidden(shown);
    }
}
