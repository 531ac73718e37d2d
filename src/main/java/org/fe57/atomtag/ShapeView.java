/*
 * Draws a live line chart of timestamped samples with a grid, time and value labels and three
 * alarm lines, and lets the user pan the time window with one finger and zoom it with two.
 * showShape copies the caller's buffers and calls redraw, which fixes the window
 * timeL_ms..timeR_ms, walks the buffer backwards from array_index to find the vertical scale and
 * turn samples into pixel positions in X and Y, then invalidates. onDraw paints from those arrays,
 * and touch events move the window and call redraw again. redraw uses the plot size and margins
 * from the last onDraw, so coordinates computed before the first draw use zero sizes.
 */
package org.fe57.atomtag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@SuppressLint({ "DefaultLocale", "DrawAllocation" })
public class ShapeView extends View {
	
	// Shared paint for grid, curve, arrows and alarm boxes; its color is set before each use, but
	// the fill style set near the end of onDraw stays on it.
	Paint squareColor = new Paint();
	// Label paint; onDraw makes it white at the start and black before the alarm labels.
	Paint textColor = new Paint();
	private int viewWidth;
	private int viewHeight;
	// Index of the newest sample in y and t; both walks in redraw start here and go backwards.
	private int array_index;
	// Below 21599 the walks stop at index 0 instead of wrapping to index 21599.
	private int array_filling;
	private float scale_factor = 1f;
	// Plot area size in pixels, recomputed by every onDraw and read by redraw and the touch
	// handlers.
	private int width;
	private int height;
	private int margin_left;
	private int margin_right;
	private int margin_top;
	private int margin_bottom;
	// Alarm thresholds in sample units; redraw divides them by max to place the alarm lines.
	private float alarm_level1;
	private float alarm_level2;
	private float alarm_level3;
	private boolean edizm;
	private float alarm_level_urh1;
	private float alarm_level_urh2;
	private float alarm_level_urh3;
	// Copy of edizm; picks which number format the value and alarm labels use.
	private boolean sv_h;
	// Top of the vertical scale in sample units: redraw starts it at 0.15 and raises it to the
	// largest sample it walks.
	private float max;
	// Pixel rows of the alarm lines; a row at or above margin_top means the level is above the top
	// of the scale.
	private int alarm_Y1;
	private int alarm_Y2;
	private int alarm_Y3;
	// Timestamp of the newest sample, in the units of t.
	private long current_time_ms;
	// Both edges start at 0, so a redraw with array_index above 0 resets the window to the last
	// 60000.
	private long timeL_ms = 0;
	private long timeR_ms = 0;
	// Pixel positions of the plotted points, newest first; onDraw may thin them in place.
	private int X[] = new int[BluetoothLeService.max_points];
	private int Y[] = new int[BluetoothLeService.max_points];
	// Half-length of the vertical bar onDraw draws through each point.
	private int err [] = new int[BluetoothLeService.max_points];
	private int N = 0;
	// True when the last gesture left the right edge at or before the newest sample; while false,
	// redraw slides the window so it ends at the newest sample.
	private boolean anchor;
	private float[] y = new float[BluetoothLeService.max_points];
	// The timestamps as received; each redraw aligns a fresh copy of them in t.
	private long[] t_received = new long[BluetoothLeService.max_points];
	private long[] t = new long[BluetoothLeService.max_points];
	
	// Window edges saved when a gesture starts; every move is applied to these, not to the current
	// edges.
	private long timeL_ms0;
	private long timeR_ms0;
	private boolean isBeingDragged;
	private float xPos0;
	private float xPos1;
	// Finger positions during a pinch, as fractions of plot width from margin_left, sorted so the
	// first is the smaller.
	private float xPos20;
	private float xPos21;
	private float xPos10;
	private float xPos11;
	// Gap between the two fingers at pinch start and now, as fractions of plot width.
	private float delta_initial;
	private float delta_final;
	private float tmp;
	// Drag distance as a fraction of plot width; showShape_old also uses it to move its start
	// index.
	private float timeshift;
	// Oldest timestamp the last redraw's walk reached; gestures keep the right edge from going
	// before it.
	private long min_t = 0;
	
	public ShapeView(Context context){
		super(context);
	}
	
