/*
 * Draws a stopwatch, timer or workout screen and turns touches on its four buttons into control
 * callbacks. Each frame, drawFrame paints a text strip at the top for the current mode. It then
 * builds the analog dial on an offscreen bitmap, scales that bitmap into a square under the strip,
 * and places the start, laps, stop and reset buttons around it. Calls must come in order: layout
 * sizes text and rectangles, setBitmaps supplies the dial images, and setWorkoutParts supplies the
 * ring, hand and phase objects, all before drawFrame. The labels are static, so every instance
 * shares them and each loadLabels call overwrites them.
 */
package com.zallevio.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.Observer;

import com.zallevio.library.AppResources.StringResources;

/**
 * Reads time, lastLapTime, count, mode and handler without declaring them, so these come from
 * TimeDisplay. setChanged, notifyObservers and super.addObserver are the observer plumbing that
 * onTouch and addObserver use.
 */
public class StopwatchDialView extends TimeDisplay implements View.OnTouchListener {
	/**
	 * Static and shared by all instances; loadLabels assigns them again on every construction.
	 */
	public static String defaultName = "";
	public static String defaultNote = "";
	/**
	 * Reassigned in pixels by the constructor, so the most recently built instance sets the
	 * padding for all of them.
	 */
	static int paddingSmall = 10;
	static int paddingLarge = 20;

    /**
     * Views shorter than this many pixels get one extra dp-sized pixel added to the strip bottom
     * that each draw method returns.
     */
    static int compactHeightThreshold = 480;

	public static String lapsLabel = "";
	public static String totalTimeLabel = "";
	public static String stopwatchLabel = "";
	public static String timerLabel = "";
	public static String warmUpLabel = "";
	public static String roundLabel = "";
	public static String restLabel = "";
	public static String coolDownLabel = "";
	public static String intervalsLabel= "";
	public static String multitimerName = "";

	@SuppressWarnings("unused")
	private static final String logTag = TimeDisplay.class.getSimpleName();

	static final TimeFormatter timeFormatter = new TimeFormatter();
	Paint timePaint;
	Paint lapTimePaint;
	Paint valuePaint;
	Paint totalPaint;
	Paint labelPaint;
	Paint smallLabelPaint;

	Paint headerFillPaint;
	Paint workoutFillPaint;
	Paint restFillPaint;
	Paint borderPaint;
	Paint highlightPaint;

	boolean vibrationEnabled = true;
	boolean enlargedButtons = false;
	ControlListener listener = null;

	private int fillColor = Color.BLACK;

	private Bitmap dialBitmap;
	private Bitmap faceBitmap;
	private Bitmap secondHandBitmap;
	private Bitmap minuteHandBitmap;
	/**
	 * Degrees on the canvas, where rotation is clockwise from the +x axis; -90 points the hand
	 * straight up, to 12 o'clock.
	 */
	private float secondAngle = -90;
	private float minuteAngle = -90;

	/**
	 * Each method matches one button; onTouch calls it before notifying observers, so the listener
	 * passed in must not be null.
	 */
	public interface ControlListener {

        void onStart();

        void onStop();

        void onReset();

        void onLap();
	}

	/**
	 * Null until setWorkoutParts; drawFrame dereferences ringDrawer, exerciseDrawer, restDrawer
	 * and workoutPhase in every mode, and updateElapsed and drawWorkout do so in workout mode.
	 */
	private IntervalView ringDrawer = null;
	private ClockHand exerciseDrawer = null;
	private ClockHand restDrawer = null;

	private TimerState workoutPhase = null;
	private boolean paused = false;


	/**
	 * Recomputed by computeOffsets on each layout and again on each frame from the strip bottom
	 * that was actually drawn.
	 */
	private float verticalOffset = 0;
	private int dialSize = 0;

	Paint bitmapPaint = null;
	Paint tintPaint = null;
	/**
	 * The bounds are measured by measureTextBounds and the rects placed by layoutRects;
	 * phaseLabelBounds and roundBounds are measured again on every workout frame because their
	 * text changes.
	 */
	Rect timeBounds = new Rect();
	Rect timeTextBounds = new Rect();

	Rect secondaryTimeBounds = new Rect();
	Rect tertiaryTimeBounds = new Rect();
	Rect valueBounds = new Rect();
	Rect labelBounds = new Rect();
	Rect lapValueBounds = new Rect();
	Rect totalTimeBounds = new Rect();
	Rect lapLabelBounds = new Rect();

	Rect lapTimeTextRect = new Rect();
	Rect lapsTextRect = new Rect();
	Rect headerRect = new Rect();
	Rect timeRect = new Rect();
	Rect bodyRect = new Rect();
	Rect auxBodyRect = new Rect();
	Rect restValueRect = new Rect();
	Rect auxRect = new Rect();
	Rect workoutRestRect = new Rect();
	Rect auxTopRect = new Rect();
	Rect workoutTopLeftRect = new Rect();
	Rect auxTopRightRect = new Rect();
	Rect workoutTopRightRect = new Rect();
	Rect auxRightRect = new Rect();
	Rect workoutRightRect = new Rect();
	Rect workoutLeftRect = new Rect();
	Rect roundBounds = new Rect();
	Rect stopLabelRect = new Rect();
	Rect phaseLabelBounds = new Rect();

