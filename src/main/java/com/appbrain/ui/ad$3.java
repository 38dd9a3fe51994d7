package com.appbrain.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads the offerwall page: builds the request data off the main thread, then loads the page
 * into the WebView and starts the 2500 ms timeout after which the loading view is hidden.
 */
final class ad$3
    extends com.appbrain.c.a<Void, Void, String> {

  final ad this$0;
  private final v val$options;

  // The outer bundle was already read by ad (source and options); nothing more is needed here.
  ad$3(ad offerwall, Bundle outerOptionsBundle, v options) {
    this$0 = offerwall;
    val$options = options;
  }

  @Override
  protected final String doInBackground(Void... none) {
    return ad.a(this$0.c_4.b(val$options, "offerwall"));
  }

  @Override
  protected final void onPostExecute(String data) {
    // Nothing is loaded once the offerwall is closed.
    if (this$0.l()) {
      return;
    }
    // g is k.d, or k.e for NO_PLAY_STORE; data is "data=...".
    this$0.e_4.loadUrl(this$0.g + "?" + data);
    new Handler(Looper.getMainLooper()).postDelayed(new ad$3$1(this), 2500);
  }
}
