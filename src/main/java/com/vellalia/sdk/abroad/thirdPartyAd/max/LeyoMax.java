/*
 * Wraps AppLovin MAX rewarded video behind one shared instance. initSDK stores the Activity,
 * applies privacy defaults for any setting the caller has not set, and starts the SDK.
 * loadRewardVideoAd creates a single MaxRewardedAd on its first call, attaches the two listeners
 * and loads, and showRewardVideoAd displays it. The rewarded listener forwards MAX events to the
 * callback given to the most recent load. The revenue listener caches each ad's revenue in mPrice,
 * and that cached value is what the start and reward events report. initSDK has to run before
 * loading, because loading uses the stored Activity.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.util.Logger;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoAdInitCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoMaxRevenuePaidCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class LeyoMax {
    private static LeyoMax instance;
    private Activity mActivity;
    private MaxRewardedAd mMaxRewardedAd;
    private LeyoRewardVideoAdCallback mRewardVideoAdCallback;
    /**
     * Revenue last stored by onAdRevenuePaid, starting at 0; onRewardedVideoStarted and
     * onUserRewarded report this cached value.
     */
    private double mPrice;
    private LeyoMaxRevenuePaidCallback mLeyoMaxRevenuePaidCallback;

    /**
     * These three flags are set by the matching public setters, so initSDK skips its default for
     * any setting the caller has already chosen.
     */
    private boolean hasSetDoNotSell;
    private boolean hasSetUserConsent;
    private boolean hasSetIsAgeRestrictedUser;

    public static LeyoMax getInstance() {
        if (instance == null) {
            synchronized (LeyoMax.class) {
                instance = new LeyoMax();
            }
        }

        return instance;
    }

    /**
     * Each paid-revenue event goes to the optional external callback first and is then cached, so
     * later events for the ad can read the amount.
     */
    private final MaxAdRevenueListener mMaxAdRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            if (mLeyoMaxRevenuePaidCallback != null) {
                mLeyoMaxRevenuePaidCallback.onAdRevenuePaid(ad);
            }

            mPrice = ad.getRevenue();

            Logger.debug("LeyoMax rewardVideo:" +
                    " onAdRevenuePaid: mPrice: " + mPrice);
        }
    };

    /**
     * Maps MAX rewarded-ad events onto LeyoRewardVideoAdCallback; onAdDisplayed and
     * onRewardedVideoCompleted are only logged.
     */
    private final MaxRewardedAdListener mMaxRewardedAdListener = new MaxRewardedAdListener() {
        @Override
        public void onAdHidden(MaxAd maxAd) {
            Logger.info("LeyoMax rewardVideo: onAdHidden");

            if (mRewardVideoAdCallback != null) {
                mRewardVideoAdCallback.onRewardVideoAdClosed();
            }
        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            Logger.info("LeyoMax rewardVideo: onAdLoaded");

            if (mRewardVideoAdCallback != null) {
                mRewardVideoAdCallback.onRewardVideoAdLoaded();
            }
        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            Logger.error("LeyoMax rewardVideo:" +
                    " onAdLoadFailed:" +
                    " code: " + maxError.getCode() +
                    " ,msg: " + maxError.getMessage());

            if (mRewardVideoAdCallback != null) {
                // The int error code is turned into a String because the shared callback takes
                // string codes.
                mRewardVideoAdCallback.onRewardVideoAdLoadFailed(String.valueOf(maxError.getCode()), maxError.getMessage());
            }
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            Logger.info("LeyoMax rewardVideo: onAdDisplayed");
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            Logger.error("LeyoMax rewardVideo:" +
                    " onAdDisplayFailed:" +
                    " code: " + maxError.getCode() +
                    " ,msg: " + maxError.getMessage());

            if (mRewardVideoAdCallback != null) {
                mRewardVideoAdCallback.onRewardVideoAdDisplayFailed(String.valueOf(maxError.getCode()), maxError.getMessage());
            }
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            Logger.info("LeyoMax rewardVideo: onAdClicked");

            if (mRewardVideoAdCallback != null) {
                mRewardVideoAdCallback.onRewardVideoAdClicked();
            }
        }

        @Override
        public void onRewardedVideoStarted(MaxAd maxAd) {
            Logger.info("LeyoMax rewardVideo: onRewardedVideoStarted");

            if (mRewardVideoAdCallback != null) {
                // Reports whatever onAdRevenuePaid last cached, which is 0 if no revenue event has
                // arrived yet.
                mRewardVideoAdCallback.onRewardVideoAdStarted(mPrice);
            }
        }

        @Override
        public void onRewardedVideoCompleted(MaxAd maxAd) {
            Logger.info("LeyoMax rewardVideo: onRewardedVideoCompleted");
        }

        @Override
        public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
            Logger.info("LeyoMax rewardVideo: onUserRewarded");

            if (mRewardVideoAdCallback != null) {
                // The game's "completed" signal comes from the reward grant, not from
                // onRewardedVideoCompleted.
                mRewardVideoAdCallback.onRewardVideoAdCompleted();
            }

            // Reports the cached revenue to LeyoGameSDK after the game callback has run.
            LeyoGameSDK.getInstance().rewardEvent(mPrice);
        }
    };

    /**
     * Rounds to six decimals half-up through BigDecimal; for example, 0.0012345678 becomes
     * 0.001235.
     */
    private double priceFormat(double price) {
        return new BigDecimal(price).setScale(6, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The listener reads this field on every revenue event, so the callback can be set at any
     * time, and passing null stops forwarding.
     */
    public void setMaxAdRevenueCallback(LeyoMaxRevenuePaidCallback callback) {
        mLeyoMaxRevenuePaidCallback = callback;
    }

    /**
     * When openDebug is true, the MAX mediation debugger opens before initialization starts.
     */
    public void initSDK(final Activity activity, boolean openDebug, final LeyoAdInitCallback callback) {
        mActivity = activity;

        if (openDebug) {
            AppLovinSdk.getInstance(mActivity.getApplicationContext()).showMediationDebugger();
        }

        // Defaults apply only to settings not chosen earlier: not age-restricted, consent granted,
        // and do-not-sell off.
        if (!hasSetIsAgeRestrictedUser) {
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, mActivity);
        }

        if (!hasSetUserConsent) {
            AppLovinPrivacySettings.setHasUserConsent(true, mActivity);
        }

        if (!hasSetDoNotSell) {
            AppLovinPrivacySettings.setDoNotSell(false, mActivity);
        }

        // The mediation provider is set before initializeSdk so that it applies to this
        // initialization.
        AppLovinSdk.getInstance(mActivity.getApplicationContext()).setMediationProvider("max");

        // The callback is invoked only from the SDK's initialization listener, so a caller should
        // wait for onInitialized rather than treat the return of initSDK as readiness.
        AppLovinSdk.initializeSdk(mActivity.getApplicationContext(), new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                Logger.info("LeyoMax initSDK: onSdkInitialized");

                if (callback != null) {
                    callback.onInitialized();
                }
            }
        });
    }

    /**
     * The flag is set before the value is applied, so a later initSDK keeps this choice instead of
     * its default.
     */
    public void setHasUserConsent(boolean hasUserConsent) {
        hasSetUserConsent = true;
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, mActivity);
    }

    public void setIsAgeRestrictedUser(boolean isAgeRestrictedUser) {
        hasSetIsAgeRestrictedUser = true;
        AppLovinPrivacySettings.setIsAgeRestrictedUser(isAgeRestrictedUser, mActivity);
    }

    public void setDoNotSell(boolean doNotSell) {
        hasSetDoNotSell = true;
        AppLovinPrivacySettings.setDoNotSell(doNotSell, mActivity);
    }

    /**
     * Returns false until loadRewardVideoAd has created the ad; after that it reflects MAX's own
     * readiness.
     */
    public boolean isRewardVideoAdReady() {
        return mMaxRewardedAd != null && mMaxRewardedAd.isReady();
    }

    /**
     * The callback is replaced on every call, but the ad object is created only once, so the adId
     * of any later call is not used.
     */
    public void loadRewardVideoAd(String adId, LeyoRewardVideoAdCallback callback) {
        mRewardVideoAdCallback = callback;

        if (mMaxRewardedAd == null) {
            mMaxRewardedAd = MaxRewardedAd.getInstance(adId, mActivity);
        }

        Logger.info("LeyoMax initSDK: loadRewardVideoAd adId: " + adId);

        // The same listener instances are attached again on each load before loadAd is called.
        mMaxRewardedAd.setListener(mMaxRewardedAdListener);
        mMaxRewardedAd.setRevenueListener(mMaxAdRevenueListener);
        mMaxRewardedAd.loadAd();
    }

    /**
     * Does nothing if no load has happened, and it does not check readiness itself;
     * isRewardVideoAdReady covers that.
     */
    public void showRewardVideoAd() {
        if (mMaxRewardedAd != null) {
            mMaxRewardedAd.showAd();
        }
    }
}
