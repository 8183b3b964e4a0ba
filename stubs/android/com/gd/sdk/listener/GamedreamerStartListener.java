package com.gd.sdk.listener;

/**
 * Stand-in for the GD SDK listener of its start.
 */
public interface GamedreamerStartListener {
    void onSuccess();

    void onExit();
}
