/*
 * Stand-in for Google Play In-App Review (com.google.android.play.core.review), which only talks to
 * the Play Store app that these machines lack. Its flows complete at once through real gms Tasks.
 */
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
