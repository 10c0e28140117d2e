/*
 * Measures foreground sessions by counting started minus stopped activities, as an Application
 * lifecycle callback. A start that follows a session's end records the new start time in whole
 * seconds.
 */
package com.vellalia.sdk.abroad.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.vellalia.sdk.abroad.login.LoginManager;

public class SessionTracker implements Application.ActivityLifecycleCallbacks {

    private boolean firstResume = true;
    private int activityCount = 0;
    /**
     * Construction time until the first start, which replaces it because newSession starts true.
     */
    private long sessionStartTime = System.currentTimeMillis() / 1000;
    private boolean newSession = true;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Every start adds one and every stop removes one, so the count shows how many activities
        // are currently started.
        activityCount++;
        if (newSession) {
            newSession = false;
            sessionStartTime = System.currentTimeMillis() / 1000;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (firstResume) {
            firstResume = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The stop of the last started activity ends the session. When the user is logged in, it
        // reports the seconds since its start. For example, start 1000 and stop 1090 sends "90". A
        // duration of 0 is not sent.
        activityCount--;
        if (activityCount <= 0) {
            newSession = true;
        }
        if (newSession && LoginManager.getInstance().isLoggedIn()) {
            long duration = getSessionDuration();
            if (duration > 0) {
                GameServerData.getInstance().userOnline(duration + "");
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Both times are truncated to whole seconds, so a start at 1000.9 s and a stop at 1001.2 s
     * gives 1.
     */
    private long getSessionDuration() {
        return System.currentTimeMillis() / 1000 - getSessionStartTime();
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }
}
