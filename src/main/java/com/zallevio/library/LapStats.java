package com.zallevio.library;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Best, worst, average and median of the recorded laps, and each lap's difference from them.
 * Without laps the best and worst cards are null and the figures are zero.
 */
public class LapStats {

	private final ArrayList<LapItem> laps;
	public StatItem bestLap = null;
	public StatItem worstLap = null;
	private long average = 0;
	private long median = 0;

	public LapStats(ArrayList<LapItem> laps, Context context) {
		this.laps = laps;
		if (laps.isEmpty())
			return;
		int best = 0, worst = 0;
		long sum = 0;
		ArrayList<Long> sorted = new ArrayList<Long>();
		for (int i = 0; i < laps.size(); i++) {
			long time = getLapTime(i);
			if (time < getLapTime(best))
				best = i;
			if (time > getLapTime(worst))
				worst = i;
			sum += time;
			sorted.add(time);
		}
		bestLap = new StatItem(laps.get(best), best + 1);
		bestLap.setLabel(context.getString(AppResources.StringResources.best_lap_text));
		worstLap = new StatItem(laps.get(worst), worst + 1);
		worstLap.setLabel(context.getString(AppResources.StringResources.worst_lap_text));
		average = sum / laps.size();
		Collections.sort(sorted);
		int middle = sorted.size() / 2;
		median = sorted.size() % 2 == 1 ? sorted.get(middle) : (sorted.get(middle - 1) + sorted.get(middle)) / 2;
	}

	public long getAverage() {
		return average;
	}

	public long getMedian() {
		return median;
	}

	public long getLapTime(int index) {
		return laps.get(index).getStartTime();
	}

	public long getLapSplit(int index) {
		return laps.get(index).getEndTime();
	}

	public long diffFromBest(int index) {
		return getLapTime(index) - bestLap.getStartTime();
	}

	public long diffFromWorst(int index) {
		return getLapTime(index) - worstLap.getStartTime();
	}

	public long diffFromAverage(int index) {
		return getLapTime(index) - average;
	}

	public long diffFromMedian(int index) {
		return getLapTime(index) - median;
	}
}
