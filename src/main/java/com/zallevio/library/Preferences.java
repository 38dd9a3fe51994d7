/*
 * Settings screen that loads preference definitions from a resource, hides entries the main
 * activity reports as unavailable, and keeps the summaries of the volume and time-period entries
 * current. onCreate looks up the preferences and fills the summaries once. onResume and onPause
 * register and unregister the shared-preference listener, so later changes re-run updateSummaries
 * only while the screen is in front; volume key presses re-run it too. The action bar comes from a
 * lazily created AppCompat delegate, because the activity extends PreferenceActivity.
 */
package com.zallevio.library;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;

import java.text.NumberFormat;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    Preference pingSoundPreference;
    Preference timePeriodPreference;
    ListPreference skinsPreference;
    PreferenceCategory feedbackCategory;
    PreferenceCategory customPreferences;
    Preference slightVibrationPreference;
    Preference feedbackPreference;
    Preference licensePreference;

    NumberFormat numberFormat = NumberFormat.getInstance();
    /**
     * Shared sound player whose current volume is shown in the ping-sound summary.
     */
    SoundPlayer volumeManager = SoundPlayer.getInstance(this);
    private android.support.v7.app.AppCompatDelegate appCompatDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager themeManager = ThemeManager.getInstance(this);
        themeManager.applyPreferenceStatusBar(this);
        themeManager.styleActionBar(getSupportActionBar(), this);

        addPreferencesFromResource(AppResources.Layouts.preferences);
        // While this screen is showing, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        pingSoundPreference = this.findPreference("ping_sound");

        timePeriodPreference = this.findPreference("time_period_values");

        skinsPreference = (ListPreference) this.findPreference("skinsList");

        licensePreference = this.findPreference("license_info");
        licensePreference.setOnPreferenceClickListener(licenseClickListener);

        // This must be set before updateSummaries runs so the volume percentage has no decimals;
        // for example a volume of 0.456 gives 45.6, shown as "46%".
        numberFormat.setMaximumFractionDigits(0);
        feedbackPreference = findPreference("feedback");
        feedbackCategory = (PreferenceCategory) this.findPreference("feedback_category");
        customPreferences = (PreferenceCategory) this.findPreference("custom_preferences");
        slightVibrationPreference = this.findPreference("slight_vibration");
        // When slight vibration is unsupported, its entry is removed from the custom category, so
        // it never appears.
        if (!ActivityMain.isSlightVibrationAvailable()) {
            customPreferences.removePreference(slightVibrationPreference);
        }
        // Without feedback, the entry and then its whole category are removed from the screen;
        // otherwise clicks go to feedbackClickListener.
        if (!ActivityMain.isFeedbackAvailable()) {
            feedbackCategory.removePreference(feedbackPreference);
            this.getPreferenceScreen().removePreference(feedbackCategory);
        } else {
            feedbackPreference.setOnPreferenceClickListener(feedbackClickListener);
        }

        // The skins list and its category are removed whenever the category exists in the
        // resource; a null lookup means there is nothing to remove.
        PreferenceCategory skinsPreferenceCategory = (PreferenceCategory) this.findPreference("skinsListCategory");
        if (skinsPreferenceCategory != null) {
            skinsPreferenceCategory.removePreference(skinsPreference);
            this.getPreferenceScreen().removePreference(skinsPreferenceCategory);
        }

        // First fill of the dynamic summaries; onResume fills them again before the screen is
        // shown.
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
        // The volume is treated as a fraction and scaled to a percentage, so 0.5 appears as the
        // volume_info text followed by " 50%".
        float volume = volumeManager.getVolume();
        pingSoundPreference.setSummary(getString(AppResources.StringResources.volume_info) + " " + numberFormat.format(volume * 100) + "%");

        // When the stored skinsList string reads as null, the method stops after the volume
        // summary; for a missing key the default "0" applies instead.
        if (this.getPreferenceScreen().getSharedPreferences().getString("skinsList", "0") == null) {
            return;
        }

        // The time period is stored as a string index into the time_period array; a stored "2"
        // selects the third title, and a parse failure leaves the index at 1. The value must lie
        // within the array's length.
        String loopingValuesTemp = this.getPreferenceScreen().getSharedPreferences().getString("time_period_values", "1");
        Integer loopingIndex = Integer.valueOf(1);
        try {
            loopingIndex = Integer.parseInt(loopingValuesTemp);
        } catch (Exception e) {
        }
        String[] loopingPeriodsTitles = getResources().getStringArray(AppResources.Arrays.time_period);
        timePeriodPreference.setSummary(loopingPeriodsTitles[loopingIndex]);


    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key change refreshes every dynamic summary, not only the one for the changed key.
        updateSummaries();
    }

    Preference.OnPreferenceClickListener feedbackClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            onFeedbackClick();
            // Returning false reports the click as not handled, so the preference's default click
            // behaviour still runs.
            return false;
        }
    };

    Preference.OnPreferenceClickListener licenseClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            openLicenseInfo();
            return false;
        }
    };


    @Override
    protected void onPause() {
        // Stops listening while the screen is not in front; onResume registers again and catches
        // up on any changes made meanwhile.
        this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registering again and refreshing here picks up changes made while the screen was paused.
        this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        updateSummaries();
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass handles the key first and its result is returned unchanged; volume keys
        // also refresh the summaries so the shown percentage follows the key.
        boolean result = super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                updateSummaries();
            case KeyEvent.KEYCODE_VOLUME_UP:
                updateSummaries();
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing a volume key refreshes the summaries again, after the superclass has handled
        // the release.
        boolean result = super.onKeyUp(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                updateSummaries();
            case KeyEvent.KEYCODE_VOLUME_UP:
                updateSummaries();
        }

        return result;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The up arrow enabled in onCreate acts as back, and the item is still passed to the
        // superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onMenuItemSelected(featureId, item);
    }

    private void onFeedbackClick() {
    }

    private void openLicenseInfo() {
        // Opens the license screen as a separate activity.
        Intent intent = new Intent(this, ActivityLicenseInfo.class);
        startActivity(intent);
    }

    /**
     * @return The {@link android.support.v7.app.AppCompatDelegate}
     * being used by this Activity.
     */
    private android.support.v7.app.AppCompatDelegate getAppCompatDelegate() {
        // The delegate is created with no callback on the first call and reused afterwards, so
        // every getSupportActionBar call works on the same action bar.
        if (appCompatDelegate == null) {
            appCompatDelegate = android.support.v7.app.AppCompatDelegate.create(this, null);
        }
        return appCompatDelegate;
    }
}
