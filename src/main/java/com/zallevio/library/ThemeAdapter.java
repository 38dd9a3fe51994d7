/*
 * Supplies a fixed list of four theme swatches for a list or grid, each an ImageView of fixed
 * height painted with one theme's background colour. getView reuses the given view when there is
 * one and only changes its background.
 */
package com.zallevio.library;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ThemeAdapter extends BaseAdapter {
    protected Context context;
    protected boolean showLocks = true;
    /**
     * Only the length is read, giving getCount its value of 4.
     */
    private Integer[] indices = {
            0,
            1,
            2,
            3
    };
    public ThemeAdapter(Context context, boolean newUser) {
        this.context = context;
        showLocks = newUser;
    }

    @Override
    public int getCount() {
        return  indices.length;
    }

    /**
     * Items carry no data and every id is 0, so callers identify a swatch by its position.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Positions outside 0 to 3 fall back to this same colour that position 0 uses.
        int backgroundColor = AppResources.ColorIds.b_layoutbackground;
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 150));
            // FIT_CENTER, unlike the CENTER_INSIDE used by LockedThemeAdapter, scales any drawable
            // up or down to fit the view.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(1, 1, 1, 1);
        } else {
            imageView = (ImageView) convertView;
        }

        switch (position){
            case 0:
                backgroundColor = AppResources.ColorIds.b_layoutbackground;
                break;
            case 1:
                backgroundColor = AppResources.ColorIds.g_layoutbackground;
                break;
            case 2:
                backgroundColor = AppResources.ColorIds.bg_layoutbackground;
                break;
            case 3:
                backgroundColor = AppResources.ColorIds.br_layoutbackground;
                break;

        }

        imageView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), backgroundColor, null));

        if(!showLocks){
            ThemeManager.getInstance(context);
        }

        return imageView;
    }
}
