package com.bridaren.pixelartspriteeditor.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bridaren.pixelartspriteeditor.Constants;
import com.bridaren.pixelartspriteeditor.Globals;
import com.bridaren.pixelartspriteeditor.R;
import com.bridaren.pixelartspriteeditor.Utilities.SharedPrefs;
import com.bridaren.pixelartspriteeditor.Views.Input.InputHandler;
import com.bridaren.pixelartspriteeditor.Views.Input.InputReceiver;

/**
 * This view draws Globals.g_image at g_cameraZoom screen pixels per image pixel, centred on
 * g_cameraTranslation. Touches go through InputHandler, which calls back the InputReceiver methods
 * here.
 */
public class EditorView extends View implements InputReceiver
{
	private int backgroundAlternatingSquareLight;
	private int backgroundAlternatingSquareDark;
	private int backgroundColorDark;
	private int gridLineColor;
	
	private Paint aaPaint;
	private Paint pointPaint;
	
	private Context context;
	
	// Size of the view
	private float width;
	private float height;
	private float rulerWidth;
	private float rulerHeight;
	
	private boolean alreadyMovedThisFrame;
    private boolean secondFingerWasDown; // was the second finger down at any point in this touch sequence
	
	// from settings
	int backgroundColor;
	int showGrid;
	int showTransparency;
	
	// Used to capture touch events to move canvas (translate, scale)
	private InputHandler inputHandler;
	
	// For getting information from input receiver
	private PointF cellPosition;
	private int lastTouchedCell[][]; // [0][0] -> first finger x, [0][1] -> first finger y, [1][0] -> second finger x and [1][1] -> second finger y
	
	private Rect srcRect; 
	private RectF dstRect;
	private float temp2[];
	
	public EditorView(Context c)
	{
		super(c);
		init(c);
	}
	
	public EditorView(Context c, AttributeSet attr)
	{
		super(c, attr);
		init(c);
	}
	
	public EditorView(Context c, AttributeSet attr, int defStyleAttr)
	{
		super(c, attr, defStyleAttr);
		init(c);
	}
	
	public EditorView(Context c, AttributeSet attr, int defStyleAttr, int defStyleRes)
	{
		super(c, attr, defStyleAttr, defStyleRes);
		init(c);
	}
	
	private void init(Context c)
	{
		// Load colors, resources, strings, etc.
		loadResources(c);
		
		context = c;
		
		// Setup definition for anti-aliasing of scaled up images
		aaPaint = new Paint();
		aaPaint.setColor(Color.rgb(255, 255, 255));
		aaPaint.setStyle(Paint.Style.FILL);
		aaPaint.setFilterBitmap(true); // Set to 'true' to enable anti-aliasing on scaled up images
		aaPaint.setAntiAlias(true); // Set to 'true' to enable anti-aliasing on scaled up images
		aaPaint.setStrokeWidth(1);
		
		pointPaint = new Paint();
		pointPaint.setColor(Color.rgb(255, 255, 255));
		pointPaint.setStyle(Paint.Style.FILL);
		pointPaint.setFilterBitmap(false); // Set to 'true' to enable anti-aliasing on scaled up images
		pointPaint.setAntiAlias(false); // Set to 'true' to enable anti-aliasing on scaled up images
		pointPaint.setStrokeWidth(1);
		
		rulerWidth = rulerHeight = 0.0f;
		
		inputHandler = new InputHandler(this, c);
		
		cellPosition = new PointF(0, 0);
		
		lastTouchedCell = new int[2][2];
		
		srcRect = new Rect();
		dstRect = new RectF();
		temp2 = new float[2];
		
		loadSettings();
	}
	
	/**
	 * This reads context, so it must run after context is set in init. It does not redraw, so
	 * callers must invalidate.
	 */
	public void loadSettings()
	{
		SharedPrefs prefs = new SharedPrefs(context);
		
		backgroundColor = prefs.getInt("backgroundColor");
		showGrid = prefs.getInt("showGrid"); // 0 = no, 1 = yes
		showTransparency = prefs.getInt("showTransparency"); // 0 = no, 1 = yes
	}
	
