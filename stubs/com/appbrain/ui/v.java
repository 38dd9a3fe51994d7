// Stand-in for a piece of an ad SDK, not the real one: options for an interstitial/offerwall
// ("intlop"), sent with the offerwall request.
package com.appbrain.ui;

final class v extends com.appbrain.e.o {
  private final String f;

  v(String value) {
    f = value;
  }

  /** Value handed to the page's JavaScript interface. */
  String f() {
    return f;
  }
}
