/*
 * Splits millisecond counts into clock fields and builds zero-padded colon-separated strings.
 * Hours never wrap.
 */
package com.zallevio.library;

public class TimeFormatter {

    public int getSeconds(long time )
    {
        return (int)(time / 1000 % 60);
    }

    public int getMinutes( long time )
    {
        long secs = time / 1000;
        // This is secs % 3600: 3725000 ms gives secs 3725, inHour 125 and 2 minutes.
        long inHour = secs - ( secs - secs % ( 60 * 60 ) );
        return (int)(( inHour - inHour % 60 ) / 60);

    }

    public int getHours( long time )
    {
        long secs = time / 1000;
        // Total hours, not wrapped at 24: 90000000 ms gives 25.
        return (int)(( secs - secs % ( 60 * 60 ) ) / ( 60 * 60 ));
    }



    public int getHundredths( long time )
    {
        // 1234 ms gives 23.
        return (int)(time / 10 % 100);

    }


    public String formatTime( long time )
    {
        // Negative times print as 00:00:00.
        if( time < 0 ) time = 0;

        String txt = "";


        int s = getSeconds(time);
        int h = getHours( time );
        int m = getMinutes( time );


        // Hours above 99 print in full, as in 100:00:00.
        if( h <= 9 ) txt += "0"+h+":";
        else txt += h +":";

        if( m <= 9 ) txt += "0"+m+":"; else txt += m+":";
        if( s <= 9 ) txt += "0"+s; else txt += s;

        return txt;
    }


    public String formatWithHundredths( long time )
    {
        if( time < 0 ) time = 0;

        String txt = "";

        int hundredths = getHundredths( time );
        int s = getSeconds(time);
        int h = getHours( time );
        int m = getMinutes( time );


        if( h <= 9 ) txt += "0"+h+":";
        else txt += h +":";

        if( m <= 9 ) txt += "0"+m+":"; else txt += m+":";
        // 61230 ms gives 00:01:01:23.
        if( s <= 9 ) txt += "0"+s+":"; else txt += s+":";
        if( hundredths <= 9 ) txt += "0"+hundredths; else txt += hundredths;

        return txt;
    }


    /**
     * Fields under 10 are padded, so 5, 7, 0 gives 05:07:00.
     */
    public String formatHms( int h, int m, int s )
    {
        String txt = "";
        if( h <= 9 ) txt += "0"+h+":";
        else txt += h +":";

        if( m <= 9 ) txt += "0"+m+":"; else txt += m+":";
        if( s <= 9 ) txt += "0"+s; else txt += s;

        return txt;
    }

}
