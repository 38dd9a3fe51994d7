// Stand-in for a piece of an ad SDK, not the real one: WebView helpers.
package com.appbrain.c;

import android.content.Context;
import android.webkit.WebView;

public final class m {
  /** A new WebView, or null when the device has none to give. */
  public static WebView a(Context context) {
    try {
      return new WebView(context);
    } catch (RuntimeException e) {
      return null;
    }
  }

  /** Replaces the page with one at url that only runs the script. */
  public static void a(WebView web, String url, String script) {
    web.loadDataWithBaseURL(url, "<script>" + script + "</script>", "text/html", "utf-8", url);
  }
}
