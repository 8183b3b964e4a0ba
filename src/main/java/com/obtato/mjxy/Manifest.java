package com.obtato.mjxy;

/**
 * Permission name prefixed with the application id rather than the Java package.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.originmood.mjxy.permission.C2D_MESSAGE";
  }
}
