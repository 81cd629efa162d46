package com.bridaren.pixelartspriteeditor.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bridaren.pixelartspriteeditor.R;

/**
 * A very simple view used for displaying an image, scaled up and centered within the view's bounds, and with an alternating grey background behind the image
 * for transparency.
 */
public class FastImageView extends View
{
	Context context;
	
	Bitmap bmp;
	
	Rect srcRect;
	RectF dstRect;

	Paint paint;
	Paint aaPaint;
	Paint blockPaint;
	
	float width;
	float height;

	boolean useFilter = true; // default is to use anti-aliasing
	boolean onlyDrawBackgroundBehindImage = false; // default is to fill the whole view with the background
	
	private int backgroundAlternatingSquareLight;
	private int backgroundAlternatingSquareDark;
	
	public FastImageView(Context c)
	{
		super(c);
		init(c);
	}
	
	public FastImageView(Context c, AttributeSet attrs)
	{
		super(c, attrs);
		init(c);
	}
	
	public FastImageView(Context c, AttributeSet attrs, int defStyleAttr)
	{
		super(c, attrs, defStyleAttr);
		init(c);
	}
	
	public FastImageView(Context c, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(c, attrs, defStyleAttr, defStyleRes);
		init(c);
	}
	
	private void init(Context c)
	{
		this.context = c;
		
		backgroundAlternatingSquareLight = c.getColor(R.color.backgroundAlternatingLight);
		backgroundAlternatingSquareDark = c.getColor(R.color.backgroundAlternatingDark);

		paint = new Paint();
		paint.setColor(Color.rgb(255,255,255));
		paint.setAntiAlias(false);
		paint.setFilterBitmap(false);
		paint.setStyle(Paint.Style.FILL);
		
		aaPaint = new Paint();
		aaPaint.setColor(Color.rgb(255,255,255));
		aaPaint.setAntiAlias(true); // Set to 'true' to enable anti-aliasing on scaled up images
		aaPaint.setFilterBitmap(true); // Set to 'true' to enable anti-aliasing on scaled up images
		aaPaint.setStyle(Paint.Style.FILL);
		
		blockPaint = new Paint();
		blockPaint.setAntiAlias(false);
		blockPaint.setFilterBitmap(false);
		
		srcRect = new Rect();
		dstRect = new RectF();
	}
	
	public void setBitmap(Bitmap b)
	{
		bmp = b;
		invalidate();
	}
	
	/**
	 * Unlike setBitmap, this does not invalidate, so the change shows on the next draw.
	 */
	public void useFilter(boolean useFilter)
	{
		this.useFilter = useFilter;
	}
	
	/**
	 * This does not invalidate; the change takes effect on the next draw.
	 */
	public void cropBackground(boolean crop)
	{
		onlyDrawBackgroundBehindImage  = crop;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		width = w;
		height = h;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		drawBackground(canvas);
		drawBitmap(canvas); // Draw the bitmap scaled and centered in the view
	}
	
	private void drawBackground(Canvas canvas)
	{
		// Set base color
		paint.setColor(Color.DKGRAY);
		canvas.drawRect(0, 0, width, height, paint);
		
		// The patterned background is sized by the bitmap
		if(bmp == null)
			return;
		
		if(!onlyDrawBackgroundBehindImage)
			drawBackgroundAlternatingSquares(canvas);
		else
			drawCroppedBackground(canvas);
	}
	
	private void drawBackgroundAlternatingSquares(Canvas canvas)
	{
		float scale1 = width / bmp.getWidth();
		float scale2 = height / bmp.getHeight();
		// This takes the larger scale, so the scaled size is at least the view size, the origin
		// sits at or beyond the top-left, and the pattern covers the whole view.
		float maximumScale = scale1 > scale2 ? scale1 : scale2;
		
		int scaledWidth = (int)(bmp.getWidth() * maximumScale);
		int scaledHeight = (int)(bmp.getHeight() * maximumScale);
		float extraWidth = (width / 2.0f - scaledWidth / 2.0f);
		float extraHeight = (height / 2.0f - scaledHeight / 2.0f);
		
		float upperLeftCornerX = extraWidth;
		float upperLeftCornerY = extraHeight;
		float squareWidth = scaledWidth / 8.0f;
		// Counted over the scaled image, which covers the view: eight squares a row, so each row
		// starts on the other colour.
		float numSquaresDown = scaledHeight / squareWidth;
		float numSquaresRight = scaledWidth / squareWidth;
		
		int numToDraw = 0;
		for(float curSquareY = 0f; curSquareY < numSquaresDown; curSquareY++)
		{
			for(float curSquareX = 0f; curSquareX < numSquaresRight; curSquareX++)
			{
				if(numToDraw % 2 == 0)
					aaPaint.setColor(backgroundAlternatingSquareDark);
				else
					aaPaint.setColor(backgroundAlternatingSquareLight);
				
				float sqx1 = curSquareX * squareWidth + upperLeftCornerX;
				float sqx2 = sqx1 + squareWidth + 0.5f;
				float sqy1 = curSquareY * squareWidth + upperLeftCornerY;
				float sqy2 = sqy1 + squareWidth + 0.5f;
				canvas.drawRect(sqx1, sqy1, sqx2, sqy2, aaPaint);
				
				numToDraw++;
			}
			numToDraw++;
		}
	}
	
