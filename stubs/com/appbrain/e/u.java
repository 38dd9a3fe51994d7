// Stand-in for a piece of an ad SDK, not the real one: holds the message builder type.
package com.appbrain.e;

public interface u {
  interface a {
    /** Builds the message. */
    o g();
  }
}
