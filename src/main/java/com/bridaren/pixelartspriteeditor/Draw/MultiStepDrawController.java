/*
 * Spreads a shape over several touches. Each first-finger up advances currentStep and wraps it to
 * 0 after maxSteps, and the next down and up store their cells in the A, B or C fields for that
 * step. During moves the base stroke runs first, then the hook for the current step, and each hook
 * does nothing here. Example with maxSteps 3: the steps run 0, 1, 2, 0.
 */
package com.bridaren.pixelartspriteeditor.Draw;

import android.view.MotionEvent;

import com.bridaren.pixelartspriteeditor.CustomObjects.FastListPointS;

public class MultiStepDrawController extends DrawController 
{
	protected int currentStep;
	protected int maxSteps = 3;
	protected boolean firstIteration = true;
	
	/**
	 * Starts out holding eight (0,0) points rather than empty.
	 */
	protected FastListPointS points = new FastListPointS(16);
	
	public MultiStepDrawController()
	{
		for (int i = 0; i < 8; i++)
		{
			points.push((short)0, (short)0);
		}
	}
	
	public MultiStepDrawController(Brush brush, String actionMessage) 
	{
		super(brush, actionMessage);
		
		for (int i = 0; i < 8; i++)
		{
			points.push((short)0, (short)0);
		}
	}
	
	protected int[] firstStep = new int[2];
	protected int[] secondStepA = new int[2];
	protected int[] secondStepB = new int[2];
	protected int[] touchDownA = new int[2];
	protected int[] touchDownB = new int[2];
	protected int[] touchDownC = new int[2];
	protected int[] touchUpA = new int[2];
	protected int[] touchUpB = new int[2];
	protected int[] touchUpC = new int[2];
	
	@Override
	public boolean onFirstFingerDown(MotionEvent ev, int cellX, int cellY) 
	{
		super.onFirstFingerDown(ev, cellX, cellY);		
		firstIteration = true;
		
		// Step 2 and any higher step use the C slots.
		if (currentStep == 0)
		{
			touchDownA[0] = cellX;
			touchDownA[1] = cellY;
		}
		else
		{
			if (currentStep == 1)
			{
				touchDownB[0] = cellX;
				touchDownB[1] = cellY;
			}
			else
			{
				touchDownC[0] = cellX;
				touchDownC[1] = cellY;
			}
		}
		return true;
	}
	
	protected void handleFirstStep()
	{
		
	}
	
	protected void handleSecondStep()
	{
		
	}
	
	protected void handleThirdStep()
	{
		
	}
	
	@Override
	public boolean onFirstFingerMove(MotionEvent ev, int cellX, int cellY) 
	{
		super.onFirstFingerMove(ev, cellX, cellY);
		
		switch(currentStep)
		{
			case 0:
			{
				handleFirstStep();
				break;
			}
			case 1:
			{
				handleSecondStep();
				break;
			}
			case 2:
			{
				handleThirdStep();
				break;
			}
		}				
		
		return true;
	}	

	@Override
	public boolean onFirstFingerUp(MotionEvent ev, int cellX, int cellY ) 
	{
		super.onFirstFingerUp(ev, cellX, cellY);
		if (currentStep == 0)
		{
			touchUpA[0] = cellX;
			touchUpA[1] = cellY;
		}
		else
		{
			if (currentStep == 1)
			{
				touchUpB[0] = cellX;
				touchUpB[1] = cellY;
			}
			else
			{
				touchUpC[0] = cellX;
				touchUpC[1] = cellY;
			}				
		}
		
		// Runs whether or not the stroke added commands, so the next step always starts under a
		// new ID.
		commandID++;
		
		
		currentStep++;
		
		if (currentStep >= maxSteps)
		{
			currentStep = 0;
		}
		
		return true;
	}
}
