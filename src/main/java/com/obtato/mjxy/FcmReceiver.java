package com.obtato.mjxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Receiver that reads the RemoteMessage stored under the "remoteMessage" extra.
 */
public class FcmReceiver extends BroadcastReceiver {

    public FcmReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        RemoteMessage rem = (RemoteMessage) intent.getExtras().get("remoteMessage");
    }
}
