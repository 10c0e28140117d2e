/*
 * Called once ads have been set up; it carries no data.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.callback;

public interface LeyoAdInitCallback {
    void onInitialized();
}
