/*
 * Stand-in for the TopOn SDK (com.anythink.rewardvideo.api), which no registry here serves. Only the members
 * this SDK calls. See ATRewardVideoAd.
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

/**
 * A rewarded video that fills every load of a non-empty placement id with an impression
 * carrying REVENUE, and plays a loaded ad's events in their order when shown.
 */
public class ATRewardVideoAd {

    private static final Double REVENUE = 0.0083;
    private static final String NO_FILL = "4001";
    private static final String NOT_READY = "4002";

    private final String placementId;
    private ATRewardVideoListener listener;
    private ATAdInfo adInfo;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (TextUtils.isEmpty(placementId)) {
            listener.onRewardedVideoAdFailed(new AdError(NO_FILL, "No fill for an empty placement id"));
            return;
        }
        adInfo = new ATAdInfo(REVENUE, "USD");
        listener.onRewardedVideoAdLoaded();
    }

    public boolean isAdReady() {
        return adInfo != null;
    }

    public void show(Activity activity) {
        ATAdInfo shown = adInfo;
        if (shown == null) {
            listener.onRewardedVideoAdPlayFailed(new AdError(NOT_READY, "Ad is not ready"), null);
            return;
        }
        adInfo = null;
        listener.onRewardedVideoAdPlayStart(shown);
        listener.onRewardedVideoAdPlayEnd(shown);
        listener.onReward(shown);
        listener.onRewardedVideoAdClosed(shown);
    }
}
