/*
 * Draws a bar chart of a list of values into an off-screen bitmap, copies it to the screen and
 * maps a touch to the bar under it. setItems scales the input by its largest value into items and,
 * for the log scale, into logItems. Each onDraw then recreates the bitmap at the view's size,
 * draws an optional Y label column, the grid, the bars and the X labels, and stores the plot
 * rectangle in plotBounds. hitTest repeats the bar layout arithmetic against plotBounds, so it
 * only finds bars after a draw and must stay in step with the drawing methods.
 */
package com.zallevio.library;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Touches reach onTouch only when the view is registered as a touch listener, since implementing
 * View.OnTouchListener does not register it.
 */
public class ListPlot extends View implements View.OnTouchListener {
	private static final String TAG = ListPlot.class.getSimpleName();

	/**
	 * One bar: value sets its height, weight sizes the gap after it in the stacked layouts, and
	 * color is used when indication is enabled. Ordering, used by Collections.max in drawYLabels,
	 * looks at value alone.
	 */
	public static class DataPoint implements Comparable {
		public float value = 0.0f;
		public float weight = 0.0f;
		public int   color;

		@Override
		public int compareTo(Object other) {
			// A non-DataPoint argument throws ClassCastException.
			return this.compareByValue((DataPoint) other);
		}
		DataPoint(float value, float weight, int color) {
			this.value = value;
			this.weight = weight;
			this.color = color;
		}

		/**
		 * A NaN value fails both tests and so compares equal to every point.
		 */
		public int compareByValue(DataPoint that) {
			if (this.value > that.value)
				return 1;
			if (this.value < that.value)
				return -1;
			return 0;
		} 		
	}

	enum ScaleMode {
		normal(0), logaritmic(1);

		int code;
		ScaleMode(int code) {
			this.code = code;		
		}
		public int getCode() {
			return this.code;
		}
		/**
		 * Codes 0 and 1 give the two modes; any other code, such as 7, falls back to normal.
		 */
		public static ScaleMode fromCode(int code) {
			ScaleMode result;
			switch (code) {
			case 0: 	result = normal;     break;
			case 1: 	result = logaritmic; break;
			default:    result = normal;  
			}
			return result;
		}
	}

	int touchedIndex = -1;

	/**
	 * Defaults until applyTheme, on the first draw, replaces barColor and textColor with theme
	 * colours.
	 */
	int  textColor = Color.WHITE;
	int  indicationColor = Color.argb(150, 0, 0, 255);
	int  barColor = Color.argb(150, 0x33, 0xb5, 0xe5);
	int  axisColor = Color.BLACK;
	int  borderColor = Color.BLACK;
	/**
	 * Null until initPaints runs in the first onDraw; applyTheme and every drawing method
	 * dereference them, so they need that draw to have happened.
	 */
	Paint gridPaint = null;
	Paint barPaint = null;
	Paint textPaint = null;
	Paint backgroundPaint = null;
	Paint shadowPaint = null;
	Rect  bounds = new Rect();

	/**
	 * Refreshed from getWidth and getHeight on every draw; the bitmap is created at this size,
	 * which Bitmap.createBitmap requires to be positive.
	 */
	int    viewWidth = 100;
	int    viewHeight = 100;

	boolean indicationEnabled = false;
	boolean fillSpace = false;

	/**
	 * items hold each input value divided by maximum, so the largest is 1.0; logItems hold the
	 * matching log ratios for the same points, index for index, and setItems refills both
	 * together.
	 */
	private	ArrayList<DataPoint> items;
	private	ArrayList<DataPoint> logItems;

	/**
	 * Replaced on every draw; a bitmap that getBitmap returned earlier is recycled by the next
	 * rebuildBuffer.
	 */
	Bitmap bufferBitmap = null;
	Canvas myCanvas = null;
	/**
	 * Set to the plot rectangle by each drawContent and read by hitTest so it can lay out bars the
	 * same way.
	 */
	private Rect   plotBounds = new Rect();
	private RectF  hitRect = new RectF();

	private boolean axisYEnabled = false;

