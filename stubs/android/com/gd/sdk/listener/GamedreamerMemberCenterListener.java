package com.gd.sdk.listener;

/**
 * Stand-in for the GD SDK listener of the member centre: the user signed out there.
 */
public interface GamedreamerMemberCenterListener {
    void onLogout();
}
