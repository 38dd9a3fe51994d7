// Stand-in for a piece of an ad SDK, not the real one: base of a view shown in a host activity.
package com.appbrain.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

abstract class bf {
  /** What the host passes in: its activity. */
  static final class a {
    final Activity a;

    a(Activity activity) {
      a = activity;
    }
  }

  private final a options;
  private boolean closed;

  bf(a options) {
    this.options = options;
  }

  /** Builds the view; null when it can't be shown. */
  protected abstract View a(Bundle outerOptionsBundle, Bundle transferBundle);

  protected abstract boolean b();

  /** Back press; false leaves it to the host. */
  protected abstract boolean c();

  protected abstract void d(); // resumed

  protected abstract void e(); // paused

  protected abstract void f(); // destroyed

  /** Closes: marks this closed and finishes the host activity. */
  protected final void g() {
    if (!closed) {
      closed = true;
      options.a.finish();
    }
  }

  protected final a h() {
    return options;
  }

  protected final Context i() {
    return options.a;
  }

  protected final Activity j() {
    return options.a;
  }

  protected final boolean l() {
    return closed;
  }
}
