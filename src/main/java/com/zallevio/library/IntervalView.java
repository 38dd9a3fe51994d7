/*
 * Draws a small needle a fixed distance from the dial's center, turned to an angle chosen from the
 * mode, the phase and the inherited counter value. setNeedle must run before drawNeedle, and
 * drawNeedle recomputes the angle on every call.
 */
package com.zallevio.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;

public class IntervalView extends CounterView {

	private Bitmap needle = null;
	private float angle = -90f;		// Angle of rotation
	private float needleOffset;		// Distance from the center

	IntervalView(Handler handler){
		super(handler);
		this.needleOffset = 0f;
	}
	
	public void setNeedle(float clockSize, Bitmap needle){
		this.needle = needle;
		this.needleOffset = (float) (Math.sqrt(3.0) / 3.0 * clockSize / 2.7484);
	}
	
	
	public void updateAngle(Phase.PhaseType phaseType, ActivityMain.Mode mode){
		switch (mode) {
		case stoper:
			angle = -90f;
			break;
		case timer:
			angle = -90f;
			break;
		default:
			switch (phaseType) {
			case excercise:
				// The circle is cut into 15 steps of 24 degrees, counted from the top (-90).
				// Warm-up takes step 1 and cool-down step 14, while intervals cycle through steps
				// 2 to 13. For example, value 1 gives 48 degrees (-42), and value 13 wraps back to
				// the same step.
				angle = -90 + (360) * (2 + (value - 1 ) % 12) / 15 ;
				break;
			case rest:
				angle = -90 + (360) * (2 + (value - 1 ) % 12) / 15 ;
				break;
			case worm_up:
				angle = -90 + 24f;
				break;
			case cool_down:
				angle = -90 + 360f - 24f;
				break;
			default:
				angle = -90f;
				break;
			}
			break;
		}
	}
	
	@Override
	public void refreshDisplay() {
	}

	
	public void drawNeedle(Canvas canvas, float centerX, float centerY, float positionAngle, Phase.PhaseType phase, ActivityMain.Mode mode, Paint paint) {
			updateAngle(phase, mode);
			// Resets any earlier transform; the needle is placed at the offset along the position
			// angle, then that rotation is undone so angle alone turns it.
			canvas.setMatrix(null);
			canvas.translate(centerX, centerY);
			canvas.rotate(positionAngle);
			canvas.translate(needleOffset, 0);
			canvas.rotate(-positionAngle);
			
			canvas.rotate(angle);
			// The needle turns about a point 15% along its width and halfway down its height; the
			// canvas keeps this transform after return.
			canvas.translate(-0.15f * needle.getWidth(), - needle.getHeight()/2);
			canvas.drawBitmap(needle, 0, 0, null);
			
			
	}

}
