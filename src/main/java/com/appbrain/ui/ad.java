/*
 * Builds the offerwall screen: a transparent WebView exposing a JavaScript object named "adApi",
 * plus a rounded translucent panel with a spinner and a label, joined by bi.a. After the views
 * exist, PageLoader turns configMaker output into a gzip-compressed, Base64-encoded "data=..."
 * string and loads urlPrefix + "?" + data. The loading panel is hidden when page progress passes a
 * threshold or 2500 ms after loadUrl, whichever comes first, but only while l() is false.
 * Navigation to URLs other than relative ones, ones starting with urlPrefix, or data: URLs is
 * handed to ae.a and then ae.b.
 */
package com.appbrain.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

/**
 * The view showing the content of the offerwall.
 */
public final class ad extends bf {
  /**
   * Applied to each config in a(config) before serialization.
   */
  private static final com.appbrain.i.d configStamper = new com.appbrain.i.d(new com.appbrain.i.b());
  /**
   * b() is true only for these four sources; UNKNOWN_SOURCE and every other source give false.
   */
  private static final Set listedSources = Collections.unmodifiableSet(new HashSet(Arrays.asList(com.appbrain.h.c.p.SKIPPED_INTERSTITIAL,
          com.appbrain.h.c.p.DIRECT, com.appbrain.h.c.p.USER_COMEBACK_INTERSTITIAL_EVENT,
          com.appbrain.h.c.p.ACTIVITY_STARTED_INTERSTITIAL_EVENT)));
  /**
   * Set in a(Bundle, Bundle); c(), d(), e() and f() use it.
   */
  WebView webView;
  View loadingView;
  String urlPrefix;
  com.appbrain.h.c.p source;
  final ag configMaker;
  private c adApi;

  ad(bf.a options) {
    super(options);
    // A random number in [0, 1) is compared with the parsed chance, so the default "0.0" never
    // triggers l.a() and 1.0 always does.
    double logOfferwallChance = Double.parseDouble(bh.a.a.c().a("log_offerwall_chance", "0.0"));
    if (Math.random() < logOfferwallChance) {
      l.a();
    }
    configMaker = new ar();
  }

