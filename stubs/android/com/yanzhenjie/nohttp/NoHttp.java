package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * Small replacement for the NoHttp library (not served here), with the members this app calls.
 * A request queue can only be made once initialize has run.
 */
public class NoHttp {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static RequestQueue newRequestQueue() {
        if (sContext == null) {
            throw new IllegalStateException("NoHttp.initialize(Context) has not been called");
        }
        return new RequestQueue();
    }
}
