/*
 * Sends form-encoded POST requests on a shared cached thread pool and delivers each result to the
 * main thread through a Handler. httpPost queues the work, post builds the body and performs the
 * connection, and the outcome is turned into exactly one onSucceed or onFailed call on the main
 * looper. The single instance from getInstance owns both the pool and the handler.
 */
package com.zensatra.common.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zensatra.common.log.JLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：表单 POST 在后台线程执行，结果回到主线程
 */
public class HttpClient {
    private static final String TAG = "HttpClient";
    /**
     * Created lazily; getInstance is synchronized so concurrent first calls still yield one
     * instance.
     */
    private static HttpClient mInstance;
    /**
     * A cached pool starts threads as needed and reuses idle ones, so many simultaneous requests
     * each run without waiting in a fixed queue.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper so listener callbacks can touch views.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface HttpResponseListener {
        void onSucceed(Object result);

        void onFailed(HttpClientError error);
    }

    public static synchronized HttpClient getInstance() {
        if (mInstance == null) {
            mInstance = new HttpClient();
        }
        return mInstance;
    }

    /**
     * Returns at once; the network work runs on a pool thread and the listener is called later on
     * the main thread.
     */
    public void httpPost(Context context, final String url, final Map<String, ?> params, final HttpResponseListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                try {
                    // Any exception, including non-2xx status, ends up in error; body stays null
                    // in that case.
                    body = post(url, params);
                } catch (Exception e) {
                    JLog.e(TAG, "httpPost " + url, e);
                    error = e.toString();
                }
                // Copied into final locals so the inner Runnable can capture them.
                final String result = body;
                final String message = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        // Success is decided by the absence of an error message, not by the body,
                        // so a 2xx reply with an empty body still calls onSucceed with "".
                        if (message == null) {
                            listener.onSucceed(result);
                        } else {
                            // The message is the exception's toString, for example a 404 reply
                            // gives "java.lang.Exception: HTTP 404".
                            listener.onFailed(new HttpClientError(message));
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds an application/x-www-form-urlencoded body from params, sends it, and returns the
     * response body as a string or throws.
     */
    private static String post(String url, Map<String, ?> params) throws Exception {
        StringBuilder form = new StringBuilder();
        // Null params send an empty body.
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Keys and values are URL-encoded as UTF-8; for example {"a": "x y", "b": 1}
                // becomes "a=x+y&b=1", and a null value is sent as "null".
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Connect and read each time out after 10 seconds; a timeout throws and is reported
            // through onFailed.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // Reading the status code triggers the request and completes it before the body is
            // read.
            int code = connection.getResponseCode();
            // Any status outside 200 to 299 fails, including redirects the connection did not
            // follow.
            if (code < 200 || code >= 300) {
                throw new Exception("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int n;
            while ((n = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs on both success and failure, so the connection is released even when an
            // exception is thrown.
            connection.disconnect();
        }
    }
}
