/*
 * Renders a view into a bitmap and saves it as a JPEG. getBitmapCachePath supplies a fixed file
 * name inside a directory. shootView draws the view into that file and returns the bitmap, or null
 * if writing fails. The view must already be laid out.
 */
package cn.com.syrerel.choice.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把View截成图片，用于保存和分享
 */
public class ScreenShotUtil {

    private static final String SHOT_NAME = "screenshot.jpg";

    /**
     * 截图文件路径，目录不存在时创建
     */
    public static String getBitmapCachePath(Context context, File dir) {
        if (!dir.exists()) {
            // The path is returned whether or not mkdirs succeeds; if the directory is still
            // missing, shootView's write fails and it returns null.
            dir.mkdirs();
        }
        return new File(dir, SHOT_NAME).getAbsolutePath();
    }

    /**
     * 把View当前的样子画到Bitmap并以jpg写入file
     */
    public static Bitmap shootView(View view, File file) {
        // A zero width or height, as in a view not yet laid out, makes createBitmap throw.
        // ARGB_8888 uses 4 bytes per pixel: a 1080x1920 view takes 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // jpg has no alpha, so transparent areas are drawn on white.
        canvas.drawColor(0xFFFFFFFF);
        view.draw(canvas);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 90 on the 0–100 JPEG scale; repeated calls overwrite the same file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the drawn bitmap is discarded and null is returned, so callers must check
            // for null.
            return null;
        } finally {
            if (fos != null) {
                try {
                    // Runs in finally, so the stream is closed on both success and failure.
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The returned bitmap is still held in memory and belongs to the caller.
        return bitmap;
    }
}
