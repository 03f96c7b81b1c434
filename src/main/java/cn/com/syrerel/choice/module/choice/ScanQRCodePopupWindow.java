/*
 * Shows a full-screen, centred popup with a QR code image loaded from a URL, plus actions to save
 * that image, copy a WeChat ID to the clipboard, or close. Everything is static: showQRCode stores
 * the activity, the image view and the popup in fields that the single shared click listener and
 * the dismiss helpers then read. The fields are released when the inflated view detaches from its
 * window, so they live exactly as long as the popup's view stays attached. Whether a tap outside
 * the popup closes it depends on a flag passed to showQRCode.
 */
package cn.com.syrerel.choice.module.choice;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.utils.SavePicUtils;
import cn.com.syrerel.choice.utils.ScreenShotUtil;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.utils.UniversalImageLoadTool;

import java.io.File;

/**
 * 扫描二维码的PopupWindow所在View
 */
public class ScanQRCodePopupWindow {
    private static View view;
    private static PopupWindow pw_qrCode;
    private static Activity mActivity;
    private static String mQRCodeUrl;
    private static String mWXContent;

    private static ImageView iv_qrcode;

    /**
     * One listener serves every clickable view and tells them apart by view id. Both the
     * background and the close icon just close the popup.
     */
    private static View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llayout_bg:
                    dismissPopupWindow();
                    break;
                case R.id.iv_close:
                    dismissPopupWindow();
                    break;
                case R.id.tv_saveQRCode:

                    // Captures the image view as currently drawn into a cache file. If the capture
                    // returns null, the method returns early: the popup stays open and no toast is
                    // shown.
                    String imageUrl = ScreenShotUtil.getBitmapCachePath(mActivity, Env.focusShotFile);
                    if (ScreenShotUtil.shootView(iv_qrcode, new File(imageUrl)) == null) {
                        return;
                    }
                    SavePicUtils.savePic(mActivity, imageUrl);
                    ToastUtils.showShort(mActivity, "保存成功");
                    dismissPopupWindow();
                    break;
                case R.id.tv_copyWX:
                    ClipboardManager clipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies only a non-empty WeChat ID, but the popup closes in either case.
                    if (!TextUtils.isEmpty(mWXContent)) {
                        clipboardManager.setText(mWXContent);
                        ToastUtils.showShort(mActivity, "已复制");

                    }
                    dismissPopupWindow();

                    break;
            }
        }
    };

    /**
     * 提供调用方法
     *
     * @param activity2Context           context
     * @param qrCodeUrl                  二维码图片的URL
     * @param wxContent                  要复制的微信号
     * @param isClickOutside2Dismiss     点击窗口外，窗口是否消失
     */
    public static void showQRCode(Activity activity2Context, String qrCodeUrl, String wxContent, boolean isClickOutside2Dismiss) {
        mActivity = activity2Context;
        mQRCodeUrl = qrCodeUrl;
        mWXContent = wxContent;
        view = LayoutInflater.from(mActivity).inflate(R.layout.pw_qrcode, null);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // References are released only if the detached view is still the current one. If
                // showQRCode has inflated a newer view in the meantime, the older popup's detach
                // leaves the new references alone.
                if (v == view) {
                    releaseReferences();
                }
            }
        });
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        iv_qrcode = (ImageView) view.findViewById(R.id.iv_qrcode);
        TextView tv_saveQRCode = (TextView) view.findViewById(R.id.tv_saveQRCode);
        TextView tv_copyWX = (TextView) view.findViewById(R.id.tv_copyWX);
        LinearLayout llayout_bg = (LinearLayout) view.findViewById(R.id.llayout_bg);
        RelativeLayout rllayout_content = (RelativeLayout) view.findViewById(R.id.rllayout_content);

        tv_saveQRCode.setOnClickListener(listener);
        tv_copyWX.setOnClickListener(listener);
        iv_close.setOnClickListener(listener);
        llayout_bg.setOnClickListener(listener);
        // The content area gets the listener so that it takes taps itself instead of letting them
        // reach the background. Its id has no case in the switch, so those taps do nothing.
        rllayout_content.setOnClickListener(listener);
        UniversalImageLoadTool.disPlay(qrCodeUrl, iv_qrcode);

        // The window covers the whole screen; the background layout fills the area around the
        // content and closes the popup when tapped.
        pw_qrCode = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initPopupWindow(isClickOutside2Dismiss);
    }

    /**
     * 初始化PopupWindow
     *
     * @param isClickOutsideDismiss
     */
    private static void initPopupWindow(boolean isClickOutsideDismiss) {
        pw_qrCode.setTouchable(true);
        pw_qrCode.setOutsideTouchable(true); // 设置是否可以外部点击,是否可以响应外面的触摸事件
        pw_qrCode.setFocusable(true); // 设置弹出窗体可获取焦点
        // The background and dismiss listener are set only when outside taps should close the
        // popup. Without a background, outside touches do not close it on older Android versions.
        if (isClickOutsideDismiss) { // 如果是点击于窗体外部实现窗口消失，就要给窗口设置背景
            pw_qrCode.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), (Bitmap) null));
            pw_qrCode.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // By the time this runs the popup is no longer showing, so dismissPopupWindow
                    // does nothing here. Clearing the fields is left to the detach listener.
                    dismissPopupWindow();
                }
            });
        }
        pw_qrCode.setAnimationStyle(R.style.QrCode_Dialog); //设置显示及消失动画
        pw_qrCode.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 设置父布局背景亮度
     *
     * @param alpha
     */
    private static void setParentViewAlpha(float alpha) {
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        params.alpha = alpha;// 0.0-1.0 由暗到明
        mActivity.getWindow().setAttributes(params);
    }

    /**
     * 关闭弹窗
     */
    private static void dismissPopupWindow() {
        // pw_qrCode is cleared only when a showing popup is dismissed here. The other fields are
        // cleared by releaseReferences when the view detaches.
        if (pw_qrCode != null && pw_qrCode.isShowing()) {
            pw_qrCode.dismiss();
            pw_qrCode = null;
        }
    }

    /**
     * Releases the static references to the view, the popup and the activity once the popup's view
     * leaves its window.
     */
    private static void releaseReferences() {
        view = null;
        iv_qrcode = null;
        pw_qrCode = null;
        mActivity = null;
    }
}
