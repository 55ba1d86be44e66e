/*
 * Small static helpers for bitmaps and external storage state.
 */
package com.valravia.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

/**
 * @description 图片工具
 */
public class ImageTools {

    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        // The drawable takes its target density from the system Resources.
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /** SD卡是否已挂载 */
    public static boolean checkSDCardAvailable() {
        // Exact match against MEDIA_MOUNTED, so a read-only mount counts as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /** 缩放图片到指定宽高（px） */
    public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
        // The casts truncate, so 99.9 becomes 99. filter=true smooths the scaled pixels.
        return Bitmap.createScaledBitmap(bitmap, (int) newWidth, (int) newHeight, true);
    }
}
