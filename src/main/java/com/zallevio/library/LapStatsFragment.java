/*
 * Shows statistics for the laps of the hosting ActivityLapInfo: a plot with one point per lap
 * start time and a table of cards for the best lap, worst lap, average and median. onCreateView
 * takes the lap list, row config and scale mode from the activity, builds a LapStats summary and
 * calls refreshContent, which rebuilds both the plot and the table. onLapsChanged builds a new
 * summary over the same list and refreshes again. A menu item in group 101 switches the plot
 * between normal and logarithmic scale and swaps its icon. Card and text colours come from
 * ThemeManager, and text shadows are added only in the dark theme.
 */
package com.zallevio.library;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class LapStatsFragment extends Fragment {
	
	/**
	 * Assigned in onCreateView; refreshContent and toggleScaleMode both use it, so they need the
	 * view to exist first.
	 */
	private ListPlot plot;
	TextView chartDescription;
	
	/**
	 * One list reused for every refresh: refreshContent clears it and fills it again before
	 * handing it to the plot.
	 */
	private ArrayList<ListPlot.DataPoint> plotItems;

	
	TableLayout tl;
	/**
	 * The reference returned by the activity's getLaps; onLapsChanged reuses this reference and
	 * does not fetch the list again.
	 */
	private ArrayList<LapItem> laps;
	/**
	 * Summary built from laps; bestLap and worstLap may be null, so refreshContent checks them
	 * before building their cards.
	 */
	private LapStats statsSummary;
	/**
	 * Written before every lap number; since it is empty, labels start with a space, as in " 07".
	 */
	private String lapNumberPrefix = "";
	RowConfig rowConfig;
	TimeFormatter timeFormatter = new TimeFormatter();
	private LinearLayout mainLayout;
	private int textColor = Color.WHITE;
	/**
	 * This default applies only until onCreateView copies the activity's scaleMode.
	 */
	private ListPlot.ScaleMode scaleMode = ListPlot.ScaleMode.logaritmic;
	

	/**
	 * Kept so toggleScaleMode can change the icon after a switch.
	 */
	MenuItem scaleMenuItem = null;
	private boolean refreshPending = false;
			
	public LapStatsFragment (){
	
	}
		
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		

		super.onCreate(savedInstanceState);
		// Without this call the fragment would not receive onCreateOptionsMenu, and the scale item
		// would not appear.
		setHasOptionsMenu(true);
		lapNumberPrefix  = "";
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		int resource = getScaleIcon();
		// Group 101 and item id 1 must match the checks in onOptionsItemSelected and
		// toggleScaleMode, or a tap would not change the scale.
		scaleMenuItem = menu.add(101, 1, Menu.NONE, "");
		scaleMenuItem.setIcon(ThemeManager.getInstance(getContext()).getIconDrawable(resource));
		MenuItemCompat.setShowAsAction(scaleMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items from other groups go to the superclass untouched.
		if (item.getGroupId() != 101) {
			return super.onOptionsItemSelected(item);
		}
		return toggleScaleMode(item);
	}


	/**
	 * Returns the icon for the current mode; the starting value covers any mode that neither case
	 * matches.
	 */
	int getScaleIcon() {
		int resource = AppResources.Drawables.ic_action_scale_norm;
		switch (scaleMode) {
		case normal:
			resource = AppResources.Drawables.ic_action_scale_norm;
			break;
		case logaritmic:
			resource = AppResources.Drawables.ic_action_scale_log;
			break;
		}
		return resource;
	}


	/**
	 * Flips between the two modes, passes the new mode to the plot, rebuilds its buffer and then
	 * invalidates it, so the next draw uses the new scale. For example, normal becomes logaritmic
	 * and the icon becomes ic_action_scale_log. Returns true only for item id 1.
	 */
	boolean toggleScaleMode(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			switch (scaleMode) {
			case normal:
				scaleMode = ListPlot.ScaleMode.logaritmic;
				plot.setScaleMode(scaleMode);
				plot.rebuildBuffer();
				plot.invalidate();
				break;
			case logaritmic:
				scaleMode = ListPlot.ScaleMode.normal;
				plot.setScaleMode(scaleMode);
				plot.rebuildBuffer();
				plot.invalidate();

				break;
			default:
				break;
			}
			// Runs after the switch so the icon shows the mode that was just set.
			scaleMenuItem.setIcon(ThemeManager.getInstance(getContext())
					.getIconDrawable(getScaleIcon()));
			return true;
			
		default:
			break;
		}
		return false;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
				
		View layout;
		layout = inflater.inflate(AppResources.Layouts.lap_stats, container, false);
				
		mainLayout = (LinearLayout)layout.findViewById(AppResources.Ids.lap_main_layout);
		
		tl = (TableLayout) layout.findViewById(AppResources.Ids.lap_stats_table);
		plot = (ListPlot) layout.findViewById(AppResources.Ids.lap_plot_id);
		chartDescription = (TextView) layout.findViewById(AppResources.Ids.lap_stats_chart_desctiption);
		chartDescription.setText(AppResources.StringResources.lap_plot_header);
		
		// The host must be an ActivityLapInfo, or these casts throw ClassCastException.
		laps =((ActivityLapInfo) getActivity()).getLaps();
		rowConfig = ((ActivityLapInfo) getActivity()).getRowConfig();
		// statsSummary is built here and again in onLapsChanged, so the cards follow the list.
		statsSummary = new LapStats(laps, getActivity());
		
		plotItems = new ArrayList<>();
		// Read before refreshContent, which passes it to the plot.
		scaleMode = ((ActivityLapInfo)getActivity()).scaleMode;
		// The views must be looked up before the styling and refresh calls, which use mainLayout,
		// chartDescription, plot and tl.
		applyMainBackground();
		applyTextStyle();
		refreshContent();
		return layout;
		
	}

	/**
	 * Rebuilds the plot points and the table from laps and statsSummary, replacing what was there
	 * before.
	 */
	private void refreshContent() {
		plotItems.clear();
		// Transform laps to plot points
		for (LapItem item : laps) {
			// Each lap becomes a blue point at its start time with a fixed height of 1.0, so the
			// plot shows only where laps begin.
			plotItems.add(new ListPlot.DataPoint(item.getStartTime(), 1.0F, Color.BLUE));
		}
		plot.setItems(plotItems);
		plot.setScaleMode(scaleMode);
		plot.invalidate();
		
		// Clearing first means repeated refreshes do not add the cards twice.
		tl.removeAllViews();
		if (statsSummary.bestLap != null)
			tl.addView(buildLapRow(statsSummary.bestLap));
		if (statsSummary.worstLap != null)
			tl.addView(buildLapRow(statsSummary.worstLap));
		// The average and median cards are added on every refresh, even when the best and worst
		// cards are skipped.
		tl.addView(buildSummaryRow(statsSummary.getAverage(),
				getString(AppResources.StringResources.avarage_lap_value_text)));
		tl.addView(buildSummaryRow(statsSummary.getMedian(),
				getString(AppResources.StringResources.mediana_lap_value_text)));		
	}


	/**
	 * In the light theme a shadow radius of 0 removes the shadow; in the dark theme a 2px shadow,
	 * offset 2px down, is applied.
	 */
	private void applyTextStyle() {
		ThemeManager thm = ThemeManager.getInstance(getContext());
		textColor = thm.getTextColorPrimary();
		if (!thm.isDarkTheme()) {
			chartDescription.setShadowLayer(0, 0, 0, Color.BLACK);
		}
		else
		{
			chartDescription.setShadowLayer(2, 0, 2, thm.getTextShadow());
		}
		
		chartDescription.setTextColor(textColor);

	}


	/**
	 * Background only; text colours are set separately in applyTextStyle and the card builders.
	 */
	private void applyMainBackground() {
		ThemeManager thm = ThemeManager.getInstance(getContext());
		mainLayout.setBackgroundColor(thm.getLayoutBackground());		
	}


	/**
	 * Inflates one summary card, styles it, shows the time in hundredths under its description,
	 * and wraps it in a TableRow so tl can hold it.
	 */
	private TableRow buildSummaryRow(long value, String description) {
		View layout;

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			layout = inflater.inflate(AppResources.Layouts.lapstats_field,
					null);
			TextView valueText = (TextView)
					layout.findViewById(AppResources.Ids.lap_field_value_text);
			TextView descText = (TextView)
					layout.findViewById(AppResources.Ids.lap_field_label_text);
			
			
			// Set font color depending on theme
			ThemeManager themeManager = ThemeManager.getInstance(getContext());
			
			// This local variable hides the textColor field; the field is left unchanged here.
			int textColor =  themeManager.getTextColorPrimary();
			if (themeManager.isDarkTheme()) {
				valueText.setShadowLayer(2, 0, 2, themeManager.getTextShadow());
				descText.setShadowLayer(2, 0, 2, themeManager.getTextShadow());
			}

			styleSummaryCard(layout);
			
			descText.setText(description);
			valueText.setText(timeFormatter.formatWithHundredths(value));
			descText.setTextColor(textColor);
			valueText.setTextColor(textColor);
		
		
		TableRow row = new TableRow(getActivity());
		row.addView(layout);
		
		return row;
		
	}


	/**
	 * Builds the card for one lap with four configurable value rows. Each row has a value, an info
	 * text and a trend sign, taken from rowConfig.
	 */
	private TableRow buildLapRow(StatItem item) {
		LayoutInflater inflater;
		View layout;

		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	
		layout = inflater.inflate(AppResources.Layouts.lapstats_row, null);
		
		styleLapCard(layout);
		
		// Fully transparent, hides the trend sign
		int transparentColor = Color.argb(0, 0xFF, 0xFF, 0xFF);
		
		// Lap indexes start at 1, while rowConfig takes a zero-based position: lap 3 becomes 2.
		int index = item.getIndex() - 1;

		// Three views per row, in slots 3k, 3k+1 and 3k+2: the value, the info text and the trend
		// sign for row k.
		TextView fields[] = new TextView[12];
		
		fields[0] = (TextView) layout.findViewById(AppResources.Ids.lap_list_elapsed_time);
		fields[1] = (TextView) layout.findViewById(AppResources.Ids.lap_list_elapsed_time_text);
		fields[2] = (TextView) layout.findViewById(AppResources.Ids.first_row_indicator);

		fields[3] = (TextView) layout.findViewById(AppResources.Ids.lap_list_total_time);
		fields[4] = (TextView) layout.findViewById(AppResources.Ids.lap_list_total_time_text);
		fields[5] = (TextView) layout.findViewById(AppResources.Ids.second_row_indicator);
		
		fields[6] = (TextView) layout.findViewById(AppResources.Ids.lap_list_third);
		fields[7] = (TextView) layout.findViewById(AppResources.Ids.lap_list_text_third);
		fields[8] = (TextView) layout.findViewById(AppResources.Ids.third_row_indicator);
		
		fields[9] = (TextView) layout.findViewById(AppResources.Ids.lap_list_fourth);
		fields[10] = (TextView) layout.findViewById(AppResources.Ids.lap_list_text_fourth);
		fields[11] = (TextView) layout.findViewById(AppResources.Ids.fourth_row_indicator);
		
		TextView lapnr = (TextView) layout.findViewById(AppResources.Ids.lap_lapno);
		TextView label = (TextView) layout.findViewById(AppResources.Ids.lap_list_label_text);


		TableRow row3 = (TableRow) layout.findViewById(AppResources.Ids.lap_list_row_third);
		TableRow row4 = (TableRow) layout.findViewById(AppResources.Ids.lap_list_row_fourth);
		
		label.setText(item.getLabel());
		int color;
				
		ThemeManager themeManager = ThemeManager.getInstance(getContext());
		if (themeManager.isDarkTheme()) {
			// Dark theme only: all twelve fields get the same shadow.
			for (TextView element : fields) {
				element.setShadowLayer(2, 0, 2, themeManager.getTextShadow());				
			}
			lapnr.setShadowLayer(2, 0, 2, themeManager.getTextShadow());
		}

		// First row
		color =  themeManager.getTextColorSecondary();
		fields[0].setTextColor(color);
		fields[1].setTextColor(color);
		fields[1].setText(rowConfig.getFirstRowInfo());
		
		// Only the size of the value is shown; its direction is shown by the trend sign next to
		// it.
		fields[0].setText(timeFormatter.formatWithHundredths(
				Math.abs(rowConfig.getFirstRowValue(statsSummary, index))));
		// For none the sign is still "+" but fully transparent with no shadow, so it keeps its
		// space but stays invisible. The same applies to the other three rows.
		switch(rowConfig.getFirstRowTrend(statsSummary, index)) {
		case none:
			fields[2].setText("+");
			fields[2].setTextColor(transparentColor);
			fields[2].setShadowLayer(0, 0, 0, themeManager.getTextShadow());
			break;
		case plus:
			fields[2].setText("+");
			fields[2].setTextColor(themeManager.getTextColorSecondary());
			break;
		case minus:
			fields[2].setText("-");
			fields[2].setTextColor(themeManager.getTextColorSecondary());
			break;
		}
		
		color =  themeManager.getTextColorPrimary();
		fields[3].setTextColor(color);
		fields[4].setTextColor(color);
		
		fields[4].setText(rowConfig.getSecondRowInfo());
		fields[3].setText(timeFormatter.formatWithHundredths(
				Math.abs(rowConfig.getSecondRowValue(statsSummary, index))));
		switch(rowConfig.getSecondRowTrend(statsSummary, index)) {
		case none:
			fields[5].setText("+");
			fields[5].setTextColor(transparentColor);
			fields[5].setShadowLayer(0, 0, 0, themeManager.getTextShadow());
			break;
		case plus:
			fields[5].setText("+");
			fields[5].setTextColor(themeManager.getTextColorPrimary());
			break;
		case minus:
			fields[5].setText("-");
			fields[5].setTextColor(themeManager.getTextColorPrimary());
			break;
		}				

		color =  themeManager.getTextColorPrimary();
		fields[6].setTextColor(color);
		fields[7].setTextColor(color);
		fields[7].setText(rowConfig.getThirdRowInfo());
		fields[6].setText(timeFormatter.formatWithHundredths(
				Math.abs(rowConfig.getThirdRowValue(statsSummary, index))));
		// Here plus and minus reuse the primary colour just stored in color; the second row gets
		// the same colour from ThemeManager again.
		switch(rowConfig.getThirdRowTrend(statsSummary, index)) {
		case none:
			fields[8].setText("+");
			fields[8].setTextColor(transparentColor);
			fields[8].setShadowLayer(0, 0, 0, themeManager.getTextShadow());
			break;
		case plus:
			fields[8].setText("+");
			fields[8].setTextColor(color);
			break;
		case minus:
			fields[8].setText("-");
			fields[8].setTextColor(color);
			break;
		}				

		color =  themeManager.getTextColorPrimary();
		fields[9].setTextColor(color);
		fields[10].setTextColor(color);
		fields[10].setText(rowConfig.getFourthRowInfo());
		fields[9].setText(timeFormatter.formatWithHundredths(
				Math.abs(rowConfig.getFourthRowValue(statsSummary, index))));
		switch(rowConfig.getFourthRowTrend(statsSummary, index)) {
		case none:
			fields[11].setText("+");
			fields[11].setTextColor(transparentColor);
			fields[11].setShadowLayer(0, 0, 0, themeManager.getTextShadow());
			break;
		case plus:
			fields[11].setText("+");
			fields[11].setTextColor(color);
			break;
		case minus:
			fields[11].setText("-");
			fields[11].setTextColor(color);
			break;
		}				

		color =  themeManager.getTextColorPrimary();
		lapnr.setTextColor(color);
		label.setTextColor(color);
		if (themeManager.isDarkTheme()) {
			label.setShadowLayer(2, 0, 2, themeManager.getTextShadow());
		}

		// Numbers up to 9 get a leading zero: lap 7 shows " 07", lap 12 shows " 12".
		int lapNumber = item.getIndex();
		if (lapNumber <= 9)
			lapnr.setText(lapNumberPrefix + " 0" + lapNumber); 
		else
			lapnr.setText(lapNumberPrefix + " " + lapNumber);

		// Disabled rows are set to GONE, so they take no space in the card.
		if (rowConfig.isThirdRowEnabled()) {
			row3.setVisibility(View.VISIBLE);
		} else {
			row3.setVisibility(View.GONE);
		}
		if (rowConfig.isFourthRowEnabled()) {
			row4.setVisibility(View.VISIBLE);
		} else {
			row4.setVisibility(View.GONE);
		}

		// The card is wrapped in a TableRow so it can be added to tl.
		TableRow tRow = new TableRow(getActivity());

		tRow.addView(layout);

		return tRow;
	}
	
	/**
	 * Sets three backgrounds for a lap card: the card header, the lap-number area and the value
	 * table.
	 */
	private void styleLapCard(View view) {
		CardView cardView = (CardView) view.findViewById(AppResources.Ids.card_view);
		LinearLayout layoutLapNo = (LinearLayout) view.findViewById(AppResources.Ids.lap_list_lap_no_layout);	
		
		TableLayout table = (TableLayout) view.findViewById(AppResources.Ids.lap_list_table);
				
		ThemeManager themeManager = ThemeManager.getInstance(getContext());		
		cardView.setCardBackgroundColor(themeManager.getCardHeaderBackground());
		layoutLapNo.setBackgroundColor(themeManager.getCardInnerBackground());				
		table.setBackgroundColor(themeManager.getCardBackground());
	}
	
	/**
	 * A summary card takes the plain card colour, with the inner colour behind the label.
	 */
	private void styleSummaryCard(View view) {
		CardView cardView = (CardView) view.findViewById(AppResources.Ids.card_view);
		LinearLayout layoutLabel = (LinearLayout) view.findViewById(AppResources.Ids.lap_field_label_layout_id);
		LinearLayout layoutValue = (LinearLayout) view.findViewById(AppResources.Ids.lap_field_value_layout_id);
		ThemeManager themeManager = ThemeManager.getInstance(getContext());		
		cardView.setCardBackgroundColor(themeManager.getCardBackground());
		layoutLabel.setBackgroundColor(themeManager.getCardInnerBackground());				
		layoutValue.setBackgroundColor(themeManager.getCardBackground());
	}


	/**
	 * Does nothing when the fragment is not attached, since LapStats and refreshContent need the
	 * activity. Otherwise it rebuilds the summary from the same laps list, so the cards reflect
	 * the list's current contents.
	 */
	void onLapsChanged(int index, int totalCount) {
		if (!isAdded()) {
			return;
		}
		statsSummary = new LapStats(laps, getActivity());
		refreshContent();
	}


	public ListPlot.ScaleMode getScaleMode() {
		return scaleMode;
	}
}
