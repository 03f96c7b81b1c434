/*
 * Decodes an image file in two passes: the first reads only its size, and the second decodes the
 * pixels at a power-of-two sample size chosen from that size.
 */
package cn.com.syrerel.choice.module.interaction.avatar.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按目标尺寸采样解码图片，避免大图直接载入内存
 */
public class BitmapDecoder {

    /**
     * 解码本地图片，采样率取使宽高都不小于 reqWidth/reqHeight 的最大2的幂
     */
    public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no bitmap is returned. Only outWidth and outHeight are
        // filled in.
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Example: a 4000x3000 image with a request of 1000x750 gives halves of 2000x1500. The
            // sample size goes 1, 2, 4, and it stops at 4 because 375 is below 750, so the result
            // decodes at 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
