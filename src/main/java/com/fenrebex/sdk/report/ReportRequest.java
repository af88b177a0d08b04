package com.fenrebex.sdk.report;

import android.net.Uri;

import com.fenrebex.sdk.net.HttpRequest;

/**
 * A download event for the ad server, sent as a GET with the values in the query. The server's
 * address is the JVM system property fenrebex.report.url (default http://127.0.0.1:1/, where
 * nothing answers).
 */
public final class ReportRequest extends HttpRequest {

    private ReportRequest(String url) {
        super(url);
    }

    public static final class ReportRequestBuilder {
        private String productId;
        private String channel;
        private String key;
        private int event;

        public ReportRequestBuilder setParams(String productId, String channel, String key, int event) {
            this.productId = productId;
            this.channel = channel;
            this.key = key;
            this.event = event;
            return this;
        }

        public ReportRequest build() {
            String base = System.getProperty("fenrebex.report.url", "http://127.0.0.1:1/");
            return new ReportRequest(base + (base.contains("?") ? "&" : "?")
                    + "product_id=" + encode(productId) + "&channel=" + encode(channel)
                    + "&key=" + encode(key) + "&event=" + event);
        }
    }

    private static String encode(String value) {
        return value == null ? "" : Uri.encode(value);
    }
}
