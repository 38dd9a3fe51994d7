package com.appbrain.ui;

/**
 * Hides the loading view when the timeout task fires, even if page progress never passes the
 * threshold.
 */
final class ad$3$1
    implements Runnable {

  final ad$3 this$1;

  ad$3$1(ad$3 offerwallTimeoutTask) {
    this$1 = offerwallTimeoutTask;
  }

  @Override
  public final void run() {
    l.a("Hide loading view because " +
           "2500" + " expired");
    // 8 is View.GONE. This uses the same guard as access$1200.
    if (!this$1.this$0.l() && this$1.this$0.f.getVisibility() != 8) {
      this$1.this$0.f.setVisibility(8);
    }
  }
}
