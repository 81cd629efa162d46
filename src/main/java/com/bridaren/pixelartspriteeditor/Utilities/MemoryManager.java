/*
 * Estimates how much Java heap the app has left, in megabytes. The constructor takes the large
 * memory class as the ceiling and calls update, which measures used heap as runtime total minus
 * free memory and stores ceiling minus used in freeHeapSize; spaceAvailable refreshes these fields
 * before comparing.
 */
package com.bridaren.pixelartspriteeditor.Utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

public class MemoryManager
{
    /**
     * 1024 * 1024 is evaluated as the int 1048576 and then widened, so divisions by it keep
     * fractions.
     */
    public static final double MEGABYTE = 1024 * 1024;     // 1 MB In Bytes

    public double maxHeapSize, currentHeapSize, freeHeapSize;

    public MemoryManager(Activity a)
    {
        maxHeapSize = maxHeapSizeInMB(a);
        update();
    }

    public void update()
    {
        currentHeapSize = heapUsedRAMInMB();
        freeHeapSize = maxHeapSize - currentHeapSize;
    }

    public boolean spaceAvailable(double bytesNeeded)
    {
        update();
        // The request is in bytes and is first converted to megabytes: 8388608 bytes is 8.0, so
        // this is true only if more than 8 MB are free.
        return (bytesNeeded / MEGABYTE < freeHeapSize);
    }

    public static double maxHeapSizeInMB(Activity a)
    {
        ActivityManager activityManager = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getLargeMemoryClass();
    }

    public static double heapMaxRAMInMB()
    {
        return Runtime.getRuntime().maxMemory() / MEGABYTE;
    }

    public static double heapTotalRAMInMB()
    {
        return Runtime.getRuntime().totalMemory() / MEGABYTE;
    }

    public static double heapFreeRAMInMB()
    {
        return Runtime.getRuntime().freeMemory() / MEGABYTE;
    }

    public static double heapUsedRAMInMB()
    {
        return heapTotalRAMInMB() - heapFreeRAMInMB();
    }

    public static double nativeHeapTotalRAMInMB()
    {
        return Debug.getNativeHeapSize() / MEGABYTE;
    }

    public static double nativeHeapFreeRAMInMB()
    {
        return Debug.getNativeHeapFreeSize() / MEGABYTE;
    }

    public static double nativeHeapAllocatedRAMInMB()
    {
        return Debug.getNativeHeapAllocatedSize() / MEGABYTE;
    }

    public static double nativeHeapUsedRAMInMB()
    {
        return nativeHeapTotalRAMInMB() - nativeHeapFreeRAMInMB();
    }
}
