// Stand-in for a piece of an ad SDK, not the real one: the "stat" request; it carries the client part.
package com.appbrain.d.a;

public final class o extends com.appbrain.e.o {
  private m client;

  @Override
  public a_2 h() {
    a_2 builder = new a_2();
    builder.client = client;
    return builder;
  }

  public static final class a_2 implements com.appbrain.e.u.a {
    private m client;

    public a_2 a(m clientPart) {
      client = clientPart;
      return this;
    }

    @Override
    public o g() {
      o request = new o();
      request.client = client;
      return request;
    }
  }
}
