/*
 * Builds the main screen: a home view fills the content area and an info-center view sits in a
 * right-side drawer, both created in init and attached to the FrameLayouts bound in findViewById.
 * The drawer callbacks and the onResume/onPause overrides resume or pause the home and info-center
 * views so the visible one is active. On creation the activity registers with EventBus, checks
 * storage and phone-state permissions and starts the push SDK, either directly or once the
 * permission result arrives. Quote events from the bus retarget the choice tab, and camera,
 * gallery and crop results are handed to the info-center view.
 */
package cn.com.syrerel.choice.module.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.ChoiceApp;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.model.MainadEntity;
import cn.com.syrerel.choice.model.StartPage;
import cn.com.syrerel.choice.module.choice.ChoiceView;
import cn.com.syrerel.choice.module.home.HomeView;
import cn.com.syrerel.choice.module.infocenter.InfoCenterView;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.module.main.quote.QuoteResult;
import cn.com.syrerel.choice.service.FreedomIntentService;
import cn.com.syrerel.choice.service.FreedomPushService;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.AdUtils;
import cn.com.syrerel.choice.utils.InitUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.widget.cropphoto.CameraUtils;
import cn.com.syrerel.choice.widget.cropphoto.CropPhotoUtils;

import com.igexin.sdk.PushManager;
import com.imofan.android.basic.MFNetSpeedMonitor;
import com.imofan.android.basic.Mofang;
import com.imofan.android.basic.update.MFUpdateAPKInfo;
import com.imofan.android.basic.update.MFUpdateService;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 功能说明：主界面 使用抽屉DrawerLayout 实现个人中心界面 包含两个内容模块 首页HomeView 个人中心 InfoCenterView.
 */
