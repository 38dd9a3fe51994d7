// Stand-in for a piece of an ad SDK, not the real one: bytes that are not a valid message.
package com.appbrain.e;

import java.io.IOException;

public class r extends IOException {
  public r(Throwable cause) {
    super(cause);
  }
}
