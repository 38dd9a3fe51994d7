/*
 * Builds fixed workouts marked standard, with id -1, from spec strings in Workout's
 * "rounds;warmup;work;rest;cooldown" format, plus a non-standard custom workout that starts from
 * Workout.defaultSpec.
 */
package com.zallevio.library.workout;

public class WorkoutPresets {

	public static ItemDataSource.Workout tabata() {
		return new ItemDataSource.Workout(-1, true, tabataSpec(), "Tabata");
	}

	public static ItemDataSource.Workout hiit11() {
		return new ItemDataSource.Workout(-1, true, hiit11Spec(), "HIIT 1:1");
	}

	public static ItemDataSource.Workout hiit12() {
		return new ItemDataSource.Workout(-1, true, hiit12Spec(), "HIIT 1:2");
	}

	public static ItemDataSource.Workout fartlekWatson() {
		return new ItemDataSource.Workout(-1, true, fartlekWatsonSpec(), "Fartlek Watson");
	}

	public static ItemDataSource.Workout fartlekSaltin() {
		return new ItemDataSource.Workout(-1, true, fartlekSaltinSpec(), "Fartlek Saltin ");
	}

	public static ItemDataSource.Workout custom(String setName) {
		// setName may be empty but must not be null, since the Workout constructor calls length()
		// on it.
		return new ItemDataSource.Workout(-1, false, ItemDataSource.Workout.defaultSpec(), setName);
	}

	private static String tabataSpec() {
		// 8 rounds of 20 seconds of work and 10 of rest, between a 600-second warmup and a
		// 600-second cooldown, all countdown; the other presets vary the same fields.
		return "8;600&0;20&0;10&0;600&0";
	}

	private static String hiit11Spec() {
		return "4;600&0;30&0;30&0;600&0";
	}

	private static String hiit12Spec() {
		return "4;600&0;30&0;60&0;600&0";
	}

	private static String fartlekWatsonSpec() {
		return "8;600&0;240&0;60&0;600&0";
	}

	private static String fartlekSaltinSpec() {
		return "6;600&0;180&0;60&0;600&0";
	}
}
