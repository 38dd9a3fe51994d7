// Stand-in for a piece of an ad SDK, not the real one: stamps config envelopes before they go out.
package com.appbrain.i;

import com.appbrain.j.a.a_2;

public final class d {
  private final b clock;

  public d(b clock) {
    this.clock = clock;
  }

  public a_2.a_3 a(a_2.a_3 config) {
    return config.a(clock.a());
  }
}
