package com.bridaren.pixelartspriteeditor.Utilities;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.bridaren.pixelartspriteeditor.Globals;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers for loading with EXIF rotation and downsampling, reading on-disk size, rotating,
 * and writing share files.
 */
public class BitmapHelper
{
    /**
     * Load a bitmap from the current file path, rotated according to its orientation.
     *
     * @param imgUri   - The URI
     * @param c        - A context.
     * @param reqWidth - The max width of the bitmap.
     * @return - A new Bitmap created from the uri or null.
     */
    public static Bitmap loadBitmap(Uri imgUri, Context c, int reqWidth, int reqHeight, boolean scaled)
    {
        // Orientation is read before decoding because on API 29 and above this call copies the uri
        // content into app storage and sets Globals.g_currentFilePath, which the decode below
        // reads.
        int degree = BitmapHelper.getCameraPhotoOrientation(c, imgUri, Globals.g_currentFilePath);

        Bitmap rotatedBitmap;
        Bitmap bm = decodeSampledBitmapFromFile(Globals.g_currentFilePath, reqWidth, reqHeight, scaled);

        // A failed decode is returned as null instead of being rotated.
        if (bm == null)
        {
            Globals.log("NULL ACTIVEBITMAP!");
            rotatedBitmap = bm;
        }
        else if (degree == 90)
        {
            Globals.log("90 degrees");
            rotatedBitmap = rotateClockwise(bm);
        }
        else if (degree == 180)
        {
            Globals.log("180 degrees");
            // Each pass allocates a new bitmap, so 180 costs two full copies and 270 costs three.
            rotatedBitmap = rotateClockwise(rotateClockwise(bm));
        }
        else if (degree == 270)
        {
            Globals.log("270 degrees");
            rotatedBitmap = rotateClockwise(rotateClockwise(rotateClockwise(bm)));
        }
        else
        {
            rotatedBitmap = bm;
        }

        return rotatedBitmap;
    }

    /**
     * Find the smallest power of two that brings at least one dimension of the bitmap
     * down to the requested size, so that we don't end up loading a super huge image.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight && width > reqWidth)
        {
            while (height / inSampleSize > reqHeight && width / inSampleSize > reqWidth)
            {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Takes an image file and determines a suitable sample size to use to load the bitmap.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight, boolean setScaled)
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only outWidth and outHeight; decodeFile returns null and no pixel
        // memory is allocated.
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // inScaled only affects the second, real decode, so the bounds used for the sample size
        // are unscaled.
        options.inScaled = setScaled;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns -1 only if reading the EXIF data throws.
     */
    public static int readOrientationBeforeApi29(String path, Uri uri)
    {
        int orientation = -1;

        try
        {
            File file = new File(path);
            new ExifInterface(file.getAbsolutePath());
            orientation = checkImageRotation(file);

        }
        catch (Exception e)
        {
            Globals.log("LoadPreSDK10 EXCEPTION GETTING IMAGE ORIENTATION! - " + e.getMessage());
            e.printStackTrace();
        }

        return orientation;
    }

