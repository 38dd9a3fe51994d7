/*
 * Holds the latest time value and shows it, formatted to hundredths, in a TextView by posting the
 * update to a Handler, then notifies its Observers. display and handler must both be set before
 * setTime is called.
 */
package com.zallevio.library;

import android.os.Handler;
import android.widget.TextView;

import java.util.Observable;

public class TimeDisplay extends Observable{
    private static final String TAG = "e";
    TextView display;
    protected long time = 0;
    TimeFormatter formatter = new TimeFormatter();
    ActivityMain.Mode mode = ActivityMain.Mode.stoper;
    Boolean started = false;
    protected int count = 0;
    protected long lastLapTime = 0;
    Handler handler;

    protected TimeDisplay(Handler handler) {
        this.handler = handler;
    }

    public void setCounts(int count, long lastLapTime) {
        this.count = count;
        this.lastLapTime = lastLapTime;
    }

    public void setStarted(Boolean started) {
        this.started = started;
    }

    void setHandler(Handler handler){
        this.handler = handler;
    }

    public void setTime(long time) {
        this.time = time;
        refreshText();

        setChanged();
        notifyObservers();
    }

    void refreshText(){
        // The posted Runnable reads the time field when it runs, not when posted, so several quick
        // setTime calls may show only the latest value.
        handler.post(new Runnable() {
            public void run() {
                display.setText(formatter.formatWithHundredths(time));
            }
        });

    }

    public void setMode(ActivityMain.Mode mode) {
        this.mode = mode;
    }

}
