/*
 * Holds the server endpoint addresses the app calls. Each one is built once, when the class
 * initialises, by joining a base prefix from Config with a fixed path. Nothing here sends
 * requests. Because the values are read from Config and Env static fields at that moment, those
 * fields must already hold their final values before Urls is first used. Account and login calls
 * hang off the passport prefixes, content queries mostly off MROBOT, and user actions off
 * ACCOUNT_APP_PREFIX.
 */
package cn.com.syrerel.choice.config;

public class Urls {

    /**
     * Ends with "?", so callers append their first query parameter directly, with no "?" or "&" of
     * their own.
     */
    public static final String ABOUT_US = "https://www1.magazine.example/g20160202/aboutus/index.html?";

    /**
     * A plain literal that is not derived from Config, so it stays the same whatever base
     * addresses Config supplies.
     */
    public static final String adID = "syrerel.yx.qdt.";

    /**
     * Login, open-account binding, registration and password change or reset use
     * ACCOUNT_PASSPORT_PREFIX_SECURE. Session checks, verification codes, mobile binding,
     * validation and the password-set query use ACCOUNT_PASSPORT_PREFIX. A new passport call
     * should follow whichever group it resembles.
     */
    public static final String ACCOUNT_LONGIN_URL = Config.ACCOUNT_PASSPORT_PREFIX_SECURE + "/rest/login.jsp";

    public static final String CHECK_SESSIONID_URL = Config.ACCOUNT_PASSPORT_PREFIX + "/passport/session.jsp";

    /**
     * Unlike the rest of the account group, user info is read from MROBOT rather than from a
     * passport prefix.
     */
    public static final String ACCOUNT_GET_USER_INFO_URL = Config.MROBOT + "/x/choice-choice/app/getUserInfo.jsp";

    public static final String ACCOUNT_FREELONGIN_URL = Config.ACCOUNT_PASSPORT_PREFIX_SECURE + "/passport/mobile_login.jsp";

    public static final String ACCOUNT_CHECK_BING_URL = Config.ACCOUNT_PASSPORT_PREFIX_SECURE + "/api/login_xauth.jsp";

    public static final String ACCOUNT_BIND_URL = Config.ACCOUNT_PASSPORT_PREFIX_SECURE + "/api/registerOpen4App.jsp";

    public static final String REGISTER_BY_MAIL = Config.ACCOUNT_PASSPORT_PREFIX_SECURE + "/api/register.jsp";

    public static final String REGISTER_BY_PHONE = Config.ACCOUNT_PASSPORT_PREFIX_SECURE + "/api/registerForMobile.jsp";

    public static final String GET_PHONT_CAPTCHA = Config.ACCOUNT_PASSPORT_PREFIX + "/api/sendVerificationCode.jsp";

    public static final String GET_LOGINFREE_PHONT_CAPTCHA = Config.ACCOUNT_PASSPORT_PREFIX + "/api/sendVerificationCode2.jsp";

    public static final String MOBILE_BIND = Config.ACCOUNT_PASSPORT_PREFIX + "/api/mobile_bind2.jsp";

    public static final String MOBILE_OVER_BIND = Config.ACCOUNT_PASSPORT_PREFIX + "/api/mobile_over_bind.jsp";

    /**
     * Copies the value Config holds when Urls initialises and never reads it again, so a later
     * reassignment of the Config field is not seen here; the same holds for the other constants
     * taken whole from Config.
     */
    public static final String PRE_ACCOUNT_HEAR_URL = Config.PRE_ACCOUNT_HEAR_URL;

    public static final String ACCOUNT_UPLOAD_HEAR_URL = Config.ACCOUNT_UPLOAD_HEAR_URL;

    public static final String CONFIRM_USERNAME = Config.ACCOUNT_PASSPORT_PREFIX + "/api/validate_account.jsp";

    public static final String CONFIRM_PHONE_NUM = Config.ACCOUNT_PASSPORT_PREFIX + "/api/validate_mobile.jsp";

