/*
 * Holds a picture as packed int pixels in row-major order, width*height entries, with an id, name
 * and date. The constructors fill that buffer in one of four ways: with one color, from four bytes
 * per pixel, from a Bitmap via getPixels, or by copying another Image element by element so the
 * two never share an array.
 */
package com.bridaren.pixelartspriteeditor.Image;

import android.graphics.Bitmap;

public class Image
{
    public Image(int width, int height, int bgColor)
    {
        id = -1;
        this.width = width;
        this.height = height;

        data = new int[width * height];
        clear(bgColor);
    }

    public Image(int id, String name, int width, int height, byte[] bytes, long date)
    {
        this.id = id;
        this.name = name;
        this.width = width;
        this.height = height;
        this.date = date;

        data = new int[width * height];

        // Null or empty bytes leave every pixel 0, the default value of a new int array.
        if (bytes != null && bytes.length > 0)
            setBytes(bytes);
    }

    public Image(int id, String name, long date, Bitmap bmp)
    {
        this.id = id;
        this.name = name;
        this.width = bmp.getWidth();
        this.height = bmp.getHeight();
        this.date = date;

        data = new int[width * height];
        bmp.getPixels(data, 0, width, 0, 0, width, height);
    }

    public Image(Image img)
    {
        this.id = img.id;
        this.name = img.name;
        this.width = img.width;
        this.height = img.height;
        this.date = img.date;
        this.data = new int[this.width * this.height];

        for (int k = 0; k < data.length; k++)
        {
            data[k] = img.data[k];
        }
    }

    public int id = -1;
    public String name;
    public long date;
    public int width, height;
    public int[] data;

    public void clear(int color)
    {
        if (data != null)
        {
            for (int i = 0, len = data.length; i < len; i++)
                data[i] = color;
        }
    }

    private void setBytes(byte[] bytes)
    {
        int numPixels = width * height;
        for (int k = 0; k < numPixels; k++)
        {
            int bindex = k * 4;         // Current index in byte array
            // Bytes are signed, so each is masked with 0xFF before the shift, or a set high bit
            // would sign-extend over the bytes above it; bytes FF 10 20 30 give 0xFF102030. The
            // array needs at least 4*width*height bytes.
            data[k] = ((bytes[bindex] & 0xFF) << 24) | ((bytes[bindex + 1] & 0xFF) << 16) | ((bytes[bindex + 2] & 0xFF) << 8) | (bytes[bindex + 3] & 0xFF);
        }
    }
}
