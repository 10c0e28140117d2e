/*
 * Follows a reward video ad from loading through showing to closing; load and display failures
 * carry a code and a message as strings, and the start carries a revenue.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.callback;

public interface LeyoRewardVideoAdCallback {
    void onRewardVideoAdLoaded();

    void onRewardVideoAdLoadFailed(String code, String msg);

    void onRewardVideoAdStarted(double revenue);

    void onRewardVideoAdDisplayFailed(String code, String msg);

    void onRewardVideoAdClicked();

    void onRewardVideoAdCompleted();

    void onRewardVideoAdClosed();
}
