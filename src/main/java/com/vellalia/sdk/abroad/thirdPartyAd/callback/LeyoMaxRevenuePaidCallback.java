/*
 * Receives the AppLovin MAX ad for which revenue was paid.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.callback;

import com.applovin.mediation.MaxAd;

public interface LeyoMaxRevenuePaidCallback {
    void onAdRevenuePaid(MaxAd ad);
}
