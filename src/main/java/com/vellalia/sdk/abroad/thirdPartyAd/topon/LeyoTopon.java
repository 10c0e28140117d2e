/*
 * Wraps TopOn (AnyThink) rewarded video behind one shared instance. initSDK checks the Activity,
 * app id and app key, initializes ATSDK, and calls the init callback at once. loadRewardVideoAd
 * builds a single ATRewardVideoAd with its listener on the first call and loads on every call. The
 * listener forwards events to the most recently supplied callback. Revenue is read from each
 * event's ATAdInfo rather than cached. showRewardVideoAd plays the ad on the Activity stored by
 * initSDK.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.topon;

import android.app.Activity;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.util.Logger;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoAdInitCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;

public class LeyoTopon {
    private static LeyoTopon instance;
    private Activity mActivity;
    private ATRewardVideoAd mATRewardVideoAd;
    /**
     * Set to true when onReward fires; this class does not reset it.
     */
    private boolean isReward;
    /**
     * The listener reads this field on every event, so passing a new callback to loadRewardVideoAd
     * redirects events from the listener already registered.
     */
    private LeyoRewardVideoAdCallback mRewardVideoAdCallback;

    public static LeyoTopon getInstance() {
        if (instance == null) {
            synchronized (LeyoTopon.class) {
                instance = new LeyoTopon();
            }
        }

        return instance;
    }

    /**
     * Passes straight through to ATSDK's static network-log switch.
     */
    public void setNetworkLogDebug(boolean isDebug) {
        ATSDK.setNetworkLogDebug(isDebug);
    }

    /**
     * Passes straight through to ATSDK's channel setting.
     */
    public void setChannel(String channel) {
        ATSDK.setChannel(channel);
    }

    /**
     * mActivity is assigned before the checks, so a null activity also clears the stored one. Each
     * failed check logs and returns without invoking the callback, so the caller never receives
     * onInitialized.
     */
    public void initSDK(Activity activity, String toponAppId, String toponAppKey, LeyoAdInitCallback callback) {
        mActivity = activity;

        if (mActivity == null) {
            Logger.error("LeyoTopon initSDK: activity is null");

            return;
        }

        if (TextUtils.isEmpty(toponAppId)) {
            Logger.error("LeyoTopon initSDK: toponAppId is null");

            return;
        }

        if (TextUtils.isEmpty(toponAppKey)) {
            Logger.error("LeyoTopon initSDK: toponAppKey is null");

            return;
        }

        // The callback runs as soon as ATSDK.init returns, without waiting on any initialization
        // result.
        ATSDK.init(mActivity.getApplicationContext(), toponAppId, toponAppKey);

        if (callback != null) {
            callback.onInitialized();
        }

        Logger.debug("TopOn SDK version: " + ATSDK.getSDKVersionName());
    }

    /**
     * Returns false before the first loadRewardVideoAd call.
     */
    public boolean isRewardVideoAdReady() {
        return mATRewardVideoAd != null && mATRewardVideoAd.isAdReady();
    }

    public void loadRewardVideoAd(String adId, LeyoRewardVideoAdCallback callback) {
        mRewardVideoAdCallback = callback;

        // The ad and its listener are created only on the first call, using that call's adId;
        // later adIds are not used.
        if (mATRewardVideoAd == null) {
            // The ad is built with the application context, while show uses the stored Activity.
            mATRewardVideoAd = new ATRewardVideoAd(mActivity.getApplicationContext(), adId);

            mATRewardVideoAd.setAdListener(new ATRewardVideoListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    Logger.info("LeyoTopon rewardVidoe: onRewardedVideoAdLoaded");

                    if (mRewardVideoAdCallback != null) {
                        mRewardVideoAdCallback.onRewardVideoAdLoaded();
                    }
                }

                @Override
                public void onRewardedVideoAdFailed(AdError adError) {
                    Logger.error("LeyoTopon rewardVidoe: onRewardedVideoAdFailed: " + adError.getFullErrorInfo());

                    if (mRewardVideoAdCallback != null) {
                        // TopOn's error code is already a String, so it is passed as is.
                        mRewardVideoAdCallback.onRewardVideoAdLoadFailed(adError.getCode(), adError.getDesc());
                    }
                }

                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                    Logger.info("LeyoTopon rewardVidoe: onRewardedVideoAdPlayStart");

                    if (mRewardVideoAdCallback != null) {
                        // The revenue comes from this event's ATAdInfo, so it belongs to the ad
                        // that is playing.
                        mRewardVideoAdCallback.onRewardVideoAdStarted(atAdInfo.getPublisherRevenue());
                    }
                }

                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                    Logger.info("LeyoTopon rewardVidoe: onRewardedVideoAdPlayEnd");
                }

                @Override
                public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                    Logger.error("LeyoTopon rewardVidoe: onRewardedVideoAdPlayFailed: " + adError.getFullErrorInfo());

                    if (mRewardVideoAdCallback != null) {
                        mRewardVideoAdCallback.onRewardVideoAdDisplayFailed(adError.getCode(), adError.getDesc());
                    }
                }

                @Override
                public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                    Logger.info("LeyoTopon rewardVidoe: onRewardedVideoAdClosed");

                    if (mRewardVideoAdCallback != null) {
                        mRewardVideoAdCallback.onRewardVideoAdClosed();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                    Logger.info("LeyoTopon rewardVidoe: onRewardedVideoAdPlayClicked");

                    if (mRewardVideoAdCallback != null) {
                        mRewardVideoAdCallback.onRewardVideoAdClicked();
                    }
                }

                @Override
                public void onReward(ATAdInfo atAdInfo) {
                    Logger.info("LeyoTopon rewardVidoe: onReward: revenue: " + atAdInfo.getPublisherRevenue() + " ,currency: " +atAdInfo.getCurrency());

                    isReward = true;

                    if (mRewardVideoAdCallback != null) {
                        mRewardVideoAdCallback.onRewardVideoAdCompleted();
                    }

                    // Reports this ad's publisher revenue to LeyoGameSDK after the game callback
                    // has been notified.
                    LeyoGameSDK.getInstance().rewardEvent(atAdInfo.getPublisherRevenue());
                }
            });
        }

        // A load is requested on every call, including calls that reuse the existing ad object.
        mATRewardVideoAd.load();
    }

    public void showRewardVideoAd() {
        if (mATRewardVideoAd != null) {
            // Does nothing before any load; the ad plays on the Activity given to initSDK.
            mATRewardVideoAd.show(mActivity);
        }
    }
}
