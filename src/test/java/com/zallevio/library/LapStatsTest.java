package com.zallevio.library;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lap statistics: the screen and the rules of LapStats.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LapStatsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeFormatter formatter = new TimeFormatter();

    /** Laps as (lap time, cumulative time), as the service records them. */
    private static ArrayList<LapItem> laps(long... times) {
        ArrayList<LapItem> laps = new ArrayList<LapItem>();
        long total = 0;
        for (long time : times)
            laps.add(new LapItem(time, total += time));
        return laps;
    }

    private ActivityLapInfo open(ArrayList<LapItem> laps) {
        Intent intent = new Intent(app, ActivityLapInfo.class).putParcelableArrayListExtra(ActivityLapInfo.LAPS_KEY, laps);
        return Robolectric.buildActivity(ActivityLapInfo.class, intent).setup().get();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** Every text under the view lies inside the screen and is as wide as its content. */
    private static void assertShowsWhole(View view, int screenWidth) {
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                assertShowsWhole(((ViewGroup) view).getChildAt(i), screenWidth);
        if (!(view instanceof TextView) || !view.isShown())
            return;
        TextView text = (TextView) view;
        int[] place = new int[2];
        text.getLocationInWindow(place);
        assertTrue(text.getText() + " ends past the screen", place[0] + text.getWidth() <= screenWidth);
        float needed = text.getPaint().measureText(text.getText().toString());
        assertTrue(text.getText() + " is cut", needed <= text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void screenShowsBestWorstAverageAndMedianCardsAndTogglesTheScale() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_third_row", true).commit();
        ActivityLapInfo activity = open(laps(3000, 2000, 4000));
        TableLayout table = activity.findViewById(AppResources.Ids.lap_stats_table);
        assertEquals(4, table.getChildCount());

        View best = table.getChildAt(0), worst = table.getChildAt(1);
        assertEquals(app.getString(AppResources.StringResources.best_lap_text), text(best, AppResources.Ids.lap_list_label_text));
        assertEquals("2", text(best, AppResources.Ids.lap_lapno).trim().replace("0", ""));
        assertEquals(formatter.formatWithTenths(2000), text(best, AppResources.Ids.lap_list_elapsed_time));
        assertEquals(formatter.formatWithTenths(5000), text(best, AppResources.Ids.lap_list_total_time));
        assertEquals("3", text(worst, AppResources.Ids.lap_lapno).trim().replace("0", ""));
        // row three is the difference from the best lap, as a magnitude with its sign
        assertEquals(formatter.formatWithTenths(2000), text(worst, AppResources.Ids.lap_list_third));
        assertEquals("-", text(worst, AppResources.Ids.third_row_indicator));
        assertEquals(View.VISIBLE, worst.findViewById(AppResources.Ids.lap_list_row_third).getVisibility());
        assertEquals(View.GONE, worst.findViewById(AppResources.Ids.lap_list_row_fourth).getVisibility());
        assertEquals(formatter.formatWithTenths(3000), text(table.getChildAt(2), AppResources.Ids.lap_field_value_text));
        assertShowsWhole(table, activity.getWindow().getDecorView().getWidth());

        LapStatsFragment fragment = (LapStatsFragment) activity.getSupportFragmentManager()
                .findFragmentById(AppResources.Ids.lap_stats_container);
        View screen = activity.getWindow().getDecorView();
        // the plot makes its paints on its first draw, before the user can touch the toolbar
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        MenuItem scale = shadowOf(activity).getOptionsMenu().findItem(1);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, scale);
        assertEquals(ListPlot.ScaleMode.normal, fragment.getScaleMode());
        assertEquals(AppResources.Drawables.ic_action_scale_norm, fragment.getScaleIcon());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, scale);
        assertEquals(ListPlot.ScaleMode.logaritmic, fragment.getScaleMode());

        TableLayout empty = open(laps()).findViewById(AppResources.Ids.lap_stats_table);
        assertEquals(2, empty.getChildCount());
        assertEquals(formatter.formatWithTenths(0), text(empty.getChildAt(0), AppResources.Ids.lap_field_value_text));
    }

    @Test
    public void statsFindBestWorstAverageMedianAndDifferences() {
        LapStats odd = new LapStats(laps(5000, 2000, 9000, 2000, 4000), app);
        assertEquals(2, odd.bestLap.getIndex());
        assertEquals(3, odd.worstLap.getIndex());
        assertEquals(4400, odd.getAverage());
        assertEquals(4000, odd.getMedian());
        assertEquals(5000, odd.getLapTime(0));
        assertEquals(18000, odd.getLapSplit(3));
        assertEquals(3000, odd.diffFromBest(0));
        assertEquals(-4000, odd.diffFromWorst(0));
        assertEquals(600, odd.diffFromAverage(0));
        assertEquals(1000, odd.diffFromMedian(0));

        LapStats even = new LapStats(laps(1000, 7000, 3000, 4000), app);
        assertEquals(3500, even.getMedian());
        assertEquals(3750, even.getAverage());

        RowConfig rows = new RowConfig(app);
        assertEquals(RowConfig.Trend.plus, rows.getRowTrend(5, even, 0));
        assertEquals(RowConfig.Trend.minus, rows.getRowTrend(4, even, 1));
        assertEquals(RowConfig.Trend.none, rows.getRowTrend(2, even, 0));

        LapStats none = new LapStats(laps(), app);
        assertNull(none.bestLap);
        assertNull(none.worstLap);
        assertEquals(Arrays.asList(0L, 0L), Arrays.asList(none.getAverage(), none.getMedian()));
    }
}
