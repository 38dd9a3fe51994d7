package com.zallevio.library;

public class TrainingState {

    private final static String TAG = "an";
    public boolean hasTimer = false;
    public boolean hasRest = false;
    public boolean hasCoolDown = false;

    public long timerDuration = 0;
    public long coolDownDuration = 0;
    public long warmUpDuration = 0;
    public long restDuration = 0;

    public long startTime = 0;

    public int rounds = 0;

    ActivityMain.Mode mode = ActivityMain.Mode.stoper;

    private boolean initialized = false;

    public RowSet listener;

    TrainingState( boolean hasTimer, long timerDuration, boolean hasCoolDown, long coolDownDuration,
                   int rounds, long warmUp, long rest, long startTime, RowSet l)
    {
        initialized = true;

        this.startTime = startTime;
        this.listener = l;

        this.mode = ActivityMain.Mode.workout;

        this.hasTimer = hasTimer;
        // Durations are kept only when their feature is on, otherwise forced to 0.
        if( hasTimer != false ) this.timerDuration = timerDuration;
        else this.timerDuration = 0;

        this.hasCoolDown = hasCoolDown;
        if( hasCoolDown != false ) this.coolDownDuration = coolDownDuration;
        else this.coolDownDuration = 0;

        this.rounds = rounds;

        // Warm-up and rest are stored only when rounds is positive.
        if( rounds > 0 ) {
            hasRest = true;
            warmUpDuration = warmUp;
            restDuration = rest;
        }

    }


    TrainingState( ActivityMain.Mode mode, long duration, RowSet l )
    {
        initialized = true;
        listener = l;

        // In this constructor startTime holds the duration argument.
        this.startTime = duration;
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
            // 359999 seconds is 99:59:59, the largest value two hour digits can show.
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

        RowSet( int heightUnit,
                int bottomRow,
                int topRow,
                int rightTopRow,
                int rightBottomRow,
                int leftRow )
        {
            // The constructor takes its arguments in a different order than the fields, so for
            // example fourthRow receives bottomRow.
            firstRow = heightUnit;
            secondRow = topRow;
            thirdRow = rightTopRow;
            fourthRow = bottomRow;
            fifthRow = rightBottomRow;
            sixthRow = leftRow;
        }


    }

}
