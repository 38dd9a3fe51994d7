/*
 * Screen for building or editing an interval workout, made of a warm-up, a number of work and rest
 * rounds, and a cool-down, and for storing it through UserListDatabase. onCreate either loads a
 * row by the id in the intent extras or starts from a custom preset. It then binds views, builds
 * one dialog per section and fills the views. Each dialog listener writes seconds and a count-up
 * or countdown mode into the shared workout object and calls updateViews to redraw. The done menu
 * item saves the sound choice and the workout and finishes with result 1; the remove item deletes
 * the row after confirmation and finishes with result 2.
 */
package com.zallevio.library;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zallevio.library.workout.ItemDataSource.IntervalType;
import com.zallevio.library.workout.ItemDataSource.Workout;
import com.zallevio.library.workout.WorkoutPresets;

public class ActivityTraining extends AppCompatActivity {
    /**
     * Name of the private preferences store opened by loadPreferences; the simple-sound flag is
     * kept in the default preferences instead.
     */
    public static String PREFS_NAME = "main_preferences";
    public static String TOTAL_TIMER_TYPE_KEY = "total_workout_timer_type";

    /**
     * Static, so every instance shares it. onCreate assigns it on every start, and workoutId only
     * when the intent carries extras.
     */
    public static boolean editMode = false;
    /**
     * Id of the row that loadWorkout reads; it is set just before that call, and loadWorkout is
     * the only place it is read.
     */
    private static long workoutId = -1;

    /**
     * Mode texts shown next to each time. They are static and empty until loadModeLabels reads
     * them from string resources, which must happen before the first updateViews.
     */
    private static String normalModeLabel = "";
    private static String countDownModeLabel = "";

    /**
     * Opened and closed around each load, save and delete rather than held open for the screen's
     * lifetime.
     */
    private UserListDatabase dbHelper;
    /**
     * Shared player from SoundPlayer.getInstance, used here only to preview the selected start
     * sound.
     */
    private SoundPlayer soundController;

    /**
     * The workout being edited. Its durations are whole seconds, and every dialog listener changes
     * it in place; it reaches the database only through saveWorkout.
     */
    private Workout workout;

    /**
     * Set to this activity in onCreate, before applyTheme, the menu and the save toast use it.
     */
    Context context;

    /**
     * Created in the constructor so the get*Part helpers and updateViews can use it; it works in
     * milliseconds.
     */
    TimeFormatter timeFormatter;
    /**
     * Built once in onCreate; the card click handlers reload their values before each show.
     */
    TimeSetDialog warmUpDialog;
    TimeSetDialog coolDownDialog;
    TrainingDialog trainingDialog;
    TwoButtonDialog removeDialog;

    TextView warmUpTimeView;
    TextView warmUpModeView;
    TextView roundTimeView;
    TextView roundModeView;
    TextView restTimeView;
    TextView restModeView;
    TextView totalTimeView;
    TextView intervalCountView;
    TextView cooldownTimeView;
    TextView cooldownModeView;
    TextView warmUpTimeLabel;
    TextView roundTimeLabel;
    TextView restTimeLabel;
    TextView intervalCountLabel;
    TextView totalTimeLabel;
    TextView cooldownTimeLabel;
    TextView workoutNameView;
    TextView warmUpTitleView;
    TextView trainingTitleView;
    TextView cooldownTitleView;

    CardView nameCard;
    CardView warmUpCard;
    CardView workoutCard;
    CardView coolDownCard;
    CardView soundCard;

    AppCompatEditText nameEdit;

    ImageView clearIcon;

    TableRow nameHeaderRow;
    TableRow warmUpHeaderRow;
    TableRow mainHeaderRow;
    TableRow coolDownHeaderRow;
    TableRow warmUpBodyRow;
    TableRow mainBodyRow;
    TableRow coolDownBodyRow;

    SwitchCompat simpleSoundSwitch;
    TextView simpleSoundLabel;

