/*
 * Stand-in for the TopOn SDK (com.anythink.core.api), which no registry here serves. Only the members
 * this SDK calls. See ATRewardVideoAd.
 */
package com.anythink.core.api;

import android.content.Context;

/**
 * Keeps the settings it is given; init completes at once.
 */
public class ATSDK {

    private static boolean networkLogDebug;
    private static String channel;

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static boolean isNetworkLogDebug() {
        return networkLogDebug;
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static String getChannel() {
        return channel;
    }

    public static void init(Context context, String toponAppId, String toponAppKey) {
    }

    public static String getSDKVersionName() {
        return "stand-in";
    }
}
