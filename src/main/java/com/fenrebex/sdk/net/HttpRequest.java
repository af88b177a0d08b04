package com.fenrebex.sdk.net;

/**
 * A GET request: its address and its connect and read timeout in milliseconds.
 */
public class HttpRequest {

    public String url;
    public int timeout = 10000;

    public HttpRequest(String url) {
        this.url = url;
    }
}
