/*
 * Shows a screen for choosing where to share the content passed in the serializable "content"
 * extra, and sends it through the shared MFSnsShare to WeChat friends, WeChat, Sina or QQ when a
 * network is available. The static shareListener is set beforehand through setShareListener; it is
 * passed to every share call and told when this screen resumes or pauses. Tapping the top area or
 * the cancel button, or pressing back, clears the dimmed background and finishes the screen.
 * Activity results are passed to the share object and, when present, to the SSO login so their
 * flows can complete.
 */
package cn.com.syrerel.choice.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.syrerel.choice.R;

import com.imofan.android.develop.sns.MFSnsSSOLogin;
import com.imofan.android.develop.sns.MFSnsShare;
import com.imofan.android.develop.sns.MFSnsShareContent;
import com.imofan.android.develop.sns.MFSnsShareListener;
import com.imofan.android.develop.sns.MFSnsShareService;
import com.imofan.android.develop.sns.MFSnsShareUtil;

/**
 * 选择分享的平台
 */
public class ShareModifyActivity extends Activity {
    private LinearLayout topLayout;
    private Button webChatFriendsBtn;
    private Button webChatBtn;
    private Button sinaBtn;
    private Button QQBtn;
    private Button cancleBtn;

    private MFSnsSSOLogin ssoLogin;
    private MFSnsShare mfSnsShare;
    private MFSnsShareContent contentMessage = null;
    /**
     * Static, so it can be set before the activity starts and stays in place for later instances
     * until replaced; when null, share calls receive null and the lifecycle callbacks are skipped.
     */
    protected static MFSnsShareListener shareListener = null;

    /**
     * 在显示分享选择该页面之前调用
     */
    public static void setShareListener(MFSnsShareListener listener) {
        shareListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = this.getIntent();
        // The caller must supply an MFSnsShareContent under "content", because initView reads its
        // image without a null check.
        contentMessage = (MFSnsShareContent) intent.getSerializableExtra("content");
        setContentView(R.layout.imofan_weibo_select_platform_activity);
        ssoLogin = MFSnsShareService.getSSOLogin();
        mfSnsShare = MFSnsShareService.getMfSnsShare();
        initView();
    }

    private void initView() {
        topLayout = (LinearLayout) findViewById(R.id.imofan_top_layout);
        webChatFriendsBtn = (Button) findViewById(R.id.imofan_share_webchat);
        webChatBtn = (Button) findViewById(R.id.imofan_share_weixin);
        sinaBtn = (Button) findViewById(R.id.imofan_share_sina);
        QQBtn = (Button) findViewById(R.id.imofan_share_qqfriends);
        cancleBtn = (Button) findViewById(R.id.imofan_share_cancle);

        // Only a non-empty image path is handed to MFSnsShareUtil.setImage, which happens once at
        // setup, before any platform is chosen.
        if (!TextUtils.isEmpty(contentMessage.getImage())) {
            MFSnsShareUtil.setImage(ShareModifyActivity.this, contentMessage.getImage());
        }
        topLayout.setOnClickListener(clickListener);
        webChatFriendsBtn.setOnClickListener(clickListener);
        webChatBtn.setOnClickListener(clickListener);
        sinaBtn.setOnClickListener(clickListener);
        QQBtn.setOnClickListener(clickListener);
        cancleBtn.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Views are matched by id, and the top area and the cancel button both close the
            // screen without any network check.
            if (topLayout != null && id == topLayout.getId()) {
                back();
            } else if (cancleBtn != null && id == cancleBtn.getId()) {
                back();
            } else {
                // The network check covers only the four platform buttons; with no network, a
                // short toast is shown and nothing is shared.
                if (NetworkUtils.isNetworkAvailable(ShareModifyActivity.this)) {
                    if (webChatFriendsBtn != null && id == webChatFriendsBtn.getId()) {
                        mfSnsShare.share(ShareModifyActivity.this, MFSnsShare.SHARE_WECHAT_FRIEND, contentMessage,
                                shareListener);
                    } else if (webChatBtn != null && id == webChatBtn.getId()) {
                        mfSnsShare.share(ShareModifyActivity.this, MFSnsShare.SHARE_WECHAT, contentMessage, shareListener);
                    } else if (sinaBtn != null && id == sinaBtn.getId()) {
                        mfSnsShare.share(ShareModifyActivity.this, MFSnsShare.SHARE_SINA, contentMessage, shareListener);
                    } else if (QQBtn != null && id == QQBtn.getId()) {
                        mfSnsShare.share(ShareModifyActivity.this, MFSnsShare.SHARE_TENCENT, contentMessage, shareListener);
                    }
                } else {
                    ToastUtils.showShort(ShareModifyActivity.this, "网络异常，请检查网络设置");
                }

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The translucent dark backdrop is applied 500 ms after each resume, so the screen first
        // appears without it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                topLayout.setBackgroundColor(Color.parseColor("#b0222222"));
            }
        }, 500);
        if (shareListener != null) {
            shareListener.onSelectedResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shareListener != null) {
            shareListener.onSelectedPause(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so that a share or SSO flow started from this screen can finish;
        // ssoLogin is skipped when null.
        mfSnsShare.onActivityResult(requestCode, resultCode, data);
        if (ssoLogin != null) {
            ssoLogin.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // The backdrop is set fully transparent before finishing, which undoes the colour applied
        // in onResume.
        topLayout.setBackgroundColor(Color.parseColor("#00222222"));
        finish();
    }
}
