/*
 * Runs each added GET request on one shared daemon thread, in the order the requests were added,
 * so a slow request delays the ones behind it. Each task opens the connection through
 * HttpConnector, reads the status, reads the body to its end and closes it. It then passes either
 * the status or the exception to the optional callback, which is posted to the Handler when one is
 * given.
 */
package com.fenrebex.sdk.net;

import android.os.Handler;

import com.fenrebex.sdk.utils.IoUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends requests one after another on a background thread. The response body is read and
 * dropped; only the status code is handed to the callback.
 */
public final class RequestQueue {

    public interface Callback {
        void onResponse(int code);

        void onFailure(Exception e);
    }

    /**
     * volatile lets getInstance's unlocked first check see a fully built instance.
     */
    private static volatile RequestQueue instance;
    private final Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "fenrebex-requests");
            t.setDaemon(true);
            return t;
        }
    });

    private RequestQueue() {
    }

    public static RequestQueue getInstance() {
        // Double-checked: the second check under the lock stops two threads that both saw null
        // from creating two queues.
        if (instance == null) {
            synchronized (RequestQueue.class) {
                if (instance == null) {
                    instance = new RequestQueue();
                }
            }
        }
        return instance;
    }

    /**
     * Queues request. callback may be null; it runs on handler's thread, or on the queue's
     * thread when handler is null.
     */
    public void add(final HttpRequest request, final Callback callback, final Handler handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 if opening or getResponseCode throws. In that case error is set, so -1
                // never reaches onResponse.
                int code = -1;
                Exception error = null;
                HttpURLConnection conn = null;
                InputStream in = null;
                try {
                    conn = HttpConnector.open(request);
                    code = conn.getResponseCode();
                    in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    // getErrorStream may return null when there is no body, so there is nothing to
                    // drain.
                    if (in != null) {
                        byte[] buffer = new byte[1024];
                        while (in.read(buffer) != -1) {
                        }
                    }
                } catch (Exception e) {
                    // A failure while draining also lands here, so onFailure wins even when a
                    // status was already read.
                    error = e;
                } finally {
                    IoUtils.closeQuietly(in);
                    if (conn != null) conn.disconnect();
                }
                // A null callback means fire and forget, as in StatsManager.record.
                if (callback == null) return;
                // The results are copied into finals so the delivery runnable can capture them.
                final int result = code;
                final Exception failure = error;
                Runnable delivery = new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callback.onFailure(failure);
                        } else {
                            callback.onResponse(result);
                        }
                    }
                };
                if (handler != null) {
                    handler.post(delivery);
                } else {
                    // Without a handler, the callback runs on the queue thread, and a slow
                    // callback delays the next request.
                    delivery.run();
                }
            }
        });
    }
}
