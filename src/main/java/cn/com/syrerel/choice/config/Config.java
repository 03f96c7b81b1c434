/*
 * Holds the app's endpoint prefixes and flags as mutable public statics, then picks one of three
 * environments once, when the class first loads. A static block switches on the fixed dev_ver and
 * overwrites release, Env.DEBUG and each URL field. Because of that, code that reads these fields
 * sees the chosen case's values, not the declared defaults.
 */
package cn.com.syrerel.choice.config;

public class Config {
	public static final String reportstartup = "reportstartup";
	public static final String ISFIRSTSTART = "isfirststart";
	
	/**
	 * These initial values only last until the static block below runs. It runs after them in
	 * textual order, so every field the chosen case sets is overwritten. READ_MSG_PREFIX,
	 * UPLOAD_TO_UPC and GET_CAPTCHA start out different from what case 2 assigns.
	 */
	public static String ACCOUNT_PASSPORT_PREFIX_SECURE="https://passport3.portal.example/passport3";
	public static String ACCOUNT_PASSPORT_PREFIX="https://passport3.portal.example/passport3";
	public static String ACCOUNT_APP_PREFIX="https://app.portal.example/app/";
	public static String MROBOT="https://mrobot.portal.example";
	public static String SCORE_SHOP="https://mdata.portal.example";
	public static String COMMON_SESSION_ID="common_session_id";
	public static String CMT="https://cmt.portal.example/";
	public static boolean release=false;
	public static String READ_MSG_PREFIX = "https://v63.portal.example";
	public static String CAPTCHA_PREFIX = "http://captcha.portal.example/captcha/";
	public static int DIFFER_LOGIN_SUCCESS = 100;
	public static String ACCOUNT_UPLOAD_HEAR_URL = "https://upc.portal.example/upload_head.jsp";
	public static String PRE_ACCOUNT_HEAR_URL  = "https://i8.cdn.example/images/upload/upc/face/";
	public static String UPLOAD_TO_UPC = "https://upc.partner.example/upload_quick.jsp";
	public static String GET_CAPTCHA = "https://v46.portal.example:81/captcha/v.jpg";
	/**
	 * With dev_ver as 2, the switch takes the production branch. That sets release to true,
	 * Env.DEBUG to false, and READ_MSG_PREFIX to its case 2 value in place of the default. Values
	 * 1 and 0 pick the two test branches.
	 */
	private static final int dev_ver = 2;
	static{
		switch (dev_ver) {
		case 1://测试1环境
			release=false;
			Env.DEBUG = true;
			ACCOUNT_PASSPORT_PREFIX_SECURE = "https://v46.portal.example/passport3";
			ACCOUNT_PASSPORT_PREFIX = "https://v46.portal.example/passport3";
			ACCOUNT_APP_PREFIX = "https://v85.portal.example/app/";
			MROBOT = "https://v80.portal.example";
			// Both test cases use common_session_id1, while production keeps common_session_id.
			COMMON_SESSION_ID="common_session_id1";
			ACCOUNT_UPLOAD_HEAR_URL = "https://v74.portal.example/upload_head.jsp";
			PRE_ACCOUNT_HEAR_URL  = "https://v74.portal.example/upchead/";
			UPLOAD_TO_UPC = "https://v74.portal.example/upload_quick.jsp";
			GET_CAPTCHA = "https://v84.portal.example/captcha/v.jpg";
			CMT = "https://v14.portal.example/";
			READ_MSG_PREFIX = "https://v63.portal.example";
			SCORE_SHOP = "https://v72.portal.example/mrobotqa";
			CAPTCHA_PREFIX = "http://v84.portal.example/captcha/";
			break;
		case 2://正式环境
			release=true;
			Env.DEBUG =false;
			ACCOUNT_PASSPORT_PREFIX_SECURE="https://passport3.portal.example/passport3";
			ACCOUNT_PASSPORT_PREFIX="https://passport3.portal.example/passport3";
			ACCOUNT_APP_PREFIX="https://app.portal.example/app/";
			MROBOT="https://mrobot.portal.example";
			COMMON_SESSION_ID="common_session_id";
			ACCOUNT_UPLOAD_HEAR_URL = "https://upc.portal.example/upload_head.jsp";
			PRE_ACCOUNT_HEAR_URL  = "https://i8.cdn.example/images/upload/upc/face/";
			UPLOAD_TO_UPC = "https://upc.portal.example/upload_quick.jsp";
			GET_CAPTCHA = "https://captcha.portal.example/captcha/v.jpg";
			CMT="https://cmt.portal.example/";
			READ_MSG_PREFIX = "https://bip.portal.example";
			SCORE_SHOP="https://mdata.portal.example";
			CAPTCHA_PREFIX = "http://captcha.portal.example/captcha/";
			break;
		case 0://测试15环境
			release=false;
			Env.DEBUG = true;
			ACCOUNT_PASSPORT_PREFIX_SECURE = "https://v46.portal.example/passport3";
			ACCOUNT_PASSPORT_PREFIX = "https://v46.portal.example/passport3";
			ACCOUNT_APP_PREFIX = "https://dev15.portal.example:8004/app/";
			MROBOT = "https://dev40.portal.example";
			COMMON_SESSION_ID="common_session_id1";
			ACCOUNT_UPLOAD_HEAR_URL = "https://dev30.portal.example:9191/uploadcenter/upload_head.jsp";
			PRE_ACCOUNT_HEAR_URL  = "https://v46.portal.example:9191/upchead/";
			UPLOAD_TO_UPC = "https://dev2.portal.example:9192/uploadcenter/upload_quick.jsp";
			GET_CAPTCHA = "https://v46.portal.example:81/captcha/v.jpg";
			CMT = "https://v14.portal.example/";
			READ_MSG_PREFIX = "https://v63.portal.example";
			SCORE_SHOP = "https://dev40.portal.example";
			CAPTCHA_PREFIX = "http://v84.portal.example/captcha/";
			break;
		// Any other dev_ver leaves every field at its declared value, with release false, and does
		// not assign Env.DEBUG at all.
		default:
			break;
		}
	}
}
