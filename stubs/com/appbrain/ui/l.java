// Stand-in for a piece of an ad SDK, not the real one: offerwall log, off until a() turns it on.
package com.appbrain.ui;

import android.util.Log;

final class l {
  private static boolean on;

  static void a() {
    on = true;
  }

  static void a(String message) {
    if (on) {
      Log.d("AppBrain", message);
    }
  }
}
