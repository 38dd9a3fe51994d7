package com.zallevio.library;

import android.os.Handler;

/**
 * Shows one int that a ValueBroadcaster pushes, such as the current round.
 */
public abstract class CounterView {
    int value = 0;
    Handler handler;

    CounterView(Handler handler) {
        this.handler = handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setValue(int value) {
        this.value = value;
        refreshDisplay();
    }

    public abstract void refreshDisplay();
}
