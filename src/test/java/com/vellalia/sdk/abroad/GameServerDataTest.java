/*
 * Tests GameServerData against the server. It covers unsigned configs, per-platform parameters,
 * the upload, request and delete cycle for the player's own save and for another id's save, and
 * the online time sent when play stops. It also checks the failure each stage produces. The
 * online-time tests drive the activity's lifecycle and bound the reported length with clock
 * readings taken around start and stop.
 */
package com.vellalia.sdk.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.vellalia.sdk.abroad.core.SdkManager;
import com.vellalia.sdk.abroad.gameData.bean.LeyoParams;
import com.vellalia.sdk.abroad.session.GameServerData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GameServerDataTest extends SdkTestCase {

    /**
     * The singleton instance, read once when the test object is built.
     */
    private final GameServerData data = GameServerData.getInstance();

    @Test
    public void configsComeUnsigned() throws Exception {
        initAndLogin();
        data.getConfigs(activity, calls);
        // Succeeds with both keys, which Calls joins with a comma.
        assertEquals("onSuccess:cfg-demo-2026,xml-demo-2026", call(1));

        // Re-initializing with an app id the server does not know turns the same call into a
        // failure.
        SdkManager.getInstance().init(activity, "unknown_app", server.getAppKey());
        data.getConfigs(activity, calls);
        assertEquals("onFailed:unknown app id", call(2));
    }

    @Test
    public void paramsArePerPlatform() throws Exception {
        initAndLogin();
        data.getParams("android", calls);
        call(1);
        // call(1) is evaluated before calls.last is read, so the reply has already been recorded.
        LeyoParams params = (LeyoParams) calls.last;
        assertEquals("{\"ad_interval\":60}", params.getParam());
        assertEquals("Welcome to the demo game", params.getInformation());
        assertEquals("support@demo.example", params.getEmail());
        assertEquals("10001", params.getQq());

        data.getParams("ios", calls);
        // No parameters exist for ios, so the call fails with the server's message.
        assertEquals("onFailed:后台未配置有公共参数", call(2));
    }

    @Test
    public void cloudSavesAreUploadedRequestedAndDeleted() throws Exception {
        initAndLogin();
        data.uploadCurrentUserData("{\"level\":3}", calls);
        // value(1) is the save time from the upload, and the next request must return it.
        String lastTime = value(1);
        data.requestCurrentUserData(calls);
        // A save uploaded with no version comes back as version 1.0.0.
        assertEquals("onSuccess:{\"level\":3},1.0.0," + lastTime, call(2));

        data.uploadCurrentUserVersion("{\"level\":4}", "7", calls);
        lastTime = value(3);
        // Requesting by the player's own id returns the save made as current user, now at version
        // 7.
        data.requestUserData(userId, calls);
        assertEquals("onSuccess:{\"level\":4},7," + lastTime, call(4));

        // A save under another id is kept apart from the player's own save.
        data.uploadUserData("{\"level\":1}", "friend-of-" + userId, calls);
        lastTime = value(5);
        data.requestUserData("friend-of-" + userId, calls);
        assertEquals("onSuccess:{\"level\":1},1.0.0," + lastTime, call(6));
        data.deleteUserData("friend-of-" + userId, calls);
        assertEquals("onSuccess", call(7));
        data.requestUserData("friend-of-" + userId, calls);
        // After the deletion, the request fails with no saved data.
        assertEquals("onFailed:no saved data", call(8));

        data.deleteCurrentUserData(calls);
        assertEquals("onSuccess", call(9));
        data.requestCurrentUserData(calls);
        assertEquals("onFailed:no saved data", call(10));
    }

    /**
     * Whole seconds, truncated, so each reading is up to one second behind the real instant.
     */
    private static long seconds() {
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void onlineTimeIsSentWhenTheGameStops() throws Exception {
        initAndLogin();
        // startedBefore and startedAfter bracket the start of the session.
        long startedBefore = seconds();
        game.start();
        long startedAfter = seconds();
        Thread.sleep(2000);
        // The game moves on to another activity: the first one stopping does not end the session.
        ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).create().start();
        game.stop();
        long stoppedBefore = seconds();
        next.stop();
        long stoppedAfter = seconds();
        await(() -> received("/api/v2.index/online").size() == 1);
        int length = received("/api/v2.index/online").get(0).getInt("length");
        // For example, a start read as 100 both times and a stop read as 102 and 103 require a
        // length from 2 to 3.
        assertTrue(length >= stoppedBefore - startedAfter && length <= stoppedAfter - startedBefore);
        // The delete is a later request; after its reply there is still only one online report.
        data.deleteCurrentUserData(calls);
        call(1);
        assertEquals(1, received("/api/v2.index/online").size());
    }

    @Test
    public void noOnlineTimeWithoutAPlayer() throws Exception {
        SdkManager.getInstance().init(activity, server.getAppId(), server.getAppKey());
        // Counts the earlier bodies, so that only the delete has to be new.
        int before = server.received().size();
        game.start();
        Thread.sleep(1100);
        game.stop();
        initAndLogin();
        data.deleteCurrentUserData(calls);
        call(1);
        // Only the delete arrived, so playing with no player set sent nothing.
        assertEquals(before + 1, server.received().size());

        // Back from the background, the player's time starts anew.
        Thread.sleep(1000);
        // After restart and stop, every online report is at most 1 second, so the time before
        // going to the background is not counted.
        game.restart();
        game.stop();
        data.deleteCurrentUserData(calls);
        call(2);
        for (JSONObject online : received("/api/v2.index/online")) {
            assertTrue(online.getInt("length") <= 1);
        }
    }

    /** getParams, upload, request and delete each reach the callback with the same failure. */
    private void allFail(String message) throws Exception {
        // 1-based index of the next entry, since call counts from 1.
        int first = calls.list.size() + 1;
        data.getParams("android", calls);
        assertEquals("onFailed:" + message, call(first));
        data.uploadCurrentUserData("{}", calls);
        assertEquals("onFailed:" + message, call(first + 1));
        data.requestCurrentUserData(calls);
        assertEquals("onFailed:" + message, call(first + 2));
        data.deleteCurrentUserData(calls);
        assertEquals("onFailed:" + message, call(first + 3));
    }

    @Test
    public void failuresReachTheCallbacks() throws Exception {
        allFail("sdk not initialized");
        SdkManager.getInstance().init(activity, server.getAppId(), server.getAppKey());
        allFail("user not login");
        initAndLogin();
        // A different app key under the same app id makes the server refuse with sign error.
        SdkManager.getInstance().init(activity, server.getAppId(), "b3RoZXIta2V5");
        allFail("sign error");
        SdkManager.getInstance().init(activity, server.getAppId(), server.getAppKey());
        // Altered reply signs fail the client's check on all four calls.
        tamperReplySigns();
        allFail("check sign fail");
        // Empty replies have no status field, so each call gets the org.json message.
        rewriteReplies(body -> "{}");
        allFail("No value for status");
    }
}
