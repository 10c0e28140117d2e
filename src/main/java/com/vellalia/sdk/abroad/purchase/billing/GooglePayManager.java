/*
 * Wraps the Play Billing client as one shared instance that connects once, loads in-app product
 * details, launches purchases, and delivers or recovers paid orders. init stores the activity and
 * init callback, then connectBilling builds the client and starts the connection; a successful
 * setup fires the init callback and runs queryPurchases to pick up unconsumed orders.
 * queryProductList must succeed before launchPurchase, because launchPurchase only looks in the
 * cached productDetails list. Each stored callback is one-shot: it is cleared after its first
 * success, failure or cancel. deliverPurchase chooses between client delivery and server-verified
 * recovery by whether purchaseCallback is still set.
 */
package com.vellalia.sdk.abroad.purchase.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.util.Logger;
import com.vellalia.sdk.abroad.util.PurchaseTracker;
import com.vellalia.sdk.abroad.purchase.PurchaseManager;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseInitCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoVerifyOrderCallback;

import java.util.ArrayList;
import java.util.List;

public class GooglePayManager {
    private static GooglePayManager instance;
    private BillingClient billingClient;
    private Activity activity;

    /**
     * Only gates logging of the list in the product-details response.
     */
    private boolean debugLog = true;

    /**
     * Set before the connection starts and never reset, so a failed connection cannot be retried
     * through init.
     */
    private boolean initialized = false;
    /**
     * Written only by the state listener: true after a setup that returned OK, false after a
     * disconnect; queryProductList refuses to run while it is false.
     */
    private boolean connected = false;

    /**
     * Null until the first successful query; once non-null, even if empty, every later
     * queryProductList call is refused.
     */
    private List<ProductDetails> productDetails = null;
    /**
     * The last requested id list, kept so findProductDetails can issue the query again when
     * nothing is cached.
     */
    private List<String> productIds = null;

    private LeyoGooglePayProductListCallback productListCallback = null;
    private LeyoGooglePayPurchaseCallback purchaseCallback = null;

    private LeyoPurchaseInitCallback initCallback = null;

    // 价格
    private double price = 0;
    /**
     * Kept in a field so the purchase-update listener can restart the connection with the same
     * state listener.
     */
    private BillingClientStateListener billingListener;
    //恢复订单标识
    private boolean recovering = false;


    /**
     * Lazily creates the single instance on first call and returns that same one afterwards.
     */
    public static GooglePayManager getInstance() {
        if (instance == null) {
            instance = new GooglePayManager();
        }
        return instance;
    }

    /**
     * Only the first call takes effect; later calls log and return without invoking initListener
     * at all.
     */
    public void init(Activity activity, LeyoPurchaseInitCallback initListener) {
        if (initialized) {
            Logger.error("重复初始化");
            return;
        }
        initialized = true;
        this.activity = activity;
        this.initCallback = initListener;
        connectBilling();
    }

    public void launchPurchase(final String productId, double price,
                               String uid, String obfuscatedAccountId, LeyoGooglePayPurchaseCallback listener) {
        // Returns null when the id is absent or nothing is cached; in the no-cache case it also
        // starts a fresh product query, so a later attempt may find the product.
        ProductDetails productDetails = findProductDetails(productId);
        if (productDetails != null) {
            this.price = price;
            this.purchaseCallback = listener;
            PurchaseTracker.recordPurchase(activity, productId, price);
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(obfuscatedAccountId)
                    .setObfuscatedProfileId(uid)
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            // The outcome arrives through the purchase-update listener, which invokes the
            // purchaseCallback stored above.
            billingClient.launchBillingFlow(activity, billingFlowParams);
        } else {
            Logger.error("不存在的商品");
            // The listener is called directly here because purchaseCallback was never set for this
            // attempt.
            listener.onFailed(-102, "不存在的商品");
        }
    }

