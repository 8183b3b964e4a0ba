/*
 * Funnels every HTTP request through one shared NoHttp queue, which is created on the first
 * getInstance call; callers pass a what code, the request and a listener, and the queue runs the
 * request and reports back.
 */
package com.obtato.utils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * Singleton that hands every request to one NoHttp request queue. NoHttp must be initialised
 * before the first request.
 */
public class CallServer {

    private static CallServer mInstance = null;

    private final RequestQueue mRequestQueue;

    private CallServer() {
        mRequestQueue = NoHttp.newRequestQueue();
    }

    /**
     * The first check skips the lock once the instance exists, and the second check inside the
     * lock means only the first caller builds the queue.
     */
    public static CallServer getInstance(){
        if(mInstance == null){
            synchronized (CallServer.class){
                if(mInstance == null){
                    mInstance = new CallServer();
                }
            }
        }
        return mInstance;
    }

    /**
     * The listener hears the outcome on the main thread, with what passed back unchanged.
     */
    public <T> void request(int what, Request<T> request, OnResponseListener<T> listener) {
        mRequestQueue.add(what, request, listener);
    }
}
