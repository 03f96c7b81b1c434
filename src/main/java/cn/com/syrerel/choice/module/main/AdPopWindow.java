/*
 * Full-screen ad overlay added directly through the WindowManager rather than through an activity
 * window. The constructor takes the image bytes from either a CMS ad entity or a start page.
 * buildView creates the layout params, inflates the overlay and wires the clicks; show adds it and
 * starts a countdown once, on the first layout pass. The countdown's end, the skip label and an
 * image click all finish in close, which clears pending ticks and removes the view; an image click
 * first opens a detail target chosen from the ad data.
 */
package cn.com.syrerel.choice.module.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.choice.ChoiceApp;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.model.MainadEntity;
import cn.com.syrerel.choice.model.StartPage;
import cn.com.syrerel.choice.module.choice.ArticleActivity;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.module.interaction.InteractionDetailActivity;
import cn.com.syrerel.choice.utils.AdUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.utils.URIUtils;
import cn.com.syrerel.choice.widget.webView.FullScreenAdActivity;

import java.io.InputStream;

/**
 * 广告弹出页
 */
public class AdPopWindow implements View.OnClickListener {

    private MainadEntity mainadEntity;
    private TextView tv_skipAdvertisement,tv_ad;
    private ImageView iv_advertisement;
    private InputStream imgInputStream;
    private RelativeLayout rlayout_parent;
    private Activity activity;
    /**
     * Seconds the overlay stays before closing itself; the CMS ad's age string overrides it, and
     * the runnable decrements it once per tick.
     */
    private int adStay = 3;
    private int delay = 0;
    private View mView;
    private WindowManager wm;
    private WindowManager.LayoutParams para;
    private StartPage startPage;
    private boolean isCmsAd = false;
    /**
     * Any user click sets isCancle, which keeps a later layout pass from starting the countdown;
     * isRunning makes the countdown start only once per overlay.
     */
    private boolean isCancle = false;
    private boolean isRunning = false;

    public AdPopWindow(MainadEntity mainadEntity,StartPage startPage,boolean isCmsAd){
        this.isCmsAd = isCmsAd;
        // The CMS branch needs both the flag and a non-null entity; otherwise a non-null startPage
        // supplies the image, and with neither there is no image stream and no bitmap is set.
        if(isCmsAd && mainadEntity != null){
            this.mainadEntity = mainadEntity;
            imgInputStream = AdUtils.byte2InputStream(mainadEntity.getImgBytes());
            if(!TextUtils.isEmpty(mainadEntity.getAge())){
                // Integer.valueOf throws NumberFormatException for a non-numeric age, and the
                // exception leaves the constructor.
                adStay = Integer.valueOf(mainadEntity.getAge());
            }
        }else if(startPage != null){
            this.startPage = startPage;
            imgInputStream = AdUtils.byte2InputStream(startPage.getImgBytes());
        }
    }

