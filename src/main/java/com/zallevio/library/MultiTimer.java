package com.zallevio.library;

import java.util.ArrayList;

/**
 * A run of timerCount interval phases linked one after another; the last links back to this phase
 * as its chained next.
 */
public class MultiTimer extends Phase {

	int workDirection = 1, restDirection = 1;
	PhaseObservable observable;
	long workTime, restTime;
	ValueBroadcaster counter;
	ArrayList<Phase> timers;

	Phase firstTimer;

	/**
	 * Create a multitimer
	 * 
	 * @param timerCount
	 *            How many times one of the two timers is run
	 * @param timerDuration
	 *            Duration of the first timer
	 * @param workDirection
	 *            Count direction of the first timer
	 * @param restDuration
	 *            Duration of the second timer
	 * @param restDirection
	 *            Count direction of the second timer
	 */
	MultiTimer(int timerCount, long timerDuration, int workDirection, long restDuration, int restDirection, StopWatch runner, ValueBroadcaster counter,
			StopwatchThread timer, StopwatchThread restTimer, PhaseObservable observable, Phase.Callback callback) {
		// Total duration = count * (work + rest); 3 rounds of 60000 and 30000 ms give 270000 ms.
		super(timerCount * (timerDuration + restDuration), Phase.PhaseType.multitimer, runner, callback);
		this.callback = callback;
		this.counter = counter;
		this.workTime = timerDuration;
		this.restTime = restDuration;
		this.workDirection = workDirection;
		this.restDirection = restDirection;

		this.observable = observable;

		timers = new ArrayList<Phase>();

		IntervalPhase previous = new IntervalPhase(timerDuration, workDirection, restDuration, restDirection, 0, runner, counter, timer, restTimer, observable, callback);
		firstTimer = previous;

		timers.add(previous);

		// Each phase is linked to the next, so running the first one moves through all of them in
		// order.
		for (int i = 1; i < timerCount; i++) {
			IntervalPhase current = new IntervalPhase(timerDuration, workDirection, restDuration, restDirection, i, runner, counter, timer, restTimer, observable, callback);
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
		int index = 0;
		for (Phase timer : timers) {
			index++;
			timer.setEndTime(endTime + index * (workTime + restTime));
		}
		if (next != null) {
			next.propagateEnd(this.endTime);
		}
	}

	@Override
	public void setEndTime(long endTime){
		this.endTime = endTime;
		int index = 0;
		
		for (Phase timer : timers) {
			// Counted back from the given end, so the last timer ends with the group.
			timer.setEndTime(endTime - (timers.size() - 1 - index) * (workTime + restTime));
			index++;
		}
	}
	
	@Override
	public void run() {
		firstTimer.run();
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
