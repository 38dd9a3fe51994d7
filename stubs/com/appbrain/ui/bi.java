// Stand-in for a piece of an ad SDK, not the real one: view layout and network helpers.
package com.appbrain.ui;

import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import java.net.NetworkInterface;
import java.util.Collections;

final class bi {
  /** The WebView filling a frame, with the loading view centred over it. */
  static View a(WebView web, View loading) {
    FrameLayout frame = new FrameLayout(web.getContext());
    frame.addView(web, new FrameLayout.LayoutParams(-1, -1));
    frame.addView(loading, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
    return frame;
  }

  /** True when a network interface other than loopback is up. */
  static boolean c() {
    try {
      for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        if (nif.isUp() && !nif.isLoopback()) {
          return true;
        }
      }
    } catch (Exception e) {
      // Unknown counts as offline.
    }
    return false;
  }
}
