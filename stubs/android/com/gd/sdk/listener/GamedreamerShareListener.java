package com.gd.sdk.listener;

/**
 * Stand-in for the GD SDK listener of a share: 1 shared, 2 cancelled, -1 error.
 */
public interface GamedreamerShareListener {
    void onShareResult(int result);
}