	Rect innerRect = new Rect();
	Rect innerStrokeRect = new Rect();
	Rect innerBodyRect = new Rect();
	Rect innerBodyStrokeRect = new Rect();

	/**
	 * Border stroke width in dp; layoutRects insets the inner rects by half of it in pixels so the
	 * whole stroke lands inside the panels.
	 */
	int strokeWidthDp = 4;

	/**
	 * offscreenBitmap has the same pixel size as dialBitmap, so the dial is composed at the
	 * image's own resolution and then scaled to dialSize on screen.
	 */
	Bitmap pressedButtonBitmap = null;
	Bitmap offscreenBitmap = null;
	Canvas offscreenCanvas = null;
	Drawable background = null;

	private int viewWidth = 200;
	private int viewHeight = 200;

	/**
	 * Height, in pixels, that computeOffsets adds back and subtracts when it centres the dial; it
	 * takes effect on the next layout or frame.
	 */
	private int stripHeight = 76;
	private int baseOffset = 0;

	StoperService stopwatchService = null;

	public void setStripHeight(int height)
	{
		stripHeight = height;
	}
	
	public void loadLabels()
	{
		lapsLabel =  context.getString(StringResources.laps_text);
	 	totalTimeLabel =  context.getString(StringResources.totaltime_short_text);
	 	timerLabel =  context.getString(StringResources.timer_ab);
		stopwatchLabel =  context.getString(StringResources.stopwatch_ab);
 		warmUpLabel =  context.getString(StringResources.warmup_title_ab);
 		roundLabel =  context.getString(StringResources.ta_round);
		restLabel =  context.getString(StringResources.ta_rest);
		coolDownLabel =  context.getString(StringResources.cooldown_title);
		intervalsLabel =  context.getString(StringResources.ta_intervals);
 		multitimerName = "Multitimer";
 		
 		defaultName = "No name";
		defaultNote = "Not definied";

	}

	/**
	 * context must be assigned before toPixels and initPaints run, because both read display
	 * metrics through it. All four buttons share one Vibrator.
	 */
	StopwatchDialView(Context context, Handler initialHandler, ControlListener listener) {
		super(initialHandler);
		this.listener = listener;
		this.handler = initialHandler;
		this.context = context;

        StopwatchDialView.paddingSmall = toPixels(9);
        StopwatchDialView.paddingLarge = toPixels(20);
		initPaints();
		vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);

		startButton = new PressButton(this.context, this.context.getString(StringResources.start_text), vibrator);
		stopButton = new PressButton(this.context, this.context.getString(StringResources.stop_text), vibrator);
		resetButton = new PressButton(this.context, this.context.getString(StringResources.reset_text), vibrator);
		lapsButton = new PressButton(this.context, this.context.getString(StringResources.laps_text), vibrator);

