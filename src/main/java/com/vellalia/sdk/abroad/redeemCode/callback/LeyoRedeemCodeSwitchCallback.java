package com.vellalia.sdk.abroad.redeemCode.callback;

public interface LeyoRedeemCodeSwitchCallback {
    /**
     * 1 when redeeming is open, 0 when it is closed or the check failed.
     */
    void onResult(int isOpen);
}
