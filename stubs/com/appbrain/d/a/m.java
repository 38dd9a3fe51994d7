// Stand-in for a piece of an ad SDK, not the real one: the client part of a request, from h.b.a.
package com.appbrain.d.a;

public final class m extends com.appbrain.e.o {
  private com.appbrain.h.b.a details;

  public static m a() {
    return new m();
  }

  public m a(com.appbrain.h.b.a clientDetails) {
    details = clientDetails;
    return this;
  }
}
