package com.appbrain.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Hands the lifecycle events of each activity to the listeners registered for it: resumed to
 * a(), paused to b(), destroyed to c(). A destroyed activity's entry is then dropped.
 */
final class a$1
    implements Application.ActivityLifecycleCallbacks {

  final a val$tracker;

  a$1(a tracker) {
    val$tracker = tracker;
  }

  @Override
  public final void onActivityResumed(Activity activity) {
    for (Object listener : a.access$900(val$tracker, activity)) {
      ((a.a_2) listener).a();
    }
  }

  @Override
  public final void onActivityPaused(Activity activity) {
    for (Object listener : a.access$900(val$tracker, activity)) {
      ((a.a_2) listener).b();
    }
  }

  @Override
  public final void onActivityDestroyed(Activity activity) {
    for (Object listener : a.access$900(val$tracker, activity)) {
      ((a.a_2) listener).c();
    }
    val$tracker.b.remove(activity);
  }

  @Override
  public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public final void onActivityStarted(Activity activity) {
  }

  @Override
  public final void onActivityStopped(Activity activity) {
  }

  @Override
  public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }
}
