/*
 * Tests the workout list, starting a preset from it, the workout editor and the workout spec
 * format under Robolectric. List tests launch the app through AppHost, while editor tests build
 * ActivityTraining directly with an intent carrying the item id and edit flag. Results are checked
 * by reading the stored workouts back through a fresh ItemDataSource, so each assertion sees what
 * was actually saved.
 */
package com.zallevio.library;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.zallevio.library.workout.ItemDataSource;
import com.zallevio.library.workout.ItemDataSource.IntervalType;
import com.zallevio.library.workout.ItemDataSource.Workout;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The workout list, starting a workout from it, the editor and the workout model.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;

    /**
     * Only the list test creates a host; editor and parsing tests leave it null, so teardown skips
     * them.
     */
    @After
    public void tearDown() {
        if (host != null)
            host.destroy();
    }

    /**
     * A new data source per call reads the current stored state; true gives the presets, with
     * Tabata first, and false gives the user's workouts.
     */
    private static List<Workout> stored(boolean standard) {
        return new ItemDataSource(RuntimeEnvironment.getApplication(), standard).getWorkouts();
    }

    private RecyclerView openList(ActivityMain activity) {
        shadowOf(activity).clickMenuItem(ActivityMain.MENU_WORKOUTS);
        AppHost.idle();
        RecyclerView list = activity.findViewById(AppResources.Ids.list);
        // Measuring at an exact 720x8000 lays out every card, so view holders exist for all
        // positions, including position 4; an unlaid-out RecyclerView has no holders to find.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 8000);
        return list;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsThePresetsAndTheUsersWorkoutsAndPowerStartsOne() {
        host = new AppHost();
        ActivityMain activity = host.launch().get();
        RecyclerView list = openList(activity);
        // Six cards are the five presets, a count the editor test confirms, plus the one user
        // workout that exists from the start.
        assertEquals(6, list.getAdapter().getItemCount());
        View tabata = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Tabata", text(tabata, AppResources.Ids.workout_name));
        assertEquals("8", text(tabata, AppResources.Ids.interval_value));
        assertEquals(new TimeFormatter().formatTime(1440000), text(tabata, AppResources.Ids.total_time_value));
        // The trailing space is part of the stored name and the card shows it unchanged.
        assertEquals("Fartlek Saltin ", text(list.findViewHolderForAdapterPosition(4).itemView, AppResources.Ids.workout_name));

        // Starting Tabata writes the mode and the round type to the shared preferences and
        // switches the service to workout mode before any idle.
        tabata.findViewById(AppResources.Ids.power_button).performClick();
        SharedPreferences prefs = app.getSharedPreferences(ActivityMain.PREFS_NAME, 0);
        assertEquals(2, prefs.getInt(ActivityMain.MODE_KEY, 0));
        assertEquals(1, prefs.getInt("round_stoper_type", 0));
        assertEquals(ActivityMain.Mode.workout, host.service.getMode());
        AppHost.idle();
        // After idling, the main clock holds the same 1440000 ms that the card shows as its total
        // time.
        assertEquals(1440000, ((StoperSurface) activity.findViewById(AppResources.Ids.stoper_surface)).getMainClock().time);
        TrainingState state = host.service.getSettings();
        assertEquals(8, state.rounds);
        assertEquals(600000, state.timerDuration);
        assertEquals(20000, state.roundDuration);
        assertEquals(10000, state.restDuration);

        // An adapter built with a null listener must tolerate a power click; the test fails if
        // that click throws.
        WorkoutAdapter unlistened = new WorkoutAdapter(app, stored(true), null);
        RecyclerView.ViewHolder card = unlistened.createViewHolder(list, 0);
        unlistened.bindViewHolder((WorkoutAdapter.WorkoutViewHolder) card, 0);
        card.itemView.findViewById(AppResources.Ids.power_button).performClick();
    }

    /**
     * A null id opens the editor for a new workout; otherwise it edits the stored one.
     */
    private ActivityTraining editor(Long id) {
        Intent intent = new Intent(app, ActivityTraining.class);
        if (id != null)
            intent.putExtra("key_item_id", id).putExtra("edit_mode", true);
        return Robolectric.buildActivity(ActivityTraining.class, intent).setup().get();
    }

    private static void rename(ActivityTraining editor, String name) {
        ((AppCompatEditText) editor.findViewById(AppResources.Ids.workout_name_edit)).setText(name);
    }

    @Test
    public void editorSavesNewUpdatesCopiesPresetsAndRemoves() {
        Workout tabata = stored(true).get(0);
        ActivityTraining preset = editor(tabata.id);
        rename(preset, "My Tabata");
        // Menu.FIRST saves. Saving an edited preset does not overwrite it: a toast announces the
        // save to the user list and the result code is 1.
        shadowOf(preset).clickMenuItem(Menu.FIRST);
        assertEquals(app.getString(AppResources.StringResources.database_saving_to_user), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(preset).getResultCode());
        assertEquals("Tabata", stored(true).get(0).name);
        // The copy is appended after the user's existing workout at index 1, and its spec string
        // matches Tabata's exactly.
        Workout copy = stored(false).get(1);
        assertEquals("My Tabata", copy.name);
        assertEquals(tabata.toString(), copy.toString());

        ActivityTraining edit = editor(copy.id);
        edit.findViewById(AppResources.Ids.card_view_workout).performClick();
        AppHost.idle();
        // Tapping the workout card shows the training dialog, and its intervals card opens the
        // interval picker; each lookup waits for an idle so the fragment is attached.
        DialogFragment training = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("Training dialog");
        training.getView().findViewById(AppResources.Ids.card_intervals).performClick();
        AppHost.idle();
        DialogFragment intervals = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("Interval picker");
        ((NumberPicker) intervals.getView().findViewById(AppResources.Ids.interval_picker)).setValue(3);
        intervals.getView().findViewById(AppResources.Ids.interval_set).performClick();
        training.getView().findViewById(AppResources.Ids.training_set).performClick();
        shadowOf(edit).clickMenuItem(Menu.FIRST);
        // Editing an existing user workout updates it in place: the count stays 2 while its rounds
        // become the 3 picked.
        assertEquals(2, stored(false).size());
        assertEquals(3, (int) stored(false).get(1).rounds);

        // A new workout starts with the menu_training string as its name, and saving it inserts a
        // third user workout.
        ActivityTraining created = editor(null);
        assertEquals(app.getString(AppResources.StringResources.menu_training),
                ((AppCompatEditText) created.findViewById(AppResources.Ids.workout_name_edit)).getText().toString());
        shadowOf(created).clickMenuItem(Menu.FIRST);
        assertEquals(3, stored(false).size());

        ActivityTraining remove = editor(copy.id);
        // Menu.FIRST + 1 asks to remove; the dialog's warmup_set button confirms, giving result
        // code 2, and the five presets are untouched.
        shadowOf(remove).clickMenuItem(Menu.FIRST + 1);
        AppHost.idle();
        DialogFragment ask = (DialogFragment) remove.getSupportFragmentManager().findFragmentByTag("remove dialog");
        ask.getView().findViewById(AppResources.Ids.warmup_set).performClick();
        assertEquals(2, shadowOf(remove).getResultCode());
        assertEquals(2, stored(false).size());
        assertEquals(5, stored(true).size());
    }

    /**
     * Opens the warm-up, training and remove dialogs plus the interval picker from the training
     * dialog, four fragments in all, then recreates the activity from its saved state.
     */
    @Test
    public void editorDialogsCloseWhenTheSystemRecreatesThem() {
        Intent intent = new Intent(app, ActivityTraining.class).putExtra("key_item_id", stored(false).get(0).id).putExtra("edit_mode", true);
        ActivityController<ActivityTraining> controller = Robolectric.buildActivity(ActivityTraining.class, intent).setup();
        ActivityTraining edit = controller.get();
        edit.findViewById(AppResources.Ids.card_view_warm_up).performClick();
        edit.findViewById(AppResources.Ids.card_view_workout).performClick();
        shadowOf(edit).clickMenuItem(Menu.FIRST + 1);
        AppHost.idle();
        DialogFragment training = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("Training dialog");
        training.getView().findViewById(AppResources.Ids.card_intervals).performClick();
        AppHost.idle();
        assertEquals(4, edit.getSupportFragmentManager().getFragments().size());

        Bundle saved = new Bundle();
        controller.pause().saveInstanceState(saved).stop();
        ActivityTraining restored = Robolectric.buildActivity(ActivityTraining.class, intent).setup(saved).get();
        AppHost.idle();
        // Restoring leaves no fragments, so recreated dialogs are closed rather than shown again;
        // the warm-up card still opens a fresh dialog afterwards.
        assertTrue(restored.getSupportFragmentManager().getFragments().isEmpty());
        restored.findViewById(AppResources.Ids.card_view_warm_up).performClick();
        AppHost.idle();
        assertNotNull(restored.getSupportFragmentManager().findFragmentByTag("Warm up dialog"));
    }

    @Test
    public void workoutSpecParsesWritesAndFallsBack() {
        // Semicolons separate rounds and the warm-up, work, rest and cool-down parts, each written
        // as seconds&mode; mode 1 parses as countup, 2 as infinity and 0 as countdown.
        Workout workout = new Workout(3, false, "4;60&1;30&0;15&2;90&7", "Mine");
        assertEquals(4, (int) workout.rounds);
        assertEquals(IntervalType.countup, workout.warmup.mode);
        assertEquals(IntervalType.infinity, workout.rest.mode);
        assertEquals(IntervalType.countdown, workout.cooldown.mode);
        // The total here is warm-up 60, plus 4 rounds of 30 work and 15 rest, plus cool-down 90,
        // which is 330 seconds.
        assertEquals(60 + 4 * 45 + 90, workout.getTotalTime());
        // The unknown cool-down mode 7 is written back as 0, and writing then parsing again gives
        // the same string.
        assertEquals("4;60&1;30&0;15&2;90&0", workout.toString());
        assertEquals(workout.toString(), new Workout(3, false, workout.toString(), "Mine").toString());

        // With the cool-down part empty, the test expects every interval to fall back to 10&0
        // while the 5 rounds are kept.
        assertEquals("5;10&0;10&0;10&0;10&0", new Workout(1, false, "5;20&1;10&0;10&0;", "").toString());
        // Only the malformed parts, "20" with no mode and "x&y&z", fall back to 10&0; the valid
        // 30&1 and 10&0 are kept.
        assertEquals("2;10&0;30&1;10&0;10&0", new Workout(1, false, "2;20;30&1;x&y&z;10&0", "").toString());
        assertEquals(0, IntervalType.countup.getOpposite());
        assertEquals(1, IntervalType.infinity.getOpposite());
        // The user workout present from the start has an empty name.
        assertTrue(new ArrayList<Workout>(stored(false)).get(0).name.isEmpty());
    }
}
