package com.gd.sdk.listener;

import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;

/**
 * Stand-in for the GD SDK listener of a sign-in.
 */
public interface GamedreamerLoginListener {
    void onLogin(User user, Server server);
}
