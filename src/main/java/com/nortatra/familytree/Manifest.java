/*
 * Holds the custom permission name that guards the scan broadcast receiver.
 */
package com.nortatra.familytree;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.nortatra.familytree.permission.JPUSH_MESSAGE";
  }
}