	/**
	 * Largest input value from setItems, or 1.0 when none is positive; it scales the grid and the
	 * Y label values.
	 */
	float maximum = 1.0f;
	float logMaximum = 0.0f;
	float offset = 0.0f;
	float weightScale = 0.0f;     // Weight scaling for stacked plots
	boolean stacked = false;

	NumberFormat numFormat = NumberFormat.getInstance();
	/**
	 * Multiplies only the values shown as Y labels, not the bar heights.
	 */
	float scaleFactor = 1.0f;
	/**
	 * Bar drawn in indicationColor; -1 matches no index, so nothing is highlighted.
	 */
	private int indicationIndex = -1;
	private boolean shadowBackground = false;
	/**
	 * Notified with the index of the bar hit by an ACTION_DOWN.
	 */
	OnListPlotListener listener = null;
	Context context;    
	/**
	 * Chooses the grid, the bars, and which list hitTest takes bar heights from.
	 */
	private ScaleMode scaleMode = ScaleMode.normal;

	/**
	 * Only the lists and number format are set up here; paints wait for the first onDraw and the
	 * bitmap is made on each draw.
	 */
	public ListPlot(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Y labels show at most one decimal, so 2.46 appears as 2.5 in an English locale.
		numFormat.setMaximumFractionDigits(1);

		items = new ArrayList<>();
		logItems = new ArrayList<>();
	}

	public void setOnListPlotListener(OnListPlotListener listener) {
		this.listener = listener;
	}

	/**
	 * Every frame rebuilds the whole chart, so changes made through the setters show only once the
	 * view is next drawn. initPaints must run before ensureBuffer and rebuildBuffer because the
	 * drawing methods use the paints.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		viewWidth = getWidth();
		viewHeight = getHeight();
		if (gridPaint == null)
			initPaints(context);
		ensureBuffer();
		rebuildBuffer();
		canvas.drawBitmap(bufferBitmap, 0, 0, null);
		super.onDraw(canvas);
	}

	/**
	 * Creates a bitmap only when none exists, and wraps the current one in a new Canvas.
	 */
	private void ensureBuffer() {
		if (bufferBitmap == null)
			bufferBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		myCanvas = new Canvas(bufferBitmap);
	}

	/**
	 * weightScale becomes the reciprocal of the summed weights of every item except the last, or
	 * 1.0 when that sum is 0; weights 2, 2 and 5 sum to 4 and give 0.25. The stacked drawing
	 * multiplies it by the spare width to size each gap.
	 */
	public void updateWeights(){
		float totalWeight = 0.0f;
		for (int i = 0; i < items.size()-1; i++)
			totalWeight += items.get(i).weight;
		if (totalWeight != 0)
			weightScale = 1.0f / totalWeight;
		else
			weightScale = 1.0f;
	}

	/**
	 * Changes the scale used by the grid and labels without rescaling items already stored; a max
	 * of 0 gives a log of negative infinity, and a negative one gives NaN.
	 */
	public void setMaximum(float max) {
		maximum = max;
		logMaximum = logOf(maximum); 
	}

	/**
	 * Natural logarithm; the base cancels out in the ratios taken against logMaximum.
	 */
	public float logOf(float val) {		
		return (float) Math.log(val);
	}

	public void setIndication(boolean ena) {
		indicationEnabled = ena;
	}

	/**
	 * Stores new DataPoints rather than the caller's objects and replaces both lists. maximum
	 * becomes the largest value, or 1.0 when the list is empty or nothing is positive, and each
	 * linear item becomes value / maximum: values 20, 50 and 100 give 0.2, 0.5 and 1.0.
	 */
	public void setItems(ArrayList<DataPoint> i) {
		items.clear();
		logItems.clear();
		maximum = i.size() > 0 ? i.get(0).value : 0.0f;
		for (int n = 0; n < i.size(); n++) {
			if (i.get(n).value > maximum)
				maximum = i.get(n).value;
		}
		if (maximum <= 0.0f)
			maximum = 1.0f;
		logMaximum = logOf(maximum);
		for (int n = 0; n < i.size(); n++) {
			items.add(new DataPoint(i.get(n).value / maximum, i.get(n).weight, i.get(n).color));
			// Zero and negative values are replaced by 1.0, whose log is 0, so they draw as empty
			// bars on the log scale.
			float val = i.get(n).value > 0.0f ? i.get(n).value : 1.0f;
			float v = logOf(val);
			// Log values are divided by log(maximum); when maximum is 1.0 that divisor is 0 and
			// the bars are left empty. Example: values 10 and 100 with maximum 100 give 0.5 and
			// 1.0.
			logItems.add(new DataPoint(logMaximum != 0.0f ? v / logMaximum : 0.0f, i.get(n).weight, i.get(n).color));
		}
	}

