/*
 * Holds one saved image's metadata and builds its list thumbnail from raw pixel bytes, shrinking
 * any image larger than 256 on a side.
 */
package com.bridaren.pixelartspriteeditor.Adapters.Models;

import android.graphics.Bitmap;

public class ImageModel {
  public static final float MAX_THUMBNAIL_DIM = 256;
  public Bitmap thumbnail;
  public int id;
  public int width, height;
  public long date;
  public String name;

  public ImageModel(int id, int width, int height, long date, String name, byte[] data) {
    this.id = id;
    this.width = width;
    this.height = height;
    this.date = date;
    this.name = name;
    int[] pixelData = new int[width * height];
    // Packs four bytes per pixel into one int, first byte highest: the bytes FF 10 20 30 give
    // 0xFF102030. data must hold at least 4 × width × height bytes.
    for(int i = 0; i < pixelData.length; ++i) {
      pixelData[i] = (data[4*i] & 0xFF) << 24 | (data[4*i+1] & 0xFF) << 16 | (data[4*i+2] & 0xFF) << 8 | (data[4*i+3] & 0xFF);
    }
    this.thumbnail = Bitmap.createBitmap(pixelData, width, height, Bitmap.Config.ARGB_8888);
    if(width > MAX_THUMBNAIL_DIM || height > MAX_THUMBNAIL_DIM) {
      // Taking the smaller ratio keeps the aspect ratio: 512x128 gives ratios of 0.5 and 2, so the
      // thumbnail is 256x64.
      float scaleW = MAX_THUMBNAIL_DIM / width, scaleH = MAX_THUMBNAIL_DIM / height;
      float scaleFactor = (scaleW < scaleH) ? scaleW : scaleH;
      // At least one pixel a side, so a 300x1 image gives 256x1.
      this.thumbnail = Bitmap.createScaledBitmap(this.thumbnail, Math.max(1, (int)(width * scaleFactor)), Math.max(1, (int)(height * scaleFactor)), false);
    }
  }
}
