// Stand-in for a piece of an ad SDK, not the real one: the clock that stamps requests.
package com.appbrain.i;

public final class b {
  public long a() {
    return System.currentTimeMillis();
  }
}
