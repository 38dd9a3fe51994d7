/*
 * Drives the main activity launched through AppHost, a fresh one of which is set up before each
 * test and destroyed after it. Dial buttons are private fields of StopwatchDialView, so touch
 * reads each button's bounds by reflection and dispatches events at their centre to the surface;
 * the clock must be drawn first so those bounds exist. Menu tests check either the next started
 * activity's intent or a fragment found by tag after the main looper runs. The rate test feeds
 * start and stop events to the surface listener before relaunching.
 */
package com.zallevio.library;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: the launch through the real service, the dial's buttons and the menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    private ActivityMain activity;
    private StoperSurface surface;

    @Before
    public void launch() {
        // A new host per test keeps service state such as mode and laps from carrying over;
        // tearDown destroys it.
        host = new AppHost();
        activity = host.launch().get();
        surface = activity.findViewById(AppResources.Ids.stoper_surface);
    }

    @After
    public void tearDown() {
        host.destroy();
    }

    private PressButton button(String name) throws Exception {
        // Reads a private field of the main clock by name, so renaming a button field makes this
        // throw NoSuchFieldException.
        Field field = StopwatchDialView.class.getDeclaredField(name);
        field.setAccessible(true);
        return (PressButton) field.get(surface.getMainClock());
    }

    /** Touches the middle of one of the dial's buttons, as drawn last, down and up or with the given actions. */
    private void touch(String button, int... actions) throws Exception {
        // bounds is private to PressButton and filled when the button is drawn, which is why tests
        // draw the clock before touching.
        Field bounds = PressButton.class.getDeclaredField("bounds");
        bounds.setAccessible(true);
        RectF place = (RectF) bounds.get(button(button));
        long now = SystemClock.uptimeMillis();
        // No actions means a full tap, down then up; every event shares one timestamp and the
        // button's centre.
        for (int action : actions.length > 0 ? actions : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            surface.dispatchTouchEvent(MotionEvent.obtain(now, now, action, place.centerX(), place.centerY(), 0));
    }

    private Intent next() {
        // Each call removes the intent from the queue and returns null when no activity was
        // started.
        return shadowOf(app).getNextStartedActivity();
    }

    private Fragment shown(String tag) {
        // Runs the main looper first so pending fragment transactions have committed before the
        // lookup.
        AppHost.idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void launchShowsTheDialOfTheBoundServiceInTheLastMode() {
        assertEquals(ActivityMain.Mode.stoper, host.service.getMode());
        assertEquals(ActivityMain.Mode.stoper, surface.getMainClock().mode);
        assertTrue(surface.surfaceReady);
        assertNotNull(activity.getSupportActionBar());
    }

    @Test
    public void dialButtonsStartLapStopAndReset() throws Exception {
        // Draws once into an off-screen bitmap so every PressButton gets its bounds.
        surface.drawClock(new Canvas(Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888)));
        touch("startButton");
        assertTrue(host.service.isRunning());
        // Lets the running watch advance before the lap is taken.
        Thread.sleep(50);
        touch("lapsButton");
        assertEquals(1, host.service.getLapCount());
        assertEquals(1, surface.getMainClock().count);
        touch("stopButton");
        assertFalse(host.service.isRunning());
        touch("resetButton");
        // After reset both the lap list and the watch's elapsed time are back to zero.
        assertEquals(0, host.service.getLapList().size());
        assertEquals(0, AppHost.watch(host.service).getElapsedTime());
    }

    @Test
    public void aButtonMovedOrCancelledIsNotReleased() throws Exception {
        surface.drawClock(new Canvas(Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888)));
        final int[] releases = new int[1];
        // Counts every notification from the start button; a press that moves and is then
        // cancelled must leave the count at zero and the button back to normal.
        button("startButton").addObserver((observable, data) -> releases[0]++);
        touch("startButton", MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE);
        assertEquals(PressButton.ButtonState.pressed, button("startButton").state);
        touch("startButton", MotionEvent.ACTION_CANCEL);
        assertEquals(PressButton.ButtonState.normal, button("startButton").state);
        assertEquals(0, releases[0]);
    }

    @Test
    public void bitmapsLoadOnceMemoryRunsShortAtFirst() {
        // Night mode is set so that surface creation loads the night bitmaps.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("night_mode", true).commit();
        final boolean[] failed = new boolean[1];
        // The subclass throws OutOfMemoryError on the first load only and calls the real loader
        // afterwards; the test passes only if the surface recovers and still becomes ready.
        StoperSurface lowMemory = new StoperSurface(activity, 75) {
            @Override
            protected void loadNightBitmaps() {
                if (!failed[0]) {
                    failed[0] = true;
                    throw new OutOfMemoryError();
                }
                super.loadNightBitmaps();
            }
        };
        lowMemory.surfaceCreated(lowMemory.getHolder());
        assertTrue(failed[0] && lowMemory.surfaceReady);
    }

    @Test
    public void menuReachesEveryScreen() throws Exception {
        // Resume, a short wait, one lap and pause leave exactly one lap for the laps screen.
        host.service.resume();
        Thread.sleep(30);
        host.service.addLap();
        host.service.pause();
        shadowOf(activity).clickMenuItem(ActivityMain.MENU_LAPS);
        // The lap list reaches ActivityLapInfo as an extra under LAPS_KEY.
        assertEquals(1, next().getParcelableArrayListExtra(ActivityLapInfo.LAPS_KEY).size());

        shadowOf(activity).clickMenuItem(ActivityMain.MENU_TIMER);
        TimeSetDialog timer = (TimeSetDialog) shown("Timer dialog");
        ((NumberPicker) timer.getView().findViewById(AppResources.Ids.warmup_minute)).setValue(2);
        // Picking 2 warm-up minutes and confirming switches both service and dial to timer mode;
        // the expected 130000 ms is 2 minutes plus 10 seconds.
        timer.getView().findViewById(AppResources.Ids.warmup_set).performClick();
        assertEquals(ActivityMain.Mode.timer, host.service.getMode());
        assertEquals(ActivityMain.Mode.timer, surface.getMainClock().mode);
        assertEquals(130000, AppHost.watch(host.service).getDuration());

        shadowOf(activity).clickMenuItem(ActivityMain.MENU_STOPWATCH);
        assertEquals(ActivityMain.Mode.stoper, host.service.getMode());

        shadowOf(activity).clickMenuItem(ActivityMain.MENU_WORKOUTS);
        assertTrue(shown("workout_list") instanceof ItemListFragment);

        shadowOf(activity).clickMenuItem(ActivityMain.MENU_NEW_WORKOUT);
        Intent editor = next();
        assertEquals(ActivityTraining.class.getName(), editor.getComponent().getClassName());
        // A new workout opens the editor with no extras at all.
        assertNull(editor.getExtras());

        shadowOf(activity).clickMenuItem(ActivityMain.MENU_THEME);
        assertTrue(shown("Theme picker") instanceof ThemePickerDialog);

        shadowOf(activity).clickMenuItem(ActivityMain.MENU_NIGHT_MODE);
        assertTrue(ThemeManager.isNightMode());
        Toolbar toolbar = activity.findViewById(AppResources.Ids.toolbar);
        // The toolbar's background must take the manager's app bar colour as soon as night mode
        // changes.
        assertEquals(ThemeManager.getInstance(activity).getAppBarColor(), ((ColorDrawable) toolbar.getBackground()).getColor());

        shadowOf(activity).clickMenuItem(ActivityMain.MENU_SETTINGS);
        assertEquals(Preferences.class.getName(), next().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(ActivityMain.MENU_LAP_ROWS);
        assertEquals(PreferencesList.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void ratePromptComesOnceItsConditionsHold() {
        // Six launches, a first launch six days ago and a postponement two days ago are written
        // straight into the activity's preferences file.
        long day = 24L * 60 * 60 * 1000, now = System.currentTimeMillis();
        app.getSharedPreferences(ActivityMain.PREFS_NAME, 0).edit().putLong("launch_count", 6)
                .putLong("date_firstlaunch", now - 6 * day).putLong("not_today", now - 2 * day).commit();
        // Each onStart and onStop pair on the surface listener counts as one run.
        surface.listener.onStart();
        surface.listener.onStop();
        surface.listener.onStart();
        surface.listener.onStop();
        ActivityMain twoRuns = host.launch().get();
        // After two runs a fresh launch shows no rate dialog; one more run makes the next launch
        // add it.
        assertNull(twoRuns.getSupportFragmentManager().findFragmentByTag("Rate dialog"));

        surface.listener.onStart();
        surface.listener.onStop();
        ActivityMain threeRuns = host.launch().get();
        assertTrue(threeRuns.getSupportFragmentManager().findFragmentByTag("Rate dialog") instanceof RateDialog);
    }
}