    ScrollView scrollView;

    /**
     * Start-sound variant. It is read from default preferences before bindViews sets the switch,
     * and written back only when the workout is saved.
     */
    private boolean simpleSound = false;

    public ActivityTraining() {
        timeFormatter = new TimeFormatter();
    }

    /**
     * Looks up every view from the layout set in onCreate, so it must run after setContentView;
     * every later method that touches these fields depends on it having run.
     */
    private void bindViews() {
        scrollView = findViewById(AppResources.Ids.ta_main_layout);

        nameCard = findViewById(AppResources.Ids.card_view_name);
        warmUpCard = findViewById(AppResources.Ids.card_view_warm_up);
        workoutCard = findViewById(AppResources.Ids.card_view_workout);
        coolDownCard = findViewById(AppResources.Ids.card_view_cooldown);
        soundCard = findViewById(AppResources.Ids.card_view_sound);

        nameHeaderRow = findViewById(AppResources.Ids.training_name_head);
        warmUpHeaderRow = findViewById(AppResources.Ids.training_warmup_head);
        mainHeaderRow = findViewById(AppResources.Ids.training_main_head);
        coolDownHeaderRow = findViewById(AppResources.Ids.training_cooldown_head);

        nameEdit = findViewById(AppResources.Ids.workout_name_edit);
        clearIcon = findViewById(AppResources.Ids.workout_name_edit_drawable);

        warmUpBodyRow = findViewById(AppResources.Ids.training_warmup_body);
        mainBodyRow = findViewById(AppResources.Ids.training_main_body);
        coolDownBodyRow = findViewById(AppResources.Ids.training_cooldown_body);

        warmUpTimeView = (TextView) findViewById(AppResources.Ids.ta_warmup_time);
        warmUpModeView = (TextView) findViewById(AppResources.Ids.ta_warmup_mode);
        roundTimeView = (TextView) findViewById(AppResources.Ids.ta_training_round_time);
        roundModeView = (TextView) findViewById(AppResources.Ids.ta_training_round_mode);
        restTimeView = (TextView) findViewById(AppResources.Ids.ta_training_rest_time);
        restModeView = (TextView) findViewById(AppResources.Ids.ta_training_rest_mode);
        totalTimeView = (TextView) findViewById(AppResources.Ids.ta_training_total_time);
        intervalCountView = (TextView) findViewById(AppResources.Ids.ta_training_no_intervals);
        cooldownTimeView = (TextView) findViewById(AppResources.Ids.ta_cooldown_time);
        cooldownModeView = (TextView) findViewById(AppResources.Ids.ta_cooldown_mode);
        warmUpTimeLabel = (TextView) findViewById(AppResources.Ids.ta_warmup_time_text);
        roundTimeLabel = (TextView) findViewById(AppResources.Ids.ta_training_round_time_text);
        restTimeLabel = (TextView) findViewById(AppResources.Ids.ta_training_rest_time_text);
        intervalCountLabel = (TextView) findViewById(AppResources.Ids.ta_training_no_intervals_text);
        totalTimeLabel = (TextView) findViewById(AppResources.Ids.ta_training_total_time_text);
        cooldownTimeLabel = (TextView) findViewById(AppResources.Ids.ta_cooldown_time_text);
        workoutNameView = (TextView) findViewById(AppResources.Ids.workout_name);
        warmUpTitleView = (TextView) findViewById(AppResources.Ids.training_warmup_title);
        trainingTitleView = (TextView) findViewById(AppResources.Ids.training_training_title);
        cooldownTitleView = (TextView) findViewById(AppResources.Ids.training_cooldown_title);

        // Only the text field is emptied; saveWorkout takes the stored name from this field.
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });

        simpleSoundSwitch = findViewById(AppResources.Ids.switch_simple_sound);
        simpleSoundLabel = findViewById(AppResources.Ids.switch_simple_sound_text);
        // Set before the listener is attached, so restoring the saved state does not trigger a
        // sound preview.
        simpleSoundSwitch.setChecked(simpleSound);
        simpleSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the field changes here; the preference is persisted when the done item is
                // chosen.
                simpleSound = isChecked;
                updateSoundMode();
            }
        });
    }

    /**
     * Redraws every value from workout, converting second counts to the milliseconds TimeFormatter
     * expects. The total covers the rounds only, not warm-up or cool-down: 3 rounds of 60 s work
     * and 30 s rest give 3 * (60000 + 30000) = 270000 ms.
     */
    private void updateViews() {
        // The name field is refilled from workout.name on every redraw.
        nameEdit.setText(workout.name);
        warmUpTimeView.setText(timeFormatter.formatTime(workout.warmup.duration * 1000));
        roundTimeView.setText(timeFormatter.formatTime(workout.work.duration * 1000));
        restTimeView.setText(timeFormatter.formatTime(workout.rest.duration * 1000));
        totalTimeView.setText(timeFormatter.formatTime(workout.rounds * (workout.work.duration * 1000 + workout.rest.duration * 1000)));
        intervalCountView.setText(workout.rounds + "");
        cooldownTimeView.setText(timeFormatter.formatTime(workout.cooldown.duration * 1000));

        // A mode other than countdown or countup leaves the previous text of that view in place;
        // the same holds for the three switches below.
        switch (workout.warmup.mode) {
            case countdown:
                warmUpModeView.setText(countDownModeLabel);
                break;
            case countup:
                warmUpModeView.setText(normalModeLabel);
                break;
            default:
                break;
        }
        switch (workout.work.mode) {
            case countdown:
                roundModeView.setText(countDownModeLabel);
                break;
            case countup:
                roundModeView.setText(normalModeLabel);
                break;
            default:
                break;
        }
        switch (workout.rest.mode) {
            case countdown:
                restModeView.setText(countDownModeLabel);
                break;
            case countup:
                restModeView.setText(normalModeLabel);
                break;
            default:
                break;
        }
        switch (workout.cooldown.mode) {
            case countdown:
                cooldownModeView.setText(countDownModeLabel);
                break;
            case countup:
                cooldownModeView.setText(normalModeLabel);
                break;
            default:
                break;
        }
    }

    private void loadModeLabels() {
        normalModeLabel = getString(AppResources.StringResources.stoper_mode_normal);
        countDownModeLabel = getString(AppResources.StringResources.stoper_mode_cut_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created first because loadWorkout, called just below when extras exist, uses it.
        dbHelper = new UserListDatabase(this);

        Bundle extras = getIntent().getExtras();

        // Extras decide the path. If they are present, the row named by key_item_id is loaded and
        // edit_mode is taken as given. Without them, editMode is cleared and a custom preset named
        // after the menu_training string is used.
        if (extras != null) {
            //editing workout
            workoutId = extras.getLong("key_item_id");
            editMode = extras.getBoolean("edit_mode");

            loadWorkout();
        } else {
            //creating new workout
            editMode = false;
            workout = WorkoutPresets.custom(getResources().getString(AppResources.StringResources.menu_training));
        }

        // Lets the hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        context = this;

        soundController = SoundPlayer.getInstance(this);

        // The layout must be set before the toolbar lookup and before any findViewById call in
        // bindViews.
        setContentView(AppResources.Layouts.training);
        Toolbar toolbar = findViewById(AppResources.Ids.toolbar);
        setSupportActionBar(toolbar);

        // Order matters: loadSimpleSound fills simpleSound before bindViews copies it into the
        // switch, and loadModeLabels fills the static labels before the first updateViews.
        loadSimpleSound();
        bindViews();
        loadModeLabels();

        loadPreferences();

        // The training dialog takes no initial values here; the workout card handler supplies them
        // each time before showing it.
        trainingDialog = new TrainingDialog(this, new TrainingDialog.TrainingSetListener() {
            @Override
            public void onTrainingSet(int rounds, int intervalHours, int intervalMinutes, int intervalSeconds, int intervalMode, int restHours, int restMinutes, int restSeconds, int restMode) {
                // Mode code 1 maps to countup and any other code to countdown. Durations are
                // combined into seconds, so 0 h 1 min 30 s becomes 90.
                workout.work.mode = intervalMode == 1 ? IntervalType.countup : IntervalType.countdown;
                workout.rest.mode = restMode == 1 ? IntervalType.countup : IntervalType.countdown;

                workout.work.duration = intervalHours * 3600 + intervalMinutes * 60 + intervalSeconds;
                workout.rest.duration = restHours * 3600 + restMinutes * 60 + restSeconds;

                workout.rounds = rounds;

                updateViews();
            }
        });
        // Built from the warm-up values present after loading, which is why workout must already
        // be set at this point.
        warmUpDialog = new TimeSetDialog(this, getHoursPart(workout.warmup.duration), getMinutesPart(workout.warmup.duration),
                getSecondsPart(workout.warmup.duration), workout.warmup.mode.getCode(), getString(AppResources.StringResources.warmup_title), new TimeSetDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(int hours, int minutes, int seconds, int mode) {
                // Same mapping as the training dialog: code 1 is countup, any other code is
                // countdown. 1 h 2 min 3 s becomes 3723 seconds.
                workout.warmup.mode = mode == 1 ? IntervalType.countup : IntervalType.countdown;
                workout.warmup.duration = hours * 3600 + minutes * 60 + seconds;
                updateViews();
            }
        });
        coolDownDialog = new TimeSetDialog(this, getHoursPart(workout.cooldown.duration), getMinutesPart(workout.cooldown.duration),
                getSecondsPart(workout.cooldown.duration), workout.cooldown.mode.getCode(), getString(AppResources.StringResources.cooldown_title), new TimeSetDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(int hours, int minutes, int seconds, int mode) {
                workout.cooldown.mode = mode == 1 ? IntervalType.countup : IntervalType.countdown;
                workout.cooldown.duration = hours * 3600 + minutes * 60 + seconds;
                updateViews();
            }
        });

        // Confirming deletes the current row, returns result 2 to the caller and closes the
        // screen; cancelling does nothing.
        removeDialog = new TwoButtonDialog(this, "Remove workout", getResources().getString(AppResources.StringResources.dialog_remove), new TwoButtonDialog.OnDialogButtonListener() {
            @Override
            public void onPositiveClick() {
                deleteWorkout();
                setResult(2);
                finish();
            }

            @Override
            public void onNegativeClick() {}
        });

        // The card handlers read workout on each click, so they see every edit confirmed since
        // onCreate.
        setupCardClicks();

        // First full redraw, after the labels are loaded and the views bound; applyTheme follows
        // because it styles those bound views.
        updateViews();
        applyTheme();

        // The toolbar installed above is the action bar these calls configure.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Any failure, whether a missing row, a missing column or a workout that cannot be parsed, is
     * swallowed. The screen then falls back to a fresh custom preset, saved as a new workout,
     * instead of closing.
     */
    private void loadWorkout() {
        // The database is opened for this single read and closed at the end, whether or not the
        // read succeeded.
        dbHelper.open();
        Cursor cursor = null;
        try {
            // Columns are read straight from the returned cursor, without moving it, and are
            // looked up by name.
            cursor = dbHelper.queryById(workoutId);

            String workoutSpec = cursor.getString(cursor.getColumnIndex("workout"));
            String workoutName = cursor.getString(cursor.getColumnIndex("workout_name"));
            // standard is stored as an integer, with 1 marking a built-in preset.
            boolean standard = cursor.getInt(cursor.getColumnIndex("standard")) == 1;
            workout = new Workout(workoutId, standard, workoutSpec, workoutName);
        } catch (Exception ex) {
            editMode = false;
            workout = WorkoutPresets.custom(getResources().getString(AppResources.StringResources.menu_training));
        }
        // The cursor is still null here only when queryById itself threw.
        if (cursor != null) cursor.close();
        dbHelper.close();
    }

    /**
     * Stores the name typed in the field, not workout.name, with workout.toString() as the spec,
     * and always marks the row as user-made with standard 0.
     */
    private void saveWorkout() {
        ContentValues values = new ContentValues();
        values.put("workout_name", nameEdit.getText().toString());
        values.put("workout", workout.toString());
        values.put("standard", 0);

        dbHelper.open();

        // There are three cases. Editing a user workout updates its row by id. Editing a built-in
        // preset inserts a copy and shows a toast, leaving the preset row untouched. A new workout
        // is inserted.
        if (editMode) {
            if (workout.standard) {
                dbHelper.insert(values);
                Toast.makeText(context, getResources().getString(AppResources.StringResources.database_saving_to_user), Toast.LENGTH_SHORT).show();
            } else {
                dbHelper.update(workout.id, values);
            }
        } else {
            dbHelper.insert(values);
        }

        dbHelper.close();
    }

    /**
     * Each card opens its dialog after reloading it with the current hours, minutes, seconds and
     * mode code, so edits confirmed earlier show instead of the values from onCreate.
     */
    private void setupCardClicks() {
        warmUpCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warmUpDialog.setValues(getHoursPart(workout.warmup.duration), getMinutesPart(workout.warmup.duration),
                        getSecondsPart(workout.warmup.duration), workout.warmup.mode.getCode());
                warmUpDialog.show(getSupportFragmentManager(), "Warm up dialog");
            }
        });
        workoutCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trainingDialog.setTrainingValues(workout.rounds, getHoursPart(workout.work.duration), getMinutesPart(workout.work.duration),
                        getSecondsPart(workout.work.duration), workout.work.mode.getCode(), getHoursPart(workout.rest.duration),
                        getMinutesPart(workout.rest.duration), getSecondsPart(workout.rest.duration), workout.rest.mode.getCode());
                trainingDialog.show(getSupportFragmentManager(), "Training dialog");
            }
        });
        coolDownCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coolDownDialog.setValues(getHoursPart(workout.cooldown.duration), getMinutesPart(workout.cooldown.duration),
                        getSecondsPart(workout.cooldown.duration), workout.cooldown.mode.getCode());
                coolDownDialog.show(getSupportFragmentManager(), "Cool down dialog");
            }
        });
    }

    /**
     * Each of these three helpers passes a duration in seconds to TimeFormatter as milliseconds;
     * the 1000L factor keeps the product a long.
     */
    int getSecondsPart(long lengthinSec) {
        return timeFormatter.getSeconds(1000L * lengthinSec);
    }

    int getMinutesPart(long lengthinSec) {
        return timeFormatter.getMinutes(1000L * lengthinSec);
    }

    int getHoursPart(long lengthinSec) {
        return timeFormatter.getHours(1000L * lengthinSec);
    }

    private void loadPreferences() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    /**
     * Reads the simple_sound flag from the app's default preferences, false when absent.
     */
    public void loadSimpleSound() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        simpleSound = sharedPrefs.getBoolean("simple_sound", false);
    }

    /**
     * commit writes synchronously, so on the save path the flag is stored before the activity
     * finishes.
     */
    public void saveSimpleSound() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putBoolean("simple_sound",  this.simpleSound);
        prefsEditor.commit();
    }

    /**
     * Gives the bound text views, the name field and the switch the theme's primary text color. In
     * a dark theme all of them except the switch also get a shadow of radius 2, offset 2 down.
     */
    private void applyTextColors() {
        ThemeManager tm = ThemeManager.getInstance(this);
        int primary = tm.getTextColorPrimary();
        int shadowColor = tm.getTextShadow();

        nameEdit.setTextColor(primary);
        warmUpTimeView.setTextColor(primary);
        warmUpModeView.setTextColor(primary);
        roundTimeView.setTextColor(primary);
        roundModeView.setTextColor(primary);
        restTimeView.setTextColor(primary);
        restModeView.setTextColor(primary);
        totalTimeView.setTextColor(primary);
        intervalCountView.setTextColor(primary);
        cooldownTimeView.setTextColor(primary);
        cooldownModeView.setTextColor(primary);
        warmUpTimeLabel.setTextColor(primary);
        roundTimeLabel.setTextColor(primary);
        restTimeLabel.setTextColor(primary);
        intervalCountLabel.setTextColor(primary);
        totalTimeLabel.setTextColor(primary);
        cooldownTimeLabel.setTextColor(primary);
        workoutNameView.setTextColor(primary);
        warmUpTitleView.setTextColor(primary);
        trainingTitleView.setTextColor(primary);
        cooldownTitleView.setTextColor(primary);
        simpleSoundSwitch.setTextColor(primary);
        simpleSoundLabel.setTextColor(primary);

        if (tm.isDarkTheme()) {
            nameEdit.setShadowLayer(2f, 0f, 2f, shadowColor);
            warmUpTimeView.setShadowLayer(2f, 0f, 2f, shadowColor);
            warmUpModeView.setShadowLayer(2f, 0f, 2f, shadowColor);
            roundTimeView.setShadowLayer(2f, 0f, 2f, shadowColor);
            roundModeView.setShadowLayer(2f, 0f, 2f, shadowColor);
            restTimeView.setShadowLayer(2f, 0f, 2f, shadowColor);
            restModeView.setShadowLayer(2f, 0f, 2f, shadowColor);
            totalTimeView.setShadowLayer(2f, 0f, 2f, shadowColor);
            intervalCountView.setShadowLayer(2f, 0f, 2f, shadowColor);
            cooldownTimeView.setShadowLayer(2f, 0f, 2f, shadowColor);
            cooldownModeView.setShadowLayer(2f, 0f, 2f, shadowColor);
            warmUpTimeLabel.setShadowLayer(2f, 0f, 2f, shadowColor);
            roundTimeLabel.setShadowLayer(2f, 0f, 2f, shadowColor);
            restTimeLabel.setShadowLayer(2f, 0f, 2f, shadowColor);
            intervalCountLabel.setShadowLayer(2f, 0f, 2f, shadowColor);
            totalTimeLabel.setShadowLayer(2f, 0f, 2f, shadowColor);
            cooldownTimeLabel.setShadowLayer(2f, 0f, 2f, shadowColor);
            workoutNameView.setShadowLayer(2f, 0f, 2f, shadowColor);
            warmUpTitleView.setShadowLayer(2f, 0f, 2f, shadowColor);
            trainingTitleView.setShadowLayer(2f, 0f, 2f, shadowColor);
            cooldownTitleView.setShadowLayer(2f, 0f, 2f, shadowColor);
            simpleSoundLabel.setShadowLayer(2f, 0f, 2f, shadowColor);
        }
    }

    /**
     * Styles the status bar, action bar, switch, cards, backgrounds and clear icon from
     * ThemeManager, then ends with applyTextColors. It needs bindViews to have run and context to
     * be set.
     */
    public void applyTheme() {
        ThemeManager tm = ThemeManager.getInstance(context);
        tm.applyStatusBar(this);
        tm.styleActionBar(getSupportActionBar(), this);

        // Two states, unchecked (the negated attribute) and checked. Both get the same color
        // below, so the thumb and track keep one tint whichever way the switch is set.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        int[] innerColors = new int[]{
                Color.BLACK,
                Color.BLACK
        };
        int[] outerColors = new int[]{
                Color.BLUE,
                Color.BLUE
        };

        // The placeholder black and blue are replaced here: the thumb gets the primary text color
        // and the track the secondary.
        innerColors[0] = tm.getTextColorPrimary();
        innerColors[1] = tm.getTextColorPrimary();
        outerColors[0] = tm.getTextColorSecondary();
        outerColors[1] = tm.getTextColorSecondary();

        ColorStateList innerList = new ColorStateList(states, innerColors);
        ColorStateList outerList = new ColorStateList(states, outerColors);

        Drawable thumbDrawable = DrawableCompat.wrap(simpleSoundSwitch.getThumbDrawable());
        DrawableCompat.setTintList(thumbDrawable, innerList);

        Drawable trackDrawable = DrawableCompat.wrap(simpleSoundSwitch.getTrackDrawable());
        DrawableCompat.setTintList(trackDrawable, outerList);

        nameCard.setCardBackgroundColor(tm.getCardBackground());
        warmUpCard.setCardBackgroundColor(tm.getCardBackground());
        workoutCard.setCardBackgroundColor(tm.getCardBackground());
        coolDownCard.setCardBackgroundColor(tm.getCardBackground());
        soundCard.setCardBackgroundColor(tm.getCardBackground());

        warmUpCard.setPreventCornerOverlap(true);

        scrollView.setBackgroundColor(tm.getLayoutBackground());

        clearIcon.setImageDrawable(tm.getTintedDrawable(AppResources.Drawables.ic_action_clear, tm.getTextColorPrimary()));
        nameHeaderRow.setBackgroundColor(tm.getCardInnerBackground());
        warmUpHeaderRow.setBackgroundColor(tm.getCardInnerBackground());
        mainHeaderRow.setBackgroundColor(tm.getCardInnerBackground());
        coolDownHeaderRow.setBackgroundColor(tm.getCardInnerBackground());

        // transparent background tint for the name field
        int[] colors = new int[]{
                Color.TRANSPARENT,
                Color.TRANSPARENT
        };
        // Reuses the two switch states, both mapped to transparent.
        ColorStateList list = new ColorStateList(states, colors);
        nameEdit.setSupportBackgroundTintList(list);
        applyTextColors();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Menu.FIRST is the done item; onOptionsItemSelected matches on the same ids.
        MenuItem menuItem = menu.add(Menu.NONE, Menu.FIRST, Menu.FIRST, AppResources.StringResources.set);
        //menu setup
        ThemeManager tm = ThemeManager.getInstance(context);
        menuItem.setIcon(tm.getIconDrawable(AppResources.Drawables.ic_action_done_n));

        // Remove is offered only when editing a user workout, so built-in presets and new workouts
        // cannot be deleted from here.
        if (editMode && !workout.standard) {
            MenuItem rem = menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, AppResources.StringResources.action_remove);
            rem.setIcon(tm.getIconDrawable(android.R.drawable.ic_menu_delete));
            MenuItemCompat.setShowAsAction(rem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }

        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Only the home arrow, done and remove ids are handled, and every item still reaches the
        // superclass call at the end.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
            case Menu.FIRST:
                // The sound choice is saved and passed to SoundPlayer before the workout is
                // written; result 1 is then returned to the caller.
                saveSimpleSound();
                SoundPlayer.setSimpleVersion(simpleSound);

                saveWorkout();
                setResult(1);
                finish();
                break;
            case Menu.FIRST+1:
                removeDialog.show(getSupportFragmentManager(), "remove dialog");
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes by workout.id. Any exception from delete is ignored, so the database is still closed
     * and the remove dialog still finishes with result 2.
     */
    private void deleteWorkout() {
        dbHelper.open();

        try {
            dbHelper.delete(workout.id);
        } catch (Exception ex) { }

        dbHelper.close();
    }

    /**
     * Plays the start sound of the newly chosen variant at once, through playForced, as a preview.
     */
    private void updateSoundMode() {
        if (simpleSound) {
            soundController.playForced(SoundPlayer.SoundType.startExcerciseSimple);
        }
        else {
            soundController.playForced(SoundPlayer.SoundType.startExcercise);
        }
    }
}