	public void setShadowBackground(boolean ctrl) {
		shadowBackground = ctrl;
	}

	/**
	 * Recycling frees the old pixels at once; a new bitmap and canvas follow at the current size,
	 * then the weights and the chart. Callers outside onDraw need the paints made by a previous
	 * draw.
	 */
	public void rebuildBuffer() {
		if (bufferBitmap != null) {
			bufferBitmap.recycle();
			bufferBitmap = null;
		}
		bufferBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		myCanvas = new Canvas(bufferBitmap);

		updateWeights(); // Calculate weight parameters
		drawContent();
	}

	/**
	 * The plot area is the top 90% of the view and the X label strip the bottom 10%, both starting
	 * after the Y label column. For a 200 by 100 view with 30 pixel labels, the plot spans x 30 to
	 * 200 and y 0 to 90, and the labels y 90 to 100.
	 */
	protected void drawContent() {
		Rect viewSize = new Rect();
		viewSize.set(0, 0, viewWidth, viewHeight);
		if (shadowBackground) {
			myCanvas.drawRect(viewSize, shadowPaint);
		}
		Rect plotMargins = new Rect();
		// The first pass spans the same top 90% as the grid and bars, so drawYLabels places each
		// label on its grid line; its return value becomes the left inset of the plot area.
		plotMargins.set(viewSize.left, viewSize.top, viewSize.right, (int) (viewSize.top + (viewSize.height() * 0.9)));
		int offset = (axisYEnabled ? drawYLabels(myCanvas, plotMargins, 5, 6) : 0);
		plotMargins.set(viewSize.left + offset, viewSize.top , viewSize.right, (int) (viewSize.top + (viewSize.height() * 0.9)));
		Rect labelMargins = new Rect();
		labelMargins.set(viewSize.left + offset, (int) (viewSize.top + (viewSize.height() * 0.9)), viewSize.right, viewSize.bottom);

		drawGrid(scaleMode, myCanvas,plotMargins, 5, 6);
		// plotBounds takes this same Rect object, a fresh one on each draw.
		plotBounds = plotMargins; 
		if (stacked) {
			drawStackedForMode(scaleMode, myCanvas, plotMargins);
			drawStackedLabels(myCanvas, labelMargins);
		} else {
			drawBarsForMode(scaleMode, myCanvas, plotMargins);
			drawXLabels(myCanvas, labelMargins);
		}

	}

	/**
	 * Builds the paints first, then applyTheme, which needs them, sets their colours.
	 */
	private void initPaints(Context mContext) {

        ThemeManager	theme = ThemeManager.getInstance(mContext);

		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Dash of 1 pixel on and 1 off, for the dotted grid lines.
		gridPaint.setPathEffect(new DashPathEffect(new float[] { 1, 1 }, 2));

		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 8dp text converted to pixels for the current density.
		textPaint.setTextSize(contextDpToPx(mContext, 8));
		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


		// Shadow blurred by 2dp and shifted 1 pixel down, used for the optional background fill.
		shadowPaint.setShadowLayer(contextDpToPx(mContext, 2), 0, 1,					
				theme.getTextShadow());


		applyTheme();

	}

	private void drawGrid(ScaleMode scaleMode, Canvas canvas, Rect plotArea, int xDiv, int yDiv) {
		switch (scaleMode) {
		case logaritmic: drawLogGrid(canvas, plotArea, xDiv, yDiv) ; break;
		case normal: 	 drawLinearGrid(canvas, plotArea, xDiv, yDiv) ; break;
		}
	}

