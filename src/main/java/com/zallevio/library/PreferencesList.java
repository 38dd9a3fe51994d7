/*
 * Settings screen for four list rows: it loads the row preferences, shows each row's chosen option
 * as its summary, and, when isPro is false, marks the third and fourth rows as pro and disables
 * them. Summaries are filled in onCreate and onResume. While the screen is in front they are
 * filled again after any shared-preference change, through the listener registered in onResume and
 * removed in onPause. The action bar comes from a lazily created AppCompat delegate.
 */
package com.zallevio.library;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

public class PreferencesList extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	Preference firstRowPreference;
	Preference secondRowPreference;
	Preference thirdRowPreference;
	Preference fourthRowPreference;
	
	Preference thirdRowEnablePreference;
	Preference fourthRowEnablePreference;
	
	/**
	 * Read only in onCreate; when false, the third and fourth row entries and their enable entries
	 * are disabled.
	 */
	boolean isPro=true;
	private android.support.v7.app.AppCompatDelegate appCompatDelegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager themeManager = ThemeManager.getInstance(this);
		themeManager.applyPreferenceStatusBar(this);
		themeManager.styleActionBar(getSupportActionBar(), this);

		addPreferencesFromResource(AppResources.Layouts.preferences_list);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Each key must match the preference resource as written, including "fist_row_value".
		firstRowPreference = this.findPreference("fist_row_value");
		secondRowPreference = this.findPreference("second_row_value");
		
		thirdRowPreference = this.findPreference("third_row_value");
		fourthRowPreference = this.findPreference("fourth_row_value");
		
		thirdRowEnablePreference = this.findPreference("enable_third_row");
		fourthRowEnablePreference = this.findPreference("enable_fourth_row");

		// Each enable entry keeps its title with " (pro)" appended, and both the row value and its
		// enable entry become unclickable.
		if(!isPro)
		{
			thirdRowEnablePreference.setTitle(thirdRowEnablePreference.getTitle()+" (pro)");
			fourthRowEnablePreference.setTitle(fourthRowEnablePreference.getTitle()+" (pro)");
			
			thirdRowPreference.setEnabled(false);
			fourthRowPreference.setEnabled(false);
			
			thirdRowEnablePreference.setEnabled(false);
			fourthRowEnablePreference.setEnabled(false);
		}
		
		// Summaries are filled before the action bar is configured; onResume fills them again.
		updateSummaries();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	/**
	 * @return The {@link ActionBar} for this activity.
	 */
	public ActionBar getSupportActionBar() {
		return getAppCompatDelegate().getSupportActionBar();
	}

	/**
	 * Updates the summary text of preferences which are of a dynamic nature
	 */
	
	private void updateSummaries() {
		// Each row is resolved on its own through updateSummary, so all four share one lookup
		// rule.
		updateSummary(firstRowPreference);
		updateSummary(secondRowPreference);
		updateSummary(thirdRowPreference);
		updateSummary(fourthRowPreference);
	}
	
	private void updateSummary(Preference pref)
	{
		// A missing key reads as "0", the first entry, and an unparsable value leaves the index at
		// 1; a stored "3" selects the fourth entry of list_row_info. The index must lie within
		// that array.
		String prefValueTemp = this.getPreferenceScreen().getSharedPreferences().getString(pref.getKey(), "0");
		Integer value = Integer.valueOf(1);
		try {
			value=Integer.parseInt(prefValueTemp);
		} catch (Exception e) {
		}
		pref.setSummary(getResources().getStringArray(AppResources.Arrays.list_row_info)[value]);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Any change refreshes all four row summaries, whichever key changed.
		updateSummaries();
	}

	@Override
	protected void onPause() {
		// Stops listening while the screen is not in front; onResume registers again and
		// refreshes.
		this.getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		this.getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		updateSummaries();
		super.onResume();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The up arrow acts as back, and the item is still passed to the superclass afterwards.
		if (item.getItemId() == android.R.id.home) {
			this.onBackPressed();
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * @return The {@link android.support.v7.app.AppCompatDelegate}
	 *         being used by this Activity.
	 */
	private android.support.v7.app.AppCompatDelegate getAppCompatDelegate() {
		// Created with no callback on the first call and reused afterwards, so onCreate's several
		// action bar calls share one delegate.
		if (appCompatDelegate == null) {
			appCompatDelegate = android.support.v7.app.AppCompatDelegate.create(this, null);
		}
		return appCompatDelegate;
	}

}
