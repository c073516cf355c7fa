/*
 * Holds one shared OkHttpClient that the app's network classes extend and call directly, so every
 * request they send passes through a logging interceptor. The interceptor logs the method, the URL
 * and the POST form field names, then times the exchange and logs the headers and the body's size
 * and type. It then returns a copy of the response whose body the caller can still read. enqueue
 * runs a request asynchronously on the same client.
 */
package com.pelvalin.store.net;

import android.util.Log;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpUtil {

    public static final String TAG = "okHttpUtil";

    /**
     * Built once in the static initializer and shared by every subclass, so all their calls use
     * one client and its interceptor.
     */
    public static final OkHttpClient mOkHttpClient;

    static {
        mOkHttpClient =
                new OkHttpClient.Builder()
                        //log拦截器
                        .addInterceptor(new LogInterceptor())
                        .build();
        mOkHttpClient.connectTimeoutMillis();
    }

    private static class LogInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            // Logged before proceed, so the request appears even when the exchange then throws.
            Log.i(TAG, "request:" + request.method() + "  " + request.url() + getParams(request));
            long t1 = System.nanoTime();
            Response response = chain.proceed(chain.request());
            long t2 = System.nanoTime();

            // Elapsed nanoseconds divided by 1e6 give milliseconds; for example 12,345,678 ns
            // prints as 12.3ms.
            Log.v(TAG, String.format(Locale.getDefault(), "Received response for %s in %.1fms%n%s",
                    response.request().url(), (t2 - t1) / 1e6d, response.headers()));

            MediaType mediaType = response.body().contentType();
            // Reads the entire body into memory; the response returned below carries this same
            // text and media type, so downstream code sees an unchanged body.
            String content = response.body().string();
            // Only the body's length and type are logged: it may carry personal data.
            Log.i(TAG, "response body: " + content.length() + " chars, " + mediaType + "\n");
            //记得重新创建一个 response ， 因为response的body只能读取一次。
            return response.newBuilder()
                    .body(ResponseBody.create(mediaType, content))
                    .build();
        }
    }

    /**
     * Builds a query-like suffix only for POST requests with a form body and returns an empty
     * string otherwise; fields user_id and qty give "?user_id=***&qty=***&", keeping the trailing
     * ampersand.
     */
    private static String
    getParams(Request request) {
        if ("POST".equals(request.method())) {
            StringBuffer sb = new StringBuffer();
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                int size = body.size();
                if (size > 0) {
                    sb.append("?");
                }
                // Field names only: the values (phones, codes, names, addresses) stay out of the log.
                for (int i = 0; i < size; i++) {
                    sb.append(body.name(i)).append("=***").append("&");
                }
                return sb.toString();
            }
        }

        return "";
    }

    /**
     * 异步请求
     */
    public static void enqueue(Request request, Callback callback) {
        // Returns at once; OkHttp later calls the callback on one of its own threads.
        mOkHttpClient.newCall(request).enqueue(callback);
    }

}
