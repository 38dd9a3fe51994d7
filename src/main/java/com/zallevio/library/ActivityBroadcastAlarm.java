package com.zallevio.library;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Opened when the timer has finished: plays the alarm until its button stops it.
 */
public class ActivityBroadcastAlarm extends AppCompatActivity {

	private SoundPlayer soundPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layouts.activity_broadcast_alarm);
		soundPlayer = SoundPlayer.getInstance(this);
		soundPlayer.playForced(SoundPlayer.SoundType.stoperAlarm);
		findViewById(AppResources.Ids.alarm_stop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soundPlayer.stopPlaying();
				finish();
			}
		});
	}
}
