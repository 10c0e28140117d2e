/*
 * Tests the mail calls from end to end against a server. One test runs a list, read, receive and
 * delete sequence, one checks the failure message each stage produces, and one checks that a
 * refused reply leaves its connection in the pool. Entries are checked through call(n), which
 * counts from 1 into calls.list.
 */
package com.vellalia.sdk.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vellalia.sdk.abroad.core.SdkManager;
import com.vellalia.sdk.abroad.email.EmailManager;
import com.vellalia.sdk.abroad.network.HttpClient;
import com.vellalia.sdk.abroad.network.SignUtil;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class EmailManagerTest extends SdkTestCase {

    @Test
    public void deleteReadAndReceiveChangeTheMailList() throws Exception {
        initAndLogin();
        EmailManager mail = EmailManager.getInstance();
        mail.getEmailList(calls);
        // The server starts this player with two mails.
        assertEquals(2, new JSONArray(value(1)).length());

        mail.readEmail(1, calls);
        assertEquals("onSuccess", call(2));
        mail.receiveEmail(2, calls);
        assertEquals("onSuccess", call(3));
        mail.deleteEmail(1, calls);
        assertEquals("onSuccess", call(4));

        // After mail 1 is deleted only mail 2 remains, both read and received, although only
        // receiveEmail was called on it.
        mail.getEmailList(calls);
        JSONArray list = new JSONArray(value(5));
        assertEquals(1, list.length());
        JSONObject left = list.getJSONObject(0);
        assertEquals(2, left.getInt("id"));
        assertEquals(1, left.getInt("is_read"));
        assertEquals(1, left.getInt("is_receive"));
    }

    @Test
    public void failuresReachTheCallback() throws Exception {
        EmailManager mail = EmailManager.getInstance();
        mail.getEmailList(calls);
        // Read straight from the list with no wait, so this failure must be recorded before
        // getEmailList returns.
        assertEquals("onFailed:sdk not initialized", calls.list.get(0));
        SdkManager.getInstance().init(activity, server.getAppId(), server.getAppKey());
        mail.readEmail(1, calls);
        // Initialized but with no player set yet, the call gives the login failure.
        assertEquals("onFailed:user not login", calls.list.get(1));

        initAndLogin();
        mail.deleteEmail(99, calls);
        assertEquals("onFailed:mail not found", call(3));
        // A different sign secret makes the server refuse the request.
        SignUtil.setSecretKey("other-secret");
        mail.getEmailList(calls);
        assertEquals("onFailed:sign error", call(4));
        SignUtil.setSecretKey(server.getSecretKey());
        // With the reply signs altered, the SDK's own check rejects every reply.
        tamperReplySigns();
        mail.getEmailList(calls);
        assertEquals("onFailed:check sign fail", call(5));
        mail.readEmail(1, calls);
        assertEquals("onFailed:check sign fail", call(6));
        // A reply of {} has no status field, so org.json's missing-key message reaches the
        // callback.
        rewriteReplies(body -> "{}");
        mail.readEmail(1, calls);
        assertEquals("onFailed:No value for status", call(7));
    }

    @Test
    public void aRefusedReplyGivesBackItsConnection() throws Exception {
        initAndLogin();
        HttpClient client = HttpClient.getInstance(activity);
        // Swaps the private client by reflection for one whose interceptor turns each reply into a
        // 500; newBuilder shares the original's connection pool, so the old reference still shows
        // that pool.
        OkHttpClient okHttp = (OkHttpClient) getField(HttpClient.class, client, "httpClient");
        setField(HttpClient.class, client, "httpClient", okHttp.newBuilder()
                .addInterceptor(chain -> chain.proceed(chain.request()).newBuilder().code(500).build()).build());
        EmailManager.getInstance().getEmailList(calls);
        assertTrue(call(1).contains("code=500"));
        // One idle connection means the 500 reply was closed and its connection went back to the
        // pool.
        await(() -> okHttp.connectionPool().idleConnectionCount() == 1);
    }
}
