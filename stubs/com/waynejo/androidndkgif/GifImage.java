// Stand-in for the native GIF codec com.waynejo.androidndkgif (not served): one decoded frame. See README.
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

public class GifImage {
    public Bitmap bitmap;
    public int delayMs;

    public GifImage(Bitmap bitmap, int delayMs) {
        this.bitmap = bitmap;
        this.delayMs = delayMs;
    }
}