	/**
	 * Fills the plot background, reaching to x 0 when the Y label column is shown, then draws
	 * vertical lines at the inner divisions and horizontal lines at the Y label heights.
	 */
	private void  drawLinearGrid(Canvas canvas, Rect plotArea, int xDiv, int yDiv) {
		if (axisYEnabled) {
			canvas.drawRect(0, 0, plotArea.right, plotArea.height(), backgroundPaint);
		}
		canvas.drawRect(plotArea.left, 0, plotArea.right, plotArea.height(), backgroundPaint);
		float left = plotArea.left;
		// Integer division: a 203 pixel wide area with xDiv 5 gives a 50 pixel step, so the
		// vertical lines fall at left + 50, 100 and 150.
		float width = plotArea.width() / (xDiv - 1);
		float top = 0;
		float height = plotArea.height();

		float regionHeight = maximum / (yDiv - 1);

		for (int i = 1; i < xDiv - 1 ; i++) {
			float x = left + i * width;
			canvas.drawLine(x, 0, x, plotArea.height(), gridPaint);
		}

		for (int i = 1; i < yDiv - 1; i++) {
			float lineY = (top + i * height);
			canvas.drawLine(plotArea.left, lineY, plotArea.right, lineY, gridPaint);
			// valueY reduces to i * height / (yDiv - 1): for a 90 pixel area and yDiv 6 that is
			// 18, 36, 54 and 72, the same heights drawYLabels uses.
			float valueY = (top + i * regionHeight)/ maximum * height;
			canvas.drawLine(plotArea.left, valueY, plotArea.right, valueY, gridPaint);
		}			

	}

	/**
	 * Vertical lines match the linear grid; horizontal lines mark the grid values i * maximum /
	 * (yDiv - 1), each placed by its log ratio against maximum over 90% of the area height.
	 */
	private void drawLogGrid(Canvas canvas, Rect plotArea, int xDiv, int yDiv) {
		if (axisYEnabled) {
			canvas.drawRect(0, 0, plotArea.right, plotArea.height(), backgroundPaint);
		}
		canvas.drawRect(plotArea.left, 0, plotArea.right, plotArea.height(), backgroundPaint);
		float left = plotArea.left;
		float width = (plotArea.width() / (xDiv - 1));
		float top = 0;
		float height = (plotArea.height() * 0.9f);

		float regionHeight = maximum / (yDiv - 1);

		for (int i = 1; i < xDiv - 1; i++) {
			float x = left + i * width;
			canvas.drawLine(x, 0, x, plotArea.height(), gridPaint);
		}

		for (int i = 1; i < yDiv - 1; i++) {
			float gridValue = (top + i * regionHeight);
			// With maximum 100 and a 90 pixel area, i = 1 gives value 20 and ratio ln 20 / ln 100
			// ≈ 0.65, so y ≈ 90 − 81 × 0.65 ≈ 37.3.
			float y_position = plotArea.height() - (height * (logOf(gridValue) / logOf(maximum)));
			Log.i(TAG,"y_position: "+y_position);
			canvas.drawLine(plotArea.left, y_position, plotArea.right, y_position, gridPaint);
		}			

	}

	private void drawBarsForMode(ScaleMode scaleMode, Canvas canvas, Rect viewSize)	{
		switch (scaleMode) {
		case logaritmic: drawLogBars(canvas, viewSize);   break;
		case normal:     drawLinearBars(canvas, viewSize); break;
		}
	}

	/**
	 * Same layout as drawLinearBars, with heights from logItems.
	 */
	private void drawLogBars(Canvas can, Rect viewSize) {
		double barScale = viewSize.height() * 0.9;

		float left = (viewSize.left + viewSize.width() / dpToPx(10));
		float w = 20;
		if (logItems.size() > 0)
			w = (viewSize.width() - 2 * left) / logItems.size();

		if (!fillSpace && w > 50)
			w = 40;
		float ww = w - 2;
		for (int i = 0; i < logItems.size(); i++) {
			// The per-item colour, when enabled, takes the place of the indication and bar
			// colours, as in the stacked drawing.
			if (indicationEnabled)
				barPaint.setColor(logItems.get(i).color);			
			else if (i == indicationIndex)
				barPaint.setColor(indicationColor);
			else
				barPaint.setColor(barColor);
			can.drawRect(left + i * w, viewSize.height() - (float) (logItems.get(i).value * barScale), left + i * w + ww, viewSize.height(), barPaint);
		}
	}