public class MainActivity extends BaseActivity {

    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press show the toast, since the current time minus 0 exceeds 2000.
     */
    private long exitTime = 0;
    /**
     * Request code for the storage and phone-state request, matched again in
     * onRequestPermissionsResult.
     */
    private final static int REQUEST_PERMISSION = 0;
    private FrameLayout contentLayout;
    private FrameLayout rightLayout;
    private DrawerLayout drawerLayout;
    private HomeView homeView;
    private InfoCenterView centerView;
    /**
     * Filled from the launching intent's "isClose" extra in getBundleData; when true, init opens
     * the drawer.
     */
    private boolean isClose;
    private static String TIME_SET = Intent.ACTION_TIME_CHANGED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mofang.enableCrashCollector(this);
        MFNetSpeedMonitor.setMonitorEnable(true);
        // Lets onEventMainThread receive QuoteResult posts; onDestroy unregisters, so the bus
        // stops delivering to this activity once it is torn down.
        EventBus.getDefault().register(this);
        PackageManager pkgManager = this.getPackageManager();
        // 读写 sd card 权限
        boolean sdCardWritePermission =
                pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this.getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // read phone state 权限
        boolean phoneSatePermission =
                pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, this.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        // When this branch requests permissions, push setup does not happen here but in
        // onRequestPermissionsResult under REQUEST_PERMISSION.
        if (Build.VERSION.SDK_INT >= 23 && (!sdCardWritePermission) || !phoneSatePermission) {
            requestPermission();
        } else {
            // Push setup in three steps: start the push service, register the intent service for
            // its messages, then bind the Mofang device id as the alias.
            PushManager.getInstance().initialize(this.getApplicationContext(), FreedomPushService.class);
            PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), FreedomIntentService.class);
            PushManager.getInstance().bindAlias(getApplicationContext(), Mofang.getDevId(getApplicationContext()));
        }
    }

    /**
     * Requests the storage write and phone state permissions.
     */
    private void requestPermission() {
        // Both permissions go in one request, so the result array holds two entries in this order,
        // which the REQUEST_PERMISSION branch checks by index.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // When every result is granted, code 131 starts the camera writing to a file URI built
        // from Env.userAvatar and "original_avatar", and code 132 opens the gallery picker; these
        // codes then continue into the switch and reach super.
        if (requestCode == 131 && hasAllPermissionsGranted(grantResults)) {
            Uri fileUri = CropPhotoUtils.getOutputMediaFileUri(Env.userAvatar, "original_avatar");
            CameraUtils.startCamera(mActivity, CropPhotoUtils.PHTOTO_REQUEST_TAKEPHOTO, fileUri);
        } else if (requestCode == 132 && hasAllPermissionsGranted(grantResults)){
            CameraUtils.getLocalImage(mActivity, CropPhotoUtils.PHOTO_REQUEST_GALLERY);
        }
        Log.i("xsd", Mofang.getDevId(getApplicationContext()));
        // For REQUEST_PERMISSION both branches set up push the same way, so it starts whether or
        // not the two permissions were granted, and the method returns without calling super.
        switch (requestCode) {
            case REQUEST_PERMISSION:
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    PushManager.getInstance().initialize(this.getApplicationContext(), FreedomPushService.class);
                    PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), FreedomIntentService.class);
                    PushManager.getInstance().bindAlias(getApplicationContext(), Mofang.getDevId(getApplicationContext()));
                } else {
                    PushManager.getInstance().initialize(this.getApplicationContext(), FreedomPushService.class);
                    PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), FreedomIntentService.class);
                    PushManager.getInstance().bindAlias(getApplicationContext(), Mofang.getDevId(getApplicationContext()));
                }
                return;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void getBundleData(Intent intent) {
        if (intent != null) {
            // Defaults to false when the intent lacks the extra.
            isClose = intent.getBooleanExtra("isClose", false);
        }
    }

    // 切换到精选页并定位到引用的日期
    @Subscribe
    @SuppressWarnings("unused")
    public void onEventMainThread(QuoteResult result) {
        // Nothing happens if the home view has no choice view or the result carries no date.
        ChoiceView choiceView = homeView.getChoiceView();
        if (choiceView != null) {
            String currentDate = choiceView.currentDate;
            if (!TextUtils.isEmpty(result.getDate())) {
                // Switches the pager to page 1 and moves the tab indicator to match.
                homeView.contentPager.setCurrentItem(1);
                homeView.tabs.setScrollPosition(0, 1, true);
                choiceView.sevenDateList = result.getSevenDateList();
                choiceView.curIndex = result.getIndex();
                choiceView.subjectText = result.getSubjectText();
                // Count is set two past the quoted index, for example index 3 gives count 5.
                choiceView.count = result.getIndex() + 2;
                choiceView.isFromQuote = true;
                choiceView.temp = true;
                choiceView.times = 0;
                // The date list is replaced only when the quote supplied a non-empty seven-date
                // list; otherwise the existing dates stay.
                if (choiceView.sevenDateList != null && choiceView.sevenDateList.size() > 0) {
                    choiceView.dateList.clear();
                    choiceView.dateList.addAll(choiceView.sevenDateList);
                }
                // If the quoted date is already shown, no request is made: the list jumps to its
                // first row and the banner alpha is set to 0. Otherwise the scroll and refresh
                // flags are set and that date is fetched forcing the network.
                if (result.getDate().equals(currentDate)) {
                    choiceView.ptListView.setSelection(0);
                    homeView.setBannerAlpha(0.0F);
                } else {
                    choiceView.isScrollToFirst = true;
                    choiceView.isFirst2Fresh = true;
                    choiceView.getData(result.getDate(), HttpManager.RequestType.FORCE_NETWORK);
                }
            }
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void findViewById() {
        // These three views are dereferenced by setListener, the drawer helpers, back handling and
        // the lifecycle overrides, so they must be bound before any of those run.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        contentLayout = (FrameLayout) findViewById(R.id.content);
        rightLayout = (FrameLayout) findViewById(R.id.rightLayout);

    }

    // 打开抽屉
    public void openDrawer() {
        // Opening triggers onDrawerOpened below, which swaps which view is resumed.
        drawerLayout.openDrawer(rightLayout);

    }

    // 关闭抽屉
    public void closeDrawer() {
        drawerLayout.closeDrawer(rightLayout);
    }

    @Override
    protected void setListener() {
        // Only the open and close callbacks act; slide and state changes are ignored.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // On open the info-center view is resumed and the home view paused, the home
                // message state is marked read, and the red dot is hidden.
                centerView.onResume();
                homeView.onPause();
                Env.isReadHomeMsgState = true;
                //关闭红点
                homeView.iv_red_tip.setVisibility(View.GONE);
                homeView.isReadVisible = false;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // The reverse swap of onDrawerOpened.
                homeView.onResume();
                centerView.onPause();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // homeView is null until init runs, so forwarding is guarded.
        if (homeView != null)
            homeView.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        // A back press that closes the drawer does not count toward the two-press exit.
        if (drawerLayout.isDrawerOpen(rightLayout)) {
            drawerLayout.closeDrawer(rightLayout);
        } else {
            quitApp();
        }
    }

    @Override
    protected void init() {
        // getAd reads the start ad from cache and may show it now; the next call asks for the same
        // ad position forcing the network with a null callback, so its response shows nothing
        // here.
        getAd();
        AdUtils.getAdCmsOrMrobot(null, "syrerel.yx.qdt.", HttpManager.RequestType.FORCE_NETWORK, null);
        // The info-center view's root goes into the drawer and the home view's root into the
        // content area.
        homeView = new HomeView(this, this);
        centerView = new InfoCenterView(this, this);

        rightLayout.addView(centerView.getView());
        contentLayout.addView(homeView.getView());
        checkForNewVersion();
        InitUtils.reportStartUp();

        //校验session是否可用
        AccountUtils.isSessionAvalible(new AccountUtils.ChenckSessionAvalibleResult() {
            @Override
            public void checkResult(boolean isAvalible) {
                if (!isAvalible) {
                    boolean isLoginout = AccountUtils.loginOut();
                    if (isLoginout) {
                        ToastUtils.show(MainActivity.this, "登录状态已过期，请重新登录", 1000);
                        //跳转登录界面
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                IntentUtils.startActivity(mActivity, LoginActivity.class);
                            }
                        }, 2000);
                    }
                }
            }
        });
        // Done last, after both views are attached to their layouts.
        if (isClose) {
            openDrawer();
        }
    }


    /**
     * 功能说明： 获取开屏广告数据.
     */
    private void getAd() {
        AdUtils.getAdCmsOrMrobot(null, "syrerel.yx.qdt.", HttpManager.RequestType.FORCE_CACHE, new AdUtils.AdCallBack() {
            @Override
            public void getAdData(MainadEntity mainadEntity, StartPage startPage) {
                // The ad entity wins over the start page, and each is shown only when it has an
                // image. For the entity, the vc and vc3d counter URIs are each pinged when
                // non-null, non-empty and not the literal text "null".
                if (mainadEntity != null && !TextUtils.isEmpty(mainadEntity.getImage())) {
                    //有图片才 显示
                    new AdPopWindow(mainadEntity, null, true).buildView(MainActivity.this).show();
                    String vcUri1 = mainadEntity.getVc_uri();

                    if (vcUri1 != null && !"".equals(vcUri1) && !"null".equals(vcUri1)) {
                        AdUtils.incCounterAsyn(vcUri1);
                    }

                    String vc3dUri1 = mainadEntity.getVc3d_uri();
                    if (vc3dUri1 != null && !"".equals(vc3dUri1) && !"null".equals(vc3dUri1)) {
                        AdUtils.incCounterAsyn(vc3dUri1);
                    }
                } else if (startPage != null && !TextUtils.isEmpty(startPage.getImageUrl())) {
                    //有图片才 显示
                    new AdPopWindow(null, startPage, false).buildView(MainActivity.this).show();
                }
            }
        });
    }

    /**
     * 功能说明： 检测是否有新版本.
     */
    private void checkForNewVersion() {

        // On detection the dialog mode is set to custom before autoUpdate is called with the app
        // name and icon; both error callbacks are empty, so failures show nothing.
        MFUpdateService.check(MainActivity.this, new MFUpdateService.MFUpdateCallback() {

            @Override
            public void onDetectSuccess(MFUpdateAPKInfo mfUpdateAPKInfo) {
                // autoUpdate runs on the main thread, whose Looper its Handlers can use, whichever
                // thread delivers this callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // 显示自定义升级对话框
                        MFUpdateService.setUpdateDialogMode(MFUpdateService.CUSTOM_UPDATEDIALOG);
                        MFUpdateService.autoUpdate(MainActivity.this, R.string.app_name, R.mipmap.choice_icon, false);
                    }
                });
            }

            @Override
            public void onDetectedError() {

            }

            @Override
            public void netWorkError() {

            }
        }, false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume while logged in, the task list is fetched and login-task uploads are
        // sent.
        if (AccountUtils.isLogin()) {
            UploadTaskUtils.getAllTasks(MainActivity.this,true);
            UploadTaskUtils.uploadLoginTask(MainActivity.this);
            // The first-login task's score popup leads on to the score shop.
            UploadTaskUtils.uploadFirstToLoginTask(MainActivity.this, null);
        }
        // Only the view on screen is resumed, matching what the drawer callbacks do.
        if (drawerLayout.isDrawerOpen(rightLayout)) {
            centerView.onResume();
        } else {
            homeView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops bus events from reaching the views while they are torn down.
        EventBus.getDefault().unregister(this);
        centerView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume, pausing only the visible view.
        if (drawerLayout.isDrawerOpen(rightLayout))
            centerView.onPause();
        else
            homeView.onPause();
    }

    /**
     * 功能说明： 再按一次退出.
     */
    private void quitApp() {
        // Example: with exitTime 0, a press at 10000 ms shows the toast and stores 10000; a press
        // at 11500 ms is within 2000 ms and exits, while one at 12500 ms would show the toast
        // again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), getString(R.string.app_exit), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {

            // On exit, analytics data is sent in the background, the activity finishes and
            // System.exit ends the process.
            Mofang.sendDataInBackground(ChoiceApp.mAppContext, true);//退出应用
            finish();

            System.exit(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CropPhotoUtils.PHOTO_REQUEST_GALLERY:
                    if (data != null) {
                        centerView.readLocalImage(data);
                    }
                    break;
                case CropPhotoUtils.PHTOTO_REQUEST_TAKEPHOTO:
                    // The photo is located by rebuilding its path from the photo directory and
                    // file name, not read from data, then passed to cropping under
                    // PIC_REQUEST_CROP.
                    Uri cameraUri = Uri.fromFile(new File(CropPhotoUtils.getPhotoFileDir().getPath() + File.separator
                            + CropPhotoUtils.getPhotoFileName()));
                    centerView.startPhotoCrop(cameraUri, CropPhotoUtils.getUriString(this, cameraUri), CropPhotoUtils.PIC_REQUEST_CROP);
                    break;
                case CropPhotoUtils.PIC_REQUEST_CROP:
                    if (data != null) {
                        centerView.readCropImage(data);
                    }
                    break;
                // These codes only record which entry point led to a successful login.
                case InfoCenterView.INFO_COLLECT:
                    Mofang.onEvent(MainActivity.this, "不同入口登录成功", "【未登录】个人中心主页-点击我的收藏");
                    break;
                case InfoCenterView.INFO_SUBSCRIBE:
                    Mofang.onEvent(MainActivity.this, "不同入口登录成功", "【未登录】个人中心主页-点击我的订阅");
                    break;
                case InfoCenterView.INFO_IMAGE:
                    Mofang.onEvent(MainActivity.this, "不同入口登录成功", "【未登录】个人中心主页-点击用户头像");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Determines whether all of the permission requests are granted.
     *
     * @param grantResults the permission request grant results
     * @return {@code true} if all permissions are granted, otherwise returns {@code false}
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // Only PERMISSION_DENIED counts as a refusal, so an empty array yields true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
