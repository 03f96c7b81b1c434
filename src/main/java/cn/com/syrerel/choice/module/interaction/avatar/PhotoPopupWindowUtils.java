/*
 * Shows a choose-photo sheet with three options (camera capture, picking images through
 * SystemAlbumListActivity, or cancel) over a full-screen translucent overlay, and turns the
 * returned results into lists of image path strings. A show call stores the context, the selection
 * limit and the button views in static fields that the shared click listener, takePhoto and
 * skipToSystemAlbum read later. The context must therefore be an Activity, and only the latest
 * sheet is tracked. Each button closes the sheet before acting. The host Activity must forward its
 * own onActivityResult calls to the static onActivityResult here, which handles album results
 * under code 501 and camera results under the crop helper's take-photo code.
 */
package cn.com.syrerel.choice.module.interaction.avatar;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pc.framwork.utils.app.ScreenUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.utils.AppUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.widget.cropphoto.CameraUtils;
import cn.com.syrerel.choice.widget.cropphoto.CropPhotoUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 新相册弹窗
 */
public class PhotoPopupWindowUtils {

    private static Context mContext;
    private static PopupWindow popupWindow;
    private static TextView tv_takePhoto;
    private static TextView tv_fromAlbum;
    private static TextView tv_cancle;
    private static final int PERMISSION_REQUEST_CODE_FOR_CAMERA = 1;

    /**
     * Copied into the album activity's "limit" extra; the two-argument show overload sets it to 0.
     */
    private static int mLimit = 0;

    public interface onCancelListener {
        void onCancel();
    }

    public interface SelectedImagesListener {
        void onSelectedImages(ArrayList<String> imageList);
    }

    public static void showChoosePopupWindow(Context context, boolean isClickOutsideToDismiss) {
        showChoosePopupWindow(context, isClickOutsideToDismiss, 0);
    }

