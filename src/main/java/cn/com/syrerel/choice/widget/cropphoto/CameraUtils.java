/*
 * Starts the system camera or an image picker for a result. The caller's onActivityResult receives
 * the outcome under the given request code.
 */
package cn.com.syrerel.choice.widget.cropphoto;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 调用系统相机拍照、从系统相册选图
 */
public class CameraUtils {

    /**
     * 拍照，照片保存到uri，结果在onActivityResult的requestCode里返回
     */
    public static void startCamera(Activity activity, int requestCode, Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full photo to uri. The write-grant flag lets it
        // write to a content Uri owned by this app.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 从相册选一张图片，图片uri在返回的data.getData()里
     */
    public static void getLocalImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // ACTION_PICK on the gallery is preferred. When no app handles it, GET_CONTENT with
        // CATEGORY_OPENABLE asks for an image that can be opened as a stream.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            // 没有相册应用时用文件选择
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
