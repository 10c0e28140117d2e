/*
 * Stand-in for the SDK's servers (data.sdkserver.example, data.sdk-backend.example,
 * data.gameserver.example and data.payserver.example), which can't be had here. One HTTPS server
 * on this machine speaks the SDK's protocol as network/SignUtil and network/HttpClient write it,
 * answering from the seed data in seed.json and from what it is sent. The SDK's host names reach
 * it through the JVM's hosts file and trust store (surefire's argLine in pom.xml). Its payment
 * check answers unpaid: it never marks an order paid itself.
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.vellalia.sdk.abroad.util.AesUtil;
import com.vellalia.sdk.abroad.util.Base64Util;
import com.vellalia.sdk.abroad.util.DataCipher;
import com.vellalia.sdk.abroad.util.Md5Util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {

    private static final String DIR = "stubs/standin/";
    private static final char[] PASSWORD = "standin".toCharArray();
    private static StandInServer running;

    private final JSONObject seed;
    private final String appId;
    /** The app's secret, which SignUtil puts at the end of both the request sign and the reply sign. */
    private final String secretKey;
    /** Every signed request accepted, as {"path": ..., "body": {decrypted body}}. */
    private final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());
    /** Orders by id: order_id, user_id, product_id, amount, state (0 unpaid, 1 paid, 2 consumed, -1 failed). */
    private final Map<String, JSONObject> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, JSONArray> mailboxes = new HashMap<>();
    private final Map<String, Set<String>> usedCodes = new HashMap<>();
    private final Map<String, JSONObject> saves = new HashMap<>();

    /** A refused request: its status and message go back to the SDK unsigned. */
    private static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private StandInServer(JSONObject seed) {
        this.seed = seed;
        this.appId = seed.optString("app_id");
        this.secretKey = seed.optString("secret_key");
    }

    /** Starts the server on 127.0.0.1:443 once; later calls return the running one. */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            byte[] seedFile = Files.readAllBytes(Paths.get(DIR + "seed.json"));
            StandInServer server = new StandInServer(new JSONObject(new String(seedFile, StandardCharsets.UTF_8)));
            server.listen();
            running = server;
        }
        return running;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return seed.optString("app_key");
    }

    public String getSecretKey() {
        return secretKey;
    }

    public List<JSONObject> received() {
        return received;
    }

    public Map<String, JSONObject> orders() {
        return orders;
    }

    private void listen() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "standin.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) {
        try (OutputStream out = exchange.getResponseBody()) {
            JSONObject reply;
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply = answer(exchange.getRequestURI().getPath(), exchange.getRequestHeaders(), body);
            } catch (Refusal refusal) {
                reply = new JSONObject().put("status", refusal.status).put("message", refusal.getMessage());
            } catch (Exception e) {
                reply = new JSONObject().put("status", 500).put("message", String.valueOf(e));
            }
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            out.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject answer(String path, Headers headers, String body) throws Exception {
        String version = headers.getFirst("X-LEYO-VERSION");
        if (!appId.equals(headers.getFirst("X-LEYO-APP-ID"))) {
            throw new Refusal(403, "unknown app id");
        }
        if (path.equals("/api/v2.index/config")) {
            return new JSONObject().put("status", 200).put("message", "success").put("data", seed.getJSONObject("config"));
        }
        // X-LEYO-AUTH: AES(sign, key from the app key) __ Base64(token) __ nonce __ timestamp
        String sign;
        String token;
        try {
            String[] auth = headers.getFirst("X-LEYO-AUTH").split("__");
            String aesKey = AesUtil.deriveKey(new String(Base64Util.decode(getAppKey()), StandardCharsets.UTF_8));
            sign = AesUtil.decrypt(auth[0], aesKey);
            token = new String(Base64Util.decode(auth[1]), StandardCharsets.UTF_8);
            if (!sign.equals(Md5Util.md5(appId + token + auth[2] + auth[3] + version + secretKey))) {
                throw new IllegalArgumentException();
            }
        } catch (Exception e) {
            throw new Refusal(401, "sign error");
        }
        JSONObject params = new JSONObject(DataCipher.decrypt(new JSONObject(body).getString("encrypted_data"), sign, token));
        received.add(new JSONObject().put("path", path).put("body", params));
        String payload = route(path, params).toString();

        JSONObject data = new JSONObject().put("encrypted_data", DataCipher.encrypt(payload, sign, token));
        long timestamp = System.currentTimeMillis() / 1000;
        return new JSONObject().put("status", 200).put("message", "success").put("data", data)
                .put("timestamp", timestamp).put("sign", Md5Util.md5(appId + token + data + timestamp + version + secretKey));
    }

    private synchronized Object route(String path, JSONObject params) throws Exception {
        String userId = params.optString("user_id");
        switch (path) {
            case "/api/v2.Email/index":
                return mailbox(userId);
            case "/api/v2.Email/del":
                mailbox(userId).remove(mailIndex(userId, params.getInt("id")));
                return new JSONObject();
            case "/api/v2.Email/read":
                mailbox(userId).getJSONObject(mailIndex(userId, params.getInt("id"))).put("is_read", 1);
                return new JSONObject();
            case "/api/v2.Email/receive":
                mailbox(userId).getJSONObject(mailIndex(userId, params.getInt("id"))).put("is_read", 1).put("is_receive", 1);
                return new JSONObject();
            case "/api/v2.Code/checkOpen":
                return new JSONObject().put("is_open", seed.getInt("redeem_open"));
            case "/api/v2.Code/sub":
                return redeem(userId, params.getString("code"));
            case "/api/v2.user/ads":
            case "/api/v2.user/purchase":
            case "/api/v2.user/custom_event":
            case "/api/v2.index/online":
                return new JSONObject();
            case "/api/v2.index/params":
                // A platform with no params configured gets an empty list.
                JSONObject platformParams = seed.getJSONObject("params").optJSONObject(params.optString("platform"));
                return platformParams != null ? platformParams : new JSONArray();
            case "/api/v2.user/saveFile":
                long lastTime = System.currentTimeMillis() / 1000;
                saves.put(userId, new JSONObject().put("data", params.getString("data"))
                        .put("ver", params.getString("ver")).put("last_time", lastTime));
                return new JSONObject().put("last_time", lastTime);
            case "/api/v2.user/getFile":
                if (!saves.containsKey(userId)) {
                    throw new Refusal(404, "no saved data");
                }
                return saves.get(userId);
            case "/api/v2.user/logout":
                saves.remove(userId);
                return new JSONObject();
            case "/api/v2.payment/createOrder":
                String orderId = String.format("ORD%06d", orders.size() + 1);
                orders.put(orderId, new JSONObject().put("order_id", orderId).put("user_id", userId)
                        .put("product_id", params.getString("product_id")).put("amount", params.getDouble("amount"))
                        .put("state", 0));
                return new JSONObject().put("order_id", orderId);
            case "/api/v2.payment/verifyOrder":
                JSONObject order = order(params);
                return new JSONObject().put("order_id", order.getString("order_id")).put("state", order.getInt("state"));
            case "/api/v2.payment/cost":
                order(params).put("state", 2);
                return new JSONObject();
            case "/api/v2.payment/failOrder":
                order(params).put("state", -1).put("fail_msg", params.optString("fail_msg"));
                return new JSONObject();
            case "/api/v2.payment/queryOrder":
                JSONArray list = new JSONArray();
                for (JSONObject each : orders.values()) {
                    if (each.getString("user_id").equals(userId)) {
                        list.put(each);
                    }
                }
                return list;
            default:
                throw new Refusal(404, "no such api: " + path);
        }
    }

    /** Each player's mail starts as a copy of the seed's. */
    private JSONArray mailbox(String userId) throws Exception {
        if (!mailboxes.containsKey(userId)) {
            mailboxes.put(userId, new JSONArray(seed.getJSONArray("mails").toString()));
        }
        return mailboxes.get(userId);
    }

    private int mailIndex(String userId, int id) throws Exception {
        JSONArray mails = mailbox(userId);
        for (int i = 0; i < mails.length(); i++) {
            if (mails.getJSONObject(i).getInt("id") == id) {
                return i;
            }
        }
        throw new Refusal(404, "mail not found");
    }

    private JSONObject redeem(String userId, String code) throws Exception {
        JSONArray content = seed.getJSONObject("codes").optJSONArray(code);
        if (content == null) {
            throw new Refusal(404, "redeem code not found");
        }
        Set<String> used = usedCodes.computeIfAbsent(userId, key -> new HashSet<>());
        if (!used.add(code)) {
            throw new Refusal(409, "redeem code already used");
        }
        return new JSONObject().put("content", content);
    }

    private JSONObject order(JSONObject params) throws Exception {
        JSONObject order = orders.get(params.optString("order_id"));
        if (order == null || !order.getString("user_id").equals(params.optString("user_id"))) {
            throw new Refusal(404, "order not found");
        }
        return order;
    }
}
