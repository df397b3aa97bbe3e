// Stand-in for xUtils 2 (com.lidroid.xutils), which no Maven registry serves.
// Written from the app's call sites: only HttpRequest.HttpMethod.GET / POST are used.
package com.lidroid.xutils.http.client;

/** Holder of the HttpMethod enum that HttpUtils.send takes. */
public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
