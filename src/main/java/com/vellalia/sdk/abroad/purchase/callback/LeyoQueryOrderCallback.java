package com.vellalia.sdk.abroad.purchase.callback;

public interface LeyoQueryOrderCallback {
    /**
     * The player's orders as {"data":[...]}.
     */
    void onResult(String orders);
}
