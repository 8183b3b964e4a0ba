package com.yanzhenjie.nohttp;

/**
 * Part of the NoHttp replacement: the HTTP methods that the app sends.
 */
public enum RequestMethod {
    POST
}
