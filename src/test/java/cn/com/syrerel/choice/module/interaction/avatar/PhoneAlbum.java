package cn.com.syrerel.choice.module.interaction.avatar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Test helper: photos in the phone's album. They go in the MediaStore way (insert a row into
 * Robolectric's media provider, then write the JPEG to the file the row names), so
 * AlbumHelper finds them as it finds a camera's photos.
 */
public final class PhoneAlbum {

    private PhoneAlbum() {
    }

    /** Adds count JPEG photos under DCIM/{folder}/; returns their file paths. */
    public static List<String> addPhotos(Context context, String folder, int count) throws Exception {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + folder + "_" + i + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/" + folder + "/");
            // The media provider keys a bucket by its folder.
            values.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(("DCIM/" + folder).hashCode()));
            values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000 + i);
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            String path;
            try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                    null, null, null)) {
                c.moveToFirst();
                path = c.getString(0);
            }
            // The file the row stands for (the provider's output stream would open the same one).
            File file = new File(path);
            file.getParentFile().mkdirs();
            BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(new Color(60 * i % 255, 120, 200));
            g.fillRect(0, 0, 80, 60);
            g.dispose();
            ImageIO.write(image, "jpg", file);
            paths.add(path);
        }
        return paths;
    }
}
