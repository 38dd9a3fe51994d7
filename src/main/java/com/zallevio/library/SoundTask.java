/*
 * A TimerTask that plays its phase's start sound through playIfEnabled each time it runs. Only
 * exercise and rest phases have a sound, and other phases do nothing.
 */
package com.zallevio.library;

import java.util.TimerTask;

public class SoundTask extends TimerTask {

    SoundPlayer player;
    Phase.PhaseType phase = Phase.PhaseType.no_name;


    SoundTask( SoundPlayer player, Phase.PhaseType phase )
    {
        this.player = player;
        this.phase = phase;
    }

    @Override
    public void run() {
        playPhaseSound();
    }

    private void playPhaseSound()
    {
        switch( phase )
        {
            case excercise:
                player.playIfEnabled( SoundPlayer.SoundType.startExcercise );
                break;
            case rest:
                player.playIfEnabled( SoundPlayer.SoundType.startRest );
                break;
            default:
                break;
        }
    }
}
