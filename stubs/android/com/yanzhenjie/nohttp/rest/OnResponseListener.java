package com.yanzhenjie.nohttp.rest;

/**
 * Part of the NoHttp replacement: hears, on the main thread, how a request ended.
 */
public interface OnResponseListener<T> {

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);
}
