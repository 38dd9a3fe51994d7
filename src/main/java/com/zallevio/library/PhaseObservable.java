package com.zallevio.library;

import java.util.ArrayList;
import java.util.Observable;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Sends phase changes two ways: to java.util.Observers, and then to the registered TimerState
 * listeners.
 */
public class PhaseObservable extends Observable {
    private static final String TAG = "d";
    private ReentrantLock lock = null;
    private Condition condition = null;
    Phase.PhaseType phase = Phase.PhaseType.no_name;
    private int limit = 0;
    private int value = 0;
    ArrayList<TimerState> listeners;

    PhaseObservable(){
        lock= new ReentrantLock();
        condition= lock.newCondition() ;
        listeners = new ArrayList<TimerState>();
    }
    public int getValue() {
        return value;
    }

    /**
     * Stores the value without notifying anyone, unlike setPhase and setLimit.
     */
    public void setValue(int dirtyValue) {
        value = dirtyValue;
    }

    public void setPhase(Phase.PhaseType dirtyPhase) {
        phase = dirtyPhase;

        notifyChanged();
    }

    public void setLimit(int dirtyFront) {
        limit = dirtyFront;

        notifyChanged();
    }

    public int getLimit() {
        return limit;
    }

    void addListener(TimerState listener) {
        lock.lock();
        try {
            listeners.add(listener);
        } finally {
            lock.unlock();
        }
    }

    /**
     * setChanged() must come first; without it notifyObservers() does nothing. Only the
     * lock-guarded listener list is told the phase, not the limit or the value.
     */
    public void notifyChanged() {
        setChanged();
        notifyObservers();

        lock.lock();
        try {
            for(TimerState listener: listeners){
                listener.setPhase(this.phase);
            }
        } finally {
            lock.unlock();
        }
    }
}
