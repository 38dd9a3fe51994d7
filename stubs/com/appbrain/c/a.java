// Stand-in for a piece of an ad SDK, not the real one: its async-task base, on android.os.AsyncTask.
package com.appbrain.c;

import android.os.AsyncTask;

public abstract class a<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
  /** Starts the task on the shared thread pool. */
  @SafeVarargs
  public final void a(Params... params) {
    executeOnExecutor(THREAD_POOL_EXECUTOR, params);
  }
}
