/*
 * Draws a battery icon sized from the view's height: an outlined body with a terminal nub on the
 * right, then a row of charge segments, three dashes when no level is known, or a charging mark.
 * showBattery stores the level and the charging flag and invalidates; onDraw recomputes geometry
 * on each pass. One paint colour serves both outline and contents, red when the level is 0 to 10
 * percent and white otherwise, and the charging flag takes precedence over availability.
 */
package org.fe57.atomtag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView extends View {
	Paint squareColor = new Paint();
	Paint textColor = new Paint();
	private int viewWidth;
	private int viewHeight;
	private int dw;
	private int seg;
	private int seg_max;
	private int margin;
	public boolean battery_available = false;
	public int percents = -1;
	public boolean charging = false;

	public BatteryView(Context context) {
		super(context);
	}
	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public BatteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		viewWidth = getWidth();
		viewHeight = getHeight();
		// dw is both the outline thickness and the segment width. Example: a 200x50 view gives dw
		// = margin = 5, seg_max = (200 - 15 - 5) / 7 = 25, and 40 percent fills (int)(25 * 0.4) =
		// 10 segments.
		dw = viewHeight / 10;
		margin = viewHeight / 10;
		//рисуем корпус батарейки
		if (percents <= 10 && percents >= 0) {
			squareColor.setColor(Color.RED);
		}
		else {
			squareColor.setColor(Color.WHITE);
		}
		// Left wall first, then the right wall split into upper and lower pieces with a gap, a nub
		// bridging that gap on the outside, and finally the top and bottom walls.
		canvas.drawRect(margin, margin, margin + dw, viewHeight - margin, squareColor);
		canvas.drawRect(viewWidth - 2 * margin, margin, viewWidth - 2 * margin + dw, viewHeight / 3 + margin, squareColor);
		canvas.drawRect(viewWidth - 2 * margin, viewHeight - margin - viewHeight / 3, viewWidth - 2 * margin + dw, viewHeight - margin, squareColor);
		canvas.drawRect(viewWidth - 2 * margin + dw, viewHeight / 3 + margin - dw, viewWidth - 2 * margin + dw * 2, viewHeight - margin - viewHeight / 3 + dw, squareColor);
		canvas.drawRect(margin, margin, viewWidth - 2 * margin, margin + dw, squareColor);
		canvas.drawRect(margin, viewHeight - margin - dw, viewWidth - 2 * margin, viewHeight - margin, squareColor);
		//рисуем заряд батарейки в зависимости от уровня
		seg_max = (viewWidth - 3 * margin - dw)/(dw + 2);		
		seg = (int) (seg_max * (percents/100.0));
		if (!charging) {
			if (!battery_available) {
				//показываем прочерк
				canvas.drawRect(viewWidth/4, (viewHeight-dw)/2, viewWidth/4 + 2*dw, (viewHeight+dw)/2, squareColor);
				canvas.drawRect(viewWidth/4 + 3*dw, (viewHeight-dw)/2, viewWidth/4 + 5*dw, (viewHeight+dw)/2, squareColor);
				canvas.drawRect(viewWidth/4 + 6*dw, (viewHeight-dw)/2, viewWidth/4 + 8*dw, (viewHeight+dw)/2, squareColor);
			}
			else {
				//теперь - цветной сегментной шкалой
				for (int i = 0; i < seg; i++) {
					// Segments share one height, inset 2 pixels inside the top and bottom walls,
					// and step right by dw + 2.
					canvas.drawRect(margin + dw + 2 + (dw + 2)*i, margin + dw + 2, 
										margin + dw + dw + 2 + (dw + 2)*i, viewHeight - margin - dw - 2, squareColor);
				}
			}
		}
		else {
			//отображаем значок зарядки - небольшой блеск и отсутствие нулей в батарейке.
			canvas.drawRect(viewWidth/4 + 6*dw, (viewHeight-dw)/2-dw, viewWidth/4 + 8*dw, (viewHeight+dw)/2-dw, squareColor);
			// Two small squares sit one dw above and below centre at the right, a centred bar on
			// the left, and a 4*dw by 5*dw block between them.
			canvas.drawRect(viewWidth/4 + 6*dw, (viewHeight-dw)/2+dw, viewWidth/4 + 8*dw, (viewHeight+dw)/2+dw, squareColor);
			canvas.drawRect(viewWidth/4, (viewHeight-dw)/2, viewWidth/4 + 2*dw, (viewHeight+dw)/2, squareColor);
			canvas.drawRect(viewWidth/4 + 2*dw, (viewHeight-dw)/2-2*dw, viewWidth/4 + 6*dw, (viewHeight+dw)/2+2*dw, squareColor);
		}
	}
	/**
	 * Values above 100 are clamped. A negative value sets unavailable and the dash is drawn, or the
	 * charging mark while charging.
	 */
	public void showBattery(int percent, boolean isCharging) {
		charging = isCharging;
		percents = percent;
		if (percents > 100) percents = 100;
		if (percents < 0) {
			battery_available = false;
		}
		else {	
			battery_available = true;
		}
		invalidate();
	}
}
