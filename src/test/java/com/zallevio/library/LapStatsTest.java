/*
 * Checks lap statistics at four levels: the stats screen opened from an intent of laps, live
 * updates through the fragment, the bar plot drawn onto a recording canvas, and the LapStats
 * arithmetic. The laps helper builds LapItem lists with running totals, and open hands them to
 * ActivityLapInfo so card texts can be read by view id. The plot test first draws for real so the
 * plot creates its paints. It then swaps in a Drawn canvas and redraws, capturing bar rectangles,
 * grid lines and label positions, which it feeds back as touches and layout checks.
 */
package com.zallevio.library;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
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
        // The second value of each lap is the running total, so laps(3000, 2000, 4000) gives
        // (3000, 3000), (2000, 5000) and (4000, 9000); with no arguments the list is empty.
        ArrayList<LapItem> laps = new ArrayList<LapItem>();
        long total = 0;
        for (long time : times)
            laps.add(new LapItem(time, total += time));
        return laps;
    }

    private ActivityLapInfo open(ArrayList<LapItem> laps) {
        // The laps travel as a parcelable list under LAPS_KEY, and setup() drives the activity
        // through create, start and resume so its views exist before the test reads them.
        Intent intent = new Intent(app, ActivityLapInfo.class).putParcelableArrayListExtra(ActivityLapInfo.LAPS_KEY, laps);
        return Robolectric.buildActivity(ActivityLapInfo.class, intent).setup().get();
    }

    private static String text(View card, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** Every text under the view lies inside the screen and is as wide as its content. */
    private static void assertShowsWhole(View view, int screenWidth) {
        // Children are checked first and recursively, so the whole subtree is covered, not only
        // direct texts.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                assertShowsWhole(((ViewGroup) view).getChildAt(i), screenWidth);
        // Hidden and non-text views are skipped, so a row set to GONE cannot fail the width
        // checks.
        if (!(view instanceof TextView) || !view.isShown())
            return;
        TextView text = (TextView) view;
        int[] place = new int[2];
        text.getLocationInWindow(place);
        // The left edge is in window coordinates, so the right edge must not pass the decor width
        // given as screenWidth.
        assertTrue(text.getText() + " ends past the screen", place[0] + text.getWidth() <= screenWidth);
        float needed = text.getPaint().measureText(text.getText().toString());
        // The text's own paint measures the string, and total padding includes compound drawables,
        // so this fails when the content would be clipped or ellipsized.
        assertTrue(text.getText() + " is cut", needed <= text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void screenShowsBestWorstAverageAndMedianCardsAndTogglesTheScale() {
        // Set before the activity opens so the cards are built with the third row; the fourth row
        // is never switched on, which the GONE check below relies on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_third_row", true).commit();
        ActivityLapInfo activity = open(laps(3000, 2000, 4000));
        TableLayout table = activity.findViewById(AppResources.Ids.lap_stats_table);
        // Three laps give four cards; for 3000, 2000 and 4000 the mean is 9000 / 3 = 3000 and the
        // middle value is also 3000.
        assertEquals(4, table.getChildCount());

        View best = table.getChildAt(0), worst = table.getChildAt(1);
        assertEquals(app.getString(AppResources.StringResources.best_lap_text), text(best, AppResources.Ids.lap_list_label_text));
        // Removing zeros drops any padding of the lap number, so the second lap compares as 2.
        assertEquals("2", text(best, AppResources.Ids.lap_lapno).trim().replace("0", ""));
        assertEquals(formatter.formatWithHundredths(2000), text(best, AppResources.Ids.lap_list_elapsed_time));
        // The best lap is the second, so its total is 3000 + 2000 = 5000.
        assertEquals(formatter.formatWithHundredths(5000), text(best, AppResources.Ids.lap_list_total_time));
        assertEquals("3", text(worst, AppResources.Ids.lap_lapno).trim().replace("0", ""));
        // row three is the difference from the best lap, as a magnitude with its sign
        assertEquals(formatter.formatWithHundredths(2000), text(worst, AppResources.Ids.lap_list_third));
        assertEquals("-", text(worst, AppResources.Ids.third_row_indicator));
        assertEquals(View.VISIBLE, worst.findViewById(AppResources.Ids.lap_list_row_third).getVisibility());
        assertEquals(View.GONE, worst.findViewById(AppResources.Ids.lap_list_row_fourth).getVisibility());
        // The card at index 2 holds a single value, 3000, which both the mean and the middle lap
        // give for these laps.
        assertEquals(formatter.formatWithHundredths(3000), text(table.getChildAt(2), AppResources.Ids.lap_field_value_text));
        // The decor width serves as the screen width: 360 dp at xhdpi, twice the dp, is 720
        // pixels.
        assertShowsWhole(table, activity.getWindow().getDecorView().getWidth());

        LapStatsFragment fragment = (LapStatsFragment) activity.getSupportFragmentManager()
                .findFragmentById(AppResources.Ids.lap_stats_container);
        View screen = activity.getWindow().getDecorView();
        // the plot makes its paints on its first draw, before the user can touch the toolbar
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // The scale toggle is found in the options menu by item id 1 and selected through
        // onMenuItemSelected, as a tap would.
        MenuItem scale = shadowOf(activity).getOptionsMenu().findItem(1);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, scale);
        // Each selection flips the mode: the first turns it to normal with its icon, the second
        // back to logaritmic.
        assertEquals(ListPlot.ScaleMode.normal, fragment.getScaleMode());
        assertEquals(AppResources.Drawables.ic_action_scale_norm, fragment.getScaleIcon());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, scale);
        assertEquals(ListPlot.ScaleMode.logaritmic, fragment.getScaleMode());

        // With no laps only two cards remain, and the first shows zero, matching the 0 that
        // LapStats returns for average and median of an empty list.
        TableLayout empty = open(laps()).findViewById(AppResources.Ids.lap_stats_table);
        assertEquals(2, empty.getChildCount());
        assertEquals(formatter.formatWithHundredths(0), text(empty.getChildAt(0), AppResources.Ids.lap_field_value_text));
    }

    @Test
    public void cardsFollowLapsAddedAfterTheScreenOpened() {
        ActivityLapInfo activity = open(laps(3000, 2000));
        // The lap goes straight into the activity's list, with total 3000 + 2000 + 1000 = 6000,
        // and the fragment is notified through onLapsChanged before the cards are read.
        activity.getLaps().add(new LapItem(1000, 6000));
        ((LapStatsFragment) activity.getSupportFragmentManager().findFragmentById(AppResources.Ids.lap_stats_container)).onLapsChanged(2, 3);
        TableLayout table = activity.findViewById(AppResources.Ids.lap_stats_table);
        // The new 1000 ms lap becomes best, and index 2 now shows 6000 / 3 = 2000.
        assertEquals("3", text(table.getChildAt(0), AppResources.Ids.lap_lapno).trim().replace("0", ""));
        assertEquals(formatter.formatWithHundredths(2000), text(table.getChildAt(2), AppResources.Ids.lap_field_value_text));
    }

    /** Keeps the bars, the horizontal lines and the middles of the texts that a plot draws. */
    private static class Drawn extends Canvas {
        /**
         * Rectangles are kept only when drawn with the plot's bar paint, compared by identity;
         * rectangles in any other paint are ignored.
         */
        final ArrayList<RectF> bars = new ArrayList<RectF>();
        /**
         * lines holds the y of horizontal lines only; texts holds each label's baseline y minus
         * half its bounds height, roughly its vertical middle.
         */
        final ArrayList<Float> lines = new ArrayList<Float>(), texts = new ArrayList<Float>();
        private final Paint barPaint;

        Drawn(ListPlot plot) {
            // The backing bitmap has the same 400 by 300 size the plot is laid out to.
            super(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
            // Read at construction, so the plot must already have drawn once and created its
            // paints.
            barPaint = plot.barPaint;
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            if (paint == barPaint)
                bars.add(new RectF(left, top, right, bottom));
        }

        @Override
        public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
            // Equal start and end y marks a horizontal line; vertical and sloped lines are
            // dropped.
            if (y0 == y1)
                lines.add(y0);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            texts.add(y - bounds.height() / 2f);
        }
    }

    private static Drawn draw(ListPlot plot, float... values) {
        ArrayList<ListPlot.DataPoint> items = new ArrayList<ListPlot.DataPoint>();
        for (float value : values)
            items.add(new ListPlot.DataPoint(value, 1.0f, Color.BLUE));
        plot.setItems(items);
        plot.layout(0, 0, 400, 300);
        // A real draw comes first so the plot creates its paints; only then is the recorder built,
        // put into myCanvas and drawContent run again to capture the calls.
        plot.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        Drawn drawn = new Drawn(plot);
        plot.myCanvas = drawn;
        plot.drawContent();
        return drawn;
    }

    @Test
    public void plotTouchesSelectTheDrawnBarsAndAxisLabelsSitOnTheGrid() {
        ListPlot plot = new ListPlot(app, null);
        final int[] selected = new int[1];
        // The listener writes the touched index into a one-element array, since a lambda cannot
        // assign a local variable.
        plot.setOnListPlotListener(n -> selected[0] = n);
        for (ListPlot.ScaleMode mode : ListPlot.ScaleMode.values()) {
            plot.setScaleMode(mode);
            Drawn drawn = draw(plot, 10, 1000);
            for (int i = 0; i < drawn.bars.size(); i++) {
                // Reset before each touch so an index left from the previous bar cannot pass the
                // check.
                selected[0] = -1;
                plot.onTouch(plot, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, drawn.bars.get(i).centerX(), drawn.bars.get(i).centerY(), 0));
                assertEquals(mode + " bar " + i, i, selected[0]);
            }
        }
        // all values at most 1: the log bars still have a place
        for (RectF bar : draw(plot, 1, 0.5f).bars)
            assertTrue(bar.toString(), Float.isFinite(bar.top));

        plot.setScaleMode(ListPlot.ScaleMode.normal);
        plot.setAxisYDrawable(true);
        Drawn axis = draw(plot, 10, 1000);
        for (float label : axis.texts)
            if (label < 270)
                assertTrue("label at " + label + ", lines at " + axis.lines, nearOne(axis.lines, label));
    }

    private static boolean nearOne(ArrayList<Float> lines, float y) {
        // Returns at the first line within 1 pixel; an empty list gives false.
        for (float line : lines)
            if (Math.abs(line - y) <= 1)
                return true;
        return false;
    }

    @Test
    public void statsFindBestWorstAverageMedianAndDifferences() {
        // The best time 2000 occurs twice and the expected index is 2, the first of them counted
        // from 1, while the worst, 9000, is lap 3.
        LapStats odd = new LapStats(laps(5000, 2000, 9000, 2000, 4000), app);
        assertEquals(2, odd.bestLap.getIndex());
        assertEquals(3, odd.worstLap.getIndex());
        // 22000 / 5 = 4400; sorted 2000, 2000, 4000, 5000, 9000 gives median 4000.
        assertEquals(4400, odd.getAverage());
        assertEquals(4000, odd.getMedian());
        // getLapTime and getLapSplit take zero-based positions: the split at position 3 is 5000 +
        // 2000 + 9000 + 2000 = 18000.
        assertEquals(5000, odd.getLapTime(0));
        assertEquals(18000, odd.getLapSplit(3));
        // Differences are lap minus reference for the 5000 lap: 5000 - 2000, 5000 - 9000, 5000 -
        // 4400 and 5000 - 4000.
        assertEquals(3000, odd.diffFromBest(0));
        assertEquals(-4000, odd.diffFromWorst(0));
        assertEquals(600, odd.diffFromAverage(0));
        assertEquals(1000, odd.diffFromMedian(0));

        LapStats even = new LapStats(laps(1000, 7000, 3000, 4000), app);
        // Even count: sorted 1000, 3000, 4000, 7000 gives (3000 + 4000) / 2 = 3500, and 15000 / 4
        // = 3750.
        assertEquals(3500, even.getMedian());
        assertEquals(3750, even.getAverage());

        RowConfig rows = new RowConfig(app);
        // getRowTrend takes a row kind, the stats and a lap position; positions 0 and 1 are the
        // laps 1000 and 7000.
        assertEquals(RowConfig.Trend.plus, rows.getRowTrend(5, even, 0));
        assertEquals(RowConfig.Trend.minus, rows.getRowTrend(4, even, 1));
        assertEquals(RowConfig.Trend.none, rows.getRowTrend(2, even, 0));

        LapStats none = new LapStats(laps(), app);
        assertNull(none.bestLap);
        assertNull(none.worstLap);
        // Compared as lists of Long, so the 0L literals matter: an Integer 0 would not equal a
        // Long 0.
        assertEquals(Arrays.asList(0L, 0L), Arrays.asList(none.getAverage(), none.getMedian()));
    }
}