    /**
     * Must run before show, which does nothing while wm, mView or para are null; the view is
     * inflated from the application context, and the passed activity is kept only for starting
     * screens from clicks.
     */
    public AdPopWindow buildView(Activity activity){
        this.activity = activity;
        wm = (WindowManager) ChoiceApp.mAppContext
                .getSystemService(Context.WINDOW_SERVICE);
        para  = new WindowManager.LayoutParams();
        para.flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        // API 19 gets a toast window type; every other level uses a system alert window type.
        if(android.os.Build.VERSION.SDK_INT==19){
            para.type = WindowManager.LayoutParams.TYPE_TOAST;
        }else{
            para.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        para.format = PixelFormat.RGBA_8888;

        mView = LayoutInflater.from(ChoiceApp.mAppContext).inflate(
                R.layout.activity_advertised, null);
        initViews(mView);
        bindListener();
        return this;
    }

    public void show(){
        if(wm != null && mView != null && para != null) {
            wm.addView(mView,para);
            // Global layout fires on every layout pass, so the flags below start the countdown at
            // most once and never after a click.
            mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if(!isCancle && !isRunning) {
                        isRunning = true;
                        handler.postDelayed(runnable, 0);
                    }
                }
            });
        }
    }

    Handler handler = new Handler();
    Runnable runnable = new Runnable(){
        @Override
        public void run() {
            if(!tv_skipAdvertisement.isShown()){
                tv_skipAdvertisement.setVisibility(View.VISIBLE);
            }
            // Post-decrement: with adStay 3, the ticks at 0, 1 and 2 seconds keep the overlay and
            // repost; the tick at 3 s sees 0 and runs close, leaving adStay at -1.
            if(adStay -- > 0){
                tv_skipAdvertisement.setText("跳过");
                handler.postDelayed(this,1000);
            }else{
                close();
            }
        }
    };

    private void initViews(View mView) {
        rlayout_parent = (RelativeLayout) mView.findViewById(R.id.rlayout_parent);
        iv_advertisement = (ImageView) mView.findViewById(R.id.iv_advertisement);
        tv_skipAdvertisement = (TextView) mView.findViewById(R.id.tv_skipAdvertisement);
        tv_skipAdvertisement.setVisibility(View.GONE);
        tv_ad = (TextView) mView.findViewById(R.id.tv_ad);
        if(isCmsAd){
            tv_ad.setVisibility(View.VISIBLE);
        }else{
            tv_ad.setVisibility(View.GONE);
        }

        // The stream is decoded once here; only a successful decode sets the image and shows the
        // parent layout, otherwise that layout's visibility stays as inflated.
        if(imgInputStream != null ) {
            Bitmap bitmap = BitmapFactory.decodeStream(imgInputStream);
            if (bitmap != null) {
                iv_advertisement.setImageBitmap(bitmap);
                rlayout_parent.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindListener() {
        iv_advertisement.setOnClickListener(this);
        tv_skipAdvertisement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_advertisement://图片广告 点击进入详情
                jumpDetail();
                isCancle = true;
                // A separate local Handler delays close by 1 s after the detail screen is started.
                // close's removeCallbacksAndMessages targets the field handler, so it does not
                // cancel this post; if the countdown closes first, this later call finds mView
                // null and does nothing.
                Handler handler= new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                },1000);
                break;

            case R.id.tv_skipAdvertisement:
                isCancle = true;
                close();
                break;
        }
    }

    private void jumpDetail() {
        if(isCmsAd && mainadEntity != null){
            tv_ad.setVisibility(View.VISIBLE);
            // CMS clicks act only when a target URI exists; each counter URI is hit asynchronously
            // unless it is null, empty or the literal text "null", and then the target URI is
            // dispatched.
            if(!TextUtils.isEmpty(mainadEntity.getTo_uri())){
                String ccUri = mainadEntity.getCc_uri();
                if ((ccUri != null) && !("".equals(ccUri)) && !("null".equals(ccUri))) {
                    AdUtils.incCounterAsyn(ccUri);
                }
                String cc3dUri = mainadEntity.getCc3d_uri();
                if ((cc3dUri != null) && !("".equals(cc3dUri)) && !("null".equals(cc3dUri))) {
                    AdUtils.incCounterAsyn(cc3dUri);
                }

                URIUtils.dispatchByUrl(activity,null,mainadEntity.getTo_uri());
            }
        }else{
            tv_ad.setVisibility(View.GONE);
            // This branch reads startPage directly, so it relies on the constructor having taken
            // the startPage path.
            String url = startPage.getSchemeUrl();
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("pcladybrowser://")) {
                    String pre = "pcladybrowser://commonWebView/";
                    // The character right after the prefix is the tag, and everything past the
                    // next character is the id: for the prefix followed by "2/15", tag is 2 and id
                    // is 15. A non-numeric tag or id throws NumberFormatException.
                    int tag = Integer.parseInt(url.substring(pre.length(),
                            pre.length() + 1));
                    int id = Integer.parseInt(url.substring(pre.length() + 2));
                    // Tag 0 opens an article by int articleID; tags 2 to 7 open the interaction
                    // detail with the id as a string, tag 2 mapping to type 1, tag 3 to type 2,
                    // and tags 4 to 7 to the same number; tag 1 or any other value starts nothing.
                    if (tag == 0) {// 0新闻详情
                        Bundle bundle = new Bundle();
                        bundle.putInt("articleID", id);
                        IntentUtils.startActivity(activity, ArticleActivity.class,
                                bundle);
                    } else if (tag == 2) {
                        Bundle bundle = new Bundle();
                        bundle.putString("activityID", String.valueOf(id));
                        bundle.putInt("type", 1);
                        IntentUtils.startActivity(activity, InteractionDetailActivity.class,
                                bundle);
                    } else if (tag == 3) {
                        Bundle bundle = new Bundle();
                        bundle.putString("activityID", String.valueOf(id));
                        bundle.putInt("type", 2);
                        IntentUtils.startActivity(activity, InteractionDetailActivity.class,
                                bundle);
                    } else if (tag == 4) {
                        Bundle bundle = new Bundle();
                        bundle.putString("activityID", String.valueOf(id));
                        bundle.putInt("type", 4);
                        IntentUtils.startActivity(activity, InteractionDetailActivity.class,
                                bundle);
                    } else if (tag == 5) {
                        Bundle bundle = new Bundle();
                        bundle.putString("activityID", String.valueOf(id));
                        bundle.putInt("type", 5);
                        IntentUtils.startActivity(activity, InteractionDetailActivity.class,
                                bundle);
                    } else if (tag == 6) {
                        Bundle bundle = new Bundle();
                        bundle.putString("activityID", String.valueOf(id));
                        bundle.putInt("type", 6);
                        IntentUtils.startActivity(activity, InteractionDetailActivity.class,
                                bundle);
                    }else if (tag ==7) {
                        Bundle bundle = new Bundle();
                        bundle.putString("activityID", String.valueOf(id));
                        bundle.putInt("type", 7);
                        IntentUtils.startActivity(activity, InteractionDetailActivity.class,
                                bundle);
                    }
                } else {
                    // Any URL without the custom scheme prefix is handed whole to the full-screen
                    // web ad screen.
                    Bundle bundleUrl = new Bundle();
                    bundleUrl.putString("url", url);
                    IntentUtils.startActivity(activity, FullScreenAdActivity.class, bundleUrl);
                }
            }
        }

        // Runs on every image click, whichever branch ran and even when no screen was started.
        UploadTaskUtils.uploadClickADTask(activity);
    }

    private void close(){
        if(wm != null && mView != null) {
            // Dropping pending ticks first stops the countdown from calling close again; setting
            // mView to null makes repeated calls skip removeView.
            handler.removeCallbacksAndMessages(null);
            wm.removeView(mView);
            mView = null;
        }
    }
}
