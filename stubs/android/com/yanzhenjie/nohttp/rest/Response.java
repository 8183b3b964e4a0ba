package com.yanzhenjie.nohttp.rest;

/**
 * Part of the NoHttp replacement: the outcome of a request, the reply body or the error text.
 */
public class Response<T> {

    private final int code;
    private final T result;

    Response(int code, T result) {
        this.code = code;
        this.result = result;
    }

    public T get() {
        return result;
    }

    @Override
    public String toString() {
        return code + " " + result;
    }
}
