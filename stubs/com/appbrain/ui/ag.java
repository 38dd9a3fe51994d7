// Stand-in for a piece of an ad SDK, not the real one: wraps a request into a named config envelope.
package com.appbrain.ui;

import com.appbrain.e.u;

abstract class ag {
  /** Lets a subclass fill the request builder from the client details. */
  abstract void a(u.a request, com.appbrain.h.b.a response);

  /** Builder of the request, filled by a(), built and put in an envelope under name. */
  final com.appbrain.j.a.a_2.a_3 b(com.appbrain.e.o request, String name) {
    u.a builder = request.h();
    a(builder, new com.appbrain.h.b.a());
    return new com.appbrain.j.a.a_2.a_3().a(name).a(builder.g());
  }
}
