/*
 * Stand-in for the AppLovin MAX SDK (com.applovin.sdk), which no registry here serves. Only the
 * members this SDK calls. See MaxRewardedAd.
 */
package com.applovin.sdk;

import android.content.Context;

/**
 * Keeps the privacy choices it is given; unset ones read as null.
 */
public class AppLovinPrivacySettings {

    private static Boolean ageRestrictedUser;
    private static Boolean userConsent;
    private static Boolean doNotSell;

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        ageRestrictedUser = isAgeRestrictedUser;
    }

    public static Boolean isAgeRestrictedUser(Context context) {
        return ageRestrictedUser;
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        userConsent = hasUserConsent;
    }

    public static Boolean hasUserConsent(Context context) {
        return userConsent;
    }

    public static void setDoNotSell(boolean isDoNotSell, Context context) {
        doNotSell = isDoNotSell;
    }

    public static Boolean isDoNotSell(Context context) {
        return doNotSell;
    }
}
