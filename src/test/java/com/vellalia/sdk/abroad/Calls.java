/*
 * Test double that implements every SDK callback interface, so one object can be handed to any SDK
 * call. Each callback goes through add, which keeps the last value and appends one text entry, and
 * tests compare those entries in order. Methods that several interfaces share, such as
 * onSuccess(String) and onFailed, record the same way whichever call made them.
 */
package com.vellalia.sdk.abroad;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.applovin.mediation.MaxAd;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailInfoCallback;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailManageCallback;
import com.vellalia.sdk.abroad.gameData.bean.LeyoParams;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRequestDataBean;
import com.vellalia.sdk.abroad.gameData.bean.LeyoUploadDataBean;
import com.vellalia.sdk.abroad.gameData.callback.LeyoConfigsCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoParamsCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoCreateOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseInitCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoVerifyOrderCallback;
import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;
import com.vellalia.sdk.abroad.rating.callback.LeyoRatingCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoAdInitCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoMaxRevenuePaidCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every SDK callback at once: each call is recorded as "name" or "name:value", in order, and the
 * last object handed over is kept.
 */
class Calls implements LeyoEmailInfoCallback, LeyoEmailManageCallback, LeyoRedeemCodeCallback,
        LeyoRedeemCodeSwitchCallback, LeyoConfigsCallback, LeyoParamsCallback, LeyoGameServerDataUploadCallback,
        LeyoGameServerDataRequestCallback, LeyoGameServerDataDeleteCallback, LeyoCreateOrderCallback,
        LeyoVerifyOrderCallback, LeyoQueryOrderCallback, LeyoPurchaseInitCallback, LeyoGooglePayProductListCallback,
        LeyoGooglePayPurchaseCallback, LeyoRatingCallback, LeyoGooglePlayReviewListener, LeyoAdInitCallback,
        LeyoRewardVideoAdCallback, LeyoMaxRevenuePaidCallback {

    /**
     * Single adds and reads are synchronized on the list; iterating over it still needs the caller
     * to lock it.
     */
    final List<String> list = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set on every callback, and set to null for callbacks with no value; tests cast it, as
     * GameServerDataTest does for LeyoParams.
     */
    Object last;

    /**
     * A null value gives just the name, so onCancel() records onCancel, while onResult(1) records
     * onResult:1.
     */
    private void add(String name, Object value) {
        last = value;
        list.add(value == null ? name : name + ":" + value);
    }

    public void onSuccess() {
        add("onSuccess", null);
    }

    /**
     * This one method answers the single-String onSuccess of the mail, redeem code and order
     * interfaces alike, so the entry does not tell which call made it.
     */
    public void onSuccess(String value) {
        add("onSuccess", value);
    }

    /**
     * Likewise shared by every interface that has onFailed(String).
     */
    public void onFailed(String msg) {
        add("onFailed", msg);
    }

    public void onResult(int isOpen) {
        add("onResult", isOpen);
    }

    /**
     * Sits beside onResult(int): the redeem switch passes 0 or 1, while the order query passes the
     * orders text.
     */
    public void onResult(String orders) {
        add("onResult", orders);
    }

    /**
     * Joins key and xmlKey with a comma, so k and x record as onSuccess:k,x.
     */
    public void onSuccess(String key, String xmlKey) {
        add("onSuccess", key + "," + xmlKey);
    }

    public void onSuccess(LeyoParams params) {
        add("onSuccess", params);
    }

    /**
     * Records only the bean's save time, which tests read back to compare with a later request.
     */
    public void onSuccess(LeyoUploadDataBean bean) {
        add("onSuccess", bean.getLastTime());
    }

    /**
     * Joins data, version and time with commas, as in onSuccess:{"level":3},1.0.0,<time>; tests
     * compare the whole string.
     */
    public void onSuccess(String data, LeyoRequestDataBean bean) {
        add("onSuccess", data + "," + bean.getGameVer() + "," + bean.getLastTime());
    }

    public void onVerifySuccess(String productId, String orderId) {
        add("onVerifySuccess", productId + "," + orderId);
    }

    public void onVerifyFailed(String msg) {
        add("onVerifyFailed", msg);
    }

    /**
     * The list itself is recorded, so the entry uses the list's toString.
     */
    public void onSuccess(List<ProductDetails> productDetails) {
        add("onSuccess", productDetails);
    }

    public void onSuccess(Purchase purchase) {
        add("onSuccess", purchase);
    }

    /**
     * Joins the int code and the message, so 7 and busy record as onFailed:7,busy.
     */
    public void onFailed(int code, String msg) {
        add("onFailed", code + "," + msg);
    }

    public void onCancel() {
        add("onCancel", null);
    }

    /**
     * A float prints with a decimal point, so a rating of 0 records as onRatingResult:0.0.
     */
    public void onRatingResult(float rating) {
        add("onRatingResult", rating);
    }

    public void OnCompleteListener() {
        add("OnCompleteListener", null);
    }

    public void OnErrorListener(String msg) {
        add("OnErrorListener", msg);
    }

    public void onInitialized() {
        add("onInitialized", null);
    }

    public void onRewardVideoAdLoaded() {
        add("onRewardVideoAdLoaded", null);
    }

    public void onRewardVideoAdLoadFailed(String code, String msg) {
        add("onRewardVideoAdLoadFailed", code + "," + msg);
    }

    public void onRewardVideoAdStarted(double revenue) {
        add("onRewardVideoAdStarted", revenue);
    }

    public void onRewardVideoAdDisplayFailed(String code, String msg) {
        add("onRewardVideoAdDisplayFailed", code + "," + msg);
    }

    public void onRewardVideoAdClicked() {
        add("onRewardVideoAdClicked", null);
    }

    public void onRewardVideoAdCompleted() {
        add("onRewardVideoAdCompleted", null);
    }

    public void onRewardVideoAdClosed() {
        add("onRewardVideoAdClosed", null);
    }

    public void onAdRevenuePaid(MaxAd ad) {
        // Records the ad's revenue rather than the ad, so last holds a Double.
        add("onAdRevenuePaid", ad.getRevenue());
    }
}
