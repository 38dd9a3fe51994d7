/*
 * Shows four theme swatches, one per list position, each an ImageView filled with a theme
 * background colour, and draws a white-tinted lock icon over those whose flag is false. It builds
 * on ThemeAdapter, which supplies the count of four and passes newUser on as showLocks. The four
 * flags are fixed in the constructor and read on each getView call.
 */
package com.zallevio.library;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

public class LockedThemeAdapter extends ThemeAdapter {

    /**
     * Indexed by list position 0 to 3 in getView; set once in the constructor and not changed
     * afterwards in the shown code.
     */
    boolean lockedFirst = false;
    boolean lockedSecond = false;
    boolean lockedThird = false;
    boolean lockedFourth = false;

    public LockedThemeAdapter(Context context, boolean newUser,
                              boolean lockedFirst,
                              boolean lockedSecond,
                              boolean lockedThird,
                              boolean lockedFourth) {
        super(context, newUser);

        // A new user gets all four flags true whatever the arguments, so for example newUser=true
        // with (false, false, false, false) still shows no lock on any swatch.
        if(newUser){
            this.lockedFirst = true;
            this.lockedSecond = true;
            this.lockedThird = true;
            this.lockedFourth = true;
        } else {
            this.lockedFirst = lockedFirst;
            this.lockedSecond = lockedSecond;
            this.lockedThird = lockedThird;
            this.lockedFourth = lockedFourth;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Default colour, kept only for a position outside 0 to 3; getCount returns 4, so the list
        // itself asks only for 0 to 3.
        int backgroundColor = AppResources.ColorIds.b_layoutbackground;
        if (convertView == null) {
            imageView = new ImageView(context);
            // Fixed 150 pixel row height across the full width; CENTER_INSIDE shrinks the lock
            // icon only if it is larger than the view and never enlarges it.
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 150));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setPadding(1, 1, 1, 1);
        } else {
            // A reused view drops the lock drawable it may have had; it is set again below.
            imageView = (ImageView) convertView;
            imageView.setImageDrawable(null);
        }


        switch (position){
            case 0:
                backgroundColor = AppResources.ColorIds.material_orange_A200;
                break;
            case 1:
                backgroundColor = AppResources.ColorIds.t_layoutbackground;
                break;
            case 2:
                backgroundColor = AppResources.ColorIds.p_layoutbackground;
                break;
            case 3:
                backgroundColor = AppResources.ColorIds.lm_layoutbackground;
                break;

        }

        // Converts the resource id chosen above into an ARGB colour before painting the
        // background.
        imageView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), backgroundColor, null));

        // A lock icon is drawn over every theme whose flag is false.
        ThemeManager themeManager = ThemeManager.getInstance(context);
        switch (position){
            case 0:
                if(!lockedFirst){
                    imageView.setImageDrawable(themeManager.getTintedDrawable(AppResources.Drawables.ic_action_lock, Color.WHITE));
                }
                break;
            case 1:
                if(!lockedSecond){
                    imageView.setImageDrawable(themeManager.getTintedDrawable(AppResources.Drawables.ic_action_lock, Color.WHITE));
                }
                break;
            case 2:
                if(!lockedThird){
                    imageView.setImageDrawable(themeManager.getTintedDrawable(AppResources.Drawables.ic_action_lock, Color.WHITE));
                }
                break;
            case 3:
                if(!lockedFourth){
                    imageView.setImageDrawable(themeManager.getTintedDrawable(AppResources.Drawables.ic_action_lock, Color.WHITE));
                }
                break;
        }

        return imageView;
    }
}
