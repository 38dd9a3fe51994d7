/*
 * Keeps four display row slots, each an index from 0 to 5 read from the default shared
 * preferences, plus on and off flags for rows three and four. load reads into a fresh instance,
 * compares it with sameAs, and copies it over only when something differs. Each index picks both a
 * label from the list_row_info string array and a LapStats value and trend. The per-row getters
 * just pass their slot to getRowValue or getRowTrend.
 */
package com.zallevio.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 *  Manages rows appearance on the screen. Indicates which row is enabled and content of each row.
 */
public class RowConfig {

    Context context;

    // class is responsible for connections between rows ids and actual rows content
    enum Trend{
        none,
        plus,
        minus
    }

    boolean thirdRowEnabled = false;
    boolean fourthRowEnabled = false;

    public int firstRow = 0;
    public int secondRow = 1;
    public int thirdRow = 2;
    /**
     * Defaults match the fallbacks used in load.
     */
    public int fourthRow = 2;

    RowConfig(Context context)
    {
        this.context = context;
    }


    /**
     * Compares all six row fields and ignores context.
     */
    public boolean sameAs( RowConfig rc )
    {
        return     firstRow == rc.firstRow
                && secondRow == rc.secondRow
                && thirdRow == rc.thirdRow
                && fourthRow == rc.fourthRow
                && thirdRowEnabled == rc.thirdRowEnabled
                && fourthRowEnabled == rc.fourthRowEnabled;
    }

    public boolean load(){
        // returns true when config not changed
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A separate instance keeps the current values intact until the comparison.
        RowConfig rc = new RowConfig(this.context);

        try {
            String firstValue = sp.getString("fist_row_value", "0");
            String secondValue = sp.getString("second_row_value", "1");
            String thirdValue = sp.getString("third_row_value", "2");
            String fourthValue = sp.getString("fourth_row_value", "2");
            // The values are stored as strings. If any of the four fails to parse, all four go
            // back to 0, 1, 2, 2.
            rc.firstRow = Integer.parseInt(firstValue);
            rc.secondRow = Integer.parseInt(secondValue);
            rc.thirdRow = Integer.parseInt(thirdValue);
            rc.fourthRow = Integer.parseInt(fourthValue);
        }
        catch( Exception e )
        {
            rc.firstRow = 0;
            rc.secondRow = 1;
            rc.thirdRow = 2;
            rc.fourthRow = 2;
        }

        try{
            // getBoolean throws if a key holds another type, and then both flags become false.
            rc.thirdRowEnabled = sp.getBoolean("enable_third_row", false );
            rc.fourthRowEnabled = sp.getBoolean( "enable_fourth_row", false );
         }
        catch( Exception e )
        {
            rc.thirdRowEnabled = false;
            rc.fourthRowEnabled = false;
        }

        // Returns true with the fields untouched when nothing changed.
        if( rc.sameAs( this )) return true;

        firstRow = rc.firstRow;
        secondRow = rc.secondRow;
        thirdRow = rc.thirdRow;
        fourthRow = rc.fourthRow;
        thirdRowEnabled = rc.thirdRowEnabled;
        fourthRowEnabled = rc.fourthRowEnabled;

        return false;
    }

    public boolean isThirdRowEnabled(){
        return thirdRowEnabled;
    }

    public boolean isFourthRowEnabled(){
        return fourthRowEnabled;
    }

    public String getFirstRowInfo(){
        // load does not check the range, so an index past the array's end makes these getters
        // throw ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(R.array.list_row_info)[firstRow];
    }
    public String getSecondRowInfo(){
        return context.getResources().getStringArray(R.array.list_row_info)[secondRow];
    }
    public String getThirdRowInfo(){
        return context.getResources().getStringArray( R.array.list_row_info)[thirdRow];
    }
    public String getFourthRowInfo(){
        return context.getResources().getStringArray( R.array.list_row_info)[fourthRow];
    }

    public long getFirstRowValue(LapStats lapStats, int lapIndex)
    {
        return getRowValue( firstRow, lapStats, lapIndex);
    }

    public long getSecondRowValue(LapStats lapStats, int lapIndex)
    {
        return getRowValue( secondRow, lapStats, lapIndex);
    }

    public long getThirdRowValue(LapStats lapStats, int lapIndex)
    {
        return getRowValue( thirdRow, lapStats, lapIndex);
    }

    public long getFourthRowValue(LapStats lapStats, int lapIndex)
    {
        return getRowValue( fourthRow, lapStats, lapIndex);
    }



    /**
     * Indexes 0 to 5 select a LapStats value, and any other index yields 0.
     */
    public long getRowValue(int index, LapStats lapStats, int lapIndex)
    {
        switch( index )
        {
            case 0: return lapStats.getLapTime(lapIndex);
            case 1: return lapStats.getLapSplit(lapIndex);
            case 2: return lapStats.diffFromBest(lapIndex);
            case 3: return lapStats.diffFromWorst(lapIndex);
            case 4: return lapStats.diffFromAverage(lapIndex);
            case 5: return lapStats.diffFromMedian(lapIndex);
        }
        return 0;
    }


    public Trend getRowTrend(int index, LapStats lapStats, int lapIndex)
    {
        switch( index ) {
            case 0:
                return Trend.none;
            case 1:
                return Trend.none;
            case 2:
                // A diffFromBest of -1200 gives plus, and 0 gives none.
                if( lapStats.diffFromBest( lapIndex ) < 0 ) return Trend.plus;
                else if( lapStats.diffFromBest( lapIndex ) > 0 ) return Trend.minus;
                return Trend.none;
            case 3:
                if( lapStats.diffFromWorst( lapIndex ) < 0 ) return Trend.plus;
                else if( lapStats.diffFromWorst( lapIndex ) > 0 ) return Trend.minus;
                return Trend.none;
            case 4:
                if( lapStats.diffFromAverage( lapIndex ) < 0 ) return Trend.plus;
                else if( lapStats.diffFromAverage( lapIndex ) > 0 ) return Trend.minus;
                return Trend.none;
            case 5:
                if( lapStats.diffFromMedian( lapIndex ) < 0 ) return Trend.plus;
                else if( lapStats.diffFromMedian( lapIndex ) > 0 ) return Trend.minus;
                return Trend.none;
        }
        return Trend.none;
    }


    public Trend getFirstRowTrend( LapStats lapStats, int lapIndex)
    {
        return getRowTrend( firstRow, lapStats, lapIndex );
    }

    public Trend getSecondRowTrend(LapStats lapStats, int lapIndex)
    {
        return getRowTrend( secondRow, lapStats, lapIndex );
    }

    public Trend getThirdRowTrend( LapStats lapStats, int lapIndex)
    {
        return getRowTrend( thirdRow, lapStats, lapIndex );
    }

    public Trend getFourthRowTrend(LapStats lapStats, int lapIndex)
    {
        return getRowTrend( fourthRow, lapStats, lapIndex );
    }
};
