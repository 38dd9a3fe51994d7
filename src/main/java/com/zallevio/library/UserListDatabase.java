/*
 * Stores workouts in a SQLite table named user_list, reached through an SQLiteOpenHelper. One
 * ordered map of column names and types is used both to build the CREATE TABLE statement and as
 * the projection of every query. When the table is first created, and after a version change, it
 * is built and seeded with preset workouts. Callers must call open before any other method,
 * because the methods use the writable database that open keeps in a field, and should call close
 * when done.
 */
package com.zallevio.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallevio.library.workout.ItemDataSource;
import com.zallevio.library.workout.WorkoutPresets;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class UserListDatabase
{

    /**
     * Keys are the SQL column names in table order; the LinkedHashMap keeps that order and the
     * unmodifiable wrapper stops changes.
     */
    public static final Map<String, Column> columns = buildColumns();

    private static Map<String, Column> buildColumns()
    {
        Map<String, Column> map = new LinkedHashMap<String, Column>();

        map.put("_id", new Column("KEY_ROWID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        map.put("date", new Column("KEY_DATE", "date"));
        map.put("standard", new Column("KEY_STANDARD", "INTEGER default 0"));
        map.put("workout_name", new Column("KEY_WORKOUT_NAME", "text"));
        map.put("workout", new Column("KEY_WORKOUT_PATTERN", "text"));
        map.put("laplist", new Column("KEY_WORKOUT_LAPLIST", "text"));
        map.put("history", new Column("KEY_HISTORY", "INTEGER default 0"));
        map.put("finished_at", new Column("KEY_FINISHED_AT", "text"));

        return Collections.unmodifiableMap(map);
    }

    /**
     * Joins each column name, two spaces and its type, with a comma after every column but the
     * last, giving "CREATE TABLE IF NOT EXISTS user_list ( _id  INTEGER PRIMARY KEY AUTOINCREMENT,
     * date  date, ... finished_at  text);".
     */
    private static String createTableSql()
    {
        String sql = "";
        sql += "CREATE TABLE IF NOT EXISTS user_list ( ";

        for (Iterator<String> it = columns.keySet().iterator(); it.hasNext(); )
        {
            String key = it.next();

            if (it.hasNext())
            {
                sql += (key + "  " + columns.get(key).getSqlType() + ", ");
            } else
            {
                sql += (key + "  " + columns.get(key).getSqlType());
            }
        }

        sql += ");";

        return sql;
    }



    private final Context context;

    private DatabaseHelper helper;
    private SQLiteDatabase database;

    public UserListDatabase(Context ctx)
    {
        this.context = ctx;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context ctx)
        {
            // The database file is named user_list at version 1; raising the version makes
            // onUpgrade run.
            super(ctx, "user_list", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Create user workout table
            db.execSQL(createTableSql());

            // Create default records
            insertDefaults(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Any version change drops every stored row and rebuilds the table with only the
            // presets.
            db.execSQL("DROP TABLE IF EXISTS user_list");
            onCreate(db);
        }

        /**
         * Inserts six rows in this order, five presets and then an empty-named custom workout,
         * each with its name, its toString text as the pattern and its standard flag; the other
         * columns keep their defaults.
         */
        private void insertDefaults(SQLiteDatabase db)
        {
            insertWorkout(db, WorkoutPresets.tabata());
            insertWorkout(db, WorkoutPresets.hiit11());
            insertWorkout(db, WorkoutPresets.hiit12());
            insertWorkout(db, WorkoutPresets.fartlekWatson());
            insertWorkout(db, WorkoutPresets.fartlekSaltin());
            insertWorkout(db, WorkoutPresets.custom(""));
        }

        private void insertWorkout(SQLiteDatabase db, ItemDataSource.Workout workout)
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("workout_name", workout.name);
            contentValues.put("workout", workout.toString());
            contentValues.put("standard", workout.standard);

            // An insert that throws is ignored, so the remaining presets are still inserted.
            try
            {
                db.insert("user_list", null, contentValues);
            } catch (Exception ex)
            {
            }
        }
    }

    private static class Column
    {

        private final String key;
        private final String sqlType;

        public Column(String key, String sqlType)
        {
            this.key = key;
            this.sqlType = sqlType;
        }

        public final String getSqlType()
        {
            return sqlType;
        }
    }


    /**
     * On first use the helper creates the table and presets here; this must run before insert,
     * delete, the queries or update.
     */
    public UserListDatabase open() throws SQLException
    {
        helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        helper.close();
    }

    /**
     * Returns the new row id. SQLiteDatabase.insert reports a failure as -1, and null comes back
     * only when the call throws.
     */
    public Long insert(ContentValues contentValues)
    {
        Long id = null;

        try
        {
            id = database.insert("user_list", null, contentValues);
        } catch (Exception ex)
        {
        }
        return id;
    }

    /**
     * True when at least one row with that id was removed.
     */
    public boolean delete(long rowId)
    {
        return database.delete("user_list", "_id=" + rowId, null) > 0;
    }

    /**
     * Newest date first; rows with a null date come last, since SQLite ranks nulls below every
     * other value.
     */
    public Cursor queryAll()
    {
        String[] columnNames = new String[UserListDatabase.columns.size()];
        int n = 0;
        for (Iterator<String> it = UserListDatabase.columns.keySet().iterator(); it.hasNext(); )
        {
            columnNames[n++] = it.next();
        }
        return database.query("user_list",
                columnNames,
                null, // Selection
                null, // Selection args
                null, // Group by
                null, // Having
                "date DESC"); // Order
    }


    public Cursor queryById(long id) throws SQLException
    {
        String[] columnNames = new String[UserListDatabase.columns.size()];
        int n = 0;
        for (Iterator<String> it = UserListDatabase.columns.keySet().iterator(); it.hasNext(); )
        {
            columnNames[n++] = it.next();
        }

        // A distinct query for the row whose _id equals id. When nothing matches the cursor is
        // empty and moveToFirst leaves it with no current row.
        Cursor cursor = database.query(true, "user_list",
                columnNames,
                "_id=" + id,
                null, // Selection args
                null, // Group by
                null, // Having
                null, // Order
                null); // Limit
        if (cursor != null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * False when no row matched or the update threw.
     */
    public boolean update(long id, ContentValues contentValues)
    {
        try
        {
            return database.update("user_list", contentValues,
                    "_id=" + id, null) > 0;
        } catch (Exception ex)
        {
            return false;
        }
    }
}
