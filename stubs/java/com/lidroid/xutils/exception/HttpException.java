// Stand-in for xUtils 2 (com.lidroid.xutils), which no Maven registry serves.
// Written from the app's call sites: the first argument of RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

/** A failed HttpUtils request: an I/O error, or an HTTP status of 300 or more. */
public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Used by HttpUtils. cause may be null. */
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
