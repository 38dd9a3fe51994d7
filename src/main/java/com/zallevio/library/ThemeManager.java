/*
 * Holds one shared set of theme colors, alpha values and a launcher icon id, and applies them to
 * activity windows, action bars and drawables. getInstance stores the given Context, reads the
 * "night_mode" flag and the "theme" index from default SharedPreferences, and then fills every
 * public field through applyTheme, so call it before reading any getter. setTheme and
 * toggleNightMode write the preferences first and then recompute the fields in place. The window,
 * action bar and drawable helpers only read fields that applyTheme has already set. The context,
 * night flag and theme index are static, and instance is a single shared object.
 */
package com.zallevio.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.view.WindowManager;

import com.zallevio.library.AppResources.ColorIds;
import com.zallevio.library.AppResources.Drawables;

public class ThemeManager {

    /**
     * Used by every preference read and resource lookup. Each getInstance call replaces it with
     * the context passed in.
     */
    private static Context appContext;

    /**
     * In-memory copy of the "night_mode" preference. While it is true, applyTheme uses palette 0
     * whatever themeIndex holds.
     */
    private static boolean nightMode;
    /**
     * Selects one of the palette branches 0 to 8 in applyTheme. loadPreferences sets it to 1 when
     * no "theme" value has been stored.
     */
    private static int themeIndex;
    /**
     * Created eagerly when the class loads. getInstance hands out this same object on every call
     * and never builds another.
     */
    private static ThemeManager instance = new ThemeManager();

    /**
     * Theme colors are ARGB ints that stay 0 until the first applyTheme. They are public, so
     * callers can read them directly, but any value written from outside is replaced on the next
     * applyTheme.
     */
    public int layoutBackground = 0;
    public int textColorPrimary = 0;
    public int textColorSecondary = 0;
    public int buttonColor = 0;

    public int cardBackground = 0;
    public int cardHeaderBackground = 0;
    public int statusBarColor = 0;
    public int appBarColor = 0;
    public int tintColor = 0;
    public int gradientStart = 0;
    public int gradientEnd = 0;
    public int gradientStartAlt = 0;
    public int gradientEndAlt = 0;

    public int cardInnerBackground = 0;
    public int barColor = 0;
    public int textShadow = 0;
    public int translucentTextColor = 0;
    public int accentColor = 0;
    public int fabColor = 0;

    /**
     * Set true by every palette except index 1, including the night palette 0.
     */
    private boolean darkTheme = false;
    public int highlightColor = 0;
    public int drawerColor = 0;

    /**
     * Per-theme alpha values in the 0 to 255 range. The 255 defaults only last until applyTheme
     * assigns each palette's own value; for example, palette 0 leaves alphaC at 150.
     */
    public int alphaA = 255;
    public int disabledColor = 0;
    public int alphaB = 255;
    public int alphaC = 255;
    public int bottomBarColor = 0;
    public int alphaD = 255;
    public int actionColor = 255;
    public int stopwatchLayoutColor = 0;

    /**
     * A drawable resource id rather than a color. Palettes 2, 7 and 8 set it to 0, and the others
     * pick one of two launcher drawables.
     */
    public int launcherIcon = 0;
    /**
     * Assigned after the palette chain in applyTheme, so it always matches the textColorPrimary
     * left by the last applyTheme.
     */
    public int cardTextColor = 0;

    /**
     * Private, so the only instance is the static one returned by getInstance.
     */
    private ThemeManager() {
    }

    public int getCardHeaderBackground(){ return cardHeaderBackground; }
    public int getStopwatchLayoutColor(){ return stopwatchLayoutColor; }
    public int getActionColor(){ return actionColor; }
    public int getBottomBarColor(){ return bottomBarColor; }
    public int getAlphaD(){ return alphaD; }
    public int getHighlightColor(){ return highlightColor; }
    public int getDrawerColor(){ return drawerColor; }
    public int getAlphaA(){ return alphaA; }
    public int getDisabledColor() { return disabledColor; }
    public int getAlphaB(){ return alphaB; }
    public int getAlphaC(){ return alphaC; }

