/*
 * Lets the user pick an app theme from two grids, applies it through ThemeManager, tells the host
 * activity through onColorSelected and closes. newInstance stores the pro flag in the arguments,
 * and onCreate reads it back. onCreateView loads the time-limited unlock states from default
 * shared preferences before it builds both grids. Positions in the first grid map to themes 1
 * upward, and positions in the second grid map to themes 5 upward. The host must implement
 * OnDialogEnableRewardListener; onAttach enforces that and onDetach clears the reference.
 */
package com.zallevio.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ThemePickerDialog extends android.support.v7.app.AppCompatDialogFragment {
    GridView gridView;
    GridView proGridView;
    private OnDialogEnableRewardListener listener;

    /**
     * Filled by loadUnlockStates each time the view is built. They are handed to
     * LockedThemeAdapter and to the second grid's click handler.
     */
    boolean theme0Unlocked = false, theme1Unlocked = false, theme2Unlocked = false, theme3Unlocked = false;

    /**
     * Preference keys whose long values loadUnlockStates compares with the current time. Being
     * public static, other classes can read or write them.
     */
    public static String theme0Key = "theme_0_enabled";
    public static String theme1Key = "theme_1_enabled";
    public static String theme2Key = "theme_2_enabled";
    public static String theme3Key = "theme_3_enabled";
    private boolean isPro = true;

    public static ThemePickerDialog newInstance(boolean isPro) {
        ThemePickerDialog frag = new ThemePickerDialog();
        Bundle args = new Bundle();

        // Stored in the arguments rather than a field, so the flag survives the system re-creating
        // the fragment.
        args.putBoolean("proversion", isPro);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){ isPro = getArguments().getBoolean("proversion"); }



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs before the adapters are made, so LockedThemeAdapter receives the current unlock
        // flags.
        loadUnlockStates();

        RelativeLayout v = (RelativeLayout) inflater.inflate(AppResources.Layouts.fragment_color_pelette_dialog, container, false);
        gridView = (GridView) v.findViewById(AppResources.Ids.gridview);
        proGridView = (GridView) v.findViewById(AppResources.Ids.gridview_pro);

        TextView gridSeparator = (TextView) v.findViewById(AppResources.Ids.grid_separator);



        // the pro themes are always offered, whatever the argument says
        isPro = true;
        if(isPro) {
            // Both branches hide the separator with zero height. Only the non-pro branch also
            // removes the second grid.
            gridSeparator.setHeight(0);
            gridSeparator.setVisibility(View.INVISIBLE);
        }
        else{
            gridSeparator.setHeight(0);
            gridSeparator.setVisibility(View.INVISIBLE);
            v.removeView(proGridView);
        }


        gridView.setAdapter(new ThemeAdapter(getActivity(), isPro));
        if(isPro) proGridView.setAdapter(new LockedThemeAdapter(getActivity(), isPro, theme0Unlocked, theme1Unlocked, theme2Unlocked, theme3Unlocked));


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                ThemeManager theme = ThemeManager.getInstance(getContext());
                // Positions count from 0 and themes from 1 here, so position 2 selects theme 3.
                theme.setTheme(position + 1);
                listener.onColorSelected();
                dismiss();
            }
        });

        if(isPro){
            proGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                    ThemeManager theme = ThemeManager.getInstance(getContext());


                    // selectedTheme becomes 1 for a slot whose unlock is still live. Otherwise it
                    // is the slot's theme: positions 0..3 give 5..8, and later positions give
                    // position + 5. It is only used in the check below.
                    int selectedTheme = 1;
                    switch (position){
                        case 0:
                            selectedTheme = 5;
                            if(theme0Unlocked) selectedTheme = 1;
                            break;

                        case 1:
                            selectedTheme = 6;
                            if(theme1Unlocked) selectedTheme = 1;
                            break;

                        case 2:
                            selectedTheme = 7;
                            if(theme2Unlocked) selectedTheme = 1;
                            break;

                        case 3:
                            selectedTheme = 8;
                            if(theme3Unlocked) selectedTheme = 1;
                            break;

                        default:
                            selectedTheme = position + 5;
                            break;
                    }

                    if(!isPro && (selectedTheme != 1) ){//theme is not unlock and is non-pro
                        Toast.makeText(getContext(), "Available for pro version", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The theme set is position + 5 either way, so position 1 applies theme 6.
                        theme.setTheme(position + 5);
                        listener.onColorSelected();
                        dismiss();
                    }

                }
            });
        }

       applyBackground();


        return v;
    }
    public void loadUnlockStates(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        long now = System.currentTimeMillis();
        // Each key holds a time in milliseconds, and the theme counts as unlocked while that time
        // is now or later. A missing key reads as 0, which is always in the past, so that theme
        // stays locked. A stored value of now + 3600000 unlocks it for an hour.
        if((prefs.getLong(theme0Key, 0) - now) >= 0) theme0Unlocked = true;
        else theme0Unlocked = false;
        if((prefs.getLong(theme1Key, 0) - now) >= 0) theme1Unlocked = true;
        else theme1Unlocked = false;
        if((prefs.getLong(theme2Key, 0) - now) >= 0) theme2Unlocked = true;
        else theme2Unlocked = false;
        if((prefs.getLong(theme3Key, 0) - now) >= 0) theme3Unlocked = true;
        else theme3Unlocked = false;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws if the host does not implement the listener, so a misused dialog fails when it is
        // attached rather than on the first click.
        if(context instanceof OnDialogEnableRewardListener) listener = (OnDialogEnableRewardListener)context;
        else {
            throw new RuntimeException(context.toString() + " must implement OnDialogEnableRewardListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the activity.
        listener = null;
    }

    private void applyBackground(){
        ThemeManager.getInstance(getContext());
        // Gives an opaque light gray (200, 200, 200) window background, unlike the transparent
        // window of the other dialogs.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(255,200,200,200)));
    }

    public interface OnDialogEnableRewardListener{
        void onColorSelected();
    }
}
