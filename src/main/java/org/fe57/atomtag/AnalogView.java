/*
 * Draws a logarithmic dial gauge as an Android View: an arc spanning gauge_sections decades up to
 * a full-scale value, with tick marks, decade labels, up to three markers that split the arc into
 * coloured bands, an animated triangular pointer and optional numeric and units text. onMeasure
 * sizes the geometry from the smaller side of the view and builds the pointer path. setScale fills
 * the label strings, while setValue and the marker setters map a raw value to a 0..1 position
 * through log10. A Handler runnable, first posted by setValue, eases the pointer toward its target
 * every 100 ms, rebuilds the path and invalidates, and onDraw renders the current state.
 * set_start_angle resets most settings through init.
 */
package org.fe57.atomtag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Arrays;

/**
 * onDraw builds SweepGradient shaders, colour arrays and PointF objects on every frame, which lint
 * reports as DrawAllocation; this annotation silences that check for the whole class.
 */
@SuppressLint("DrawAllocation")
public class AnalogView extends View {
	/**
	 * Set in onMeasure to half the square side; onDraw translates the canvas by these, so every
	 * later coordinate is relative to the dial centre.
	 */
	private float mTranslationOffsetX;
	private float mTranslationOffsetY;

	/**
	 * Outer radius of the dial, 90% of half the square side; arc, tick and pointer geometry in
	 * onMeasure and updatePath derive from it.
	 */
	private float mRadius;
	private Paint mArcPaint;
	private Paint mArcPaint1;
	private Paint mArcPaint2;
	private Paint mArcPaint3;
	private Paint mArcPaint4;
	private Paint mGradientCirclePaint;
	private Paint mMarkerPaint1;
	private Paint mMarkerPaint2;
	private Paint mMarkerPaint3;
	private Paint mBackGroundPaint;
	private Paint mGaugePaint;
	private Paint mGaugeBigLinePaint;
	private Paint mGaugeSmallLinePaint;
	private TextPaint mGaugeTextPaint;
	private TextPaint mGaugeUnitsTextPaint;
	private TextPaint mGaugeValueTextPaint;
	private TextPaint mGaugeMulTextPaint;
	private Paint mPositionTextPaint;
	private Paint mUnitsTextPaint;
	private Paint mNailPaint;
	private Paint mPathPaint;
	private Paint mPointerStrokePaint;
	private Paint mPointerPaint;

	private int mGaugeColor = 0xFF000000;
	private int mBackgroundColor = 0xFF000000;
	private int mGaugeTextColor = 0xFFFFFFFF;
	private int mPositionTextColor = 0xFF00FFFF;
	private int mUnitsTextColor = 0xFF00FFFF;
	private int mNailColor = 0xFFFFFFFF;
	private int mPathColor = 0xFFFFFFFF;
	private int mPointerColor = 0xFFFFFFFF;
	private int mPointerStrokeColor = 0xFF000000;
	private int mGaugeSmallStrokeColor = 0xFF000000;

	private Path mPointerPath = new Path();

	private float mGaugeLineX1 = 0;
	private float mGaugeLineX2 = 0;

	/**
	 * topx needs getResources, which works here because field initializers run after the View
	 * super constructor.
	 */
	private float mGaugeStrokeWidth = topx(2);
	private float mGaugeBigLineStrokeWidth = topx(2);
	private float mGaugeSmallStrokeWidth = topx(1);
	private float mGaugeTextSize;
	private float mGaugeMultTextSize = 0;
	private float mGaugeUnitsTextSize;
	private float mGaugeValueTextSize = 0;
	private float mArcStrokeOffset = 0;
	/**
	 * Only a default; onMeasure overwrites it with a fraction of mRadius and copies it to the arc
	 * paints.
	 */
	private float mArcStrokeWidth = topx(36);
	private float mNailRadius = 0;
	private float mPositionTextSize;
	private float mUnitsTextSize;

	private float start_angle = 240;
	/**
	 * Angles are degrees clockwise from the positive x axis, as Canvas uses. This formula keeps
	 * the arc centred on 270° (straight up): 240 gives a 60° sweep from 240 to 300, and 150 gives
	 * a 240° sweep from 150 to 390.
	 */
	private float swipe_angle = 180-(start_angle-180)*2;

	/**
	 * Animated pointer position on the 0..1 scale, chasing mValue; progress_angle is its clamped
	 * angle, which updatePath reads.
	 */
	private float mPosition = 0;
	private float progress_angle = 0;

