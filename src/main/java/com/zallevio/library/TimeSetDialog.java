/*
 * Collects hours, minutes and seconds on three number pickers, plus a count mode toggled by a
 * switch, and hands all four to an OnTimeSetListener when Set is pressed. The starting values come
 * from the constructor or setValues, and onCreateView writes them into the pickers. The mode field
 * is changed by the switch listener, while the time is read straight from the pickers at click
 * time. applyTheme then colors the texts, buttons, card and the switch's thumb and track from
 * ThemeManager, using the context given to the constructor. Cancel closes without calling the
 * listener.
 */
package com.zallevio.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Dialog for a duration up to 9:59:59 plus a count mode. The values go to OnTimeSetListener when
 * Set is pressed.
 */
public class TimeSetDialog  extends DialogFragment {

    LinearLayout backgroundLayout;
    TextView hourText;
    TextView minuteText;
    TextView secondsText;
    CardView cardView;

    SwitchCompat soundSwitch;
    TextView soundText;
    AppCompatButton setButton;
    AppCompatButton cancelButton;
    /**
     * Null until onCreateView runs. setValues checks each one so it can run before the dialog is
     * shown.
     */
    NumberPicker hourPicker = null;
    NumberPicker minutePicker = null;
    NumberPicker secondsPicker = null;

    /**
     * These are starting values only. Set reads the pickers, so these fields are not updated when
     * the user picks.
     */
    int hourValue = 0;
    int minuteValue = 0;
    int secondValue = 0;
    /**
     * 0 means the cut-down mode with the switch checked, and 1 means normal with it unchecked. The
     * switch listener keeps this field in step with the switch.
     */
    int mode = 0;
    String title = "";

    Context context;


    OnTimeSetListener listener;

    /**
     * For the system, which re-creates the dialog with this after its activity was re-created.
     */
    public TimeSetDialog() {
        super();
    }

    /**
     * mode 0 shows the switch checked (cut-down text). Any other value shows it unchecked,
     * and unchecked reports as 1.
     */
    public TimeSetDialog(Context activity, int hour, int minute, int second,int mode, String title, OnTimeSetListener listener){
        super();
        this.context = activity;
        this.listener = listener;
        this.hourValue = hour;
        this.minuteValue = minute;
        this.secondValue = second;
        this.mode = mode;
        this.title = title;
    }

