/*
 * Draws a color picker with a hue-saturation wheel in the left 90% of the view and a vertical
 * value slider in the remaining strip, and reports each picked color to an IHSVCircleViewReceiver.
 * A touch on the wheel moves a pointer whose angle gives hue and whose squared distance from the
 * centre gives saturation, while a touch on the slider changes the value used at that point.
 * onSizeChanged fixes the geometry, and every onDraw rebuilds both bitmaps from vibranceValue and
 * the pointer before drawing background, wheel, slider and pointer. setColor goes the other way,
 * placing the pointer from a color. The static hsv and hsv2 arrays are scratch space for color
 * conversions, and they and the two static bitmaps are shared by every instance.
 */
package com.bridaren.pixelartspriteeditor.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bridaren.pixelartspriteeditor.Utilities.ColorUtilities;
import com.bridaren.pixelartspriteeditor.Views.Receivers.IHSVCircleViewReceiver;

public class HSVCircleView extends View {

	
	/*Declare HSV Circle View Variables*/
	private Context context;
	private Paint filterPaint;
	private Paint pointPaint;
	/**
	 * Divisor used by drawHSVCircle; with 2 the drawn wheel's side equals the shorter of
	 * circleAreaWidth and height.
	 */
	private float DENOM = 2;
    private static float[] hsv = new float[3];
    private static float[] hsv2 = new float[3];
    /**
     * Set to 90% of the view width in onSizeChanged; touches with x below it belong to the wheel,
     * the rest to the slider.
     */
    private float circleAreaWidth;
    private float width;
    private float height;
    private Rect srcR;
    private RectF dstR;
    /**
     * Last picked or set color as a packed ARGB int; the pointer is rebuilt from it after every
     * resize.
     */
    int currentColor = Color.GREEN;
    /**
     * Brightness in 0..1 taken from the slider: 1 at the top, 0 at the bottom.
     */
    private float vibranceValue = 1;
    /**
     * Pointer centre in view pixels, kept inside the wheel by onTouchEvent and pointFromColor.
     */
    private float touchX;
    private float touchY;
    private static Bitmap circleBmp;
    private static Bitmap vibrancyBmp;
    private int[] circlePixels;
    private int[] vibrancyPixels;
    /**
     * Side chosen at ACTION_DOWN; it holds for the whole gesture, so a drag into the other area
     * keeps controlling the side where it began.
     */
    boolean downOnLeft;
    
    /*Declare Receiver Variables*/
    IHSVCircleViewReceiver receiver;
    
	/*Override View Functions*/
	public HSVCircleView(Context context) 
	{
		super(context);
		init(context);
	}
	
    public HSVCircleView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        init(context);
    }

    public HSVCircleView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        init(context);
    }
    
    public HSVCircleView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) 
    {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }
    
    private void init(Context context) {
		
		this.context = context;
		
		filterPaint = new Paint();
		filterPaint.setFilterBitmap(true);
		filterPaint.setAntiAlias(true);
		// Stroke style, so the same paint draws the bitmaps and the outline rings of the pointer
		// and tick.
		filterPaint.setStyle(Paint.Style.STROKE);
		
		pointPaint = new Paint();
		pointPaint.setFilterBitmap(false);
		pointPaint.setAntiAlias(false);
		
		srcR = new Rect();
		dstR = new RectF();
	}

    
    
    /*Public Functions*/
    public void setColor(int color)
    {
    	currentColor = color;
		
		// Alpha is dropped; only the RGB channels feed the HSV conversion.
		int r = (currentColor & 0x00FF0000) >> 16;
		int g = (currentColor & 0x0000FF00) >> 8;
		int b = (currentColor & 0x000000FF);

		ColorUtilities.rgbToHsv(r, g, b, hsv);
		vibranceValue = hsv[2];
		// After layout the pointer, and with it the slider gradient, moves to the new color.
		PointF point = pointFromColor(currentColor);
		touchX = point.x;
		touchY = point.y;
		
		invalidate();
    }
    
    public void setReceiver(IHSVCircleViewReceiver rec)
    {
    	receiver = rec;
    }
    
    
    /*Private Methods*/
    private int colorFromPoint(float x, float y)
    {
	    // Wheel centre is (circleAreaWidth/2, height/2) truncated to ints, with radius half the
	    // shorter side, the same geometry drawHSVCircle uses.
	    float r = (circleAreaWidth < (height)) ? (circleAreaWidth)/2 : (height)/2; // circle of color wheel
	    
		int COL = (int) (circleAreaWidth/2);
	    int ROW = (int) ((height)/2);
	    
	    float deltaX = (x-COL);
	    float deltaY = (y-ROW);
	    float Hsq = deltaX*deltaX;
	    float Vsq = deltaY*deltaY;

	    
	    float rsq = r*r;
	    float rsqinv = 1F/rsq;
	    
	    if (Hsq+Vsq < rsq) //if it's INSIDE the circle
	    {
	    	float Hatan2 = (float) Math.atan2(deltaY,deltaX);
	    	
	    	// Radians to degrees, shifted into 0..360; since y grows downward, hue increases
	    	// clockwise. Example: straight below the centre atan2 is π/2, giving 90 + 360 = 450,
	    	// reduced to 90.
	    	hsv[0] = (Hatan2*180/3.14159f)+360;
	    	while (hsv[0]  > 360)
	    		hsv[0]  = hsv[0]  - 360;
	    	
	    	// Saturation is squared distance over squared radius, so a point halfway to the rim
	    	// gets 0.25, not 0.5.
	    	hsv[1] = (Hsq + Vsq) * (rsqinv);
	    	hsv[2] = vibranceValue;
	    	
	    	int rgb = ColorUtilities.hsv2rgb(hsv);

	    	
			return rgb;
	    }
	    else //if it's OUTSIDE the circle
	    {

	    	// Points on or beyond the rim get this fixed color int instead of a wheel color.
	    	return -16702651;
	    }
    }
    
