/*
 * Shows a full-screen popup of share targets and passes the chosen target to the MFSnsShare SDK.
 * The constructor copies a ShareEntity into an MFSnsShareContent, inflates view_share, looks up
 * its views and wires the listeners, all before show() is called. Tapping a target logs an event
 * through Mofang, stores the platform and calls share(), which starts the SDK only when the
 * content has both a description and a URL. The goShare flag records that a share started.
 * Cancelling or dismissing sets the host window's alpha back to 1.
 */
package cn.com.syrerel.choice.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.model.ShareEntity;
import cn.com.syrerel.choice.utils.Logs;
import cn.com.syrerel.choice.utils.TextUtils;

import com.imofan.android.basic.Mofang;
import com.imofan.android.develop.sns.MFSnsShare;
import com.imofan.android.develop.sns.MFSnsShareContent;
import com.imofan.android.develop.sns.MFSnsShareListener;

public class ShareDialog extends PopupWindow implements View.OnClickListener {
    private static final String TAG = "ShareDialog";
    private View v_empty;
    private ImageView img_sina;
    private ImageView img_qq;
    private ImageView img_weixin;
    private ImageView img_weixinquan;
    private TextView txt_cancle;

    private View layout;

    private Context context;
    private View parent;
    private ShareEntity shareEntity;

    /**
     * Stays null when no ShareEntity is given, and share() then does nothing.
     */
    private MFSnsShareContent shareContent = null;
    private MFSnsShare mfShare = null;
    /**
     * Default target, used when share() is reached from a click that did not set a platform.
     */
    private int platform = MFSnsShare.SHARE_WECHAT;

    private RelativeLayout rel;
    /**
     * Set to true when share() hands content to the SDK and reset to false by cancle();
     * getShareStatues() reads it.
     */
    private boolean goShare = false;

    /**
     * Keeps callers on the constructor that supplies a context and a parent view.
     */
    private ShareDialog() {
    }

    public ShareDialog(Context context, View parent, ShareEntity shareEntity) {
        // Setup runs only when both context and parent are non-null; otherwise no content view is
        // set and the view fields stay null.
        if (context != null && parent != null) {
            this.context = context;
            this.parent = parent;
            this.shareEntity = shareEntity;
            initShareContent();
            layout = LayoutInflater.from(context).inflate(R.layout.view_share, null);
            this.setContentView(layout);
            this.setWidth(LayoutParams.MATCH_PARENT);
            this.setHeight(LayoutParams.MATCH_PARENT);
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            // A translucent dark fill behind the panel; because width and height are MATCH_PARENT
            // it covers the whole screen.
            ColorDrawable dw = new ColorDrawable(Color.parseColor("#7b000000"));
            this.setBackgroundDrawable(dw);
            // Applies the focusable and outside-touchable settings made above to the popup.
            this.update();
            findViewByIds();
            setListener();
        }

    }

    private void initShareContent() {
        mfShare = new MFSnsShare();
        if (shareEntity != null) {
            shareContent = new MFSnsShareContent();
            // An empty or missing title is replaced by two spaces, so the content always has a
            // non-empty title.
            if (!TextUtils.isEmpty(shareEntity.getTitle())) {
                shareContent.setTitle(shareEntity.getTitle());
            } else {
                shareContent.setTitle("  ");
            }
            if (!TextUtils.isEmpty(shareEntity.getShareMessage())) {
                // The same message fills both description and content; share() later requires the
                // description to be non-empty.
                shareContent.setDescription(shareEntity.getShareMessage());
                shareContent.setContent(shareEntity.getShareMessage());
            }
            if (!TextUtils.isEmpty(shareEntity.getShareImgUrl())) {
                // The image URL is also used as the link and wap URL, so an entity without an
                // image URL gets no URL and share() will skip it.
                shareContent.setImage(shareEntity.getShareImgUrl());
                shareContent.setUrl(shareEntity.getShareImgUrl());
                shareContent.setWapUrl(shareEntity.getShareImgUrl());
            }
        }
    }

    private void findViewByIds() {
        v_empty = layout.findViewById(R.id.v_empty);
        img_sina = (ImageView) layout.findViewById(R.id.img_sina);
        img_qq = (ImageView) layout.findViewById(R.id.img_qq);
        img_weixin = (ImageView) layout.findViewById(R.id.img_weixin);
        img_weixinquan = (ImageView) layout.findViewById(R.id.img_weixinquan);
        txt_cancle = (TextView) layout.findViewById(R.id.txt_cancle);
        rel = (RelativeLayout) layout.findViewById(R.id.rel);
    }

