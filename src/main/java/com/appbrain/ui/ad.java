package com.appbrain.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
  private static final com.appbrain.i.d a_5 = new com.appbrain.i.d(new com.appbrain.i.b());
  /**
   * Sources for which b() returns true.
   */
  private static final Set b_4 = Collections.unmodifiableSet(new HashSet(Arrays.asList(com.appbrain.h.c.p.SKIPPED_INTERSTITIAL,
          com.appbrain.h.c.p.DIRECT, com.appbrain.h.c.p.USER_COMEBACK_INTERSTITIAL_EVENT,
          com.appbrain.h.c.p.ACTIVITY_STARTED_INTERSTITIAL_EVENT)));
  WebView e_4;
  View f;
  String g;
  com.appbrain.h.c.p h;
  final ag c_4;
  private c d;

  /**
   * Without a configured value the chance is 0.0, and Math.random() is never below 0.0, so l.a()
   * is skipped. With a value of 0.25 it runs for about a quarter of offerwalls.
   */
  ad(bf.a options) {
    super(options);
    double logOfferwallChance = Double.parseDouble(bh.a.a.c().a("log_offerwall_chance", "0.0"));
    if (Math.random() < logOfferwallChance) {
      l.a();
    }
    c_4 = new ar();
  }

  /**
   * Gzips the serialized config, then Base64-encodes it URL-safe with no padding or line breaks,
   * so it can go straight into a "data=" parameter.
   */
  static String a(com.appbrain.j.a.a_2.a_3 config) {
    byte[] bytes =
        ((com.appbrain.j.a.a_2) a_5.a(config).g()).k();
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      GZIPOutputStream zos = new GZIPOutputStream(baos);
      zos.write(bytes);
      zos.flush();
      zos.close();
    } catch (Exception ignore) {
      // Compression errors are ignored.
    }
    return "data=" + Base64.encodeToString(baos.toByteArray(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
  }

  // Hides the loading view unless the offerwall is closed.
  static void access$1200(ad offerwall) {
    if (!offerwall.l() && offerwall.f.getVisibility() != View.GONE) {
      offerwall.f.setVisibility(View.GONE);
    }
  }

  @Override
  protected final View a(Bundle outerOptionsBundle, Bundle transferBundle) {
    // A missing "src" falls back to the code of UNKNOWN_SOURCE.
    h =
        com.appbrain.h.c.p.a(outerOptionsBundle.getInt("src",
                                           com.appbrain.h.c.p.UNKNOWN_SOURCE.a()));
    // g is the prefix of URLs the WebView loads in place. It depends on whether the source is
    // NO_PLAY_STORE.
    g = (h == com.appbrain.h.c.p.NO_PLAY_STORE ?
        k.e : k.d).toString();
    e_4 = com.appbrain.c.m.a(i());
    // Returns null without a WebView or without "intlop" options, and nothing else is set up.
    if (e_4 == null) {
      return null;
    }
    v options = (v) outerOptionsBundle.getSerializable("intlop");
    if (options == null) {
      final IllegalStateException e = new IllegalStateException("Can't show offerwall without options");
      return null;
    }
    d = new c(j(), true, new c.a() {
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

    ae.a(e_4);
    // The name "adApi" is what page scripts call, including the adApi.close() used on load errors.
    e_4.addJavascriptInterface(d, "adApi");

    e_4.setWebChromeClient(new a());
    e_4.setBackgroundColor(Color.TRANSPARENT);
    e_4.setWebViewClient(new WebViewClient() {
      @Override
      public void onReceivedError(WebView view,
                                  int errorCode, String description, String failingUrl) {
        boolean closed = ad.this.l();
        boolean connected = bi.c();
        l.a("Received error " + errorCode + " " +
            description + " on url " + failingUrl + " isClosed: " +
            closed + " has internet: " + connected);
        // Closes only when offline and still open. In every other case the failing URL is passed
        // on with the adApi.close() script.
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
        // Returning true keeps the WebView from loading the URL, so once closed nothing more
        // loads. This check comes before the in-place rules for that reason.
        if (ad.this.l()) {
          // Don't handle anything if we are closed.
          return true;
        }
        if (url.startsWith("/") || url.startsWith(ad.this.g)) {
          // Let the WebView handle requests to the same domain.
          return false;
        }
        if (url.startsWith("data:")) {
          // Allow data: URLs.
          return false;
        }

        l.a("shouldOverrideUrlLoading: view URL " + url);
        Uri uri = Uri.parse(url);
        // ae.a gets the first chance to take the URL. Only if it declines does ae.b decide.
        if (ae.a(ad.this.j(), uri)) {
          return true;
        }
        return ae.b(ad.this.j(), uri);
      }
    });
    e_4.setVerticalScrollBarEnabled(true);
    e_4.setHorizontalScrollBarEnabled(false);
    int futureRadius = com.appbrain.c.ae.b(16.0F);
    // The padding reuses the corner radius, so the spinner and label sit clear of the rounded
    // corners.
    int padding = futureRadius;
    GradientDrawable background = new GradientDrawable();
    // ARGB: translucent black.
    background.setColor(0x88000000);
    background.setCornerRadius(futureRadius);
    ProgressBar spinner = new ProgressBar(i());
    spinner.setIndeterminate(true);
    // setIndeterminateTintList exists only from API 21.
    if (Build.VERSION.SDK_INT >= 21) {
      spinner.setIndeterminateTintList(ColorStateList.valueOf(Color.LTGRAY));
    }
    TextView progressLabel = new TextView(i());
    String language = i().getResources().getConfiguration().locale.getLanguage();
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
    f = progressView;
    View res = bi.a(e_4, f);

    // Started last because it uses f and the options, which must already be set.
    new ad$3(this, outerOptionsBundle, options).a(new Void[0]);
    return res;
  }

  @Override
  protected final boolean b() {
    return b_4.contains(h);
  }

  @Override
  protected final boolean c() {
    // Back first steps through the WebView history. Returning false leaves back handling to the
    // host.
    if (e_4.canGoBack()) {
      l.a("Backpress handled by webview");
      e_4.goBack();
      return true;
    }
    l.a("Backpress propagated up");
    return false;
  }

  @Override
  protected final void d() {
    l.a("offerwall onResume");
    com.appbrain.c.n.a().b(e_4);
  }

  @Override
  protected final void e() {
    l.a("offerwall onPause");
    com.appbrain.c.n.a().a(e_4);
    if (d != null) {
      d.a();
    }
  }

  @Override
  protected final void f() {
    l.a("offerwall onDestroy");
    // Stops page scripts from running once the offerwall is destroyed.
    e_4.getSettings().setJavaScriptEnabled(false);
  }

  private final class a extends WebChromeClient {
    private int b;

    private a() {
      bh bh1 = bh.a.a;
      // Progress percentage above which the loading view is hidden. Defaults to 20 when "ophs" is
      // unset.
      b = bh.a("ophs", 20);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
      l.a("JS console message: " +
          consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + " - " +
          consoleMessage.message());
      // Returning true marks the message handled after it is logged.
      return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url,
                             String message, JsResult result) {
      l.a("JS alert: " + message);
      // Confirming at once lets the script continue with no dialog shown.
      result.confirm();
      return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      if (newProgress > b) {
        l.a("Hide loading view with progress " +
            newProgress);
        // The closed state is checked again when the Runnable runs, since the offerwall may close
        // after it is handed over.
        com.appbrain.c.e.b(new Runnable() {
          @Override
          public void run() {
            if (!ad.this.l() && ad.this.f.getVisibility() != View.GONE) {
              ad.this.f.setVisibility(View.GONE);
            }
          }
        });
      }
      super.onProgressChanged(view, newProgress);
    }
  }
}