	public ShapeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShapeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Every event is consumed and followed by invalidate. With one pointer a drag shifts both
	// edges; with two the window is rescaled around the fingers.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // one finger drags the time window
		if (event.getPointerCount() == 1){
		    switch (event.getAction()) {
		      case MotionEvent.ACTION_DOWN:
		    	isBeingDragged = true;
		        xPos0 = event.getX();
		        timeL_ms0 = timeL_ms;
		        timeR_ms0 = timeR_ms;
		        break;
		      case MotionEvent.ACTION_MOVE:
		        if (isBeingDragged) {
		          			          
		    	xPos1 = event.getX();
		        // Dragging right by 200 px on a 692 px plot gives about 0.29, so a 60000 window
		        // moves about 17300 earlier; dragging right shows older data.
		        timeshift = (xPos1-xPos0)/width;
		        timeL_ms = timeL_ms0-(long)(timeshift*(timeR_ms0-timeL_ms0));
		        timeR_ms = timeR_ms0-(long)(timeshift*(timeR_ms0-timeL_ms0));
		        // Leaving the right edge past the newest sample clears anchor, so the next redraw
		        // snaps the window back to the live end.
		        if (timeR_ms>current_time_ms){anchor = false;}
		        else {anchor = true;}
		        // The right edge is put 6000 after min_t and the span is kept, so the window
		        // cannot be dragged past the oldest data reached.
		        if (min_t>timeR_ms){
		        	long dt = timeR_ms - timeL_ms;
		        	timeR_ms = min_t + 6000; 
		        	timeL_ms = timeR_ms - dt;
		        }
		        
		          redraw();
		        }
		        break;
		      case MotionEvent.ACTION_UP:
		    	  isBeingDragged = false;
		        break;
		    }
			}
			