    public void show() {
        //有导航栏时内容可能被挡住，主动填充导航栏高度（只填充一次）
        if (Build.VERSION.SDK_INT >= 14) {
            if (checkDeviceHasNavigationBar(context)) {
                View content = getContentView();
                // The "true" tag marks content that already has a spacer, so showing the same
                // popup again does not add a second one.
                if ( null == content.getTag() ||  !content.getTag().equals("true") ){
                    LinearLayout ll = (LinearLayout) content.findViewById(R.id.popu_ll);
                    ImageView view = new ImageView(context);
                    Resources resources = context.getResources();
                    // Looks up the framework's navigation bar height dimen; the spacer ImageView
                    // is given that height so the panel sits above the bar.
                    int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                    int height = resources.getDimensionPixelSize(resourceId);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
                    view.setLayoutParams(lp);
                    ll.addView(view);
                    content.setTag("true");
                }
            }
        }
        // Anchored to the Activity's decor view at the bottom; the context must be an Activity or
        // this cast throws.
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    //检查屏幕是否有物理按键（有物理按键就返回false）
    public static boolean checkDeviceHasNavigationBar(Context activity) {
        //通过判断设备是否有返回键、菜单键(不是虚拟键,是手机屏幕外的按键)来确定是否有navigation bar
        boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        // Together with hasMenuKey, used as a proxy: a device with neither key is assumed to draw
        // an on-screen navigation bar.
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // For example, a device with a hardware back key returns false even without a menu key.
        if(!hasMenuKey && !hasBackKey){
            // 这个设备有一个导航栏
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the popup is not showing; otherwise it resets goShare and the window
     * alpha, then dismisses.
     */
    public void cancle() {
        if (this.isShowing()) {
            goShare = false;
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            params.alpha = 1f;
            ((Activity) context).getWindow().setAttributes(params);
            this.dismiss();
        }
    }

    private void setListener() {
        v_empty.setOnClickListener(this);
        img_sina.setOnClickListener(this);
        img_qq.setOnClickListener(this);
        img_weixin.setOnClickListener(this);
        img_weixinquan.setOnClickListener(this);
        txt_cancle.setOnClickListener(this);
        rel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A negative y means the touch landed above rel's top edge, which closes the
                // popup; returning false lets the touch continue to other handlers.
                if (event.getY() < 0.0f) {
                    dismiss();
                }
                return false;
            }
        });
        // Runs on every dismissal, whether from cancle(), an outside touch or the back key, so the
        // window alpha always returns to 1.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setParentViewAlpha(1.0f);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The cancel cases return early. Each target case sets platform and falls through to
        // share(); any other id reaches share() with the previous platform.
        switch (v.getId()) {
            case R.id.v_empty:
            case R.id.txt_cancle:
                cancle();
                return;

            case R.id.img_sina:
                // Records the chosen target as a Mofang "share" event before the share itself.
                Mofang.onEvent(context, "share", "新浪微博");
                platform = MFSnsShare.SHARE_SINA;
                break;

            case R.id.img_qq:
                Mofang.onEvent(context, "share", "qq好友");
                platform = MFSnsShare.SHARE_TENCENT;
                break;
            case R.id.img_weixin:
                Mofang.onEvent(context, "share", "微信好友");
                platform = MFSnsShare.SHARE_WECHAT;
                break;

            case R.id.img_weixinquan:
                Mofang.onEvent(context, "share", "朋友圈");
                platform = MFSnsShare.SHARE_WECHAT_FRIEND;
                break;
            default:
                break;
        }
        share();

    }

    /**
     * True from the moment share() hands off to the SDK until cancle() runs.
     */
    public boolean getShareStatues() {
        return goShare;
    }

    private void share() {
        // Content missing a description or URL starts nothing and leaves goShare unchanged; e.g. a
        // message of "hi" with no image URL gives a null URL, so nothing is shared.
        if (shareEntity == null || shareContent == null || shareContent.getDescription() == null || shareContent.getDescription().equals("") ||
                shareContent.getUrl() == null || shareContent.getUrl().equals("")) {

        } else {
            // Set before the SDK call, so it reads true even if the share later fails.
            goShare = true;
            // Each callback only logs; no result is passed back to the caller of this popup.
            mfShare.share(context, platform, shareContent, new MFSnsShareListener() {

                @Override
                public void onSucceeded(Context context) {
                    super.onSucceeded(context);
                    Logs.i(TAG, "onSucceeded");
                }

                @Override
                public void onWeiXinNoSupported(Context context, boolean bWeiXinNoInstalled) {
                    super.onWeiXinNoSupported(context, bWeiXinNoInstalled);
                    Logs.i(TAG, "onWeiXinNoSupported");
                }

                @Override
                public void onWeiXinFriendsSucceeded(Context context) {
                    super.onWeiXinFriendsSucceeded(context);
                    Logs.i(TAG, "onWeiXinFriendsSucceeded");
                }

                @Override
                public void onWeiXinSucceeded(Context context) {
                    super.onWeiXinSucceeded(context);
                    Logs.i(TAG, "onWeiXinSucceeded");
                }

                @Override
                public void onSinaSucceeded(Context context) {
                    super.onSinaSucceeded(context);
                    Logs.i(TAG, "onSinaSucceeded");
                }

                @Override
                public void onTencentQQSucceeded(Context context, Object response) {
                    super.onTencentQQSucceeded(context, response);
                    Logs.i(TAG, "onTencentQQSucceeded");
                }

                @Override
                public void onTencentQzoneSucceeded(Context context) {
                    super.onTencentQzoneSucceeded(context);
                    Logs.i(TAG, "onTencentQzoneSucceeded");
                }

                @Override
                public void onFailed(Context context, String type) {
                    // Unlike the success callbacks, the failure callbacks do not call super.
                    Logs.i(TAG, "onFailed");
                }

                @Override
                public void onTencentFailed(Context context, Object error) {
                    Logs.i(TAG, "onTencentFailed");
                }

            });
        }

    }

    //window透明
    private void setParentViewAlpha(float a) {
        // Changes the alpha of the whole host Activity window, not just the parent view.
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = a;
        ((Activity) context).getWindow().setAttributes(params);
    }
}
