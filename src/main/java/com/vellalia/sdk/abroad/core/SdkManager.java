package com.vellalia.sdk.abroad.core;

import android.app.Activity;
import android.content.Context;

import com.vellalia.sdk.abroad.login.LoginManager;
import com.vellalia.sdk.abroad.session.SessionTracker;

/**
 * The SDK's start. The game calls init from its Activity; every manager then reads the app id,
 * app key, version and context from here.
 */
public class SdkManager {

    private static final String VERSION = "1.0.0";

    private static SdkManager instance;
    private Activity activity;
    private String appId;
    private String appKey;
    private boolean initialized = false;

    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                instance = new SdkManager();
            }
        }
        return instance;
    }

    /**
     * Keeps the game's activity, app id and app key (Base64 text), and registers the session
     * tracker with the Application on the first call.
     */
    public void init(Activity activity, String appId, String appKey) {
        this.activity = activity;
        this.appId = appId;
        this.appKey = appKey;
        if (!initialized) {
            activity.getApplication().registerActivityLifecycleCallbacks(new SessionTracker());
        }
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity.getApplicationContext();
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getVersion() {
        return VERSION;
    }

    public String getUid() {
        return LoginManager.getInstance().getUid();
    }
}
