package com.fenrebex.sdk.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Opens HTTP connections.
 */
public final class HttpConnector {

    private HttpConnector() {
    }

    /**
     * Returns an unconnected GET connection with the request's timeouts. Redirects are not
     * followed: the caller reads Location itself.
     */
    public static HttpURLConnection open(HttpRequest request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        conn.setConnectTimeout(request.timeout);
        conn.setReadTimeout(request.timeout);
        conn.setInstanceFollowRedirects(false);
        return conn;
    }

    /**
     * Returns the Content-Length header as a long (also above 2 GB), or -1 if it is missing or
     * not a number.
     */
    public static long parseContentLength(Map<String, List<String>> headers) {
        if (headers == null) return -1;
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if ("Content-Length".equalsIgnoreCase(header.getKey())
                    && header.getValue() != null && !header.getValue().isEmpty()) {
                try {
                    return Long.parseLong(header.getValue().get(0).trim());
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }
}
