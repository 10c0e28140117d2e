/*
 * Sends JSON POST requests through one shared OkHttp client and hands the results back on the main
 * thread. getInstance builds the single instance lazily, with 15-second connect, read and write
 * timeouts. post turns a header map into OkHttp headers, enqueues the call and returns the Call.
 * OkHttp reports back on its own threads, so notifySuccess and notifyFailure post to a Handler
 * bound to the main looper. On success the caller gets the raw response body string, cast to the
 * callback's type parameter.
 */
package com.vellalia.sdk.abroad.network;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class HttpClient {

    /**
     * The field is volatile so the double-checked locking in getInstance never lets another thread
     * see a half-built instance.
     */
    private static volatile HttpClient instance;
    private OkHttpClient httpClient;
    private Handler mainHandler;

    private HttpClient(Context context) {
        httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        // Handler on the main looper, so every HttpCallback method runs on the UI thread,
        // whichever network thread finished the call.
        mainHandler = new Handler(context.getMainLooper());
    }

    public static HttpClient getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    // Only the first caller's context is used, and later contexts are ignored;
                    // taking the application context keeps the singleton from holding on to an
                    // Activity.
                    instance = new HttpClient(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private Headers buildHeaders(HashMap<String, String> headers) {
        Headers.Builder header = new Headers.Builder();
        for (String key : headers.keySet()) {
            String value =  headers.get(key);
            try {
                // A null or empty value becomes "". Encoding and then decoding gives back the same
                // string, so in effect only null is changed.
                value = TextUtils.isEmpty(value) ? "" : URLEncoder.encode(value, "utf-8");
                value = URLDecoder.decode(value, "UTF-8");
                header.add(key, value);
            } catch (UnsupportedEncodingException e) {
                // Only the encoding exception is caught here; when it happens, that one entry is
                // skipped and the other headers are still added.
                e.printStackTrace();
            }
        }

        return header.build();
    }


    public interface HttpCallback<T> {
        void onSuccess(T data);

        void onFailure(String errorMsg);
    }

    /**
     * The null check runs inside the posted Runnable, so a null callback just drops the result on
     * the main thread.
     */
    private <T> void notifySuccess(T data, HttpCallback<T> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }

    private <T> void notifyFailure(String errorMsg, HttpCallback<T> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(errorMsg);
                }
            }
        });
    }

    private void logRequest(String url, Request request) {
        Headers headers = request.headers();
        //最终debug请求
        StringBuilder content = new StringBuilder();
        int size = headers.size();
        for (int i = 0; i < size; i++) {
            content.append("[")
                    .append(headers.name(i))
                    .append(" , ")
                    .append(headers.value(i))
                    .append("]\n");
        }
        try {
            Request copy = request.newBuilder().build();
            Buffer buffer = new Buffer();
            // The request built in post always has a body, so body() is non-null here. A body
            // created from a String can be written again when the call is actually sent.
            copy.body().writeTo(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    //post以json方式请求
    public <T> Call post(String url, String json, HashMap<String, String> headers, HttpCallback<T> callback) {
        // The JSON string is sent as UTF-8 bytes with an application/json content type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            // headers() replaces the builder's whole header set; a null map sends the request
            // without custom headers.
            builder.headers(buildHeaders(headers));
        }
        Request request =  builder.url(url).post(requestBody).build();
        logRequest(url,request);

        Call call = httpClient.newCall(request);
        // enqueue runs the call asynchronously, and the returned Call lets the caller cancel it.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(e.getMessage(), callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes the response, which is why only the
                    // error branch calls close() itself.
                    String res = response.body().string();
                    // The cast to T is unchecked and the data is always a String, so callers must
                    // declare T as String or treat the data as one.
                    notifySuccess((T) res, callback);
                } else {
                    // A non-2xx status is reported with the response's summary text rather than
                    // its body.
                    notifyFailure(response.toString(), callback);
                    response.close();
                }
            }
        });
        return call;
    }
}
