package com.zallevio.library;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The timing engine through the service as the app binds it: stopwatch, timer and workout runs.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<AppHost> hosts = new ArrayList<AppHost>();

    @After
    public void tearDown() {
        for (AppHost host : hosts)
            host.destroy();
    }

    private AppHost host(int mode) {
        prefs().edit().putInt(ActivityMain.MODE_KEY, mode).commit();
        AppHost host = new AppHost();
        hosts.add(host);
        return host;
    }

    private StoperService service(int mode) {
        return host(mode).service;
    }

    private static long elapsed(StoperService service) throws Exception {
        return AppHost.watch(service).getElapsedTime();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(ActivityMain.PREFS_NAME, 0);
    }

    private String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.isEmpty() ? "" : all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** A warm-up counting down, two rounds of work and rest, a cool-down. */
    private void shortWorkout(long warmUp, long work, long rest) {
        prefs().edit().putInt("intervals", 2).putLong("warm_up_time", warmUp).putLong("round_time", work)
                .putLong("rest_time", rest).putLong("cool_down_time", warmUp).commit();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.call() && System.currentTimeMillis() < end)
            Thread.sleep(10);
    }

    @Test
    public void stopwatchCountsLapsPausesResumesAndKeepsLapsAcrossRestart() throws Exception {
        StoperService service = service(0);
        service.resume();
        assertTrue(service.isRunning());
        Thread.sleep(150);
        service.addLap();
        Thread.sleep(100);
        service.addLap();
        service.pause();
        long stopped = elapsed(service);
        assertFalse(service.isRunning());
        assertTrue(stopped >= 250);

        ArrayList<LapItem> laps = service.getLapList();
        assertEquals(2, laps.size());
        LapItem first = laps.get(0), second = laps.get(1);
        assertEquals(first.getStartTime(), first.getEndTime());
        assertEquals(second.getEndTime() - first.getEndTime(), second.getStartTime());
        Thread.sleep(100);
        assertEquals(stopped, elapsed(service));

        service.resume();
        Thread.sleep(100);
        service.pause();
        assertTrue(elapsed(service) >= stopped + 100);

        long kept = elapsed(service);
        AppHost again = host(0);
        assertEquals(2, again.service.getLapList().size());
        assertEquals(kept, elapsed(again.service));

        again.service.reset();
        assertEquals(0, again.service.getLapList().size());
        assertEquals(0, elapsed(again.service));
    }

    @Test
    public void timerCountsDownSchedulesTheAlarmAndNotifiesTheEnd() throws Exception {
        prefs().edit().putLong(ActivityMain.TIMER_DURATION_KEY, 300).putInt(ActivityMain.TIMER_STOPER_TYPE_KEY, 1).commit();
        final StoperService service = service(1);
        assertEquals(ActivityMain.Mode.timer, service.getMode());
        service.resume();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Intent opens = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ActivityBroadcastAlarm.class.getName(), opens.getComponent().getClassName());
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        String finished = app.getString(AppResources.StringResources.timer_finished_notification);
        await(() -> notificationText().equals(finished));
        assertFalse(service.isRunning());
        assertEquals(finished, notificationText());
    }

    @Test
    public void alarmScreenPlaysUntilItsButtonAndTheReceiverOpensIt() {
        new MyBroadcastReciver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityBroadcastAlarm.class.getName(), started.getComponent().getClassName());

        ActivityController<ActivityBroadcastAlarm> controller = Robolectric.buildActivity(ActivityBroadcastAlarm.class, started).setup();
        ActivityBroadcastAlarm alarm = controller.get();
        Button stop = alarm.findViewById(AppResources.Ids.alarm_stop);
        stop.performClick();
        assertTrue(alarm.isFinishing());
    }

    @Test(timeout = 10000)
    public void workoutRunsEveryPhaseToTheDialAndTheNotification() throws Exception {
        shortWorkout(1000, 400, 400);
        AppHost host = host(2);
        final StoperService service = host.service;
        StoperSurface surface = host.launch().get().findViewById(AppResources.Ids.stoper_surface);

        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        final IntervalView counter = surface.getIntervalView();
        assertEquals(Phase.PhaseType.worm_up, surface.getMessanger().getPhase());
        surface.getMessanger().addObserver(new Observer() {
            Phase.PhaseType last = Phase.PhaseType.worm_up;

            @Override
            public void update(Observable o, Object arg) {
                Phase.PhaseType phase = ((TimerState) o).getPhase();
                if (phase != last)
                    seen.add(phase.name() + " " + counter.value + " " + notificationText().trim());
                last = phase;
            }
        });
        assertEquals(3600, AppHost.watch(service).getDuration());
        String warmUp = app.getString(AppResources.StringResources.warmup_title);
        service.resume();
        await(() -> notificationText().equals(warmUp));
        assertEquals(warmUp, notificationText());
        service.pause();
        service.resume();
        await(() -> notificationText().equals(warmUp));
        assertEquals(warmUp, notificationText());
        String finished = app.getString(AppResources.StringResources.workout_finished_notification);
        await(() -> notificationText().equals(finished));
        assertFalse(service.isRunning());

        String round = app.getString(AppResources.StringResources.ta_round);
        String rest = app.getString(AppResources.StringResources.ta_rest);
        assertEquals(java.util.Arrays.asList(
                "excercise 1 (1/2)  " + round, "rest 1 (1/2)  " + rest,
                "excercise 2 (2/2)  " + round, "rest 2 (2/2)  " + rest,
                "cool_down 2 " + app.getString(AppResources.StringResources.cooldown_title)), seen);
        assertEquals(3600, elapsed(service));
    }

    @Test(timeout = 10000)
    public void resumingInTheMiddleOfAWorkoutLandsInItsPhaseAndRound() throws Exception {
        shortWorkout(200, 1000, 1000);
        final StoperService service = service(2);
        // 200 warm-up + 2000 of round one + 1000 work of round two + 100 into its rest
        service.start(service.createSettings(), 3300);
        service.resume();
        await(() -> service.restChronometer.active);
        assertTrue(service.restChronometer.active);
        assertFalse(service.roundChronometer.active);
        assertEquals(Phase.PhaseType.rest, service.workoutState.phase);
        assertEquals(2, service.workoutState.getRound());
        assertEquals(2, service.workoutTracker.value);
        service.pause();
    }

    @Test(timeout = 5000)
    public void stopEndsThePhaseWaitAtOnceAndReconfiguringWhileCountingThrows() throws Exception {
        StoperService service = service(0);
        StopWatch watch = new StopWatch(service.getSettings(), service.mainChronometer, service.workoutTracker,
                service.roundChronometer, service.restChronometer, service.workoutState, 0, null);
        watch.setLooping(true);
        watch.start();
        watch.startTimer();
        Thread.sleep(50);
        try {
            watch.reconfigure(service.getSettings(), 0);
            fail("reconfigured while counting");
        } catch (StopWatch.AlreadyRunningException expected) {
        }
        long before = System.currentTimeMillis();
        watch.stopTimer();
        assertTrue(System.currentTimeMillis() - before < 1000);
        assertFalse(watch.isRunning());
        long stopped = watch.getElapsedTime();
        watch.reconfigure(service.getSettings(), stopped);
        watch.terminate();
        watch.join();
    }

    @Test
    public void roundsEndInTheirOrderAndPassOnOnlyTimeBeyondTheirSpan() throws Exception {
        StoperService service = service(2);
        MultiTimer rounds = new MultiTimer(3, 200, 1, 100, 1, AppHost.watch(service), service.workoutTracker,
                service.roundChronometer, service.restChronometer, service.workoutState, null);
        rounds.setEndTime(900);
        assertEquals(300, rounds.timers.get(0).endTime);
        assertEquals(900, rounds.timers.get(2).endTime);
        rounds.tick(950);

        final List<Long> passed = new ArrayList<Long>();
        rounds.setNext(new Phase(100, Phase.PhaseType.cool_down, AppHost.watch(service), null) {
            @Override
            public void tick(long time) {
                passed.add(time);
            }
        });
        rounds.onChildTick(-1);
        rounds.tick(950);
        assertEquals(Collections.singletonList(50L), passed);
    }
}
