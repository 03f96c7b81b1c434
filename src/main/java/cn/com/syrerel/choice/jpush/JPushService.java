/*
 * Turns a push payload into a system notification whose tap opens a screen chosen from the
 * payload. A payload arrives either as a list of already parsed messages or as a raw string. For a
 * list, the newest message must pass app-version, OS-version and language filters. For a raw
 * string, its push_id is reported to the Mofang statistics SDK. Both paths end in
 * pushToClientMessage, which calls parseMessage to fill the static fields MESSAGE_TYPE,
 * messageTitle and messageUrl, then reads those fields to pick the click target, so parsing must
 * come first. parseJson separately converts a server reply holding a "messages" array into
 * MFMessage objects.
 */
package cn.com.syrerel.choice.jpush;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.com.pc.framwork.utils.app.AppUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.module.launcher.LauncherActivity;
import cn.com.syrerel.choice.utils.URIUtils;
import cn.com.syrerel.choice.widget.webView.FullScreenActivity;

import com.imofan.android.basic.Mofang;
import com.imofan.android.basic.notification.MFMessage;
import com.imofan.android.basic.notification.MFPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** * 描述：负责接收推送消息并展示通知 */
public class JPushService {


    /**
     * Values held in MESSAGE_TYPE: 1 and 2 come from the payload's numeric "type" field, while -1
     * is set during parsing when required fields are missing and makes pushToClientMessage return
     * without notifying.
     */
    public static final int MESSAGE_NO_JSON = -1; //格式不正确，不是json
    public static final int MESSAGE_TXT = 1; //文字
    public static final int MESSAGE_EVENT = 2; //事件

    /**
     * Static results of the latest parse, shared between parseMessage and pushToClientMessage.
     * They are never reset between calls, so a field a payload does not set keeps the previous
     * payload's value; for example, plain-text payloads leave messageUrl unchanged.
     */
    private static int MESSAGE_TYPE;
    private static String messageTitle;
    private static String messageUrl;
    private static Intent messageIntent;
    private static NotificationCompat.BigTextStyle bigTextStyle;

    //定义通知栏展现的内容信息
    private static NotificationCompat.Builder messageNotification;
    //通知唯一标识id，默认100
    private static int NOTIFICATION_ID = 100;
    /**
     * Fetched again on every pushToClientMessage call that gets past the empty-content check.
     */
    private static NotificationManager messageNotificationManager; // 通知管理器
    /**
     * Raised before each pending intent is created, so notifications get distinct request codes
     * and FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier, still visible
     * notification.
     */
    private static int REQUEST_CODE = 1;


    // 处理收到的推送消息
     public static void onNotificationReceive(Context context, List<MFMessage> msgList,String content){
         // A non-empty list means the SDK already parsed the server reply; otherwise the raw
         // content string is handled here.
         if(msgList != null  && !msgList.isEmpty()){
             // 取出最新且符合条件的一条消息
             MFMessage msg = getLatestMsg(context, msgList);
             // getLatestMsg returns null when the newest message fails a filter; msgContent then
             // stays null and pushToClientMessage shows nothing.
             String msgContent = msg != null ? msg.getMsgContent() : null;
             if (msgContent != null && !"".equals(msgContent)) {
             }

             // 推送消息通知检测
             pushToClientMessage(context, null, msgContent);
         } else{
             // Returns the push_id and reports it to Mofang only when both push_id and content are
             // non-empty.
             String messageId = parseGetMessageId(context, content);
             // 推送消息通知检测
             pushToClientMessage(context, messageId, content);
         }
    }