/**
 * Same mapping as colorFromPoint but with value fixed at 1, so the slider gradient shows the
 * pointer's hue and saturation whatever the slider holds.
 */
private int colorFromPointMaxSaturation(float x, float y)
{
    float r = (circleAreaWidth < (height)) ? (circleAreaWidth)/2 : (height)/2; // circle of color wheel
    
	int COL = (int) (circleAreaWidth/2);
    int ROW = (int) ((height)/2);
    
    float deltaX = (x-COL);
    float deltaY = (y-ROW);
    float Hsq = deltaX*deltaX;
    float Vsq = deltaY*deltaY;

    
    float rsq = r*r;
    float rsqinv = 1F/rsq;
    
    if (Hsq+Vsq < rsq) //if it's INSIDE the circle
    {
    	float Hatan2 = (float) Math.atan2(deltaY,deltaX);
    	
    	hsv[0] = (Hatan2*180/3.14159f)+360;
    	while (hsv[0]  > 360)
    		hsv[0]  = hsv[0]  - 360;
    	
    	hsv[1] = (Hsq + Vsq) * (rsqinv);
    	hsv[2] = 1; // full value
    	
    	int rgb = ColorUtilities.hsv2rgb(hsv);

    	
		return rgb;
    }
    else //if it's OUTSIDE the circle
    {

    	return -16702651;
    }
}
    
/**
 * Inverts colorFromPoint: hue becomes the angle and the radius times the square root of saturation
 * the distance. Before layout all sizes are 0, so it returns the origin.
 */
