package com.gd.sdk.listener;

import com.gd.sdk.dto.Server;

/**
 * Stand-in for the GD SDK listener of a server check.
 */
public interface GamedreamerCheckServerControlByGameListener {
    void onCheckServerSuccess(Server server);

    void onCheckServerFail(String errorMsg);
}