    public static final String VALIDATE_PHONE = Config.ACCOUNT_PASSPORT_PREFIX + "/api/validateMobile.jsp";

    public static final String CONFIRM_MAIL = Config.ACCOUNT_PASSPORT_PREFIX + "/api/validate_email.jsp";

    public static final String GET_CAPTCHA = Config.GET_CAPTCHA;

    public static final String SEND_COMFIRM_MAIL = Config.ACCOUNT_PASSPORT_PREFIX + "/api/send_activate_email.jsp";

    /**
     * ACCOUNT_APP_PREFIX is joined with no slash of its own, so the prefix must end with the
     * separator itself; the same applies to CMT and CAPTCHA_PREFIX below.
     */
    public final static String ADD_USER = Config.ACCOUNT_APP_PREFIX + "addUser.jsp";

    public final static String CHANGE_PASSWORD = Config.ACCOUNT_PASSPORT_PREFIX_SECURE + "/api/change_password.jsp";

    public final static String RESET_PASSWORD = Config.ACCOUNT_PASSPORT_PREFIX_SECURE + "/api/reset_password.jsp";

    //评论
    public final static String REPORTSTARTUP = Config.ACCOUNT_APP_PREFIX + "reportStartUp.jsp";
    /**
     * MROBOT, the passport prefixes, SCORE_SHOP and READ_MSG_PREFIX are instead followed by paths
     * that begin with "/", so those prefixes must not end with one.
     */
    public final static String COMMENT = Config.MROBOT + "/s/choice/cms/comments.xsp";

    //发送评论
    public final static String SEND_COMMENT = Config.CMT + "action/comment/create_utf8.jsp";

    //获取文章列表
    public final static String DAILYARTICLES = Config.MROBOT + "/x-300/choice-choice/app/dailyArticles.jsp";

    //收藏，取消收藏
    public final static String COLLECT = Config.ACCOUNT_APP_PREFIX + "collect.jsp";
    //查询是否被收藏
    public final static String ISCOLLECTED = Config.MROBOT + "/x/choice-choice/app/isCollected.jsp";

    //点赞
    public final static String SUPPORT = Config.ACCOUNT_APP_PREFIX + "support.jsp";
    //查询是否已点赞
    public final static String SUPPORTSTATE = Config.MROBOT + "/x/choice-choice/app/supportState.jsp";
    //评论点赞
    public final static String COOMENTSUPPORT = Config.CMT + "action/comment/support_json.jsp";

    //查询文章详情页
    public final static String ARTICLEINFO = Config.MROBOT + "/s-300/choice/cms/articles.xsp";

    //查询标签文章列表
    public final static String TAGARTICLES = Config.MROBOT + "/x-900/choice-choice/app/tagArticles.jsp";

    //查询投票列表
    public final static String ACTIVITY_VOTE = Config.MROBOT + "/s/choice/cms/activity_votes.xsp";

    //查询话题列表
    public final static String ACTIVITY_TOPIC = Config.MROBOT + "/s-300/choice/cms/activity_topics.xsp";

    //找生活首页
    public final static String FINDINDEX = Config.MROBOT + "/x-300/choice-choice/app/specialIndex.jsp";

    //找生活二级页列表
    public final static String FINDLIST = Config.MROBOT + "/x-300/choice-choice/app/secondarySpecialList.jsp";

    //找生活首页
    public final static String SPECIALHOME = Config.MROBOT + "/x-300/choice-choice/app/specialContentPage.jsp";

    //订阅
    public final static String SUBSCRIBE = Config.ACCOUNT_APP_PREFIX + "subscribeSpecial.jsp";

    //是否订阅
    public final static String ISSUBSCRIBED = Config.MROBOT + "/x/choice-choice/app/isSpecialSubscribed.jsp";

    //活动
    public final static String ACTIVITYINDEX = Config.MROBOT + "/x-300/choice-choice/app/activityList.jsp";