	private void drawCroppedBackground(Canvas canvas)
	{
		float scale1 = width / bmp.getWidth();
		float scale2 = height / bmp.getHeight();
		float minimumScale = scale1 < scale2 ? scale1 : scale2;
		
		int scaledWidth = (int)(bmp.getWidth() * minimumScale);
		int scaledHeight = (int)(bmp.getHeight() * minimumScale);
		float extraWidth = (width / 2.0f - scaledWidth / 2.0f);
		float extraHeight = (height / 2.0f - scaledHeight / 2.0f);
		
		float upperLeftCornerX = extraWidth;
		float upperLeftCornerY = extraHeight;
		// In cropped mode the square side is one eighth of the scaled image width, and the counts
		// come from the scaled image. Overflow past the image is painted over by the grey strips
		// below.
		float squareWidth = scaledWidth / 8.0f;
		float numSquaresDown = scaledHeight / squareWidth;
		float numSquaresRight = scaledWidth / squareWidth;
		
		int numToDraw = 0;
		for(float curSquareY = 0f; curSquareY < numSquaresDown; curSquareY++)
		{
			for(float curSquareX = 0f; curSquareX < numSquaresRight; curSquareX++)
			{
				if(numToDraw % 2 == 0)
					aaPaint.setColor(backgroundAlternatingSquareDark);
				else
					aaPaint.setColor(backgroundAlternatingSquareLight);
				
				float sqx1 = curSquareX * squareWidth + upperLeftCornerX;
				float sqx2 = sqx1 + squareWidth + 0.5f;
				float sqy1 = curSquareY * squareWidth + upperLeftCornerY;
				float sqy2 = sqy1 + squareWidth + 0.5f;
				canvas.drawRect(sqx1, sqy1, sqx2, sqy2, aaPaint);
				
				numToDraw++;
			}
			numToDraw++;
		}
		paint.setColor(Color.DKGRAY);
		// These strips must follow the squares. They start one pixel early to cover anti-aliased
		// edges.
		canvas.drawRect(upperLeftCornerX + bmp.getWidth() * minimumScale, upperLeftCornerY - 1,
				width, height, paint);
		canvas.drawRect(upperLeftCornerX - 1, upperLeftCornerY + bmp.getHeight() * minimumScale, width,
				height, paint);
	}
	
	private void drawBitmap(Canvas canvas)
	{
		if(bmp != null)
		{
			srcRect.left = 0;
			srcRect.top = 0;
			srcRect.right = bmp.getWidth();
			srcRect.bottom = bmp.getHeight();
			
			float scale1 = width / bmp.getWidth();
			float scale2 = height / bmp.getHeight();
			// This is the fit scale. A 400x300 view with a 16x16 bitmap gives 25 and 18.75, so
			// 18.75 is used. The bitmap is drawn at 300x300 with its left at 200 - 150 = 50 and
			// its top at 0.
			float minimumScale = scale1 < scale2 ? scale1 : scale2;
			
			int scaledWidth = (int)(bmp.getWidth() * minimumScale);
			int scaledHeight = (int)(bmp.getHeight() * minimumScale);
			
			dstRect.left = width/2.0f - scaledWidth/2.0f;
			dstRect.top = height/2.0f - scaledHeight/2.0f;
			dstRect.right = dstRect.left+scaledWidth;
			dstRect.bottom = dstRect.top+scaledHeight;
			// aaPaint smooths the scaled image, while blockPaint keeps hard pixel edges.
			if(useFilter)
				canvas.drawBitmap(bmp, srcRect, dstRect, aaPaint);
			else
				canvas.drawBitmap(bmp, srcRect, dstRect, blockPaint);
		}
	}
}
