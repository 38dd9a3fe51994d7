// Stand-in for a piece of an ad SDK, not the real one: the server's answer to conf/stat requests.
package com.appbrain.d.a;

import com.appbrain.e.r;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

public final class k extends com.appbrain.e.o {
  /** Reads an answer from its bytes (as e.o encodes them). */
  public static k a(byte[] bytes) throws r {
    try {
      return (k) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
    } catch (Exception e) {
      throw new r(e);
    }
  }
}
