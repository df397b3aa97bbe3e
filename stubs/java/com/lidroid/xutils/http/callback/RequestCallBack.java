// Stand-in for xUtils 2 (com.lidroid.xutils), which no Maven registry serves.
// Written from the app's call sites: anonymous subclasses override onSuccess/onFailure,
// some also onStart() and onLoading(long, long, boolean) and call super.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Result of HttpUtils.send. Every method is called on the main looper. */
public abstract class RequestCallBack<T> {

    /** Before the request is made. */
    public void onStart() {
    }

    /** Progress: called once the request body has been sent (isUploading true). */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** An I/O error or an HTTP status of 300 or more; msg describes it. */
    public abstract void onFailure(HttpException error, String msg);
}