private PointF pointFromColor(int rgb)
{
	// Get hsv value
	{
		int r = (rgb & 0x00FF0000) >> 16;
		int g = (rgb & 0x0000FF00) >> 8;
		int b = (rgb & 0x000000FF);

		ColorUtilities.rgbToHsv(r, g, b, hsv);

	}
	
	float w = circleAreaWidth < (height) ? (circleAreaWidth)/2F : (height)/2F;
	// colorFromPoint squares the distance, so the point sits at the root of the saturation.
	float r = (w) * (float) Math.sqrt(hsv[1]);
	
	int COL = (int) (circleAreaWidth/2F);
    int ROW = (int) ((height)/2F);

    // The 0.99 keeps the point just inside the rim, which colorFromPoint counts as outside.
    // Example: radius 100, saturation 0.25, hue 90 gives a point 49.5 px straight below the
    // centre.
    float x = COL +(float) Math.cos((hsv[0]/360F)*6.28318F)*r*.99f;
    float y = ROW +(float) Math.sin((hsv[0]/360F)*6.28318F)*r*.99f;
	
    PointF point = new PointF(x,y);
    return point;
}

    
@Override
public boolean onTouchEvent(MotionEvent event) 
{
	if (event.getAction() == MotionEvent.ACTION_DOWN)
	{
		downOnLeft = (event.getX() < circleAreaWidth);
	}
	
	if (!downOnLeft)  //touched the slider bar
	{
		float radius = getSliderRadius();
		float y = event.getY();
		
		// Clamping to [radius, height - radius] matches the span of the drawn bar.
		if (y < radius)
			y = radius;
		
		if (y > height - radius)
			y = height - radius;
			
		// Top of the span gives 1, bottom 0. Example: height 200, radius 5, y 100 gives 95/190 =
		// 0.5. The pointer stays put and the color below is recomputed at the same point.
		vibranceValue = (height - (radius) - y)/(height - radius - radius);
	}
	else  //touched the circle
	{
		// Record touch position
		touchX = event.getX();
		touchY = event.getY();
		
		if (touchX < 0)
			touchX = 0;
		if (touchX > width)
			touchX = width;
		if (touchY < 0)
			touchY = 0;
		if (touchY > height)
			touchY = height;
		
		// Update touch point

			//confine to circle

		
			float r = (circleAreaWidth < (height)) ? (circleAreaWidth)/2 : (height)/2; // circle of color wheel
			int COL = (int) (circleAreaWidth/2);
		    int ROW = (int) ((height)/2);
		    float deltaX = (touchX-COL);
		    float deltaY = (touchY-ROW);
		    float Hsq = deltaX*deltaX;
		    float Vsq = deltaY*deltaY;
		    
		    float rsq = r*r;
		    
		    // A touch past the rim is pulled back to 0.99 of the radius along the same direction,
		    // so the pointer slides along the edge.
		    if (Hsq+Vsq >= rsq) //if it's OUTSIDE the circle
		    {
		    	float Hatan2 = (float) Math.atan2(deltaY,deltaX);
		    	// A quarter turn, so the sin and cos below give the touch direction.
		    	Hatan2 = Hatan2 + (3.14159F/2F);
		    	
		    	while (Hatan2  > 360)
		    		Hatan2  = Hatan2  - (720F/2F/3.14159f);
		    	deltaX = (float) Math.sin(Hatan2)*(r)* 0.99f;
		    	deltaY = (-(float) Math.cos(Hatan2))*(r)* 0.99f;
		    	
		    	touchX = COL + deltaX;
		    	touchY = ROW + deltaY;
		    }
	}

	
	// Get new color
	currentColor = colorFromPoint(touchX, touchY);

	
	// Send new color to the receiver
	receiver.onColorChanged(currentColor);
	
	// Redraw
	invalidate();
	// The receiver is called on every event, so setReceiver must have run first; returning true
	// keeps the gesture's MOVE and UP events coming here.
	return true;
}

@Override
protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    width = w;
    height = h;
    circleAreaWidth = width*0.9f;
    createCircleResources();
    createSliderResources();

    // The old pointer coordinates belong to the previous size, so the pointer is placed again from
    // currentColor.
    PointF point = pointFromColor(currentColor);
    
    touchX = point.x;
    touchY = point.y;
    
}

private  void createCircleResources()
{
	// Get circle radius
    int circleRadius = (int) ((circleAreaWidth < (height)) ? (circleAreaWidth)/4 : (height)/4);

	// Image size (pixels^2)
    int[] circlePixels = this.circlePixels;
    if (circlePixels == null || circlePixels.length != (int)(circleAreaWidth*height))
    	circlePixels = this.circlePixels = new int[(circleRadius*2) * (circleRadius*2)];
    
    float hsv[]= HSVCircleView.hsv;
		
	int size = circleRadius*2; // Width of bitmap and row stride
	// At x or y equal to size the distance is at least the radius, so the inclusive bound never
	// writes past the buffer.
	int length = (size+1); // Loop bound
	float circleRadiusSq = circleRadius*circleRadius;
	float rsqinv = 1F/circleRadiusSq;
	
    // Every wheel pixel uses the slider's current brightness, so the wheel darkens as the slider
    // moves down.
    hsv[2]=vibranceValue;

	// Generate circle loops
	for (int y=0; y<length; y++)
	{
		int deltaY = y-circleRadius;
		float Vsq = deltaY*deltaY;
		for (int x=0; x<length; x++)
		{
			
			int deltaX = x-circleRadius;
			float Hsq = deltaX*deltaX;
		    
		    if (Hsq+Vsq < circleRadiusSq) //if it's INSIDE the circle
		    {
		    	float Hatan2 = (float) Math.atan2(deltaY,deltaX);
		    	// Same hue convention as colorFromPoint, so a pixel's color matches the color a
		    	// touch there reports.
		    	Hatan2 = Hatan2*(180F/3.14159f) + 360F;
		    	while (Hatan2 > 360)
		    		Hatan2 = Hatan2 - 360F;

		    	hsv[0] = Hatan2;
		    	
		    	float origH = hsv[0];
		    	float origS = hsv[1];
		    	float origV =  hsv[2];
		    	
		    	// The exact centre gets hue and saturation 0, a grey at the current value; the
		    	// saved components are put back after the pixel is written.
		    	if (!(Hsq + Vsq == 0)) // if not in the middle
		    	{
		    		hsv[1] = (Hsq + Vsq) * (rsqinv);
		    	}
		    	else
		    	{
		    		hsv[0] = 0;
		    		hsv[1] = 0;
		    		hsv[2] = vibranceValue;
		    	}
		    	
		    	int rgb = ColorUtilities.hsv2rgb(hsv);
				// Pixels outside the circle are never written, so a new buffer leaves them 0,
				// fully transparent in ARGB_8888.
				circlePixels[y*(size)+x] = rgb;
				
				if (Hsq + Vsq == 0) // if in the middle
		    	{
		    		hsv[0] = origH;
		    		hsv[1] = origS;
		    		hsv[2] = origV;
		    	}
		    }
		}
	}
	circleBmp = Bitmap.createBitmap(circlePixels, size, size, Bitmap.Config.ARGB_8888);
}

