/*
 * Tracks up to two touch pointers from Android MotionEvents and turns them into finger callbacks
 * on an InputReceiver. onTouchEvent dispatches by masked action to one handler per action. Each
 * handler shifts the current values into the last* arrays before overwriting them, then notifies
 * the receiver. Two-finger moves compute a pinch ratio and a midpoint shift against the previous
 * move, and firstZoom makes the first move after a second finger lands or a finger lifts report
 * neutral deltas. Down events must arrive before moves so that pointerIDs holds usable indices.
 */
package com.bridaren.pixelartspriteeditor.Views.Input;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.bridaren.pixelartspriteeditor.Globals;

public class InputHandler
{
    /**
     * Pointer count from the latest event; the up and down handlers save the old count first so
     * they can tell which finger changed.
     */
    public int  fingersDown, prevFingersDown;
    public float lastDistance;
    /**
     * Slot 0 holds the first finger and slot 1 the second; each last* array keeps the value from
     * before the most recent overwrite.
     */
    public float[] touchDownX = new float[2],
                   touchDownY = new float[2],
                   lastTouchDownX = new float[2],
                   lastTouchDownY = new float[2],
                   posX = new float[2],
                   posY = new float[2],
                   lastPosX = new float[2],
                   lastPosY = new float[2];
    /**
     * Holds the action index captured on each down, later passed to getX and getY as a pointer
     * index.
     */
    public int[]   pointerIDs = new int[2];
    /**
     * tempPointF is reused by midpoint, so its result is overwritten on the next call;
     * lastMidpoint keeps copied coordinates instead.
     */
    public PointF  tempPointF = new PointF(),
                   lastMidpoint = new PointF();
    /**
     * Euclidean distance, for example from (0,0) to (3,4) gives 5.
     */
    public float distance(float x0, float y0, float x1, float y1)
    {
        float x = x1 - x0, y = y1 - y0;
        return (float) Math.sqrt(x*x + y*y);
    }
    private PointF midpoint(float x0, float y0, float x1, float y1)
    {
        tempPointF.x = x0 + ((x1-x0) / 2.0f);
        tempPointF.y = y0 + ((y1-y0) / 2.0f);
        return tempPointF;
    }
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:   return handleActionDown(event);
            case MotionEvent.ACTION_MOVE:   return handleActionMove(event);
            case MotionEvent.ACTION_UP:     return handleActionUp(event);
            case MotionEvent.ACTION_POINTER_DOWN: return handleActionSecondDown(event); // SECOND TOUCH ON 
            case MotionEvent.ACTION_POINTER_UP: return handleActionSecondUp(event); // SECOND TOUCH OFF 
        }
        return false;
    }
    public boolean handleActionDown(MotionEvent event)
    {
        prevFingersDown = fingersDown;
        fingersDown = event.getPointerCount();
        if (fingersDown == 1)
        {
            // On the first down the action index is normally 0, so later moves read pointer index
            // 0 for this finger.
            pointerIDs[0] = event.getActionIndex();
            lastTouchDownX[0] = touchDownX[0];
            lastTouchDownY[0] = touchDownY[0];
            touchDownX[0] = event.getX(pointerIDs[0]);
            touchDownY[0] = event.getY(pointerIDs[0]);
            lastPosX[0] = posX[0];
            lastPosY[0] = posY[0];
            posX[0] = touchDownX[0];
            posY[0] = touchDownY[0];
            receiver.onFirstFingerDown(event,posX[0],posY[0]);

        }
        return true;
    }
    public boolean handleActionSecondDown(MotionEvent event)
    {
        prevFingersDown = fingersDown;
        fingersDown = event.getPointerCount();
        // Marks the next two-finger move as a baseline, so a stale lastDistance from an earlier
        // gesture can't produce a jump.
        firstZoom = true;
        if (fingersDown == 2)
        {
            pointerIDs[1] = event.getActionIndex();
            lastTouchDownX[1] = touchDownX[1];
            lastTouchDownY[1] = touchDownY[1];
            touchDownX[1] = event.getX(pointerIDs[1]);
            touchDownY[1] = event.getY(pointerIDs[1]);
            lastPosX[1] = posX[1];
            lastPosY[1] = posY[1];
            posX[1] = touchDownX[1];
            posY[1] = touchDownY[1];
            receiver.onSecondFingerDown(event,touchDownX[1],touchDownY[1]);
        }
        return true;
    }
    public boolean handleActionMove(MotionEvent event)
    {
        fingersDown = event.getPointerCount();
        if (fingersDown == 1)
        {
            lastPosX[0] = posX[0];
            lastPosY[0] = posY[0];
            posX[0] = event.getX(pointerIDs[0]);
            posY[0] = event.getY(pointerIDs[0]);
            // A single finger reports a neutral scale of 1 and no midpoint shift.
            receiver.onFirstFingerMove(event,posX[0],posY[0],1.0f,0.0f,0.0f);
        }
        else if (fingersDown == 2)
        {
            float x0 = event.getX(0);
            float y0 = event.getY(0);
            float x1 = event.getX(1);
            float y1 = event.getY(1);
            float distance = distance(x0, y0, x1, y1);
            PointF midpoint = midpoint(x0,y0,x1,y1);
            float deltaDistance = 1.0f;
            float deltaMidX = 0.0f;
            float deltaMidY = 0.0f;

            // Example: lastDistance 100 and distance 120 give deltaDistance 1.2, and a midpoint
            // moving from x 50 to x 60 gives deltaMidX 5 because the shift is halved.
            if (!firstZoom)
            {
                deltaMidX = (midpoint.x - lastMidpoint.x) / 2.0f;
                deltaMidY = (midpoint.y - lastMidpoint.y) / 2.0f;
                deltaDistance = distance / lastDistance;
            }
            else
            {
                firstZoom = false;
            }
            lastDistance = distance;
            lastMidpoint.x = midpoint.x;
            lastMidpoint.y = midpoint.y;

            x0 = event.getX(pointerIDs[0]);
            y0 = event.getY(pointerIDs[0]);
            // The callback fires only when this finger's coordinates differ from the stored
            // lastPos values; both finger callbacks receive the same midpoint and deltas.
            if (lastPosX[0] != x0 || lastPosY[0] != y0)
            {
                lastPosX[0] = posX[0];
                lastPosY[0] = posY[0];
                posX[0] = x0;
                posY[0] = y0;
                receiver.onFirstFingerMove(event,midpoint.x,midpoint.y,deltaDistance,deltaMidX,deltaMidY);
            }
            x1 = event.getX(pointerIDs[1]);
            y1 = event.getY(pointerIDs[1]);
            if (lastPosX[1] != x1 || lastPosY[1] != y1)
            {
                lastPosX[1] = posX[1];
                lastPosY[1] = posY[1];
                posX[1] = x1;
                posY[1] = y1;
                receiver.onSecondFingerMove(event,midpoint.x,midpoint.y,deltaDistance,deltaMidX,deltaMidY);
            }
        }
        return true;
    }
    public boolean handleActionUp(MotionEvent event)
    {
        prevFingersDown = fingersDown;
        fingersDown = event.getPointerCount();
        if (prevFingersDown == 1)
        {
            // The two-slot timestamp buffer fills in order, and the index is reset to 0 once both
            // slots are used.
            tapTimestamp[tapTimestampIndex++] = System.nanoTime();
            if (tapTimestampIndex == 2)
            {
                if (Math.abs(event.getX() - (int)lastPosX[0]) < Globals.g_cameraZoom || Math.abs(event.getY() - (int)lastPosY[0]) < Globals.g_cameraZoom)
                {
                    // tap close to the previous position; no action taken
                }
                tapTimestampIndex = 0;
            }
            lastPosX[0] = posX[0];
            lastPosY[0] = posY[0];
            posX[0] = event.getX();
            posY[0] = event.getY();
            receiver.onFirstFingerUp(event);
        }

        // Resets the baseline so the next two-finger gesture starts with neutral deltas.
        firstZoom = true;
        return true;
    }
    public boolean handleActionSecondUp(MotionEvent event)
    {
        prevFingersDown = fingersDown;
        // The count still includes the finger being lifted.
        fingersDown = event.getPointerCount() - 1;
        if (prevFingersDown == 2)
        {
            lastPosX[1] = posX[1];
            lastPosY[1] = posY[1];
            posX[1] = event.getX();
            posY[1] = event.getY();
            receiver.onSecondFingerUp(event);
        }
        firstZoom = true;
        return true;
    }
    /**
     * firstZoom starts true so the very first two-finger move only records lastDistance and
     * lastMidpoint.
     */
    private InputReceiver receiver;
    private boolean firstZoom = true;

    private long[] tapTimestamp = new long[2];
    private int tapTimestampIndex;
    private Context context;

    public InputHandler(InputReceiver receiver, Context context)
    {
        this.receiver = receiver;
        this.context = context;
    }
}
