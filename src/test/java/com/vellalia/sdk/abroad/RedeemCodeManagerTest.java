/*
 * Tests RedeemCodeManager's switch check and code redemption against the server. The switch
 * reports 1 only after init, login and a correct exchange. Every failure shown here makes the
 * switch report 0 rather than an error, while useRedeemCode passes the failure message to
 * onFailed. A code's content is handed out once, and a second use is refused.
 */
package com.vellalia.sdk.abroad;

import static org.junit.Assert.assertEquals;

import com.vellalia.sdk.abroad.core.SdkManager;
import com.vellalia.sdk.abroad.redeem.RedeemCodeManager;

import org.junit.Test;

public class RedeemCodeManagerTest extends SdkTestCase {

    private final RedeemCodeManager redeem = RedeemCodeManager.getInstance();

    @Test
    public void aCodeGivesItsContentOnce() throws Exception {
        initAndLogin();
        redeem.checkRedeemCodeSwitch(calls);
        assertEquals("onResult:1", call(1));
        redeem.useRedeemCode("WELCOME2026", calls);
        // The content comes back as the server's JSON array text.
        assertEquals("onSuccess:[{\"item\":\"gold\",\"num\":500}]", call(2));
        redeem.useRedeemCode("WELCOME2026", calls);
        assertEquals("onFailed:redeem code already used", call(3));
        redeem.useRedeemCode("NO-SUCH-CODE", calls);
        assertEquals("onFailed:redeem code not found", call(4));
    }

    @Test
    public void failuresCloseTheSwitchAndReachTheCallback() throws Exception {
        redeem.checkRedeemCodeSwitch(calls);
        redeem.useRedeemCode("GEMS10", calls);
        SdkManager.getInstance().init(activity, server.getAppId(), server.getAppKey());
        redeem.checkRedeemCodeSwitch(calls);
        redeem.useRedeemCode("GEMS10", calls);
        // Before init, the switch reports 0 and redeem fails as not initialized. After init but
        // before login, redeem fails as not logged in.
        assertEquals("[onResult:0, onFailed:sdk not initialized, onResult:0, onFailed:user not login]", calls.list.toString());

        initAndLogin();
        // Re-initializing with a different app key makes the server reject the request sign.
        SdkManager.getInstance().init(activity, server.getAppId(), "b3RoZXIta2V5");
        redeem.checkRedeemCodeSwitch(calls);
        assertEquals("onResult:0", call(5));
        redeem.useRedeemCode("GEMS10", calls);
        assertEquals("onFailed:sign error", call(6));

        SdkManager.getInstance().init(activity, server.getAppId(), server.getAppKey());
        // The right key is restored, then reply signs are altered so that the SDK's own check
        // fails.
        tamperReplySigns();
        redeem.checkRedeemCodeSwitch(calls);
        assertEquals("onResult:0", call(7));
        redeem.useRedeemCode("GEMS10", calls);
        assertEquals("onFailed:check sign fail", call(8));
        // With an empty reply the switch still reports 0, and redeem surfaces org.json's
        // missing-key message.
        rewriteReplies(body -> "{}");
        redeem.checkRedeemCodeSwitch(calls);
        assertEquals("onResult:0", call(9));
        redeem.useRedeemCode("GEMS10", calls);
        assertEquals("onFailed:No value for status", call(10));
    }
}
