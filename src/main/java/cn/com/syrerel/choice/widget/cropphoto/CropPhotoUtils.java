/*
 * Static helpers for a camera-and-crop photo flow. getOutputMediaFileUri builds a ".jpg" file Uri
 * inside a directory (creating the directory if needed) and records that directory and name in the
 * shared static fields, which getPhotoFileName and getPhotoFileDir later read back. Call it first,
 * or those getters fall back to "photo.jpg" and null. preCrop derives a "_duplicate" file Uri
 * beside the source image, resolving a content Uri to a path through getUriString when no path is
 * given. The remaining helpers open a stream or Bitmap from a file or content Uri and check
 * whether a byte array is an acceptable size.
 */
package cn.com.syrerel.choice.widget.cropphoto;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * @明细 裁剪工具
 */
public class CropPhotoUtils {
    public static final String CROP_PHOTO_NAME = "name";
    public static final String CROP_PHOTO_DIR_PATH = "path";
    public static final String CROP_DUPLICAITION_COUNT = "duplication";
    
    public static String CROP_RECT_KEY = "crop_rect_key";
    
    public static final String CROP_IMAGE_URI = "crop_image_uri";
    public static final String IMAGE_URI = "image_uri";

    /**
     * Shared by every caller and overwritten on each getOutputMediaFileUri call, so the last call
     * wins.
     */
    public static File dir;
    public static String name;
    
    /**
     * Returns null unless dir is an existing directory. The name is normalised by
     * getCropPhotoFileName, e.g. "a" gives dir/a.jpg. The file itself is not created.
     */
    public static File getCropPhoto(File dir,String name) {
        File file = null;
        if(dir != null && dir.isDirectory()) {
            file = new File(dir.getPath() + File.separator + CropPhotoUtils.getCropPhotoFileName(name));
        }
        return file;
    }
    
    /** 
     * 调用系统照相机待存储图片的文件名称
     * 
     * @return String 文件名称
     */ 
    public static String getPhotoFileName() {
        // ".jpg" is appended unconditionally, e.g. "p" gives "p.jpg" and "p.jpg" gives
        // "p.jpg.jpg". A null or empty name gives "photo.jpg".
        return name != null && !"".equals(name) ? name + ".jpg" : "photo.jpg";
    } 
    
    /**
     * 获取PhotoFile地址
     * @return
     */
    public static File getPhotoFileDir() {
        // Null when nothing was recorded, or when the recorded path is not an existing directory.
        return dir != null && dir.isDirectory() ? dir : null;
    }
    
    
    /** 
     * 创建输出图片文件名称
     * 
     * @return String 文件名称
     */ 
    protected static String getCropPhotoFileName(String name) {
        // The suffix check is case-sensitive. "a.png" is kept as is, while "a.gif" becomes
        // "a.gif.jpg" and "A.JPG" becomes "A.JPG.jpg".
        if(name==null || "".equals(name)){
            name = "crop_photo.jpg";
        }else {
            if(!name.endsWith(".jpg") && !name.endsWith(".png") && !name.endsWith(".jpeg")) {
                name +=".jpg";
            }
        }
        return name;
    } 
    
    /** 
     * 创建保存图片的文件并记录目录与名称
     * 
     * @param dir 文件夹
     * @param name 图片名称
     * @return Uri 图片文件
     */ 
    public static Uri getOutputMediaFileUri(File dir,String name) {
        CropPhotoUtils.dir = dir;
        // The raw name is stored, even if null or empty, so getPhotoFileName then returns
        // "photo.jpg", matching the "photo" fallback used for the file below.
        CropPhotoUtils.name = name;
        return Uri.fromFile(getOutputMediaFile(dir,name != null && !"".equals(name) ? name : "photo"));
    } 
    
