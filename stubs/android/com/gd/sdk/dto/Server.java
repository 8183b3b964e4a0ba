package com.gd.sdk.dto;

/**
 * Stand-in for the GD SDK's game server record; nothing in the app reads it.
 */
public class Server {
}
