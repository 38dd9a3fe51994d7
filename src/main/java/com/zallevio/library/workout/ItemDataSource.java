/*
 * Loads workout rows from UserListDatabase into an in-memory list when constructed and again on
 * reload, keeping rows whose standard column is 1 when standardOnly is set and rows with 0
 * otherwise; rows with any other value are kept by neither. Each row's "workout" text is parsed by
 * Workout in the format "rounds;warmup;work;rest;cooldown", where each interval is
 * "seconds&typeCode". The database is opened and closed around every load, so no connection stays
 * open between loads. Workout.toString writes the same format back, so specs survive a round trip.
 */
package com.zallevio.library.workout;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zallevio.library.UserListDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ItemDataSource  {
    Context context;
    UserListDatabase database;
    boolean standardOnly;

    public ItemDataSource(Context context, boolean standardOnly) {
        this.context = context;
        this.standardOnly = standardOnly;

        // Loading happens in the constructor, so the list is filled once the constructor returns.
        database = new UserListDatabase(this.context);
        loadWorkouts();
    }


    private void loadWorkouts() {
        database.open();
        Cursor cursor = database.queryAll();
        // On an empty cursor isAfterLast is already true, so the loop is skipped and the list
        // stays empty.
        cursor.moveToFirst();

        while (cursor.isAfterLast() == false) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            Log.i("WorkoutContent", "id:"+id);
            String spec = cursor.getString(cursor.getColumnIndex("workout"));
            String name = cursor.getString(cursor.getColumnIndex("workout_name"));
            int standard = cursor.getInt(cursor.getColumnIndex("standard"));

            // Both checks are needed because each mode keeps only its own value; a standard value
            // such as 2 passes neither.
            if(standardOnly && standard==1) {
                addWorkout(new Workout(id,true,spec,name));
            }
            if(!standardOnly && standard==0) {
                addWorkout(new Workout(id,false,spec,name));
            }

            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();

        database.close();
    }

    /**
     * Clears and refills the same list object, so a list obtained earlier from getWorkouts shows
     * the new rows.
     */
    public void reload() {
        clearWorkouts();
        loadWorkouts();
    }

    /**
     * getWorkouts returns this list itself, not a copy, so callers see later reloads and can
     * change its contents.
     */
    public final ArrayList<Workout> workouts = new ArrayList();
    public final Map<String, Workout> workoutIndex = new HashMap<String, Workout>();;

    public ArrayList<Workout> getWorkouts() {
        return workouts;
    }

    private void clearWorkouts() {
        workouts.clear();
    }

    private void addWorkout(Workout workout) {
        workouts.add(workout);
    }

    /**
     * The codes match the switch in parseInterval, and toString writes the code, so
     * Interval.toString output parses back to the same type.
     */
    public static enum IntervalType {
        countdown(0),
        countup(1),
        infinity(2);

        public Integer code = 0;
        IntervalType(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return code.toString();
        }

        public int getCode() {
            return code;
        }

        /**
         * Swaps 0 and 1; infinity (2) also gives 1.
         */
        public int getOpposite() {
            switch (code) {
                case 0:
                    return 1;
                case 1:
                    return 0;
                default:
                    return 1;
            }
        }
    }

    /**
     * A workout parsed from its encoded spec.
     */
    public static class Workout {
        /**
         * -1 is kept for workouts built without a row id; WorkoutPresets passes -1.
         */
        public long id = -1;

        public String encoded;
        public final String name;
        public boolean standard = false;

        public Integer rounds = 5;
        public final Interval warmup;
        public final Interval work;
        public final Interval rest;
        public final Interval cooldown;


        /**
         * Every interval is 10 seconds of countdown, with 5 rounds and an empty name, the same
         * values the spec parser falls back to.
         */
        private Workout() {
            name = "";
            warmup = new Interval(10, IntervalType.countdown);
            work = new Interval(10, IntervalType.countdown);
            rest = new Interval(10, IntervalType.countdown);
            cooldown = new Interval(10, IntervalType.countdown);
        }

        public Workout(long id, boolean standard, String encodedSpec, String name) {
            this.id = id;
            this.encoded = encodedSpec;
            this.standard = standard;

            // name must be non-null, because length() is called on it.
            if(name.length() > 0) {
                this.name = name;
            } else {
                this.name = "";
            }

            // For example "8;600&0;20&0;10&0;600&0" gives five tokens; split also drops trailing
            // empty strings, so "5;10&0;10&0;10&0;" gives four and falls back to the defaults.
            String[] token = encodedSpec.split(";");
            if(token.length == 5) {
                // A non-numeric rounds token throws NumberFormatException, which is not caught
                // here.
                this.rounds = Integer.parseInt(token[0]);

                this.warmup = parseInterval(token[1]);
                this.work = parseInterval(token[2]);
                this.rest = parseInterval(token[3]);
                this.cooldown = parseInterval(token[4]);

            } else {
                this.rounds = 5;

                this.warmup = new Interval(10, IntervalType.countdown);
                this.work = new Interval(10, IntervalType.countdown);
                this.rest = new Interval(10, IntervalType.countdown);
                this.cooldown = new Interval(10, IntervalType.countdown);
            }
        }

        /**
         * Rest is counted after every round, including the last; for example the Tabata preset
         * gives 600 + 8 * (20 + 10) + 600 = 1440 seconds.
         */
        public int getTotalTime() {
            return warmup.duration + rounds * (work.duration + rest.duration) + cooldown.duration;
        }

        private Interval parseInterval(String spec) {
            Interval interval;

            String[] intervalTokens = spec.split("&");

            // Only "seconds&code" with exactly two parts is parsed; codes outside 0 to 2 become
            // countdown, and any other shape becomes 10 seconds of countdown.
            if(intervalTokens.length == 2) {
                int intervalTime = Integer.parseInt(intervalTokens[0]);
                IntervalType intervalType;
                switch (Integer.parseInt(intervalTokens[1])) {
                    case 0:
                        intervalType = IntervalType.countdown;
                        break;
                    case 1:
                        intervalType = IntervalType.countup;
                        break;
                    case 2:
                        intervalType =IntervalType.infinity;
                        break;
                    default:
                        intervalType = IntervalType.countdown;
                }

                interval = new Interval(intervalTime,intervalType);
            } else {
                interval = new Interval(10, IntervalType.countdown);
            }

            return interval;
        }

        public static String defaultInterval() {
            return "10&0";
        }

        public static String defaultSpec() {
            String defaultInt = defaultInterval();
            // Gives "5;20&1;10&0;10&0;10&0": warmup is 20 seconds counting up and the rest are
            // 10-second countdowns, for a total of 20 + 5 * 20 + 10 = 130 seconds.
            return "5;20&1;"+defaultInt+";"+defaultInt+";"+defaultInt;
        }

        /**
         * An inner class, so each Interval needs an enclosing Workout and is created only inside
         * one.
         */
        public class Interval {
            public Integer duration;
            public IntervalType mode;

            Interval(int seconds, IntervalType type) {
                this.duration = seconds;
                this.mode = type;
            }

            @Override
            public String toString() {
                return duration.toString() + "&" + mode.toString();
            }
        }

        @Override
        public String toString() {
            // The output can be passed back to the constructor as the spec to rebuild the same
            // rounds and intervals.
            return rounds.toString() + ";" + warmup.toString() + ";" +
                    work.toString() + ";" + rest.toString() + ";" +
                    cooldown.toString();
        }
    }
}
