package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view (the engine is not rebuilt here). It draws no game;
 * UnitySendMessage logs what the game would receive under the tag "UnitySendMessage", as
 * "gameObject method message".
 */
public class UnityPlayer extends FrameLayout {

    public static final String TAG = "UnitySendMessage";

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Unity delivers this to the named object's method; here it is only logged.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + " " + method + " " + message);
    }
}