  /**
   * The config is passed through configStamper, serialized to bytes, gzip-compressed into memory,
   * then Base64 encoded; PageLoader calls it inside doInBackground.
   */
  static String a(com.appbrain.j.a.a_2.a_3 config) {
    byte[] bytes =
        ((com.appbrain.j.a.a_2) configStamper.a(config).g()).k();
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      GZIPOutputStream zos = new GZIPOutputStream(baos);
      zos.write(bytes);
      zos.flush();
      zos.close();
    } catch (Exception ignore) {
      // Compression errors are ignored.
    }
    // URL_SAFE uses '-' and '_' instead of '+' and '/', NO_PADDING drops trailing '=' and NO_WRAP
    // leaves out line breaks, so the value can go into the query string as it is.
    return "data=" + Base64.encodeToString(baos.toByteArray(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
  }

  // Hides the loading view unless the offerwall is closed.
  static void hideLoadingView(ad offerwall) {
    // The same check appears in the progress runnable and in LoadingTimeout, so whichever runs
    // first hides the view and the later ones do nothing.
    if (!offerwall.l() && offerwall.loadingView.getVisibility() != View.GONE) {
      offerwall.loadingView.setVisibility(View.GONE);
    }
  }

  @Override
  protected final View a(Bundle outerOptionsBundle, Bundle transferBundle) {
    // A missing "src" int defaults to the code of UNKNOWN_SOURCE.
    source =
        com.appbrain.h.c.p.a(outerOptionsBundle.getInt("src",
                                           com.appbrain.h.c.p.UNKNOWN_SOURCE.a()));
    // urlPrefix is the prefix of URLs the WebView loads in place. It depends on whether the source is
    // NO_PLAY_STORE.
    urlPrefix = (source == com.appbrain.h.c.p.NO_PLAY_STORE ?
        k.e : k.d).toString();
    // With no WebView, null is returned before any listener is set up or any page load starts.
    webView = com.appbrain.c.m.a(i());
    if (webView == null) {
      return null;
    }
    // Without the "intlop" options there is nothing to build the request from, so null is
    // returned.
    v options = (v) outerOptionsBundle.getSerializable("intlop");
    if (options == null) {
      final IllegalStateException e = new IllegalStateException("Can't show offerwall without options");
      return null;
    }
    // The page's clicks go to bg.a with AD_CLICKED and its close request goes to g(); options.f()
    // is passed to the interface as well.
    adApi = new c(j(), true, new c.a() {
      @Override
      public final void a() {
        bg.a(ad.this.h(), bg.b.AD_CLICKED);
      }

      @Override
      public final void b() {
        ad.this.g();
      }

      @Override
      public final void c() {
        final IllegalStateException e =
            new IllegalStateException(
                "AdJavaScriptInterface.showOfferWall() called from offerwall");
      }
    }, options.f());

    ae.a(webView);
    // The page's scripts reach this object as window.adApi; the error path below refers to the
    // same name.
    webView.addJavascriptInterface(adApi, "adApi");

    webView.setWebChromeClient(new a());
    webView.setBackgroundColor(Color.TRANSPARENT);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onReceivedError(WebView view,
                                  int errorCode, String description, String failingUrl) {
        // When the check stored in connected is false and l() is false, the user sees a toast and
        // g() is called; otherwise com.appbrain.c.m.a gets the failing URL and the script text
        // "adApi.close()".
        boolean closed = ad.this.l();
        boolean connected = bi.c();
        l.a("Received error " + errorCode + " " +
            description + " on url " + failingUrl + " isClosed: " +
            closed + " has internet: " + connected);
        if (!connected && !closed) {
          final Toast toast = Toast.makeText(ad.this.i(),
              "You are not connected to the internet", Toast.LENGTH_SHORT);
          toast.show();
          ad.this.g();
        } else {
          com.appbrain.c.m.a(view, failingUrl, "adApi.close()");
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true from shouldOverrideUrlLoading stops the WebView from loading the URL, so
        // once l() is true no navigation happens.
        if (ad.this.l()) {
          // Don't handle anything if we are closed.
          return true;
        }
        // Returning false lets the WebView load in place; for example, "/page2" or any URL
        // beginning with urlPrefix stays inside the offerwall.
        if (url.startsWith("/") || url.startsWith(ad.this.urlPrefix)) {
          // Let the WebView handle requests to the same domain.
          return false;
        }
        if (url.startsWith("data:")) {
          // Allow data: URLs.
          return false;
        }

        l.a("shouldOverrideUrlLoading: view URL " + url);
        Uri uri = Uri.parse(url);
        // Any other URL goes to ae.a first; only if that returns false does ae.b's result decide
        // whether the WebView skips the load.
        if (ae.a(ad.this.j(), uri)) {
          return true;
        }
        return ae.b(ad.this.j(), uri);
      }
    });
    webView.setVerticalScrollBarEnabled(true);
    webView.setHorizontalScrollBarEnabled(false);
    // The same value is used for the corner radius and for all padding, so the rounded corners
    // never cut into the content.
    int futureRadius = com.appbrain.c.ae.b(16.0F);
    int padding = futureRadius;
    GradientDrawable background = new GradientDrawable();
    // ARGB: alpha 0x88 (136 of 255, about 53 percent) over black gives a translucent dark panel.
    background.setColor(0x88000000);
    background.setCornerRadius(futureRadius);
    ProgressBar spinner = new ProgressBar(i());
    spinner.setIndeterminate(true);
    // setIndeterminateTintList only exists from API 21; older devices keep the default spinner
    // color.
    if (Build.VERSION.SDK_INT >= 21) {
      spinner.setIndeterminateTintList(ColorStateList.valueOf(Color.LTGRAY));
    }
    TextView progressLabel = new TextView(i());
    String language = i().getResources().getConfiguration().locale.getLanguage();
    // The label text comes from q.a, chosen by the language code of the current locale.
    progressLabel.setText(q.a(25, language));
    progressLabel.setTextColor(Color.LTGRAY);
    progressLabel.setPadding(0, padding, 0, 0);
    LinearLayout progressView = new LinearLayout(i());
    progressView.setOrientation(LinearLayout.VERTICAL);
    progressView.setGravity(Gravity.CENTER_HORIZONTAL);
    com.appbrain.c.n.a().a(progressView, background);
    progressView.setPadding(padding, padding, padding, padding);
    progressView.addView(spinner,
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    progressView.addView(progressLabel,
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    loadingView = progressView;
    // This combined view is the one the host shows; the WebView and loading panel are referenced
    // through their fields afterwards.
    View res = bi.a(webView, loadingView);

    // Started last because it uses loadingView and the options, which must already be set.
    new PageLoader(this, outerOptionsBundle, options).a(new Void[0]);
    return res;
  }

  @Override
  protected final boolean b() {
    return listedSources.contains(source);
  }

  @Override
  protected final boolean c() {
    // A back press first walks back through the WebView's history and returns true; only when no
    // history is left does it return false.
    if (webView.canGoBack()) {
      l.a("Backpress handled by webview");
      webView.goBack();
      return true;
    }
    l.a("Backpress propagated up");
    return false;
  }

  @Override
  protected final void d() {
    l.a("offerwall onResume");
    com.appbrain.c.n.a().b(webView);
  }

  @Override
  protected final void e() {
    l.a("offerwall onPause");
    com.appbrain.c.n.a().a(webView);
    if (adApi != null) {
      adApi.a();
    }
  }

  @Override
  protected final void f() {
    l.a("offerwall onDestroy");
    // Disabling JavaScript stops page scripts from running after f().
    webView.getSettings().setJavaScriptEnabled(false);
  }

  private final class a extends WebChromeClient {
    /**
     * Progress threshold from bh.a with key "ophs" and 20 passed along; with 20, progress 21 hides
     * the loading view and 20 does not.
     */
    private int b;

    private a() {
      b = bh.a("ophs", 20);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
      l.a("JS console message: " +
          consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + " - " +
          consoleMessage.message());
      // Returning true marks the message as handled, so the WebView does not report it again.
      return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url,
                             String message, JsResult result) {
      l.a("JS alert: " + message);
      // confirm() lets the page's alert() call return, and returning true suppresses the WebView's
      // default dialog.
      result.confirm();
      return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      // Every update above the threshold hands another runnable to com.appbrain.c.e.b; the
      // visibility check inside makes the repeats do nothing.
      if (newProgress > b) {
        l.a("Hide loading view with progress " +
            newProgress);
        com.appbrain.c.e.b(new Runnable() {
          @Override
          public void run() {
            if (!ad.this.l() && ad.this.loadingView.getVisibility() != View.GONE) {
              ad.this.loadingView.setVisibility(View.GONE);
            }
          }
        });
      }
      super.onProgressChanged(view, newProgress);
    }
  }

  /**
   * Loads the offerwall page: builds the request data off the main thread, then loads the page
   * into the WebView and starts the 2500 ms timeout after which the loading view is hidden.
   */
  private static final class PageLoader
      extends com.appbrain.c.a<Void, Void, String> {

    final ad offerwall;
    private final v options;

    // The outer bundle was already read by ad (source and options); nothing more is needed here.
    PageLoader(ad offerwall, Bundle outerOptionsBundle, v options) {
      this.offerwall = offerwall;
      this.options = options;
    }

    @Override
    protected final String doInBackground(Void... none) {
      // Uses the same "offerwall" name each time and returns the "data=..." string that
      // onPostExecute appends to the URL.
      return ad.a(offerwall.configMaker.b(options, "offerwall"));
    }

    @Override
    protected final void onPostExecute(String data) {
      // Nothing is loaded once the offerwall is closed.
      if (offerwall.l()) {
        return;
      }
      // urlPrefix is k.d, or k.e for NO_PLAY_STORE; data is "data=...".
      offerwall.webView.loadUrl(offerwall.urlPrefix + "?" + data);
      // The timer starts only after loadUrl, and a Handler on the main looper runs LoadingTimeout
      // on the main thread, where it may change the view.
      new Handler(Looper.getMainLooper()).postDelayed(new LoadingTimeout(this), 2500);
    }
  }

  private static final class LoadingTimeout
      implements Runnable {

    final PageLoader loader;

    /**
     * The loader is kept only to reach its offerwall when the timer fires.
     */
    LoadingTimeout(PageLoader offerwallTimeoutTask) {
      loader = offerwallTimeoutTask;
    }

    @Override
    public final void run() {
      l.a("Hide loading view because " +
             "2500" + " expired");
      // The same guard as hideLoadingView.
      if (!loader.offerwall.l() && loader.offerwall.loadingView.getVisibility() != View.GONE) {
        loader.offerwall.loadingView.setVisibility(View.GONE);
      }
    }
  }
}
