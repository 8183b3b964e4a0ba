package com.obtato.mjxy;

import android.app.Application;

/**
 * Application subclass whose onCreate only runs the platform implementation.
 */
public class GameApplication extends Application {

    public void onCreate() {
        super.onCreate();
    }

}
