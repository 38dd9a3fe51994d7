/*
 * Rotates and places a hand bitmap on a canvas from a time value, using TimeFormatter to split the
 * time into clock fields. Call setBitmapAndOffset before draw, because draw reads the bitmap's
 * size. draw resets the canvas matrix and moves to the clock centre. It then steps out by
 * handOffset in the direction given by angle and turns the hand to the angle for the chosen unit.
 */
package com.zallevio.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;

// Draws a hand bitmap rotated by the seconds, minutes or hours of a given time.
public class ClockHand extends TimeDisplay {

    private Bitmap handBitmap = null;
    /**
     * At a canvas rotation of 0 the hand points along +x, so -90 degrees makes a zero time point
     * straight up.
     */
    private float baseAngle = -90.0f;
    private float handOffset = 0.0f;

    enum HandUnit {
        seconds,
        minutes,
        hours
    }

    final TimeFormatter timeMath = new TimeFormatter();

    HandUnit unit = HandUnit.seconds;


    ClockHand(Handler handler) {
       super( handler );
    }



    @Override
    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    public long getElapsed()
    {
        return time;
    }


    public void setBitmapAndOffset( float clockSize, Bitmap hand )
    {
        handBitmap = hand;
        // Scales the clock size by sqrt(3)/3/2.7484, about 0.21; a size of 100 gives about 21
        // pixels.
        handOffset = (float)(( Math.sqrt(3)/3 * clockSize/2.7484));
    }

    @Override
    void refreshText()
    {
        secondsAngle( );
    }


    /**
     * The hand moves six degrees per second plus 0.06 per hundredth: 15.50 s gives -90 + 90 + 3 =
     * 3 degrees.
     */
    private float secondsAngle()
    {
        return baseAngle + timeMath.getSeconds(time) * 360 / 60 + (float) timeMath.getHundredths(time) * 360 / 60 / 100;
    }


    private float secondsAngleAt( long shiftedTime )
    {
        return baseAngle + timeMath.getSeconds( shiftedTime ) * 360 / 60 + (float) timeMath.getHundredths( shiftedTime ) * 360 / 60 / 100;
    }

    private float minutesAngleAt( long shiftedTime )
    {
        // The hand moves six degrees per minute plus 0.1 per second: 30 min 30 s gives -90 + 180 +
        // 3 = 93 degrees.
        return baseAngle + timeMath.getMinutes( shiftedTime ) * 360 / 60 + (float) timeMath.getSeconds( shiftedTime ) * 360 / 60 / 60;
    }



    public void draw(Canvas canvas, float x, float y, float angle, long shift, HandUnit unit,
                     Paint paint )
    {


        float rotationAngle = 0;


        // The hours unit turns once in twelve hours, half a degree per minute.
        switch( unit )
        {
            case seconds:
                rotationAngle = secondsAngleAt( shift );
                break;
            case minutes:
                rotationAngle = minutesAngleAt( shift );
                break;
            case hours:
                // For 14:30, 14 % 12 = 2 hours gives 60 degrees and the minutes add 15, so the
                // result is -90 + 75 = -15.
                rotationAngle = baseAngle + timeMath.getHours( shift ) % 12 * 360 / 12 + (float) timeMath.getMinutes( shift ) * 360 / 12 / 60;
                break;
        }

        canvas.setMatrix(null);
        canvas.translate(x, y);
        canvas.rotate(angle);

        canvas.translate(handOffset, 0);
        // Undoing angle after the offset makes the hand's direction depend only on rotationAngle,
        // not on where it sits on the circle.
        canvas.rotate(-angle);
        canvas.rotate(rotationAngle );
        // Puts the pivot 15% along the bitmap's width at half its height.
        canvas.translate( -handBitmap.getWidth()*0.15f, -handBitmap.getHeight()/2);
        canvas.drawBitmap(handBitmap, 0, 0, paint );
    }

}