		// two fingers scale the time window
		if (event.getPointerCount() == 2){
			// The low byte holds the gesture type; masking drops the pointer index packed above
			// it.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
		    case MotionEvent.ACTION_POINTER_DOWN:
		    	
		    	isBeingDragged = false;
		    	// Finger positions become fractions of plot width from margin_left and are sorted
		    	// left first; the window at this moment is the pinch reference.
		    	xPos10=  (event.getX (0)-margin_left) / width;
		        xPos11 =  (event.getX (1)-margin_left) / width;
		        if (xPos10>xPos11){
		        	tmp = xPos10;
		        	xPos10=xPos11;
		        	xPos11=tmp;
		        }
		        delta_initial = xPos11-xPos10;
		        timeR_ms0=timeR_ms;
		        timeL_ms0=timeL_ms;
		        break;

		    case MotionEvent.ACTION_MOVE:
		        		
				xPos20=  (event.getX (0)-margin_left) / width;
				xPos21 =  (event.getX (1)-margin_left) / width;
				if (xPos20>xPos21){
				tmp = xPos20;
				xPos20=xPos21;
				xPos21=tmp;
				}
				delta_final = xPos21-xPos20;				
				// Fingers starting at 0.25 and 0.75 that spread to 0.0 and 1.0 give scale_factor
				// 0.5, so the window becomes L0 + 0.25 span to L0 + 0.75 span, the middle half.
				scale_factor = delta_initial/delta_final;
				// These keep the time first under each finger under that finger now, and make the
				// new span the old span times scale_factor.
				timeL_ms = timeL_ms0 + (long)((timeR_ms0-timeL_ms0)*(xPos10-xPos20*scale_factor));
				timeR_ms = timeL_ms0 + (long)((timeR_ms0-timeL_ms0)*(xPos11 + (1f-xPos21) * scale_factor));
				if (timeR_ms>current_time_ms){anchor = false;}
		        else {anchor = true;}
		        if (min_t>timeR_ms){
		        	long dt = timeR_ms - timeL_ms;
		        	timeR_ms = min_t + 6000; 
		        	timeL_ms = timeR_ms - dt;
		        }
		        
		        redraw();
		      break;
			}
		} 

		//end of scaling by 2 fingers

	    invalidate();
	    return true;
	  }

	// Draws the triangle at the three points in the paint's color, both as vertices and as a path
	// through them.
	private void drawArrows(Point points[], Canvas canvas, Paint paint) {
		float tr[] = { points[0].x, points[0].y, points[1].x, points[1].y, points[2].x, points[2].y, points[0].x,
				points[0].y };
		canvas.drawVertices(Canvas.VertexMode.TRIANGLES, 8, tr, 0, null, 0, null, 0, null, 0, 0, paint);
		Path path = new Path();
		path.moveTo(points[0].x, points[0].y);
		path.lineTo(points[1].x, points[1].y);
		path.lineTo(points[2].x, points[2].y);
		canvas.drawPath(path, paint);
	}

	// Spans under 600000 show minutes and seconds, longer ones hours and minutes: 75000 gives " 1m
	// 15s", 3900000 gives " 1h  5m".
	private static String formatInterval(final long l) {
		final long hr = TimeUnit.MILLISECONDS.toHours(l);
		final long min = TimeUnit.MILLISECONDS.toMinutes(l - TimeUnit.HOURS.toMillis(hr));
		final long sec = TimeUnit.MILLISECONDS.toSeconds(l - TimeUnit.HOURS.toMillis(hr) - TimeUnit.MINUTES.toMillis(min));
		if (l < 600000) {
			return String.format("%2dm %2ds", min, sec);
		}
		return String.format("%2dh %2dm", hr, min);
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected void onDraw(Canvas canvas) {
		
		canvas.drawColor(Color.BLACK);
		viewWidth = getWidth();
		viewHeight = getHeight();
		// A 800 by 480 view gives margins 8, 100, 48 and 48, a 692 by 384 plot and grid cells 173
		// by 64 pixels.
		margin_left = viewWidth / 100;
		margin_right = viewWidth / 8;
		margin_top = viewHeight / 10;
		margin_bottom = viewHeight / 10;
		width = viewWidth - margin_left - margin_right;
		height = viewHeight - margin_top - margin_bottom;
		int nx = 4;
		int ny = 6;
		int wx = width/nx;
		int wy = height/ny;
	
		int i,j;
		
		squareColor.setColor(Color.GRAY);
		
		squareColor.setStrokeWidth(2);
		
		// nx columns need nx+1 lines, ny rows ny+1.
		for (i=0;i<nx+1;i++){
			canvas.drawLine(margin_left+i*wx, margin_top, margin_left+i*wx, viewHeight - margin_bottom, squareColor);
		}
		for (i=0;i<ny+1;i++){
			canvas.drawLine(margin_left, margin_top+i*wy, margin_left+width, margin_top+i*wy, squareColor);
		}
		////////draw text for x-axe
		int ht = 12;
		int wt = 12;
		// 12 dp in pixels sets the text size and is the unit for label offsets and arrow sizes.
		float ht_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				ht, getResources().getDisplayMetrics());
		float wt_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				wt, getResources().getDisplayMetrics());
		textColor.setColor(Color.WHITE);
		textColor.setTextSize(ht_px);
		
		// A window scrolled into history gets a right-pointing arrow and how far its right edge
		// lies behind the newest sample.
		if (anchor) {
			squareColor.setColor(Color.WHITE);
	        int size = (int) (wt_px/1.5);
	        int margin = (int) (0 /1.5* wt_px);
	        int shift = (int) (1* wt_px*1.2);
			Point points[] = { 
					new Point(margin_left + width - size - margin, margin_top + height - shift - size),
	        		new Point(margin_left + width - margin, margin_top + height - shift),
	        		new Point(margin_left + width - size - margin, margin_top + height - shift + size) };
			drawArrows(points, canvas, squareColor);
			canvas.drawText(formatInterval(current_time_ms - timeR_ms) + " ago",margin_left + width/2 + wt_px,margin_top + height- wt_px/2f, textColor);
	        }//end of "anchor"
		
		squareColor.setColor(Color.GREEN);
		
		// With no points, only the grid and the anchor marker appear.
		if (N>0){//если достаточно данных 
       				
			canvas.drawText(formatInterval(timeR_ms - timeL_ms),(margin_left + wt_px), margin_top + height - wt_px/2f, textColor);
			
			// Labels show the left edge, middle and right edge times, with seconds only for spans
			// under 600000.
			if ((timeR_ms - timeL_ms)<600000){
				canvas.drawText(getDate(timeR_ms-(timeR_ms-timeL_ms),"HH:mm:ss"),(ht_px/4f), (wt_px), textColor);
				canvas.drawText(getDate(timeR_ms-(timeR_ms-timeL_ms)/2,"HH:mm:ss"),(margin_left + width/2 - 2f*wt_px), (wt_px), textColor);
				canvas.drawText(getDate(timeR_ms,"HH:mm:ss"),(margin_left + width - 4f * wt_px), (wt_px), textColor);
			}else{
				canvas.drawText(getDate(timeR_ms-(timeR_ms-timeL_ms),"HH:mm"),(ht_px/4f), (wt_px), textColor);
				canvas.drawText(getDate(timeR_ms-(timeR_ms-timeL_ms)/2,"HH:mm"),(margin_left + width/2 -(int)(wt_px*1.25)), (wt_px), textColor);
				canvas.drawText(getDate(timeR_ms,"HH:mm"),(margin_left + width -(int)(wt_px*2.5)), (wt_px), textColor);
				}//отрисовка времени на оси Х
	            
       		boolean exit_flag = false;
       		// Averages runs of up to 10 consecutive points after the first. A run ends at any point
       		// on or above an alarm line, so those points keep more detail. A pass leaves j points;
       		// the loop stops once N is at most 300 or a pass leaves N unchanged.
       		while (N>300&&!exit_flag){//если слишком много данных, прореживаем их
        	int tmpX,tmpY,k;
       			i = 1; j = 1;          		
       			while (i<N){ 
       				k = 0;tmpX = 0;tmpY = 0;				
       				do{
       					tmpX = tmpX + X[i]; tmpY = tmpY + Y[i];
   						k++;i++;            							
       				} while ((k<10)&&(i<N)&&(Y[i-1]>alarm_Y1)&&(Y[i-1]>alarm_Y2)&&(Y[i-1]>alarm_Y3));					            				            					
       				// Integer mean of the run, so X values 100, 102 and 104 give 102; slot j never
       				// lies ahead of the next point read, so unread points are not overwritten.
       				X[j] = tmpX/k;Y[j] = tmpY/k;
       				j++;
       			}    
       			if (N==j){exit_flag = true;}
       			N = j;
       			}

			squareColor.setColor(Color.GRAY);//отрисовка кривой
			for (i = 1;i<N;i++){
				// Segments starting left of the plot are skipped.
				if (X[i-1]>=margin_left){
				canvas.drawLine(X[i-1], Y[i-1], X[i], Y[i], squareColor);				
			}
			} 
				
				for (i = 1;i<N;i++){
					canvas.drawLine(X[i], Y[i]-err[i], X[i], Y[i]+err[i], squareColor);
				}

				squareColor.setColor(Color.GREEN);
				for (i = 0;i<N;i++){
					// Point radius scales with plot height, 3 px for a 384 px plot.
					canvas.drawCircle(X[i], Y[i], height/100, squareColor);
					}//for
               
			//отрезание хвостов
			squareColor.setStyle(Paint.Style.FILL);
			// Black bands cover what spills past the plot's right edge, in a strip width/20 wide,
			// and left of margin_left.
			squareColor.setColor(Color.BLACK);
			canvas.drawRect(margin_left+width, margin_top, margin_left+width+width/20, margin_top+height, squareColor);
			canvas.drawRect(0, margin_top, margin_left, margin_top+height, squareColor);
			
			//отрисовка подписей по У
			if (!sv_h){//если в единицах урЧ
			// Labels go on every second grid line, top line first, so the top label is max and the
			// bottom one 0.
			for ( i = 0;i<ny+1;i=i+2){
				canvas.drawText(String.valueOf((int)(max*114f*(ny-i)/ny)), (margin_left + width+width/50), (margin_top + wy*i), textColor);
			}
			}else{
				for ( i = 0;i<ny+1;i=i+2){
			if (max<1000){
				canvas.drawText(String.format("%1.2f",max*(ny-i)/ny), (margin_left + width+width/50), (margin_top + wy*i), textColor);
			}	else{		
				canvas.drawText(String.format("%1.0f",max*(ny-i)/ny), (margin_left + width+width/50), (margin_top + wy*i), textColor);
			}
			}
			}
			
			//линя А1 аномальная
			textColor.setColor(Color.BLACK);
			squareColor.setColor(Color.YELLOW);
			// An off-scale line is drawn on the top edge instead; the three lines use offsets 0,
			// -1 and -2 so all stay visible.
			if (alarm_Y1>margin_top){
			canvas.drawLine(margin_left,alarm_Y1, margin_left + width, alarm_Y1, squareColor);
			}else{
				canvas.drawLine(margin_left,margin_top+0, margin_left + width,margin_top+0, squareColor);
			}

      	//написание уровня А1 аномальной			
			String s;
			// (int)(x + 0.5) rounds the positive label value to the nearest whole number; the
			// other branch divides by 114 again, which gives back alarm_level1.
			if (!sv_h){
				s = String.valueOf((int)(alarm_level_urh1 + 0.5));
			}else {
				if (alarm_level_urh1 < 1000) {
					s = String.format(Locale.getDefault(),"%1.1f", (alarm_level_urh1/114.0));
				} else {
					s = String.format(Locale.getDefault(),"%1.0f", (alarm_level_urh1/114.0));
				}
			}
			if (alarm_Y1 > margin_top){
			// The box is centered at margin_left + 3.5 text heights and is half a text height wide
			// per character; the text starts half a text height further right.
			canvas.drawRect(margin_left+7*ht_px/2-s.length()*ht_px/2,alarm_Y1-(int)(1.25 * ht_px), margin_left+7*ht_px/2+s.length()*ht_px/2,alarm_Y1, squareColor);
			canvas.drawText(s,margin_left+8*ht_px/2-s.length()*ht_px/2, alarm_Y1-(int)(0.25 * ht_px),textColor);
			}else{
				// An off-scale level gets an upward arrow at the top left; the three levels shift
				// it by 0, 1 and 2 times 1.2 text widths so the arrows sit side by side.
				int size = (int)(wt_px/2.4);
		        int margin = (int)(1.4* wt_px);
		        int shift_tmp = (int)(0* wt_px*1.2);
		        Point points_tmp[] = { 
		        		new Point(shift_tmp+margin, margin_top+0),
		        		new Point(shift_tmp+margin + size, margin_top+0+size),
		        		new Point(shift_tmp+margin - size, margin_top+0+size) };
		        drawArrows(points_tmp, canvas, squareColor);				
				
			}
		//уровень А2
			squareColor.setColor(Color.rgb(255, 119, 0));
			if (alarm_Y2>margin_top){
			canvas.drawLine(margin_left,alarm_Y2, margin_left + width, alarm_Y2, squareColor);
			}else{
				canvas.drawLine(margin_left,margin_top-1, margin_left + width,margin_top-1, squareColor);
			}
			if (!sv_h){
				s = String.valueOf((int)(alarm_level_urh2 + 0.5));
			}else {
				if (alarm_level_urh2 < 1000) {
					s = String.format(Locale.getDefault(),"%1.1f", (alarm_level_urh2/114.0));
				} else {
					s = String.format(Locale.getDefault(),"%1.0f", (alarm_level_urh2/114.0));
				}
			}
			if (alarm_Y2 > margin_top){
			canvas.drawRect(margin_left+7*ht_px/2-s.length()*ht_px/2,alarm_Y2-(int)(1.25 * ht_px), margin_left+7*ht_px/2+s.length()*ht_px/2,alarm_Y2, squareColor);						
			canvas.drawText(s,margin_left+8*ht_px/2-s.length()*ht_px/2, alarm_Y2-(int)(0.25 * ht_px),textColor);

			}else{//нарисовать стрелку вверх
				int size = (int)(wt_px/2.4);
		        int margin = (int)(1.4* wt_px);
		        int shift_tmp = (int)(1* wt_px*1.2);
		        Point points_tmp[] = { 
		        		new Point(shift_tmp+margin, margin_top+0),
		        		new Point(shift_tmp+margin + size, margin_top+0+size),
		        		new Point(shift_tmp+margin - size, margin_top+0+size) };
		        drawArrows(points_tmp, canvas, squareColor);				
				
			}

		//уровень А3
			squareColor.setColor(Color.RED);
			if (alarm_Y3>margin_top){
				canvas.drawLine(margin_left,alarm_Y3, margin_left + width, alarm_Y3, squareColor);
			}else{
				canvas.drawLine(margin_left,margin_top-2, margin_left + width, margin_top-2, squareColor);
			}
			if (!sv_h){
				s = String.valueOf((int)(alarm_level_urh3 + 0.5));
			}else {
				if (alarm_level_urh3 < 1000) {
					s = String.format(Locale.getDefault(),"%1.1f", (alarm_level_urh3/114.0));
				} else {
					s = String.format(Locale.getDefault(),"%1.0f", (alarm_level_urh3/114.0));
				}
			}
			
			if (alarm_Y3 > margin_top){
			canvas.drawRect(margin_left+7*ht_px/2-s.length()*ht_px/2,alarm_Y3-(int)(1.25 * ht_px), margin_left+7*ht_px/2+s.length()*ht_px/2,alarm_Y3, squareColor);						
			canvas.drawText(s,margin_left+8*ht_px/2-s.length()*ht_px/2, alarm_Y3-(int)(0.25 * ht_px),textColor);
			}
			else{
				int size = (int)(wt_px/2.4);
		        int margin = (int)(1.4* wt_px);
		        int shift_tmp = (int)(2* wt_px*1.2);
		        Point points_tmp[] = { 
		        		new Point(shift_tmp+margin, margin_top+0),
		        		new Point(shift_tmp+margin + size, margin_top+0+size),
		        		new Point(shift_tmp+margin - size, margin_top+0+size) };
		        drawArrows(points_tmp, canvas, squareColor);				
				
			}

		}
		}
	// Maps the window of period minutes ending at the starting sample onto the plot. The
	// parameters shadow the fields of the same names, so this reads the caller's arrays and its
	// time alignment writes into the caller's t.
	public void showShape_old(float[] y, long[] t, int array_index, int array_filling, int period, 
			float alarm_level1, float alarm_level2, float alarm_level3, boolean edizm) {
		// Moves the start back by twice the last drag fraction.
		int i = (int) (array_index - timeshift*2);
		int i_old = i;
		alarm_level_urh1 = 114*alarm_level1;
		alarm_level_urh2 = 114*alarm_level2;
		alarm_level_urh3 = 114*alarm_level3;
		sv_h=edizm;
		max=(float) (1.2*alarm_level_urh1/114);
		if (max<0.3157894736842105) {
			max = 0.31578946f;
			}
		max=15/100f;
		int k=0;
		if (t != null){current_time_ms = t[i];}
		
		boolean exit_flag=false;
		// число точек, по которым рассчит max
		if ((i>0)){
			do{
			  if (y[i]>max) {max=y[i];}
			  k++;
			  if (i>0){if ((t[i]-t[i-1])<1000){t[i-1]=t[i-1]-2000;}}
			  if (i>0){i--;}
					 else {
						 // From index 0 the walk wraps to the end of the buffer.
						 i=21599;
						 }
			  	  // Stops once the walk spans period minutes, after 21600 steps, or at index 0 of
			  	  // a buffer not yet full.
			  	  if (t[i_old]-t[i]>=(60000*period)) {exit_flag=true;}
			  	  if (k>21599) {exit_flag=true;}
			  if ((array_filling<21599)&&(i==0)){exit_flag=true;}
						} while (!exit_flag);		
				}
		k=0;exit_flag=false;
		i = i_old;
		if ((i>0)){
			do{
			  Y[k] = (int)(margin_top+height-height*y[i]/max);
			  // With period 5 and a 692 px plot, a sample 150000 older than the start lands at
			  // margin_left + 346.
			  X[k] = (int)(margin_left+width-width*(t[i_old]-t[i])/(60000*period));
			  k++;
			  if (i>0){i--;}
					 else {
						 i=21599;
						 }
			  	  if (t[i_old]-t[i]>=(60000*period)) {exit_flag=true;}
			  	  if (k>21599) {exit_flag=true;}

			  if ((array_filling<21599)&&(i==0)){exit_flag=true;}
						} while (!exit_flag);
		N = k;		
				}

		alarm_Y1 = (int)(viewHeight - margin_bottom - height*alarm_level1/max);
		alarm_Y2 = (int)(viewHeight - margin_bottom - height*alarm_level2/max);
		alarm_Y3 = (int)(viewHeight - margin_bottom - height*alarm_level3/max);
        invalidate();
        
	}	
	
		// Both source arrays need at least 21600 entries or arraycopy throws. The copy means the
		// timestamp shifting in redraw never changes the caller's buffer.
		public void showShape(float[] _y, long[] _t, int _array_index, int _array_filling, int _period, 
				float _alarm_level1, float _alarm_level2, float _alarm_level3, boolean _edizm) {
				System.arraycopy(_y,0,y,0,BluetoothLeService.max_points);
				System.arraycopy(_t,0,t_received,0,BluetoothLeService.max_points);
				array_index = _array_index;
				array_filling = _array_filling;
				alarm_level1 = _alarm_level1;
				alarm_level2 = _alarm_level2;
				alarm_level3 = _alarm_level3;
				edizm=_edizm;
				redraw();
				}
    // Fixes the window, then walks the buffer twice from the newest sample: the first walk raises
    // max and aligns timestamps, the second uses both to fill X and Y. The first must run first or
    // the scale and times would not match. If the start index is 0, N and min_t keep their old
    // values.
    private void redraw() {
     
		alarm_level_urh1 = 114*alarm_level1;
		alarm_level_urh2 = 114*alarm_level2;
		alarm_level_urh3 = 114*alarm_level3;
		sv_h=edizm;
		max=(float) (1.2*alarm_level_urh1/114);
		if (max<0.3157894736842105) {
			max = 0.31578946f;
			}
		max=15/100f;
		// Starting from the received times on each call keeps the 2000 shifts from piling up over
		// redraws.
		System.arraycopy(t_received,0,t,0,BluetoothLeService.max_points);
		if (t != null) {
			if (array_index>0){
			current_time_ms = t[array_index];
			
			// A window that is inverted or narrower than 50000 is reset to the 60000 before the
			// newest sample.
			if ((timeR_ms<timeL_ms)||((timeR_ms-timeL_ms)<50000)){timeR_ms = current_time_ms;
						timeL_ms =  timeR_ms - 60000;
		}

				}
		}
		// A live window keeps its span but moves to end at the newest sample.
		if (!anchor){long dt = timeR_ms-timeL_ms;
						timeR_ms = current_time_ms;
						timeL_ms = timeR_ms - dt;
		}

		int k=0;
		int i;
		boolean exit_flag=false;
		
		i = array_index;
		// Samples more than 2000 newer than the right edge are skipped.
		while ((t[i]>(timeR_ms+2000))&&(i>0)){i--;}//skip present
		if ((i>0)){
			do{
			  if (y[i]>max) {max=y[i];}
			  k++;
			  // A sample less than 1 s older than the next one is moved 2 s earlier. This writes
			  // into this redraw's copy, so every redraw aligns the received times alike.
			  if (i>0){if ((t[i]-t[i-1])<1000){t[i-1]=t[i-1]-2000;}}//align time arr
			  if (i>0){i--;} else {i=21599;}
			  if (t[i]<(timeL_ms-2000)) {exit_flag=true;}
			  if (k>21599) {exit_flag=true;}
			  if ((array_filling<21599)&&(i==0)){exit_flag=true;}
						} while (!exit_flag);		
				}

		k=0;exit_flag=false;
		i = array_index;
		while ((t[i]>(timeR_ms+2000))&&(i>0)){i--;}
		if (i>0){
			do{
			
			  // With a 384 px plot and max 0.3, a sample of 0.15 lands at margin_top + 192.
			  Y[k] = (int)(margin_top+height-height*y[i]/max);
			  // With a 60000 window and a 692 px plot, a sample 15000 before the right edge lands
			  // at margin_left + 519.
			  X[k] = (int)(margin_left+width-width*(timeR_ms-t[i])/(timeR_ms-timeL_ms));
			   			
			  k++;
			  if (i>0){i--;}
					 else {
						 i=21599;
						 }
			  // Points up to 2000 older than the left edge still get positions, so the curve runs
			  // to the plot edge; onDraw masks what lies left of it.
			  if (t[i]<(timeL_ms-2000)) {exit_flag=true;}
			  if (k>21599) {exit_flag=true;}
			  if ((array_filling<21599)&&(i==0)){exit_flag=true;}
						} while (!exit_flag);
		// The index where the walk stopped gives the oldest time reached, which the gesture clamps
		// use.
		min_t = t[i];
		N = k;
				}

		// A level above max gives a row above margin_top, which onDraw shows as an arrow.
		alarm_Y1 = (int)(viewHeight - margin_bottom - height*alarm_level1/max);
		alarm_Y2 = (int)(viewHeight - margin_bottom - height*alarm_level2/max);
		alarm_Y3 = (int)(viewHeight - margin_bottom - height*alarm_level3/max);
        invalidate();
        
	
      }

    // Builds a new formatter for each call with the default locale and time zone; onDraw calls it
    // three times a frame.
    @SuppressLint("SimpleDateFormat")
    public static String getDate(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date. 
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }
}