    //我的订阅
    public final static String SUBSCRIBEDSPECIALLIST = Config.MROBOT + "/x/choice-choice/app/subscribedSpecialList.jsp";
    //我的订阅
    public final static String SUBSCRIBEDARTICLELIST = Config.MROBOT + "/x/choice-choice/app/subscribedArticleList.jsp";

    //我的菜单
    public final static String NEWARTICLECOUNT = Config.MROBOT + "/x/choice-choice/app/newArticleCount.jsp";

    public final static String MYCOLLECTION = Config.MROBOT + "/x/choice-choice/app/myCollection.jsp";

    public final static String SYNCNICKNAME = Config.ACCOUNT_APP_PREFIX + "syncNickName.jsp";

    //作者
    public final static String AUTHORLIST = Config.MROBOT + "/x-900/choice-choice/app/authorList.jsp";

    public final static String AUTHORINDEX = Config.MROBOT + "/x-900/choice-choice/app/authorIndex.jsp";


    /**
     * The version is appended unchanged after "?v=", so this address already carries a query
     * string and further parameters must start with "&". A null versionName does not throw here;
     * string concatenation turns it into the text "null".
     */
    public final static String ADVERTISEMENT = Config.MROBOT + "/s/choice/ad/ad.xsp?v="+ Env.versionName;

    /**
     * Dots are stripped from the version, so a versionName of "2.3.1" is sent as appVersion=231.
     * The value is fixed once, at class initialisation. A null versionName would throw
     * NullPointerException in replace, and that would fail initialisation of the whole Urls class.
     */
    public final static String EVERY_DAY_LIST = Config.MROBOT + "/s-1800/choice/cms/everydayList.xsp?appVersion="+Env.versionName.replace(".","");

    /**
     * Uses the same dot-stripped version as EVERY_DAY_LIST. Both already contain "?", so callers
     * add further parameters with "&".
     */
    public final static String STARTPAGE = Config.MROBOT + "/s-900/choice/cms/launch.xsp?appVersion="+Env.versionName.replace(".","");

    //测评报告
    public final static String INVENTORY_LIST = Config.MROBOT + "/x/choice-choice/app/inventory/inventoryList.jsp";

    public final static String PRODUCT_LIST = Config.MROBOT + "/x/choice-choice/app/inventory/productList.jsp";

    public final static String PRODUCT_DETAIL = Config.MROBOT + "/s-120/choice/cms/productDetail.xsp";

    public final static String ACTIVITY_DETIAL = Config.MROBOT + "/s-300/choice/cms/activityDetail.xsp";

    /**
     * State-changing calls such as this edit, collect, support, subscribe and the batch operations
     * go through ACCOUNT_APP_PREFIX. The matching reads, such as INVENTORY_LIST, PRODUCT_LIST,
     * ISCOLLECTED and ISSUBSCRIBED, use MROBOT.
     */
    public final static String INVENTORY_EDIT = Config.ACCOUNT_APP_PREFIX + "inventory/inventoryEdit.jsp";

    public final static String GROW_GRASS = Config.ACCOUNT_APP_PREFIX + "inventory/growGrass.jsp";

    //作者关联产品列表
    public final static String AUTHOR_PRODUCT_LIST = Config.MROBOT + "/x-900/choice-choice/app/author/productList.jsp";

    //出品社关联产品状态接口
    public final static String ASSOCIATION_PRODUCTS_STATUS = Config.MROBOT + "/x/choice-choice/app/product/associationProductsStatus.jsp";

    //获取文章关联产品状态
    public final static String GET_ARTICLE_PRODUCT_STATUS = Config.MROBOT + "/x/choice-choice/app/article/getArticleProductStatus.jsp";

    //获取文章关联产品列表
    public final static String GET_ARTICLE_PRODUCTS = Config.MROBOT + "/x-300/choice-choice/app/article/getArticleProducts.jsp";

    //申请参加活动
    public final static String ACTIVITY_APPLY = Config.ACCOUNT_APP_PREFIX + "activity/activityApply.jsp";

