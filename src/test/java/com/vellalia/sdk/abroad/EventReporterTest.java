/*
 * Tests that purchase, ad revenue and custom events reach their server paths with the expected
 * fields, and that events raised before init, or before a player is set, are not sent.
 */
package com.vellalia.sdk.abroad;

import static org.junit.Assert.assertEquals;

import com.vellalia.sdk.abroad.core.SdkManager;
import com.vellalia.sdk.abroad.event.EventReporter;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

public class EventReporterTest extends SdkTestCase {

    /**
     * Waits until exactly one body has reached the path, then returns that body.
     */
    private JSONObject receivedOnce(String path) throws Exception {
        await(() -> received(path).size() == 1);
        return received(path).get(0);
    }

    @Test
    public void eventsReachTheServerInTheirForms() throws Exception {
        initAndLogin();
        // A device set to German writes decimals with a comma.
        Locale.setDefault(Locale.GERMANY);
        LeyoGameSDK.getInstance().purchaseEvent(9.99);
        LeyoGameSDK.getInstance().rewardEvent(12.50);
        EventReporter.getInstance().trackEvent("level_up", "7");

        JSONObject purchase = receivedOnce("/api/v2.user/purchase");
        // The amount keeps its dot under the German locale.
        assertEquals("9.99", purchase.getString("amount"));
        assertEquals("USD", purchase.getString("currency"));
        JSONObject ads = receivedOnce("/api/v2.user/ads");
        // 12.50 is sent as 12.5, the double's shortest text.
        assertEquals("12.5", ads.getString("ecpm"));
        assertEquals("USD", ads.getString("currency"));
        JSONObject custom = receivedOnce("/api/v2.user/custom_event");
        assertEquals("level_up", custom.getString("event_name"));
        assertEquals("7", custom.getString("event_value"));
        // The uid field is uid- followed by the test's userId.
        assertEquals("uid-" + userId, custom.getString("uid"));
    }

    @Test
    public void nothingIsSentWithoutInitOrPlayer() throws Exception {
        // Counts the bodies already received, so that only new ones are compared.
        int before = server.received().size();
        EventReporter.getInstance().trackPurchase(1);
        EventReporter.getInstance().trackEvent("level_up", "1");
        SdkManager.getInstance().init(activity, server.getAppId(), server.getAppKey());
        EventReporter.getInstance().trackAdRevenue(1);
        EventReporter.getInstance().trackEvent("level_up", "2");

        initAndLogin();
        EventReporter.getInstance().trackEvent("level_up", "3");
        assertEquals("3", receivedOnce("/api/v2.user/custom_event").getString("event_value"));
        // Only the event sent after init and login arrived; the four earlier calls produced no
        // request.
        assertEquals(before + 1, server.received().size());
    }
}
