package com.ralsavan.sdk;

/**
 * Whether a screen of the Ralsavan module is in the foreground; its host activity clears it when
 * it stops.
 */
public final class AppForegroundTracker {
  public static volatile boolean foreground;

  private AppForegroundTracker() {
  }

  public static void setForeground(boolean value) {
    foreground = value;
  }
}
