/*
 * Exercises PurchaseManager's order life cycle against the server: creating, verifying, consuming,
 * failing and listing orders, and replaying a local cache of unverified orders. Results are read
 * from the callback strings in calls, where value(n) strips the callback name. Order state is read
 * straight from the server's order map. The second test covers the guards that apply before any
 * request, then reply checks where a wrong sign or a missing status field fails the call.
 */
package com.vellalia.sdk.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vellalia.sdk.abroad.core.SdkManager;
import com.vellalia.sdk.abroad.purchase.PurchaseManager;
import com.vellalia.sdk.abroad.util.PurchaseTracker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PurchaseManagerTest extends SdkTestCase {

    private final PurchaseManager purchases = PurchaseManager.getInstance();

    /**
     * Returns the server's own order object, so a put on it changes what the server later answers.
     */
    private JSONObject order(String orderId) {
        return server.orders().get(orderId);
    }

    @Test
    public void ordersAreCreatedVerifiedConsumedFailedAndListed() throws Exception {
        initAndLogin();
        purchases.createOrder("gem_pack", 4.99, calls);
        String paid = value(1);
        purchases.createOrder("coin_pack", 0.99, calls);
        String failed = value(2);
        // The two orders get distinct ids, and the paid one belongs to the player just signed in.
        assertTrue(!paid.equals(failed) && order(paid).getString("user_id").equals(userId));

        purchases.verifyOrder("gem_pack", paid, "{}", "signature", calls);
        // Verifying an order that is not yet marked paid fails with the server's message.
        assertEquals("onVerifyFailed:order check sign fail", call(3));
        order(paid).put("state", 1);
        purchases.verifyOrder("gem_pack", paid, "{}", "signature", calls);
        // The same verify succeeds once state is 1, and success carries the product id and the
        // order id.
        assertEquals("onVerifySuccess:gem_pack," + paid, call(4));

        purchases.consumeOrder(paid);
        purchases.failOrder("2", failed, "user cancelled");
        // Consume and fail record no callback, so the test waits on the server instead: a consumed
        // order goes to state 2, and a failed one goes to -1 with its message kept in fail_msg.
        await(() -> order(paid).optInt("state") == 2 && order(failed).optInt("state") == -1);
        assertEquals("user cancelled", order(failed).getString("fail_msg"));

        purchases.queryOrder(calls);
        // The list is returned under data, in creation order.
        JSONArray list = new JSONObject(value(5)).getJSONArray("data");
        assertEquals(2, list.length());
        assertEquals(paid, list.getJSONObject(0).getString("order_id"));
        assertEquals(failed, list.getJSONObject(1).getString("order_id"));
    }

    @Test
    public void failuresReachCreateAndVerify() throws Exception {
        // Before init, both calls fail with sdk not initialized. After init but before login, they
        // fail with user not login, recorded in call order.
        purchases.createOrder("gem_pack", 4.99, calls);
        purchases.verifyOrder("gem_pack", "ORD1", "{}", "signature", calls);
        SdkManager.getInstance().init(activity, server.getAppId(), server.getAppKey());
        purchases.createOrder("gem_pack", 4.99, calls);
        purchases.verifyOrder("gem_pack", "ORD1", "{}", "signature", calls);
        assertEquals("[onFailed:sdk not initialized, onVerifyFailed:sdk not initialized, "
                + "onFailed:user not login, onVerifyFailed:user not login]", calls.list.toString());

        initAndLogin();
        // Once the player is signed in, an unknown order id is rejected by the server.
        purchases.verifyOrder("gem_pack", "NO-SUCH-ORDER", "{}", "signature", calls);
        assertEquals("onVerifyFailed:order not found", call(5));
        // With every reply sign altered, create fails its sign check, yet verifying an unknown id
        // still reports order not found rather than a sign failure.
        tamperReplySigns();
        purchases.createOrder("gem_pack", 4.99, calls);
        assertEquals("onFailed:check sign fail", call(6));
        purchases.verifyOrder("gem_pack", "NO-SUCH-ORDER", "{}", "signature", calls);
        assertEquals("onVerifyFailed:order not found", call(7));
        // An empty JSON reply has no status, and org.json's missing-key message reaches onFailed.
        rewriteReplies(body -> "{}");
        purchases.createOrder("gem_pack", 4.99, calls);
        assertEquals("onFailed:No value for status", call(8));
    }

    @Test
    public void cachedOrdersStayUntilVerified() throws Exception {
        initAndLogin();
        purchases.createOrder("gem_pack", 4.99, calls);
        String paid = value(1);
        purchases.createOrder("coin_pack", 0.99, calls);
        String unpaid = value(2);
        // Only the first order is paid, so only it can pass verification.
        order(paid).put("state", 1);

        // Each saved order is stored as product_id, order_id, original_json and signature in the
        // leyo_and_local_orders value.
        purchases.saveLocalOrders("gem_pack", paid, "{\"purchaseToken\":\"t1\"}", "sig1");
        purchases.saveLocalOrders("coin_pack", unpaid, "{\"purchaseToken\":\"t2\"}", "sig2");
        assertEquals(2, new JSONArray(PurchaseTracker.getValue(activity, "leyo_and_local_orders")).length());

        // Both cached orders are sent to verifyOrder. Only the paid one passes and is dropped, so
        // the unpaid one remains as the only cached entry.
        purchases.checkLocalOrders();
        await(() -> received("/api/v2.payment/verifyOrder").size() == 2);
        await(() -> PurchaseTracker.getValue(activity, "leyo_and_local_orders").equals(
                "[{\"product_id\":\"coin_pack\",\"order_id\":\"" + unpaid
                        + "\",\"original_json\":\"{\\\"purchaseToken\\\":\\\"t2\\\"}\",\"signature\":\"sig2\"}]"));
    }
}
