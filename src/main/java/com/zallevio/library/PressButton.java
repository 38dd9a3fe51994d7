/*
 * Holds two bitmaps and a pressed or normal state. draw paints the bitmap for the current state
 * centred on the canvas origin. It then maps that rectangle through the canvas matrix and stores
 * the caller's rectangle as an enlarged hit area. Both hit areas are filled only by draw, so
 * onTouch should follow a draw. A touch down inside the chosen area presses the button, and a
 * cancel resets it quietly. A release from pressed resets it and notifies observers.
 */
package com.zallevio.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.util.Observable;

/**
 *  Bitmap button with a normal and a pressed state.
 *  Observers are notified when a pressed button is released.
 */
public class PressButton extends Observable {

    enum ButtonState{
        normal,
        pressed
    }

    private Bitmap normalBitmap = null;
    private Bitmap pressedBitmap = null;
    private RectF bounds;
    private RectF pressBounds;
    /**
     * Extent of the label at the paint's text size, measured in the constructor.
     */
    private Rect textBounds = null;

    String label = "";
    int width = 0;
    int height = 0;
    /**
     * Never read, so a disabled button still reacts to touches.
     */
    private boolean enabled = false;

    Context context = null;

    ButtonState state = ButtonState.normal;

    Vibrator vibrator;

    Paint paint;

    PressButton( Context context, String label, Vibrator vibrator )
    {
        this.vibrator = vibrator;
        this.label = label;
        this.context = context;

        bounds = new RectF();
        pressBounds = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        // 15 dp scaled by the user's font scale.
        paint.setTextSize( dpToPx( 15 ));
        textBounds = new Rect();
        paint.getTextBounds( label, 0, label.length(), textBounds );
    }


    /**
     * Must run before draw. The size comes from the normal bitmap, and the pressed one is drawn
     * into the same rectangle.
     */
    public void setBitmaps( Bitmap normal, Bitmap pressed )
    {
        normalBitmap = normal;
        pressedBitmap = pressed;
        width = normalBitmap.getWidth();
        height = normalBitmap.getHeight();
    }


    /**
     * Rounds to the nearest pixel: 15 dp at scaledDensity 2.0 gives 30.5, which becomes 30.
     */
    public int dpToPx( float dp )
    {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int)(dp * scaledDensity + 0.5f);
    }



    public int getWidth(){
        return width;
    }

    public void draw( Canvas canvas, float left, float top, float right, float bottom, float scale, Paint paint )
    {
        // width/2 is integer division before scaling: width 100 at scale 1.5 gives -75 to 75, and
        // width 101 also uses 50.
        bounds.left = -width/2 * scale;
        bounds.right = width/2 * scale;
        bounds.top = -height/2 * scale;
        bounds.bottom = height/2 * scale;

        switch( state ) {
            case normal:
                canvas.drawBitmap( normalBitmap, null, bounds, paint);
                break;
            case pressed:
                canvas.drawBitmap( pressedBitmap, null, bounds, paint);
                break;
        }

        // keep the on-screen bounds for hit testing
        canvas.getMatrix().mapRect( bounds );
        // Unlike bounds, this rectangle is not passed through the canvas matrix.
        pressBounds.set( left, top, right, bottom );
    }




    public boolean onTouch(MotionEvent event, boolean vibrate, boolean useEnlargedArea )
    {


        // Masking drops the pointer index, so pointer down and up events for other fingers reach
        // the default branch.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:  //first finger down only

                // With useEnlargedArea true the hit area is the caller-given rectangle instead of the
                // drawn bitmap.
                if( !useEnlargedArea ) {
                    // The touch point is truncated to whole pixels before the test.
                    if (!bounds.contains((int) event.getX(), (int) event.getY())) return false;
                }
                else
                {
                    if (!pressBounds.contains((int) event.getX(), (int) event.getY())) return false;
                }

                state = ButtonState.pressed;
                if( vibrate ) vibrator.vibrate(50);

                // Returning true claims the gesture.
                return true;


            case MotionEvent.ACTION_MOVE:  // the finger is still down
                return false;

            case MotionEvent.ACTION_CANCEL:  // an aborted touch is no release
                state = ButtonState.normal;
                return false;

            default:   // any other action releases the button

                // A release without a press does nothing, so only a press that started inside
                // notifies.
                if (state == ButtonState.normal ) return false;

                state = ButtonState.normal;
                // Observable.notifyObservers does nothing unless the changed flag is set.
                setChanged();
                notifyObservers();
                return false;
        }
    }

}
