package com.appbrain.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the lifecycle listeners registered per activity.
 */
public final class a {

  /**
   * Per-activity listener sets. The map holds activities weakly, so an entry goes away once its
   * activity is collected.
   */
  WeakHashMap b = new WeakHashMap();
  private static a a_4;

  /**
   * Returns the callback in every case, so callers can keep it for later removal even when nothing
   * was registered.
   */
  public static a_2 a(Activity activity, final a_2 activityCallback) {
    // Application.registerActivityLifecycleCallbacks only exists from API 14.
    if (Build.VERSION.SDK_INT < 14) {
      Log.println(Log.WARN, "AppBrain", "Can't register lifecycle listener on Android "
          + Build.VERSION.RELEASE + ". Mediated ads may not work optimally.");
      return activityCallback;
    }
    if (activity == null) {
      Log.println(Log.WARN, "AppBrain", "Activity not found from Context, couldn't register lifecycle listener."
          + " Mediated ads may not work optimally.");
      return activityCallback;
    }
    // The tracker is created and attached to the Application once. Later activities reuse that
    // single registration.
    if (a_4 == null) {
      a_4 = new a();
      Application app = activity.getApplication();
      app.registerActivityLifecycleCallbacks(new a$1(a_4));
    }

    // Register callback to the activity.
    a tracker = a_4;
    // Activity.isDestroyed exists only from API 17. On older versions a destroyed activity is
    // still tracked.
    if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
      // Callbacks are not tracked for destroyed activities.
      return activityCallback;
    }
    Set activityListeners = (Set) tracker.b.get(activity);
    if (activityListeners == null) {
      activityListeners = new HashSet();
      tracker.b.put(activity, activityListeners);
    }
    activityListeners.add(activityCallback);
    return activityCallback;
  }

  /**
   * Walks up the parent chain until the lookup on a view's context gives non-null, or the root is
   * reached. A null result is handled by the Activity overload.
   */
  public static a_2 a(View view,
    final a_2 activityCallback) {
    Activity activity;
    while (true) {
      activity = com.appbrain.c.e.a(view.getContext());
      ViewParent parent = view.getParent();
      if (activity != null) {
        break;
      }
      if (!(parent instanceof View)) {
        break;
      }
      view = (View) parent;
    }
    return a(activity, activityCallback);
  }

  // Returns a copy of the listeners registered for the activity.
  static Iterable access$900(a tracker, Activity activity) {
    Set activityListeners = (Set) tracker.b.get(activity);
    if (activityListeners == null) {
      return Collections.emptyList();
    }
    // Copied so callers can iterate while listeners are added or removed.
    return new ArrayList(activityListeners);
  }

  /**
   * Removes the callback from every activity. Does nothing before the first registration.
   */
  public static void a(a_2 activityCallback) {
    if (a_4 == null) {
      return;
    }
    Iterator it = a_4.b.values().iterator();
    while (it.hasNext()) {
      ((Set) it.next()).remove(activityCallback);
    }
  }

  public interface a_2 {
    void a();
    void b();

    void c();
  }
}