    /**
     * Any existing file of this name in tempstorage is overwritten. Exceptions are printed and not
     * rethrown; they return -1.
     */
    private static int saveFileToLocalStorage(Context c, Uri uri, String fileName)
    {
        // Copies the content behind the uri into app-private temp storage and records its path.
        try
        {
            ParcelFileDescriptor parcelFileDescriptor = c.getContentResolver().openFile(uri, "r", null);
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            ContextWrapper cw = new ContextWrapper(c);
            File f = cw.getDir("tempstorage", Context.MODE_PRIVATE);

            if (!f.exists())
                f.mkdir();

            File outputFile = new File(f, fileName);
            if (!outputFile.exists())
                outputFile.createNewFile();

            // Later decodes read from this path, which is set before the copy starts.
            Globals.g_currentFilePath = outputFile.getAbsolutePath();

            InputStream fIn = new FileInputStream(fileDescriptor);
            OutputStream fOut = new FileOutputStream(outputFile);

            byte[] buffer = new byte[1024];
            int len;

            // read returns -1 at end of stream, so only chunks with data are written.
            while ((len = fIn.read(buffer)) > 0)
                fOut.write(buffer, 0, len);

            fOut.flush();
            fIn.close();
            fOut.close();
            parcelFileDescriptor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    private static int checkImageRotation(File imageFile)
    {
        int orientation = 0;

        try
        {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // The tag names the turn that shows the picture upright, in degrees clockwise.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
            {
                case ExifInterface.ORIENTATION_ROTATE_90: orientation = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: orientation = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: orientation = 270; break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return orientation;
    }

    /**
     * Returns 0 on success and -1 on failure. If the file cannot be decoded, BitmapFactory sets
     * outWidth and outHeight to -1.
     */
    public static int getBitmapOnDiskDimensions(Context c, Uri uri, Point dims)
    {
        // Reads the width and height of the image on disk into dims

        if (Build.VERSION.SDK_INT >= 29)
        {
            // Overwrites currentedit.png and repoints Globals.g_currentFilePath at the copy.
            if (saveFileToLocalStorage(c, uri, "currentedit.png") != 0)
                return -1;

            String path = new ContextWrapper(c).getDir("tempstorage", Context.MODE_PRIVATE).getAbsolutePath()
                    + File.separator + "currentedit.png";

            BitmapFactory.Options options = new BitmapFactory.Options();
            // If set to true, the decoder will return null (no bitmap), but
            // the out... fields will still be set, allowing the caller to query
            // the bitmap without having to allocate the memory for its pixels.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(path, options);
            dims.x = options.outWidth; // width
            dims.y = options.outHeight; // height
        }
        else
        {
            try
            {
                // Below API 29 the image is read in place from the current path, with no copy.
                File coverImgFile = new File(Globals.g_currentFilePath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // If set to true, the decoder will return null (no bitmap), but
                // the out... fields will still be set, allowing the caller to query
                // the bitmap without having to allocate the memory for its pixels.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(coverImgFile.getAbsolutePath(), options);
                dims.x = options.outWidth; // width
                dims.y = options.outHeight; // height
            }
            catch (Exception e)
            {
                Globals.log(e.getMessage());
                return -1;
            }
        }

        return 0;
    }

    /**
     * Copies the uri content first, then reads the orientation from the local copy.
     */
    private static int readOrientationFromApi29(Context c, Uri uri)
    {
        int degree = 0;

        if (saveFileToLocalStorage(c, uri, "currentedit.png") != 0)
            return -1;

        try
        {
            ContextWrapper cw = new ContextWrapper(c);
            File directory = cw.getDir("tempstorage", Context.MODE_PRIVATE);

            if (!directory.exists())
                directory.mkdir();

            File file = new File(directory, "currentedit.png");
            degree = checkImageRotation(file);
        }
        catch (Exception e)
        {
            Globals.log("2EXCEPTION GETTING IMAGE ORIENTATION! - " + e.getMessage());
            e.printStackTrace();
        }

        return degree;
    }

    /**
     * Gets the rotation angle of the image, or -1 on failure.
     */
    public static int getCameraPhotoOrientation(Context c, Uri uri, String imagePath)
    {
        // Below API 29 imagePath is read directly; from 29 onward the uri content is copied into
        // app-private storage first.
        if (Build.VERSION.SDK_INT < 29)
            return readOrientationBeforeApi29(imagePath, uri);
        else
            return readOrientationFromApi29(c, uri);
    }

    /**
     * Creates a rotated version of the passed in bitmap and returns it. Default rotation is 90 degrees clockwise.
     *
     * @param bmp BitMap
     * @return Bitmap rotated 90 degrees clockwise.
     */
    public static Bitmap rotateClockwise(Bitmap bmp)
    {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] data = new int[w * h];
        bmp.getPixels(data, 0, w, 0, 0, w, h);

        int endcol = h - 1;
        int[] temp = new int[w * h];
        for (int row = 0; row < h; row++)
        {
            int startrow = row * w;
            int end = endcol - row;
            for (int col = 0; col < w; col++)
            {
                temp[end + col * h] = data[startrow + col];
            }
        }

        // Width and height are swapped here, and the result is always ARGB_8888 whatever the
        // source config.
        return Bitmap.createBitmap(temp, h, w, Bitmap.Config.ARGB_8888);
    }

    public static Uri saveImageExternal(Bitmap image, Context c)
    {
        // Writes the bitmap as a png into the app's external pictures folder and returns its uri.

        Uri uri = null;

        try
        {
            // The same fixed file name is used for every share, so each call replaces the previous
            // one.
            File file = new File(c.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "to-share.png");

            FileOutputStream stream = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            uri = Uri.fromFile(file);
        }
        catch (IOException e)
        {
            Globals.log("IOException while trying to write file for sharing: " + e.getMessage());
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Opening and closing the stream truncates to-share.png to zero bytes, discarding anything
     * saveImageExternal wrote there.
     */
    public static Uri saveGIFExternal(Context c)
    {
        // Creates an empty share file in the app's external pictures folder and returns its uri.

        Uri uri = null;

        try
        {
            File file = new File(c.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "to-share.png");

            FileOutputStream stream = new FileOutputStream(file);
            stream.close();
            uri = Uri.fromFile(file);
        }
        catch (IOException e)
        {
            Globals.log("IOException while trying to write file for sharing: " + e.getMessage());
            e.printStackTrace();
        }
        return uri;
    }
}
