/*
 * Stand-in for the AppLovin MAX SDK (com.applovin.sdk), which no registry here serves. Only the
 * members this SDK calls. See MaxRewardedAd.
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Initialises at once. The mediation debugger is only logged: there is no screen to show it on.
 */
public class AppLovinSdk {

    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        listener.onSdkInitialized(new AppLovinSdkConfiguration());
    }

    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger");
    }

    public void setMediationProvider(String mediationProvider) {
    }
}
