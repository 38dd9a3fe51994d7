/*
 * Tracks, per activity, a set of a_2 callbacks and forwards that activity's resumed, paused and
 * destroyed events to them. The first registration on API 14 or later creates the single tracker
 * and registers one LifecycleDispatcher on the activity's Application, so the events of every
 * activity in the app pass through it. The View overload climbs the view parents until an activity
 * is found, then uses the Activity overload. Callbacks are held in a WeakHashMap keyed by
 * activity, and dispatch iterates a copy of each set so a callback may unregister itself while it
 * is being called.
 */
package com.appbrain.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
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
   * Maps each Activity to its HashSet of a_2 callbacks; weak keys let a dropped activity be
   * collected, and onActivityDestroyed also removes the entry explicitly.
   */
  WeakHashMap b = new WeakHashMap();
  /**
   * Created by the first registration that gets past the API and null checks; while it is still
   * null, a(a_2) returns without doing anything.
   */
  private static a instance;

  /**
   * Returns the same callback it was given in every case, so a caller can keep it and later pass
   * it to a(a_2); in the early-return cases the callback is simply not stored.
   */
  public static a_2 a(Activity activity, final a_2 activityCallback) {
    // Application.registerActivityLifecycleCallbacks only exists from API 14, so older devices get
    // the callback back unregistered, with a warning.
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
    // Only the first successful call registers a dispatcher, so each event reaches the listeners
    // once, however many activities register.
    if (instance == null) {
      instance = new a();
      Application app = activity.getApplication();
      app.registerActivityLifecycleCallbacks(new LifecycleDispatcher(instance));
    }

    // Register callback to the activity.
    a tracker = instance;
    // isDestroyed exists only from API 17; an activity already past onDestroy will not send that
    // event again, so an entry stored for it would not be dropped by the dispatcher.
    if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
      // Callbacks are not tracked for destroyed activities.
      return activityCallback;
    }
    Set activityListeners = (Set) tracker.b.get(activity);
    if (activityListeners == null) {
      activityListeners = new HashSet();
      tracker.b.put(activity, activityListeners);
    }
    // Set semantics: registering the same callback twice for one activity still gives one call per
    // event.
    activityListeners.add(activityCallback);
    return activityCallback;
  }

  /**
   * Each step asks com.appbrain.c.e.a for an activity from the current view's context; the loop
   * stops at the first non-null result or when the parent is not a View. If none is found, null
   * goes on to the Activity overload, which logs a warning and returns the callback.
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
  static Iterable listenersOf(a tracker, Activity activity) {
    Set activityListeners = (Set) tracker.b.get(activity);
    if (activityListeners == null) {
      return Collections.emptyList();
    }
    // The copy keeps a callback that calls a(a_2) during dispatch from changing the HashSet being
    // iterated, which would throw ConcurrentModificationException.
    return new ArrayList(activityListeners);
  }

  /**
   * Removes the callback from every activity's set; sets left empty stay in the map until their
   * activity is destroyed or collected.
   */
  public static void a(a_2 activityCallback) {
    if (instance == null) {
      return;
    }
    Iterator it = instance.b.values().iterator();
    while (it.hasNext()) {
      ((Set) it.next()).remove(activityCallback);
    }
  }

  public interface a_2 {
    void a();
    void b();

    void c();
  }

  /**
   * Hands the lifecycle events of each activity to the listeners registered for it: resumed to
   * a(), paused to b(), destroyed to c(). A destroyed activity's entry is then dropped.
   */
  private static final class LifecycleDispatcher
      implements Application.ActivityLifecycleCallbacks {

    final a tracker;

    LifecycleDispatcher(a tracker) {
      this.tracker = tracker;
    }

    @Override
    public final void onActivityResumed(Activity activity) {
      for (Object listener : listenersOf(tracker, activity)) {
        ((a_2) listener).a();
      }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
      for (Object listener : listenersOf(tracker, activity)) {
        ((a_2) listener).b();
      }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
      for (Object listener : listenersOf(tracker, activity)) {
        ((a_2) listener).c();
      }
      // Dropped only after the c() calls; the copy taken above already held the listeners, so
      // removal cannot cut dispatch short.
      tracker.b.remove(activity);
    }

    /**
     * The other lifecycle events are received but not forwarded to any listener.
     */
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
}
