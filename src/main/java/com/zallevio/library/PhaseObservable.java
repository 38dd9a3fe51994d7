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
    private int round = 0;
    private int rounds = 0;
    ArrayList<TimerState> listeners;

    PhaseObservable(){
        lock= new ReentrantLock();
        condition= lock.newCondition() ;
        listeners = new ArrayList<TimerState>();
    }
    public int getRounds() {
        return rounds;
    }

    /**
     * Stores the number of rounds without notifying anyone, unlike setPhase and setRound.
     */
    public void setRounds(int rounds) {
        this.rounds = rounds;
    }

    public void setPhase(Phase.PhaseType phase) {
        this.phase = phase;

        notifyChanged();
    }

    public void setRound(int round) {
        this.round = round;

        notifyChanged();
    }

    public int getRound() {
        return round;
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
     * lock-guarded listener list is told the phase, not the round or the number of rounds.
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
