// Stand-in for a piece of an ad SDK, not the real one: view calls that differ across Android versions.
package com.appbrain.c;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;

public final class n {
  private static final n INSTANCE = new n();

  public static n a() {
    return INSTANCE;
  }

  public void a(View view, Drawable background) {
    view.setBackground(background);
  }

  /** Pauses the WebView. */
  public void a(WebView web) {
    web.onPause();
  }

  /** Resumes the WebView. */
  public void b(WebView web) {
    web.onResume();
  }
}
