/*
 * Stand-in for the AppLovin MAX SDK (com.applovin.sdk), which no registry here serves. Only the
 * members this SDK calls. See MaxRewardedAd.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
