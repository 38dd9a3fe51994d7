package com.zallevio.library;

import android.os.Handler;

/**
 * Timing engine of every mode. It builds the chain of phases from a TrainingState and runs it on
 * its own thread; the phases wait on this object's monitor, so a notifyAll ends a phase early.
 */
public class StopWatch implements Phase.Callback {

	public interface OnFinishListener {
		void onFinish();
	}

	public static class AlreadyRunningException extends Exception {
	}

	private final StopwatchThread main;
	private final StopwatchThread round;
	private final StopwatchThread rest;
	private final ValueBroadcaster counter;
	private final PhaseObservable observable;
	private final Thread thread;

	private TrainingState state;
	private Phase first;
	private long duration = 0;
	private long elapsed = 0;
	private long startedAt = 0;
	private Phase.PhaseType phase = null;
	private OnFinishListener finishListener = null;
	private boolean looping = false;
	private volatile boolean running = false;
	private volatile boolean finished = false;
	private boolean chainActive = false;
	private boolean alive = true;

	StopWatch(TrainingState state, StopwatchThread main, ValueBroadcaster counter, StopwatchThread round,
			StopwatchThread rest, PhaseObservable observable, long elapsed, Handler handler) {
		this.main = main;
		this.counter = counter;
		this.round = round;
		this.rest = rest;
		this.observable = observable;
		configure(state, elapsed);
		setHandler(handler);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loop();
			}
		}, "StopWatch");
	}

	/**
	 * Stopwatch and timer run one phase on the main chronometer. A workout runs warm-up, the
	 * rounds and cool-down on the round and rest chronometers while the main one counts the whole.
	 */
	private void configure(TrainingState state, long elapsed) {
		this.state = state;
		this.elapsed = elapsed;
		TrainingState.RowSet rows = state.rows;
		if (state.getMode() == ActivityMain.Mode.workout) {
			Phase warmUp = new Phase(state.timerDuration, rows.fourthRow, Phase.PhaseType.worm_up, this, round, this);
			MultiTimer rounds = new MultiTimer(state.rounds, state.roundDuration, rows.secondRow, state.restDuration,
					rows.thirdRow, this, counter, round, rest, observable, this);
			Phase coolDown = new Phase(state.coolDownDuration, rows.fifthRow, Phase.PhaseType.cool_down, this, round, this);
			warmUp.setNext(rounds);
			rounds.setNext(coolDown);
			first = warmUp;
			duration = state.timerDuration + rounds.duration + state.coolDownDuration;
		} else {
			int direction = state.getMode() == ActivityMain.Mode.timer ? rows.sixthRow : 0;
			first = new Phase(state.timerDuration, direction, Phase.PhaseType.worm_up, this, main, this);
			duration = state.timerDuration;
		}
		observable.setRounds(state.rounds);
		showMode();
	}

	private void showMode() {
		main.setAppMode(state.getMode());
		round.setAppMode(state.getMode());
		rest.setAppMode(state.getMode());
	}

	public void reconfigure(TrainingState state, long elapsed) throws AlreadyRunningException {
		if (running)
			throw new AlreadyRunningException();
		configure(state, elapsed);
	}

	public void start() {
		thread.start();
	}

	public void join() throws InterruptedException {
		thread.join();
	}

	public synchronized void terminate() {
		alive = false;
		release();
		notifyAll();
	}

	/**
	 * Ends the running phase's wait. A phase may check the flag just before it starts waiting,
	 * so the notify is repeated until the chain has let go.
	 */
	private void release() {
		finished = true;
		while (chainActive && Thread.currentThread() != thread) {
			notifyAll();
			try {
				wait(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void loop() {
		while (true) {
			Phase chain;
			synchronized (this) {
				while (alive && !running) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (!alive)
					return;
				chainActive = true;
				chain = first;
			}
			chain.run();
			synchronized (this) {
				chainActive = false;
				notifyAll();
			}
			if (!looping)
				return;
		}
	}

	/**
	 * Counts on from the elapsed time. The running chain sends its phase again, as it is now
	 * counting.
	 */
	public synchronized void startTimer() {
		if (running)
			return;
		long now = System.currentTimeMillis();
		startedAt = now - elapsed;
		first.propagateEnd(startedAt);
		if (state.getMode() == ActivityMain.Mode.workout) {
			main.setDuration(duration);
			main.setAccumulated(elapsed);
			main.startPhase(Phase.PhaseType.no_name);
		}
		finished = false;
		phase = null;
		running = true;
		notifyAll();
	}

	/**
	 * Keeps the time counted so far and waits until the running phase has let go.
	 */
	public synchronized void stopTimer() {
		if (!running)
			return;
		elapsed = getCurrentElapsed();
		running = false;
		release();
		main.reset();
		showTime(elapsed);
	}

	public void resetTimer() {
		stopTimer();
		setElapsedTime(0);
	}

	/**
	 * Called by the last phase when it ends: the count stops at the full duration.
	 */
	@Override
	public void onFinished() {
		synchronized (this) {
			elapsed = duration;
			running = false;
			finished = true;
			main.reset();
		}
		showTime(duration);
		if (finishListener != null)
			finishListener.onFinish();
	}

	public void setElapsedTime(long elapsed) {
		this.elapsed = elapsed;
		if (running)
			startedAt = System.currentTimeMillis() - elapsed;
		showTime(elapsed);
	}

	/**
	 * Tells the displays the mode, and while stopped the time and phase, so that displays
	 * attached since then show them too.
	 */
	public void refreshDisplays() {
		showMode();
		if (!running) {
			phase = null;
			showTime(elapsed);
		}
	}

	private void showTime(long time) {
		first.tick(time);
		if (state.getMode() == ActivityMain.Mode.workout) {
			main.setDuration(duration);
			main.dispatchTime(time);
		}
	}

	public long getCurrentElapsed() {
		if (!running)
			return elapsed;
		return Math.min(System.currentTimeMillis() - startedAt, duration);
	}

	public long getElapsedTime() {
		return getCurrentElapsed();
	}

	public long getDuration() {
		return duration;
	}

	public ActivityMain.Mode getMode() {
		return state.getMode();
	}

	public boolean isActive() {
		return running;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	public void setFinishListener(OnFinishListener listener) {
		this.finishListener = listener;
	}

	/**
	 * Tells the observable which phase is running now, only when it changes.
	 */
	public void setCurrentPhase(Phase.PhaseType type) {
		if (type == phase)
			return;
		phase = type;
		observable.setPhase(type);
	}

	public void setHandler(Handler handler) {
		main.setHandler(handler);
		round.setHandler(handler);
		rest.setHandler(handler);
		counter.setHandler(handler);
	}
}
