/*
 * Shows a message in a themed dialog whose single button closes it. The constructor stores the
 * message, and onCreateView inflates the layout, finds its views, wires the button and calls
 * applyTheme, which colors the views from ThemeManager and fills in the text. The fragment is
 * retained across configuration changes. A copy that the system re-creates from saved state
 * dismisses itself in onCreate. The second text appears only when extraMessage is non-empty at the
 * moment the view is built.
 */
package com.zallevio.library;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LicenseDialog extends AppCompatDialogFragment
{

    private TextView mainText;
    private TextView additionalText;
    private AppCompatButton okButton;
    private String initialMessage = "";
    private LinearLayout backgroundLayout;

    /**
     * Both messages are read only by applyTheme during onCreateView, so a change made after the
     * view exists does not appear until the view is built again.
     */
    String mainMessage = "";
    String extraMessage = "";
    /**
     * Set by the constructor and replaced in onCreateView with the current activity; applyTheme
     * hands it to ThemeManager.getInstance.
     */
    Context context;

    /**
     * For the system, which re-creates the dialog with this after its activity was re-created.
     */
    public LicenseDialog()
    {
        super();
    }

    /**
     * The message is shown as the main text.
     */
    public LicenseDialog(Context context, String message)
    {

        this.context = context;
        initialMessage = message;
        mainMessage = message;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A retained dialog is built again on the activity it is attached to now.
        context = getActivity();
        View currentView = inflater.inflate(AppResources.Layouts.licensedialog, container, false);
        okButton = (AppCompatButton)currentView.findViewById(AppResources.Ids.license_ok);
        mainText = (TextView)currentView.findViewById(AppResources.Ids.license_dialog_text_main);
        additionalText = (TextView)currentView.findViewById(AppResources.Ids.license_dialog_text_additional);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                LicenseDialog.this.dismiss();
            }
        });

        backgroundLayout = (LinearLayout)currentView.findViewById(AppResources.Ids.layout_info_dialog_background);

        applyTheme();
        return currentView;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Keeps the fragment instance across configuration changes, so its messages survive
        // recreation.
        setRetainInstance(true);
        return super.onCreateDialog(savedInstanceState);
    }

    private void applyTheme()
    {
        ThemeManager themeManager = ThemeManager.getInstance(context);

        // Text is white in both themes; only the shadow below depends on the theme.
        mainText.setTextColor(Color.WHITE);
        additionalText.setTextColor(Color.WHITE);
        okButton.setTextColor(Color.WHITE);

        // In the light theme a zero radius shadow draws nothing; in the dark theme the shadow has
        // radius 2, sits 2 lower and uses the theme's shadow color.
        if(!themeManager.isDarkTheme())
        {
            mainText.setShadowLayer(0,0,0, Color.BLACK);
            additionalText.setShadowLayer(0,0,0, Color.BLACK);


            okButton.setShadowLayer(0,0,0, Color.BLACK);
        }
        else
        {
            mainText.setShadowLayer(2,0,2, themeManager.getTextShadow());
            additionalText.setShadowLayer(2,0,2, themeManager.getTextShadow());

            okButton.setShadowLayer(2,0,2, themeManager.getTextShadow());
        }

        // A single empty state set matches every state, so the button gets the same tint whether
        // pressed, focused or disabled.
        ColorStateList csl = new ColorStateList(
                new int[][]{new int[0]},
                new int[]{themeManager.getButtonColor()});

        okButton.setSupportBackgroundTintList(csl);

        backgroundLayout.setBackgroundColor(themeManager.getLayoutBackground());

        // Making the window's own background transparent leaves only the layout background set
        // just above visible behind the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // mainText shows mainMessage, which starts as the message given to the constructor.
        mainText.setText(mainMessage);

        // GONE rather than INVISIBLE, so an empty extra text takes no room in the layout.
        if(extraMessage.length() > 0)
        {
            additionalText.setVisibility(View.VISIBLE);
            additionalText.setText(extraMessage);
        }
        else
        {
            additionalText.setVisibility(View.GONE);
        }
    }
}
