/*
 * Callback pair through which an asynchronous request reports its reply text.
 */
package com.obtato.utils;

/**
 * Hears how an HttpRequester request ended: the reply on success, the failure text otherwise.
 */
public interface HttpRequesterListener {
    void onSucceed(String data);

    void onFailed(String data);
}
