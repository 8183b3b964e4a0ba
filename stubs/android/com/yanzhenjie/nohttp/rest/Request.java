package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the NoHttp replacement: a request to one address whose added files are sent as a
 * multipart form, and whose reply body is parsed into T.
 */
public abstract class Request<T> {

    final String url;
    final RequestMethod method;
    final Map<String, FileBinary> files = new LinkedHashMap<>();

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void add(String key, FileBinary binary) {
        files.put(key, binary);
    }

    protected abstract T parseResponse(byte[] body);
}