    /**
     * Static and reads only the flag. It changes on getInstance and toggleNightMode, but setTheme
     * leaves it alone, even setTheme(0).
     */
    public static boolean isNightMode(){ return nightMode; }
    public int getGradientStart(){ return gradientStart; }
    public int getGradientEnd(){ return gradientEnd; }
    public int getGradientStartAlt(){ return gradientStartAlt; }
    public int getGradientEndAlt(){ return gradientEndAlt; }
    public int getAccentColor(){ return accentColor; }
    public int getStatusBarColor(){ return statusBarColor; }
    public int getAppBarColor(){ return appBarColor; }
    public int getTranslucentTextColor() { return translucentTextColor; }
    public int getCardInnerBackground(){ return cardInnerBackground; }
    public boolean isDarkTheme(){ return darkTheme; }
    public int getLayoutBackground(){ return layoutBackground; }
    public int getTextColorPrimary(){ return textColorPrimary; }
    public int getTextColorSecondary(){ return textColorSecondary; }
    public int getButtonColor(){ return buttonColor; }
    public int getCardBackground(){ return cardBackground; }
    public int getBarColor(){ return barColor; }
    public int getTextShadow(){ return textShadow; }
    public int getLauncherIcon(){ return launcherIcon; }


    /**
     * Stores the context first because loadPreferences and applyTheme both read appContext. Every
     * call re-reads the preferences and recomputes all fields, so the result reflects whatever
     * another screen last saved.
     */
    public static ThemeManager getInstance(Context context) {
        appContext = context;
        loadPreferences();
        instance.applyTheme();
        return instance;
    }

