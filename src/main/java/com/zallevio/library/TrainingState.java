/*
 * Describes a training setup: a workout with an optional timer, cool-down and rounds, or a single
 * timer or stopwatch run. The two constructors choose the mode and fill the durations, and rows
 * carries the display types.
 */
package com.zallevio.library;

public class TrainingState {

    private final static String TAG = "an";
    public boolean hasTimer = false;
    public boolean hasRest = false;
    public boolean hasCoolDown = false;

    public long timerDuration = 0;
    public long coolDownDuration = 0;
    public long roundDuration = 0;
    public long restDuration = 0;

    public long timerModeDuration = 0;

    public int rounds = 0;

    ActivityMain.Mode mode = ActivityMain.Mode.stoper;

    private boolean initialized = false;

    public RowSet rows;

    TrainingState( boolean hasTimer, long timerDuration, boolean hasCoolDown, long coolDownDuration,
                   int rounds, long roundDuration, long rest, long timerModeDuration, RowSet rows)
    {
        initialized = true;

        this.timerModeDuration = timerModeDuration;
        this.rows = rows;

        this.mode = ActivityMain.Mode.workout;

        this.hasTimer = hasTimer;
        // Durations are zero whenever their flag is false.
        if( hasTimer != false ) this.timerDuration = timerDuration;
        else this.timerDuration = 0;

        this.hasCoolDown = hasCoolDown;
        if( hasCoolDown != false ) this.coolDownDuration = coolDownDuration;
        else this.coolDownDuration = 0;

        this.rounds = rounds;

        // Round and rest durations are stored only when rounds is positive.
        if( rounds > 0 ) {
            hasRest = true;
            this.roundDuration = roundDuration;
            restDuration = rest;
        }

    }


    TrainingState( ActivityMain.Mode mode, long duration, RowSet rows )
    {
        initialized = true;
        this.rows = rows;

        this.timerModeDuration = duration;
        // Only Mode.timer selects timer mode, and any other mode becomes stoper.
        if( mode == ActivityMain.Mode.timer )
        {
            this.mode = ActivityMain.Mode.timer;
            hasTimer = true;
            timerDuration = duration;

            hasCoolDown = false;
            rounds = 0;
        }
        else
        {
            this.mode = ActivityMain.Mode.stoper;
            // 359999 s is 99:59:59. Times 1000 it is 359999000 ms, which fits in an int.
            timerDuration = 359999 * 1000;
            hasTimer = true;
            hasCoolDown = false;
            rounds = 0;
        }
    }

    public ActivityMain.Mode getMode(){ return mode;}


    public static class RowSet {
        int firstRow = 1;
        int secondRow = 1;
        int thirdRow = 1;
        int fourthRow = 1;
        int fifthRow = 1;
        int sixthRow = 1;

        /**
         * The arguments map out of order: warmUpType goes to fourthRow and roundType to secondRow.
         */
        RowSet( int totalType,
                int warmUpType,
                int roundType,
                int restType,
                int coolDownType,
                int timerType )
        {
            firstRow = totalType;
            secondRow = roundType;
            thirdRow = restType;
            fourthRow = warmUpType;
            fifthRow = coolDownType;
            sixthRow = timerType;
        }


    }

}