	/**
	 * Bars start width / dpToPx(10) in from the area's left edge and share the rest equally. At
	 * density 2, a 200 pixel area gives left 10 and, for 3 items, w 60; without fillSpace any w
	 * above 50 drops to 40. Each bar is 2 pixels narrower than its step.
	 */
	private void drawLinearBars(Canvas can, Rect viewSize) {
		double barScale = viewSize.height() * 0.9;

		float left = (viewSize.left + viewSize.width() / dpToPx(10)); 
		float w = 20;
		if (items.size() > 0)
			w = (viewSize.width() - 2 * left) / items.size();
		if (!fillSpace && w > 50)
			w = 40;
		float ww = w - 2;
		for (int i = 0; i < items.size(); i++) {
			if (indicationEnabled)
				barPaint.setColor(items.get(i).color);			
			else if (i == indicationIndex)
				barPaint.setColor(indicationColor);
			else
				barPaint.setColor(barColor);
			// Heights are value × 90% of the area: value 0.5 in a 90 pixel area gives a bar 40.5
			// tall, from y 49.5 to 90.
			can.drawRect(left + i * w, viewSize.height() - (float) (items.get(i).value * barScale), left + i * w + ww, viewSize.height(), barPaint);
		}
	}

	/**
	 * Measures every label first, so offset becomes the widest label plus 2dp, then draws each
	 * label right-aligned against that offset at i * height / (yDiv - 1). Returns the column
	 * width, or 0 with no items.
	 */
	private int drawYLabels(Canvas can, Rect viewSize, int xDiv, int yDiv) {
		if (items == null)
			return 0;
		int offset = 0;
		float top = 0;
		float regionHeight = viewSize.height() / (yDiv - 1);

		if (items.size() > 0) {
			float valueStep = Collections.max(items).value / (yDiv - 1);				
			float mx = Collections.max(items).value;
			Rect textBounds = new Rect();
			int maxOffset = 0;
			for (int i = 1; i < yDiv - 1; i++) {
				// mx is 1.0 after setItems, so with maximum 90 and scaleFactor 1 the labels read
				// 80, 60, 40 and 20 from the top down.
				float valueAtPosY = (mx - i * valueStep)/(0.9f) * maximum * scaleFactor;  
				String s = numFormat.format(valueAtPosY);
				textPaint.getTextBounds(s, 0, s.length(), textBounds);
				if (textBounds.width() > maxOffset)
					maxOffset = textBounds.width();			
			}		
			offset = maxOffset + dpToPx(2);
			for (int i = 1; i < yDiv - 1; i++) {
				float valueAtPosY = (mx - i * valueStep)/(0.9f) * maximum * scaleFactor;  
				String s = numFormat.format(valueAtPosY);
				textPaint.getTextBounds(s, 0, s.length(), textBounds);
				if (textBounds.width() > offset)
					offset = textBounds.width();
				can.drawText(s, (offset - textBounds.width()) - dpToPx(2), (top + i * regionHeight) + textBounds.height() / 2, textPaint);
			}		
			return offset;
		} 
		return 0;
	}

	public void setFillSpace(boolean ena) {
		this.fillSpace = ena;
	}

