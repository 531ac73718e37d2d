/*
 * Draws a signal indicator: a blue rounded badge holding a white five-stroke symbol at top left,
 * and a staircase of bars rising from left to right. showAntenna stores a percentage and an
 * availability flag and invalidates; onDraw recomputes all geometry from the current view size on
 * each pass. When unavailable, every bar is gray and a thick red X crosses the view; otherwise the
 * first seg bars are white and the rest gray.
 */
package org.fe57.atomtag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Suppresses the lint warning for the RectF built inside onDraw.
 */
@SuppressLint("DrawAllocation") public class AntennaView extends View {
	Paint squareColor = new Paint();
	Paint textColor = new Paint();
	private int viewWidth;
	private int viewHeight;
	private int dw;
	private int seg;
	private int seg_max;
	private int margin;
	private int dh;
	private RectF rectf;
	public boolean antenna_available = false;
	public int percents = -1;

	public AntennaView(Context context) {
		super(context);
	}
	public AntennaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public AntennaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		viewWidth = getWidth();
		viewHeight = getHeight();
		// Bar width and margin both scale with height. Example: a 200x50 view gives dw = margin =
		// 5, seg_max = (200 - 15 - 5) / 7 = 25 bars, dh = 40 / 26 = 1 pixel of rise per bar, and
		// 60 percent gives seg = (int)(25 * 0.6) = 15.
		dw = viewHeight / 10;
		margin = viewHeight / 10;
		seg_max = (viewWidth - 3 * margin - dw)/(dw + 2);
		dh = (viewHeight - 2 * margin)/(seg_max+1);
		seg = (int) (seg_max * (percents/100.0));
		int bt_sign_h = viewHeight / 3;
		int bt_sign_w = viewWidth / 6;
		rectf = new RectF(margin / 2, margin / 2, 3 * margin / 2 + bt_sign_w, 3 * margin / 2 + bt_sign_h); 
		squareColor.setColor(Color.BLUE);
		canvas.drawRoundRect(rectf, bt_sign_w / 3, bt_sign_w / 3, squareColor);
		squareColor.setColor(Color.WHITE);
		squareColor.setStrokeWidth(dw/2);
		// Five strokes half a bar wide: two crossing diagonals, two short diagonals from the
		// vertical's ends to the right edge, then the vertical itself.
		canvas.drawLine(margin, (margin + bt_sign_h/4),
				bt_sign_w + margin, (margin + bt_sign_h*3/4),
				squareColor);
		canvas.drawLine(margin, (margin + bt_sign_h*3/4),
				bt_sign_w + margin, (margin + bt_sign_h/4),
				squareColor);
		canvas.drawLine((margin + bt_sign_w/2), margin,
				bt_sign_w + margin, (margin + bt_sign_h/4),
				squareColor);
		canvas.drawLine((margin + bt_sign_w/2), (margin + bt_sign_h),
				bt_sign_w + margin, (margin + bt_sign_h*3/4),
				squareColor);
		canvas.drawLine((margin + bt_sign_w/2), margin,
				(margin + bt_sign_w/2), (margin + bt_sign_h),
				squareColor);
		if (!antenna_available) {
			//показываем нумерованную шкалу серым и перечеркиваем
			squareColor.setColor(Color.GRAY);
			for (int i = 0; i < seg_max; i++) {
				// Bar i sits dw + 2 to the right of bar i - 1 on a shared bottom edge at
				// viewHeight - margin - dw - 2, and its top rises dh per index, so bar 0 is dh
				// tall and bar i is dh * (i + 1) tall.
				canvas.drawRect(margin + dw + 2 + (dw + 2)*i, viewHeight - margin - dw - 2 - dh*i - dh, 
						margin + dw + dw + 2 + (dw + 2)*i, viewHeight - margin - dw - 2, squareColor);
			}
			squareColor.setColor(Color.RED);
			squareColor.setStrokeWidth(dw);
			canvas.drawLine(viewWidth/4 + margin, margin,
					viewWidth*3/4 + margin, viewHeight - margin,
					squareColor);
			canvas.drawLine(viewWidth*3/4 + margin, margin,
					viewWidth/4 + margin, viewHeight - margin,
					squareColor);
		}
		else {
			//показываем нумерованную шкалу цветом, в интересующих отделах - белым.
			squareColor.setColor(Color.WHITE);
			// Bars 0..seg-1 are white, so 0 percent lights none and 100 percent all seg_max.
			for (int i = 0; i < seg; i++) {
				canvas.drawRect(margin + dw + 2 + (dw + 2)*i, viewHeight - margin - dw - 2 - dh*i - dh, 
						margin + dw + dw + 2 + (dw + 2)*i, viewHeight - margin - dw - 2, squareColor);
			}
			squareColor.setColor(Color.GRAY);
			for (int i = seg; i < seg_max; i++) {
				canvas.drawRect(margin + dw + 2 + (dw + 2)*i, viewHeight - margin - dw - 2 - dh*i - dh, 
						margin + dw + dw + 2 + (dw + 2)*i, viewHeight - margin - dw - 2, squareColor);
			}
		}
	}
	/**
	 * Values above 100 are clamped. A negative value marks the antenna unavailable, and the
	 * crossed-out scale is drawn.
	 */
	public void showAntenna(int percent) {
		percents = percent;
		if (percents > 100) percents = 100;
		if (percents < 0) {
			antenna_available = false;
		}
		else {	
			antenna_available = true;
		}
		// invalidate must run on the UI thread; onDraw later reads the new fields.
		invalidate();
	}
}
