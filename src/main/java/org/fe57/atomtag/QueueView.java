package org.fe57.atomtag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class QueueView extends View {
	Paint squareColor = new Paint();
	Paint textColor = new Paint();
	private int viewWidth;
	private int viewHeight;
	private int dw;
	private int seg;
	private int seg_max;
	private int margin;
	public boolean queue_available = false;
	public int queue_length = -1;
	public boolean charging = false;

	public QueueView(Context context) {
		super(context);
	}
	public QueueView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public QueueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		viewWidth = getWidth();
		viewHeight = getHeight();
		// Segments here are a fifth of the height wide, twice as wide as in the other gauges.
		dw = viewHeight / 5;
		margin = viewHeight / 10;
		seg_max = (viewWidth - 3 * margin - dw)/(dw + 2);
		// seg is a raw count, not scaled by seg_max. Example: a 200x50 view gives seg_max = 175/12
		// = 14; seg 8 draws yellow, and 15 or more draws red. Red is tested last, so it wins over
		// yellow. At most seg_max segments are drawn, so a longer queue shows a full red bar.
		if (seg > seg_max/2) {
			squareColor.setColor(Color.YELLOW);
		}
		else {
			squareColor.setColor(Color.GREEN);
		}
		if (seg > seg_max) {
			squareColor.setColor(Color.RED);
		}
		if (!charging) {
			if (!queue_available) {
				//показываем прочерк
				canvas.drawRect(viewWidth/4, (viewHeight-dw)/2, viewWidth/4 + 2*dw, (viewHeight+dw)/2, squareColor);
				canvas.drawRect(viewWidth/4 + 3*dw, (viewHeight-dw)/2, viewWidth/4 + 5*dw, (viewHeight+dw)/2, squareColor);
				canvas.drawRect(viewWidth/4 + 6*dw, (viewHeight-dw)/2, viewWidth/4 + 8*dw, (viewHeight+dw)/2, squareColor);
			}
			else {
				//теперь - цветной сегментной шкалой
				for (int i = 0; i < seg && i < seg_max; i++) {
					canvas.drawRect(margin + dw + 2 + (dw + 2)*i, margin + dw + 2, 
										margin + dw + dw + 2 + (dw + 2)*i, viewHeight - margin - dw - 2, squareColor);
				}
			}
		}
		else {
			//отображаем значок зарядки - небольшой блеск и отсутствие нулей в батарейке.
			canvas.drawRect(viewWidth/4 + 6*dw, (viewHeight-dw)/2-dw, viewWidth/4 + 8*dw, (viewHeight+dw)/2-dw, squareColor);
			canvas.drawRect(viewWidth/4 + 6*dw, (viewHeight-dw)/2+dw, viewWidth/4 + 8*dw, (viewHeight+dw)/2+dw, squareColor);
			canvas.drawRect(viewWidth/4, (viewHeight-dw)/2, viewWidth/4 + 2*dw, (viewHeight+dw)/2, squareColor);
			canvas.drawRect(viewWidth/4 + 2*dw, (viewHeight-dw)/2-2*dw, viewWidth/4 + 6*dw, (viewHeight+dw)/2+2*dw, squareColor);
		}
	}
	/**
	 * seg takes the queue length unscaled after clamping to 100. A negative value keeps the previous
	 * seg and shows the dashes, or the charging mark while charging.
	 */
	public void showQueue(int length, boolean isCharging) {
		charging = isCharging;
		queue_length = length;
		if (queue_length > 100) queue_length = 100;
		if (queue_length < 0) {
			queue_available = false;
		}
		else {	
			queue_available = true;
			seg = queue_length;
		}
		invalidate();
	}
}