	/**
	 * Labels are 1-based bar numbers centred under bars laid out as in drawLinearBars, so the
	 * columns line up with the bars above. If any label is wider than its bar, the fallback below
	 * is used instead.
	 */
	private void drawXLabels(Canvas can, Rect viewSize) {
		float left = (viewSize.left + viewSize.width() / dpToPx(10));
		float top = viewSize.top;
		float height = viewSize.height();
		float w = 20;
		if (items.size() > 0)
			w = (viewSize.width() - 2 * left) / items.size();
		if (!fillSpace && w > 50)
			w = 40;
		float ww = w - 2;
		// Test for fitting
		boolean fits = true;
		Rect bounds = new Rect();
		Rect tempRect = new Rect();
		for (int i = 0; i < items.size(); i++) {
			String s = "" + (i + 1);
			tempRect.set((int) (left + i * (w)), (int) (top), (int) (left + i * (w) + ww), (int) (top + height));
			textPaint.getTextBounds(s, 0, s.length(), bounds);
			if (bounds.width() > tempRect.width())
				fits = false;
		}
		if (fits) {
			for (int i = 0; i < items.size(); i++) {
				String s = "" + (i + 1);
				tempRect.set((int) (left + i * (w)), (int) (top), (int) (left + i * (w) + ww), (int) (top + height));
				textPaint.getTextBounds(s, 0, s.length(), bounds);
				can.drawText(s, tempRect.centerX() - bounds.width() / 2, tempRect.centerY() + bounds.height() / 2, textPaint);
			}
		} else {
			// Labels don't fit: draw only six evenly spaced ones
			int layers  = 5;
			int dist = (int)(left + (ww/2)); 
			int interval = ((int)(viewSize.width() - 2* left - ww))/layers;
			int wi = interval - dpToPx(2);
			for (int i = 0; i < layers + 1; i++) {
				// With 100 items the six labels read 1, 21, 41, 61, 81 and 100; the last is pulled
				// back one so it names the final bar. They are centred on points spaced from the
				// first bar's centre.
				int val = i * (items.size()) / layers;
				if (i == layers)
					val = val - 1;
				String s = "" + (val + 1); 
				textPaint.getTextBounds(s, 0, s.length(), bounds);
				tempRect.set((int)(dist  + i * interval), (int) (top), (int)(dist  + i * interval + wi), (int) (top + height));				
				can.drawText(s, tempRect.left - bounds.width() / 2, tempRect.centerY() + bounds.height() / 2, textPaint);
			}
		}
	}

	private void drawStackedForMode(ScaleMode mode, Canvas can, Rect viewSize) {
		switch (mode) {
		case normal: drawStackedLinear(can, viewSize); break;
		case logaritmic: drawStackedLog(can, viewSize); break;
		}
	}

	/**
	 * Bars fit into two thirds of the width, and the spare width, offset, is shared out as gaps
	 * after each bar in proportion to weight × weightScale. At density 2, a 300 pixel area with 4
	 * items gives left 15, w 42.5 and offset 100; a bar of weight 2 with weightScale 0.25 is
	 * followed by a 50 pixel gap. No 40 pixel cap applies here.
	 */
	private void drawStackedLinear(Canvas can, Rect viewSize) {
		double barScale = viewSize.height() * 0.9;
		double offset = 0;
		float left = (viewSize.left + viewSize.width() / dpToPx(10));
		float w = 20;
		float offsetFactor = 0;

		if (items.size() > 0) {
			if (stacked) {
				offsetFactor = 1.5f;
				w = ((viewSize.width() / offsetFactor) - 2 * left) / items.size();
				offset = viewSize.width() - 2* left - (items.size()) * w;
			} else 
				w = (viewSize.width() - 2 * left) / items.size();
		}
		float ww = w - 2;
		// Bars
		for (int i = 0; i < items.size(); i++) {
			if (i == indicationIndex)
				barPaint.setColor(indicationColor);
			else
				barPaint.setColor(barColor);
			// The order is reversed from the unstacked drawing, with the same result: the per-item
			// colour, when enabled, overrides the indication colour.
			if (indicationEnabled)
				barPaint.setColor(items.get(i).color);			
			can.drawRect(left, viewSize.height() - (float) (items.get(i).value * barScale), left + ww, viewSize.height(), barPaint);
			left += w + weightScale * offset * items.get(i).weight;
		}
	}

