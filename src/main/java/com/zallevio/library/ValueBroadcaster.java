/*
 * Pushes an integer value to its CounterView listeners whenever it is set.
 */
package com.zallevio.library;

import android.os.Handler;

import java.util.ArrayList;

public class ValueBroadcaster {
    int value = 0;
    private Handler handler;
    private ArrayList<CounterView> listeners = new ArrayList<CounterView>();
    ValueBroadcaster(){

    }
    public void addListener(CounterView listener){
        listeners.add(listener);
        // A new listener gets the current value at once, so it starts in step.
        notifyListeners();
    }

    void setHandler(Handler handler){
        this.handler = handler;
        // Only listeners already added receive the handler; ones added later do not get it from
        // here.
        for(CounterView display: listeners){
            display.setHandler(this.handler);
        }
    }

    public void setValue(int value) {
        this.value = value;
        notifyListeners();
    }
    protected void notifyListeners(){
        for(CounterView display: listeners){
            display.setValue(value);
        }
    }

}
