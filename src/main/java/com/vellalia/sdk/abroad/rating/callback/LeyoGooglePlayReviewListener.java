/*
 * Ends a Google Play review request with completion, or with an error message.
 */
package com.vellalia.sdk.abroad.rating.callback;

public interface LeyoGooglePlayReviewListener {
    void OnCompleteListener();

    void OnErrorListener(String msg);
}
