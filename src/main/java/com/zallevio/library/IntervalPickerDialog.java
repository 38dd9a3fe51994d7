/*
 * Shows a dialog with one number picker for a value from 1 to 200. It reports the chosen value to
 * an OnIntervalSetListener when Set is pressed. The constructor takes the host, the starting value
 * and the listener. onCreateView builds the views, seeds the picker from intervalValue and styles
 * them through applyTheme with colors from ThemeManager. setValue can run before or after the view
 * exists: it always updates the field, and it also moves the picker once the picker has been
 * created. Cancel closes the dialog without calling the listener.
 */
package com.zallevio.library;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.simonvt.numberpicker.NumberPicker;

public class IntervalPickerDialog  extends DialogFragment {

    LinearLayout backgroundLayout;
    TextView pickerText;
    AppCompatButton setButton;
    AppCompatButton cancelButton;

    /**
     * Null until onCreateView runs, and setValue checks it. That lets setValue be called before
     * the dialog is shown.
     */
    NumberPicker picker = null;

    /**
     * This is the starting value for the picker. The Set handler overwrites it with the picked
     * value, so if this retained instance is built again it shows the last value set.
     */
    int intervalValue = 1;
    String title = "";

    Context context;

    /**
     * Called on Set only; Cancel never reaches it.
     */
    OnIntervalSetListener listener;

    /**
     * For the system, which re-creates the dialog with this after its activity was re-created.
     */
    public IntervalPickerDialog() {
        super();
    }

    /**
     * The listener comes through the constructor rather than arguments. setRetainInstance in
     * onCreateDialog keeps it across configuration changes.
     */
    public IntervalPickerDialog(Context activity, int interval, String title, OnIntervalSetListener listener){
        super();
        this.context = activity;
        this.listener = listener;
        this.intervalValue = interval;
        this.title = title;
    }

    public void setValue(int interval){
        this.intervalValue = interval;
        if(picker != null) picker.setValue(intervalValue);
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
        // A retained dialog is built again on the activity it is attached to now.
        context = getActivity();
        View v = inflater.inflate(AppResources.Layouts.interval_dialog, container, false);

        backgroundLayout = (LinearLayout) v.findViewById(AppResources.Ids.interval_layout_dialog_background);
        pickerText = (TextView) v.findViewById(AppResources.Ids.interval_picker_text);
        setButton = (AppCompatButton) v.findViewById(AppResources.Ids.interval_set);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is read from the picker at click time, so scrolling without pressing
                // Set changes nothing. The listener runs before dismiss, while the fragment is
                // still attached.
                intervalValue = picker.getValue();
                listener.onIntervalSet(intervalValue);
                dismiss();
            }
        });
        cancelButton = (AppCompatButton) v.findViewById(AppResources.Ids.interval_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        picker  = (NumberPicker) v.findViewById(AppResources.Ids.interval_picker);
        // Puts a translucent black (alpha 50 of 255) behind the picker, whatever the theme.
        picker.setBackgroundColor(Color.argb(50,0,0,0));
        picker.setFocusable(true);
        picker.setFocusableInTouchMode(true);
        // The range is set before setValue, so the starting value is applied against 1..200 rather
        // than the picker's default bounds.
        picker.setMinValue(1);
        picker.setMaxValue(200);
        picker.setValue(intervalValue);

        // Needs the views found above and the dialog window, so it runs last.
        applyTheme();

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps this instance, with its listener and context fields, across configuration changes
        // instead of letting the system build a new one.
        setRetainInstance(true);
        return super.onCreateDialog(savedInstanceState);
    }

    private void applyTheme(){
        ThemeManager theme = ThemeManager.getInstance(this.context);

        // Light themes get a shadow radius of 0, which draws no shadow. Dark themes get a 2px
        // blur, offset 2px down, in the theme's shadow color.
        if(!theme.isDarkTheme()) {
            setButton.setShadowLayer(0f,0f,0f,Color.BLACK);
            cancelButton.setShadowLayer(0f,0f,0f,Color.BLACK);
            pickerText.setShadowLayer(0f,0f,0f,Color.BLACK);

        }
        else{
            setButton.setShadowLayer(2f, 0f, 2f, theme.getTextShadow());
            cancelButton.setShadowLayer(2f, 0f, 2f, theme.getTextShadow());
            pickerText.setShadowLayer(2f, 0f, 2f, theme.getTextShadow());
        }

        // Makes the window background transparent, so only backgroundLayout's themed color shows
        // behind the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        backgroundLayout.setBackgroundColor(theme.getLayoutBackground());
        // A single empty state set matches every state, so both buttons get the same tint whether
        // they are pressed, focused or disabled.
        ColorStateList states = new ColorStateList(new int[][]{
                        new int[0]
                },

                new int [] {
                        theme.getButtonColor()
                }
        );
        setButton.setSupportBackgroundTintList(states);
        cancelButton.setSupportBackgroundTintList(states);

        setButton.setTextColor(theme.getTextColorPrimary());
        cancelButton.setTextColor(theme.getTextColorPrimary());
        pickerText.setTextColor(theme.getTextColorPrimary());
    }

    /**
     * Implemented by the caller to receive the interval, from 1 to 200, picked when Set is
     * pressed.
     */
    public interface OnIntervalSetListener{
        void onIntervalSet(int interval);
    }
}
