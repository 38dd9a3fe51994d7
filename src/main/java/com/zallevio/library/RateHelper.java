/*
 * Decides on each launch whether to offer the rate dialog, using a launch count, the first-launch
 * time and the last-prompt time kept in the app's shared preferences. checkLaunch stores the
 * activity in a static field that showRateDialog and isOnline then read, so checkLaunch has to run
 * first.
 */
package com.zallevio.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;

import com.zallevio.library.AppResources.StringResources;

public class RateHelper {

	String appId;
	RateDialog rateDialog;
	private static String appName = "";
	private static AppCompatActivity activity;

	public RateHelper(String appId) {
		this.appId = appId;
	}

	public void checkLaunch(AppCompatActivity activity, int started) {
		RateHelper.activity = activity;
		SharedPreferences prefs = RateHelper.activity.getSharedPreferences(ActivityMain.PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		long lastPromptTime = prefs.getLong("not_today", 0);
		// With no stored prompt time, the value is seeded a day in the past so the one-day gap
		// below does not hold back the first prompt.
		if (lastPromptTime == 0) {
			lastPromptTime = System.currentTimeMillis() - (long) 24 * 60 * 60 * 1000;
			editor.putLong("not_today", lastPromptTime);
		}

		// Wait at least n days before opening
		if (launch_count >= 7) {
			if (System.currentTimeMillis() >= date_firstLaunch + (long) 5 * 24 * 60 * 60 * 1000) {
				if (System.currentTimeMillis() - lastPromptTime > (long) 24 * 60 * 60 * 1000) {
					if (isOnline() && started > 2)
						showRateDialog(RateHelper.activity);
				}
			}
		}

		editor.commit();
	}

	public void showRateDialog(Context context) {

		SharedPreferences prefs = context.getSharedPreferences(ActivityMain.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The prompt time is saved before showing, so the next prompt waits over a day even when
		// an empty appId keeps the dialog hidden.
		editor.putLong("not_today", System.currentTimeMillis());

		editor.commit();
		appName = context.getString(StringResources.app_name);
		rateDialog = new RateDialog(context, appId);
		if (appId.length() > 0)
			rateDialog.show(activity.getSupportFragmentManager(), "Rate dialog");
	}

	/**
	 * Is there network access?
	 */
	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

}
