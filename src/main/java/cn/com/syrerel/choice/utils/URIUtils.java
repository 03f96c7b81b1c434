/*
 * Routes URL strings to in-app activities, external apps, the browser, a WebView, or a phone-call
 * confirmation. init must run first: it stores the scheme in Env.schema and fills uriMap with keys
 * of the form scheme + "://" + route prefix, each mapped to a display name and a target activity.
 * dispatchByUrl tries that map first and then falls through a chain of prefix and substring tests.
 * A URL that matches the map is turned into an Intent by getIntent and getBundle, with the numeric
 * id from the last path segment put into the extras. Every map lookup uses parseURIKey, which cuts
 * a URL just after its last slash unless it contains "subscribed".
 */
package cn.com.syrerel.choice.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.webkit.WebView;

import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.module.choice.ArticleActivity;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.infocenter.subscribe.SubscribleActivity;
import cn.com.syrerel.choice.module.interaction.InteractionDetailActivity;
import cn.com.syrerel.choice.widget.webView.FullScreenAdActivity;

import java.util.HashMap;
import java.util.Map;

public class URIUtils {
    private static final String TAG = "URIUtils";
    /**
     * Stays null until init runs. Only hasURI checks for that.
     */
    private static Map<String, URIInfo> uriMap;

    /**
     * These pcladybrowser prefixes are not entered into uriMap by init.
     */
    public static final String SHARE_INFO = "pcladybrowser://share";
    public static final String ACTIVITY_DETAIL_BIGIMAGE = "pcladybrowser://photo-browse/";
    public static final String ACTIVITY_DETAIL_REPLY = "pcladybrowser://reply/";
    public static final String SUBSCRIBED_INFO = "subscribed";
    /**
     * The commonWebView prefixes end in "/" so that they equal the output of getProtocolName in
     * getBundle. The digit in a prefix does not always equal the bundle "type": the vote prefix 2
     * gives type 1, and the topic prefix 3 gives type 2.
     */
    public static final String ARTICLEWEBVIEW_INFO = "commonWebView/0/";//文章详情
    public static final String ACTIVITYWEBVIEWVOTE_INFO = "commonWebView/2/";//活动详情页-投票
    public static final String ACTIVITYWEBVIEWTOPIC_INFO = "commonWebView/3/";//活动详情页-话题
    public static final String ACTIVITY_DETAIL_ON_TRIAL = "commonWebView/4/";//活动详情页-试用
    public static final String ACTIVITY_DETAIL_APPLY = "commonWebView/6/";//活动详情页-报名
    public static final String ACTIVITY_DETAIL_AWARD = "commonWebView/7/";//活动详情页-抽奖
    public static final String ACTIVITY_DETAIL_SECKILL = "commonWebView/5/";//活动详情页-秒杀
    public static final String ACTIVITY_DETAIL_JOIN = "pcladybrowser://join";//活动详情页中参与的跳转
    public static final String ACTIVITY_DETAIL_commentList = "pcladybrowser://commentList";//活动详情页-查看评论
    public static final String ACTIVITY_DETAIL_supportComment = "pcladybrowser://supportComment/";//评论点赞
    /**
     * Extra key that getIntent always sets to true.
     */
    public static final String NOTIFACTION = "notifaction";


    public static void init(String schema) {
        Env.schema = schema;
        uriMap = new HashMap<>();
        uriMap.put(schema+"://"+ARTICLEWEBVIEW_INFO, new URIInfo("文章终端页", ArticleActivity.class));
        uriMap.put(schema+"://"+ACTIVITYWEBVIEWVOTE_INFO, new URIInfo("活动详情页-投票", InteractionDetailActivity.class));//投票
        uriMap.put(schema+"://"+ACTIVITYWEBVIEWTOPIC_INFO, new URIInfo("活动详情页-话题", InteractionDetailActivity.class));//话题
        //我的订阅
        uriMap.put(schema + "://"+SUBSCRIBED_INFO, new URIInfo("我的订阅-更新", SubscribleActivity.class));

        uriMap.put(schema+"://"+ACTIVITY_DETAIL_ON_TRIAL, new URIInfo("活动详情页-试用", InteractionDetailActivity.class));//试用
        uriMap.put(schema+"://"+ACTIVITY_DETAIL_APPLY, new URIInfo("活动详情页-报名", InteractionDetailActivity.class));//报名
        uriMap.put(schema+"://"+ACTIVITY_DETAIL_AWARD, new URIInfo("活动详情页-抽奖", InteractionDetailActivity.class));//抽奖
        uriMap.put(schema+"://"+ACTIVITY_DETAIL_SECKILL, new URIInfo("活动详情页-秒杀", InteractionDetailActivity.class));//秒杀
    }


