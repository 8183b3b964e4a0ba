package com.yanzhenjie.nohttp.rest;

/**
 * Part of the NoHttp replacement: a listener whose methods do nothing until overridden.
 */
public abstract class SimpleResponseListener<T> implements OnResponseListener<T> {

    @Override
    public void onSucceed(int what, Response<T> response) {
    }

    @Override
    public void onFailed(int what, Response<T> response) {
    }
}