private void createSliderResources(){

	// Image size (pixels^2)
    int[] vibrancyPixels = this.vibrancyPixels;
    if (vibrancyPixels == null || vibrancyPixels.length != (int)(height))
    	vibrancyPixels = this.vibrancyPixels = new int[(int)(height)];
    
    // Uses the pointer position, so the gradient follows the wheel pointer; the result is
    // converted back to HSV in hsv2.
    int color = colorFromPointMaxSaturation(touchX, touchY);
	
	int r = (color & 0x00FF0000) >> 16;
	int g = (color & 0x0000FF00) >> 8;
	int b = (color & 0x000000FF);

	float[] maxSatColor = hsv2;
	ColorUtilities.rgbToHsv(r, g, b, maxSatColor);
    
    for (int y= 0; y<(int) height; y++)
    {
    	// Brightness falls linearly from 1 at the top row to 1/height at the bottom; with height
    	// 200, row 100 gets 0.5.
    	maxSatColor[2] = (height-y) / height;
    	int rgb = ColorUtilities.hsv2rgb(maxSatColor);
    	
    	vibrancyPixels[y] = rgb;
    }
    
    // A 1-pixel-wide column, stretched to the bar width when drawn.
    vibrancyBmp = Bitmap.createBitmap(vibrancyPixels, 1, (int) height, Bitmap.Config.ARGB_8888);
	
}

@Override
protected void onDraw(Canvas canvas) 
{
	// Rebuilt on each draw because the wheel depends on vibranceValue and the gradient on the
	// pointer.
	createCircleResources(); // Might take a lot of cycles
	createSliderResources(); // Might take a lot of cycles
	
	// Draw background
	drawBackground(canvas);
    
	// Draw HSV circle
    drawHSVCircle(canvas);
	// Draw slider
    drawVibrancySlider(canvas);
    // Draw pointer
    drawCirclePointer(canvas);

}

private void drawBackground(Canvas canvas)
{
	pointPaint.setColor(Color.WHITE);
	canvas.drawRect(0, 0, width, height, pointPaint);
}

private void drawHSVCircle(Canvas canvas) {
	// Example: circleAreaWidth 270, height 200 gives source 0..100 and destination left 35, top 0,
	// 200 px square, centred at (135, 100).
	float avg = (circleAreaWidth < (height)) ? (circleAreaWidth)/DENOM : (height)/DENOM; 
	avg = avg/ 2.0f; // divide by two for radius
	srcR.left = 0;
	srcR.top = 0;
	srcR.right = (int)(avg*2.0f);
	srcR.bottom = (int)(avg*2.0f);
	float width = (circleAreaWidth < (height)) ? (circleAreaWidth) : (height);
	float left = (circleAreaWidth/2.0f)-((width * DENOM)/4.0f);
	float top = ((height/2.0f)-((width * DENOM)/4.0f));
	dstR.left = left;
	dstR.top =  top;
	dstR.right = dstR.left + ((width * DENOM)/2.00f); // Set image width
	dstR.bottom = dstR.top + ((width * DENOM)/2.0f); // Set image height	


    canvas.drawBitmap(circleBmp, srcR, dstR, filterPaint);
}

