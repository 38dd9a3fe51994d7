/*
 * Hosts the stopwatch dial on a SurfaceView. It builds themed or night bitmaps into static fields
 * and hands them to a StopwatchDialView, the small hands, the interval needle and the state
 * holder. It redraws when the dial notifies it as an observer or when drawFrame is called. Touches
 * go straight to the dial, whose start, lap, stop and reset events are forwarded to an optional
 * Listener. One lock keeps drawing, reloading, recycling and pausing apart, and surfaceReady stops
 * drawing between surfaceDestroyed and the next surfaceCreated. After construction, setHandler and
 * observeClock wire the parts to a handler and to the dial.
 */
package com.zallevio.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import com.zallevio.library.AppResources.Drawables;

public class StoperSurface extends SurfaceView implements SurfaceHolder.Callback, Observer {

	private static final String TAG = "StoperSurface";
	protected Context context;
	SurfaceHolder holder;

	/**
	 * Held around drawing, reload, restart, recycling and pause so these do not overlap;
	 * surfaceCreated loads and passes on its bitmaps before taking it.
	 */
	ReentrantLock lock = null;
	Condition condition = null;

	private int sensitivity = 75;

	private boolean adsEnabled = true;

	Timer timer = null;
	/**
	 * When true, drawFrame and update skip drawing, but update still stores the new counts first.
	 */
	boolean suspended = false;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; drawing is skipped while it is false.
	 */
	boolean surfaceReady = false;
	/**
	 * Null until setHandler runs, so the parts built in initView start with a null handler.
	 */
	Handler handler = null;

	// Bitmaps
	protected static Bitmap clockFace;
	/**
	 * These bitmaps are static and shared by every instance, so a reload or recycle in one
	 * instance affects the others.
	 */
	protected static Bitmap secondHandle;
	protected static Bitmap smallHandle;
	protected static Bitmap powerButton;
	protected static Bitmap menuButton;
	protected static Bitmap resetButton;
	protected static Bitmap lapButton;
	protected static Bitmap minuteHandle;
	protected static Bitmap smallClockSize;
	protected static Bitmap stopwatchText;
	protected static Bitmap buttonPressed;

	StopwatchDialView mainClock;

	// Workout Parts
	private ClockHand smallStoper1;
	private ClockHand smallStoper2;
	private IntervalView intervalView;
	private TimerState messenger;

	// Communication
	Listener listener = null;

	/**
	 * Receives the dial's control events; each event is forwarded only while a listener is set, so
	 * events before setListener are dropped.
	 */
	public interface Listener {
		public abstract void onStart();

		public abstract void onLap();

		public abstract void onStop();

		public abstract void onReset();
	}

	public StoperSurface(Context context, int sens) {
		super(context);
		initView(context, sens);
	}