	/**
	 * Same layout as drawStackedLinear, with heights from logItems.
	 */
	private void drawStackedLog(Canvas can, Rect viewSize) {
		double barScale = viewSize.height() * 0.9;
		double offset = 0;
		float left = (viewSize.left + viewSize.width() / dpToPx(10));
		float w = 20;
		float offsetFactor = 0;

		if (logItems.size() > 0) {
			if (stacked) {
				offsetFactor = 1.5f;
				w = ((viewSize.width() / offsetFactor) - 2 * left) / logItems.size();
				offset = viewSize.width()- 2*left - (logItems.size()) * w;
			} else 
				w = (viewSize.width() - 2 * left) / logItems.size();
		}
		float ww = w - 2;
		// Bars
		for (int i = 0; i < logItems.size(); i++) {
			if (i == indicationIndex)
				barPaint.setColor(indicationColor);
			else
				barPaint.setColor(barColor);
			if (indicationEnabled)
				barPaint.setColor(logItems.get(i).color);			
			can.drawRect(left, viewSize.height() - (float) (logItems.get(i).value * barScale), left + ww, viewSize.height(), barPaint);
			left += w + weightScale * offset * logItems.get(i).weight;
		}
	}

	/**
	 * Always uses the stacked layout and the same weighted steps as the bars. Labels are drawn per
	 * bar only when there are fewer than 12 items and each fits its bar; otherwise six evenly
	 * spaced labels are drawn as in drawXLabels, ignoring the weighted gaps.
	 */
	private void drawStackedLabels(Canvas can, Rect viewSize) {
		float left = (viewSize.left + viewSize.width() / dpToPx(10));
		float top = viewSize.top;
		float height = viewSize.height();
		double offset = 0;
		float w = 20;
		float offsetFactor = 0;
		if (items.size() > 0) {
			offsetFactor = 1.5f;
			w = ((viewSize.width() / offsetFactor) - 2 * left) / items.size();
			offset = viewSize.width() - 2* left - (items.size()) * w;
		}
		float ww = w - 2;
		// Test for fitting
		boolean fits = items.size() < 12;
		Rect bounds = new Rect();
		Rect tempRect = new Rect();
		float x = left;
		float stepx = w;
		for (int i = 0; i < items.size(); i++) {
			String s = "" + (i + 1);
			// The test rectangle spans the bar itself.
			tempRect.set((int) x, (int) (top), (int) (x + ww), (int) (top + height));
			textPaint.getTextBounds(s, 0, s.length(), bounds);
			if (bounds.width() > tempRect.width())
				fits = false;
			x += stepx + weightScale * offset * items.get(i).weight;
		}
		if (fits) {
			for (int i = 0; i < items.size(); i++) {
				String s = "" + (i + 1);
				tempRect.set((int) left, (int) (top), (int) (left + ww), (int) (top + height));
				textPaint.getTextBounds(s, 0, s.length(), bounds);
				can.drawText(s, tempRect.centerX() - bounds.width() / 2, tempRect.centerY() + bounds.height() / 2, textPaint);
				left += stepx + weightScale * offset * items.get(i).weight;
			}
		} else {
			int layers  = 5;
			int dist = (int)(left + (ww/2)); 
			int interval = ((int)(viewSize.width() - 2* left - ww))/layers;
			int wi = interval - dpToPx(2);
			for (int i = 0; i < layers + 1; i++) {
				int val = i * (items.size()) / layers;
				if (i == layers)
					val = val - 1;
				String s = "" + (val + 1); 
				textPaint.getTextBounds(s, 0, s.length(), bounds);
				tempRect.set((int)(dist  + i * interval), (int) (top), (int)(dist  + i * interval + wi), (int) (top + height));				
				can.drawText(s, tempRect.left - bounds.width() / 2, tempRect.centerY() + bounds.height() / 2, textPaint);
			}
		}
	}

	public void setIndicationColor(int c) {
		indicationColor = c;
	}

	/**
	 * -1, or any index outside the list, highlights no bar.
	 */
	public void setIndicationNo(int no) {
		indicationIndex = no;		
	}

