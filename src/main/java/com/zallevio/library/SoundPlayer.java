/*
 * A lazily created singleton loads every SoundType into one static SoundPool and maps each type to
 * its sample id. Static flags set from settings control playback. play needs soundOn and
 * playIfEnabled also needs alarmOn, while playForced ignores both. With simpleVersion the phase
 * and end sounds switch to their Simple variants. Volume follows the music stream's current-to-max
 * ratio. intervalMillis gives the repeat period that Phase uses for its sound timer.
 */
package com.zallevio.library;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPlayer {


    /**
     * Returns 10000 until setIntervalFromString changes it.
     */
    public static long getIntervalMillis() {
        return intervalMillis;
    }

    enum SoundType {
        startWormup,
        startExcercise,
        startRest,
        startCoolDown,
        stoperAlarm,
        endTraining,
        buttonSound,
        stopwatchPing,
        startWormupSimple,
        startExcerciseSimple,
        startRestSimple,
        startCoolDownSimple,
        endTrainingSimple
    }

    /**
     * Allows one stream, so only one sound plays at a time.
     */
    private static SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

    /**
     * Filled once by the constructor with the sample ids from load.
     */
    private static HashMap<SoundType, Integer> soundIds = new HashMap<SoundType, Integer>();

    private static boolean soundOn = false;

    private static boolean alarmOn = false;

    private static long intervalMillis = 10*1000;

    private static int repeatCount = 0;

    private static boolean simpleVersion = false;

    private static AudioManager audioManager;

    private static SoundPlayer instance = null;
    /**
     * Stream of the last play, the only one stopPlaying stops.
     */
    int lastStreamId = 0;





    /**
     * SoundPool loads in the background, so a sound played right after creation may not be ready
     * yet.
     */
    private SoundPlayer(Context context) {

        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);


        soundIds.put( SoundType.startWormup, soundPool.load( context, R.raw.rest, 1 ));
        soundIds.put( SoundType.startExcercise, soundPool.load( context, R.raw.round, 1 ));
        soundIds.put( SoundType.startRest, soundPool.load( context, R.raw.rest, 1 ));
        soundIds.put( SoundType.startCoolDown, soundPool.load( context, R.raw.cool_down, 1 ));
        soundIds.put( SoundType.stoperAlarm, soundPool.load( context, R.raw.timer, 1 ));
        soundIds.put( SoundType.endTraining, soundPool.load( context, R.raw.end_workout, 1 ));
        soundIds.put( SoundType.buttonSound, soundPool.load( context, R.raw.button, 1 ));
        soundIds.put( SoundType.stopwatchPing, soundPool.load( context, R.raw.stopwatch_ping, 1 ));

        soundIds.put( SoundType.startWormupSimple, soundPool.load( context, R.raw.warm_up_simple, 1 ));
        soundIds.put( SoundType.startExcerciseSimple, soundPool.load( context, R.raw.start_excercise_simple, 1 ));
        soundIds.put( SoundType.startRestSimple, soundPool.load( context, R.raw.start_rest_simple, 1 ));
        soundIds.put( SoundType.startCoolDownSimple, soundPool.load( context, R.raw.cool_down_simple, 1 ));
        soundIds.put( SoundType.endTrainingSimple, soundPool.load( context, R.raw.end_training_simple, 1 ));

    }


    public static void setSimpleVersion( boolean simple )
    {
        simpleVersion = simple;
    }


    /**
     * The context matters only on the first call, and later calls ignore it.
     */
    static SoundPlayer getInstance(Context context) {
        if (instance == null) instance = new SoundPlayer(context);
        return instance;
    }


    public void play(SoundType soundType) {

        if( !soundOn ) return;

        // Alarm, button and ping sounds are never swapped.
        if( simpleVersion )
        {
            if( soundType == SoundType.startWormup) soundType = SoundType.startWormupSimple;
            if( soundType == SoundType.startRest ) soundType = SoundType.startRestSimple;
            if( soundType == SoundType.startExcercise ) soundType = SoundType.startExcerciseSimple;
            if( soundType == SoundType.startCoolDown ) soundType = SoundType.startCoolDownSimple;
            if( soundType == SoundType.endTraining ) soundType = SoundType.endTrainingSimple;
        }

        repeatCount = 0;

        float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A stream at volume 7 of 15 plays at about 0.47.
        float volume = actualVolume / maxVolume;

        // Priority 1, no loop, normal rate.
        lastStreamId = soundPool.play( soundIds.get(soundType ),
                                       volume, volume, 1, 0, 1f );

    }


    /** Plays the sound regardless of the sound settings. */
    public void playForced( SoundType soundType ) {

        float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = actualVolume / maxVolume;

        lastStreamId = soundPool.play( soundIds.get(soundType),
                                       volume, volume, 1, 0, 1f );

    }


    public void playIfEnabled(SoundType soundType) {
        // With the alarm off nothing plays even when sound is on.
        if( !soundOn || !alarmOn ) return;
        play(soundType);

    }


    public float getVolume()
    {
        float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return actualVolume / maxVolume;
    }


    public void stopPlaying( )
    {
        soundPool.stop( lastStreamId );
    }


    public static void setSoundOn( boolean on )
    {
        soundOn = on;
    }


    public static void setAlarmOn( boolean on )
    {
        alarmOn = on;
    }



    /**
     * Choice 0 to 5 maps to 5, 10, 30, 60, 120 or 300 seconds. "3" gives 12 * 5000 = 60000.
     * Unparsable or out-of-range input gives 10000.
     */
    public static void setIntervalFromString( String interval )
    {
        int selected = 1;
        try {
            selected = Integer.parseInt( interval );
        }
        catch( Exception e )
        {}
        switch( selected ) {
            case 0: intervalMillis = 1; break;
            case 1: intervalMillis = 2; break;
            case 2: intervalMillis = 6; break;
            case 3: intervalMillis = 12; break;
            case 4: intervalMillis = 24; break;
            case 5: intervalMillis = 60; break;
            default: intervalMillis = 2;
        }
        intervalMillis *= 5000;

    }

}
