// Stand-in for a piece of an ad SDK, not the real one: the "adApi" JavaScript interface of ad pages.
package com.appbrain.ui;

import android.app.Activity;
import android.webkit.JavascriptInterface;

final class c {
  interface a {
    void a(); // ad clicked

    void b(); // close

    void c(); // showOfferWall
  }

  private final a listener;

  c(Activity activity, boolean fromAd, a listener, String optionsValue) {
    this.listener = listener;
  }

  /** Host paused; the stand-in holds nothing to flush. */
  void a() {
  }

  @JavascriptInterface
  public void click() {
    call(0);
  }

  @JavascriptInterface
  public void close() {
    call(1);
  }

  @JavascriptInterface
  public void showOfferWall() {
    call(2);
  }

  // Page scripts call in on a background thread; the listener runs on the main thread.
  private void call(final int which) {
    com.appbrain.c.e.b(new Runnable() {
      @Override
      public void run() {
        if (which == 0) {
          listener.a();
        } else if (which == 1) {
          listener.b();
        } else {
          listener.c();
        }
      }
    });
  }
}