	/**
	 * Rounds to the nearest pixel: 10dp at density 2.625 is 26.25, and adding 0.5 then truncating
	 * gives 26.
	 */
	public int dpToPx(float dp) {
		Resources r = context.getResources();
		return (int) (dp * r.getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Same conversion, using the given context's resources.
	 */
	public int contextDpToPx(Context cont, float dp) {
		Resources r = cont.getResources();
		return (int) (dp * r.getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Null before the first draw; recycled at the next one.
	 */
	public Bitmap  getBitmap() {
		return bufferBitmap;
	}

	/**
	 * Turns on the Y label column, which also shifts the plot right by its width.
	 */
	public void setAxisYDrawable(boolean enable) {
		axisYEnabled = enable;		
	}

	/**
	 * Returns the index of the bar whose drawn rectangle holds the point, or -1. Points are in
	 * view coordinates, which match the bitmap because it is drawn at 0, 0. The 40 pixel cap
	 * applies only when unstacked and not filling, as in drawLinearBars.
	 */
	private int hitTest(float x, float y) {
		double barScale = plotBounds.height() * 0.9;
		float left = (plotBounds.left + plotBounds.width() / dpToPx(10));
		double offset_d = 0;
		float w = 20;
		float offsetFactor = 0;
		if (items.size() > 0) {
			if (stacked) {
				offsetFactor = 1.5f;
				// This must match the stacked layout arithmetic in drawStackedLinear or touches
				// will select the wrong bar; hits are tested against the heights of the scale
				// mode drawn.
				w = ((plotBounds.width() / offsetFactor) - 2 * left) / items.size();
				offset_d = plotBounds.width() - 2* left - (items.size()) * w;
			} else 
				w = (plotBounds.width() - 2 * left) / items.size();
		}
		if (!stacked && !fillSpace && w > 50)
			w = 40;
		float ww = w - 2;
		// Bars
		for (int i = 0; i < items.size(); i++) {
			// A bar is hit only between its top and the plot bottom: value 0.5 in a 90 pixel plot
			// spans y 49.5 to 90. A zero-height bar never matches, because RectF.contains needs a
			// non-empty rectangle.
			hitRect.set(left, plotBounds.height() - (float) ((scaleMode == ScaleMode.logaritmic ? logItems : items).get(i).value * barScale), left + ww, plotBounds.height());
			if (hitRect.contains(x, y))
				return i;
			left += w + weightScale * offset_d * items.get(i).weight;
		}
		return -1;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int action = event.getAction();
		// Masking removes the pointer index bits, so a second finger's down arrives as
		// ACTION_POINTER_DOWN and is ignored.
		action = action & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			int hit = hitTest(event.getX(), event.getY());
			if (hit >= 0) {
				if (listener != null)
					listener.onItemSelected(hit);
				// A hit consumes the touch even with no listener; a miss returns false so other
				// handlers can take it.
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Reads the current theme into the paints and colour fields; calling it again after a theme
	 * change takes effect at the next draw. The per-bar colour choice in the drawing methods
	 * overwrites the bar colour set here.
	 */
	public void applyTheme() {
        ThemeManager	theme = ThemeManager.getInstance(context);

		if (theme.isDarkTheme()) {
			// Shadow layers are added for the dark theme and removed again for a light one.
			barPaint.setShadowLayer(4.0f, 0.0f, 0.0f, theme.getTextShadow());
			textPaint.setShadowLayer(2.0f, 0.0f, 2.0f, theme.getTextShadow());
		} else {
			barPaint.clearShadowLayer();
			textPaint.clearShadowLayer();
		}

		barColor = theme.getBarColor();
		textColor = theme.getTextColorPrimary();
		backgroundPaint.setColor(theme.getTranslucentTextColor());
		gridPaint.setColor(theme.getAccentColor());
		barPaint.setColor(barColor);
		textPaint.setColor(textColor);
	}

	public ScaleMode getScaleMode( ) {
		return scaleMode;
	}

	public void setScaleMode(ScaleMode scaleMode) {
		this.scaleMode = scaleMode;
	}

	/**
	 * n is the zero-based position in the list given to setItems; the X label for that bar shows n
	 * + 1.
	 */
	public interface OnListPlotListener {
		public void onItemSelected(int n);
	}

}
