/*
 * Drives GooglePayManager against the billing stub, reading the callbacks recorded in calls and
 * the requests the server received. Each test starts from an empty OWNED list and a signed-in
 * player. Product queries need a connection first, and a purchase looks up products pulled
 * earlier. A product the account already owns is delivered, consumed and reported to
 * /api/v2.user/purchase, while one it does not own ends unpaid. A paid order left unconsumed is
 * recovered at init through the locally cached order list and a verifyOrder call.
 */
package com.vellalia.sdk.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.vellalia.sdk.abroad.purchase.PurchaseManager;
import com.vellalia.sdk.abroad.purchase.billing.GooglePayManager;
import com.vellalia.sdk.abroad.util.PurchaseTracker;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

public class GooglePayManagerTest extends SdkTestCase {

    private static final List<String> PRODUCTS = Arrays.asList("gem_pack", "coin_pack");
    private final GooglePayManager pay = GooglePayManager.getInstance();
    private List<Purchase> owned;

    @Before
    @SuppressWarnings("unchecked")
    public void emptyPlayAccount() throws Exception {
        // OWNED is static in the billing stub and outlives each test, so it is emptied here, by
        // reflection, before init can see purchases that an earlier test left behind.
        owned = (List<Purchase>) getField(BillingClient.class, null, "OWNED");
        owned.clear();
        initAndLogin();
    }

    /** A paid purchase that the Play account owns: only tests hand the stand-in one. */
    private Purchase ownPaidPurchase(String orderId) throws Exception {
        Purchase purchase = new Purchase("{\"productIds\":[\"gem_pack\"],\"purchaseToken\":\"token-" + orderId
                + "\",\"purchaseState\":1,\"acknowledged\":false,\"obfuscatedProfileId\":\"" + orderId + "\"}", "sig");
        owned.add(purchase);
        return purchase;
    }

    private String createPaidOrder() throws Exception {
        // The order id arrives as the callback value, so calls.last holds it once creation
        // succeeds.
        PurchaseManager.getInstance().createOrder("gem_pack", 4.99, calls);
        await(() -> calls.last != null);
        String orderId = (String) calls.last;
        // Setting state 1 on the server's own copy marks the order paid. Clearing the list leaves
        // calls free for the test's own callbacks.
        server.orders().get(orderId).put("state", 1);
        calls.list.clear();
        return orderId;
    }

    @Test
    public void productsArePulledOnceConnected() throws Exception {
        pay.queryProductList(PRODUCTS, calls);
        // Querying before init fails at once, so the failure is the first recorded call.
        assertEquals("onFailed:客户端还未与google商店建立好连接", calls.list.get(0));
        pay.init(activity, calls);
        assertEquals("onSuccess", calls.list.get(1));
        pay.init(activity, calls);
        // A second init records nothing, so the list stays at two entries.
        assertEquals(2, calls.list.size());

        pay.queryProductList(PRODUCTS, calls);
        // One ProductDetails per requested id, in request order.
        assertEquals("[ProductDetails{productId=gem_pack, productType=inapp}, "
                + "ProductDetails{productId=coin_pack, productType=inapp}]", calls.last.toString());
        pay.queryProductList(PRODUCTS, calls);
        // Products are pulled only once per manager, and a repeat query fails instead of
        // refreshing them.
        assertEquals("onFailed:商品已经拉取过了，无需重复拉取", calls.list.get(3));
    }

    @Test
    public void aPurchaseEndsUnpaid() throws Exception {
        pay.init(activity, calls);
        pay.queryProductList(PRODUCTS, calls);
        pay.launchPurchase("no_such_product", 99, "ORD1", userId, calls);
        // An id missing from the pulled list fails with -102 before billing is reached.
        assertEquals("onFailed:-102,不存在的商品", calls.list.get(2));

        pay.launchPurchase("gem_pack", 499, "ORD1", userId, calls);
        // The stub answers ERROR (6) with its message, and the manager passes both code and
        // message on to onFailed.
        assertEquals("onFailed:6,unpaid: no Play Store on this device", calls.list.get(3));
        // PurchaseTracker still holds 499 for gem_pack, even though the purchase ended unpaid.
        assertEquals(499, PurchaseTracker.getPrice(activity, "gem_pack"), 0);
    }

    @Test
    public void aPaidPurchaseIsDeliveredAndConsumed() throws Exception {
        pay.init(activity, calls);
        pay.queryProductList(PRODUCTS, calls);
        Purchase paid = ownPaidPurchase("ORD-PAID");
        pay.launchPurchase("gem_pack", 499, "ORD-PAID", userId, calls);

        // The billing flow reports the product as already owned, and the manager hands back the
        // owned purchase itself as the result.
        assertEquals(paid, calls.last);
        assertTrue(owned.isEmpty());
        await(() -> received("/api/v2.user/purchase").size() == 1);
        // The price 499 reaches the server as the amount 4.99.
        assertEquals("4.99", received("/api/v2.user/purchase").get(0).getString("amount"));
    }

    @Test
    public void anUnconsumedPurchaseIsRecoveredThroughTheServer() throws Exception {
        String orderId = createPaidOrder();
        // This tracked price becomes the 4.99 amount in the later purchase report.
        PurchaseTracker.recordPurchase(activity, "gem_pack", 499);
        ownPaidPurchase(orderId);
        pay.init(activity, calls);

        // Right after init, the owned purchase is already cached as one local order.
        assertEquals(1, new JSONArray(PurchaseTracker.getValue(activity, "leyo_and_local_orders")).length());
        // Waiting for OWNED to empty also waits for the consume, after which the cache is emptied.
        await(() -> owned.isEmpty());
        assertEquals("[]", PurchaseTracker.getValue(activity, "leyo_and_local_orders"));
        assertEquals(orderId, received("/api/v2.payment/verifyOrder").get(0).getString("order_id"));
        await(() -> received("/api/v2.user/purchase").size() == 1);
        assertEquals("4.99", received("/api/v2.user/purchase").get(0).getString("amount"));
    }
}
