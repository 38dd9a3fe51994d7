// Stand-in for a piece of an ad SDK, not the real one: dp to pixels.
package com.appbrain.c;

import android.content.res.Resources;

public final class ae {
  public static int b(float dp) {
    return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
  }
}
