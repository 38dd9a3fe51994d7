/*
 * Lets the user pick an interval count plus a round time and a rest time, each made of hours,
 * minutes, seconds and a mode, and hands all nine values to a TrainingSetListener. The values live
 * in this fragment's fields. Tapping a card opens an IntervalPickerDialog or TimeSetDialog primed
 * with the current values, and the picker's callback writes the choice back into the fields and
 * the matching label. Set passes the fields to the listener and closes; Cancel only closes.
 * Callers can preset the fields with setTrainingValues before the view is built.
 */
package com.zallevio.library;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TrainingDialog extends DialogFragment
    {


    /**
     * Default values, kept until setTrainingValues or a picker replaces them.
     */
    int roundHours = 2;
    int roundMinutes = 5;
    int roundSeconds = 4;
    int roundMode = 0;

    int restHours = 1;
    int restMinutes = 2;
    int restSeconds = 4;
    int restMode = 0;

    int intervalCount = 4;

    ImageView iconView;

    LinearLayout backgroundLayout;
    /**
     * Built again in every onCreateView from the fields as they stand then; the show methods below
     * refresh them with setValues before each show.
     */
    TimeSetDialog roundTimePicker;
    TimeSetDialog restTimePicker;
    IntervalPickerDialog intervalPicker;

    TextView intervalValue;
    TextView roundValue;
    TextView restValueText;

    public interface TrainingSetListener

    {
        void onTrainingSet(
                int intervals,
                int roundHours,
                int roundMinutes,
                int roundSeconds,
                int roundMode,
                int restHours,
                int restMinutes,
                int restSeconds,
                int restMode

        );
    }

    /**
     * Supplies string resources and the support fragment manager that shows the pickers; replaced
     * by the current activity in onCreateView.
     */
    AppCompatActivity activity;

    /**
     * Set only by the two-argument constructor; only the Set button calls it.
     */
    TrainingSetListener listener = null;

    TextView titleText;
    CardView intervalsCard;
    CardView roundCard;
    CardView restCard;

    TextView intervalLabel;
    TextView roundLabel;
    TextView restLabel;

    /**
     * Read from string resources in the constructor and put on the labels in applyTheme.
     */
    String intervalsTitle = "";
    String roundTitle = "";
    String restTitle = "";

    AppCompatButton setButton;
    AppCompatButton cancelButton;

    TimeFormatter formatter = new TimeFormatter();

    /**
     * For the system, which re-creates the dialog with this after its activity was re-created.
     */
    public TrainingDialog()
    {
        super();
    }

    /**
     * Reads the three label titles at once, so activity must already be able to resolve string
     * resources when the dialog is constructed.
     */
    public TrainingDialog(AppCompatActivity activity, TrainingSetListener listener)
    {
        this.activity = activity;
        this.listener = listener;

        this.intervalsTitle = activity.getString(AppResources.StringResources.ta_intervals);
        this.roundTitle = activity.getString(AppResources.StringResources.ta_round);
        this.restTitle = activity.getString(AppResources.StringResources.ta_rest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Re-created by the system after its activity was: what the constructor was given is
        // gone, so it closes.
        if (savedInstanceState != null) dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Keeps this instance, with its fields and listener, across configuration changes, so
        // values picked so far survive a rotation.
        setRetainInstance(true);

        return super.onCreateDialog(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // A retained dialog is built again on the activity it is attached to now, and shows its
        // pickers through that activity.
        activity = (AppCompatActivity) getActivity();
        // Every view is looked up first, because the picker callbacks, the initial labels and
        // applyTheme below all write to these fields.
        View currentView = inflater.inflate(AppResources.Layouts.main_training, container, false);
        backgroundLayout = (LinearLayout)currentView.findViewById(AppResources.Ids.layout_training_dialog_background);
        intervalsCard = (CardView)currentView.findViewById(AppResources.Ids.card_intervals);

        roundCard = (CardView)currentView.findViewById(AppResources.Ids.card_round);
        restCard = (CardView)currentView.findViewById(AppResources.Ids.card_rest);

        intervalsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showIntervalPicker();
            }
        });

        roundCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showRoundPicker();
            }
        });

        restCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showRestPicker();
            }
        });

        intervalLabel = (TextView)currentView.findViewById(AppResources.Ids.training_interval_text);
        roundLabel = (TextView)currentView.findViewById(AppResources.Ids.training_round_text);
        restLabel = (TextView)currentView.findViewById(AppResources.Ids.training_rest_text);

        intervalValue = (TextView)currentView.findViewById(AppResources.Ids.interval_value);
        roundValue = (TextView)currentView.findViewById(AppResources.Ids.round_value);
        restValueText = (TextView)currentView.findViewById(AppResources.Ids.rest_value);

        titleText = (TextView)currentView.findViewById(AppResources.Ids.dialog_title);
        iconView = (ImageView)currentView.findViewById(AppResources.Ids.dialog_icon);

        // Each picker writes back to this dialog's fields and labels; the mode is stored but not
        // shown, since formatHms gets only hours, minutes and seconds.
        roundTimePicker = new TimeSetDialog(activity, roundHours, roundMinutes, roundSeconds, roundMode, activity.getString(AppResources.StringResources.set_time), new TimeSetDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(int hours, int minutes, int seconds, int mode)
            {
                roundHours = hours;
                roundMinutes = minutes;
                roundSeconds = seconds;
                roundMode = mode;
                roundValue.setText(formatter.formatHms(hours, minutes, seconds));
            }
        });

        // Works like the round picker but writes the rest fields and the rest label.
        restTimePicker = new TimeSetDialog(activity, restHours, restMinutes, restSeconds, restMode, activity.getString(AppResources.StringResources.set_time), new TimeSetDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(int hours, int minutes, int seconds, int mode)
            {
                restHours = hours;
                restMinutes = minutes;
                restSeconds = seconds;
                restMode = mode;
                restValueText.setText(formatter.formatHms(hours, minutes, seconds));
            }
        });

        // The picked count replaces intervalCount and is shown as decimal text, so 4 appears as
        // "4".
        intervalPicker = new IntervalPickerDialog(activity, intervalCount, activity.getString(AppResources.StringResources.set_intervals), new IntervalPickerDialog.OnIntervalSetListener() {

            @Override
            public void onIntervalSet(int intervals)
            {
                intervalCount = intervals;
                intervalValue.setText(intervalCount + "");
            }
        });

        setButton = (AppCompatButton)currentView.findViewById(AppResources.Ids.training_set);
        cancelButton = (AppCompatButton)currentView.findViewById(AppResources.Ids.training_cancel);

        setButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Arguments follow the interface's order: the interval count, then round hours,
                // minutes, seconds and mode, then the same four values for rest.
                listener.onTrainingSet(
                        intervalCount,
                        roundHours,
                        roundMinutes,
                        roundSeconds,
                        roundMode,
                        restHours,
                        restMinutes,
                        restSeconds,
                        restMode
                );
                // Closes only after the listener returns, so the listener runs while this dialog
                // is still showing.
                TrainingDialog.this.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Closes without calling the listener; values picked so far remain in this
                // instance's fields.
                TrainingDialog.this.dismiss();
            }
        });

        // The labels are filled from the fields each time the view is built, so a rebuilt view
        // shows the latest values. With the defaults the round label shows formatHms(2, 5, 4).
        titleText.setText(activity.getString(AppResources.StringResources.training_title));
        intervalValue.setText(intervalCount + "");
        roundValue.setText(formatter.formatHms(roundHours, roundMinutes, roundSeconds));
        restValueText.setText(formatter.formatHms(restHours, restMinutes, restSeconds));

        applyTheme();
        return currentView;
    }

    /**
     * Primes the picker with the current count so it opens at the value last picked or preset.
     */
    private void showIntervalPicker()
    {
        intervalPicker.setValue(intervalCount);
        intervalPicker.show(activity.getSupportFragmentManager(), "Interval picker");
    }

    /**
     * Copies all four round fields, mode included, into the picker before showing it under this
     * tag in the activity's fragment manager.
     */
    private void showRoundPicker()
    {
        roundTimePicker.setValues(roundHours, roundMinutes, roundSeconds, roundMode);
        roundTimePicker.show(activity.getSupportFragmentManager(), "Round set time");
    }

    private void showRestPicker()
    {
        restTimePicker.setValues(restHours, restMinutes, restSeconds, restMode);
        restTimePicker.show(activity.getSupportFragmentManager(), "Rest set time");
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        super.show(manager, tag);
    }

    /**
     * Takes colors and shadows from ThemeManager for the fragment's current context and also puts
     * the label titles in place, so it must run after the views are looked up.
     */
    void applyTheme()
    {
        ThemeManager themeManager = ThemeManager.getInstance(getContext());

        // The light theme clears label and value shadows with a zero radius; the dark theme gives
        // the labels, the values, both buttons and the title a radius 2 shadow shifted 2 down.
        if(!themeManager.isDarkTheme())
        {
            intervalLabel.setShadowLayer(0,0,0, Color.BLACK);
            roundLabel.setShadowLayer(0,0,0, Color.BLACK);
            restLabel.setShadowLayer(0,0,0, Color.BLACK);

            intervalValue.setShadowLayer(0,0,0, Color.BLACK);
            roundValue.setShadowLayer(0,0,0, Color.BLACK);
            restValueText.setShadowLayer(0,0,0, Color.BLACK);
        }
        else
        {
            intervalLabel.setShadowLayer(2,0,2, themeManager.getTextShadow());
            roundLabel.setShadowLayer(2,0,2, themeManager.getTextShadow());
            restLabel.setShadowLayer(2,0,2, themeManager.getTextShadow());

            intervalValue.setShadowLayer(2,0,2, themeManager.getTextShadow());
            roundValue.setShadowLayer(2,0,2, themeManager.getTextShadow());
            restValueText.setShadowLayer(2,0,2, themeManager.getTextShadow());

            setButton.setShadowLayer(2,0,2, themeManager.getTextShadow());
            cancelButton.setShadowLayer(2,0,2, themeManager.getTextShadow());

            intervalLabel.setShadowLayer(2,0,2, themeManager.getTextShadow());
            roundLabel.setShadowLayer(2,0,2, themeManager.getTextShadow());
            restLabel.setShadowLayer(2,0,2, themeManager.getTextShadow());

            intervalValue.setShadowLayer(2,0,2, themeManager.getTextShadow());
            roundValue.setShadowLayer(2,0,2, themeManager.getTextShadow());
            restValueText.setShadowLayer(2,0,2, themeManager.getTextShadow());

            titleText.setShadowLayer(2,0,2, themeManager.getTextShadow());
        }

        // A resource id of 0 means no icon, so the image from the layout is kept.
        if(themeManager.getLauncherIcon() != 0)
        {
            iconView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), themeManager.getLauncherIcon(),  null));
        }

        backgroundLayout.setBackgroundColor(themeManager.getLayoutBackground());
        intervalsCard.setCardBackgroundColor(themeManager.getCardBackground());
        roundCard.setCardBackgroundColor(themeManager.getCardBackground());
        restCard.setCardBackgroundColor(themeManager.getCardBackground());

        // A single empty state set matches every state, so both buttons get the same tint in all
        // states.
        ColorStateList csl = new ColorStateList(
                new int[][]{new int[0]},
                new int[]{themeManager.getButtonColor()});

        setButton.setSupportBackgroundTintList(csl);
        cancelButton.setSupportBackgroundTintList(csl);

        intervalLabel.setText(intervalsTitle);
        roundLabel.setText(roundTitle);
        restLabel.setText(restTitle);

        intervalLabel.setTextColor(themeManager.getTextColorPrimary());
        roundLabel.setTextColor(themeManager.getTextColorPrimary());
        restLabel.setTextColor(themeManager.getTextColorPrimary());

        intervalValue.setTextColor(themeManager.getTextColorPrimary());
        roundValue.setTextColor(themeManager.getTextColorPrimary());
        restValueText.setTextColor(themeManager.getTextColorPrimary());

        setButton.setTextColor(themeManager.getTextColorPrimary());
        cancelButton.setTextColor(themeManager.getTextColorPrimary());


        titleText.setTextColor(themeManager.getTextColorPrimary());

        // A transparent window background leaves only backgroundLayout's color behind the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Only stores the values. The labels show them when onCreateView next runs and the pickers
     * receive them when next opened, so call this before show for them to appear.
     */
    public void setTrainingValues
            (
                    int intervals,
                    int roundHours,
                    int roundMinutes,
                    int roundSeconds,
                    int roundMode,
                    int restHours,
                    int restMinutes,
                    int restSeconds,
                    int restMode
            )
    {
        this.intervalCount = intervals;
        this.roundHours = roundHours;
        this.roundMinutes = roundMinutes;
        this.roundSeconds = roundSeconds;
        this.roundMode = roundMode;
        this.restHours = restHours;
        this.restMinutes = restMinutes;
        this.restSeconds = restSeconds;
        this.restMode = restMode;
    }
}
