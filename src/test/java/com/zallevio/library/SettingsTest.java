/*
 * Exercises the preference screens, the licence screen, the theme picker with night mode, and the
 * rate dialog through Robolectric activities and the default shared preferences. Values are
 * written straight to preferences and read back from summaries, RowConfig, ThemeManager or a
 * restarted service. Several checks save and restore activity state to see which dialogs survive
 * recreation. AppHost.idle runs the main looper so fragment transactions commit before fragments
 * are looked up by tag.
 */
package com.zallevio.library;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, lap rows, licence, themes and the rate dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences file, used both to set values and to read what the screens wrote.
     */
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void settingsShowVolumeAndPeriodOpenTheLicenceAndReachTheService() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Half the maximum, rounded down by integer division; the percent is then computed from
        // the volume read back and rounded, as the summary shows it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        int percent = Math.round(100f * audio.getStreamVolume(AudioManager.STREAM_MUSIC) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // The host starts the service before the settings screen opens; it is replaced at the end
        // to see the stored vibrate flag read anew.
        AppHost host = new AppHost();
        Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
        assertNotNull(screen.getSupportActionBar());
        assertEquals(app.getString(AppResources.StringResources.volume_info) + " " + percent + "%",
                screen.findPreference("ping_sound").getSummary().toString());

        // Committed while the screen is open, so the time period summary must update to entry 3 of
        // the time_period array.
        settings.edit().putString("time_period_values", "3").putBoolean("training_vibrate", true).commit();
        assertEquals(app.getResources().getStringArray(AppResources.Arrays.time_period)[3],
                screen.findPreference("time_period_values").getSummary().toString());

        Preference licence = screen.findPreference("license_info");
        // The click listener is called directly, and the licence intent it starts is taken from
        // the queue.
        licence.getOnPreferenceClickListener().onPreferenceClick(licence);
        Intent opened = shadowOf(app).getNextStartedActivity();
        ActivityController<ActivityLicenseInfo> shown = Robolectric.buildActivity(ActivityLicenseInfo.class, opened).setup();
        Bundle saved = new Bundle();
        // The first licence activity is paused, saved and stopped, then a second is built from the
        // same intent with the saved bundle.
        shown.pause().saveInstanceState(saved).stop();
        ActivityLicenseInfo info = Robolectric.buildActivity(ActivityLicenseInfo.class, opened).setup(saved).get();
        AppHost.idle();
        // After recreation the activity must stay open and show the License dialog with the
        // licence text.
        assertFalse(info.isFinishing());
        DialogFragment dialog = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("License");
        assertEquals(app.getString(AppResources.StringResources.license_text),
                ((TextView) dialog.getView().findViewById(AppResources.Ids.license_dialog_text_main)).getText().toString());
        // Tapping OK in the dialog finishes the licence activity.
        dialog.getView().findViewById(AppResources.Ids.license_ok).performClick();
        AppHost.idle();
        assertTrue(info.isFinishing());

        // The home item finishes the settings screen.
        screen.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());

        host.destroy();
        AppHost restarted = new AppHost();
        // A service started after training_vibrate was set to true reads it as enabled.
        assertTrue(restarted.service.vibrateEnabled);
        restarted.destroy();
    }

    @Test
    public void lapRowSummariesFollowTheirChoice() {
        PreferencesList screen = Robolectric.buildActivity(PreferencesList.class).setup().get();
        String[] kinds = app.getResources().getStringArray(AppResources.Arrays.list_row_info);
        // fist_row_value is the key the screen uses; its summary starts at entry 0 of
        // list_row_info.
        assertEquals(kinds[0], screen.findPreference("fist_row_value").getSummary().toString());
        // Writing 5 moves the summary to entry 5 while the screen is open.
        settings.edit().putString("fourth_row_value", "5").putBoolean("enable_fourth_row", true).commit();
        assertEquals(kinds[5], screen.findPreference("fourth_row_value").getSummary().toString());
        RowConfig rows = new RowConfig(app);
        // load() returns false for these settings, while the enabled flag and row kind come from
        // the preferences just written.
        assertFalse(rows.load());
        assertTrue(rows.isFourthRowEnabled());
        assertEquals(kinds[5], rows.getFourthRowInfo());
    }

    @Test
    public void themePickerAppliesAndKeepsTheThemeAndNightModeOverridesIt() {
        AppHost host = new AppHost();
        ActivityMain activity = host.launch().get();
        Toolbar toolbar = activity.findViewById(AppResources.Ids.toolbar);
        int night = ContextCompat.getColor(app, AppResources.ColorIds.n_appbarcolor);

        shadowOf(activity).clickMenuItem(ActivityMain.MENU_THEME);
        AppHost.idle();
        ThemePickerDialog picker = (ThemePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Theme picker");
        GridView pro = picker.getView().findViewById(AppResources.Ids.gridview_pro);
        // Position 2 in the pro grid stores theme 7 and position 2 in the standard grid stores
        // theme 3; both times the toolbar takes the manager's app bar colour.
        pro.performItemClick(null, 2, 2);
        assertEquals(7, settings.getInt("theme", 0));
        ThemeManager theme = ThemeManager.getInstance(app);
        assertEquals(((ColorDrawable) toolbar.getBackground()).getColor(), theme.getAppBarColor());

        shadowOf(activity).clickMenuItem(ActivityMain.MENU_THEME);
        AppHost.idle();
        picker = (ThemePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Theme picker");
        ((GridView) picker.getView().findViewById(AppResources.Ids.gridview)).performItemClick(null, 2, 2);
        assertEquals(3, settings.getInt("theme", 0));
        int day = ThemeManager.getInstance(app).getAppBarColor();
        assertEquals(day, ((ColorDrawable) toolbar.getBackground()).getColor());

        // toggleNightMode returns the new state: on gives the night app bar colour, off restores
        // the day colour and writes false to night_mode; the read defaults to true, so false
        // proves the write.
        assertTrue(theme.toggleNightMode());
        assertEquals(night, theme.getAppBarColor());
        assertFalse(theme.toggleNightMode());
        assertEquals(day, theme.getAppBarColor());
        assertFalse(settings.getBoolean("night_mode", true));

        assertTrue(theme.toggleNightMode());
        assertEquals(night, ThemeManager.getInstance(app).getAppBarColor());
        // The stored theme stays 3 across these toggles.
        assertEquals(3, settings.getInt("theme", 0));
        assertFalse(theme.toggleNightMode());
        assertEquals(day, ThemeManager.getInstance(app).getAppBarColor());

        // With night mode off, setTheme(0) brings back the night colour, and after a fresh
        // getInstance isNightMode is true while the stored theme is still 3.
        theme.setTheme(0);
        assertEquals(night, theme.getAppBarColor());
        ThemeManager.getInstance(app);
        assertTrue(ThemeManager.isNightMode());
        assertEquals(3, settings.getInt("theme", 0));
        host.destroy();
    }

    @Test
    public void rateDialogOpensTheStoreOrClosesAndRemembersTheAnswer() {
        AppHost host = new AppHost();
        ActivityController<ActivityMain> controller = host.launch();
        ActivityMain activity = controller.get();
        SharedPreferences prefs = app.getSharedPreferences(ActivityMain.PREFS_NAME, 0);
        // Buttons pair by position with remembered: remind me later leaves dontshowagain false,
        // while no thanks and rate set it true.
        int[] buttons = {AppResources.Ids.remind_me_later, AppResources.Ids.no_thanks, AppResources.Ids.rate_apps};
        boolean[] remembered = {false, true, true};
        for (int i = 0; i < buttons.length; i++) {
            // Cleared before each round so every button is judged on its own.
            prefs.edit().putBoolean("dontshowagain", false).commit();
            RateHelper helper = new RateHelper("market://details?id=" + app.getPackageName());
            helper.showRateDialog(activity);
            AppHost.idle();
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Rate dialog");
            dialog.getView().findViewById(buttons[i]).performClick();
            AppHost.idle();
            assertEquals(remembered[i], prefs.getBoolean("dontshowagain", false));
        }
        // Only the rate button is expected to start an activity, so the next queued intent is the
        // store view for this package.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        // A dialog is shown, state is saved and a new ActivityMain is built from it; the rate
        // dialog must not come back.
        new RateHelper("market://details?id=" + app.getPackageName()).showRateDialog(activity);
        AppHost.idle();
        Bundle saved = new Bundle();
        controller.pause().saveInstanceState(saved).stop();
        ActivityMain restored = Robolectric.buildActivity(ActivityMain.class).setup(saved).get();
        AppHost.idle();
        assertNull(restored.getSupportFragmentManager().findFragmentByTag("Rate dialog"));
        host.destroy();
    }
}