private void drawCirclePointer(Canvas canvas) {
	float r = (circleAreaWidth < (height)) ? (circleAreaWidth)/2 : (height)/2; // circle of color wheel
	// Pointer ring radius is 1/40 of the shorter side, the same as getSliderRadius.
	r/=20f;
	
	filterPaint.setStrokeWidth(r/2);
	canvas.drawCircle(touchX, touchY, r, filterPaint);
}



private void drawVibrancySliderTick(Canvas canvas, float radius)
{

    // The x puts the tick centre on the bar's centre, and the y runs from 2·radius at value 1 to
    // height - 2·radius at value 0; with height 200, radius 5 and value 0.5 the centre is at 105.
    float w = width - circleAreaWidth;
	
	filterPaint.setColor(Color.BLACK);
	filterPaint.setStyle(Paint.Style.STROKE);
	filterPaint.setStrokeWidth(radius/2);
	canvas.drawCircle(circleAreaWidth+ (w/2f) + radius, ((height-(radius*4f))) * (1 -(vibranceValue/1f)) + radius*2f, radius, filterPaint);
}

/**
 * Reused on each draw rather than allocated inside onDraw.
 */
Paint paint = new Paint();
Path clipPath = new Path();
RectF rectF = new RectF();
private void drawVibrancySliderMask(Canvas canvas, float radius)
{
	
	paint.reset();
	paint.setAntiAlias(true);


	
	paint.setColor(Color.TRANSPARENT);

	float w = circleAreaWidth;
	float h = height;
	float f = radius;
	canvas.drawRect(w, f*1, w + (f*2f), h - (f*2f), paint);

	
	
	paint.setColor(Color.BLACK);
	
	
	// A black rounded rect over the bar's dstR, drawn beneath the gradient; the gradient's clip
	// ends at height - 2·radius, while dstR ends at height - radius, so the lower end of this
	// shape stays visible.
	canvas.drawRoundRect(dstR, radius, radius, paint);
	

}

private void drawVibrancySliderBar(Canvas canvas, float radius)
{
	drawVibrancySliderMask(canvas, radius);
	createVibrancySliderClipRect(radius);
	// save/restore confines the rounded clip to the gradient, so the tick and pointer drawn later
	// are not clipped.
	canvas.save();
	canvas.clipPath(clipPath);
	canvas.drawBitmap(vibrancyBmp, srcR, dstR, filterPaint);
	canvas.restore();
	
}


private void drawVibrancySlider(Canvas canvas)
{
	// srcR and dstR are shared with drawHSVCircle, so both must be rebuilt here before the bar is
	// drawn.
	float radius = getSliderRadius();
	createVibrancySliderSrcRect();
	createVibrancySliderDstRect(radius);

	drawVibrancySliderBar(canvas, radius);
	drawVibrancySliderTick(canvas, radius);
}

private float getSliderRadius()
{
	float r = (circleAreaWidth < (height)) ? (circleAreaWidth)/2 : (height)/2; // circle of color wheel
	// 1/40 of the shorter side; 200 gives 5. Touch clamping, the bar and the tick all use it.
	r/=20f;
	return r;
}


private void createVibrancySliderSrcRect()
{
	srcR.left = 0;
	srcR.top = 0;
	srcR.right = 1;
	srcR.bottom = (int) height;
}

private void createVibrancySliderDstRect(float radius)
{
	// The bar starts at the middle of the slider strip and is 2·radius wide: width 300 gives left
	// 285, right 295.
	dstR.left = circleAreaWidth + ( (width- circleAreaWidth)/2f); // Set image left
	dstR.top = radius; // Set image top
	dstR.right = dstR.left + (radius*2f); // Set image width
	dstR.bottom = dstR.top + height - radius*2f; // Set image height	
}

private void createVibrancySliderClipRect(float radius)
{
	rectF.left = circleAreaWidth + ( (width- circleAreaWidth)/2f); // Set image left
	rectF.top = radius; // Set image top
	rectF.right = rectF.left + (radius*2f); // Set image width
	rectF.bottom = height - radius*2f; // Set image height	
	
	clipPath.reset();
	clipPath.addRoundRect(rectF, radius, radius, Path.Direction.CW);
}


}
