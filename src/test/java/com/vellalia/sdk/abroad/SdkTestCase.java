/*
 * Base for the SDK tests. Before each test it starts the server, drops every SDK singleton so the
 * test begins uninitialized, and creates a fresh Activity with Robolectric. Subclasses call
 * initAndLogin when they need a signed-in player, drive the SDK, then use await, call and value to
 * wait for callbacks that background requests post to the main looper. received, tamperReplySigns
 * and rewriteReplies let a test inspect what the server got and change what the SDK gets back.
 */
package com.vellalia.sdk.abroad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.vellalia.sdk.abroad.core.SdkManager;
import com.vellalia.sdk.abroad.email.EmailManager;
import com.vellalia.sdk.abroad.event.EventReporter;
import com.vellalia.sdk.abroad.login.LoginManager;
import com.vellalia.sdk.abroad.network.HttpClient;
import com.vellalia.sdk.abroad.network.SignUtil;
import com.vellalia.sdk.abroad.purchase.PurchaseManager;
import com.vellalia.sdk.abroad.purchase.billing.GooglePayManager;
import com.vellalia.sdk.abroad.rating.RatingManager;
import com.vellalia.sdk.abroad.redeem.RedeemCodeManager;
import com.vellalia.sdk.abroad.session.GameServerData;
import com.vellalia.sdk.abroad.thirdPartyAd.max.LeyoMax;
import com.vellalia.sdk.abroad.thirdPartyAd.topon.LeyoTopon;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * A game's Activity with fresh SDK singletons, and the stand-in server running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    /**
     * Each listed class keeps its singleton in a static field named instance. Clearing them makes
     * getInstance build new objects for the new activity and server, while a class left off this
     * list would carry its state into the next test.
     */
    private static final Class<?>[] SINGLETONS = {SdkManager.class, LoginManager.class, HttpClient.class,
            EmailManager.class, EventReporter.class, RedeemCodeManager.class, GameServerData.class,
            PurchaseManager.class, GooglePayManager.class, RatingManager.class, LeyoMax.class, LeyoTopon.class};

    protected StandInServer server;
    protected ActivityController<Activity> game;
    protected Activity activity;
    protected String userId;
    /**
     * Tests read callbacks from its list as strings such as onFailed:message, and the last value
     * handed over from last.
     */
    protected final Calls calls = new Calls();

    @Before
    public void startGame() throws Exception {
        // The server comes first, since initAndLogin later reads its app id, key and secret.
        server = StandInServer.start();
        for (Class<?> singleton : SINGLETONS) {
            // A static field takes a null owner.
            setField(singleton, null, "instance", null);
        }
        game = Robolectric.buildActivity(Activity.class).create();
        activity = game.get();
    }

    /** SdkManager's init with the stand-in's app and its secret, then a new player signed in. */
    protected void initAndLogin() {
        SdkManager.getInstance().init(activity, server.getAppId(), server.getAppKey());
        SignUtil.setSecretKey(server.getSecretKey());
        // A random id per call keeps this player's requests apart from any other player's in
        // received.
        userId = "user-" + UUID.randomUUID();
        LoginManager.getInstance().setUser("uid-" + userId, userId);
    }

    /** Runs the main looper until done, while the SDK's requests are on their way. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 1000 rounds of 10 ms, about ten seconds plus looper time.
        for (int i = 0; i < 1000; i++) {
            // Callbacks posted to the main looper run only when it is idled, because the requests
            // finish on other threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Waits for the count-th callback and returns it. */
    protected String call(int count) throws InterruptedException {
        await(() -> calls.list.size() >= count);
        // count is 1-based: call(1) returns the first callback.
        return calls.list.get(count - 1);
    }

    /** Waits for the count-th callback and returns the text it was handed. */
    protected String value(int count) throws InterruptedException {
        String call = call(count);
        // Takes everything after the first colon, so onSuccess:A:B gives A:B. With no colon,
        // indexOf gives -1 and the whole string comes back.
        return call.substring(call.indexOf(':') + 1);
    }

    /** The bodies of this player's requests that the stand-in accepted on a path. */
    protected List<JSONObject> received(String path) {
        List<JSONObject> bodies = new ArrayList<>();
        // Holds the list's lock while iterating, so that entries added under the same lock cannot
        // interleave with the loop.
        synchronized (server.received()) {
            for (JSONObject each : server.received()) {
                JSONObject body = each.optJSONObject("body");
                // Only bodies whose user_id equals the current player count. Before initAndLogin
                // userId is null, so nothing matches.
                if (each.optString("path").equals(path) && body.optString("user_id").equals(userId)) {
                    bodies.add(body);
                }
            }
        }
        return bodies;
    }

    /** Changes the sign of every reply on its way to the SDK. */
    protected void tamperReplySigns() throws Exception {
        // Putting a 0 before the first sign value alters it without breaking the JSON.
        rewriteReplies(body -> body.replaceFirst("\"sign\":\"", "\"sign\":\"0"));
    }

    /** Rewrites the body of every reply on its way to the SDK. */
    protected void rewriteReplies(UnaryOperator<String> rewrite) throws Exception {
        HttpClient client = HttpClient.getInstance(activity);
        // Each call wraps the current client, so rewrites stack: after tamperReplySigns, a later
        // rewrite still sees the tampered body first.
        OkHttpClient okHttp = (OkHttpClient) getField(HttpClient.class, client, "httpClient");
        setField(HttpClient.class, client, "httpClient", okHttp.newBuilder().addInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            // Reading the body as a string consumes it, so a new body is built with the same
            // content type.
            String body = rewrite.apply(response.body().string());
            return response.newBuilder().body(ResponseBody.create(response.body().contentType(), body)).build();
        }).build());
    }

    protected static Object getField(Class<?> type, Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on type itself, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    protected static void setField(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
