package com.zallevio.library;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.ArrayList;

/**
 * Lap statistics of the laps handed in the intent, shown by LapStatsFragment.
 */
public class ActivityLapInfo extends AppCompatActivity {

	public static final String LAPS_KEY = "laps";

	ListPlot.ScaleMode scaleMode = ListPlot.ScaleMode.logaritmic;
	private ArrayList<LapItem> laps;
	private RowConfig rowConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		laps = getIntent().getParcelableArrayListExtra(LAPS_KEY);
		if (laps == null)
			laps = new ArrayList<LapItem>();
		rowConfig = new RowConfig(this);
		rowConfig.load();

		setContentView(AppResources.Layouts.activity_lap_info);
		setSupportActionBar((Toolbar) findViewById(AppResources.Ids.toolbar));
		ThemeManager theme = ThemeManager.getInstance(this);
		theme.applyStatusBar(this);
		theme.styleActionBar(getSupportActionBar(), this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(AppResources.Ids.lap_stats_container, new LapStatsFragment()).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public ArrayList<LapItem> getLaps() {
		return laps;
	}

	public RowConfig getRowConfig() {
		return rowConfig;
	}
}
