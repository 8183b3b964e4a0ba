package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Tencent's GCloud voice engine (a native engine, not rebuilt here): init only logs
 * the call and reports success (0).
 */
public class GCloudVoiceEngine {

    private static final String TAG = "GCloudVoiceEngine";
    private static GCloudVoiceEngine instance;

    public static synchronized GCloudVoiceEngine getInstance() {
        if (instance == null) {
            instance = new GCloudVoiceEngine();
        }
        return instance;
    }

    public int init(Context context, Activity activity) {
        Log.i(TAG, "init " + activity);
        return 0;
    }
}
