/*
 * Prepares process-wide state when the application starts. onCreate stores the application
 * context, and initEnv fills the static Env and Count fields from package info, display metrics,
 * system dimension resources and the Mofang device id, and builds the picture directory paths. A
 * system property may then redirect the photo-upload address. InitUtils and URIUtils run last,
 * after these values are in place.
 */
package cn.com.syrerel.choice;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;

import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.utils.AppUtils;
import cn.com.syrerel.choice.utils.InitUtils;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.utils.URIUtils;

import com.imofan.android.basic.Mofang;

import java.io.File;

/**
 * 应用入口：填写运行环境后初始化魔方、网络、图片加载和应用内协议
 */
public class ChoiceApp extends Application {

    /**
     * Application context kept for static helpers; it is assigned before any other startup step.
     */
    public static Context mAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
        // Env must be filled before anything loads Urls, whose static fields read versionName.
        initEnv();
        // With choice.server set, photo uploads (sent by HttpClient, not HttpManager) go there too.
        String server = System.getProperty("choice.server");
        if (!TextUtils.isEmpty(server)) {
            Urls.UPLOAD_TO_UPC = server.replaceAll("/+$", "") + Uri.parse(Config.UPLOAD_TO_UPC).getPath();
        }
        InitUtils.init(this);
        URIUtils.init("pcladybrowser");
    }

    private void initEnv() {
        Env.packageName = getPackageName();
        try {
            // If the lookup fails, the stack trace is printed and Env keeps its defaults: an empty
            // versionName and a versionCode of 0.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            Env.versionName = info.versionName;
            Env.versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //屏幕尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Env.screenWidth = dm.widthPixels;
        Env.screenHeight = dm.heightPixels;
        Env.statusBarHeight = getSystemDimension("status_bar_height");
        AppUtils.navigationBarHeight = getSystemDimension("navigation_bar_height");

        //设备号
        String devId = Mofang.getDevId(this);
        // The same id goes to both Env and Count, so page requests and counter requests report one
        // device id.
        Env.DEVIEC_ID = devId;
        Count.DEVIEC_ID = devId;

        //请求头，与计数请求一致
        Env.userAgent = "PCGroup Android APP";
        Env.userApp = "SYREREL_YIMEI_ANDR";

        //图片目录
        File root = getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files directory is used instead; only File paths are built below, and no directory is
        // created.
        if (root == null) {
            root = getFilesDir();
        }
        Env.userAvatar = new File(root, "userAvatar");
        Env.focusShotFile = new File(root, "focusShot");
        Env.userPic = new File(root, "choice");
    }

    /**
     * 系统尺寸（如状态栏高度），取不到时为0
     */
    private int getSystemDimension(String name) {
        // getIdentifier gives 0 for an unknown name, which becomes a height of 0 instead of a
        // lookup exception.
        int resId = getResources().getIdentifier(name, "dimen", "android");
        return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
    }
}