	/**
	 * mValue holds the target log position, while mValue_digital keeps the raw value passed to
	 * setValue for the numeric readout.
	 */
	private float mValue = 0;
	private float mValue_digital = 0;
	private float mPointerStrokeWidth = topx(1);

	private float maxValue = 1.0f;
	/**
	 * Each marker keeps its 0..1 log position, which decides whether its radial line is drawn, and
	 * its angle, which bounds the coloured arc bands.
	 */
	private float mMarkerPos1 = 0;
	private float mMarkerAngle1 = 0;
	private float mMarkerPos2 = 0;
	private float mMarkerAngle2 = 0;
	private float mMarkerPos3 = 0;
	private float mMarkerAngle3 = 0;

	/**
	 * True once the pointer runnable has been posted, so repeated setValue calls do not queue
	 * extra loops; cleared on detach.
	 */
	private boolean timerTask_started;

	/**
	 * Square bounds for drawArc, inset by mArcStrokeOffset from the outer radius, so the stroke's
	 * centre line lies on that inner circle.
	 */
	private RectF mArcBounds = new RectF();

	/**
	 * gauge_sections is the number of decades on the scale and del_count the log base for minor
	 * ticks; init sizes the arrays from these values.
	 */
	private int gauge_sections = 5;
	private int del_count = 10;
	/**
	 * Angle offsets of minor ticks within one section, relative to its start; the first section
	 * has its own table because it may begin at zero.
	 */
	private float del_step[];
	private float[] first_section_del_steps;

	/**
	 * Per-label text and its measured pixel width and height, indexed 0..gauge_sections from the
	 * start of the arc to full scale.
	 */
	private String numbers[];
	private float text_length[];
	private float text_height[];

	private String mGaugeTextFormat = "%4.0f";

	private String mUnitsText = " ";
	private Rect units_text_bounds = new Rect();

	private boolean showDigitalDisplay = false;
	private String digital_disp_format = "%4.0f";

	private boolean start_with_zero = false;

	/**
	 * Created without a Looper argument, so it binds to the thread that builds the view, normally
	 * the UI thread; timedTask therefore runs there and can change fields and call invalidate
	 * directly.
	 */
	private Handler handler = new Handler();

	public AnalogView(Context context) {
		super(context);
		init();
	}

	public AnalogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Converts density-independent pixels to pixels for this display, truncating toward zero.
	 */
	private int topx(int dp) {
		return (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
						.getDisplayMetrics());
	}

	/**
	 * init() resets the value, scale, units, markers and all paints, so callers must reapply them
	 * after changing the start angle. The view is measured again, since the arc width depends on
	 * the angle.
	 */
	public void set_start_angle(float x) {
		start_angle=x;
		swipe_angle = 180-(start_angle-180)*2;
		init();
		requestLayout();
	}
	