    //收集信息
    public final static String COLLECT_INFORMATION = Config.ACCOUNT_APP_PREFIX + "activity/activityCollectInformation.jsp";

    //获取当前时间
    public final static String GET_CURRENT_TIME = Config.MROBOT + "/x/choice-choice/app/getCurrentTime.jsp";

    //分享列表
    public final static String SHARE_LIST = Config.MROBOT + "/s/choice/cms/shareList.xsp";

    /**
     * Not final, like the batch, captcha and IS_SET_PASSWORD fields, so any code can reassign it
     * at runtime; readers get whatever value was stored last.
     */
    public static String UPLOAD_TO_UPC = Config.UPLOAD_TO_UPC;

    //批量删除接口
    public static String BATCH_DELETE_LIST = Config.ACCOUNT_APP_PREFIX+"inventory/batchDelete.jsp";

    //批量移动
    public static String BATCH_MOVE_LIST = Config.ACCOUNT_APP_PREFIX+"inventory/batchMove.jsp";

    //系统消息列表
    public final static String SYSTEM_MESSAGE_LISTS = Config.MROBOT + "/s/choice/my/getSysMessage.xsp";

    //互动消息列表
    public final static String INTERACTION_MESSAGE_LIST = Config.MROBOT + "/x/choice-choice/app/account/interactionMessageList.jsp";

    //清除某一条评论未读、新回复消息
    public final static String READ_MESSAGE = Config.ACCOUNT_APP_PREFIX +"account/readMessage.jsp";

    //阅读某一条系统消息
    public final static String READ_SYSTEM_MESSAGE = Config.READ_MSG_PREFIX + "/intf/sysnotice.jsp";

    //消息发送，评论，回复，设置已读
    public static final String SEND_MESSAGE = Config.ACCOUNT_APP_PREFIX + "account/sendMessage.jsp";

    //积分商城
    public static final String SCORE_INDEX = Config.SCORE_SHOP + "/syrerel/choice/duiba/index.jsp";

    //获取消息数量
    public static final String GET_MSG_COUNT = Config.MROBOT + "/s/choice/my/getMsgCount.xsp";

    //上传账号信息
    public static final String UPLOAD_ACCOUNT_INFO = Config.ACCOUNT_APP_PREFIX +"account/uploadAccountInfo.jsp";

    //任务完成
    public static final String UPDATE_TASK = Config.SCORE_SHOP + "/syrerel/choice/duiba/updateTask.jsp";

    //首页红点数据
    public static final String HOME_RED_STATE_COUNT = Config.MROBOT + "/s/choice/my/getMsgCount.xsp";

    //发现页首页
    public static final String FIND_HOME = Config.MROBOT + "/s-300/choice/cms/discovery.xsp";

    //搜索首页
    public static final String FIND_SEARCH_HOME = Config.MROBOT + "/x-300/choice-choice/app/search/searchIndex.jsp";

    //搜索结果页
    public static final String FIND_SEARCH_RESULT = Config.ACCOUNT_APP_PREFIX + "search/searchResult.jsp";

    //搜索结果媒体页
    public static final String FIND_SEARCH_RESULT_MEDIA = Config.MROBOT + "/x/choice-choice/app/search/searchAuthor.jsp";



    /**
     * The two captcha image addresses have no ".jsp" suffix, unlike the flush and check endpoints
     * below.
     */
    public static String CAPTCHA_THUMB = Config.CAPTCHA_PREFIX + "captchaThumb";

    public static String CAPTCHA_IMG = Config.CAPTCHA_PREFIX + "captchaImg";

    public static String CAPTCHA_URL=Config.CAPTCHA_PREFIX + "captcha_flush.jsp";

    public static String CAPTCHA_CHECK = Config.CAPTCHA_PREFIX + "captcha_check.jsp";

    // 是否设置过密码
    public static String IS_SET_PASSWORD = Config.ACCOUNT_PASSPORT_PREFIX + "/api/isFastLoginAndNotResetPwd.jsp";
}