    /**
     * 根据url判断是否启动相应的activity
     */
    public static boolean dispatchByUrl(final Activity activity, WebView webview, String url) {

        return dispatchByUrl(activity, webview, url, 0);
    }

    /**
     * The order of the checks decides the route: a registered key wins over every other test, and
     * a "pkg" URL never reaches the WebView branches. Returns true whenever a branch was taken,
     * even if nothing visible happened.
     */
    public static boolean dispatchByUrl(final Activity activity, WebView webview, String url, final int countId) {
        if (null == url || "".equals(url)) {
            return false;
        }
        URIUtils.getURIName(url);
        if (hasURI(url)) {//优先匹配完整协议
            URIUtils.gotoURI(url, activity);
        } else if (url.startsWith("http://") && url.endsWith(".apk")) {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(it);
        } else if (url.indexOf("pkg") != -1 && AppUtils.isExistApp(activity, getApkPackage(url))) {
            if (!AppUtils.isCurrentAppPackage(activity, getApkPackage(url))) {
                AppUtils.startApp(activity, getApkPackage(url));
            }
        } else if (url.indexOf("pkg") != -1 && !AppUtils.isExistApp(activity, getApkPackage(url))) {
            // The package is not installed, so the URL itself is handed to the system to view.
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(it);
        } else if ((url.startsWith("http://") || url.startsWith("https://"))
                && url.toLowerCase().indexOf("mopentype=browserdirectlyopen") > -1) {//调用浏览器
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(it);
        } else if ((url.startsWith("http://") || url.startsWith("https://")) && webview != null) {//在应用内webView中打开
            webview.loadUrl(url);
        }else if ((url.startsWith("http://") || url.startsWith("https://")) && webview == null){//跳转到全屏webView中打开
            // With no WebView given, the URL is opened in FullScreenAdActivity under the "url"
            // extra.
            Bundle bundleUrl = new Bundle();
            bundleUrl.putString("url",url);
            IntentUtils.startActivity(activity, FullScreenAdActivity.class,bundleUrl);
        }
        else if (url.startsWith("tel:")) {
            try {
                // Everything after "tel:" is shown in a confirmation dialog, and the call starts
                // only when the user confirms.
                final String number = url.replace("tel:", "");
                AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("确认").setMessage("确认拨打电话:" + number + "?")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (number != null && !"".equals(number)) {
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                                    // If CALL_PHONE has not been granted, confirming does nothing
                                    // and no permission is requested.
                                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        return;
                                    }

                                    activity.startActivity(intent);
                                }


                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();
                dialog.show();
            } catch (Exception e) {
                // Errors while the dialog is built or shown are only printed, and dispatchByUrl
                // still returns true.
                e.printStackTrace();
            }
        } else {//else return false
            return false;
        }
        return true;
    }

    public static boolean hasURI(String url) {
        return uriMap != null ? uriMap.containsKey(parseURIKey(url)) : false;
    }

    public static String getURIName(String url) {
        // Returns null when the URL's key has no entry.
        URIInfo info = uriMap.get(parseURIKey(url));
        return info != null ? info.getName() : null;
    }

    private static void gotoURI(String url, Activity activity) {
        Intent intent = getIntent(url, activity);
        IntentUtils.startActivity(activity, intent);
    }

    public static String getProtocolName(String url) {
        String protocoName = null;
        if (null != url && !"".equals(url)) {
            String uriKey = parseURIKey(url);
            protocoName = uriKey.substring(uriKey.indexOf("//") + 2, uriKey.lastIndexOf("/") + 1);
        }
        return protocoName;
    }

    public static Intent getIntent(String url, Context context) {
        Intent intent = new Intent();
        // Requires hasURI(url) to be true, because the target class comes straight from the map
        // entry.
        intent.setClass(context, uriMap.get(parseURIKey(url)).getTargetActivity());
        Logs.i(TAG, "" + uriMap.get(parseURIKey(url)).getTargetActivity());
        if (url != null && url.equals("pcladybrowser://subscribed") && !AccountUtils.isLogin()) {
            intent.setClass(context, LoginActivity.class);
        }
        Bundle bundle = getBundle(url);
        intent.putExtras(bundle);
        intent.putExtra(NOTIFACTION, true);
        return intent;
    }

    /**
     * 根据协议组装bundle
     */
    private static Bundle getBundle(String url) {
        Bundle bundle = new Bundle();
        try {

            String protocol = getProtocolName(url);
            String id = parseURIID(url);
            int detail_id = 0;
            if (!TextUtils.isEmpty(id)) {
                if (id.equals("subscribed")) {
                    bundle.putSerializable("class", SubscribleActivity.class);
                    bundle.putString("subscribed", "subscribed");
                    return bundle;
                } else {
                    // A non-numeric id throws here. The catch below then returns the bundle with
                    // nothing in it.
                    detail_id = Integer.valueOf(id);
                }
            }
            if (protocol.equals(ARTICLEWEBVIEW_INFO)) { //根据不同协议设置到不同的参数中去
                bundle.putInt("articleID", detail_id);
            } else if (protocol.equals(ACTIVITYWEBVIEWVOTE_INFO)) {
                bundle.putString("activityID", String.valueOf(detail_id));
                bundle.putInt("type", 1);
            } else if (protocol.equals(ACTIVITYWEBVIEWTOPIC_INFO)) {
                bundle.putString("activityID", String.valueOf(detail_id));
                bundle.putInt("type", 2);
            } else if (protocol.equals(ACTIVITY_DETAIL_ON_TRIAL)) {
                bundle.putString("activityID", String.valueOf(detail_id));
                bundle.putInt("type", 4);
            } else if (protocol.equals(ACTIVITY_DETAIL_APPLY)) {
                bundle.putString("activityID", String.valueOf(detail_id));
                bundle.putInt("type", 6);
            } else if (protocol.equals(ACTIVITY_DETAIL_AWARD)) {
                bundle.putString("activityID", String.valueOf(detail_id));
                bundle.putInt("type", 7);
            } else if (protocol.equals(ACTIVITY_DETAIL_SECKILL)) {
                bundle.putString("activityID", String.valueOf(detail_id));
                bundle.putInt("type", 5);
            } else if (protocol.equals(SUBSCRIBED_INFO)) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    private static String parseURIKey(String str) {
        String key = null;
        if (null == str || "".equals(str)) {
            key = "";
        } else {
            if (!str.contains("subscribed")) {
                key = str.substring(0, str.lastIndexOf("/") + 1);
            }else {
                key = str;
            }
        }
        return key;
    }

    /**
     * 根据url 找到id 如果url 后面有?，取到/后面?
     */
    private static String parseURIID(String str) {
        // Takes the text after the last slash, stopping at the first "?" if there is one:
        // ".../88?x=1" gives "88".
        return str.indexOf("?") > -1 ? str.substring(str.lastIndexOf("/") + 1, str.indexOf("?")) : str.substring(str.lastIndexOf("/") + 1);
    }

    public static String getApkPackage(String url) {
        String apkPackage = "";
        try {
            if (url.indexOf("&") == -1) {
                apkPackage = url.substring(url.indexOf("?"));
                apkPackage = apkPackage.substring(apkPackage.indexOf("=") + 1);
            } else {
                apkPackage = url.substring(url.indexOf("?"), url.indexOf("&"));
                apkPackage = apkPackage.substring(apkPackage.indexOf("=") + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apkPackage;
    }

    /**
     * Pairs a display name with the activity class to open. It has no setters, so an entry does
     * not change once it is created.
     */
    public static class URIInfo {
        private String name;
        private Class targetActivity;

        public URIInfo(String name, Class targetActivity) {
            this.name = name;
            this.targetActivity = targetActivity;
        }

        public String getName() {
            return name;
        }

        public Class getTargetActivity() {
            return targetActivity;
        }
    }

    /**
     * 获取url的参数
     */
    public static Map<String, String> getParams(String schemas, String url) {

        // Returns an empty map unless url contains schemas. A parameter without '=' is
        // skipped. For duplicate keys, the last value is kept.
        Map<String, String> map = new HashMap<>();
        if (url.contains(schemas)) {
            String[] paramArray = url.substring(url.indexOf("?") + 1).split("&");

            if (paramArray != null) {
                for (int i = 0; i < paramArray.length; i++) {
                    String param = paramArray[i];
                    if (param.indexOf("=") < 0) {
                        continue;
                    }
                    String key = param.substring(0, param.indexOf("="));
                    String value = param.substring(param.indexOf("=") + 1);
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    /**
     * Parses the same way as the two-argument form, but without the schemas check.
     */
    public static Map<String, String> getParams(String url) {

        Map<String, String> map = new HashMap<>();

        String[] paramArray = url.substring(url.indexOf("?") + 1).split("&");

        if (paramArray != null) {
            for (int i = 0; i < paramArray.length; i++) {
                String param = paramArray[i];
                if (param.indexOf("=") < 0) {
                    continue;
                }
                // Only the first "=" splits a pair, so "k=a=b" gives key "k" and value "a=b".
                String key = param.substring(0, param.indexOf("="));
                String value = param.substring(param.indexOf("=") + 1);
                map.put(key, value);
            }
        }

        return map;
    }


}
