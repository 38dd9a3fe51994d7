// Stand-in for a piece of an ad SDK, not the real one: where an ad was asked for. Codes are the
// stand-in's own (declaration order).
package com.appbrain.h.c;

public enum p {
  UNKNOWN_SOURCE, DIRECT, NO_PLAY_STORE, SKIPPED_INTERSTITIAL, USER_COMEBACK_INTERSTITIAL_EVENT,
  ACTIVITY_STARTED_INTERSTITIAL_EVENT;

  public int a() {
    return ordinal();
  }

  /** The source with that code; UNKNOWN_SOURCE for unknown codes. */
  public static p a(int code) {
    p[] all = values();
    return code >= 0 && code < all.length ? all[code] : UNKNOWN_SOURCE;
  }
}
