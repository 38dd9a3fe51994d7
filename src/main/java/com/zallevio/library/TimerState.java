package com.zallevio.library;

import android.os.Handler;

import java.util.Observable;

// Observable holder of the current phase.
public class TimerState extends Observable {

    /**
     * Count and time pair; StoperSurface shows it on the main clock.
     */
    class Tick {
        public int count;
        public long time;
    }

    Handler handler = null;
    Phase.PhaseType phase = Phase.PhaseType.no_name;
    int unusedCount = 0;
    long elapsed = 0;

    TimerState( Handler handler )
    {
        this.handler = handler;
    }

    public void setPhase( Phase.PhaseType phase )
    {
        // Every set notifies observers, even when the phase is unchanged.
        this.phase = phase;
        this.notifyChange();
    }

    public Phase.PhaseType getPhase(){
        return phase;
    }


    public void notifyChange()
    {
        this.setChanged();

        this.notifyObservers( );
    }
    public void setHandler( Handler handler )
    {
        this.handler = handler;
    }


}
