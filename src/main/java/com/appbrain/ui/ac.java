/*
 * A lazily created, process-wide singleton that sends two request types through the inherited
 * b(request, name), using "conf" for com.appbrain.d.a.i and "stat" for com.appbrain.d.a.o, and
 * parses any returned bytes with com.appbrain.d.a.k.a. A null buffer yields a null result instead
 * of a parse. The b field fills both request builder types from com.appbrain.d.a.m.
 */
package com.appbrain.ui;

public final class ac extends com.appbrain.i.c {

  private static ac instance;

  /**
   * synchronized keeps two threads that call this at the same time from each creating an instance.
   */
  public static synchronized ac a() {
    if (instance == null) {
      instance = new ac();
    }
    return instance;
  }

  private ac() {
    super(k.f);
  }

  @Override
  protected final com.appbrain.j.a.a_2.a_3 a(com.appbrain.e.o request, final String extraName) {
    return b.b(request, extraName);
  }

  public final com.appbrain.d.a.k a(com.appbrain.d.a.i request)
      throws com.appbrain.e.r, com.appbrain.f.a {
    byte[] buffer = b(request, "conf");
    // A null buffer is returned as null rather than being parsed.
    if (buffer == null) {
      return null;
    }
    return com.appbrain.d.a.k.a(buffer);
  }

  public final com.appbrain.d.a.k a(com.appbrain.d.a.o request)
      throws com.appbrain.e.r, com.appbrain.f.a {
    byte[] buffer = b(request, "stat");
    if (buffer == null) {
      return null;
    }
    return com.appbrain.d.a.k.a(buffer);
  }

  private final ag b = new ag() {
    @Override
    public final void a(
        com.appbrain.e.u.a request, com.appbrain.h.b.a response) {
      // Request types other than these two builders are left unchanged.
      if (request instanceof com.appbrain.d.a.i.a_2) {
        ((com.appbrain.d.a.i.a_2) request)
            .a(com.appbrain.d.a.m.a().a(response));
      } else if (request instanceof com.appbrain.d.a.o.a_2) {
        ((com.appbrain.d.a.o.a_2) request).a(com.appbrain.d.a.m
            .a().a(response));
      }
    }
  };
}
