/*
 * A node in a linked chain of timed phases. propagateEnd turns a start timestamp into absolute end
 * times along the chain. run blocks the calling thread on the runner's monitor until endTime and
 * then hands control on. A plain next gets run(), and a chained next, an enclosing phase, gets
 * onResume(). tick sends an elapsed time to the stats of the phase that covers it and passes any
 * excess along. When no next remains, finish calls the callback.
 */
package com.zallevio.library;

import java.util.Timer;

public class Phase {
    /**
     * Called by finish when advance finds no next phase.
     */
    public interface Callback{
        void onFinished();
    }

    int direction = 0;
    protected Phase next = null;
    Callback callback;

    public enum PhaseType
    {
        worm_up,
        excercise,
        rest,
        cool_down,
        interval,
        multitimer,
        no_name;

        @Override
        public String toString()
        {
            switch( this )
            {

                case worm_up: return StoperService.warmupTitle;
                case excercise: return StoperService.roundTitle;
                case rest: return StoperService.restTitle;
                case cool_down: return StoperService.cooldownTitle;
                case interval: return StoperService.intervalsTitle;
                case multitimer: return StoperService.multitimerName;
                case no_name: return StoperService.noNameLabel;
            }

            return StoperService.notDefinedLabel;
        }
    }

    protected PhaseType type = PhaseType.excercise;
    /**
     * True when next is an enclosing phase that takes control back through onResume and
     * onChildTick rather than a following phase.
     */
    boolean chained = false;

    protected long duration = 0;
    /**
     * Absolute wall-clock milliseconds, compared with System.currentTimeMillis.
     */
    long endTime = 0;

    StopWatch runner;
    StopwatchThread stats;


    /**
     * stats must not be null, since its duration is set at once.
     */
    Phase( long duration, int direction, PhaseType type, StopWatch runner, StopwatchThread stats, Callback callback )
    {
        this.type = type;
        this.duration = duration;
        this.direction = direction;
        this.runner = runner;
        this.stats = stats;
        this.callback = callback;
        stats.setDuration( duration );
    }


    /**
     * stats stays null here, so tick, recordProgress and waitUntilEnd must not run on such a phase
     * unless it overrides them.
     */
    Phase( long duration, PhaseType type, StopWatch runner, Callback callback )
    {
        this.type = type;
        this.duration = duration;
        this.runner = runner;
        this.stats = null;
        this.callback = callback;
    }



    public void tick( long time )
    {

        // time is measured from this phase's start. With duration 5000, time 7000 passes 2000 on.
        if( time <= duration ) {

            stats.setDuration( duration );
            stats.setDirection( direction );
            stats.dispatchTime( time );
            runner.setCurrentPhase( type );

            // -1 tells a chained parent that this child took the tick.
            if( next != null && chained ) next.onChildTick( -1 );
        }
        else
        {
            if( next != null )
                if( !chained ) next.tick( time - duration );
                else next.onChildTick( time - duration );
        }
    }


    public void run()
    {
        // If the runner was marked finished while waiting, the chain stops here.
        waitUntilEnd();
        if( !runner.isFinished() )
            if( !chained ) advance();
            else next.onResume();
    }


    public void setNext( Phase p )
    {
        next = p;
        chained = false;
    }

    public void setNextChained( Phase p )
    {
        next = p;
        chained = true;
    }



    /**
     * Starting at 1000 with durations 5000 then 3000 gives end times 6000 and 9000.
     */
    public void propagateEnd( long startTime )
    {
        endTime = startTime + duration;

        if( next != null ) next.propagateEnd( endTime );
    }


    public void setEndTime( long time )
    {
        endTime = time;
    }

    protected void advance()
    {
        if( next != null ) next.run();
        else finish();
    }


    protected void onResume()
    {
    }


    protected void onChildTick( long time )
    {

    }


    public void notifyPhase()
    {
        runner.setCurrentPhase( type );
    }

    public void recordProgress( long time )
    {
        stats.setDuration( duration );
        stats.setDirection( direction );
        stats.dispatchTime( time );
    }



    public void waitUntilEnd()
    {
        long delay = endTime - System.currentTimeMillis();
        // Returning early also skips stats.reset.
        if( delay < 0 ) { return; }  // end time already passed
        Timer timer;

        if( !runner.isFinished() ) {

            stats.setDuration( duration );
            stats.setDirection( direction );
            // The part of the phase already elapsed: duration 60000 with 45000 left gives 15000.
            stats.setAccumulated( duration - delay );
            runner.setCurrentPhase( type );
            stats.startPhase( type );
            timer = new Timer();

            // wait releases the runner's monitor, and a notify on runner wakes it before delay
            // runs out.
            synchronized (runner) {
                try {
                    if( delay > 0 )
                    {
                        // repeat the phase sound at the configured interval while waiting
                        timer.schedule(new SoundTask( stats.player, type ),
                                       0,
                                       SoundPlayer.getIntervalMillis());
                    }
                    else
                    	timer.cancel();
                    
                    // Guarded because wait(0) would wait with no timeout.
                    if( delay > 0 ) runner.wait( delay );
                } catch (InterruptedException ex) {
                    // An interrupt marks the runner finished, so run will not advance.
                    runner.setFinished(true);
                }
                finally{
                    // Cancelling in finally stops the repeating sound however the wait ends.
                    timer.cancel();
                }
            }

        }

        stats.reset( );
    }

    /**
     * Adds the durations by recursing through next: 5000 then 3000 gives 8000.
     */
    public long getRemaining( )
    {
        long time = duration;
        if( next != null ) time += next.getRemaining();
        return time;
    }

    public void finish(){
        callback.onFinished();
    }
}
