/*
 * Shows a rate-the-app prompt with three buttons and records in shared preferences when the user
 * should not be asked again. The constructor takes the host and a store URL and reads the app name
 * from resources. onCreateView builds the message, wires the buttons and then calls applyTheme,
 * which sets the title, shadows, icon and colors from ThemeManager. Rate opens the URL and sets
 * the dontshowagain flag, and No thanks only sets the flag. Remind me later only closes, leaving
 * the flag as it was.
 */
package com.zallevio.library;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RateDialog extends DialogFragment {

    AppCompatButton rateButton;
    AppCompatButton remindButton;
    AppCompatButton noThanksButton;
    LinearLayout backgroundLayout;
    TextView rateText;
    TextView titleText;
    ImageView iconView;

    String text = "";
    /**
     * Read once in the constructor. It is used both in the message and as the dialog title.
     */
    CharSequence appName = "";
    /**
     * The Rate button parses this into a Uri and opens it with ACTION_VIEW. If no installed app
     * handles it, startActivity throws.
     */
    String url = "";

    Context context;

    /**
     * For the system, which re-creates the dialog with this after its activity was re-created.
     */
    public RateDialog() {
        super();
    }

    public RateDialog(Context activity, String url) {
        super();
        this.context = activity;
        this.url = url;
        // The context is used right away, so this constructor needs a non-null host.
        appName = this.context.getString(AppResources.StringResources.app_name);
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
        View v = inflater.inflate(AppResources.Layouts.rate_apps, container, false);
        // Both handlers write the flag into this same file, so whatever decides whether to show
        // the dialog must read it from the file named by ActivityMain.PREFS_NAME.
        final SharedPreferences prefs = this.context.getSharedPreferences(ActivityMain.PREFS_NAME, Context.MODE_PRIVATE);

        backgroundLayout = (LinearLayout) v.findViewById(AppResources.Ids.ratedialog_backgound);
        rateText = (TextView) v.findViewById(AppResources.Ids.rate_text);
        rateButton = (AppCompatButton) v.findViewById(AppResources.Ids.rate_apps);
        remindButton = (AppCompatButton) v.findViewById(AppResources.Ids.remind_me_later);
        noThanksButton = (AppCompatButton) v.findViewById(AppResources.Ids.no_thanks);
        titleText = (TextView) v.findViewById(AppResources.Ids.dialog_title);
        iconView = (ImageView) v.findViewById(AppResources.Ids.dialog_icon);

        // The app name goes between the two resource strings with no separator added, so any
        // spacing around it must be part of those strings.
        rateText.setText(this.context.getString(AppResources.StringResources.rate_text_0) + appName + this.context.getString(AppResources.StringResources.rate_text_1));
        rateButton.setText(this.context.getString(AppResources.StringResources.rate_program));
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store is opened first. If startActivity throws, the flag below is not
                // written and the dialog stays open.
                RateDialog.this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                SharedPreferences.Editor editor = prefs.edit();
                if(editor != null){
                    editor.putBoolean("dontshowagain", true);
                    // commit writes synchronously, so the flag is stored before the dialog closes.
                    editor.commit();
                }
                dismissDialog();

            }
        });

        remindButton.setText(this.context.getString(AppResources.StringResources.remind_me_later));
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes nothing, so the stored flag keeps whatever value it had before.
                dismissDialog();
            }
        });

        noThanksButton.setText(this.context.getString(AppResources.StringResources.no_thanks));
        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the same flag as Rate, without opening the store.
                SharedPreferences.Editor editor = prefs.edit();
                if(editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dismissDialog();
            }
        });


        applyTheme();

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Keeps this instance, with its url and appName, across configuration changes instead of
        // letting the system build a new one.
        setRetainInstance(true);


        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    /**
     * Public, but it touches the views and getDialog(). It only works after onCreateView has found
     * the views and while the fragment is shown as a dialog.
     */
    public void applyTheme(){
        ThemeManager theme = ThemeManager.getInstance(context);

        titleText.setText(appName);

        if(!theme.isDarkTheme()) {
            rateButton.setShadowLayer(0f,0f,0f, Color.BLACK);
            remindButton.setShadowLayer(0f,0f,0f, Color.BLACK);
            noThanksButton.setShadowLayer(0f,0f,0f, Color.BLACK);
            rateText.setShadowLayer(0f,0f,0f,Color.BLACK);
        }
        else{
            rateButton.setShadowLayer(2f, 0f, 2f, theme.getTextShadow());
            remindButton.setShadowLayer(2f, 0f, 2f, theme.getTextShadow());
            noThanksButton.setShadowLayer(2f, 0f, 2f, theme.getTextShadow());
            rateText.setShadowLayer(2f, 0f, 2f, theme.getTextShadow());
            titleText.setShadowLayer(2f, 0f, 2f, theme.getTextShadow());
        }
        // A launcher icon id of 0 leaves the icon the layout already has. Any other id is loaded
        // from resources with no theme (null).
        if(theme.getLauncherIcon() != 0) iconView.setImageDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), theme.getLauncherIcon(), null));

        backgroundLayout.setBackgroundColor(theme.getLayoutBackground());

        rateButton.setTextColor(theme.getTextColorPrimary());
        remindButton.setTextColor(theme.getTextColorPrimary());
        noThanksButton.setTextColor(theme.getTextColorPrimary());
        rateText.setTextColor(theme.getTextColorPrimary());
        titleText.setTextColor(theme.getTextColorPrimary());

        // A single empty state set matches every state, so all three buttons get one tint in every
        // state.
        ColorStateList states = new ColorStateList(new int[][]{
                new int[0]
        },
                new int[] {
                        theme.getButtonColor()
                }
        );
        rateButton.setSupportBackgroundTintList(states);
        remindButton.setSupportBackgroundTintList(states);
        noThanksButton.setSupportBackgroundTintList(states);

        // A transparent window lets only the themed backgroundLayout color show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void dismissDialog(){
        this.dismiss();
    }
}
