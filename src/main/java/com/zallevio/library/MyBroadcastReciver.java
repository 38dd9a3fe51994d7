/*
 * Starts ActivityBroadcastAlarm on every broadcast received; NEW_TASK is required to start an
 * activity from a receiver's context, and NO_HISTORY drops it once left.
 */
package com.zallevio.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent launchIntent = new Intent(context, ActivityBroadcastAlarm.class);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_HISTORY);
		context.startActivity(launchIntent);

	}
}
