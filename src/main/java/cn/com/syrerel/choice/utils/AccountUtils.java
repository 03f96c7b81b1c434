/*
 * Handles sign-in, profile fetch, logout and session checks for the app's single stored account,
 * which is kept as one JSON string in preferences. Every login path sends an async HttpManager
 * request whose handler builds an Account and passes it to addUser. Those paths are login
 * (passport), freeLogin (phone code) and checkBind, which falls back to quickBind and, when the
 * user has a second icon, first runs upLoadHead and then startUpLoadMyHead. addUser registers the
 * user, saves the account, reports onSuccess and then calls getUserInfo, which fills in the
 * profile and saves again. getLoginAccount reads that saved entry back, and isLogin, getUserName,
 * getUserID, getSessionId and isSessionAvalible all build on it.
 */
package cn.com.syrerel.choice.utils;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.HttpManager.PCResponse;
import cn.com.pc.framwork.module.http.HttpManager.RequestCallBack;
import cn.com.pc.framwork.module.http.HttpManager.RequestMode;
import cn.com.pc.framwork.module.http.HttpManager.RequestType;
import cn.com.syrerel.choice.ChoiceApp;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.module.infocenter.login.LoginResult;

import com.imofan.android.develop.sns.MFSnsUser;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountUtils {

    /**
     * The preference file name and key together address the single saved account entry;
     * saveAccount overwrites it and getLoginAccount parses it, so there is only ever one logged-in
     * account.
     */
    private static final String ACCOUNT_PRE = "account_pre";
    private static final String ACCOUNT_KEY = "account_key";

    /**
     * These codes are stored in Account.type; generateParameters maps them to a different
     * numbering before they are sent to the add-user endpoint.
     */
    public static final int PASSPORT = 1; // 通行证登录
    public static final int SINA = 2; // 新浪微博登录
    public static final int TENCENT = 3; // qq登录
    public static final int WEIXIN = 4; // 微信登录
    public static final int FREELOGIN = 5; // 手机验证码登录

    /**
     * Sent as the auto_login form value by login, checkBind and quickBind.
     */
    public static final String COOKIE_EXPIRED = "90";


    /**
     * Endpoint addresses are read once from Urls when the class is first loaded.
     */
    private static String login_url = Urls.ACCOUNT_LONGIN_URL;
    private static String login_freeurl = Urls.ACCOUNT_FREELONGIN_URL;
    private static String get_user_info_url = Urls.ACCOUNT_GET_USER_INFO_URL;
    private static String check_bind_url = Urls.ACCOUNT_CHECK_BING_URL;
    private static String quick_bing_url = Urls.ACCOUNT_BIND_URL;
    private static String adduser_url = Urls.ADD_USER;//添加用户接口

    /**
     * Posts the credentials and, on status 0, builds a PASSPORT account and hands it to addUser,
     * which reports success later. Every other outcome ends in loginResul.onFailure with a code
     * and a message.
     */
    public static void login(final String username, String password, String captch, String cookie, final LoginResult loginResul) {

        Map<String, String> headersMap = new HashMap<String, String>();
        Map<String, String> bodyMap = new HashMap<String, String>();
        // Captcha and cookie go in as a pair: if either is empty, neither the Cookie header nor
        // the captcha field is added.
        if (!TextUtils.isEmpty(captch) && !TextUtils.isEmpty(cookie)) {
            headersMap.put("Cookie", cookie);
            bodyMap.put("captcha", captch);
        }

        bodyMap.put("username", username);
        bodyMap.put("password", password);
        bodyMap.put("auto_login", COOKIE_EXPIRED);

        RequestCallBack requestCallBack = new HttpResponseHandler() {

            // These fields carry the code and message chosen by the branches below to the single
            // onFailure call at the end of onSuccess.
            int errorCode;
            String errorMessage;

            @Override
            public void onSuccess(PCResponse response) {
                if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                    try {
                        JSONObject jsonObj = new JSONObject(response.getResponse());
                        // optInt yields 0 when "status" is missing or not numeric, so such a body
                        // takes the success branch.
                        int status = jsonObj.optInt("status");
                        errorCode = status;
                        if (status == 0) {
                            Account account = new Account();
                            account.setSessionId(jsonObj.optString("session"));
                            account.setUserId(jsonObj.optString("userId"));
                            account.setUsername(username);
                            account.setType(PASSPORT);
                            account.setLoginTime(System.currentTimeMillis());
                            // Returning here skips the onFailure call below; success or failure is
                            // reported from addUser's own request instead.
                            addUser(account, loginResul);
                            return;
                        } else if (status == 2) {
                            errorMessage = "用户不存在,登录失败";
                        } else if (status == 3) {
                            errorMessage = "帐号或密码错误";
                        } else if (status == 4) {
                            errorMessage = "失败超过3次,登录失败";
                        } else {
                            errorMessage = "获取错误数据,登录失败";
                        }
                    } catch (Exception e) {
                        // Code 5 covers unparsable bodies, empty bodies and network errors alike;
                        // statuses 2 to 4 keep the server's code.
                        errorCode = 5;
                        errorMessage = "获取错误数据,登录失败";
                    }
                } else {
                    errorCode = 5;
                    errorMessage = "获取错误数据,登录失败";
                }
                // Reached for every non-zero status and for the parse and empty-body cases.
                loginResul.onFailure(errorCode, errorMessage);
            }

            @Override
            public void onException(Exception e) {
                errorCode = 5;
                errorMessage = "网络错误,登录失败";
                if (loginResul != null) {
                    loginResul.onFailure(errorCode, errorMessage);
                }
            }
        };

        HttpManager.getInstance().asyncRequest(login_url, requestCallBack, RequestType.FORCE_NETWORK, RequestMode.POST, "", headersMap, bodyMap);
    }

    /**
     * When either the phone number or the code is empty, nothing is sent and no callback fires.
     */
    public static void freeLogin(String phone, String mobileVCode, final LoginResult loginResul) {
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(mobileVCode)) {

            Map<String, String> bodyMap = new HashMap<String, String>();
            bodyMap.put("mobile", phone);
            bodyMap.put("mobileVCode", mobileVCode);

            RequestCallBack requestCallBack = new HttpResponseHandler() {
                int errorCode;
                String errorMessage;

                @Override
                public void onSuccess(PCResponse response) {
                    if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                        try {
                            JSONObject jsonObj = new JSONObject(response.getResponse());
                            int status = jsonObj.optInt("status");
                            if (status == 0) {
                                // For this login the session comes from the response's Set-Cookie
                                // headers, not from the JSON body.
                                Map<String, List<String>> headerMap = response.getHeaders();
                                // Both spellings of the header name are checked because the map's
                                // keys keep whatever case the response used.
                                if (headerMap.containsKey("Set-Cookie") || headerMap.containsKey("set-cookie")) {
                                    List<String> cookieList;
                                    if (headerMap.get("Set-Cookie") != null) {
                                        cookieList = headerMap.get("Set-Cookie");
                                    } else {
                                        cookieList = headerMap.get("set-cookie");
                                    }
                                    if (cookieList == null || cookieList.size() == 0) {
                                        return;
                                    }
                                    // 解析 Set-Cookie 中的 key=value 对
                                    Map<String, String> accountMap = new HashMap<String, String>();

                                    // Each header line is split on ";" and then on "="; for
                                    // example "a=1; Path=/; HttpOnly" gives "a"→"1" and "
                                    // Path"→"/", while "HttpOnly" is skipped because it has no
                                    // "=". Keys keep the space that follows a semicolon, so only
                                    // the first pair of each line is stored under its bare name. A
                                    // value that itself contains "=" splits into more than two
                                    // parts and is dropped, and a later duplicate name overwrites
                                    // an earlier one.
                                    for (int i = 0; i < cookieList.size(); i++) {
                                        if (!TextUtils.isEmpty(cookieList.get(i))) {
                                            String[] kVStr = cookieList.get(i).split(";");
                                            if (kVStr != null && kVStr.length > 0) {
                                                for (int j = 0; j < kVStr.length; j++) {
                                                    if (!TextUtils.isEmpty(kVStr[j])) {
                                                        String[] aCStr = kVStr[j].split("=");
                                                        if (aCStr != null && aCStr.length == 2) {
                                                            accountMap.put(aCStr[0], aCStr[1]);
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                    if (accountMap.size() > 0) {
                                        Account account = new Account();
                                        // Config.COMMON_SESSION_ID is the same cookie name that
                                        // the other requests use when they send the session back
                                        // in a Cookie header.
                                        if (accountMap.containsKey(Config.COMMON_SESSION_ID)) {
                                            account.setSessionId(accountMap.get(Config.COMMON_SESSION_ID));
                                        }
                                        if (accountMap.containsKey("cmu")) {
                                            account.setUserId(accountMap.get("cmu"));
                                        }
                                        // An Account is passed on only when a session cookie was
                                        // found. The "cmu" user id set above is then replaced by
                                        // the body's accountId.
                                        if (!TextUtils.isEmpty(account.getSessionId())) {
                                            account.setType(FREELOGIN);
                                            account.setUserId(jsonObj.optString("accountId"));
                                            account.setLoginTime(System.currentTimeMillis());
                                            addUser(account, loginResul);
                                        }
                                    }
                                }
                            } else {
                                // getString throws when "message" is absent, which sends control
                                // to the catch below with code -1. Otherwise errorCode is still
                                // the field's initial 0 here.
                                errorMessage = jsonObj.getString("message");
                                if (loginResul != null) {
                                    loginResul.onFailure(errorCode, errorMessage);
                                }
                            }
                        } catch (Exception e) {
                            // Code -1 marks parse errors, empty bodies and network errors for this
                            // login path.
                            errorCode = -1;
                            errorMessage = "登录失败";
                            if (loginResul != null) {
                                loginResul.onFailure(errorCode, errorMessage);
                            }
                        }
                    } else {
                        errorCode = -1;
                        errorMessage = "登录失败";
                        if (loginResul != null) {
                            loginResul.onFailure(errorCode, errorMessage);
                        }
                    }
                }

                @Override
                public void onException(Exception e) {
                    errorCode = -1;
                    errorMessage = "网络错误,登录失败";
                    if (loginResul != null) {
                        loginResul.onFailure(errorCode, errorMessage);
                    }
                }
            };

            HttpManager.getInstance().asyncRequest(login_freeurl, requestCallBack, RequestType.FORCE_NETWORK, RequestMode.POST, "", null, bodyMap);
        }
    }

    /**
     * Fetches the profile with the account's session cookie and copies the fields into the same
     * Account object, then persists it. It reports onFailure on status -1 (code 8) or a network
     * error (code 6), but never calls onSuccess; addUser has already done that.
     */
    public static void getUserInfo(final Account account, final LoginResult loginResul) {
        Map<String, String> headersMap = new HashMap<String, String>();
        headersMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());

        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {

                if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                    try {
                        JSONObject jsonObj = new JSONObject(response.getResponse());
                        // optInt with a default of 0 means a body without "status" is treated as a
                        // profile response.
                        if (jsonObj.optInt("status", 0) == -1) {
                            if (loginResul != null) {
                                loginResul.onFailure(8, jsonObj.optString("msg"));
                            }
                        } else {
                            // If "data" is absent, temp is null and the next line throws; the
                            // outer catch swallows it, so nothing is saved and no callback fires.
                            JSONObject temp = jsonObj.optJSONObject("data");
                            account.setPhoneNum(temp.optString("phoneNumber"));
                            // The nickname is overwritten only when the server sends a non-empty
                            // one, so a nickname taken from a third-party login is otherwise kept.
                            if (!TextUtils.isEmpty(temp.optString("nickName"))) {
                                account.setNickname(StringUtils.replaceIllegalChars(temp.optString("nickName")));
                            }
                            account.setPercent(temp.optInt("percent"));
                            account.setHeadUrl(temp.optString("headUrl"));
                            // optString returns "" when "sex" is missing, and parseInt("") throws;
                            // the outer catch then stops the remaining fields from being set and
                            // skips the save.
                            account.setSex(Integer.parseInt(temp.optString("sex")));
                            account.setBirthday(temp.optString("birthday"));
                            account.setAge(temp.optInt("age"));
                            account.setCity(temp.optString("city"));
                            account.setUseProject(temp.optString("useProject"));
                            account.setLikeProject(temp.optString("likeProject"));
                            account.setSignature(temp.optString("signature"));
                            account.setNoUse(temp.optInt("noUse"));
                            account.setScore(temp.optInt("score"));
                            // Each element is turned into text by string concatenation. The
                            // account's list is replaced only when the array has at least one
                            // entry; otherwise the previous list stays.
                            JSONArray jsonArray = temp.optJSONArray("userTypeImage");
                            List<String> userTypeImage = new ArrayList<String>();
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        userTypeImage.add(jsonArray.get(i) + "");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                account.setUserTypeImage(userTypeImage);
                            }
                            // This second save follows the one in addUser and adds the profile
                            // fields to the stored entry.
                            saveAccount(account);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onException(Exception e) {
                if (loginResul != null) {
                    loginResul.onFailure(6, "获取用户信息失败");
                }
            }
        };

        // The userId query uses the stored account's id; in the addUser flow that account was
        // saved just before, so it is the same user whose session goes in the header.
        HttpManager.getInstance().asyncRequest(get_user_info_url + "?userId=" + getUserID(), requestCallBack, RequestType.FORCE_NETWORK, RequestMode.GET, "", headersMap, null);
    }


    /**
     * Builds the add-user form body. PASSPORT accounts (type 1) get an empty map, and other types
     * get "type" and "nickName". Before the returned map is built, a second map holding timestamp
     * "r" and, for non-passport types, the URL-encoded nickname is passed to
     * SignUtils.signParamMap.
     */
    private static Map<String, String> generateParameters(Account account) {
        String nickName = "";
        int loginType = WEIXIN;
        Map<String, String> params = null;
        Map<String, String> paramMap = null;
        try {
            long r = System.currentTimeMillis();

            paramMap = new HashMap<String, String>();

            paramMap.put("r", String.valueOf(r));

            if (account != null) {

                nickName = StringUtils.replaceIllegalChars(account.getNickname());

                loginType = account.getType();
                // Remaps the login type: SINA 2→3, WEIXIN 4→2 and TENCENT 3→1, while FREELOGIN 5
                // is left as 5. For example, a WEIXIN account named "Amy" yields type "2" and
                // nickName "Amy".
                if (loginType != 1) {
                    if (loginType == 2) {
                        loginType = 3;
                    } else if (loginType == 4) {
                        loginType = 2;
                    } else if (loginType == 3) {
                        loginType = 1;
                    }
                    // replaceIllegalChars may hand back null, so an empty string is used in its
                    // place before encoding.
                    nickName = (nickName == null) ? "" : nickName;
                    paramMap.put("type", loginType + "");
                    paramMap.put("nickName", URLEncoder.encode(nickName, "utf-8"));
                }
            }
            // Only paramMap goes through signing here; the map that is returned is filled
            // separately below.
            SignUtils.signParamMap("YOUR_SIGN_KEY", paramMap);

            params = new HashMap<String, String>();

            if (account.getType() != 1) {
                params.put("type", loginType + "");
                // The returned nickName is the raw sanitized text, while the URL-encoded form
                // exists only in paramMap.
                params.put("nickName", nickName);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 添加用户接口
     */
    private static void addUser(final Account account, final LoginResult loginResul) {
        // Posts to the add-user endpoint with the session cookie. Status 0, or the message meaning
        // that the user already exists, counts as success: the account is saved, onSuccess fires,
        // and only then is the profile fetched.
        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {
                if (response != null && !TextUtils.isEmpty(response.getResponse())) {

                    try {
                        JSONObject jsonObject = new JSONObject(response.getResponse());

                        if (jsonObject.optInt("status") == 0 || jsonObject.optString("msg").equals("用户已存在")) {
                            AccountUtils.saveAccount(account);
                            if (loginResul != null) {
                                loginResul.onSuccess(account);
                            }

                            // Because the profile is fetched after onSuccess, a caller can receive
                            // onSuccess followed by an onFailure from getUserInfo. Profile fields
                            // also arrive in storage only after success has been reported.
                            getUserInfo(account, loginResul);
                        } else {
                            if (loginResul != null) {
                                loginResul.onFailure(-1, "登录失败");
                            }
                        }
                    } catch (JSONException e) {
                        // A body that does not parse produces no callback at all.
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void onException(Exception e) {
                if (loginResul != null) {
                    loginResul.onFailure(-1, "登录失败");
                }
            }
        };

        Map<String, String> headersMap = new HashMap<String, String>();
        // generateParameters returns an empty map for passport logins, so they post only the
        // cookie.
        Map<String, String> bodyMap = generateParameters(account);
        headersMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());
        HttpManager.getInstance().asyncRequest(adduser_url, requestCallBack, RequestType.FORCE_NETWORK, RequestMode.POST, "", headersMap, bodyMap);

    }


    /**
     * Keeps the stored record but blanks it. Type 0 matches none of the login constants, and the
     * empty session makes isLogin return false. Sex and useProject are not reset here, and the
     * method returns true whether or not an account existed.
     */
    public static boolean loginOut() {
        Account account = getLoginAccount();
        if (account != null) {
            account.setType(0);
            account.setUsername("");
            account.setSessionId("");
            account.setUserId("");
            account.setPhoneNum("");
            account.setNickname("");
            account.setUserId("");
            account.setScore(0);
            account.setAge(0);
            account.setBirthday("");
            account.setCity("");
            account.setDescription("");
            account.setHeadUrl("");
            account.setNoUse(0);
            account.setPercent(0);
            account.setLikeProject("");
            account.setLoginTime(-1);
            account.setSignature("");
            account.setIcon1("");
            account.setIcon2("");
            account.setUserTypeImage(null);
            saveAccount(account);
        }
        return true;
    }

    /**
     * Returns null when nothing is stored or when any step throws. For example, a "sex" that
     * cannot be parsed as an int, or userTypeImage text with no "]", makes the whole read fail and
     * yields null rather than a partial account.
     */
    public static Account getLoginAccount() {
        String account_message = PreferencesUtils.getPreference(ChoiceApp.mAppContext, ACCOUNT_PRE, ACCOUNT_KEY, "");
        Account account = null;
        try {
            if (!account_message.equals("")) {
                JSONObject accountJson = new JSONObject(account_message);
                account = new Account();
                account.setType(accountJson.optInt("type"));
                account.setUsername(accountJson.optString("username"));
                account.setSessionId(accountJson.optString("sessionId"));
                account.setUserId(accountJson.optString("userId"));
                account.setPhoneNum(accountJson.optString("phoneNum"));
                account.setNickname(accountJson.optString("nickname"));
                account.setPercent(accountJson.optInt("percent"));
                account.setHeadUrl(accountJson.optString("headUrl"));
                // saveAccount always writes sex as an int, so parsing its text form succeeds for
                // entries it wrote.
                account.setSex(Integer.parseInt(accountJson.optString("sex")));
                account.setBirthday(accountJson.optString("birthday"));
                account.setAge(accountJson.optInt("age"));
                account.setCity(accountJson.optString("city"));
                account.setUseProject(accountJson.optString("useProject"));
                account.setLikeProject(accountJson.optString("likeProject"));
                account.setSignature(accountJson.optString("signature"));
                account.setNoUse(accountJson.optInt("noUse"));
                account.setScore(accountJson.optInt("score"));
                account.setLoginTime(accountJson.optLong("loginTime"));
                account.setIcon1(accountJson.optString("icon1"));
                account.setIcon2(accountJson.optString("icon2"));
                List<String> userTypeImages = new ArrayList<String>();
                String userTypeImage = accountJson.optString("userTypeImage");
                if (!TextUtils.isEmpty(userTypeImage)) {
                    // The text between the first "[" and the last "]" becomes a single list entry,
                    // and separators inside it are not split. If "]" is missing, end is -1 and
                    // substring throws, which the catch turns into a null account.
                    int strat = userTypeImage.indexOf("[") + 1;
                    int end = userTypeImage.lastIndexOf("]");
                    userTypeImages.add(userTypeImage.substring(strat, end));
                    account.setUserTypeImage(userTypeImages);
                }
            }
        } catch (Exception e) {
            account = null;
            e.printStackTrace();
        }
        return account;
    }

    public static boolean isLogin() {

        Account account = getLoginAccount();
        // optString never yields null, so a stored account with no session compares as "" and
        // counts as logged out.
        if (account != null && !account.getSessionId().equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Serialises every field into one JSON object and overwrites the stored entry; nothing is
     * merged with what was saved before. On Android, putting a null value removes the key, so such
     * fields read back as "" or 0.
     */
    public static void saveAccount(Account account) {

        JSONObject accountJson = new JSONObject();
        try {
            accountJson.put("type", account.getType());
            // When there is no username, as with third-party logins, the nickname (or "") is
            // stored as the username, so getUserName still returns something.
            if (TextUtils.isEmpty(account.getUsername())) {
                accountJson.put("username", account.getNickname() == null ? "" : account.getNickname());
            } else {
                accountJson.put("username", account.getUsername());
            }

            accountJson.put("sessionId", account.getSessionId());
            accountJson.put("userId", account.getUserId());
            accountJson.put("loginTime", account.getLoginTime());

            accountJson.put("phoneNum", account.getPhoneNum());
            accountJson.put("nickname", account.getNickname());
            accountJson.put("percent", account.getPercent());
            accountJson.put("headUrl", account.getHeadUrl());
            accountJson.put("sex", account.getSex());
            accountJson.put("birthday", account.getBirthday());
            accountJson.put("age", account.getAge());
            accountJson.put("city", account.getCity());

            accountJson.put("useProject", account.getUseProject());
            accountJson.put("likeProject", account.getLikeProject());
            accountJson.put("signature", account.getSignature());
            accountJson.put("noUse", account.getNoUse());

            accountJson.put("score", account.getScore());
            accountJson.put("icon1", account.getIcon1());
            accountJson.put("icon2", account.getIcon2());

            // The list is stored as a JSON value; getLoginAccount reads it back through the
            // bracket-stripping text parse rather than as an array.
            accountJson.put("userTypeImage", account.getUserTypeImage());

            PreferencesUtils.setPreferences(ChoiceApp.mAppContext, ACCOUNT_PRE, ACCOUNT_KEY, accountJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // --------------------- 三方登录 --------------------------------------------------
    public static void checkBind(final MFSnsUser user, final int type, final LoginResult loginResult) {
        // Maps the login type to the endpoint's app type, and any other type sends an empty
        // string. Status 0 means the third-party id is already bound, so an account is built and
        // sent to addUser; any other status retries through quickBind. Parse and network errors go
        // only to ExceptionUtils, and loginResult is not called.
        String appType = "";
        if (type == TENCENT) {
            appType = "qzone_lady_ios";
        } else if (type == SINA) {
            appType = "sina_lady_ios";
        } else if (type == WEIXIN) {
            appType = "weixin_yuexuan";
        }
        String loginUrl = check_bind_url + "?type=" + appType + "&resp_enc=utf-8";

        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {
                if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        if (jsonObject.optInt("status") == 0) {

                            // This endpoint returns the id under "user_id", while quickBind reads
                            // "accountId".
                            String passportId = jsonObject.optString("user_id");
                            String sessionId = jsonObject.optString("session");
                            String nickName = jsonObject.optString("cmu");
                            Account account = createAccount(user, passportId, sessionId, nickName, type);
                            addUser(account, loginResult);
                        } else {
                            quickBind(user, type, loginResult);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ExceptionUtils.exceptionHandler(e);
                    }
                }
            }

            @Override
            public void onException(Exception e) {
                e.printStackTrace();
                ExceptionUtils.exceptionHandler(e);
            }
        };

        Map<String, String> bodyMap = new HashMap<String, String>();
        // checkBind and quickBind send the same four form fields, and neither sends a Cookie
        // header.
        bodyMap.put("open_account_id", user.getOpenId());
        bodyMap.put("auto_login", COOKIE_EXPIRED);
        bodyMap.put("accessToken", user.getAccessToken());
        bodyMap.put("screen_name", user.getNickname());

        HttpManager.getInstance().asyncRequest(loginUrl, requestCallBack, RequestType.FORCE_NETWORK, RequestMode.POST, "", null, bodyMap);

    }


    /**
     * Binds the third-party user to a new passport account. On status 0, when the second icon is
     * non-empty, the head image is uploaded first and addUser runs from the upload callback;
     * otherwise addUser runs at once. Other statuses report the HTTP response code with the body's
     * "desc".
     */
    public static void quickBind(final MFSnsUser user, final int type, final LoginResult loginResult) {
        String appType = "";
        if (type == TENCENT) {
            appType = "qzone_lady_ios";
        } else if (type == SINA) {
            appType = "sina_lady_ios";
        } else if (type == WEIXIN) {
            appType = "weixin_yuexuan";
        }
        String InfoURL = quick_bing_url + "?type=" + appType + "&resp_enc=utf-8";

        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {

                if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                    try {
                        JSONObject jo = new JSONObject(response.getResponse());
                        int status = jo.optInt("status");
                        if (status == 0) {
                            String passportId = jo.optString("accountId");
                            String sessionId = jo.optString("session");
                            String nickName = jo.optString("cmu");
                            final Account account = createAccount(user, passportId, sessionId, nickName, type);
                            // The second entry of getIcons() is the image used as the new
                            // account's head picture.
                            if (!TextUtils.isEmpty(user.getIcons()[1])) {
                                upLoadHead(account.getSessionId(), user.getIcons()[1], new UploadHeadResult() {
                                    @Override
                                    public void done() {
                                        // upLoadHead and startUpLoadMyHead call done on success
                                        // and on errors alike, so login continues whether or not
                                        // the picture was uploaded.
                                        addUser(account, loginResult);
                                    }
                                });

                            } else {
                                addUser(account, loginResult);
                            }
                        } else {
                            if (loginResult != null) {
                                // The failure code passed here is the HTTP response code, not the
                                // body's status.
                                loginResult.onFailure(response.getCode(), jo.optString("desc"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ExceptionUtils.exceptionHandler(e);
                    }

                }

            }

            @Override
            public void onException(Exception e) {
                e.printStackTrace();
                ExceptionUtils.exceptionHandler(e);
            }
        };
        Map<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("open_account_id", user.getOpenId());
        bodyMap.put("auto_login", COOKIE_EXPIRED);
        bodyMap.put("accessToken", user.getAccessToken());
        bodyMap.put("screen_name", user.getNickname());
        HttpManager.getInstance().asyncRequest(InfoURL, requestCallBack, RequestType.FORCE_NETWORK, RequestMode.POST, "", null, bodyMap);
    }

    /**
     * Builds the account from the bind response: the sanitized third-party nickname is used when
     * non-empty, otherwise the "cmu" value. An icons array of length 1 sets only icon1, and one of
     * length 2 or more sets icon1 and icon2.
     */
    private static Account createAccount(MFSnsUser user, String accountId, String sessionId, String cmu, int type) {
        Account account = new Account();
        account.setSessionId(sessionId);
        account.setUserId(accountId);
        if (user != null && user.getNickname() != null && !user.getNickname().equals("")) {
            account.setNickname(StringUtils.replaceIllegalChars(user.getNickname()));
        } else {
            account.setNickname(cmu);
        }

        account.setDescription(user.getBrief());
        account.setPhotoUrl(user.getIcons()[1]);
        account.setType(type);
        account.setLoginTime(System.currentTimeMillis());
        if (user.getIcons() != null && user.getIcons().length > 0) {
            if (user.getIcons().length == 1) {
                account.setIcon1(user.getIcons()[0]);
            }
            if (user.getIcons().length > 1) {
                account.setIcon1(user.getIcons()[0]);
                account.setIcon2(user.getIcons()[1]);
            }
        }
        return account;

    }

    /**
     * Reads the stored account on each call; returns "" when none can be read.
     */
    public static String getUserName() {
        Account account = getLoginAccount();
        return account == null ? "" : account.getUsername();
    }

    /**
     * Like getUserName, this parses the preference on each call; getUserInfo uses it for its
     * query.
     */
    public static String getUserID() {
        Account account = getLoginAccount();
        return account == null ? "" : account.getUserId();
    }

    /**
     * First fetches the picture at photoUrl as a stream with a POST, then passes that stream and
     * the session on to startUpLoadMyHead. An exception from either request ends in
     * uploadResult.done().
     */
    public static void upLoadHead(final String commenSessionId, String photoUrl, final UploadHeadResult uploadResult) {
        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {
                try {
                    if (response != null && response.getInputStream() != null) {
                        startUpLoadMyHead(commenSessionId, response.getInputStream(), uploadResult);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    uploadResult.done();
                }
            }

            @Override
            public void onException(Exception e) {
                e.printStackTrace();
                uploadResult.done();
            }
        };
        HttpManager.getInstance().asyncRequestForInputStream(photoUrl, requestCallBack, RequestMode.POST, "", null, null);
    }

    /**
     * Posts the stream as the "file" field with the session cookie. The response body is ignored,
     * and done is called whether the upload succeeds or fails.
     */
    private static void startUpLoadMyHead(final String commenSessionId, InputStream inputStream, final UploadHeadResult uploadResult) {
        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {
                uploadResult.done();
            }

            @Override
            public void onException(Exception e) {
                e.printStackTrace();
                uploadResult.done();
            }
        };
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + commenSessionId);

        // A raw Map is used because this body value is an InputStream, which a Map<String, String>
        // cannot hold.
        Map bodyMap = new HashMap();
        bodyMap.put("file", inputStream);

        HttpManager.getInstance().asyncRequest(Urls.ACCOUNT_UPLOAD_HEAR_URL, requestCallBack, RequestType.FORCE_NETWORK, RequestMode.POST, "", headers, bodyMap);
    }

    /**
     * Signals only that the upload attempt has finished, not whether it succeeded; quickBind uses
     * it to go on to addUser.
     */
    public interface UploadHeadResult {
        public void done();
    }

    // 验证session是否过期
    public static void isSessionAvalible(final ChenckSessionAvalibleResult result) {
        // Without a stored, non-empty session the method returns at once and the callback is never
        // called.
        Account account = getLoginAccount();
        if (account == null || account.getSessionId() == null || account.getSessionId().equals("")) {
            return;
        }
        RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(PCResponse response) {
                try {
                    if (response != null && response.getResponse() != null && !"".equals(response.getResponse())) {
                        // expiryAt is compared with currentTimeMillis, so it is read as epoch
                        // milliseconds, and the 36000 margin is 36 seconds. For example, expiryAt
                        // = now + 40000 gives true, now + 30000 gives false, and a missing
                        // expiryAt reads as 0, which gives false.
                        Long expiryAt = new JSONObject(response.getResponse()).optLong("expiryAt");
                        Long now = System.currentTimeMillis();
                        if ((expiryAt - now) > 36000) {
                            result.checkResult(true);
                        } else {
                            result.checkResult(false);
                        }
                    } else {
                        // An empty body is taken to mean the session is still valid.
                        result.checkResult(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(Exception e) {
                e.printStackTrace();
                String messgage = e.getMessage();
                if (messgage != null) {
                    // Only an exception whose message is "Unauthorized" (ignoring case) reports
                    // the session as invalid. Any other message reports it as valid, and a null
                    // message produces no callback.
                    if (messgage.equalsIgnoreCase("Unauthorized")) {
                        result.checkResult(false);
                    } else {
                        result.checkResult(true);
                    }
                }
            }
        };
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());
        HttpManager.getInstance().asyncRequest(Urls.CHECK_SESSIONID_URL, requestCallBack, RequestType.FORCE_NETWORK, RequestMode.POST, "", headers, null);
    }

    /**
     * Receives true while the session is usable and false once it has expired or been rejected.
     */
    public interface ChenckSessionAvalibleResult {
        public void checkResult(boolean available);
    }

    /**
     * Parses the stored account twice, once in isLogin and once again to read the session; returns
     * "" when not logged in.
     */
    public static String getSessionId() {

        return isLogin() ? getLoginAccount().getSessionId() : "";
    }
}
