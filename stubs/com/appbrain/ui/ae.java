// Stand-in for a piece of an ad SDK, not the real one: WebView setup and links leaving ad pages.
package com.appbrain.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

final class ae {
  /** Page scripts must run, since they call adApi. */
  static void a(WebView web) {
    web.getSettings().setJavaScriptEnabled(true);
  }

  /** Takes non-web links (market:, intent:, ...) to whatever app handles them. */
  static boolean a(Activity activity, Uri uri) {
    String scheme = uri.getScheme();
    return !"http".equals(scheme) && !"https".equals(scheme) && open(activity, uri);
  }

  /** Other web links open outside the ad; false leaves them to the WebView. */
  static boolean b(Activity activity, Uri uri) {
    return open(activity, uri);
  }

  private static boolean open(Activity activity, Uri uri) {
    try {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
      return true;
    } catch (ActivityNotFoundException e) {
      return false;
    }
  }
}