    /**
     * productIds and the listener are stored before the checks, so even a refused call replaces
     * the ids that findProductDetails later re-queries.
     */
    public void queryProductList(List<String> productIds, LeyoGooglePayProductListCallback listener) {
        this.productIds = productIds;
        this.productListCallback = listener;
        Logger.debug("pullProductInfoList start: " + productIds);
        if (!connected) {
            Logger.error("客户端还未与google商店建立好连接");
            if (productListCallback != null) {
                productListCallback.onFailed("客户端还未与google商店建立好连接");
                productListCallback = null;
            }
            return;
        }
        // Details are fetched at most once per instance; a repeated call reports failure instead
        // of refreshing the cache.
        if (productDetails != null) {
            Logger.error("商品已经拉取过了，无需重复拉取");
            if (productListCallback != null) {
                productListCallback.onFailed("商品已经拉取过了，无需重复拉取");
                productListCallback = null;
            }
            return;
        }
        //组装请求商品所需的参数：商品列表
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Every id is requested as a one-time in-app product, never as a subscription.
        for (int i = 0; i < productIds.size(); i++) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productIds.get(i))
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            productList.add(product);
        }
        //请求商品信息
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // check billingResult
                // process returned productDetailsList
                if (debugLog) {
                    Logger.debug("pullProductInfoList: " + list);
                }
                // A non-OK code or a null list reports the response code to the listener as a
                // decimal string.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                    if (GooglePayManager.this.productListCallback != null) {
                        productListCallback.onFailed(String.valueOf(billingResult.getResponseCode()));//其他错误
                    }
                    Logger.error("未拉取到任何商品,code: " + billingResult.getResponseCode() + " ,msg: " + billingResult.getDebugMessage());
                } else {
                    // Even an empty list is cached here, which then blocks any further query.
                    GooglePayManager.this.productDetails = list;
                    if (GooglePayManager.this.productListCallback != null) {
                        productListCallback.onSuccess(GooglePayManager.this.productDetails);
                    }
                }
                // Cleared after either outcome, so the listener fires at most once.
                GooglePayManager.this.productListCallback = null;
            }
        };

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
    }

    /**
     * Linear scan of the cached details, matching the product id exactly.
     */
    private ProductDetails findProductDetails(final String productId) {
        if (productDetails != null && productDetails.size() > 0) {
            for (int i = 0; i < productDetails.size(); i++) {
                ProductDetails details = productDetails.get(i);
                if (productId.equals(details.getProductId())) {
                    return details;
                }
            }
        } else {
            if (this.productIds != null) {
                // Passes a null listener, so the refresh only fills the cache and also drops any
                // listener still waiting from an earlier query.
                queryProductList(this.productIds, null);
            }
        }
        return null;
    }

    private void connectBilling() {
        //接收购买更新信息
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Logger.debug("onPurchasesUpdated code = " + responseCode + ", msg = " + debugMessage);
                // Each purchase in an OK update goes through handlePurchase, which decides
                // delivery by its state.
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {// 重复消耗
                    // An unconsumed earlier purchase of the same product blocks a new one;
                    // querying purchases lets it be delivered and consumed.
                    queryPurchases();
                } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    notifyPurchaseCancelled();
                } else {
                    // Any other code fails the pending purchase and, if the service is down,
                    // restarts the connection with the saved state listener.
                    notifyPurchaseFailed(responseCode, debugMessage);
                    if (!connected) {
                        billingClient.startConnection(billingListener);
                    }
                }
            }
        };
        // Pending purchases are enabled, so PENDING states can reach handlePurchase; the client
        // must exist before connectGooglePay calls startConnection on it.
        billingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        connectGooglePay();
    }

    private void connectGooglePay() {
        // Establish connection to billing client
        // 客户端向Google Play建立连接
        billingListener = new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // After init has completed, a disconnect only clears the flag; reconnection is
                // attempted only from a failed purchase update.
                connected = false;
                Logger.error("connectGooglePay: onBillingServiceDisconnected");
                if (initCallback != null) {
                    initCallback.onFailed("onBillingServiceDisconnected");
                    initCallback = null;
                }
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                //建立好连接之后，要想办法处理补单的问题
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Logger.debug("connectGooglePay: onBillingSetupFinished responseCode: " + responseCode);
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    if (GooglePayManager.this.initCallback != null) {
                        GooglePayManager.this.initCallback.onSuccess();
                        GooglePayManager.this.initCallback = null;
                    }
                    // Runs on every successful setup, so orders paid but not consumed in an
                    // earlier session are recovered at startup.
                    queryPurchases();
                } else {
                    if (GooglePayManager.this.initCallback != null) {
                        GooglePayManager.this.initCallback.onFailed("code: " + responseCode + " ,msg: " + debugMessage);
                        GooglePayManager.this.initCallback = null;
                    }
                }
            }
        };
        billingClient.startConnection(billingListener);
    }

    /**
     * Does nothing when no purchase is in progress, for example during startup recovery.
     */
    private void notifyPurchaseFailed(int responseCode, String debugMessage) {
        if (purchaseCallback != null) {
            purchaseCallback.onFailed(responseCode, debugMessage);
            purchaseCallback = null;
        }
    }

    private void queryPurchases() {
        Logger.debug("queryPurchases start");
        final QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // A non-empty OK result marks recovery and handles each purchase; an error or
                // empty list fails any pending purchase with -104.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
                    Logger.debug("queryPurchases 存在未消耗的商品");
                    recovering = true;
                    for (Purchase p : list) {
                        handlePurchase(p);
                    }
                } else {
                    Logger.error("queryPurchases 没有未消耗的商品, code: " + billingResult.getResponseCode() + " msg: " + billingResult.getDebugMessage());
                    notifyPurchaseFailed(-104, "queryPurchases is error");
                }
            }
        });
    }

    /**
     * Unacknowledged purchased orders are delivered; acknowledged ones fail with -103, and other
     * states fail with the state value as the code.
     */
    private void handlePurchase(Purchase purchase) {
        Logger.debug("handlePurchase purchaseState: " + purchase.getPurchaseState());
        switch (purchase.getPurchaseState()) {
            case Purchase.PurchaseState.PURCHASED:
                boolean acknowledged = purchase.isAcknowledged();
                Logger.debug("handlePurchase acknowledged: " + acknowledged);
                if (!acknowledged) {
                    // Grant entitlement to the user.
                    deliverPurchase(purchase);
                } else {
                    notifyPurchaseFailed(-103, "已经消耗过此订单");
                }
                break;
            case Purchase.PurchaseState.PENDING:
                // The pending state value itself is passed as the error code.
                recovering = false;
                notifyPurchaseFailed(purchase.getPurchaseState(), "purchaseState is PENDING");
               break;
            default:
                notifyPurchaseFailed(purchase.getPurchaseState(), "purchaseState is UNSPECIFIED_STATE");
                break;
        }
    }

    // 执行支付取消回调
    private void notifyPurchaseCancelled() {
        LeyoGooglePayPurchaseCallback listener = purchaseCallback;
        if (listener != null) {
            listener.onCancel();
            purchaseCallback = null;
        }
    }

    /**
     * 发货
     * 有支付回调时：上报支付事件、消耗订单并回调给游戏；
     * 否则（补单）：上报订单并向服务器验单，验单成功后消耗订单并完成订单。
     *
     * @param purchase purchase item
     */
    private void deliverPurchase(final Purchase purchase) {
        // A set purchaseCallback means the purchase started in this session; consumption is
        // asynchronous, so onSuccess may run before the consume result arrives.
        if (purchaseCallback != null) {
            LeyoGameSDK.getInstance().purchaseEvent(price / 100.0);
            consumePurchase(purchase);
            // Deliver product in the client
            purchaseCallback.onSuccess(purchase);
            purchaseCallback = null;
        } else {
            // Recovery path: takes only the first product id, and reads the order id from the
            // profile id that launchPurchase set to uid.
            final String skus = purchase.getProducts().get(0);
            String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            // Uses the price PurchaseTracker recorded at launch for this product.
            LeyoGameSDK.getInstance().purchaseEvent(PurchaseTracker.getPrice(activity, skus) / 100.0);
            Logger.debug("重试验单 skus: " + skus + " ,orderId: " + orderId);
            final String originalJson = purchase.getOriginalJson();
            final String signature = purchase.getSignature();
            // Saved locally before verification and deleted only after a successful verify, so a
            // failed verify leaves the order stored.
            PurchaseManager.getInstance().saveLocalOrders(skus, orderId, originalJson, signature);
            // Deliver product in the back game server
            PurchaseManager.getInstance().verifyOrder(skus, orderId, originalJson, signature, new LeyoVerifyOrderCallback() {
                @Override
                public void onVerifySuccess(String sku, String orderId) {
                    // Consumed only after the server accepts the order; otherwise it stays
                    // unconsumed and the next queryPurchases retries it.
                    consumePurchase(purchase);
                    PurchaseManager.getInstance().deleteLocalOrders(sku, orderId, originalJson, signature);
                }

                @Override
                public void onVerifyFailed(String detailMessage) {

                }
            });
        }
    }

    /**
     * Consuming lets the same in-app product be bought again; the result is only logged and not
     * passed to any callback.
     */
    private void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener responseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Logger.debug("google consume order is success");
                } else {
                    Logger.error("google consume order is failed, detail -> code:" + billingResult.getResponseCode() + ", msg:" + billingResult.getDebugMessage());
                }
            }
        };

        billingClient.consumeAsync(consumeParams, responseListener);
    }

}
