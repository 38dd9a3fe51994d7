/*
 * A phase made of a work phase followed by a rest phase, whose own duration is the sum of the two.
 * Work is linked to rest as a plain successor, and rest is chained back to this interval. When
 * rest ends, control therefore returns through onResume, which runs this interval's next phase or
 * finishes. run publishes the 1-based round number and then runs the work phase, which blocks
 * until its end time. tick splits an elapsed time between the two children.
 */
package com.zallevio.library;

public class IntervalPhase extends Phase
{

    private Phase workPhase;
    private Phase restPhase;

    private long workDuration;
    private long restDuration;

    private int round;

    PhaseObservable workRound = null;
    int workDirection = 1;
    int restDirection = 1;
    private ValueBroadcaster counter;

    IntervalPhase( long workMillis,
                    int workDirection,
                    long restMillis,
                    int restDirection,
                    int index,
                    StopWatch runner,
                    ValueBroadcaster roundCounter,
                    StopwatchThread workStats,
                    StopwatchThread restStats,
                    PhaseObservable workRound,
                    Callback callback) {

        // With work 30000 and rest 10000 the interval lasts 40000 ms.
        super( workMillis + restMillis, Phase.PhaseType.interval, runner, callback );
        this.callback = callback;
        round = index;
        counter = roundCounter;
        this.workRound = workRound;

        this.workDirection = workDirection;
        this.restDirection = restDirection;

        // The work and rest phases count in the directions given for them.
        workPhase = new Phase( workMillis, this.workDirection, PhaseType.excercise, runner, workStats, callback );
        restPhase = new Phase( restMillis, restDirection, PhaseType.rest, runner, restStats, callback );
        workDuration = workMillis;
        restDuration = restMillis;
        workPhase.setNext( restPhase );
        // Chaining rest back to this interval makes its run end in onResume here instead of
        // advancing on its own.
        restPhase.setNextChained( this );

    }


    @Override
    public void propagateEnd( long startTime )
    {
        endTime = startTime + duration;
        // Work ends restDuration before the interval. With start 0, work 30000 and rest 10000,
        // work ends at 30000 and rest at 40000.
        workPhase.setEndTime( endTime - restDuration );
        restPhase.setEndTime( endTime );
        if( next != null ) next.propagateEnd( endTime );
    }

    @Override
    public void setEndTime( long time )
    {
        endTime = time;
        workPhase.setEndTime( endTime - restDuration );
        restPhase.setEndTime( endTime );
    }


    @Override
    public void run()
    {
        // round is the 0-based index, shown 1-based.
        counter.setValue( round + 1 );
        workRound.setRound( round + 1 );

        workPhase.run();
    }


    @Override
    public void onResume()
    {
        // If this interval is itself chained into a parent, the resume is passed further up
        // instead of advancing.
        if( !chained ) advance(); else next.onResume();
    }

    @Override
    protected void advance()
    {
        if( next != null ) next.run();
        else finish();
    }





    @Override
    public void tick( long time )
    {


        // A time of -1 skips the round update but still takes the work branch.
        if( time <= duration ) {

            if( time != -1 )
            {
                counter.setValue( round + 1 );
                workRound.setRound( round+1 );
            }


            // At time 35000 with work 30000, work is recorded as complete and rest gets 5000. Rest
            // then becomes the current phase.
            if( time >= workDuration ) {
                workPhase.recordProgress( workDuration );
                restPhase.recordProgress( time - workDuration );
                restPhase.notifyPhase();
            } else {
                workPhase.recordProgress( time );
                workPhase.notifyPhase();
                restPhase.recordProgress( 0 );
            }

        }
        else
        {
            // Past the end, both children are cleared and the excess goes to next, which must be
            // set here.
            workPhase.recordProgress( 0 );
            restPhase.recordProgress( 0 );
            next.tick( time - duration );
        }
    }

    @Override
    public void onChildTick( long time )
    {
        // Removes this interval's duration before passing the time on, either as a tick or up to a
        // chained parent.
        if( !chained ) next.tick( time - duration ); else next.onChildTick( time - duration );
    }


}
