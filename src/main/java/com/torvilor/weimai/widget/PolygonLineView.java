/*
 * Draws a line chart of labelled values with dashed guide lines, value tooltips that appear on
 * tap, and a gradient fill under the curve. setData stores the lists and a rounded maximum, and
 * computeLayout turns the view size, text size and maximum into the origin and the first point's
 * x. onDraw's helpers depend on their order: drawSeries seeds linePoints with two baseline ends,
 * drawPoints inserts the data points and rebuilds touchRects, and drawPolygon fills the outline.
 * onTouchEvent hit-tests the boxes from the last draw.
 */
package com.torvilor.weimai.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torvilor.weimai.R;
import com.torvilor.weimai.res.StyleableAttrs;
import com.torvilor.weimai.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PolygonLineView extends View {

	private Paint gridPaint;
	private Paint fillPaint;
	private Paint pointPaint;

	private int xOri;
	private int yOri;
	/**
	 * This is half the pixel height from the axis to maxValue. valueToY places maxValue
	 * 2*gridHeight above the axis, and drawGrid spaces its levels gridHeight/2 apart.
	 */
	private int gridHeight;
	private int viewWidth;
	private int viewHeight;
	private int labelGap = 20;
	private int interval;// 坐标点之间的间距
	private int xInit;// y轴同 第一个坐标点的间距
	private int minXInit;
	private int maxXInit;
	private float labelWidth;// 坐标值的长
	private int xyLineWidth;
	private int xyLineColor;
	private int xyTextSize;
	private int xyTextColor;
	private int lineColor;
	private int bgColor;
	
	private Paint tooltipPaint;//提示窗口Paint
	private Paint tooltipTextPaint;//提示窗口文字Paint

	/**
	 * The lists are read in parallel: the draw loops index values by label position, so values
	 * needs at least as many entries as labels.
	 */
	List<String> labels;
	List<Double> values;
	double maxValue = 1;
	Shader gradient;

	float touchX = 0;

	List<Rect> touchRects = new ArrayList<Rect>();
	class Point {
		public Point(float x,float y){
			this.x = x;
			this.y = y;
		}
		public float x;
		public float y;
	};
	/**
	 * This is the closed outline for the gradient fill, rebuilt on every draw. It runs from the
	 * baseline under the first label, through each data point, to the baseline under the last
	 * label.
	 */
	List<Point> linePoints = new ArrayList<Point>();
	
	/**
	 * Holds the index whose tooltip is drawn, or -1 for none. A tap that hits no point leaves the
	 * previous selection in place.
	 */
	private int selectedIndex = -1;

	public PolygonLineView(Context context) {
		super(context);		
	}

	public PolygonLineView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attributes are read by position in LineChar. The defaults are raw pixels: line width 5,
		// text size 12, and 200 for both interval and grid height.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.LineChar);
		xyLineColor = a.getColor(0, Color.GRAY);   
		xyLineWidth = a.getLayoutDimension(1, 5);   
		xyTextColor = a.getColor(2,0xFF000000);   
		xyTextSize  = a.getLayoutDimension(3, 12);    
		lineColor   = a.getColor(4,Color.GRAY);  
		interval    = a.getLayoutDimension(5,200);   
		gridHeight  = a.getLayoutDimension(6,200);   
		bgColor		= a.getColor(7, Color.WHITE);
		a.recycle();


		gradient = new LinearGradient(0, DensityUtil.dpToPx(getContext(), 170), DensityUtil.dpToPx(getContext(), 300), 0,
				new int[] { 0x4FFF0000, 0x19FF0000, 0x09FF0000 },
				null, Shader.TileMode.MIRROR);

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setDither(true);
		fillPaint.setStrokeWidth(0);

		fillPaint.setShader(gradient);

		labels      = new ArrayList<String>();
		values      = new ArrayList<Double>();

		pointPaint = new Paint();	
		pointPaint.setColor(Color.RED);
		pointPaint.setAntiAlias(true);
		pointPaint.setDither(true);
		gridPaint = new Paint();
		gridPaint.setColor(getContext().getResources().getColor(R.color.line));
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setDither(true);
		gridPaint.setAntiAlias(true);
		PathEffect effects = new DashPathEffect(new float[] { 5, 5 }, 0);
		gridPaint.setPathEffect(effects);
		
		//画笔
		tooltipPaint = new Paint();
		tooltipPaint.setColor(getContext().getResources().getColor(R.color.round_rectgb_color));
		tooltipPaint.setAntiAlias(true);
		tooltipPaint.setDither(true);
		tooltipPaint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1.5f));
		
		tooltipTextPaint = new Paint();
		tooltipTextPaint.setColor(getContext().getResources().getColor(R.color.white));
		tooltipTextPaint.setTextSize(xyTextSize);
		tooltipTextPaint.setAntiAlias(true);
		tooltipTextPaint.setDither(true);
	}

	/**
	 * Values of 1000 or more are shown in thousands: 2500 is passed to formatDecimal as "2.5" and
	 * "k" is appended. Smaller values go to formatDecimal as their String.valueOf text.
	 */
	private String formatValue(double value){
		return value >= 1000 ? 
				DensityUtil.formatDecimal(String.valueOf(value/1000.0))+"k" :
					DensityUtil.formatDecimal(String.valueOf(value));
	}
	private void computeLayout() {
		viewWidth   = getWidth();
		viewHeight  = getHeight();

		Paint paint = new Paint();
		paint.setTextSize(xyTextSize);
		String labelStr = formatValue(maxValue);
		labelWidth = paint.measureText(labelStr.length() > 6 ? "111.11" : labelStr);
		// Labels longer than 6 characters are measured as "111.11". Example with labelWidth 30,
		// line width 5, text size 12 and a 400 px tall view: xOri = 30+20+8+10 = 68, yOri =
		// 400-12-10-3 = 375, and with interval 200, xInit = 100+68 = 168.
		xOri = (int) (labelWidth+labelGap+8+xyLineWidth*2);
		yOri= viewHeight - xyTextSize - xyLineWidth*2 - 3;
		xInit = interval/2+xOri;
		// With 10 labels, a 1080 px width and xOri 68, this gives 1080-68-2000 = -988. It is
		// negative whenever the label slots need more width than the view has.
		minXInit = viewWidth - xOri - labels.size()*interval;
		maxXInit = xInit;

		setBackgroundColor(bgColor);
	}

	private void drawPolygon(Canvas canvas) {
		Path mPathw = new Path();
		if(linePoints.size() >= 2) {
			mPathw.moveTo(linePoints.get(0).x, linePoints.get(0).y);
			for (int i = 1; i < linePoints.size(); i++) {
				mPathw.lineTo(linePoints.get(i).x, linePoints.get(i).y);
			}
			mPathw.lineTo(linePoints.get(0).x, linePoints.get(0).y);
			mPathw.close();
			canvas.drawPath(mPathw, fillPaint);
		}
	}

	private void drawLine(Canvas canvas,float x1,float y1,float x2,float y2,Paint gridPaint) {
		Path mPath = new Path();
		mPath.moveTo(x1, y1);
		mPath.lineTo(x2, y2);   
		canvas.drawPath(mPath, gridPaint);
	}

	/**
	 * Linear scale with zero on the axis and maxValue 2*gridHeight above it. For example,
	 * gridHeight 200, maxValue 100 and value 50 give yOri-200.
	 */
	private float valueToY(double value) {
		return (float) (yOri - gridHeight*2*value / maxValue );
	}

	private void drawAxes(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(xyLineColor);
		paint.setStrokeWidth(xyLineWidth);
		canvas.drawLine(xOri, 0, xOri, yOri, paint);
		canvas.drawLine(xOri, yOri, viewWidth, yOri, paint);
	}

	private void drawGrid(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(xyLineColor);
		paint.setStyle(Paint.Style.FILL);

		int lines = 4;

		int interval = gridHeight;
		for (int i = 1; i < lines+1; i++) {
			// The local interval declared just above shadows the field and equals gridHeight. With
			// integer halving and gridHeight 200, the four dots sit 100, 200, 300 and 400 px above
			// the axis, the last at maxValue's level.
			canvas.drawCircle(xOri, yOri-((gridHeight*i)/2), xyLineWidth*2, paint);
		}

		paint.setTextSize(xyTextSize);
		paint.setColor(xyTextColor);

		// Each label is right-aligned to end labelGap+xyLineWidth left of the axis. Adding
		// xyTextSize/4 lowers the baseline toward the guide line's height.
		canvas.drawText(formatValue(maxValue), xOri - labelGap - paint.measureText(formatValue(maxValue)) - xyLineWidth, yOri - interval*2 + xyTextSize/4, paint); 		
		drawLine(canvas, xOri, yOri - interval*2, viewWidth,  yOri - interval*2, gridPaint);

		canvas.drawText(formatValue(maxValue*3.0/4.0), xOri - labelGap - paint.measureText(formatValue(maxValue*3.0/4.0)) - xyLineWidth, (float) (yOri - 1.5*interval + xyTextSize/4), paint);
		drawLine(canvas, xOri, (float) (yOri - 1.5*interval), viewWidth,  (float) (yOri - 1.5*interval), gridPaint);

		canvas.drawText(formatValue(maxValue*2.0/4.0), xOri - labelGap - paint.measureText(formatValue(maxValue*2.0/4.0)) - xyLineWidth, yOri - interval + xyTextSize/4, paint);
		drawLine(canvas, xOri, (float) yOri - interval, viewWidth, (float) (yOri - interval), gridPaint);

		canvas.drawText(formatValue(maxValue*1.0/4.0), xOri - labelGap - paint.measureText(formatValue(maxValue*1.0/4.0)) - xyLineWidth, (float)(yOri - 0.5*interval + xyTextSize/4), paint);
		drawLine(canvas, xOri, (float) (yOri - 0.5*interval), viewWidth, (float) (yOri - 0.5*interval), gridPaint);

		canvas.drawText("0.00", xOri - labelGap - paint.measureText("0.00") - xyLineWidth, yOri, paint);  
	}

	@SuppressLint("ResourceAsColor")
	private void drawSeries(Canvas canvas) {
		Paint paint = new Paint(); 
		paint.setTextSize(xyTextSize);
		paint.setStyle(Paint.Style.FILL);

		
		Path mPath = new Path();
		// Cleared here because drawPoints inserts into this same list; otherwise the outline would
		// grow on every frame.
		linePoints.clear();
		for (int i=0; i<labels.size(); i++) {
			int x = xInit+interval*i;
			
			if(i == 0){
				mPath.moveTo(x, valueToY(values.get(i)));
			}else{
				mPath.lineTo(x, valueToY(values.get(i)));
			}
			
			paint.setColor(xyLineColor);
			canvas.drawCircle(x, yOri, xyLineWidth*2, paint);  

			String label = labels.get(i);
			paint.setColor(xyTextColor);
			canvas.drawText(label,  x - paint.measureText(label)/2, yOri + xyTextSize + xyLineWidth*2, paint); 
			
			drawLine(canvas,x, yOri, x, yOri - viewHeight,gridPaint);

			
			if (i == 0 || i == labels.size() - 1 ) {
				linePoints.add(new Point(x, yOri));
			}			
		}
		
		//曲线
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(xyLineWidth);
		paint.setColor(lineColor);
		canvas.drawPath(mPath, paint);

		//Y轴的背景
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(bgColor);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		// Paints the strip left of the y axis in the background colour, covering any curve drawn
		// there, for example after setXinit moves the points left. drawGrid runs afterwards, so
		// its labels appear on top of this strip.
		canvas.drawRect(new RectF(0, 0, xOri, viewHeight), paint);		
	}

	/**
	 * This must run after drawSeries in the same pass. It relies on linePoints holding the two
	 * baseline ends, and it rebuilds touchRects from scratch.
	 */
	@SuppressLint("ResourceAsColor")
	private void drawPoints(Canvas canvas) {
		float lastX = 0;
		float lastY = 0;
		touchRects.clear();
		
		for (int i = 0; i < labels.size(); i++) {
			int x = xInit+interval*i;
			int pointRadius = DensityUtil.dpToPx(getContext(), 3);
			canvas.drawCircle(x, valueToY(values.get(i)), DensityUtil.dpToPx(getContext(), 3), pointPaint);
			int size = linePoints.size();
			// Inserting before the last entry keeps the order baseline, points, baseline. With 3
			// labels, [B0,B2] becomes [B0,P0,B2], then [B0,P0,P1,B2], then [B0,P0,P1,P2,B2]. With
			// a single label there is only one entry, so nothing is inserted and drawPolygon fills
			// nothing.
			if (size >= 2 ) {
				linePoints.add(size-1, new Point(x, valueToY(values.get(i))));
			}
			
			//点击后的提示窗口 坐标定义
			if (selectedIndex >= 0 && selectedIndex <= touchRects.size() && i == selectedIndex) {
				//绘制小窗口

				RectF rect = new RectF(x-DensityUtil.dpToPx(getContext(), 22), (int)(valueToY(values.get(i)) - DensityUtil.dpToPx(getContext(), 36)), x+DensityUtil.dpToPx(getContext(), 22), (int)(valueToY(values.get(i)) - DensityUtil.dpToPx(getContext(), 14)));
				// At this point touchRects holds i entries, so the size check always passes when i
				// equals selectedIndex. The tooltip is a box 44dp wide, reaching from 36dp to 14dp
				// above the point, with a stem down to the point and the raw value centred in the
				// box.
				canvas.drawRoundRect(rect, pointRadius, pointRadius, tooltipPaint);  
				String text = String.valueOf(values.get(i));
				canvas.drawLine(x, valueToY(values.get(i)),x, (int)(valueToY(values.get(i)) - DensityUtil.dpToPx(getContext(), 14)), tooltipPaint);
				canvas.drawText(text,  x - tooltipTextPaint.measureText(text)/2, (int)(valueToY(values.get(i)) - DensityUtil.dpToPx(getContext(), 25)) + xyTextSize/2 - xyLineWidth, tooltipTextPaint);
			}
			
			// The list was cleared at the start of the pass, so this adds one box per index and
			// keeps each list position equal to its value index. Each box reaches 3 radii (9dp)
			// from the point on every side.
			if(touchRects.size() <= i){
				Rect rectF = new Rect(x-pointRadius*3, (int)(valueToY(values.get(i)) - pointRadius*3), x+pointRadius*3, (int)(valueToY(values.get(i)) + pointRadius*3));
				touchRects.add(rectF);
			}
			if (i>0){
				// pointPaint keeps the default stroke width 0, so consecutive points are joined by
				// a red hairline drawn over the lineColor curve.
				canvas.drawLine(lastX, lastY, x, valueToY(values.get(i)), pointPaint);
			}
			lastX = x;
			lastY = valueToY(values.get(i));			
		}		
	}
	
	/**
	 * Keeps the given lists themselves, not copies. maxValue is rounded half-up to two decimals,
	 * so 123.456 becomes 123.46; a maximum below 0.005 becomes 0, and valueToY then divides by
	 * zero. Before the first layout, getWidth and getHeight return 0, and onLayout recomputes the
	 * layout once the view has a size.
	 */
	public void setData(List<String> labels, List<Double> values, float maxValue) {
		this.labels = labels;
		this.values = values;
		 this.maxValue=(float) new BigDecimal(maxValue).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		computeLayout();
		invalidate();
	}

	public int getBgColor() {
		return bgColor;
	}

	public int getInterval() {
		return interval;
	}

	public int getLinecolor() {
		return lineColor;
	}

	public int getMaxXinit() {
		return maxXInit;
	}

	public int getMinXinit() {
		return minXInit;
	}

	public int getXinit() {
		return xInit;
	}

	public int getXori() {
		return xOri;
	}

	public int getXylinecolor() {
		return xyLineColor;
	}

	public int getXylinewidth() {
		return xyLineWidth;
	}

	public int getXytextcolor() {
		return xyTextColor;
	}

	public int getXytextsize() {
		return xyTextSize;
	}

	public int getYori() {
		return yOri;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		drawSeries(canvas);
		drawAxes(canvas);    
		drawGrid(canvas); 
		drawPoints(canvas);
		drawPolygon(canvas);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed) {
			computeLayout();
		}
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()){
			// The first box that contains the touch point wins; its index becomes the selection.
			case MotionEvent.ACTION_DOWN:
				touchX = event.getX();
				for (int i = 0; i < touchRects.size(); i++) {
					Rect rect = touchRects.get(i);
					if (rect.left <= (int)event.getX() &&rect.right >= (int)event.getX() &&
						rect.top <= (int)event.getY() && rect.bottom >= (int)event.getY()	) {
						selectedIndex = i;
						invalidate();
						break;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				invalidate();
				return true;
		}
		return true;
	}


	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	/**
	 * Setters only store the value, with no redraw. xInit and minXInit keep the old interval until
	 * computeLayout runs again, and that run also overwrites any xOri, yOri or xInit set by hand.
	 */
	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setLinecolor(int linecolor) {
		this.lineColor = linecolor;
	}

	public void setMaxXinit(int maxXinit) {
		this.maxXInit = maxXinit;
	}

	public void setMinXinit(int minXinit) {
		this.minXInit = minXinit;
	}

	public void setXinit(int xinit) {
		this.xInit = xinit;
	}

	public void setXori(int xori) {
		this.xOri = xori;
	}

	public void setXylinecolor(int xylinecolor) {
		this.xyLineColor = xylinecolor;
	}

	public void setXylinewidth(int xylinewidth) {
		this.xyLineWidth = xylinewidth;
	}

	public void setXytextcolor(int xytextcolor) {
		this.xyTextColor = xytextcolor;
	}

	public void setXytextsize(int xytextsize) {
		this.xyTextSize = xytextsize;
	}

	public void setYori(int yori) {
		this.yOri = yori;
	}
}
