/*
 * Plays rewarded ads through the LeyoMax and LeyoTopon wrappers and checks the order of their
 * callbacks, all recorded in calls. Once a shown ad completes, the SDK posts its ecpm to
 * /api/v2.user/ads for the signed-in player. The tests also cover the privacy flags AppLovin holds
 * after init, failures for empty unit ids, and the arguments LeyoTopon.initSDK refuses.
 */
package com.vellalia.sdk.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.anythink.core.api.ATSDK;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.vellalia.sdk.abroad.thirdPartyAd.max.LeyoMax;
import com.vellalia.sdk.abroad.thirdPartyAd.topon.LeyoTopon;

import java.util.Arrays;

import org.junit.Test;

public class RewardedAdsTest extends SdkTestCase {

    private void assertRewardReported(String ecpm) throws Exception {
        // received keeps only the current player's requests, so one report means exactly this ad
        // was posted.
        await(() -> received("/api/v2.user/ads").size() == 1);
        assertEquals(ecpm, received("/api/v2.user/ads").get(0).getString("ecpm"));
    }

    @Test
    public void maxPlaysARewardedAd() throws Exception {
        initAndLogin();
        LeyoMax max = LeyoMax.getInstance();
        max.initSDK(activity, false, calls);
        max.setMaxAdRevenueCallback(calls);
        max.loadRewardVideoAd("max-reward-unit", calls);
        // A load with a non-empty unit fills at once, so the ad is ready before show.
        assertTrue(max.isRewardVideoAdReady());
        max.showRewardVideoAd();

        // Revenue arrives before the start callback, which carries the same value, and the close
        // comes last.
        assertEquals(Arrays.asList("onInitialized", "onRewardVideoAdLoaded", "onAdRevenuePaid:0.0125",
                "onRewardVideoAdStarted:0.0125", "onRewardVideoAdCompleted", "onRewardVideoAdClosed"), calls.list);
        // Showing uses up the loaded ad.
        assertFalse(max.isRewardVideoAdReady());
        assertRewardReported("0.0125");
    }

    @Test
    public void maxPrivacyDefaultsGiveWayToTheGamesChoice() {
        LeyoMax.getInstance().setHasUserConsent(false);
        LeyoMax.getInstance().initSDK(activity, true, null);
        // After init, AppLovin's settings match the flags the game set, and flags it never set
        // read false.
        assertEquals(false, AppLovinPrivacySettings.hasUserConsent(activity));
        assertEquals(false, AppLovinPrivacySettings.isAgeRestrictedUser(activity));
        assertEquals(false, AppLovinPrivacySettings.isDoNotSell(activity));

        LeyoMax.getInstance().setDoNotSell(true);
        LeyoMax.getInstance().setIsAgeRestrictedUser(true);
        LeyoMax.getInstance().initSDK(activity, false, null);
        assertEquals(true, AppLovinPrivacySettings.isDoNotSell(activity));
        assertEquals(true, AppLovinPrivacySettings.isAgeRestrictedUser(activity));
        // Consent set false before the first init stays false after a second init.
        assertEquals(false, AppLovinPrivacySettings.hasUserConsent(activity));
    }

    @Test
    public void adsThatFailToLoadOrShowSaySo() {
        LeyoMax.getInstance().initSDK(activity, false, null);
        // An empty unit id fails the load, and showing with no loaded ad fails the display. A null
        // init listener is accepted.
        LeyoMax.getInstance().loadRewardVideoAd("", calls);
        LeyoMax.getInstance().showRewardVideoAd();
        LeyoTopon.getInstance().initSDK(activity, "topon-app", "topon-key", null);
        LeyoTopon.getInstance().loadRewardVideoAd("", calls);
        LeyoTopon.getInstance().showRewardVideoAd();

        assertEquals(Arrays.asList("onRewardVideoAdLoadFailed:204,No fill for an empty ad unit id",
                "onRewardVideoAdDisplayFailed:-24,Ad is not ready",
                "onRewardVideoAdLoadFailed:4001,No fill for an empty placement id",
                "onRewardVideoAdDisplayFailed:4002,Ad is not ready"), calls.list);
    }

    @Test
    public void toponPlaysARewardedAd() throws Exception {
        initAndLogin();
        LeyoTopon topon = LeyoTopon.getInstance();
        topon.setChannel("google_play");
        topon.setNetworkLogDebug(true);
        // Channel and log flag reach ATSDK before init is called.
        assertEquals("google_play", ATSDK.getChannel());
        assertTrue(ATSDK.isNetworkLogDebug());

        topon.initSDK(activity, "topon-app", "topon-key", calls);
        topon.loadRewardVideoAd("topon-placement", calls);
        assertTrue(topon.isRewardVideoAdReady());
        topon.showRewardVideoAd();

        // Unlike Max, no revenue callback is recorded, and the ecpm comes with the start callback.
        assertEquals(Arrays.asList("onInitialized", "onRewardVideoAdLoaded", "onRewardVideoAdStarted:0.0083",
                "onRewardVideoAdCompleted", "onRewardVideoAdClosed"), calls.list);
        assertRewardReported("0.0083");
    }

    @Test
    public void toponInitNeedsActivityIdAndKey() {
        // A null activity, an empty app id or a null key each makes init return without calling
        // the listener.
        LeyoTopon.getInstance().initSDK(null, "topon-app", "topon-key", calls);
        LeyoTopon.getInstance().initSDK(activity, "", "topon-key", calls);
        LeyoTopon.getInstance().initSDK(activity, "topon-app", null, calls);
        assertTrue(calls.list.isEmpty());
    }
}
