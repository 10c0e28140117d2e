package com.vellalia.sdk.abroad.rating.callback;

public interface LeyoRatingCallback {
    /**
     * The stars given, or 0 when the auto review was asked for instead of the dialog.
     */
    void onRatingResult(float rating);
}