    /**
     * Stores the context and limit in the statics before building the view; the context must be an
     * Activity because the sheet is shown on its decor view.
     */
    public static void showChoosePopupWindow(Context context, final boolean isClickOutsideToDismiss, int limit) {
        mContext = context;
        mLimit  = limit;
        // 创建一个PopuWidow对象
        View view = View.inflate(context, R.layout.pw_choose, null);
        LinearLayout llayout_bg = (LinearLayout) view.findViewById(R.id.llayout_bg);
        LinearLayout llayout_pw = (LinearLayout) view.findViewById(R.id.llayout_pw);
        LinearLayout.LayoutParams paramsl = (LinearLayout.LayoutParams) llayout_bg.getLayoutParams();
        // The overlay is sized to the full screen so its tint and touch listener cover the area
        // around the sheet.
        paramsl.width = ScreenUtils.getScreenWidth(context);
        paramsl.height = ScreenUtils.getScreenHeight(context);
        llayout_bg.setLayoutParams(paramsl);
        llayout_bg.setBackgroundColor(Color.parseColor("#4D000000"));

        tv_takePhoto = (TextView) view.findViewById(R.id.tv_takePhoto);
        tv_fromAlbum = (TextView) view.findViewById(R.id.tv_fromAlbum);
        tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        View view_line = view.findViewById(R.id.view_line);
        view_line.setBackgroundColor(Color.parseColor("#80ffffff"));
        tv_takePhoto.setOnClickListener(listener);
        tv_fromAlbum.setOnClickListener(listener);
        tv_cancle.setOnClickListener(listener);

        // When outside taps may dismiss, touching the overlay closes the popup and reports a cancel.
        // Returning false leaves the event unconsumed.
        llayout_bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isClickOutsideToDismiss) {
                    closePopupWindow();
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                }
                return false;
            }
        });

        // 设置pop的宽和高
        popupWindow =
                new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置pop是否能够接触焦点
        popupWindow.setTouchable(true);
        // 设置点击pop之外能不能关闭
        popupWindow.setOutsideTouchable(true);
        // 设置pop能够得到焦点

        popupWindow.setFocusable(true);

        // 设置弹入弹出和渐入渐出的window效果
        popupWindow.setAnimationStyle(R.style.FROM_BOTTOM_IN); // 有动画效果

        //设置触摸其他区域可以消耗pop效果
        if (isClickOutsideToDismiss) {
            popupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setParentViewAlpha(1.0f);
                }
            });
        }

        // Only when the manufacturer string is exactly "Meizu" is the sheet's bottom margin set to
        // AppUtils.navigationBarHeight; other devices keep the layout's own margin.
        boolean isMeiZu = Build.MANUFACTURER.equals("Meizu");
        int height = AppUtils.navigationBarHeight;
        if (isMeiZu){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llayout_pw.getLayoutParams();
            params.bottomMargin = height;
            llayout_pw.setLayoutParams(params);
        }

        // 设置pop显示的位置
        popupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 设置屏幕透明度
     *
     * @param alpha
     */
    private static void setParentViewAlpha(float alpha) {
        // Like every use of mContext here, this cast fails unless the context is an Activity; this
        // file only ever passes 1.0f, which restores full opacity.
        WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
        params.alpha = alpha;
        ((Activity) mContext).getWindow().setAttributes(params);
    }

    /**
     * 关闭流弹窗
     */
    private static void closePopupWindow() {
        // A no-op when the window is missing or hidden. Otherwise it dismisses the window, clears
        // the field so repeated calls do nothing, and restores alpha directly, because the dismiss
        // listener exists only in outside-dismiss mode.
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            setParentViewAlpha(1.0f);
        }
    }

    static View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_takePhoto:
                    // Each branch closes the sheet first, so the window is gone before the camera
                    // or album screen starts.
                    closePopupWindow();
                    takePhoto();
                    break;
                case R.id.tv_fromAlbum:
                    closePopupWindow();
                    skipToSystemAlbum();
                    break;
                case R.id.tv_cancle:
                    closePopupWindow();
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Static, so a listener set once stays in effect for later sheets until it is replaced;
     * passing null removes it.
     */
    private static onCancelListener cancelListener = null;

    public static void setCancelListener(onCancelListener cancelListeners) {
        cancelListener = cancelListeners;
    }

    /**
     * 拍照
     */
    private static void takePhoto() {
        /*************************** 兼容6.0权限检测 ***********************************/
        PackageManager pkm = mContext.getPackageManager();
        // Storage and camera permissions are checked. If either is missing, camera and storage are both
        // requested under code 1, and the camera does not start on this tap.
        boolean hasPermission =
                pkm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED
                        && pkm.checkPermission(Manifest.permission.CAMERA, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        // 已经获取到存储权限
        if (hasPermission) {
            // The name is "IMG_" plus a time stamp down to the second, so two captures within the
            // same second get the same name.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmss", Locale.SIMPLIFIED_CHINESE);
            String photoName = "IMG_" + sdf.format(new Date());
            // 拍照,指定照片保存路径
            Uri fileUri = CropPhotoUtils.getOutputMediaFileUri(Env.userAvatar, photoName);

            // 照相
            CameraUtils.startCamera((Activity) mContext, CropPhotoUtils.PHTOTO_REQUEST_TAKEPHOTO, fileUri);
        } else {
            // 请求摄像机权限
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_FOR_CAMERA);
        }
    }

    /**
     * 跳转到系统相册
     */
    private static void skipToSystemAlbum() {
        Bundle bundle = new Bundle();
        bundle.putInt("limit", mLimit);

        // Code 501 must match the check at the top of onActivityResult, which is where the album
        // selection comes back.
        IntentUtils.startActivityForResult(mContext, SystemAlbumListActivity.class, bundle,
                501);

    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, SelectedImagesListener listener) {
        // Album results are forwarded only when the extras say isDone is true, selectedImages is a
        // non-empty list and a listener was given; a cancelled or empty pick triggers no callback.
        if (requestCode == 501) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    boolean isDone = bundle.getBoolean("isDone");

                    if (isDone) {
                        ArrayList<String> images = bundle.getStringArrayList("selectedImages");
                        if ((images != null) && (images.size() > 0) && (null != listener)) {
                            listener.onSelectedImages(images);
                        }
                    }
                }
            }
        } else {
            Activity mContext = (Activity) PhotoPopupWindowUtils.mContext;

            // Any other request code falls through here, but only RESULT_OK with the take-photo
            // code is acted on.
            if (resultCode == Activity.RESULT_OK && requestCode == CropPhotoUtils.PHTOTO_REQUEST_TAKEPHOTO) {
                // 拍照 返回URI
                Uri uri = Uri.fromFile(new File(CropPhotoUtils.getPhotoFileDir().getPath() + File.separator + CropPhotoUtils.getPhotoFileName()));
                // The path comes from CropPhotoUtils' photo directory and photo file name;
                // getUriString turns that Uri into a string, and an empty result means no
                // callback.
                String urlImage = CropPhotoUtils.getUriString(PhotoPopupWindowUtils.mContext, uri);
                if (!TextUtils.isEmpty(urlImage)) {
                    // A camera result reaches the listener as a one-element list, the same type
                    // the album callback uses.
                    ArrayList<String> images = new ArrayList<String>();
                    images.add(urlImage);

                    if (null != listener) {
                        listener.onSelectedImages(images);
                    }
                }
            }
        }

    }
}
