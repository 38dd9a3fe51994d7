// Stand-in for a piece of an ad SDK, not the real one: envelope maker for offerwall requests.
package com.appbrain.ui;

final class ar extends ag {
  @Override
  void a(com.appbrain.e.u.a request, com.appbrain.h.b.a response) {
    // Offerwall requests go out as they are; nothing is added from the client details.
  }
}
