package cn.com.syrerel.choice.config;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 运行环境变量，由 ChoiceApp.onCreate 填写。versionName 必须在 Urls 第一次被加载前设好，
 * 因为 Urls 的静态初始化会调用 versionName.replace(".", "")。
 */
public class Env {

    //应用信息
    public static String versionName = "";
    public static int versionCode;
    public static String packageName = "";

    //设备号（魔方devId）
    public static String DEVIEC_ID = "";
    //终端页请求参数terminal
    public static String TERMINAL = "android";

    //屏幕信息（像素）
    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;

    //登录页登录成功后置为true，活动页用完后清除
    public static boolean isLogin = false;
    //文章终端页滚动位置：articleID -> scrollY
    public static Map<Integer, Integer> positionMap = new HashMap<>();

    //头像/裁剪图片目录
    public static File userAvatar;
    //截图分享目录
    public static File focusShotFile;
    //保存图片目录
    public static File userPic;

    //推送到达时应用是否在运行
    public static boolean appRunning = false;
    public static boolean DEBUG = false;
    //首页消息红点是否已读
    public static boolean isReadHomeMsgState = false;
    //应用内协议头，由 URIUtils.init 设置
    public static String schema = "";

    //请求头
    public static String userAgent = "";
    public static String userApp = "";
}
