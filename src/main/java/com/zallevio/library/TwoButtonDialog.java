/*
 * Shows a message with a positive and a negative button. Each press goes to the matching method of
 * an OnDialogButtonListener, and then the dialog closes. The constructor supplies the host, the
 * message and the listener. onCreateView puts the message in contentText, wires both buttons and
 * then calls applyTheme, which colors text, shadows, buttons and background from ThemeManager.
 * Unlike the picker dialogs, both buttons call the listener, so pressing either one tells the
 * caller which was chosen.
 */
package com.zallevio.library;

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

public class TwoButtonDialog extends DialogFragment {
    AppCompatButton positiveButton;
    AppCompatButton negativeButton;
    TextView contentText;

    LinearLayout backgroundLayout;

    String title = "";
    /**
     * Set only through the constructor and shown as the dialog's text. If it is null, setText
     * shows an empty text.
     */
    String message;

    Context context;


    OnDialogButtonListener listener;

    /**
     * For the system, which re-creates the dialog with this after its activity was re-created.
     */
    public TwoButtonDialog() {
        super();
    }

    public TwoButtonDialog(Context activity, String title, String message, OnDialogButtonListener listener){
        super();
        this.context = activity;
        this.listener = listener;
        this.title = title;
        this.message = message;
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
        View v = inflater.inflate(AppResources.Layouts.dialog_two_buttons, container, false);


        // These are the same ids TimeSetDialog uses for its background and its Set and Cancel
        // buttons, here looked up in dialog_two_buttons.
        backgroundLayout = (LinearLayout) v.findViewById(AppResources.Ids.layout_warm_up_dialog_background);

        contentText = (TextView) v.findViewById(AppResources.Ids.content_text);
        contentText.setText(message);

        positiveButton = (AppCompatButton) v.findViewById(AppResources.Ids.warmup_set);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the fragment is still attached. The
                // negative button keeps the same order.
                listener.onPositiveClick();
                dismiss();
            }
        });
        negativeButton = (AppCompatButton) v.findViewById(AppResources.Ids.warmup_cancel);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNegativeClick();
                dismiss();
            }
        });

        applyTheme();

        return v;
    }

    private void applyTheme(){
        // Uses the host passed to the constructor. It is not refreshed from getActivity() here.
        ThemeManager theme = ThemeManager.getInstance(this.context);

        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked}, // unchecked
                new int[] { android.R.attr.state_checked},  // checked
        };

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

        // The message gets the primary color in both themes. Its shadow is set only in the dark
        // branch below.
        contentText.setTextColor(theme.getTextColorPrimary());

        // Light themes get a button shadow radius of 0, which draws no shadow. Dark themes get a
        // 2px blur, offset 2px down, in the theme's shadow color.
        if(!theme.isDarkTheme()) {
            positiveButton.setShadowLayer(0f,0f,0f,Color.BLACK);
            negativeButton.setShadowLayer(0f,0f,0f,Color.BLACK);
        }
        else{
            contentText.setShadowLayer(2f, 0f, 2f, theme.getTextShadow());
            positiveButton.setShadowLayer(2f, 0f, 2f, theme.getTextShadow());
            negativeButton.setShadowLayer(2f, 0f, 2f, theme.getTextShadow());
        }

        // A transparent window lets only the themed backgroundLayout color show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        backgroundLayout.setBackgroundColor(theme.getLayoutBackground());

        // A single empty state set matches every state, so both buttons get one tint in every
        // state.
        ColorStateList states_button = new ColorStateList(new int[][]{
                        new int[0]
                },

                new int [] {
                        theme.getButtonColor()
                }
        );
        positiveButton.setSupportBackgroundTintList(states_button);
        negativeButton.setSupportBackgroundTintList(states_button);

        positiveButton.setTextColor(theme.getTextColorPrimary());
        negativeButton.setTextColor(theme.getTextColorPrimary());

    }

    /**
     * onPositiveClick comes from the first button and onNegativeClick from the second. Each runs
     * once per press, just before the dialog closes.
     */
    public interface OnDialogButtonListener{
        void onPositiveClick();
        void onNegativeClick();
    }
}