		camera = new Camera();
		loadLabels();
	}

	Camera camera;

	/**
	 * The order matters: text sizes feed the measured bounds, the bounds feed the rects, and the
	 * rects are the coordinates the gradients are anchored to. The first dial offset uses
	 * workoutLeftRect.bottom, the tallest strip.
	 */
	public void layout(int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;

		updateTextSizes();
		measureTextBounds();
		layoutRects();
		updateShaders();

		computeOffsets(workoutLeftRect.bottom);

	}

	/**
	 * Example with viewWidth 480, viewHeight 800, baseOffset 200 and stripHeight 76:
	 * availableHeight is 676 and width is 600, capped to 480. topHalfLimit is 240, bottomHalfLimit
	 * is 338 and hMargin is 262, so verticalOffset is 98. With viewHeight 600 instead, width is
	 * 400 and hMargin 162 is below topHalfLimit 200, so the clip is 38 and the offset is 0. The
	 * field baseOffset becomes stripHeight, not the parameter it shadows.
	 */
	private void computeOffsets(int baseOffset) {
		int availableHeight = viewHeight - baseOffset + stripHeight;
		int width = viewHeight - baseOffset;
		if (width >= viewWidth) {
			width = viewWidth;
		}

		int topHalfLimit = width / 2;

		int bottomHalfLimit = availableHeight / 2;

		int hMargin = bottomHalfLimit - stripHeight;
		if (hMargin >= topHalfLimit) {
			verticalOffset = bottomHalfLimit - topHalfLimit;
		} else {
			// clip widget
			int clip = (topHalfLimit - hMargin);
			verticalOffset = bottomHalfLimit - topHalfLimit - clip;
		}

		dialSize = width;
		this.baseOffset = stripHeight;
	}

	/**
	 * dial must not be null, because the offscreen bitmap is sized from it. The buttons share one
	 * pressed-state image.
	 */
	public void setBitmaps(Bitmap dial, Bitmap face, Bitmap secondHand, Bitmap minuteHand, Bitmap pressedButton,
			Bitmap startImg, Bitmap stopImg, Bitmap resetImg, Bitmap lapsImg) {
		dialBitmap = dial;
		faceBitmap = face;
		secondHandBitmap = secondHand;
		minuteHandBitmap = minuteHand;
		pressedButtonBitmap = pressedButton;

		startButton.setBitmaps(startImg, pressedButtonBitmap);
		lapsButton.setBitmaps(lapsImg, pressedButtonBitmap);
		stopButton.setBitmaps(stopImg, pressedButtonBitmap);
		resetButton.setBitmaps(resetImg, pressedButtonBitmap);

		// The previous offscreen bitmap is recycled and dropped before a new one is made.
		if (offscreenBitmap != null)
			offscreenBitmap.recycle();
		offscreenBitmap = null;

		// Up to 10 attempts. After each OutOfMemoryError it runs a collection and sleeps 500 ms on
		// the calling thread, so a run of failures can block for about five seconds.
		boolean ok = false;
		int tries = 0;

		// retry the allocation a few times when memory runs short
		do {
			try {
				offscreenBitmap = Bitmap.createBitmap(dialBitmap.getWidth(),
						dialBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				ok = true;
			} catch (OutOfMemoryError e) {
				tries++;
				try {
					System.gc();
					Thread.sleep(500);
				} catch (Exception e1) {
					// nothing
				}
			}
		} while ((!ok) && tries < 10);
		// When every attempt fails, offscreenCanvas stays null and drawFrame draws only the text
		// strip.
		if (offscreenBitmap != null) {
    		offscreenCanvas = new Canvas(offscreenBitmap);
    	}
		else{
			offscreenCanvas = null;
		}
	}

	/**
	 * Measures a full-width sample time and a single-digit lap string, so the rects sized from
	 * them do not move as the digits change.
	 */
	private void measureTextBounds() {
		String lapsText = StopwatchDialView.lapsLabel + " 0";
		String totalTimeText = StopwatchDialView.totalTimeLabel;

		timePaint.getTextBounds("00:00:00:00", 0, "00:00:00:00".length(), timeTextBounds);
		lapTimePaint.getTextBounds("00:00:00:00", 0, "00:00:00:00".length(), secondaryTimeBounds);
		lapTimePaint.getTextBounds("00:00:00:00", 0, "00:00:00:00".length(), tertiaryTimeBounds);

		lapTimePaint.getTextBounds(totalTimeText, 0, totalTimeText.length(), totalTimeBounds);
		valuePaint.getTextBounds("00:00:00:00", 0, "00:00:00:00".length(), valueBounds);
		valuePaint.getTextBounds(lapsText, 0, lapsText.length(), lapLabelBounds);

		labelPaint.getTextBounds("Excercise", 0, "Excercise".length(), labelBounds);

	}

	/**
	 * The header is the time text height plus two paddings, and the time is centred horizontally;
	 * for example, 300 px of text in a 480 px view starts at x 90. The workout panels are three
	 * paddings plus two value rows tall, one row for each line of figures on the right.
	 */
	private void layoutRects() {
		headerRect.set(0, 0, viewWidth, timeTextBounds.height() + 2 * paddingSmall);
		int timeLeft = (viewWidth - timeTextBounds.width()) / 2;
		int timeBottom = paddingSmall + timeTextBounds.height();
		timeRect.set(timeLeft, paddingSmall, timeLeft + timeTextBounds.width(), timeBottom);

		stopLabelRect.set(headerRect.left, 0, timeRect.left, timeRect.bottom);

		bodyRect.set(0, headerRect.bottom, viewWidth, headerRect.bottom + 2 * paddingSmall + valueBounds.height());

		lapTimeTextRect.set(timeRect.right - valueBounds.width() - paddingLarge, bodyRect.top, timeRect.right + paddingLarge,
				bodyRect.bottom);
		lapsTextRect.set(timeRect.left - paddingLarge, bodyRect.top, timeRect.left + paddingLarge + lapLabelBounds.width(),
				bodyRect.bottom);

		int workoutBottom = headerRect.bottom + 3 * paddingSmall + 2 * valueBounds.height();
		workoutLeftRect.set(0, headerRect.bottom, labelBounds.right + 2 * paddingSmall, workoutBottom);
		workoutRightRect.set(workoutLeftRect.right, headerRect.bottom, viewWidth, workoutBottom);

		workoutTopRightRect.set(viewWidth - paddingLarge - valueBounds.width(), headerRect.bottom + paddingSmall, viewWidth,
				headerRect.bottom + valueBounds.height() + paddingSmall);
		workoutTopLeftRect.set(workoutRightRect.left, workoutTopRightRect.top, workoutTopRightRect.left, workoutTopRightRect.bottom);

		workoutRestRect.set(workoutTopRightRect.left, workoutTopRightRect.bottom + paddingSmall, workoutTopRightRect.right,
				workoutTopRightRect.bottom + workoutTopRightRect.height() + paddingSmall);
		restValueRect.set(workoutRightRect.left, workoutTopRightRect.bottom + paddingSmall, workoutTopRightRect.left,
				workoutTopRightRect.bottom + workoutTopLeftRect.height() + paddingSmall);

		// Example: 4 dp at scaledDensity 2 is 8 px, so the rects are inset by 4 px. Each
		// border/highlight pair shares the same geometry, and both paints stroke the same outline.
		int hw = toPixels(strokeWidthDp) / 2;
		innerRect.set(headerRect.left + hw, headerRect.top + hw, workoutRightRect.right - hw, workoutRightRect.bottom - hw);
		innerStrokeRect.set(headerRect.left + hw, headerRect.top + hw, workoutRightRect.right - hw, workoutRightRect.bottom - hw);
		innerBodyRect.set(headerRect.left + hw, headerRect.top + hw, bodyRect.right - hw, bodyRect.bottom - hw);
		innerBodyStrokeRect.set(headerRect.left + hw, headerRect.top + hw, bodyRect.right - hw, bodyRect.bottom - hw);
	}

	/**
	 * Uses scaledDensity, which includes the user's font scale, and rounds half up for positive
	 * input; 9 dp at 1.5 gives 13.5 + 0.5, truncated to 14.
	 */
	public int toPixels(float dp) {

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) (dp * metrics.scaledDensity + 0.5f);
	}

	/**
	 * Sets only text and stroke colours. The gradient fills and tint colour are built in
	 * updateShaders, so that method must also run to pick up new theme gradients.
	 */
	public void applyTheme() {
		ThemeManager tm = ThemeManager.getInstance(context);
		timePaint.setColor(tm.getTextColorPrimary());
		lapTimePaint.setColor(tm.getTextColorPrimary());
		valuePaint.setColor(tm.getTextColorPrimary());
		totalPaint.setColor(tm.getTextColorPrimary());
		labelPaint.setColor(tm.getTextColorPrimary());
		smallLabelPaint.setColor(tm.getTextColorPrimary());
		borderPaint.setColor(tm.getDisabledColor());
		fillColor = Color.BLACK;
		highlightPaint.setColor(tm.getTextColorPrimary());
		highlightPaint.setShadowLayer(2, 0, 0, tm.getTextShadow());
		applyShadows();
	}

	private void applyShadows() {
		ThemeManager tm = ThemeManager.getInstance(context);
		timePaint.setShadowLayer(2, 0, 2, tm.getTextShadow());
		lapTimePaint.setShadowLayer(2, 0, 2, tm.getTextShadow());
		valuePaint.setShadowLayer(2, 0, 2, tm.getTextShadow());
		totalPaint.setShadowLayer(2, 0, 2, tm.getTextShadow());
		labelPaint.setShadowLayer(2, 0, 2, tm.getTextShadow());
		smallLabelPaint.setShadowLayer(2, 0, 2, tm.getTextShadow());
	}

	/**
	 * These colours are defaults until applyTheme runs. The border width goes through toPixels, so
	 * context must already be set.
	 */
	private void initPaints() {
		timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		timePaint.setColor(Color.DKGRAY);
		timePaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));

		lapTimePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		lapTimePaint.setColor(Color.BLACK);
		lapTimePaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));

		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));

		totalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		totalPaint.setColor(Color.BLACK);
		totalPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));

		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(Color.BLACK);
		
		smallLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		smallLabelPaint.setColor(Color.BLACK);
		
		labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
		smallLabelPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));

		headerFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		restFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		workoutFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(toPixels(strokeWidthDp));
		borderPaint.setColor(Color.argb(255, 200, 200, 200));

		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint.setStyle(Paint.Style.STROKE);
		highlightPaint.setStrokeWidth(2);
		highlightPaint.setColor(Color.argb(200, 255, 255, 255));
		highlightPaint.setShadowLayer(2, 0, -1, Color.WHITE);

		tintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// SRC_IN keeps the alpha of what is drawn and replaces its colour, so shapes come out
		// solid white until updateShaders swaps in the theme text colour.
		PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		tintPaint.setColorFilter(colorFilter);
	}

	/**
	 * Each gradient is vertical, with a fixed x, and anchored to a rect's current top and bottom,
	 * so it must be rebuilt after layoutRects. Stops at 0, 0.9 and 1 go from the start colour to
	 * the end colour at 90% of the height and back to the start colour over the last tenth; MIRROR
	 * reflects the pattern outside the rect.
	 */
	public void updateShaders() {
		ThemeManager tm = ThemeManager.getInstance(context);
		LinearGradient headerGradient = new LinearGradient(headerRect.left, headerRect.top, headerRect.left, headerRect.bottom,
				new int[] { tm.getGradientStart(),
                            tm.getGradientEnd(), tm.getGradientStart() }, new
				float[] { 0, 0.9f, 1.0f }, Shader.TileMode.MIRROR);
		LinearGradient restGradient = new LinearGradient(workoutLeftRect.left, workoutLeftRect.top, workoutLeftRect.left, workoutLeftRect.bottom,
				new int[] { tm.getGradientStart(),
						tm.getGradientEnd(), tm.getGradientStart() }, new float[] { 0, 0.9f, 1.0f }, Shader.TileMode.MIRROR);
		LinearGradient workoutGradient = new LinearGradient(workoutRightRect.left, workoutRightRect.top, workoutRightRect.left, workoutRightRect.bottom,
				new int[] { tm.getGradientStartAlt(),
						tm.getGradientEndAlt(), tm.getGradientStartAlt() }, new float[] { 0, 0.9f, 1.0f }, Shader.TileMode.MIRROR);
		PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(tm.getTextColorPrimary(), PorterDuff.Mode.SRC_IN);
		tintPaint.setColorFilter(colorFilter);
		headerFillPaint.setShader(headerGradient);
		restFillPaint.setShader(restGradient);
		workoutFillPaint.setShader(workoutGradient);
	}

	/**
	 * Below 280 px of width, all text shrinks in proportion; at a width of 210 the factor is 0.75,
	 * so the time text is 33.75 dp.
	 */
	private void updateTextSizes() {
		int minimum = 280;
		float factor = 1;
		if (viewWidth < minimum) {
			factor = ((float) viewWidth) / ((float) minimum);
		}

		timePaint.setTextSize(toPixels(45 * factor));

		lapTimePaint.setTextSize(toPixels(20 * factor));
		valuePaint.setTextSize(toPixels(20 * factor));
		totalPaint.setTextSize(toPixels(40 * factor));
		labelPaint.setTextSize(toPixels(12 * factor));
		smallLabelPaint.setTextSize(toPixels(8 * factor));
	}

	/**
	 * drawFrame calls this after the rings and before the hands are drawn on the offscreen canvas;
	 * it is empty here.
	 */
	void onDrawHook() {

	}

	@Override
	void refreshText() {

	}

	/**
	 * Returns the strip's bottom y, which drawFrame uses as the top offset for the dial.
	 */
	private int drawStopwatch(Canvas canvas) {
		String time = timeFormatter.formatWithHundredths(this.time);
		String lapTime = timeFormatter.formatWithHundredths(lastLapTime);
		String laps = StopwatchDialView.lapsLabel + " " + count;

		canvas.drawRect(headerRect, headerFillPaint);
		canvas.drawRect(bodyRect, restFillPaint);

		canvas.drawLine(bodyRect.left, bodyRect.top, bodyRect.right, bodyRect.top, borderPaint);
		canvas.drawLine(bodyRect.left, bodyRect.top, bodyRect.right, bodyRect.top, highlightPaint);

		canvas.drawRect(innerBodyRect, borderPaint);
		canvas.drawRect(innerBodyStrokeRect, highlightPaint);

		canvas.drawText(time, timeRect.left, timeRect.bottom, timePaint);
		// The lap count's x works out to timeRect.left and the lap time's x to timeRect.right
		// minus the value width, so both line up under the edges of the main time.
		canvas.drawText(laps, lapsTextRect.left + paddingLarge, lapsTextRect.bottom - paddingSmall, valuePaint);
		canvas.drawText(lapTime, lapTimeTextRect.left + paddingLarge, lapTimeTextRect.bottom - paddingSmall, valuePaint);
		canvas.drawText(stopwatchLabel, stopLabelRect.left + paddingSmall, stopLabelRect.bottom, smallLabelPaint);
		int result = bodyRect.bottom;
        if (viewHeight < compactHeightThreshold)
            result += toPixels(1);
		return result;
	}

	/**
	 * Same layout as drawStopwatch; only the corner label differs.
	 */
	private int drawTimer(Canvas canvas) {
		String time = timeFormatter.formatWithHundredths(this.time);
		String lapTime = timeFormatter.formatWithHundredths(lastLapTime);
		String laps = StopwatchDialView.lapsLabel + " " + count;

		canvas.drawRect(headerRect, headerFillPaint);
		canvas.drawRect(bodyRect, restFillPaint);

		canvas.drawLine(bodyRect.left, bodyRect.top, bodyRect.right, bodyRect.top, borderPaint);
		canvas.drawLine(bodyRect.left, bodyRect.top, bodyRect.right, bodyRect.top, highlightPaint);

		canvas.drawRect(innerBodyRect, borderPaint);
		canvas.drawRect(innerBodyStrokeRect, highlightPaint);


		canvas.drawText(time, timeRect.left, timeRect.bottom, timePaint);
		canvas.drawText(laps, lapsTextRect.left + paddingLarge, lapsTextRect.bottom - paddingSmall, valuePaint);
		canvas.drawText(lapTime, lapTimeTextRect.left + paddingLarge, lapTimeTextRect.bottom - paddingSmall, valuePaint);
		canvas.drawText(timerLabel, stopLabelRect.left + paddingSmall, stopLabelRect.bottom, smallLabelPaint);
        int result = bodyRect.bottom;
        if (viewHeight < compactHeightThreshold)
            result += toPixels(1);

        return result;
	}

	/**
	 * Shows the current phase's elapsed time large in the header, total time and lastLapTime in
	 * the right-hand panel, and the round number with the phase name in the left panel.
	 */
	private int drawWorkout(Canvas canvas) {
		String time = timeFormatter.formatWithHundredths(this.time);
		String round = "" + ringDrawer.value;
		String phaseTime = "";
        String phase = "";
		// Exercise and rest each read their own hand's elapsed time. Any other phase shows the
		// exercise hand's time and forces the round to "0".
		switch (workoutPhase.getPhase()) {
			case excercise:
				phaseTime = timeFormatter.formatWithHundredths(exerciseDrawer.getElapsed());
				break;
			case rest:
				phaseTime = timeFormatter.formatWithHundredths(restDrawer.getElapsed());
				break;
			default:
				phaseTime = timeFormatter.formatWithHundredths(exerciseDrawer.getElapsed());
				round = "0";
				break;
		}
		// Picks the caption. A phase with no label falls back to the enum constant's name.
		switch (workoutPhase.getPhase()) {
			case excercise:
				phase = roundLabel;
				break;
			case rest:
				phase = restLabel;
				break;
			case worm_up:
				phase = warmUpLabel;
				break;
			case cool_down:
				phase = coolDownLabel;
				break;
			default:
				phase = workoutPhase.getPhase().toString();
		}

		String laps = StopwatchDialView.lapsLabel + " " + this.count;
		String total = StopwatchDialView.totalTimeLabel;
		String recovery = timeFormatter.formatWithHundredths(lastLapTime);

		labelPaint.getTextBounds(phase, 0, phase.length(), phaseLabelBounds);
		totalPaint.getTextBounds(round, 0, round.length(), roundBounds);

		canvas.drawRect(headerRect, headerFillPaint);
		canvas.drawRect(workoutLeftRect, workoutFillPaint);
		canvas.drawRect(workoutRightRect, restFillPaint);

		canvas.drawLine(workoutLeftRect.right, workoutLeftRect.top,  workoutLeftRect.right, workoutLeftRect.bottom, borderPaint);
		canvas.drawLine(workoutLeftRect.right, workoutLeftRect.top,  workoutLeftRect.right, workoutLeftRect.bottom, highlightPaint);

		canvas.drawLine(headerRect.left, workoutRightRect.top, workoutRightRect.right, workoutRightRect.top, borderPaint);
		canvas.drawLine(headerRect.left, workoutRightRect.top, workoutRightRect.right, workoutRightRect.top, highlightPaint);

		canvas.drawRect(innerRect, borderPaint);
		canvas.drawRect(innerStrokeRect, highlightPaint);

		canvas.drawText(phaseTime, timeRect.left, timeRect.bottom, timePaint);
		canvas.drawText(time, workoutTopRightRect.left + paddingLarge / 2 , workoutTopRightRect.bottom, lapTimePaint);
		canvas.drawText(total, workoutTopLeftRect.left + paddingLarge / 2 , workoutTopLeftRect.bottom, lapTimePaint);
		canvas.drawText(recovery, workoutRestRect.left + paddingLarge / 2 , workoutRestRect.bottom, lapTimePaint);
		canvas.drawText(laps, restValueRect.left + paddingLarge / 2 , restValueRect.bottom, lapTimePaint);

		// rtx is measured from x 0, which is also workoutLeftRect.left. Example: panel 100 by 90,
		// round text 20 by 30, label 10 high gives rtx 40 and rty (90 - 30 + 10) / 2 = 35. Adding
		// half the label height lifts the number to make room for the label beneath it.
		int rtx = (workoutLeftRect.width() - roundBounds.width()) / 2;
		int rty = (workoutLeftRect.height() - roundBounds.height() + phaseLabelBounds.height()) / 2;
		canvas.drawText(round, rtx, workoutLeftRect.bottom - rty, totalPaint);

		// The label is centred horizontally, with its baseline three quarters of a small padding
		// above the panel bottom.
		canvas.drawText(phase, workoutLeftRect.left + (workoutLeftRect.width() - phaseLabelBounds.width()) / 2, workoutLeftRect.bottom - paddingSmall * 0.75f, labelPaint);



		int result = workoutLeftRect.bottom;
        if (viewHeight < compactHeightThreshold)
            result += toPixels(1);
		return result;
	}

	/**
	 * Any mode other than timer and workout uses the stopwatch layout.
	 */
	private int drawMode(Canvas canvas) {
		switch (mode) {
		case stoper:
			return drawStopwatch(canvas);
		case timer:
			return drawTimer(canvas);

		case workout:
			return drawWorkout(canvas);
		default:
			return drawStopwatch(canvas);
		}
	}

	/**
	 * Only stores the references; drawFrame and drawWorkout read their current state on every
	 * frame.
	 */
	public void setWorkoutParts(IntervalView intervalView, ClockHand exercise, ClockHand rest, TimerState phase) {
		this.ringDrawer = intervalView;
		this.exerciseDrawer = exercise;
		this.restDrawer = rest;
		this.workoutPhase = phase;
	}

	private long elapsedMillis = 0;

	/**
	 * Picks the time that drives the analog hands. Stopwatch and timer use total time. Every other
	 * mode reads the phase: rest uses the rest hand, exercise, warm-up and cool-down use the
	 * exercise hand, and any other phase falls back to total time.
	 */
	private void updateElapsed() {

		elapsedMillis = 0;
		switch (mode) {
		case stoper:
			elapsedMillis = time;
			break;
		case timer:
			elapsedMillis = time;
			break;
		default:
			switch (workoutPhase.getPhase()) {
			case excercise:
				elapsedMillis = exerciseDrawer.getElapsed();
				break;
			case rest:
				elapsedMillis = restDrawer.getElapsed();
				break;
			case worm_up:
				elapsedMillis = exerciseDrawer.getElapsed();
				break;
			case cool_down:
				elapsedMillis = exerciseDrawer.getElapsed();
				break;
			default:
				elapsedMillis = time;
				break;
			}
			break;
		}

	}

	/**
	 * Whole seconds give 6 degrees each in exact integer arithmetic. Example: if getSeconds gives
	 * 15 and getHundredths gives 50, 15 * 6 - 90 = 0 (3 o'clock), plus 3, so 3 degrees. The result
	 * is also kept in secondAngle.
	 */
	private float computeSecondAngle() {
		long totalMillis = elapsedMillis;
		int seconds = timeFormatter.getSeconds(totalMillis);
		secondAngle = seconds * 360 / 60 - 90;
		int hundredths = timeFormatter.getHundredths(totalMillis);
		// Adds the fraction within the current second. For example, 50 hundredths adds 50 * 6 / 100 =
		// 3 degrees, half a second's step.
		secondAngle += hundredths * 360.0f / 60.0f / 100.0f;
		return secondAngle;
	}

	/**
	 * Six degrees per minute plus a tenth of a degree per second, so the hand moves smoothly
	 * within a minute; 30 minutes and 30 seconds gives 180 - 90 + 3 = 93 degrees.
	 */
	private float computeMinuteAngle() {
		long totalMillis = elapsedMillis;
		int minutes = timeFormatter.getMinutes(totalMillis);
		minuteAngle = minutes * 360 / 60 - 90;
		int seconds = timeFormatter.getSeconds(totalMillis);
		minuteAngle += seconds * 360.0f / 60.0f / 60.0f;

		return minuteAngle;
	}

	private PressButton startButton;
	private PressButton stopButton;
	private PressButton resetButton;
	private PressButton lapsButton;
	private Vibrator vibrator;

	Context context;


	/**
	 * Clears the canvas with the layout colour and draws the strip first, so the text still shows
	 * when no offscreen bitmap exists. The dial is then composed offscreen in bitmap pixels and
	 * drawn scaled under the strip, with the buttons placed around it.
	 */
	public void drawFrame(Canvas canvas, float centerX, float centerY) {
		ThemeManager tm = ThemeManager.getInstance(context);
		canvas.drawColor(tm.getStopwatchLayoutColor());

		updateElapsed();

		int baseOffset = drawMode(canvas);
		if (offscreenCanvas == null)
			return;

		offscreenCanvas.drawColor(tm.getStopwatchLayoutColor());
		offscreenCanvas.setMatrix(null);
		offscreenCanvas.drawBitmap(dialBitmap, 0, 0, bitmapPaint);

		offscreenCanvas.save();

		// now draw rings:
		ringDrawer.drawNeedle(offscreenCanvas, offscreenCanvas.getWidth() / 2, offscreenCanvas.getHeight() / 2, 0, workoutPhase.getPhase(),
				mode, bitmapPaint);

		// Both ring hands are given total time, not the phase elapsed value that drives the analog
		// hands; the exercise ring works in seconds and the rest ring in minutes.
		exerciseDrawer.draw(offscreenCanvas, offscreenCanvas.getWidth() / 2, offscreenCanvas.getHeight() / 2, 120, time, ClockHand.HandUnit.seconds, bitmapPaint);
		restDrawer.draw(offscreenCanvas, offscreenCanvas.getWidth() / 2, offscreenCanvas.getHeight() / 2, 240, time, ClockHand.HandUnit.minutes, bitmapPaint);

		onDrawHook();

		offscreenCanvas.setMatrix(null);
		// Pins the minute hand's pivot at the dial centre; the next translate then moves it out by
		// 0.87 of half the dial width, so the hand starts near the rim instead of at the centre.
		offscreenCanvas.translate(offscreenCanvas.getWidth() / 2, offscreenCanvas.getHeight() / 2);
		offscreenCanvas.rotate(computeMinuteAngle());
		offscreenCanvas.translate(offscreenCanvas.getWidth() / 2 * 0.87f, -minuteHandBitmap.getHeight() / 2);
		offscreenCanvas.drawBitmap(minuteHandBitmap, 0, 0, bitmapPaint);

		offscreenCanvas.setMatrix(null);
		offscreenCanvas.translate(offscreenCanvas.getWidth() / 2, offscreenCanvas.getHeight() / 2);
		offscreenCanvas.rotate(computeSecondAngle());
		// The second hand is shifted back by 15% of its own width so it pivots a little inside its
		// tail, and up by half its height so it is centred vertically on the rotation axis.
		offscreenCanvas.translate(-secondHandBitmap.getWidth() * 0.15f, -secondHandBitmap.getHeight() / 2);
		offscreenCanvas.drawBitmap(secondHandBitmap, 0, 0, bitmapPaint);
		// Pairs with the save above, so the offscreen canvas goes back to its earlier state before
		// the next frame.
		offscreenCanvas.restore();

		// Uses the bottom the strip actually drew, which is shorter than layout's guess in
		// stopwatch and timer modes, so the dial sits flush under the visible strip.
		computeOffsets(baseOffset);

		int size = dialSize;
		float cx = size / 2;
		float cy = size / 2 + verticalOffset;

		canvas.setMatrix(null);
		canvas.translate(0, baseOffset + verticalOffset);
		cx = canvas.getWidth() / 2;
		cy = baseOffset + size / 2 + verticalOffset;

		// Scales the whole offscreen bitmap into a size-by-size square centred horizontally; the
		// earlier translate puts its top at baseOffset + verticalOffset.
		canvas.drawBitmap(offscreenBitmap, null, new Rect((canvas.getWidth() - size) / 2, 0, (canvas.getWidth() - size) / 2 + size, size),
				bitmapPaint);

		// rotate buttons around the dial:

		canvas.setMatrix(null);
		canvas.translate(cx, cy);

		// Ratio of the on-screen dial to the bitmap's pixels. Buttons are drawn at that ratio
		// times 1.04, which is 4% larger.
		float dialScale = (((float) size) / ((float) dialBitmap.getWidth()));
		double scale = 1.04;

		// Example: size 400, dial bitmap 800 px wide (dialScale 0.5) and a button 160 wide give rx
		// = 200 + 160 * 0.54 * 0.5 = 243.2, just beyond the rim.
		float rx = (float) (size / 2 + startButton.getWidth() * 0.54 * dialScale);

		// Each button follows the same pattern: rotate to its angle, push out by rx, then rotate
		// back so the image stays upright. Start sits at -45 (upper right), laps at 45 (lower
		// right), stop at 135 (lower left) and reset at 225 (upper left). Each draw call also
		// receives the dial quadrant on the same side.
		canvas.rotate(-45);
		canvas.translate(rx, 0);
		canvas.rotate(+45);

		startButton.draw(canvas, cx, cy - size / 2, cx + size / 2, cy, (float) (scale * dialScale), bitmapPaint);
		// Undoes the push and leaves the canvas rotated by -45, so the next rotate(90) reaches the
		// laps position at 45.
		canvas.rotate(-45);
		canvas.translate(-rx, 0);

		canvas.rotate(90);
		canvas.translate(rx, 0);
		canvas.rotate(-45);

		lapsButton.draw(canvas, cx, cy, cx + size / 2, cy + size / 2, (float) (scale * dialScale), bitmapPaint);

		canvas.rotate(+45);
		canvas.translate(-rx, 0);
		// Running rotation is now 135, the lower-left position for the stop button.
		canvas.rotate(90);

		canvas.translate(rx, 0);
		canvas.rotate(-135);
		stopButton.draw(canvas, cx - size / 2, cy, cx, cy + size / 2, (float) (scale * dialScale), bitmapPaint);

		canvas.rotate(135);
		canvas.translate(-rx, 0);

		// Running rotation becomes 225, the upper-left position for the reset button.
		canvas.rotate(90);
		canvas.translate(rx, 0);

		canvas.rotate(-225);
		resetButton.draw(canvas, cx - size / 2, cy - size / 2, cx, cy, (float) (scale * dialScale), bitmapPaint);

		canvas.rotate(+225);
		canvas.translate(-rx, 0);

	}



	/**
	 * Synchronized so that flips from different threads do not interleave.
	 */
	public synchronized void togglePaused() {
		paused = !paused;
	}

	/**
	 * Buttons are tried in order: start, stop, reset, laps. The first that reports a press fires
	 * its callback and consumes the event, so later buttons never see it. Returning false leaves
	 * the touch unhandled.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (startButton.onTouch(event, vibrationEnabled, enlargedButtons)) {
			listener.onStart();
			// Sets the changed flag first so that notifyObservers delivers to observers.
			setChanged();
			notifyObservers();
			return true;
		}
		if (stopButton.onTouch(event, vibrationEnabled, enlargedButtons)) {
			listener.onStop();
			setChanged();
			notifyObservers();
			return true;
		}
		if (resetButton.onTouch(event, vibrationEnabled, enlargedButtons)) {
			listener.onReset();
			setChanged();
			notifyObservers();
			return true;
		}
		if (lapsButton.onTouch(event, vibrationEnabled, enlargedButtons)) {
			listener.onLap();
			setChanged();
			notifyObservers();
			return true;
		}

		return false;
	}

	/**
	 * Registers the observer with this view and with each button, so it hears button events as
	 * well as the control notifications sent from onTouch.
	 */
	@Override
	public void addObserver(Observer observer) {
		super.addObserver(observer);
		startButton.addObserver(observer);
		stopButton.addObserver(observer);
		resetButton.addObserver(observer);
		lapsButton.addObserver(observer);
	}

	/**
	 * Recycles only the offscreen bitmap and drops its canvas, so drawFrame draws just the strip
	 * until setBitmaps builds a new one; the dial, hand and button images are left alone.
	 */
	public void releaseBitmaps(){
		offscreenCanvas = null;
		if (offscreenBitmap != null){
			offscreenBitmap.recycle();
		}
		System.gc();
	}

	/**
	 * @param vibrationEnabled
	 *            whether a button press vibrates
	 */
	public void setVibrationEnabled(boolean vibrationEnabled) {
		this.vibrationEnabled = vibrationEnabled;
	}

	/**
	 * @param enlargedButtons
	 *            whether buttons take touches in their enlarged area
	 */
	public void setEnlargedButtons(boolean enlargedButtons) {
		this.enlargedButtons = enlargedButtons;
	}

	
}
