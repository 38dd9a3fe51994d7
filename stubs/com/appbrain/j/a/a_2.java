// Stand-in for a piece of an ad SDK, not the real one: the config envelope of a request (name,
// time, request).
package com.appbrain.j.a;

import com.appbrain.e.o;

public final class a_2 extends o {
  private String name;
  private long time;
  private o request;

  public static final class a_3 implements com.appbrain.e.u.a {
    private final a_2 fields = new a_2();

    public a_3 a(String name) {
      fields.name = name;
      return this;
    }

    public a_3 a(long time) {
      fields.time = time;
      return this;
    }

    public a_3 a(o request) {
      fields.request = request;
      return this;
    }

    @Override
    public o g() {
      a_2 built = new a_2();
      built.name = fields.name;
      built.time = fields.time;
      built.request = fields.request;
      return built;
    }
  }
}
