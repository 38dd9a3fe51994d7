/*
 * Runs a timing loop on its own thread and pushes the elapsed or remaining time of the current
 * phase to its TimeDisplay listener. startPhase records the start time, marks the phase active
 * when duration is positive and signals the condition. run waits on that condition while inactive,
 * then ticks and sleeps about 10 ms per pass until halt clears running and signals again. The lock
 * guards the listener list, direction, duration and the active hand-off. setRunning(true) has to
 * come before start, since running starts false and run would otherwise return at once.
 */
package com.zallevio.library;

import android.os.Handler;

import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class StopwatchThread extends Thread{
    private static final String TAG = "b";
    enum RunMode {standard, excercise, rest};
    protected RunMode mode = RunMode.standard;
    protected ActivityMain.Mode appMode = ActivityMain.Mode.stoper;
    Phase.PhaseType phase = Phase.PhaseType.no_name;
    protected long startOffset = 0;
    ReentrantLock lock = null;
    Condition condition = null;
    boolean active = false;
    long accumulated = 0;
    long duration = 0;
    long startTime = 0;
    String label = "";
    Handler handler = null;
    ArrayList<TimeDisplay> listeners;
    int direction = 0;
    boolean running;
    int counter = 0;
    SoundPlayer player;
    StoperService service = null;

    /**
     * Only the lock, its condition and the listener list are made here; player, handler, service
     * and duration are supplied later through setters.
     */
    StopwatchThread(RunMode mode, String label){
        lock = new ReentrantLock();
        condition = lock.newCondition();
        listeners = new ArrayList<TimeDisplay>();

        this.mode = mode;
        this.label = label;
    }

    public void updateValues(int count, long offset) {
        lock.lock();

        try {
            for(TimeDisplay display: listeners){
                display.setCounts(count, offset);
            }
        } finally {
            lock.unlock();
        }
    }

    public void setService(StoperService service) {
        this.service = service;
    }

    public void setDirection(int direction) {
        lock.lock();

        try {
            this.direction = direction;
        } finally {
            lock.unlock();
        }
    }

    public void setAppMode(ActivityMain.Mode appMode) {
        this.appMode = appMode;
        for(TimeDisplay display: listeners){
            display.setMode(this.appMode);
        }
    }

    public void setPlayer(SoundPlayer player) {
        this.player = player;
    }

    /**
     * Replaces any earlier listener, so at most one display receives times, and immediately tells
     * it whether a phase is already active.
     */
    void setListener(TimeDisplay listener){
        lock.lock();
        listeners.clear();
        try {
            listeners.add(listener);
            listener.setStarted(active);
        } finally {
            lock.unlock();
        }
    }

    void setAccumulated(long accumulated){
        this.accumulated = accumulated;
    }

    // Direction 0 counts up and stops at the duration; any other value counts down from it.
    void dispatchTime(long time){
        // Negative input is treated as zero, so with duration 30000 and direction 1, time -500
        // shows 30000 rather than 30500.
        if(time < 0) {
            time = 0;
        }
        for(TimeDisplay display: listeners){
            if(this.direction == 0){
                if(time <= duration){
                    display.setTime(time);
                } else {
                    display.setTime(duration);
                }
            } else {
                display.setTime(duration-time);
            }
        }
    }

    void setDuration(long duration) {
        lock.lock();
        try {
            this.duration = duration;
        } finally {
            lock.unlock();
        }
    }

    void setRunning(boolean running) {
        this.running = running;
    }

    void setHandler(Handler handler) {
        this.handler = handler;
        for(TimeDisplay display: listeners){
            display.setHandler(this.handler);
        }
    }

    protected void startPhase(Phase.PhaseType phase) {
        this.phase = phase;
        lock.lock();
        counter = 0;
        try {
            // A zero or negative duration leaves the phase inactive, so the run loop keeps
            // waiting, though the start sound below still plays.
            if(duration > 0){
                active = true;
                startTime =  System.currentTimeMillis();
                condition.signal();
            }
        } finally {
            lock.unlock();
        }

        // Each phase type except no_name plays a sound, so player must be set before startPhase is
        // called with one of them; worm_up uses the stopwatch ping outside workout mode.
        switch (phase){
            case no_name:
                break;
            case worm_up:
                if(appMode == ActivityMain.Mode.workout) {
                    player.play(SoundPlayer.SoundType.startWormup);
                } else {
                    player.play(SoundPlayer.SoundType.stopwatchPing);
                }
                break;
            case rest:
                player.play(SoundPlayer.SoundType.startRest);
                break;
            case excercise:
                player.play(SoundPlayer.SoundType.startExcercise);
                break;
            case cool_down:
                player.play(SoundPlayer.SoundType.startCoolDown);
                break;
        }
    }

    /**
     * Clears active without signalling; the run loop notices on its next pass and waits again
     * until the next startPhase.
     */
    protected void reset() {
        this.active = false;
        counter = 0;
    }

    public void tick(){
        // Elapsed time adds earlier accumulated time: started 4000 ms ago with 6000 accumulated
        // gives 10000, and with duration 15000 direction 0 shows 10000 while any other direction
        // shows 5000.
        long time = System.currentTimeMillis() - startTime + accumulated;
        lock.lock();
        try {
            for(TimeDisplay display: listeners){
                if(this.direction == 0){
                    if(time <= duration){
                        display.setTime(time);
                    } else {
                        display.setTime(duration);
                    }
                } else {
                    display.setTime(duration-time);
                }
            }
        } finally {
            lock.unlock();
        }

    }

    /**
     * Signalling wakes a waiting run loop so it can see running false; it still finishes that
     * pass, ticking and sleeping once, before the loop ends.
     */
    public void halt(){
        lock.lock();
        try {
            this.running = false;
            condition.signal();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void run() {
        while(this.running){
            lock.lock();
            try{
                // Wait until a phase with a positive duration has started.
                if(!active) {
                    condition.await();
                }
            } catch (InterruptedException e) {
            } finally {
                lock.unlock();
            }
            this.tick();
            try {
                this.tick();
                sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }

}
