/*
 * Stand-in for Google Play In-App Review (com.google.android.play.core.review), which only talks to
 * the Play Store app that these machines lack. Its flows complete at once through real gms Tasks.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
