// Stand-in for a piece of an ad SDK, not the real one: base of a server API. It has no server:
// requests are built but nothing is sent, so every answer is "no bytes" (null).
package com.appbrain.i;

import com.appbrain.e.o;
import com.appbrain.j.a.a_2;

public abstract class c {
  private final String server; // where requests would go

  protected c(String serverUrl) {
    server = serverUrl;
  }

  /** Wraps a request into its config envelope under name. */
  protected abstract a_2.a_3 a(o request, String name);

  /** Sends the request under name; null when the answer has no bytes. */
  protected final byte[] b(o request, String name) throws com.appbrain.e.r, com.appbrain.f.a {
    byte[] body = ((a_2) new d(new b()).a(a(request, name)).g()).k();
    // No transport: body is not sent to server, and no bytes come back.
    return null;
  }
}