    /*
    * 解析推送内容并在通知栏发起通知
     */
    public static void pushToClientMessage (Context context, String messageId, String msgContent) {
        // Null or empty content produces no notification and leaves all static state untouched.
        if (msgContent != null && !"".equals(msgContent)) {
            // 解析json数据：消息类型、跳转链接、消息内容
            parseMessage(msgContent, messageId);
            // parseMessage has just run, so the branches below see this payload's type, title and
            // URL.
            messageNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            messageNotification = new NotificationCompat.Builder(context);
            // The running state chooses the plain-text target. When the app is not running, a tap
            // starts LauncherActivity with the "notifaction" extra. When it is running, an empty
            // intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT is used instead.
            boolean runningApp = AppUtils.isRunning(context);
            AppUtils.getTopActivity(context);
            //是否后台运行
            Env.appRunning = runningApp;
            PendingIntent pendingIntent = null;
            REQUEST_CODE++;
            if (MESSAGE_TYPE == MESSAGE_TXT) {
                if (!runningApp) {
                    messageIntent = new Intent(context, LauncherActivity.class);
                    messageIntent.putExtra("notifaction", true);
                    pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    messageIntent = new Intent();
                    messageIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

            } else if (MESSAGE_TYPE == MESSAGE_EVENT) {
                // 如果是链接形式
                if (messageUrl != null && URIUtils.hasURI(messageUrl)) {
                    messageIntent = URIUtils.getIntent(messageUrl, context);
                    messageIntent.putExtra("notifaction", true);
                    messageIntent.setData(Uri.parse(messageUrl));
                    pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE, messageIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                } else {
                    // Other URLs starting with "http", which includes "https", open
                    // FullScreenActivity with the URL as the "url" extra. Anything else falls back
                    // to the same launcher or bring-to-front choice as a text message.
                    if (!TextUtils.isEmpty(messageUrl) && messageUrl.startsWith("http")) {
                        messageIntent = new Intent(context, FullScreenActivity.class);
                        messageIntent.putExtra("url", messageUrl);
                        messageIntent.putExtra("notifaction", true);
                        pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        if (!runningApp) {
                            messageIntent = new Intent(context, LauncherActivity.class);
                            messageIntent.putExtra("notifaction", true);
                            pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        } else {
                            messageIntent = new Intent();
                            messageIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                    }
                }
            } else if (MESSAGE_TYPE == MESSAGE_NO_JSON) {
                // Returns after REQUEST_CODE has already been incremented, so skipped payloads
                // still consume a request code.
                return;
            }

            //设置Notification的参数：小icon、标题、内容
            int smallIcon = R.mipmap.choice_icon80;
            // KITKAT_WATCH is API level 20, so Lollipop and later use the other icon resource.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                smallIcon = R.mipmap.choice_icon20;
            }

            // The app name is the title and the parsed message is the body. The big-text style
            // lets a long message expand in the notification shade.
            String title = context.getString(R.string.app_name);
            bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(messageTitle);
            // 点击通知以后取消通知栏
            messageNotification.setContentTitle(title).setContentText(messageTitle).setSmallIcon(smallIcon).setContentIntent(pendingIntent).setAutoCancel(true).setTicker(messageTitle).setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS).setStyle(bigTextStyle).build();
            // Incremented before notify, so the first notification uses id 101. Each later one
            // gets a fresh id and appears alongside earlier notifications instead of replacing
            // them.
            NOTIFICATION_ID++;
            //发起通知
            messageNotificationManager.notify(NOTIFICATION_ID, messageNotification.build());
        }
    }

    /**
     * 取最新的一条消息，APP版本、系统版本和语言验证通过时才返回
     * @param msgs
     * @return
     */
    private static MFMessage getLatestMsg(Context context, List<MFMessage> msgs){
        long maxTime;
        int index;
        if(msgs != null && msgs.size() > 0){
            index = 0;
            // Linear scan that keeps the first message with the largest timestamp. Only a strictly
            // larger value moves the index, so timestamps 5, 9, 9 select index 1.
            maxTime = msgs.get(index).getTimeStamp();

            for(int i = 0; i < msgs.size(); i++){
                if(maxTime < msgs.get(i).getTimeStamp()){
                    index = i;
                    maxTime = msgs.get(i).getTimeStamp();
                }
            }
            MFMessage mfMessage = msgs.get(index);

            //魔方SDK方法，用于存储消息时间戳的值
            MFPreferencesUtils.setPreferences(
                    context
                    , "message"
                    , "latestTime"
                    ,mfMessage.getTimeStamp()
            );

            // The newest timestamp was already stored above, even when one of these filters then
            // rejects the message.
            boolean appVerCompareResult = compareAppVersion(context, mfMessage);
            boolean osVerCompareResult = compareOSVersion(mfMessage);
            boolean langCompareResult = compareLaunage(context, mfMessage);

            // All three filters must pass. A rejected newest message yields null; no older message
            // is tried.
            if(appVerCompareResult && osVerCompareResult && langCompareResult){
                return msgs.get(index);
            }
        }
        return null;
    }

