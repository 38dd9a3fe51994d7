// Stand-in for a piece of an ad SDK, not the real one: ad event reporter (logs, as there is no server).
package com.appbrain.ui;

import android.util.Log;

final class bg {
  enum b { AD_CLICKED }

  static void a(bf.a source, b event) {
    Log.i("AppBrain", event + " in " + source.a.getClass().getName());
  }
}