    /**
     * Default values are night_mode false and theme 1, so a fresh install gets palette 1 in day
     * mode.
     */
    private static void loadPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager
            .getDefaultSharedPreferences(appContext);
         nightMode = sharedPreferences.getBoolean("night_mode", false);
        themeIndex = sharedPreferences.getInt("theme", 1);
    }

    /**
     * Writes the in-memory themeIndex back to the same two keys loadPreferences reads. The static
     * nightMode field is not touched here.
     */
    private void savePreferences() {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(appContext).edit();
        // Index 0 stores only night_mode true and leaves the stored "theme" key unchanged. A later
        // load therefore gets the night palette, with the previous day index still in the
        // preferences. Any other index stores night_mode false together with that index.
        if(themeIndex == 0){
            editor.putBoolean("night_mode", true);
        } else {
            editor.putBoolean("night_mode", false);
            editor.putInt("theme", themeIndex);
        }
        // commit writes synchronously, so a getInstance that follows in the same process already
        // reads the new values.
        editor.commit();
    }

    /**
     * This flips night mode, persists the new flag and re-applies the theme. Turning it on
     * applies the night palette and keeps the day index in themeIndex. Turning it off
     * re-applies that day theme. The return value is the new night-mode state.
     */
    public boolean  toggleNightMode(){
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(appContext).edit();
        // The flag is flipped and persisted before any palette is applied. applyTheme below then
        // reads the new value.
        nightMode = !nightMode;
        editor.putBoolean("night_mode", nightMode);
        editor.commit();
        // Turning night mode off goes through setTheme, which rewrites both keys. For example,
        // with themeIndex 4 it stores night_mode false and theme 4, then applies palette 4.
        if(nightMode){
            applyTheme();
        } else {
            setTheme(themeIndex);
        }
        return nightMode;
    }

    /**
     * themeIndex is updated before savePreferences and applyTheme because both read it. Values
     * outside 0 to 8 are still stored, but applyTheme matches no branch for them.
     */
    public void setTheme(int index) {
        themeIndex = index;
        savePreferences();
        applyTheme();
    }

    private void applyTheme() {
        // Works on a local copy so the night override never overwrites the stored day index. That
        // is why toggling night mode off can return to the same day palette.
        int themeID = themeIndex;
        if (nightMode) {
            // theme 0 is the night theme
            themeID = 0;
        }
        // Each branch assigns its fields in order, and later lines copy values set earlier in the
        // same branch. Moving a derived line above its source would pick up the previous palette's
        // value. A field a branch does not assign keeps its earlier value; the night branch does
        // not set actionColor or stopwatchLayoutColor.
        if (themeID == 0) {
            this.layoutBackground = ContextCompat.getColor(appContext, ColorIds.n_layoutbackground);
            this.textColorPrimary = ContextCompat.getColor(appContext, ColorIds.n_textcolor_primary);
            this.textColorSecondary = ContextCompat.getColor(appContext, ColorIds.n_textcolor_secondary);
            this.buttonColor = ContextCompat.getColor(appContext, ColorIds.n_buttoncolor);
            this.cardBackground =  ContextCompat.getColor(appContext, ColorIds.n_cardbackground);
            this.cardInnerBackground = ContextCompat.getColor(appContext, ColorIds.n_card_i_background);
            // Replaces only the alpha of the primary text color. For example, alpha 100 on
            // 0xFF202020 gives 0x64202020.
            this.translucentTextColor = withAlpha(100, textColorPrimary);
            this.barColor = ContextCompat.getColor(appContext, ColorIds.n_barcolor);
            this.textShadow = ContextCompat.getColor(appContext, ColorIds.n_textshadow);
            this.statusBarColor = ContextCompat.getColor(appContext, ColorIds.n_statusbarcolor);
            this.appBarColor = ContextCompat.getColor(appContext, ColorIds.n_appbarcolor);
            // tintColor is the color getIconDrawable applies to icons, so in this palette icons
            // take the primary text color.
            this.tintColor = textColorPrimary;
            this.accentColor = textColorPrimary;
            this.gradientStart = ContextCompat.getColor(appContext, ColorIds.n_start_gradient);
            this.gradientEnd = ContextCompat.getColor(appContext, ColorIds.n_end_gradient);
            this.gradientStartAlt = ContextCompat.getColor(appContext, ColorIds.n_start_gradient);
            this.gradientEndAlt = ContextCompat.getColor(appContext, ColorIds.n_end_gradient);
            this.fabColor = ContextCompat.getColor(appContext, ColorIds.n_textshadow);
            this.cardHeaderBackground = cardInnerBackground;
            this.launcherIcon = Drawables.ic_launcher_n;
            // Marks the night palette as dark, like every palette except 1.
            this.darkTheme = true;
            this.highlightColor = Color.parseColor("#ff4787ad");
            this.drawerColor = statusBarColor;
            this.alphaA = 255;
            this.disabledColor = statusBarColor;
            this.alphaB = 255;
            this.alphaC = 150;
            // bottomBarColor copies barColor in every palette.
            this.bottomBarColor = barColor;
            this.alphaD = 100;
            this.cardHeaderBackground = ContextCompat.getColor(appContext, ColorIds.n_card_header_background);
        } else if(themeID == 1){
            this.layoutBackground = ContextCompat.getColor(appContext, ColorIds.b_layoutbackground);
            this.textColorPrimary = ContextCompat.getColor(appContext, ColorIds.b_textcolor_primary);
            this.textColorSecondary = ContextCompat.getColor(appContext, ColorIds.b_textcolor_secondary);
            this.buttonColor = ContextCompat.getColor(appContext, ColorIds.b_buttoncolor);
            this.cardBackground = ContextCompat.getColor(appContext, ColorIds.b_cardbackground);
            this.cardInnerBackground = ContextCompat.getColor(appContext, ColorIds.b_card_i_background);
            this.translucentTextColor = withAlpha(100, textColorPrimary);
            this.barColor = ContextCompat.getColor(appContext, ColorIds.b_barcolor);
            this.textShadow = ContextCompat.getColor(appContext, ColorIds.b_textshadow);
            this.statusBarColor = ContextCompat.getColor(appContext, ColorIds.b_statusbarcolor);
            this.appBarColor = ContextCompat.getColor(appContext, ColorIds.b_appbarcolor);
            this.tintColor = textColorPrimary;
            this.accentColor = textColorPrimary;
            this.gradientStart = ContextCompat.getColor(appContext, ColorIds.b_start_gradient);
            this.gradientEnd = ContextCompat.getColor(appContext, ColorIds.b_end_gradient);
            this.gradientStartAlt = ContextCompat.getColor(appContext, ColorIds.b_start_gradient);
            this.gradientEndAlt = ContextCompat.getColor(appContext, ColorIds.b_end_gradient);
            this.fabColor = ContextCompat.getColor(appContext, ColorIds.fab_color);
            this.cardHeaderBackground = ContextCompat.getColor(appContext, ColorIds.b_card_header_background);
            this.launcherIcon = Drawables.ic_launcher_b;
            // The only palette that sets darkTheme to false.
            this.darkTheme = false;
            this.highlightColor = Color.parseColor("#ff4787ad");
            this.drawerColor = gradientEnd;
            this.alphaA = 255;
            this.disabledColor = Color.parseColor("#FFBBBBBB");
            this.alphaB = 255;
            this.alphaC = 170;
            this.bottomBarColor = barColor;
            this.alphaD = 240;
            // Must come after highlightColor is assigned, because it copies the value set just
            // above within this branch.
            this.actionColor = highlightColor;
            this.stopwatchLayoutColor = ContextCompat.getColor(appContext, ColorIds.b_stopwatch_layout);
        } else if(themeID == 2){
            this.layoutBackground = ContextCompat.getColor(appContext, ColorIds.g_layoutbackground);
            this.textColorPrimary = ContextCompat.getColor(appContext, ColorIds.g_textcolor_primary);
            this.textColorSecondary = ContextCompat.getColor(appContext, ColorIds.g_textcolor_secondary);
            this.buttonColor = ContextCompat.getColor(appContext, ColorIds.g_buttoncolor);
            this.cardBackground = ContextCompat.getColor(appContext, ColorIds.g_cardbackground);
            this.cardInnerBackground = ContextCompat.getColor(appContext, ColorIds.g_card_i_background);
            this.translucentTextColor = withAlpha(100, textColorPrimary);
            this.barColor = ContextCompat.getColor(appContext, ColorIds.g_barcolor);
            this.textShadow = ContextCompat.getColor(appContext, ColorIds.g_textshadow);
            this.statusBarColor = ContextCompat.getColor(appContext, ColorIds.g_statusbarcolor);
            this.appBarColor = ContextCompat.getColor(appContext, ColorIds.g_appbarcolor);
            this.accentColor = textColorPrimary;
            // Palette 2 is the only one whose icon tint comes from textShadow instead of the
            // primary text color.
            this.tintColor = textShadow;
            this.gradientStart = ContextCompat.getColor(appContext, ColorIds.g_start_gradient);
            this.gradientEnd = ContextCompat.getColor(appContext, ColorIds.g_end_gradient);
            this.gradientStartAlt = ContextCompat.getColor(appContext, ColorIds.g_start_gradient);
            this.gradientEndAlt = ContextCompat.getColor(appContext, ColorIds.g_end_gradient);
            this.fabColor = ContextCompat.getColor(appContext, ColorIds.fab_color);
            this.cardHeaderBackground = ContextCompat.getColor(appContext, ColorIds.g_card_header_background);
            // A launcher icon of 0 means this palette names no icon resource, and callers see 0
            // from getLauncherIcon.
            this.launcherIcon = 0;
            this.darkTheme = true;
            // Highlight here reuses the layout background set at the top of this branch, and
            // actionColor below copies it again.
            this.highlightColor = layoutBackground;
            this.drawerColor = buttonColor;
            this.alphaA = 200;
            this.disabledColor = Color.parseColor("#FFCCCCCC");
            this.alphaB = 200;
            this.alphaC = 200;
            this.bottomBarColor = barColor;
            this.alphaD = 200;
            this.actionColor = highlightColor;
            this.stopwatchLayoutColor = ContextCompat.getColor(appContext, ColorIds.g_stopwatch_layout);
        } else if(themeID == 3){
            this.layoutBackground = ContextCompat.getColor(appContext, ColorIds.bg_layoutbackground);
            this.textColorPrimary = ContextCompat.getColor(appContext, ColorIds.bg_textcolor_primary);
            this.textColorSecondary = ContextCompat.getColor(appContext, ColorIds.bg_textcolor_secondary);
            this.buttonColor = ContextCompat.getColor(appContext, ColorIds.bg_buttoncolor);
            this.cardBackground = ContextCompat.getColor(appContext, ColorIds.bg_cardbackground);
            this.cardInnerBackground = ContextCompat.getColor(appContext, ColorIds.bg_card_i_background);
            this.translucentTextColor = withAlpha(100, textColorPrimary);
            this.barColor = ContextCompat.getColor(appContext, ColorIds.bg_barcolor);
            this.textShadow = ContextCompat.getColor(appContext, ColorIds.bg_textshadow);
            this.statusBarColor = ContextCompat.getColor(appContext, ColorIds.bg_statusbarcolor);
            this.appBarColor = ContextCompat.getColor(appContext, ColorIds.bg_appbarcolor);
            this.tintColor = textColorPrimary;
            this.accentColor = textColorPrimary;
            this.gradientStart = ContextCompat.getColor(appContext, ColorIds.bg_start_gradient);
            this.gradientEnd = ContextCompat.getColor(appContext, ColorIds.bg_end_gradient);
            this.gradientStartAlt = ContextCompat.getColor(appContext, ColorIds.bg_start_gradient);
            this.gradientEndAlt = ContextCompat.getColor(appContext, ColorIds.bg_end_gradient);
            this.fabColor = ContextCompat.getColor(appContext, ColorIds.fab_color);
            this.launcherIcon = Drawables.ic_launcher_b;
            this.darkTheme = true;
            // Palettes 3, 4, 5, 6 and 8 use gradientEnd for both the highlight and the drawer, and
            // buttonColor for actionColor.
            this.highlightColor = gradientEnd;
            this.drawerColor = gradientEnd;
            this.alphaA = 200;
            this.disabledColor = Color.parseColor("#FFBBBBBB");
            this.alphaB = 200;
            this.alphaC = 170;
            this.bottomBarColor = barColor;
            this.alphaD = 200;
            this.actionColor = buttonColor;
            this.cardHeaderBackground = ContextCompat.getColor(appContext, ColorIds.bg_card_header_background);
            this.stopwatchLayoutColor = ContextCompat.getColor(appContext, ColorIds.bg_stopwatch_layout);
        } else if(themeID == 4){
            this.layoutBackground = ContextCompat.getColor(appContext, ColorIds.br_layoutbackground);
            this.textColorPrimary = ContextCompat.getColor(appContext, ColorIds.br_textcolor_primary);
            this.textColorSecondary = ContextCompat.getColor(appContext, ColorIds.br_textcolor_secondary);
            this.buttonColor = ContextCompat.getColor(appContext, ColorIds.br_buttoncolor);
            this.cardBackground = ContextCompat.getColor(appContext, ColorIds.br_cardbackground);
            this.cardInnerBackground = ContextCompat.getColor(appContext, ColorIds.br_card_i_background);
            this.translucentTextColor = withAlpha(100, textColorPrimary);
            this.barColor = ContextCompat.getColor(appContext, ColorIds.br_barcolor);
            this.textShadow = ContextCompat.getColor(appContext, ColorIds.br_textshadow);
            this.statusBarColor = ContextCompat.getColor(appContext, ColorIds.br_statusbarcolor);
            this.appBarColor = ContextCompat.getColor(appContext, ColorIds.br_appbarcolor);
            this.tintColor = textColorPrimary;
            this.accentColor = textColorPrimary;
            this.gradientStart = ContextCompat.getColor(appContext, ColorIds.br_start_gradient);
            this.gradientEnd = ContextCompat.getColor(appContext, ColorIds.br_end_gradient);
            this.gradientStartAlt = ContextCompat.getColor(appContext, ColorIds.br_start_gradient);
            this.gradientEndAlt = ContextCompat.getColor(appContext, ColorIds.br_end_gradient);
            this.fabColor = ContextCompat.getColor(appContext, ColorIds.fab_color);
            this.launcherIcon = Drawables.ic_launcher_b;
            this.darkTheme = true;
            this.highlightColor = gradientEnd;
            this.drawerColor = gradientEnd;
            this.alphaA = 200;
            this.disabledColor = Color.parseColor("#FFBBBBBB");
            this.alphaB = 200;
            this.alphaC = 170;
            this.bottomBarColor = barColor;
            this.alphaD = 200;
            this.actionColor = buttonColor;
            this.cardHeaderBackground = ContextCompat.getColor(appContext, ColorIds.br_card_header_background);
            this.stopwatchLayoutColor = ContextCompat.getColor(appContext, ColorIds.br_stopwatch_layout);
        } else if(themeID == 5){
            this.layoutBackground = ContextCompat.getColor(appContext, ColorIds.o_layoutbackground);
            this.textColorPrimary = ContextCompat.getColor(appContext, ColorIds.o_textcolor_primary);
            this.textColorSecondary = ContextCompat.getColor(appContext, ColorIds.o_textcolor_secondary);
            this.buttonColor = ContextCompat.getColor(appContext, ColorIds.o_buttoncolor);
            this.cardBackground = ContextCompat.getColor(appContext, ColorIds.o_cardbackground);
            this.cardInnerBackground = ContextCompat.getColor(appContext, ColorIds.o_card_i_background);
            this.translucentTextColor = withAlpha(100, textColorPrimary);
            this.barColor = ContextCompat.getColor(appContext, ColorIds.o_barcolor);
            this.textShadow = ContextCompat.getColor(appContext, ColorIds.o_textshadow);
            this.statusBarColor = ContextCompat.getColor(appContext, ColorIds.o_statusbarcolor);
            this.appBarColor = ContextCompat.getColor(appContext, ColorIds.o_appbarcolor);
            this.tintColor = textColorPrimary;
            this.accentColor = textColorPrimary;
            this.gradientStart = ContextCompat.getColor(appContext, ColorIds.o_start_gradient);
            this.gradientEnd = ContextCompat.getColor(appContext, ColorIds.o_end_gradient);
            this.gradientStartAlt = ContextCompat.getColor(appContext, ColorIds.o_start_gradient);
            this.gradientEndAlt = ContextCompat.getColor(appContext, ColorIds.o_end_gradient);
            this.fabColor = ContextCompat.getColor(appContext, ColorIds.fab_color);
            this.launcherIcon = Drawables.ic_launcher_b;
            this.darkTheme = true;
            this.highlightColor = gradientEnd;
            this.drawerColor = gradientEnd;
            this.alphaA = 200;
            this.disabledColor = Color.parseColor("#FFBBBBBB");
            this.alphaB = 200;
            this.alphaC = 170;
            this.bottomBarColor = barColor;
            this.alphaD = 200;
            this.actionColor = buttonColor;
            this.cardHeaderBackground = ContextCompat.getColor(appContext, ColorIds.o_card_header_background);
            this.stopwatchLayoutColor = ContextCompat.getColor(appContext, ColorIds.o_stopwatch_layout);
        } else if(themeID == 6){
            this.layoutBackground = ContextCompat.getColor(appContext, ColorIds.t_layoutbackground);
            this.textColorPrimary = ContextCompat.getColor(appContext, ColorIds.t_textcolor_primary);
            this.textColorSecondary = ContextCompat.getColor(appContext, ColorIds.t_textcolor_secondary);
            this.buttonColor = ContextCompat.getColor(appContext, ColorIds.t_buttoncolor);
            this.cardBackground = ContextCompat.getColor(appContext, ColorIds.t_cardbackground);
            this.cardInnerBackground = ContextCompat.getColor(appContext, ColorIds.t_card_i_background);
            this.translucentTextColor = withAlpha(100, textColorPrimary);
            this.barColor = ContextCompat.getColor(appContext, ColorIds.t_barcolor);
            this.textShadow = ContextCompat.getColor(appContext, ColorIds.t_textshadow);
            this.statusBarColor = ContextCompat.getColor(appContext, ColorIds.t_statusbarcolor);
            this.appBarColor = ContextCompat.getColor(appContext, ColorIds.t_appbarcolor);
            this.tintColor = textColorPrimary;
            this.accentColor = textColorPrimary;
            this.gradientStart = ContextCompat.getColor(appContext, ColorIds.t_start_gradient);
            this.gradientEnd = ContextCompat.getColor(appContext, ColorIds.t_end_gradient);
            this.gradientStartAlt = ContextCompat.getColor(appContext, ColorIds.t_start_gradient);
            this.gradientEndAlt = ContextCompat.getColor(appContext, ColorIds.t_end_gradient);
            this.fabColor = ContextCompat.getColor(appContext, ColorIds.fab_color);
            this.launcherIcon = Drawables.ic_launcher_b;
            this.darkTheme = true;
            this.highlightColor = gradientEnd;
            this.drawerColor = gradientEnd;
            this.alphaA = 200;
            this.disabledColor = Color.parseColor("#FFBBBBBB");
            this.alphaB = 200;
            this.alphaC = 170;
            this.bottomBarColor = barColor;
            this.alphaD = 200;
            this.actionColor = buttonColor;
            this.cardHeaderBackground = ContextCompat.getColor(appContext, ColorIds.t_card_header_background);
            this.stopwatchLayoutColor = ContextCompat.getColor(appContext, ColorIds.t_stopwatch_layout);
        } else if(themeID == 7){
            this.layoutBackground = ContextCompat.getColor(appContext, ColorIds.p_layoutbackground);
            this.textColorPrimary = ContextCompat.getColor(appContext, ColorIds.p_textcolor_primary);
            this.textColorSecondary = ContextCompat.getColor(appContext, ColorIds.p_textcolor_secondary);
            this.buttonColor = ContextCompat.getColor(appContext, ColorIds.p_buttoncolor);
            this.cardBackground = ContextCompat.getColor(appContext, ColorIds.p_cardbackground);
            this.cardInnerBackground = ContextCompat.getColor(appContext, ColorIds.p_card_i_background);
            // Palette 7 is the only one using alpha 200 for translucent text. For example,
            // 0xFF202020 becomes 0xC8202020.
            this.translucentTextColor = withAlpha(200, textColorPrimary);
            this.barColor = ContextCompat.getColor(appContext, ColorIds.p_barcolor);
            this.textShadow = ContextCompat.getColor(appContext, ColorIds.p_textshadow);
            this.statusBarColor = ContextCompat.getColor(appContext, ColorIds.p_statusbarcolor);
            this.appBarColor = ContextCompat.getColor(appContext, ColorIds.p_appbarcolor);
            this.tintColor = textColorPrimary;
            // Palette 7 is the only one whose accent is the card background instead of the primary
            // text color.
            this.accentColor = cardBackground;
            this.gradientStart = ContextCompat.getColor(appContext, ColorIds.p_start_gradient);
            this.gradientEnd = ContextCompat.getColor(appContext, ColorIds.p_end_gradient);
            this.gradientStartAlt = ContextCompat.getColor(appContext, ColorIds.p_start_gradient);
            this.gradientEndAlt = ContextCompat.getColor(appContext, ColorIds.p_end_gradient);
            this.fabColor = ContextCompat.getColor(appContext, ColorIds.fab_color);
            this.cardHeaderBackground =  ContextCompat.getColor(appContext, ColorIds.p_card_header_background);
            this.launcherIcon = 0;
            this.darkTheme = true;
            // Highlight and drawer both copy the app bar color loaded a few lines above, and
            // actionColor then copies the highlight.
            this.highlightColor = appBarColor;
            this.drawerColor = appBarColor;
            this.alphaA = 200;
            this.disabledColor = Color.parseColor("#FFCCCCCC");
            this.alphaB = 200;
            this.alphaC = 200;
            this.bottomBarColor = barColor;
            this.alphaD = 100;
            this.actionColor = highlightColor;
            this.stopwatchLayoutColor = ContextCompat.getColor(appContext, ColorIds.p_stopwatch_layout);
        } else if(themeID == 8){
            this.layoutBackground = ContextCompat.getColor(appContext, ColorIds.lm_layoutbackground);
            this.textColorPrimary = ContextCompat.getColor(appContext, ColorIds.lm_textcolor_primary);
            this.textColorSecondary = ContextCompat.getColor(appContext, ColorIds.lm_textcolor_secondary);
            this.buttonColor = ContextCompat.getColor(appContext, ColorIds.lm_buttoncolor);
            this.cardBackground = ContextCompat.getColor(appContext, ColorIds.lm_cardbackground);
            this.cardInnerBackground = ContextCompat.getColor(appContext, ColorIds.lm_card_i_background);
            this.translucentTextColor = withAlpha(100, textColorPrimary);
            this.barColor = ContextCompat.getColor(appContext, ColorIds.lm_barcolor);
            this.textShadow = ContextCompat.getColor(appContext, ColorIds.lm_textshadow);
            this.statusBarColor = ContextCompat.getColor(appContext, ColorIds.lm_statusbarcolor);
            this.appBarColor = ContextCompat.getColor(appContext, ColorIds.lm_appbarcolor);
            this.tintColor = textColorPrimary;
            this.accentColor = textColorPrimary;
            this.gradientStart = ContextCompat.getColor(appContext, ColorIds.lm_start_gradient);
            this.gradientEnd = ContextCompat.getColor(appContext, ColorIds.lm_end_gradient);
            this.gradientStartAlt = ContextCompat.getColor(appContext, ColorIds.lm_start_gradient);
            this.gradientEndAlt = ContextCompat.getColor(appContext, ColorIds.lm_end_gradient);
            this.fabColor = ContextCompat.getColor(appContext, ColorIds.fab_color);
            this.launcherIcon = 0;
            this.darkTheme = true;
            this.highlightColor = gradientEnd;
            this.drawerColor = gradientEnd;
            this.alphaA = 200;
            this.disabledColor = Color.parseColor("#FFBBBBBB");
            this.alphaB = 200;
            this.alphaC = 170;
            this.bottomBarColor = barColor;
            this.alphaD = 200;
            this.actionColor = buttonColor;
            this.cardHeaderBackground = ContextCompat.getColor(appContext, ColorIds.lm_card_header_background);
            this.stopwatchLayoutColor = ContextCompat.getColor(appContext, ColorIds.lm_stopwatch_layout);

        }
        // Runs after whichever branch matched. If themeID is outside 0 to 8, this is the only
        // assignment, and all other fields keep their previous values.
        cardTextColor = textColorPrimary;
    }

    /**
     * This keeps the red, green and blue of color and replaces only its alpha. alpha is expected
     * in 0 to 255. For example, alpha 100 on 0xFF112233 gives 0x64112233.
     */
    private static int withAlpha(int alpha, int color) {
        return Color.argb(alpha, Color.red(color), Color.green(color),
                Color.blue(color));
    }

    /**
     * Status bar coloring needs API 21 or later. On older devices this does nothing. The alpha
     * replaces the alpha of the theme's status bar color, using the same 0 to 255 range as
     * withAlpha.
     */
    public void applyStatusBarColor(AppCompatActivity context, int alpha){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = context.getWindow();
            // Window.setStatusBarColor only takes effect while this flag is set, so it is added
            // before the color.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(withAlpha(alpha, getStatusBarColor()));
        }
    }

    /**
     * Same steps as applyStatusBarColor, but it keeps the status bar color's own alpha instead of
     * replacing it.
     */
    public void applyStatusBar(AppCompatActivity context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = context.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getStatusBarColor());
        }
    }

    /**
     * Uses the app bar color as the background, primary text color for the title and a tinted back
     * arrow. The context argument is not read.
     */
    public void styleActionBar(ActionBar actionBar, Context context){
        actionBar.setBackgroundDrawable(new ColorDrawable(getAppBarColor()));
        // The title is wrapped in a SpannableString so one ForegroundColorSpan can color it from
        // index 0 to its full length. setTitle then replaces the plain title.
        Spannable text = new SpannableString(actionBar.getTitle());
        text.setSpan(new ForegroundColorSpan(getTextColorPrimary()), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        actionBar.setTitle(text);
        // Goes through getIconDrawable, so the arrow takes the current palette's tintColor.
        actionBar.setHomeAsUpIndicator(getIconDrawable(Drawables.ic_action_navigation_arrow_back));
    }

    /**
     * Same status bar steps as applyStatusBar, for a PreferenceActivity instead of an
     * AppCompatActivity.
     */
    public void applyPreferenceStatusBar(PreferenceActivity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = context.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getStatusBarColor());
        }
    }

    /**
     * Loads the resource through appContext, so it depends on getInstance having run. It applies
     * tintColor from the last applyTheme, so icons fetched before a theme change keep the old
     * tint.
     */
    public Drawable getIconDrawable(int id){
        Drawable drawable =  ResourcesCompat.getDrawable(appContext.getResources(), id, null);
        // DrawableCompat.wrap lets setTint work on API levels before 21. The wrapped drawable is
        // what gets returned.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, tintColor);
        return drawable;
    }

    /**
     * Same loading and wrapping as getIconDrawable, but uses the caller's color instead of the
     * theme's tintColor.
     */
    public Drawable getTintedDrawable(int id, int color){
        Drawable drawable =  ResourcesCompat.getDrawable(appContext.getResources(), id, null);
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }
}
