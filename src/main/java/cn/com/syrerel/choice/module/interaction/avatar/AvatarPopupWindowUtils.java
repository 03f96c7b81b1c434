/*
 * Shows a bottom sheet with three choices (take a photo, pick from the album, or cancel) and dims
 * the host window while it is open. The show method stores the context in a static field, which
 * the click listener and alpha helper later cast to Activity, so the context passed in must be an
 * Activity. Every tap goes to one shared listener, which launches the camera or gallery through
 * the crop-photo helpers and then dismisses the sheet. The sheet's dismiss listener restores full
 * window alpha. Only one window is tracked; each show call replaces the stored one.
 */
package cn.com.syrerel.choice.module.interaction.avatar;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.widget.cropphoto.CameraUtils;
import cn.com.syrerel.choice.widget.cropphoto.CropPhotoUtils;

/**
 * Avatar PopupWindowUtils
 */
public class AvatarPopupWindowUtils {

    /**
     * Set on every show call and read later by the click listener and setParentAlpha, so it always
     * holds the last caller's context.
     */
    private static Context mContext;
    private static PopupWindow pw;
    private static final int PERMISSION_REQUEST_CODE_FOR_CAMERA = 1;

    public static void showAvatarPopupWindow(Context context, View anchor) {
        mContext = context;
        View view = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.pw_avatar, null);
        TextView tv_takePhoto = (TextView) view.findViewById(R.id.tv_takePhoto);
        TextView tv_fromAlbum = (TextView) view.findViewById(R.id.tv_fromAlbum);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

        tv_takePhoto.setOnClickListener(listener);
        tv_fromAlbum.setOnClickListener(listener);
        tv_cancel.setOnClickListener(listener);

        pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Dims the host window to half opacity before the sheet appears; the dismiss listener
        // restores 1.0, so any dismissal undoes it.
        setParentAlpha(0.5f);

        pw.setFocusable(true);

        // An empty drawable still gives the window a background, which PopupWindow needs before
        // back presses and outside touches can close it.
        pw.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));

        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setParentAlpha(1.0f);
            }
        });

        pw.setAnimationStyle(R.style.FROM_BOTTOM_IN); // 有动画效果
        // Placed at the bottom of the window that holds anchor, with no offset.
        pw.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Does nothing when no window exists or it is already hidden; clearing pw after dismissing
     * makes repeated calls no-ops until the next show.
     */
    private static void dismissPopupWindow() {
        if (null != pw && pw.isShowing()) {
            pw.dismiss();
            pw = null;
        }
    }

    /**
     * Throws ClassCastException unless mContext is an Activity.
     */
    private static void setParentAlpha(float alpha) {
        WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
        params.alpha = alpha;
        ((Activity) mContext).getWindow().setAttributes(params);
    }

    private static View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_takePhoto:
                    PackageManager pkm = mContext.getPackageManager();
                    // Storage and camera permissions are checked. When either is missing, camera and storage
                    // are both requested under code 1, and no photo is taken on this tap.
                    boolean hasPermission = pkm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED
                            && pkm.checkPermission(Manifest.permission.CAMERA, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
                    // 照相
                    if (hasPermission) {
                        // Every capture passes the same fixed name "original_avatar" with the
                        // Env.userAvatar directory when building the output Uri.
                        Uri fileUri = CropPhotoUtils.getOutputMediaFileUri(Env.userAvatar, "original_avatar");
                        CameraUtils.startCamera((Activity) mContext, CropPhotoUtils.PHTOTO_REQUEST_TAKEPHOTO, fileUri);
                    } else {
                        // 请求摄像机权限
                        ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_FOR_CAMERA);
                    }
                    // Runs in both branches, so the sheet closes even when only a permission
                    // request was made.
                    dismissPopupWindow();
                    break;
                case R.id.tv_fromAlbum:
                    // 相册
                    CameraUtils.getLocalImage((Activity) mContext, CropPhotoUtils.PHOTO_REQUEST_GALLERY);
                    dismissPopupWindow();
                    break;
                case R.id.tv_cancel:
                    dismissPopupWindow();
                    break;
                default:
                    break;
            }
        }
    };
}
