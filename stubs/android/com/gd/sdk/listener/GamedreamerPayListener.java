package com.gd.sdk.listener;

/**
 * Stand-in for the GD SDK listener of a single pay: paid or not, and a message.
 */
public interface GamedreamerPayListener {
    void onPayResult(boolean paid, String message);
}
