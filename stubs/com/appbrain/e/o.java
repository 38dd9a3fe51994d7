// Stand-in for a piece of an ad SDK, not the real one: base of its request/response messages,
// which the stand-in encodes with Java serialization.
package com.appbrain.e;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class o implements Serializable {
  /** A builder to edit before sending; messages with nothing to edit build to themselves. */
  public u.a h() {
    return new u.a() {
      @Override
      public o g() {
        return o.this;
      }
    };
  }

  /** The message's bytes. */
  public byte[] k() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(this);
      out.close();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return bytes.toByteArray();
  }
}