    /** 
     * 创建保存图片的文件夹 
     * 
     * @param dir 文件夹
     * @param name 图片名称
     * @return File 图片文件
     */ 
    public static File getOutputMediaFile(File dir,String name) {
        // Returns null for a null dir or when mkdirs fails. ".jpg" is always appended, so "p.jpg"
        // gives "p.jpg.jpg". Only the File object is built; the image file is not created.
        File mediaStorageDir = null;
        if(dir!=null) {
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    Log.e("CropPhotoUtils", "failed to create directory");
                    return null;
                }else{
                    mediaStorageDir = new File(dir.getPath() + File.separator + name +".jpg");
                }
            }else{
                mediaStorageDir = new File(dir.getPath() + File.separator + name + ".jpg");
            }
        }
        return mediaStorageDir;
    }
    
    
    public static void rotateImage(String picPath) {
        try {
            // An IOException from reading or saving the EXIF data is printed and otherwise
            // ignored.
            ExifInterface exifInterface = new ExifInterface(picPath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // 6, 3 and 8 are ExifInterface's ORIENTATION_ROTATE_90, ORIENTATION_ROTATE_180 and
            // ORIENTATION_ROTATE_270. For those values the same orientation is written back and
            // saved to the file.
            if(orientation == 6 || orientation == 3 || orientation == 8) {
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,String.valueOf(orientation));
                exifInterface.saveAttributes();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    
    //===================================图片裁剪==============================================
    /**
     * 裁剪相关的Action与请求码
     */
    public static final String ACTION_CROP_IMAGE ="android.intent.action.CROP_CHOICE";
    public static final int PIC_REQUEST_CROP = 0x00000002;
    public static final int PHTOTO_REQUEST_TAKEPHOTO = 100;
    public static final int PHOTO_REQUEST_GALLERY = 200;

    private static Uri getDuplicateUri(Uri sourceUri,String uriString) {
        // uriString must be a file system path, because ExifInterface opens it directly.
        CropPhotoUtils.rotateImage(uriString);      //纠正图片角度
        // Inserts "_duplicate" before the last "." in the path, e.g. "/sd/p.jpg" becomes "/sd/p_duplicate.jpg". Only a
        // Uri is built; no file is written.
        int dot = uriString.lastIndexOf(".");
        // With no dot in the path, the Uri points at the source path itself.
        String name = dot < 0 ? uriString : uriString.substring(0, dot) + "_duplicate" + uriString.substring(dot);
        File file = new File(name);
        return Uri.fromFile(file);
    }
    
    private static Uri getDuplicateUri(Context context,Uri sourceUri) {
        // Null when the content Uri cannot be resolved to a path.
        String filePath = getUriString(context,sourceUri);
        if (filePath == null) {
            return null;
        }
        return getDuplicateUri(sourceUri,filePath);
    }
    
    public static Uri preCrop(Context context, Uri sourceUri,String filePath) {
        // A given filePath takes precedence, and sourceUri is then not used to find the path.
        Uri uri = null;
        if(filePath == null) {
            uri = getDuplicateUri(context,sourceUri);
        }else {
            uri = getDuplicateUri(sourceUri,filePath);
        }
        return uri;
    }
    
    //==============================InputStream==================================================
    public static InputStream getInputStream(Context context,Uri uri) throws IOException {
        InputStream stream;
        try {
            // A "file" Uri is read straight from its path, and any other scheme goes through the
            // ContentResolver. A FileNotFoundException is caught and yields a null stream instead
            // of being thrown.
            if(uri.getScheme().equals("file")) {
                stream = new FileInputStream(uri.getPath());
            }else {
                stream = context.getContentResolver().openInputStream(uri);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            stream = null;
        }
        return stream;
    }
    
    /**
     * 将Uri转化成Bitmap
     * @param uri
     * @return
     */
    public static Bitmap getBitmap(Context context,Uri uri) {
        Bitmap bitmap = null;
        InputStream stream = null;
        try {
            stream = getInputStream(context, uri);
            // A null stream makes BitmapFactory.decodeStream return null, so missing or
            // undecodable images give a null Bitmap.
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(stream != null) {
                try {
                    // The stream is always closed here, and errors while closing are ignored.
                    stream.close();
                } catch (IOException e) {}
            }
        }
        return bitmap;
    }
    
    /**
     * Uri转化成图片地址
     * @param uri
     * @return
     */
    public static String getUriString(Context context,Uri uri) {
        String path = null;
        if(uri != null) {
            String urlpath = uri.toString();
            if(urlpath.startsWith("file")) {
                path = urlpath.substring(7, urlpath.length());
            }else {
                // The DATA column is read from the first row. Null is returned when that column is
                // absent.
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                try {
                    cursor.moveToFirst();
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    path = column >= 0 ? cursor.getString(column) : null;
                } finally {
                    cursor.close();
                }
            }
        }
        return path;
    }
    
    private static final int MAX_AVATAR_SIZE = 2 * 1024 *1024 ;
    private static final int ONE_K = 1024;
    private static final int ONE_M = 1024 * ONE_K;
    public static boolean datasException(byte[] datas) {
        // True for null, for an empty array, or for more than 2,097,152 bytes. An array of exactly
        // 2 MiB passes.
        return datas == null || datas.length <= 0 || datas.length > MAX_AVATAR_SIZE;
    }
}
