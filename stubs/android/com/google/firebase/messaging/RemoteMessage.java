package com.google.firebase.messaging;

import java.io.Serializable;

/**
 * Stand-in for Firebase's push message (the Firebase service is not rebuilt here): a plain message
 * that can ride in an Intent extra.
 */
public class RemoteMessage implements Serializable {
}