	public StoperSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A view inflated from layout XML gets no sensitivity, so the dial's strip height becomes
		// 0.
		initView(context, 0);
	}

	private void initView(Context context, int sens) {
		this.sensitivity = sens;
		lock = new ReentrantLock();
		condition = lock.newCondition();

		this.context = context;

		holder = getHolder();
		holder.addCallback(this);

		// Needles' initialization
		smallStoper1 = new ClockHand(handler);
		smallStoper2 = new ClockHand(handler);
		intervalView = new IntervalView(handler);

		messenger = new TimerState(handler);

		mainClock = new StopwatchDialView(this.context, handler, new StopwatchDialView.ControlListener() {

			@Override
			public void onStart() {
				if (listener != null) {
					listener.onStart();
				}
			}

			@Override
			public void onLap() {
				if (listener != null) {
					listener.onLap();
				}
			}

			@Override
			public void onStop() {
				if (listener != null) {
					listener.onStop();
				}
			}

			@Override
			public void onReset() {
				if (listener != null) {
					listener.onReset();
				}
			}

		});

		mainClock.setStripHeight(sensitivity);
		// Touches are handled by the dial itself, which then raises the control events above.
		this.setOnTouchListener(mainClock);

	}

	public void applyTheme() {
		mainClock.applyTheme();
	}

	/**
	 * Needle offsets are scaled from the clock face width, so clockFace must be loaded before this
	 * runs.
	 */
	private void updateLayout() {
		mainClock.setBitmaps(clockFace, stopwatchText, secondHandle, minuteHandle, buttonPressed, powerButton, menuButton, resetButton, lapButton);
		smallStoper1.setBitmapAndOffset(clockFace.getWidth(), smallHandle);
		smallStoper2.setBitmapAndOffset(clockFace.getWidth(), smallHandle);
		intervalView.setNeedle(clockFace.getWidth(), smallHandle);
	}

	/**
	 * Does the same wiring as updateLayout plus rebuilt shaders, under the lock; new bitmaps from
	 * restart reach the dial and hands only through this or updateLayout.
	 */
	public void reload() {
		lock.lock();
		try {
			mainClock.setBitmaps(clockFace, stopwatchText, secondHandle, minuteHandle, buttonPressed, powerButton, menuButton, resetButton, lapButton);
			smallStoper1.setBitmapAndOffset(clockFace.getWidth(), smallHandle);
			smallStoper2.setBitmapAndOffset(clockFace.getWidth(), smallHandle);
			intervalView.setNeedle(clockFace.getWidth(), smallHandle);
			mainClock.updateShaders();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Recycles the current bitmaps before building new ones, so a successful load must already
	 * have happened.
	 */
	public void restart() {
		lock.lock();
		try {
			recycleBitmaps();
			loadBitmaps();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Makes up to 10 attempts; an exception or out-of-memory error triggers a garbage collection
	 * and a 500 ms pause, so the worst case waits about 5 seconds. Fields assigned by a failed
	 * attempt keep those values.
	 */
	private void loadBitmaps() {
		ThemeManager.getInstance(context);
		for (int i = 0; i < 10; i++) {
			try {
				if (ThemeManager.isNightMode() == false)
					loadStopwatchBitmaps();
				else
					loadNightBitmaps();
				// Leaves the loop after the first full load.
				break;
			} catch (Exception | OutOfMemoryError e) {
				System.gc();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					// an interrupted wait does not count as an attempt
					i--;
				}
			}
		}
	}

	/**
	 * Builds a bitmap of the icon's size and config with a filled circle of the given color,
	 * centered, with radius half the width. For example, 96 by 96 gives center (48, 48) and radius
	 * 48. The icon is drawn on top, faded by the theme's alpha.
	 */
	private Bitmap makeTintedCircle(Bitmap starting, int color) {
		ThemeManager theme = ThemeManager.getInstance(context);
		Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(color);
		Paint iconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		iconPaint.setColor(color);
		iconPaint.setAlpha(theme.getAlphaA());

		Bitmap result = Bitmap.createBitmap(starting.getWidth(), starting.getHeight(), starting.getConfig());
		Canvas canvas = new Canvas(result);
		canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2, circlePaint);
		canvas.drawBitmap(starting, new Matrix(), iconPaint);

		return result;

	}

	/**
	 * Uses the same circle and faded icon as makeTintedCircle, then draws the power symbol on top
	 * at its own size from the top-left corner.
	 */
	private Bitmap makePowerButton(Bitmap starting, int color) {
		ThemeManager theme = ThemeManager.getInstance(context);
		Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(color);
		Paint iconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		iconPaint.setColor(color);
		iconPaint.setAlpha(theme.getAlphaA());

		Bitmap result = Bitmap.createBitmap(starting.getWidth(), starting.getHeight(), starting.getConfig());
		Canvas canvas = new Canvas(result);
		canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2, circlePaint);
		canvas.drawBitmap(starting, new Matrix(), iconPaint);

		Bitmap power = BitmapFactory.decodeResource(getResources(), Drawables.power_symbol);
		canvas.drawBitmap(power, new Matrix(), null);

		return result;
	}

	/**
	 * SRC_IN keeps the background's alpha shape but paints it in the action color; the untinted
	 * base is then drawn over it, and the result takes the background's size.
	 */
	private Bitmap makeSecondHandle() {
		ThemeManager theme = ThemeManager.getInstance(context);
		Bitmap background = BitmapFactory.decodeResource(getResources(), Drawables.clockhandle_background);
		Bitmap base = BitmapFactory.decodeResource(getResources(), Drawables.clockhandle_base);
		Paint tintPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		tintPaint.setColorFilter(new PorterDuffColorFilter(theme.getActionColor(), PorterDuff.Mode.SRC_IN));
		Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(background, new Matrix(), tintPaint);
		canvas.drawBitmap(base, new Matrix(), null);
		return result;
	}

	/**
	 * Uses the same layering as makeSecondHandle, built from the small hand's images.
	 */
	private Bitmap makeSmallHandle() {
		ThemeManager theme = ThemeManager.getInstance(context);
		Bitmap background = BitmapFactory.decodeResource(getResources(), Drawables.small_clockhandle_background);
		Bitmap base = BitmapFactory.decodeResource(getResources(), Drawables.small_clockhandle_base);
		Paint tintPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		tintPaint.setColorFilter(new PorterDuffColorFilter(theme.getActionColor(), PorterDuff.Mode.SRC_IN));
		Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(background, new Matrix(), tintPaint);
		canvas.drawBitmap(base, new Matrix(), null);
		return result;
	}

	/**
	 * Stacks layers on a canvas the size of the background: tinted background, tinted shape,
	 * gradients, faded division, tinted division bar, then text and digits. Later layers cover
	 * earlier ones, so this order decides what shows.
	 */
	private Bitmap makeClockFace(Bitmap starting) {
		ThemeManager theme = ThemeManager.getInstance(context);
		Bitmap background = BitmapFactory.decodeResource(getResources(), Drawables.clockface_background);
		Bitmap shape = BitmapFactory.decodeResource(getResources(), Drawables.clockface_shape);
		Bitmap gradients = BitmapFactory.decodeResource(getResources(), Drawables.clockface_gradients);
		Bitmap division = BitmapFactory.decodeResource(getResources(), Drawables.clockface_division);
		Bitmap divisionColor = BitmapFactory.decodeResource(getResources(), Drawables.clockface_division_color);

		Bitmap numbers = BitmapFactory.decodeResource(getResources(), Drawables.stopwatch_clock_digits);

		Paint primaryPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		Paint shadowPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		PorterDuffColorFilter colorFilter1 = new PorterDuffColorFilter(theme.getTextColorPrimary(), android.graphics.PorterDuff.Mode.SRC_IN);
		PorterDuffColorFilter colorFilter2 = new PorterDuffColorFilter(theme.getTextShadow(), android.graphics.PorterDuff.Mode.SRC_IN);
		primaryPaint.setColorFilter(colorFilter1);
		shadowPaint.setColorFilter(colorFilter2);

		Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
		Canvas canvas = new Canvas(result);

		// Background
		Paint colored = new Paint(Paint.FILTER_BITMAP_FLAG);
		colored.setColorFilter(new PorterDuffColorFilter(theme.getHighlightColor(), PorterDuff.Mode.SRC_IN));
		// Drawn while colored still has full alpha; the alpha set below only affects later layers.
		canvas.drawBitmap(background, new Matrix(), colored);

		// Shape
		Paint alpha = new Paint(Paint.FILTER_BITMAP_FLAG);
		alpha.setAlpha(theme.getAlphaB());

		// The same Paint is reused, so its filter and alpha are reset before each layer that needs
		// them.
		colored.setColorFilter(new PorterDuffColorFilter(theme.getDisabledColor(), PorterDuff.Mode.SRC_IN));
		colored.setAlpha(theme.getAlphaB());
		canvas.drawBitmap(shape, new Matrix(), colored);

		// Gradients
		canvas.drawBitmap(gradients, new Matrix(), null);

		// Division
		alpha.setAlpha(theme.getAlphaC());
		canvas.drawBitmap(division, new Matrix(), alpha);
		
		// Bar color
		colored.setColorFilter(new PorterDuffColorFilter(theme.getBottomBarColor(), PorterDuff.Mode.SRC_IN));
		colored.setAlpha(theme.getAlphaD());
		canvas.drawBitmap(divisionColor, new Matrix(), colored);

		// Digits and glow
		Bitmap scaledText = Bitmap.createScaledBitmap(starting, background.getWidth(), background.getHeight(), false);
		// Both overlays are stretched to the background's size without filtering so they line up
		// with the face layers.
		Bitmap scaledDigits = Bitmap.createScaledBitmap(numbers, background.getWidth(), background.getHeight(), false);

		// Each overlay is drawn twice: in the shadow color one pixel right and down, then in the
		// primary color at the origin, leaving a one-pixel shadow edge.
		canvas.drawBitmap(scaledText, 1, 1, shadowPaint);
		canvas.drawBitmap(scaledText, new Matrix(), primaryPaint);

		canvas.drawBitmap(scaledDigits, 1, 1, shadowPaint);
		canvas.drawBitmap(scaledDigits, new Matrix(), primaryPaint);

		return result;

	}

	/**
	 * Draws the night background as is, then the text stretched to its size, green one pixel off
	 * and black on top.
	 */
	private Bitmap makeNightClockFace(Bitmap starting, Bitmap stopwatchText) {
		Paint black = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		Paint green = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		PorterDuffColorFilter colorFilter2 = new PorterDuffColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_IN);
		PorterDuffColorFilter colorFilter1 = new PorterDuffColorFilter(Color.GREEN, android.graphics.PorterDuff.Mode.SRC_IN);
		black.setColorFilter(colorFilter2);
		green.setColorFilter(colorFilter1);

		Bitmap result = Bitmap.createBitmap(starting.getWidth(), starting.getHeight(), starting.getConfig());
		Canvas canvas = new Canvas(result);

		// Background
		canvas.drawBitmap(starting, new Matrix(), null);

		// Digits and glow
		Bitmap scaledText = Bitmap.createScaledBitmap(stopwatchText, starting.getWidth(), starting.getHeight(), false);
		canvas.drawBitmap(scaledText, 1, 1, green);
		canvas.drawBitmap(scaledText, new Matrix(), black);

		return result;

	}

	private void loadStopwatchBitmaps() {
		secondHandle = makeSecondHandle();
		minuteHandle = BitmapFactory.decodeResource(getResources(), Drawables.minute_handle);
		smallHandle = makeSmallHandle();
		buttonPressed = BitmapFactory.decodeResource(context.getResources(), Drawables.button_pressed);
		ThemeManager theme = ThemeManager.getInstance(context);
		// All four buttons are built in the drawer color.
		powerButton = makePowerButton(BitmapFactory.decodeResource(context.getResources(), Drawables.power), theme.getDrawerColor());
		menuButton = makeTintedCircle(BitmapFactory.decodeResource(context.getResources(), Drawables.menu), theme.getDrawerColor());
		resetButton = makeTintedCircle(BitmapFactory.decodeResource(context.getResources(), Drawables.reset), theme.getDrawerColor());
		lapButton = makeTintedCircle(BitmapFactory.decodeResource(context.getResources(), Drawables.lap), theme.getDrawerColor());
		smallClockSize = BitmapFactory.decodeResource(context.getResources(), Drawables.small_clock_for_size);

		// The text is decoded before the face is built because makeClockFace paints it into the
		// face.
		stopwatchText = BitmapFactory.decodeResource(context.getResources(), Drawables.stopwatch_text);
		clockFace = makeClockFace(stopwatchText);
	}

	/**
	 * Night mode uses ready-made images; only the clock face is composed here.
	 */
	protected void loadNightBitmaps() {
		Bitmap background = BitmapFactory.decodeResource(getResources(), Drawables.stoperface_n);
		secondHandle = BitmapFactory.decodeResource(getResources(), Drawables.clockhandle_n);
		minuteHandle = BitmapFactory.decodeResource(getResources(), Drawables.minute_handle_n);
		smallHandle = BitmapFactory.decodeResource(getResources(), Drawables.small_clockhandle_n);
		buttonPressed = BitmapFactory.decodeResource(context.getResources(), Drawables.button_pressed_n);
		powerButton = BitmapFactory.decodeResource(context.getResources(), Drawables.power_n);
		menuButton = BitmapFactory.decodeResource(context.getResources(), Drawables.menu_n);
		resetButton = BitmapFactory.decodeResource(context.getResources(), Drawables.reset_n);
		lapButton = BitmapFactory.decodeResource(context.getResources(), Drawables.lap_n);
		smallClockSize = BitmapFactory.decodeResource(context.getResources(), Drawables.small_clock_for_size);

		stopwatchText = BitmapFactory.decodeResource(context.getResources(), Drawables.stopwatch_text);

		clockFace = makeNightClockFace(background, stopwatchText);

	}

	/**
	 * Each listed field must be loaded, or the first null one throws a NullPointerException.
	 */
	private void recycleBitmaps() {
		clockFace.recycle();
		secondHandle.recycle();
		minuteHandle.recycle();
		smallHandle.recycle();
		buttonPressed.recycle();
		powerButton.recycle();
		menuButton.recycle();
		resetButton.recycle();
		lapButton.recycle();
		mainClock.releaseBitmaps();
		stopwatchText.recycle();
		System.gc();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public StopwatchDialView getMainClock() {
		return mainClock;
	}

	public ClockHand getSmallStoper_1() {
		return smallStoper1;
	}

	public ClockHand getSmallStoper_2() {
		return smallStoper2;
	}

	public IntervalView getIntervalView() {
		return intervalView;
	}

	public TimerState getMessanger() {
		return messenger;
	}

	/**
	 * Passes the handler to the dial and all four parts, which were built with a null one.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
		mainClock.setHandler(this.handler);
		smallStoper1.setHandler(this.handler);
		smallStoper2.setHandler(this.handler);
		intervalView.setHandler(this.handler);
		messenger.setHandler(this.handler);
	}

	/**
	 * Makes this surface an observer of the dial, so its notifications arrive in update and cause
	 * a redraw, and gives the dial the parts it draws.
	 */
	public void observeClock() {
		mainClock.addObserver(this);
		mainClock.setWorkoutParts(intervalView, smallStoper1, smallStoper2, messenger);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// Loading happens while surfaceReady is still false, so drawFrame and update skip drawing
		// until the bitmaps are in place.
		loadBitmaps();
		updateLayout();
		// surface is created and ready to be used
		surfaceReady = true;
		lock.lock();
		Canvas c = null;
		try {
			c = this.holder.lockCanvas();
			// The layout comes from this first canvas size only; surfaceChanged does not redo it.
			mainClock.layout(c.getWidth(), c.getHeight());
			if (c != null) {
				drawClock(c);
			}
		} catch (Exception e) {
			// the first frame is drawn on a best-effort basis
		} finally {
			if (c != null) {
				this.holder.unlockCanvasAndPost(c);
			}
			lock.unlock();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Ignore
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared before the lock is taken, so any draw that gets the lock afterwards skips the
		// bitmaps recycled below.
		surfaceReady = false;
		lock.lock();

		try {

			recycleBitmaps();

		} finally {
			lock.unlock();
		}

	}

	/**
	 * Toggles the dial's pause state under the lock so it cannot change while a frame is being
	 * drawn.
	 */
	public void pause() {
		lock.lock();
		try {
			mainClock.togglePaused();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Clears to black and draws the dial around the canvas center; a 1080 by 1920 canvas gives
	 * (540, 960).
	 */
	public void drawClock(Canvas c) {
		c.drawColor(Color.BLACK);
		mainClock.drawFrame(c, c.getWidth() / 2, c.getHeight() / 2);
	}

	/**
	 * Redraws one frame on request; the early return for suspended still releases the lock through
	 * the outer finally, and a null canvas is skipped.
	 */
	public void drawFrame() {
		lock.lock();
		try {
			if (surfaceReady) {
				if (suspended)
					return;

				Canvas c = null;
				try {
					c = holder.lockCanvas();
					if (c != null) {
						drawClock(c);
					}
				}

				finally {
					// Only a canvas that was actually locked is posted, keeping lockCanvas and
					// unlockCanvasAndPost paired.
					if (c != null) {
						holder.unlockCanvasAndPost(c);
					}
				}
			}
		} finally {
			lock.unlock();

		}

	}

	/**
	 * Called when the dial notifies; a tick's count and time are stored even when drawing is then
	 * skipped, so the next drawn frame shows current values.
	 */
	@Override
	public void update(Observable observable, Object data) {
		// The lock is taken outside the try, so setCounts must not throw, or the lock stays held.
		lock.lock();
		// store the data
		if (data != null && data instanceof TimerState.Tick) {
			mainClock.setCounts(((TimerState.Tick) data).count, ((TimerState.Tick) data).time);
		}
		try {
			if (surfaceReady) {
				if (suspended)
					return;

				Canvas c = null;
				try {
					c = holder.lockCanvas();
					if (c != null) {
						drawClock(c);
					}
				}
				finally {
					if (c != null) {
						holder.unlockCanvasAndPost(c);
					}
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Vibration on a button press is the clock's vibration flag.
	 */
	public void setVibration(boolean enabled) {
		if (mainClock != null) {
			mainClock.setVibrationEnabled(enabled);
		}
	}

	public void setEnlargeButtons(boolean enabled) {
		if (mainClock != null) {
			mainClock.setEnlargedButtons(enabled);
		}
	}

	public void setAdsEnabled(boolean adsEnabled){
		this.adsEnabled = adsEnabled;
	}

}