    /**
     * 比较APP版本号
     * @param context
     * @param mfMessage
     * @return
     */
    private static boolean compareAppVersion(Context context, MFMessage mfMessage){
        boolean result = false;
        if(mfMessage != null){
            String appVersion = mfMessage.getAppVersion();

            //获取本地应用的版本号
            int loacalAppVersion = getAppVersion(context);

            // The integer versionCode is widened to float so the same comparator serves both app
            // and OS rules. For example, versionCode 17201 passes the rule ">=17000". A bare
            // "17201" passes only on an exact match.
            float localVer = loacalAppVersion;

            result = comparator(localVer, appVersion);
        }
        return result;
    }

    /**
     * 获取本地APP版本号
     * @param context
     * @return
     */
    private static int getAppVersion(Context context){
        // Stays 0 when the package lookup throws NameNotFoundException.
        int result = 0;
        try{
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            if(pinfo != null){
                result = pinfo.versionCode;
            }

        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 比较当前系统版本号
     * @param mfMessage
     * @return
     */
    private static boolean compareOSVersion(MFMessage mfMessage){
        boolean result = false;
        if(mfMessage != null){
            String osVersion = mfMessage.getOsVersion(); //服务器中的版本
            String localOSVersion =  getOsVersion();  //系统当前版本
            // The local OS version is reduced to its leading segments and read as a float. For
            // example, "5.1.1" becomes "5.1", which is 5.1f, and passes the server rule ">5".
            result = comparator(Float.valueOf(localOSVersion), osVersion);
        }
        return result;
    }

    private static String getOsVersion(){
        String version = Build.VERSION.RELEASE;
        if(version != null && !"".equals(version)){
            // Drops only the text after the last dot: "4.4.2" gives "4.4", "7.0" gives "7", and
            // "8" stays "8". An empty or null release string gives null.
            int dotIndex = version.lastIndexOf(".");
            // 去掉最后一段版本号，没有"."时原样返回
            return dotIndex > 0 ? version.substring(0, dotIndex) : version;
        }
        return null;
    }

    /**
     * 比较器，返回比较结果
     * @param value
     * @param msg
     * @return
     */
    private static boolean comparator(float value, String msg){
        // An empty rule means no restriction and passes; a null rule fails. Rules are checked in
        // the order >=, <=, >, <, =, then a bare number that must match exactly.
        boolean result = false;
        if("".equals(msg)){
            result = true;
        }else if(msg != null){
            float version = 0;
            // ">=" and "<=" are tested before ">" and "<". Otherwise ">=5" would take the ">"
            // branch and read "=5" as the number. The indexOf check also requires the "=" not to
            // be the rule's first character.
            if(msg.contains(">=") && msg.indexOf("=") > 0){
                version = getVersion(msg, "=");

                if(version != -1){
                    if(value >= version){
                        result = true;
                    }
                }
            }else if(msg.contains("<=") && msg.indexOf("=") > 0){
                version = getVersion(msg, "=");

                if(version != -1){
                    if(value <= version){
                        result = true;
                    }
                }
            }else if(msg.contains(">")){
                // The number is everything after the first ">", so ">5" compares against 5.0.
                version = getVersion(msg, ">");

                if(version != -1){
                    if(value > version){
                        result = true;
                    }
                }
            }else if(msg.contains("<")){
                version = getVersion(msg, "<");

                if(version != -1){
                    if(value < version){
                        result = true;
                    }
                }
            }else if(msg.contains("=")){
                version = getVersion(msg, "=");

                if(version != -1){
                    // Exact float equality, so "=5.0" matches 5 but "=5.1" only matches the
                    // identical float.
                    if(value == version){
                        result = true;
                    }
                }
            }else{
                try {
                    // A bare number such as "17201" gets a "=" prefix so getVersion can split it.
                    // A non-numeric rule throws NumberFormatException here and counts as a
                    // failure.
                    version = getVersion("=" + msg.trim(), "=");
                    if(version != -1){
                        if(value == version){
                            result = true;
                        }
                    }
                } catch (NumberFormatException e) {
                    result = false;
                }
            }
        }

        return result;
    }

    private static float getVersion(String msg, String sign){
        // Parses whatever follows the first occurrence of sign; for example, ("<=6.0", "=") gives
        // 6.0. It returns -1 when nothing follows the sign, and callers treat -1 as a failed
        // comparison. Float.valueOf throws NumberFormatException for non-numeric text.
        float version = -1;
        if(msg != null && !"".equals(msg) && sign != null && !"".equals(sign)){
            String ver = msg.substring(msg.indexOf(sign)+1, msg.length());
            if(ver != null && !"".equals(ver)){
                version = Float.valueOf(ver);
            }
        }
        return version;
    }

    /**
     * 比较当前系统语言
     * @param context
     * @param mfMessage
     * @return
     */
    private static boolean compareLaunage(Context context, MFMessage mfMessage){
        boolean result = false;

        if(mfMessage != null){
            // getDisplayLanguage names the language in the device's own locale, and the result is
            // then lowercased. The server's "lang" must equal that exactly unless it is "all".
            String localLanguage = context.getResources().getConfiguration().locale.getDisplayLanguage().toLowerCase();
            String serverLanguage = mfMessage.getLanguage();

            if("all".equals(serverLanguage)){
                result = true;
            }else if(localLanguage.equals(serverLanguage)){
                result = true;
            }
        }
        return result;
    }

    /**
    * @Description 解析json串，得到消息类型、消息内容和跳转链接
    * @param str
    * @param messageId
    */
    private static void parseMessage(String str, String messageId){
        JSONObject jo;
        if(str != null && !"".equals(str)){
            // Braces are added when missing, and only the text from the first "{" to the last "}"
            // is parsed, so text around the object is ignored.
            if(isJsonData(str)) {
                int startIndex = str.indexOf("{");
                if (startIndex < 0) {
                    str = "{" + str;
                    startIndex = 0;
                }
                int endIndex = str.lastIndexOf("}") + 1;
                if (endIndex <= 0) {
                    str += "}";
                    endIndex = str.length();
                }
                try {
                    jo = new JSONObject(str.substring(startIndex, endIndex));
                    String type = jo.optString("type");
                    if(type != null && !"".equals(type)) {
                        // A missing or empty "type" defaults to a text message; any other value is
                        // converted with Integer.valueOf.
                        MESSAGE_TYPE = Integer.valueOf(type);
                    }else{
                        MESSAGE_TYPE = MESSAGE_TXT;
                    }
                    messageTitle = jo.optString("content");
                    messageUrl =  jo.optString("url");

                    // An event needs both url and content, and text needs content; otherwise the
                    // type becomes MESSAGE_NO_JSON and no notification is shown. optString gives
                    // "" for absent keys, which isNotEmpty treats as missing.
                    if(MESSAGE_TYPE == MESSAGE_EVENT){
                        if(!(isNotEmpty(messageUrl) && isNotEmpty(messageTitle))){
                            MESSAGE_TYPE = MESSAGE_NO_JSON;
                        }
                    }else if(MESSAGE_TYPE == MESSAGE_TXT){
                        if(!isNotEmpty(messageTitle)){
                            MESSAGE_TYPE = MESSAGE_NO_JSON;
                        }
                    }
                } catch (JSONException e) {
                    // Text that looks like JSON but fails to parse is shown without its outer
                    // braces. For example, "{type content" becomes "{type content}", parsing
                    // fails, and the title becomes "type content".
                    MESSAGE_TYPE = MESSAGE_TXT;
                    messageTitle = str.substring(startIndex+1, endIndex-1);
                    e.printStackTrace();
                }
            }else if(str != null && !"".equals(str)){
                // Text missing either keyword is shown verbatim as a text message, and messageUrl
                // keeps its previous value.
                MESSAGE_TYPE = MESSAGE_TXT;
                messageTitle = str;
            }
        }
    }

    private static String parseGetMessageId(Context context, String str){
        String messageId = null;

        JSONObject jo;
        // Uses the same brace handling as parseMessage. optString returns "" for a missing key, so
        // a missing push_id gives "". null is returned only for empty input, text isJsonData
        // rejects, or a JSON parse error.
        int startIndex = 0, endIndex = 0;
        if(str != null && !"".equals(str)){
            if(isJsonData(str)) {
                startIndex = str.indexOf("{");
                if (startIndex < 0) {
                    str = "{" + str;
                    startIndex = 0;
                }
                endIndex = str.lastIndexOf("}") + 1;
                if (endIndex <= 0) {
                    str += "}";
                    endIndex = str.length();
                }
                try {
                    jo = new JSONObject(str.substring(startIndex, endIndex));
                    messageId = jo.optString("push_id");
                    String megContent = jo.optString("content");
                    // The id reaches Mofang statistics only when both push_id and content are
                    // non-empty.
                    if(messageId != null && !"".equals(messageId) && megContent != null && !"".equals(megContent) ){

                        //将推送的push_id传递给魔方统计
                        Mofang.onNotificationReceive(context, messageId);
                    }else if(messageId == null && "".equals(messageId) || megContent == null && "".equals(megContent) ){
                        MESSAGE_TYPE = MESSAGE_NO_JSON;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return messageId;
    }
    /**
     * 是否是json串
     * @param str
     * @return
     */
    private static boolean isJsonData(String str){
        // A keyword test, not a syntax check. "type and content" counts as JSON, while
        // {"content":"x"} does not, because it lacks the word type.
        boolean isJson = false;
        if(str != null && !"".equals(str)){
            int typeEndIndex = str.indexOf("type");
            int contentEndIndex = str.indexOf("content");
            if(typeEndIndex > -1 && contentEndIndex > -1){
                isJson = true;
            }else{
                isJson = false;
            }
        }
        return isJson;
    }
    private static boolean isNotEmpty(String str){
        boolean notEmpty = true;
        if(str == null || "".equals(str)){
            notEmpty = false;
        }
        return notEmpty;
    }
    /**
     * 解析数据，格式为
     *
     {"code":502,
     "messages":[
     {"ts":1437375770000,
     "lang":"all",
     "app_id":"31",
     "os_ver":">5",
     "content":"111",
     "push_id":"nkczNWU4MjdlMjE3OGNlODAyZg",
     "app_ver":"17201"
     }
     ]
     }

     * @param msgContent
     * @return
     */
    public static List<MFMessage> parseJson(String msgContent){

        int startIndex = 0, endIndex=0;
        List<MFMessage> msgs = null;
        if(msgContent != null && !"".equals(msgContent)){
            // Braces are added when missing; the closing one is also appended whenever the last
            // "}" does not come after the first "{".
            startIndex = msgContent.indexOf("{");

            if(startIndex < 0){
                msgContent = "{" + msgContent;
                startIndex = 0;
            }

            endIndex = msgContent.lastIndexOf("}") + 1;

            if(endIndex <= startIndex){
                msgContent += "}";
                endIndex = msgContent.length();
            }

            try {
                JSONObject jo = new JSONObject(msgContent.substring(startIndex, endIndex));
                JSONArray mfArr = jo.optJSONArray("messages");

                // Returns null for an absent or empty "messages" array or a parse error.
                if(mfArr != null && mfArr.length() > 0){
                    msgs = new ArrayList<>();
                    int length = mfArr.length();
                    for(int i=0; i<length; i++){
                        MFMessage mfMessage = new MFMessage();
                        mfMessage.setAppId(mfArr.optJSONObject(i).optString("app_id"));
                        mfMessage.setAppVersion(mfArr.optJSONObject(i).optString("app_ver"));
                        mfMessage.setMsgContent(mfArr.optJSONObject(i).optString("content"));

                        // One entry with empty content discards the whole list, not just that
                        // entry.
                        if(mfMessage.getMsgContent() == null || "".equals(mfMessage.getMsgContent())) {
                            return null;
                        }

                        mfMessage.setLanguage(mfArr.optJSONObject(i).optString("lang"));
                        mfMessage.setOsVersion(mfArr.optJSONObject(i).optString("os_ver"));
                        // optInt gives 0 when push_id is not numeric, as in the alphanumeric
                        // sample above.
                        mfMessage.setMsgId(mfArr.optJSONObject(i).optInt("push_id"));
                        // getLatestMsg uses this timestamp to pick the newest message; a missing
                        // "ts" reads as 0.
                        mfMessage.setTimeStamp(mfArr.optJSONObject(i).optLong("ts"));
                        msgs.add(mfMessage);
                    }
                }

            } catch (JSONException e) {
                msgs = null;
                e.printStackTrace();
            }
        }

        return msgs;
    }
}