	/**
	 * Allocates label arrays and paints, then applies defaults through the public setters; the
	 * paints must exist before startWithZero and setScale run, since setScale measures text with
	 * mGaugeTextPaint.
	 */
	private void init() {
		numbers = new String[gauge_sections + 1];
		text_length = new float[gauge_sections + 1];
		text_height = new float[gauge_sections + 1];
		mGaugeTextSize = topx(12);
		mPositionTextSize = topx(20);
		mGaugeValueTextSize = topx(30);
		mGaugeUnitsTextSize = topx(17);
		mGaugeMultTextSize = topx(10);

		// Target and animated position both restart at the scale start, so after set_start_angle
		// the pointer does not sweep in from an old angle.
		mValue = 0f;
		mPosition = mValue;
		mUnitsText = "";
		
		progress_angle = start_angle + mPosition * swipe_angle;

		mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mArcPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mArcPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mArcPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mArcPaint4 = new Paint(Paint.ANTI_ALIAS_FLAG);

		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeWidth(mArcStrokeWidth);
		mArcPaint1.setStyle(Paint.Style.STROKE);
		mArcPaint1.setStrokeWidth(mArcStrokeWidth);
		mArcPaint2.setStyle(Paint.Style.STROKE);
		mArcPaint2.setStrokeWidth(mArcStrokeWidth);
		mArcPaint3.setStyle(Paint.Style.STROKE);
		mArcPaint3.setStrokeWidth(mArcStrokeWidth);
		mArcPaint4.setStyle(Paint.Style.STROKE);
		mArcPaint4.setStrokeWidth(mArcStrokeWidth);

		// onDraw replaces the shaders of mArcPaint1..4 whenever all three markers lie past the
		// start angle; mArcPaint keeps this fixed gradient for the plain arc.
		mArcPaint.setShader(new SweepGradient(130, 200, Color.argb(255, 159,
				229, 9), Color.argb(255, 18, 110, 2)));
		int[] arc_colors = { Color.RED, Color.BLUE };
		mArcPaint1.setShader(new SweepGradient(0,0, arc_colors, new float[] { 0, 1 }));
		mArcPaint2.setShader(new SweepGradient(130, 200, Color.argb(255, 227,
				250, 2), Color.argb(255, 251, 41, 0)));
		mArcPaint3.setShader(new SweepGradient(130, 200,
				Color.argb(255, 251, 41, 0), Color.argb(255, 251, 41, 0)));
		mArcPaint4.setShader(new SweepGradient(130, 200,
				Color.argb(255, 251, 41, 0), Color.argb(255, 71, 39, 14)));

		mGradientCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mGradientCirclePaint.setShader(new LinearGradient(350, 0, 0.6f, 200,
				Color.rgb(0xf0, 0xf5, 0xf0),
				Color.rgb(0x30, 0x31, 0x30), Shader.TileMode.CLAMP));

		mMarkerPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMarkerPaint1.setColor(Color.argb(255, 127, 127, 0));
		mMarkerPaint1.setStyle(Paint.Style.STROKE);
		mMarkerPaint1.setStrokeWidth(2f);

		mMarkerPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMarkerPaint2.setColor(Color.argb(255, 127, 63, 0));
		mMarkerPaint2.setStyle(Paint.Style.STROKE);
		mMarkerPaint2.setStrokeWidth(2f);

		mMarkerPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMarkerPaint3.setColor(Color.argb(255, 127, 0, 0));
		mMarkerPaint3.setStyle(Paint.Style.STROKE);
		mMarkerPaint3.setStrokeWidth(2f);

		mBackGroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBackGroundPaint.setColor(mBackgroundColor);
		mBackGroundPaint.setStyle(Paint.Style.FILL);
		mBackGroundPaint.setShader(new LinearGradient(350, 0, 0.6f, 200, //36, 36, 36
				Color.rgb(0x24, 0x24, 0x24),
				Color.rgb(0x00, 0x00, 0x00), Shader.TileMode.CLAMP));

		mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPointerPaint.setColor(mPointerColor);
		mPointerPaint.setStyle(Paint.Style.FILL);

		mNailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mNailPaint.setColor(mNailColor);
		mNailPaint.setStyle(Paint.Style.FILL);

		mGaugePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mGaugePaint.setColor(mGaugeColor);
		mGaugePaint.setStyle(Paint.Style.STROKE);
		mGaugePaint.setStrokeWidth(mGaugeStrokeWidth);

		mGaugeBigLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mGaugeBigLinePaint.setColor(mGaugeColor);
		mGaugeBigLinePaint.setStyle(Paint.Style.STROKE);
		mGaugeBigLinePaint.setStrokeWidth(mGaugeBigLineStrokeWidth);

		mPointerStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPointerStrokePaint.setColor(mPointerStrokeColor);
		mPointerStrokePaint.setStrokeWidth(mPointerStrokeWidth);
		mPointerStrokePaint.setStyle(Paint.Style.STROKE);

		mGaugeSmallLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mGaugeSmallLinePaint.setColor(mGaugeSmallStrokeColor);
		mGaugeSmallLinePaint.setStyle(Paint.Style.STROKE);
		mGaugeSmallLinePaint.setStrokeWidth(mGaugeSmallStrokeWidth);

		mGaugeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mGaugeTextPaint.setColor(mGaugeTextColor);
		mGaugeTextPaint.setStyle(Paint.Style.FILL);
		mGaugeTextPaint.setTextSize(mGaugeTextSize);
		mGaugeTextPaint.setTextAlign(Align.CENTER);

		mGaugeTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

		mGaugeUnitsTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mGaugeUnitsTextPaint.setColor(mGaugeTextColor);
		mGaugeUnitsTextPaint.setStyle(Paint.Style.FILL);
		mGaugeUnitsTextPaint.setTextSize(mGaugeUnitsTextSize);
		mGaugeUnitsTextPaint.setTextAlign(Align.CENTER);

		mGaugeValueTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mGaugeValueTextPaint.setColor(mGaugeTextColor);
		mGaugeValueTextPaint.setTextSize(mGaugeValueTextSize);
		mGaugeValueTextPaint.setTextAlign(Align.CENTER);
		mGaugeValueTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

		mGaugeMulTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mGaugeMulTextPaint.setColor(mGaugeTextColor);
		mGaugeMulTextPaint.setStyle(Paint.Style.FILL);
		mGaugeMulTextPaint.setTextSize(mGaugeMultTextSize);
		mGaugeMulTextPaint.setTextAlign(Align.CENTER);
		mGaugeMulTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));

		mPositionTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPositionTextPaint.setColor(mPositionTextColor);
		mPositionTextPaint.setStyle(Paint.Style.FILL);
		mPositionTextPaint.setTextSize(mPositionTextSize);

		mUnitsTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mUnitsTextPaint.setColor(mUnitsTextColor);
		mUnitsTextPaint.setStyle(Paint.Style.FILL);
		mUnitsTextPaint.setTextSize(mUnitsTextSize);

		mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPathPaint.setColor(mPathColor);
		mPathPaint.setStyle(Paint.Style.FILL);

		String sample_text = "vvv";
		mGaugeUnitsTextPaint.getTextBounds(sample_text, 0, sample_text.length(), units_text_bounds);

		// first_section_del_steps has one more slot so the zero-based layout can hold nine ticks,
		// for n = 2..10.
		del_step = new float[del_count];
		first_section_del_steps = new float[del_count + 1];
		calculateDelSteps();
		// Order matters: startWithZero(true) recomputes ticks and labels, setScale(100000) yields
		// labels 0, 10, 100, 1000, 10000 and 100000, and setValue(0) posts the first pointer
		// animation step.
		showDigitalDisplay(false);
		startWithZero(true);
		setScale(100000);
		setValue(0);
		setMarker1(0);
		setMarker2(0);
		setMarker3(0);
		// In the layout editor the view shows a digital readout with two decimals and a units
		// label, so the preview has sample content.
		if (this.isInEditMode()) {
			showDigitalDisplay(true);
			setDigitalDisplayFormat("%4.2f");
			startWithZero(true);
			setScale(100000);
			setValue(0);
			setUnits("кг");
			setMarker1(0);
		}
	}

	/**
	 * Minor ticks within a decade sit at log10(n)/log10(10) of the section, for n = 2..9. With a
	 * 60° sweep and 5 sections, the tick for 2 is at 0.301 * 12 ≈ 3.6°. When starting from zero,
	 * the first section uses log base 11 over n = 2..10, so its ticks never reach the section end.
	 * Entries that this call does not write are 0 and draw at the section start. The loop bounds
	 * require del_count >= 2.
	 */
	private void calculateDelSteps() {
		float sec_size = swipe_angle / gauge_sections;
		// Cleared first because the start-with-zero branch writes one more entry than the other
		// branch, and a stale value would otherwise survive a flag change.
		Arrays.fill(first_section_del_steps, 0);

		for (int j = 0; j != (del_count - 2); j++) {
			del_step[j] = (float) (Math.log10(j + 2.0f) / Math
					.log10(del_count)) * sec_size;
			if (!start_with_zero) {
				first_section_del_steps[j] = del_step[j];
			}
		}
		if (start_with_zero) {
			for (int j = 0; j != (del_count - 1); j++) {

				first_section_del_steps[j] = (float) (Math.log10(j + 2.0f) / Math
						.log10(del_count + 1)) * sec_size;
			}
		}
	}

	public void showDigitalDisplay(boolean show) {
		showDigitalDisplay = show;
		invalidate();
	}

	/**
	 * No invalidate here; the new format appears on the next frame, which the pointer runnable
	 * requests every 100 ms while it runs.
	 */
	public void setDigitalDisplayFormat(String digital_disp_format) {
		this.digital_disp_format = digital_disp_format;
	}

	public void startWithZero(boolean start_with_zero) {
		this.start_with_zero = start_with_zero;
		calculateDelSteps();
		// The labels are built again, so the first one shows 0 or the scale's lowest value.
		setScale(maxValue);
	}

	/**
	 * Vertical position of the digital readout, in pixels from the dial centre, when start_angle
	 * is 180 or more; negative values are above the centre.
	 */
	public float DosePowTextMargin = -500f;
	/**
	 * The scale runs from maxValue / 10^gauge_sections to maxValue. With maxValue 100000 and 5
	 * sections, value 100 gives log10(100) / 5 = 0.4, so 240 + 0.4 * 60 = 264° on the default arc.
	 * Positions past either end are clamped only when the runnable turns them into an angle.
	 */
	public void setValue(float value) {
		mValue = value;
		mValue_digital = value;

		// position on a logarithmic scale of gauge_sections decades, 0..1
		if (value != 0)
	                mValue =(float) (Math.log10(value * (Math.pow(10.0f, gauge_sections)  /maxValue)) / gauge_sections);
        	else 
			mValue = 0;
	
		// The runnable reposts itself, so it is posted only once; later calls just change mValue,
		// which the running loop picks up.
		if (!timerTask_started) {
			handler.post(timedTask);
		}
		timerTask_started = true;
	}

	/**
	 * Uses the same log mapping as setValue, but the marker moves at once with no animation. It
	 * reads maxValue at call time and setScale does not redo it, so set the scale first. A value
	 * at or below the lowest label gives a position of 0 or less, which hides the marker line and
	 * switches onDraw to the plain arc.
	 */
	public void setMarker1(float value) {
		if (value != 0) {
			mMarkerPos1 = (float) (Math.log10(value * (Math.pow(10.0, gauge_sections)  /maxValue)) / gauge_sections);
		} else {
			mMarkerPos1 = 0;
		}

		mMarkerAngle1 = start_angle + mMarkerPos1 * swipe_angle;
		invalidate();
	}

	/**
	 * Same mapping as setMarker1; marker 2 ends the second coloured band and starts the third.
	 */
	public void setMarker2(float value) {
		if (value != 0) {
			mMarkerPos2 = (float) (Math.log10(value * (Math.pow(10.0, gauge_sections)  /maxValue)) / gauge_sections);
		} else {
			mMarkerPos2 = 0;
		}

		mMarkerAngle2 = start_angle + mMarkerPos2 * swipe_angle;
		invalidate();
	}

	/**
	 * Same mapping as setMarker1; marker 3 ends the third coloured band and starts the last one.
	 */
	public void setMarker3(float value) {
		if (value != 0) {
			mMarkerPos3 =(float) (Math.log10(value * (Math.pow(10.0, gauge_sections)  /maxValue)) / gauge_sections);
		} else {
			mMarkerPos3 = 0;
		}

		mMarkerAngle3 = start_angle + mMarkerPos3 * swipe_angle;
		invalidate();
	}

	/**
	 * An empty string hides the units text in onDraw.
	 */
	public void setUnits(String units) {
		mUnitsText = units;
		invalidate();
	}

	/**
	 * Builds the decade labels from full scale downward, dividing by 10 each step, and measures
	 * each one for placement in onDraw. The current value and markers are not remapped. With
	 * maxValue 10 the labels begin 10, 1, 0.1, the last using %4.1f.
	 */
	public void setScale(float maxValue) {
		this.maxValue = maxValue;
		float val;

		float res = 1.0f;

		Rect bounds = new Rect();

		numbers[0] = String.format("%4.0f", res);
		mGaugeTextPaint.getTextBounds(numbers[0], 0, numbers[0].length(),
				bounds);
		text_height[0] = bounds.height();
		text_length[0] = bounds.width();

		val = maxValue;
		// i runs from gauge_sections down to 0 inclusive, so index 0 ends at maxValue /
		// 10^gauge_sections, the scale's lowest point.
		for (int i = gauge_sections; i != -1; i--) {
			// The checks run in order and later ones overwrite earlier ones, so the smallest bound
			// the value falls below sets the decimals; any value of 1 or more uses none.
			if (val < 1.0f) {
				mGaugeTextFormat = "%4.1f";
			}
			if (val < 0.1f) {
				mGaugeTextFormat = "%4.2f";
			}
			if (val < 0.01f) {
				mGaugeTextFormat = "%4.3f";
			}

			if (val >= 1.0f) {
				mGaugeTextFormat = "%4.0f";
			}
			numbers[i] = String.format(mGaugeTextFormat, val);
			mGaugeTextPaint.getTextBounds(numbers[i], 0, numbers[i].length(),
					bounds);
			text_height[i] = bounds.height();
			text_length[i] = bounds.width();
			val = val / 10f;
		}
		// Only the text changes; text_length[0] and text_height[0] keep the measurement of the
		// formatted lowest value, which onDraw uses to offset this label.
		if (start_with_zero) {
			numbers[0] = "0";
		}
	}

	// moves the pointer a tenth of the remaining distance every 100 ms
	private Runnable timedTask = new Runnable() {

		@Override
		public void run() {
			// The 0.02 dead band stops movement once the pointer is within 0.02 of the target
			// (1.2° on a 60° arc), so it can rest just short of the exact value. Moving from 0
			// toward 0.4, the steps are 0.04, 0.036, 0.0324 and so on.
			if ((mPosition - mValue) > 0.02) {
				mPosition = mPosition - ((mPosition - mValue) / 10.0f);
			}
			if ((mPosition - mValue) < -0.02) {
				mPosition = mPosition
						+ -((mPosition - mValue) / 10.0f);
			}
			progress_angle = start_angle + mPosition * swipe_angle;

			// Both ends are clamped, so values below the scale's first label rest at its start.
			if (progress_angle > (start_angle + swipe_angle)) {
				progress_angle = (start_angle + swipe_angle);
			}
			if (progress_angle < start_angle) {
				progress_angle = start_angle;
			}

			updatePath();
			invalidate();
			// Reposting keeps the loop running at 100 ms intervals, even with the pointer at rest,
			// until onDetachedFromWindow removes it.
			handler.postDelayed(timedTask, 100);
		}
	};

	// The pointer animation stops with the view; the next setValue starts it again.
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(timedTask);
		timerTask_started = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Layers are drawn back to front: rim and face, arc bands, ticks, markers, labels, then
		// pointer and text on top.
		float mStartAngle = start_angle;
		float mSections = gauge_sections;
		float mSectionsAngle = swipe_angle / mSections;
		int i;

		// The two circles form a gradient rim of width mArcStrokeOffset / 4 around a dark face.
		canvas.translate(mTranslationOffsetX, mTranslationOffsetY);
		canvas.drawCircle(0, 0, mRadius, mGradientCirclePaint);

		canvas.drawCircle(0, 0, (mRadius - mArcStrokeOffset / 4), mBackGroundPaint);
		canvas.drawArc(mArcBounds, mStartAngle, swipe_angle, false, mArcPaint);

		// The coloured bands need every marker past the start angle; the four arcs start–m1,
		// m1–m2, m2–m3 and m3–end expect the markers in ascending order.
		if (!(mMarkerAngle1 <= mStartAngle) && !(mMarkerAngle2 <= mStartAngle)
				&& !(mMarkerAngle3 <= mStartAngle)) {

				int[] col2 = { Color.GREEN,
						Color.argb(255, 18, 110, 2),
						Color.argb(255, 227, 250, 2),
						Color.YELLOW
						};
				// SweepGradient positions are fractions of a full turn from the positive x axis
				// around the dial centre, so dividing an angle by 360 places a colour stop at that
				// angle. With the default arc and marker 1 at 264°, stops fall at 0.667 and 0.733.
				float[] pos2 = { 0, mStartAngle / 360f, mMarkerAngle1 / 360f, 1 };
	
				int[] col3 = { Color.YELLOW, Color.argb(255, 227, 250, 2),
						Color.argb(255, 251, 120, 0), Color.YELLOW };
				float[] pos3 = { 0, mMarkerAngle1 / 360f, mMarkerAngle2 / 360f, 1 };
	
				int[] col4 = { Color.YELLOW, Color.argb(255, 251, 120, 0),
						Color.argb(255, 251, 41, 0), Color.YELLOW };
				float[] pos4 = { 0, mMarkerAngle2 / 360f, mMarkerAngle3 / 360f, 1 };
	
				int[] col5 = { Color.argb(255, 71, 39, 14),
						Color.argb(255, 251, 41, 0),
						Color.argb(255, 71, 39, 14), Color.YELLOW };
				float[] pos5 = { 0, mMarkerAngle3 / 360f, 1, 1 };
	
				mArcPaint1.setShader(new SweepGradient(0, 0, col2, pos2));
				mArcPaint2.setShader(new SweepGradient(0, 0, col3, pos3));
				mArcPaint3.setShader(new SweepGradient(0, 0, col4, pos4));
				mArcPaint4.setShader(new SweepGradient(0, 0, col5, pos5));
	
				canvas.drawArc(mArcBounds, mStartAngle,
						mMarkerAngle1 - mStartAngle, false, mArcPaint1);
				canvas.drawArc(mArcBounds, mMarkerAngle1,
						mMarkerAngle2 - mMarkerAngle1, false, mArcPaint2);
				canvas.drawArc(mArcBounds, mMarkerAngle2,
						mMarkerAngle3 - mMarkerAngle2, false, mArcPaint3);
				canvas.drawArc(mArcBounds, mMarkerAngle3,
						(mStartAngle+swipe_angle) - mMarkerAngle3, false, mArcPaint4);
		} else {
			canvas.drawArc(mArcBounds, mStartAngle, swipe_angle, false,
					mArcPaint);
		}
		
		float mStartAngle_=mStartAngle;

		// Minor ticks run from the outer edge of the band (mGaugeLineX1) to its centre line
		// (mGaugeLineX2 plus half the stroke width); the first section uses its own table.
		for (i = 0; i != first_section_del_steps.length; i++) {
			canvas.save();
			canvas.rotate(first_section_del_steps[i] + mStartAngle_);
			canvas.drawLine(mGaugeLineX1, 0, mGaugeLineX2 + mArcStrokeWidth
					* 0.5f, 0, mGaugeSmallLinePaint);
			canvas.restore();
		}
		mStartAngle_ = mStartAngle_+mSectionsAngle;

		// The remaining sections share del_step, each starting mSectionsAngle further on.
		for (i = 1; i != mSections; i++) {
			for (int j = 0; j != del_step.length; j++) {
				canvas.save();
				canvas.rotate(del_step[j] + mStartAngle_);
				canvas.drawLine(mGaugeLineX1, 0, mGaugeLineX2 + mArcStrokeWidth
						* 0.5f, 0, mGaugeSmallLinePaint);
				canvas.restore();
			}
			mStartAngle_ += mSectionsAngle;
		}

		// Major lines cross the full band width at the inner section boundaries only; the two ends
		// of the arc get none.
		float mCurrentSectionAngle = mStartAngle+mSectionsAngle;
		for (i = 0; i != mSections - 1; i++) {
			canvas.save();
			canvas.rotate(mCurrentSectionAngle);
			canvas.drawLine(mGaugeLineX1, 0, mGaugeLineX2, 0, mGaugeBigLinePaint);
			canvas.restore();

			mCurrentSectionAngle += mSectionsAngle;
		}
		// Marker lines run from the outer edge of the band (mGaugeLineX2 + mArcStrokeWidth equals
		// mGaugeLineX1) to the centre, and are drawn only for positive positions.
		if (mMarkerPos1 > 0) {
			canvas.save();
			canvas.rotate(mMarkerAngle1);
			canvas.drawLine(mGaugeLineX2 + mArcStrokeWidth, 0, 0, 0, mMarkerPaint1);
			canvas.restore();
		}
		if (mMarkerPos2 > 0) {
			canvas.save();
			canvas.rotate(mMarkerAngle2);
			canvas.drawLine(mGaugeLineX2 + mArcStrokeWidth, 0, 0, 0, mMarkerPaint2);
			canvas.restore();
		}
		if (mMarkerPos3 > 0) {
			canvas.save();
			canvas.rotate(mMarkerAngle3);
			canvas.drawLine(mGaugeLineX2 + mArcStrokeWidth, 0, 0, 0, mMarkerPaint3);
			canvas.restore();
		}

		float label_angle = (float) Math.toRadians(mStartAngle);
		float label_angle_step = (float) Math.toRadians(mSectionsAngle);

		for (i = 0; i != mSections + 1; i++) {
			// Offsets push each label inward along its radius. At 270° a label drops 1.2 text
			// heights toward the centre. At 240° it moves right by a quarter of its width and down
			// about 1.04 heights.
			float x_corr = (float) (-(text_length[i] / 2.0f) * Math
					.cos(label_angle));
			float y_corr = (float) (-(text_height[i] * 1.2f) * Math
					.sin(label_angle));

			// The reference point lies at 95% of the band's inner radius, on the label's angle.
			PointF ref_point = rotateAroundPoint(mGaugeLineX2 * 0.95f, 0, 0,
					0, label_angle);
			canvas.drawText(numbers[i], ref_point.x + x_corr, ref_point.y
					+ y_corr, mGaugeTextPaint);
			label_angle = label_angle + label_angle_step;
		}
		// The hub disc lies under the pointer; afterwards a background-coloured disc of half its
		// radius is painted on top, leaving a ring at the pivot.
		canvas.drawCircle(0, 0, mNailRadius, mNailPaint);

		// Filled first, then outlined; the path is left open, so the fill closes the base
		// implicitly while the stroke draws only the two long sides.
		canvas.drawPath(mPointerPath, mPointerPaint);
		canvas.drawPath(mPointerPath, mPointerStrokePaint);
		canvas.drawCircle(0, 0, mNailRadius * 0.5f, mBackGroundPaint);

		if (showDigitalDisplay) {
	 		String valtext = String.format(digital_disp_format, mValue_digital);			

			float value_pos_y;

			// When start_angle is below 180 the arc sweeps more than 180° and leaves the lower
			// half free, so the readout goes about 0.707 radius below centre at base size.
			// Otherwise it goes to DosePowTextMargin at 1.5 times that size. The size is set on
			// every frame because both branches share one paint.
			if (start_angle<180) {
			value_pos_y = (float)(mRadius*Math.sin(Math.toRadians(45.0)));
			mGaugeValueTextPaint.setTextSize(mGaugeValueTextSize);
			} else {
				value_pos_y= DosePowTextMargin;
				mGaugeValueTextPaint.setTextSize(mGaugeValueTextSize*3/2);
			}
			
			canvas.drawText(valtext, 0, value_pos_y, mGaugeValueTextPaint);
		}
		if (mUnitsText.length() > 0) {

			// Units text sits mArcStrokeWidth above the bottom of the outer circle, below the
			// centre.
			canvas.drawText(mUnitsText, 0, mRadius - mArcStrokeWidth / 1,
					mGaugeUnitsTextPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The dial is a square of the smaller side. With a 400 px side, mRadius is 180 and the
		// nail radius 9. For start_angle 240 the band is 18 px wide and mArcStrokeOffset is
		// (int)(9 + 4.5) = 13, so the arc's centre line lies at 167 and the band spans 158 to 176.
		int height = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int min = Math.min(width, height);
		mTranslationOffsetX = min * 0.5f;
		mTranslationOffsetY = min * 0.5f;

		mRadius = min * 0.5f * 0.9f;
		mNailRadius = (int) (mRadius * 0.05f);

		// Arcs sweeping more than 180° (start below 180) get a band 20% of the radius wide,
		// narrower arcs 10%.
		if (start_angle<180) {
			mArcStrokeWidth = (int) (mRadius * 0.2f);
		} else {
			mArcStrokeWidth = (int) (mRadius * 0.1f);
		}

		// init created the paints with the dp default, so the measured width is copied to each.
		mArcPaint.setStrokeWidth(mArcStrokeWidth);
		mArcPaint1.setStrokeWidth(mArcStrokeWidth);
		mArcPaint2.setStrokeWidth(mArcStrokeWidth);
		mArcPaint3.setStrokeWidth(mArcStrokeWidth);
		mArcPaint4.setStrokeWidth(mArcStrokeWidth);

		mArcStrokeOffset = (int) ((int) (mArcStrokeWidth / 2.0f) + (mArcStrokeWidth / 2.0f * 0.5f));

		mArcBounds.set(-mRadius + mArcStrokeOffset, -mRadius
				+ mArcStrokeOffset, mRadius - mArcStrokeOffset, mRadius
				- mArcStrokeOffset);

		// mGaugeLineX1 is the outer edge of the band and mGaugeLineX2 the inner edge; ticks,
		// labels and marker lines are placed from these.
		mGaugeLineX1 = mRadius - mArcStrokeOffset + mArcStrokeWidth * 0.5f;
		mGaugeLineX2 = mRadius - mArcStrokeOffset - mArcStrokeWidth * 0.5f;

		// Pointer length depends on the radius, so the path is rebuilt now rather than at the next
		// runnable step.
		updatePath();
		setMeasuredDimension(min, min);
	}

	/**
	 * Rotates (x, y) about a centre; with y pointing down on screen a positive angle turns
	 * clockwise, matching Canvas.rotate and drawArc, so (r, 0) maps to (r cos θ, r sin θ). Returns
	 * a new PointF each call.
	 */
	private PointF rotateAroundPoint(float x, float y, float around_x,
			float around_y, float angle_radians) {

		float new_x = (float) (around_x + (x - around_x)
				* Math.cos(angle_radians) - (y - around_y)
				* Math.sin(angle_radians));
		float new_y = (float) (around_y + (y - around_y)
				* Math.cos(angle_radians) + (x - around_x)
				* Math.sin(angle_radians));

		PointF mPointF = new PointF();
		mPointF.set(new_x, new_y);
		return mPointF;
	}

	/**
	 * Builds a thin triangle: two base corners at the nail radius, 90° either side of the pointer
	 * direction, and the tip at the outer edge of the band. It reads progress_angle, so it must
	 * run after that angle changes.
	 */
	private void updatePath() {
		float radius = mRadius - mArcStrokeOffset + mArcStrokeWidth / 2.0f;
		mPointerPath.reset();

		PointF mPointerPathPoint1 = rotateAroundPoint(mNailRadius, 0, 0, 0,
				(float) Math.toRadians(progress_angle + 90));
		PointF mPointerPathPoint2 = rotateAroundPoint(radius, 0, 0, 0,
				(float) Math.toRadians(progress_angle));
		PointF mPointerPathPoint3 = rotateAroundPoint(mNailRadius, 0, 0, 0,
				(float) Math.toRadians(progress_angle - 90));
		mPointerPath.moveTo(mPointerPathPoint1.x, mPointerPathPoint1.y);
		mPointerPath.lineTo(mPointerPathPoint2.x, mPointerPathPoint2.y);
		mPointerPath.lineTo(mPointerPathPoint3.x, mPointerPathPoint3.y);
	}
}