    /**
     * Updates the fields and any pickers that already exist. The switch is not touched here; it
     * reflects mode only when the view is built again.
     */
    public void setValues(int hour, int minute, int second, int mode){
        this.hourValue = hour;
        this.minuteValue = minute;
        this.secondValue = second;
        this.mode = mode;

        if(hourPicker != null) hourPicker.setValue(hourValue);
        if(minutePicker != null) minutePicker.setValue(minuteValue);
        if(secondsPicker != null) secondsPicker.setValue(secondValue);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system after its activity was: what the constructor was given is
        // gone, so it closes.
        if (savedInstanceState != null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(AppResources.Layouts.warm_up, container, false);

        hourText = (TextView) v.findViewById(AppResources.Ids.warmup_hour_text);
        minuteText = (TextView) v.findViewById(AppResources.Ids.warmup_minute_text);
        secondsText = (TextView) v.findViewById(AppResources.Ids.warmup_seconds_text);

        backgroundLayout = (LinearLayout) v.findViewById(AppResources.Ids.layout_warm_up_dialog_background);
        cardView = (CardView) v.findViewById(AppResources.Ids.card_view_sound);
        soundSwitch = (SwitchCompat) v.findViewById(AppResources.Ids.switch_simple_sound);
        soundText = (TextView) v.findViewById(AppResources.Ids.switch_simple_sound_text);
        // Registered before the initial setChecked below, so a state change made there also sets
        // mode and the label through this listener.
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mode = 0;
                    soundText.setText(getResources().getString(AppResources.StringResources.stoper_mode_cut_down));
                }
                else{
                    mode = 1;
                    soundText.setText(getResources().getString(AppResources.StringResources.stoper_mode_normal));
                }
            }
        });
        setButton = (AppCompatButton) v.findViewById(AppResources.Ids.warmup_set);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time comes from the pickers at click time and the mode from the field.
                // Pickers at 1, 30 and 0 with the switch checked report onTimeSet(1, 30, 0, 0).
                listener.onTimeSet(hourPicker.getValue(), minutePicker.getValue(), secondsPicker.getValue(), mode);
                dismiss();
            }
        });
        cancelButton = (AppCompatButton) v.findViewById(AppResources.Ids.warmup_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        hourPicker = (NumberPicker) v.findViewById(AppResources.Ids.warmup_hour);
        minutePicker = (NumberPicker) v.findViewById(AppResources.Ids.warmup_minute);
        secondsPicker = (NumberPicker) v.findViewById(AppResources.Ids.warmup_seconds);
        // Puts the same translucent black (alpha 50 of 255) behind each picker, whatever the
        // theme.
        hourPicker.setBackgroundColor(Color.argb(50,0,0,0));
        minutePicker.setBackgroundColor(Color.argb(50,0,0,0));
        secondsPicker.setBackgroundColor(Color.argb(50,0,0,0));
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(9);
        // The minute and second pickers run from 0 to 59. All ranges are set before the values
        // below, so the starting values are applied against them.
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        secondsPicker.setMinValue(0);
        secondsPicker.setMaxValue(59);
        // Focusable in touch mode, so a tap can give a picker focus.
        hourPicker.setFocusable(true);
        hourPicker.setFocusableInTouchMode(true);
        minutePicker.setFocusable(true);
        minutePicker.setFocusableInTouchMode(true);
        secondsPicker.setFocusable(true);
        secondsPicker.setFocusableInTouchMode(true);
        hourPicker.setValue(hourValue);
        minutePicker.setValue(minuteValue);
        secondsPicker.setValue(secondValue);

        // Only mode 0 checks the switch. Every other mode value shows the normal label.
        if(mode == 0){
            soundSwitch.setChecked(true);
            soundText.setText(getResources().getString(AppResources.StringResources.stoper_mode_cut_down));
        }
        else{
            soundSwitch.setChecked(false);
            soundText.setText(getResources().getString(AppResources.StringResources.stoper_mode_normal));

        }

        applyTheme();

        return v;
    }

    private void applyTheme(){
        // Uses this.context, the host passed to the constructor. It is not refreshed from
        // getActivity() here.
        ThemeManager theme = ThemeManager.getInstance(this.context);

        //switch thumb and track colors
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked}, // unchecked
                new int[] { android.R.attr.state_checked},  // checked
        };

        // The black and blue entries are replaced with theme colors right below, before they are
        // used.
        int[] thumbColors = new int[] {
                Color.BLACK,
                Color.BLACK,
        };

        int[] trackColors = new int[] {
                Color.BLUE,
                Color.BLUE,
        };
        thumbColors[0] = theme.getTextColorPrimary();
        thumbColors[1] = theme.getTextColorPrimary();

        trackColors[0] = theme.getTextColorSecondary();
        trackColors[1] = theme.getTextColorSecondary();

        // Light themes get a shadow radius of 0, which draws no shadow. Dark themes get a 2px
        // blur, offset 2px down, in the theme's shadow color.
        if(!theme.isDarkTheme()) {
            setButton.setShadowLayer(0f,0f,0f,Color.BLACK);
            cancelButton.setShadowLayer(0f,0f,0f,Color.BLACK);
            hourText.setShadowLayer(0f, 0f, 0f, Color.BLACK);
            minuteText.setShadowLayer(0f, 0f, 0f, Color.BLACK);
            secondsText.setShadowLayer(0f, 0f, 0f, Color.BLACK);
        }
        else{
            setButton.setShadowLayer(2f, 0f, 2f, theme.getTextShadow());
            cancelButton.setShadowLayer(2f, 0f, 2f, theme.getTextShadow());
            hourText.setShadowLayer(2f, 0f, 2f, theme.getTextShadow());
            minuteText.setShadowLayer(2f, 0f, 2f, theme.getTextShadow());
            secondsText.setShadowLayer(2f, 0f, 2f, theme.getTextShadow());
        }

        // The tint is set on the wrapped thumb and track drawables: the primary text color for the
        // thumb and the secondary one for the track.
        android.support.v4.graphics.drawable.DrawableCompat.setTintList(android.support.v4.graphics.drawable.DrawableCompat.wrap(soundSwitch.getThumbDrawable()), new ColorStateList(states, thumbColors));
        android.support.v4.graphics.drawable.DrawableCompat.setTintList(android.support.v4.graphics.drawable.DrawableCompat.wrap(soundSwitch.getTrackDrawable()), new ColorStateList(states, trackColors));

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        backgroundLayout.setBackgroundColor(theme.getLayoutBackground());
        // The card around the switch gets its own theme color, separate from the layout
        // background.
        cardView.setCardBackgroundColor(theme.getCardBackground());

        hourText.setTextColor(theme.getTextColorPrimary());
        minuteText.setTextColor(theme.getTextColorPrimary());
        secondsText.setTextColor(theme.getTextColorPrimary());
        soundText.setTextColor(theme.getTextColorPrimary());

        // A single empty state set matches every state, so both buttons get one tint in every
        // state.
        ColorStateList states_button = new ColorStateList(new int[][]{
                        new int[0]
                },

                new int [] {
                        theme.getButtonColor()
                }
        );
        setButton.setSupportBackgroundTintList(states_button);
        cancelButton.setSupportBackgroundTintList(states_button);

        setButton.setTextColor(theme.getTextColorPrimary());
        cancelButton.setTextColor(theme.getTextColorPrimary());

    }

    /**
     * hours are 0..9 and minutes and seconds 0..59, from the picker ranges. mode is the field as
     * it stands when Set is pressed.
     */
    public interface OnTimeSetListener{
        void onTimeSet(int hour, int minutes, int seconds, int mode);
    }
}
