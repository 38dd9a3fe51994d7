package com.zallevio.library;

import java.util.ArrayList;

/**
 * A run of timerCount interval phases linked one after another; the last links back to this phase
 * as its chained next.
 */
public class MultiTimer extends Phase {

	int workCount = 1, restCount = 1;
	PhaseObservable observable;
	long workTime, restTime;
	ValueBroadcaster counter;
	ArrayList<Phase> timers;

	Phase lastTimer;

	/**
	 * Create a multitimer
	 * 
	 * @param timerCount
	 *            How many times one of the two timers is run
	 * @param timerDuration
	 *            Duration of the first timer
	 * @param timerTicks
	 *            How many ticks the first timer should have
	 * @param restDuration
	 *            Duration of the second timer
	 * @param restTicks
	 *            How many ticks the second timer should have
	 */
	MultiTimer(int timerCount, long timerDuration, int timerTicks, long restDuration, int restTicks, StopWatch next, ValueBroadcaster counter,
			StopwatchThread timer, StopwatchThread restTimer, PhaseObservable observable, Phase.Callback callback) {
		// Total duration = count * (work + rest); 3 rounds of 60000 and 30000 ms give 270000 ms.
		super(timerCount * (timerDuration + restDuration), Phase.PhaseType.multitimer, next, callback);
		this.callback = callback;
		this.counter = counter;
		this.workTime = timerDuration;
		this.restTime = restDuration;
		this.workCount = timerTicks;
		this.restCount = restTicks;

		this.observable = observable;

		timers = new ArrayList<Phase>();

		IntervalPhase previous = new IntervalPhase(timerDuration, workCount, restDuration, restCount, 0, next, counter, timer, restTimer, observable, callback);
		lastTimer = previous;

		timers.add(previous);

		// Each phase is linked to the next, so running the first one moves through all of them in
		// order.
		for (int i = 1; i < timerCount; i++) {
			IntervalPhase current = new IntervalPhase(timerDuration, workCount, restDuration, restCount, i, next, counter, timer, restTimer, observable, callback);
			previous.setNext(current);
			timers.add(current);
			previous = current;
		}
		previous.setNextChained(this);

	}

	@Override
	public void propagateEnd(long endTime) {
		// The i-th round ends i rounds after the start; the whole group ends after every round.
		this.endTime = endTime + timers.size() * (workTime + restTime);
		int indx = 0;
		for (Phase itimer : timers) {
			indx++;
			itimer.setEndTime(endTime + indx * (workTime + restTime));
		}
		if (next != null) {
			next.propagateEnd(this.endTime);
		}
	}

	@Override
	public void setEndTime(long endTime){
		this.endTime = endTime;
		int indx = 0;
		
		for (Phase itimer : timers) {
			// Counted back from the given end, so the last timer ends with the group.
			itimer.setEndTime(endTime - (timers.size() - 1 - indx) * (workTime + restTime));
			indx++;
		}
	}
	
	@Override
	public void run() {
		lastTimer.run();
	}

	@Override
	public void onResume() {
		if (!this.chained) {
			advance();
		} else {
			next.onResume();
		}
	}

	@Override
	protected void advance() {

		if (next != null) {
			next.run();
		} else {
			finish();
		}

	}

	@Override
	public void tick(long count) {
		// Counts inside this span go to the first round; the remainder goes on to the following
		// phase.
		if (count <= this.duration) {
			if (timers.size() > 0)
				timers.get(0).tick(count);
		} else if (next != null) {
			if (!chained) {
				next.tick(count - this.duration);
			} else {
				next.onChildTick(count - this.duration);
			}
		}
	}

	@Override
	public void onChildTick(long count) {
		// Minus one is a child ticking inside its own span: nothing passes on.
		if (count == -1 || next == null)
			return;
		if (!chained) {
			next.tick(count - this.duration);
		} else {
			next.onChildTick(count - this.duration);
		}
	}

}