	private void loadResources(Context c)
	{
		backgroundAlternatingSquareLight = c.getColor(R.color.backgroundAlternatingLight);
		backgroundAlternatingSquareDark = c.getColor(R.color.backgroundAlternatingDark);
		backgroundColorDark = c.getColor(R.color.backgroundDark);
		gridLineColor = c.getColor(R.color.gridLineColor);
	}
	
	// Do whatever work you need to do whenever the screen size is changed, including on app start
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		width = w;
		height = h;
	
		fitToScreen();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		drawBackground(canvas);
		drawLayer(canvas);
		
		drawGrid(canvas); // draw grid on top of everything
		
		// This resets once per draw so zoom is applied at most once between redraws, even when
		// both fingers report movement in the same frame.
		alreadyMovedThisFrame = false;
	}
	
	private void drawBackground(Canvas canvas)
	{
		drawBaseBackground(canvas);
		
		// Preview mode always shows the checkerboard, whatever the showTransparency setting.
		if(!Globals.g_previewMode)
		{
			if(showTransparency == 1)
				drawBackgroundAlternatingSquares(canvas); // Draw alternating squares for transparency purposes
			else
				drawSolidBackground(canvas);
		}
		else
			drawBackgroundAlternatingSquares(canvas);
	}
	
	private void drawBaseBackground(Canvas canvas)
	{
		// Draw dark background
		pointPaint.setColor(backgroundColorDark);
		canvas.drawRect(0, 0, width, height, pointPaint);
	}
	
	private void drawBackgroundAlternatingSquares(Canvas canvas)
	{
		float upperLeftCornerX = getGridUpperLeftCornerX();
		float upperLeftCornerY = getGridUpperLeftCornerY();
		// Squares are one eighth of the scaled image width, so the pattern is always 8 squares
		// across at any zoom. A 32x16 image gives 8x4 squares.
		float squareWidth = (Globals.g_image.width * Globals.g_cameraZoom) / 8f;
		
		int numToDraw = 0;
		for(float curSquareY = 0f; curSquareY < (Globals.g_cameraZoom * Globals.g_image.height) / squareWidth; curSquareY++)
		{
			for(float curSquareX = 0f; curSquareX < (Globals.g_cameraZoom * Globals.g_image.width) / squareWidth; curSquareX++)
			{
				if(numToDraw % 2 == 0)
					aaPaint.setColor(backgroundAlternatingSquareDark);
				else
					aaPaint.setColor(backgroundAlternatingSquareLight);
				
				float sqx1 = curSquareX * squareWidth + upperLeftCornerX;
				// The extra half pixel overlaps neighbouring squares and hides seams between
				// anti-aliased edges at fractional positions.
				float sqx2 = sqx1 + squareWidth + 0.5f;
				float sqy1 = curSquareY * squareWidth + upperLeftCornerY;
				float sqy2 = sqy1 + squareWidth + 0.5f;
				canvas.drawRect(sqx1, sqy1, sqx2, sqy2, aaPaint);
				
				numToDraw++;
			}
			// This extra step per row shifts the parity. With an even column count, rows would
			// otherwise repeat and show stripes instead of a checkerboard.
			numToDraw++;
		}
		
		// Draw dark background around canvas area
		pointPaint.setColor(backgroundColorDark);
		// The last row or column of squares can extend past the image edge. These strips paint
		// over that overflow, so they must come after the squares. The -1 also covers the
		// anti-aliased border.
		canvas.drawRect(upperLeftCornerX + Globals.g_cameraZoom * Globals.g_image.width , upperLeftCornerY - 1, width, height, pointPaint); // right side
		canvas.drawRect(upperLeftCornerX - 1, upperLeftCornerY + Globals.g_cameraZoom * Globals.g_image.height, width, height, pointPaint); // bottom
	}
	
	private void drawSolidBackground(Canvas canvas)
	{
		float upperLeftCornerX = getGridUpperLeftCornerX();
		float upperLeftCornerY = getGridUpperLeftCornerY();

		// Fill "real" image area with image background color
		pointPaint.setColor(backgroundColor);
		canvas.drawRect(upperLeftCornerX, upperLeftCornerY,
				upperLeftCornerX + Globals.g_cameraZoom * Globals.g_image.width,
				upperLeftCornerY + Globals.g_cameraZoom * Globals.g_image.height, pointPaint);
		
		// Draw background color around canvas area
		pointPaint.setColor(backgroundColorDark);
		canvas.drawRect(upperLeftCornerX + Globals.g_cameraZoom * Globals.g_image.width , upperLeftCornerY - 1, width, height, pointPaint); // right side
		canvas.drawRect(upperLeftCornerX - 1, upperLeftCornerY + Globals.g_cameraZoom * Globals.g_image.height, width, height, pointPaint); // bottom
		
	}
	
	// Draw layer to screen
	private void drawLayer(Canvas canvas)
	{
		float upperLeftCornerX = getGridUpperLeftCornerX();
		float upperLeftCornerY = getGridUpperLeftCornerY();
		int bitmapWidth = Globals.g_image.width;
		int bitmapHeight = Globals.g_image.height;
		if(bitmapWidth > 0 && bitmapHeight > 0)
		{
			// A new bitmap is built from g_image.data on every draw. The array must hold at least
			// width*height colours.
			Bitmap b = Bitmap.createBitmap(Globals.g_image.data, bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        
			srcRect.left = 0;
			srcRect.right = bitmapWidth;
			srcRect.top = 0;
			srcRect.bottom = bitmapHeight;
			
			// The left and top edges are truncated to whole pixels, and the right and bottom are
			// measured from them. pointPaint does no filtering, so cells stay hard-edged.
			dstRect.left = (int)upperLeftCornerX; 
			dstRect.right = dstRect.left + bitmapWidth * Globals.g_cameraZoom; 
			dstRect.top = (int)upperLeftCornerY;
			dstRect.bottom = dstRect.top + bitmapHeight * Globals.g_cameraZoom; 
			canvas.drawBitmap(b, srcRect, dstRect, pointPaint);
		}
	}

	private void drawGrid(Canvas canvas)
	{
		// Draw lines per each cell in the grid
		if(showGrid == 1 && !Globals.g_previewMode && Globals.g_gridType == Constants.GRID_TYPE_REGULAR)
			drawGridRegular(canvas);
	}
	
	// Draws a grid pattern going by cells
	private void drawGridRegular(Canvas canvas)
	{
		aaPaint.setColor(Color.BLACK);
		
		float upperLeftCornerX = getGridUpperLeftCornerX();
		float upperLeftCornerY = getGridUpperLeftCornerY();
		float lowerRightCornerX = upperLeftCornerX + Globals.g_image.width * Globals.g_cameraZoom;
		
		// Horizontal lines
		float y = upperLeftCornerY;
		for(float i = 0; i < Globals.g_image.height + 1; i++)
		{
			// Every 8th line is thicker, 3 px horizontally and 2 px vertically. The loop runs
			// height+1 times so both outer edges are drawn.
			if(i % 8 == 0)
				aaPaint.setStrokeWidth(3f);
			else
				this.aaPaint.setStrokeWidth(1f);
			
			canvas.drawLine(upperLeftCornerX, y, lowerRightCornerX, y, aaPaint);
			y += Globals.g_cameraZoom;
		}
		
		float lowerRightCornerY = upperLeftCornerY + Globals.g_image.height * Globals.g_cameraZoom;

		// Vertical lines
		float x = upperLeftCornerX;
		for(float i = 0; i < Globals.g_image.width + 1; i++)
		{
			if(i % 8 == 0)
				aaPaint.setStrokeWidth(2f);
			else
				this.aaPaint.setStrokeWidth(1f);
			
			canvas.drawLine(x, upperLeftCornerY, x, lowerRightCornerY, aaPaint);
			x += Globals.g_cameraZoom;
		}
	}
	
	// Converts screen coordinates to cell coordinates; returns whether they lie inside the image
	private boolean insideCanvas(float x, float y, PointF cellXY)
	{
		float imagePosX = this.getGridUpperLeftCornerX();
		float imagePosY = this.getGridUpperLeftCornerY();
		// Floored, so a point just left of or above the image gives cell -1, not 0.
		cellXY.x = (float) Math.floor((x - imagePosX) / Globals.g_cameraZoom);
		cellXY.y = (float) Math.floor((y - imagePosY) / Globals.g_cameraZoom);
		
		// The bounds are inclusive at both ends, so a point exactly on the right or bottom edge
		// returns true with an index equal to width or height.
		return cellXY.x >= 0 && cellXY.x <= Globals.g_image.width
			 && cellXY.y >= 0 && cellXY.y <= Globals.g_image.height;
	}
	
	private float getGridUpperLeftCornerX()
	{
		// g_cameraTranslation is the screen position of the image centre, so the left edge is the
		// centre minus half the scaled width. For example, centre 540, width 32 and zoom 10 give
		// 540 - 160 = 380.
		return Globals.g_cameraTranslation.x - Globals.g_image.width * Globals.g_cameraZoom / 2f;
	}
	
	private float getGridUpperLeftCornerY()
	{
		return Globals.g_cameraTranslation.y - Globals.g_image.height * Globals.g_cameraZoom / 2f;
	}
	
	// Changes cameraZoom and position
	public void zoomAtPoint(float pivotX, float pivotY, float scaleFactor)
	{
		// Calculate current upper left corner and bottom right corner
		float upperLeftCornerX = getGridUpperLeftCornerX();
		float upperLeftCornerY = getGridUpperLeftCornerY();
		float bottomRightCornerX = upperLeftCornerX + Globals.g_image.width * Globals.g_cameraZoom;
		float bottomRightCornerY = upperLeftCornerY + Globals.g_image.height * Globals.g_cameraZoom;
	    
	    // The centre moves away from the pivot by scaleFactor, which keeps the image point under
	    // the pivot fixed on screen. For example, centre 500, pivot 300 and factor 2 give 300 +
	    // (500 - 300) * 2 = 700. A step below zoom 1 is cut to the factor that reaches 1.
	    if(Globals.g_cameraZoom * scaleFactor < 1.0f)
	    	scaleFactor = 1.0f / Globals.g_cameraZoom;
	    Globals.g_cameraTranslation.x = ((upperLeftCornerX + (bottomRightCornerX-upperLeftCornerX)/2) - pivotX) * scaleFactor + pivotX;
	    Globals.g_cameraTranslation.y = ((upperLeftCornerY + (bottomRightCornerY-upperLeftCornerY)/2) - pivotY) * scaleFactor + pivotY;
	    
	    Globals.g_cameraZoom *= scaleFactor;
		if(Globals.g_cameraZoom < 1.0f)
			Globals.g_cameraZoom = 1.0f;
		
		invalidate();
	}

	public void fitToScreen()
	{
		if(Globals.g_image != null)
		{
			// Reset camera zoom to show maximum amount of image on screen
			float scale1 = width / Globals.g_image.width;
			float scale2 = height / Globals.g_image.height;
			// The smaller scale is used so the whole image fits the view. For example, a 1080x1920
			// view with a 32x16 image gives 33.75 and 120, so the zoom is 33.75.
			Globals.g_cameraZoom = scale1 < scale2 ? scale1 : scale2;
			// Center image on screen
			Globals.g_cameraTranslation.x = (Globals.g_cameraZoom * Globals.g_image.width)/2f;
			Globals.g_cameraTranslation.y = (Globals.g_cameraZoom * Globals.g_image.height)/2f;
			Globals.g_cameraTranslation.x += (width-2f * Globals.g_cameraTranslation.x) / 2f;
			Globals.g_cameraTranslation.y += (height-2f * Globals.g_cameraTranslation.y) / 2f;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// In preview mode a touch only resets the view
		if(Globals.g_previewMode)
		{
			// In preview mode a touch resets zoom and pan and consumes the event, so inputHandler
			// never sees it.
			fitToScreen();
			invalidate();
			return true;
		}
		
		return inputHandler.onTouchEvent(event);
	}

	@Override
	public void onFirstFingerDown(MotionEvent e, float lastX, float lastY)
	{
		secondFingerWasDown = false;
		
		// Assuming that the first finger is 'selecting' a cell
		insideCanvas(e.getX(), e.getY(), cellPosition);
		
		Globals.g_canvas.onFirstFingerDown(e, (int)cellPosition.x, (int)cellPosition.y);
		lastTouchedCell[0][0] = (int)cellPosition.x;
		lastTouchedCell[0][1] = (int)cellPosition.y;
		
		invalidate();
	}

	@Override
	public void onFirstFingerMove(MotionEvent e, float pivotX, float pivotY, float dScale, float dX, float dY)
	{
		// Move screen (zoom, pan)
		if(!alreadyMovedThisFrame)
		{
			// Only the first move event after a redraw zooms. Pan deltas below are added on every
			// event.
			zoomAtPoint(pivotX, pivotY, dScale);
			alreadyMovedThisFrame = true;
		}
		Globals.g_cameraTranslation.x += dX;
		Globals.g_cameraTranslation.y += dY;
		
		// Assuming that the first finger is 'selecting' a cell
		if(!secondFingerWasDown)
		{
			insideCanvas(e.getX(), e.getY(), cellPosition);
		
			Globals.g_canvas.onFirstFingerMove(e, (int)cellPosition.x, (int)cellPosition.y);
		}
		
		lastTouchedCell[0][0] = (int)cellPosition.x;
		lastTouchedCell[0][1] = (int)cellPosition.y;
		
		invalidate();
	}

	@Override
	public void onFirstFingerUp(MotionEvent e)
	{
		insideCanvas(e.getX(), e.getY(), cellPosition);
		Globals.g_canvas.onFirstFingerUp(e, (int)cellPosition.x, (int)cellPosition.y);
		
		lastTouchedCell[0][0] = (int)cellPosition.x;
		lastTouchedCell[0][1] = (int)cellPosition.y;
		invalidate();
	}

	@Override
	public void onSecondFingerDown(MotionEvent e, float lastX, float lastY)
	{
		secondFingerWasDown = true;
		
		// Assuming that the second finger is 'selecting' a cell
		insideCanvas(e.getX(), e.getY(), cellPosition);
		
		Globals.g_canvas.onSecondFingerDown(e, (int)cellPosition.x, (int)cellPosition.y);
		lastTouchedCell[1][0] = (int)cellPosition.x;
		lastTouchedCell[1][1] = (int)cellPosition.y;
	}

	@Override
	public void onSecondFingerMove(MotionEvent e, float pivotX, float pivotY, float dScale, float dX, float dY)
	{
		// Zoom screen, pan
		if(!alreadyMovedThisFrame)
		{
			zoomAtPoint(pivotX, pivotY, dScale);
			alreadyMovedThisFrame = true;
		}
		Globals.g_cameraTranslation.x += dX;
		Globals.g_cameraTranslation.y += dY;
		
		// Assuming that the second finger is 'selecting' a cell
		insideCanvas(e.getX(), e.getY(), cellPosition);
		// g_canvas is told again only when the second finger enters a different cell, so several
		// moves within one cell produce a single call.
		if((int)cellPosition.x != lastTouchedCell[1][0] || (int)cellPosition.y != lastTouchedCell[1][1])
			Globals.g_canvas.onSecondFingerDown(e, (int)cellPosition.x, (int)cellPosition.y);

		lastTouchedCell[1][0] = (int)cellPosition.x;
		lastTouchedCell[1][1] = (int)cellPosition.y;
		
		invalidate();
	}

	@Override
	public void onSecondFingerUp(MotionEvent e)
	{
		// Lifting the second finger only records its cell. g_canvas is not notified.
		insideCanvas(e.getX(), e.getY(), cellPosition);
		
		lastTouchedCell[1][0] = (int)cellPosition.x;
		lastTouchedCell[1][1] = (int)cellPosition.y;
	}

	@Override
	public void onFirstFingerLongClick(MotionEvent e, float lastX, float lastY)
	{
		Globals.log("THIS ISN'T CURRENTLY BEING CALLED! " + Math.random());
		
		Globals.g_commandManager.undoAndRemove();
		
		Globals.g_currentTool = 1;
		Globals.g_previewMode = false;
		Globals.g_editorActivity.setLastToolUsed(1);
		
		Globals.g_editorActivity.onColorChanged();
	}
}
