// Stand-in for a piece of an ad SDK, not the real one: context and main-thread helpers.
package com.appbrain.c;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

public final class e {
  /** The activity a context is or wraps, else null. */
  public static Activity a(Context context) {
    while (context instanceof ContextWrapper) {
      if (context instanceof Activity) {
        return (Activity) context;
      }
      context = ((ContextWrapper) context).getBaseContext();
    }
    return null;
  }

  /** Runs the task later on the main thread. */
  public static void b(Runnable task) {
    new Handler(Looper.getMainLooper()).post(task);
  }
}
