// Stand-in for xUtils 2 (com.lidroid.xutils), which no Maven registry serves.
// Written from the app's call sites: callers read only responseInfo.result.
package com.lidroid.xutils.http;

/** A successful response: result is the response body (decoded as UTF-8 for String). */
public final class ResponseInfo<T> {

    public final T result;

    /** Used by HttpUtils. */
    public ResponseInfo(T result) {
        this.result = result;
    }
}
