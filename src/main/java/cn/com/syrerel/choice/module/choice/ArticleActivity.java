package cn.com.syrerel.choice.module.choice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.SoftInputUtils;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.ScrollWebView;
import cn.com.syrerel.choice.base.WebViewActivity;
import cn.com.syrerel.choice.common.ProgressDialog;
import cn.com.syrerel.choice.common.ShareDialog;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.model.CommentResult;
import cn.com.syrerel.choice.model.InventoryList;
import cn.com.syrerel.choice.model.Product;
import cn.com.syrerel.choice.model.ProductList;
import cn.com.syrerel.choice.model.ShareEntity;
import cn.com.syrerel.choice.module.choice.viewpicture.PictureBean;
import cn.com.syrerel.choice.module.choice.viewpicture.SeePicActivity;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.module.infocenter.setting.BindMobileActivity;
import cn.com.syrerel.choice.module.interaction.InteractionDetailActivity;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.CollectUtil;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.EmojiUtils;
import cn.com.syrerel.choice.utils.ExceptionUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.PreferencesUtils;
import cn.com.syrerel.choice.utils.RegisterUtils;
import cn.com.syrerel.choice.utils.SeedingUtil;
import cn.com.syrerel.choice.utils.ShareUtil;
import cn.com.syrerel.choice.utils.StringUtils;
import cn.com.syrerel.choice.utils.SupportUtil;

import com.imofan.android.basic.Mofang;
import com.imofan.android.develop.sns.MFSnsShareListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 文章详情
 */
public class ArticleActivity extends WebViewActivity implements View.OnClickListener {

    /**
     * Preference file (POSITION) and key (CURRENT_SCROLL_Y) for the WebView's vertical offset. It
     * is written when a comment is sent or the comment list is opened, and read back by
     * handlerRefresh.
     */
    private static final String CURRENT_SCROLL_Y = "currentScrollY";
    private static final String POSITION = "position";
    /**
     * Read from the "articleID" extra. It keys every request, per-article preference entry and
     * Env.positionMap slot on this screen, and stays 0 when the extra is absent.
     */
    private int articleId;
    /**
     * What-code for handler messages that apply a collect flag with no follow-up.
     * CLICKCOLLECTIONTOLOGIN marks the variant that may run collect() again after a login.
     */
    private int COLLECTION = 16;
    private ShareDialog shareDialog;
    /**
     * articleUrl is the request URL, with uid and commonId appended when logged in at init.
     * articlePageUrl is the same URL without them; it serves as the WebView base URL, the share
     * link and the analytics page value.
     */
    private String articleUrl;
    private String articlePageUrl;
    private ShareEntity shareEntity = null;
    /**
     * Last useful and not-useful counts parsed in supportState. The vote handlers in myProtocol
     * pass them to the page's operate function.
     */
    private int zan = 0;
    private int cai = 0;
    /**
     * Vote state from supportState: 0 makes the page call pershow, 1 calls operate(0, …) and 2
     * calls operate(1, …).
     */
    private int voteState;

    /**
     * Collect state currently shown. Only switchCollectStatus sets it, and collect() reads it to
     * choose between removing (event 2) and adding (event 1).
     */
    private boolean isCollect = false;

    /**
     * Becomes true on the first collect-status reply. Until then, collect() ignores clicks from a
     * logged-in user.
     */
    private boolean isCollectStatusBack = false;

    private RelativeLayout rl_root_article;
    private ImageView img_collect;
    private ImageView img_comment;
    private ImageView img_share;
    /**
     * Launch extra. When Env.appRunning is false, it makes leaving this screen open MainActivity
     * instead of going back.
     */
    private boolean notifaction;
    /**
     * Time of the last accepted send click, used by the 2000 ms guard in onClick.
     */
    private long lastClickTime;
    private TextView tv_send;
    /**
     * Latest offset reported by the WebView scroll listener. onPause and onDestroy store it in
     * Env.positionMap, and onResume falls back to it.
     */
    private int webViewScrollY;

    private EditText et_commentContent;
    private RelativeLayout rlayout_comment;
    private LinearLayout llayout_bg;

    private Boolean hasCount = false;

    /**
     * Request code for the login screen opened from the comment entry. onActivityResult uses it to
     * check whether a phone number is bound.
     */
    public static final int SENDCOMMENT = 256;
    /**
     * Serves both as a request code for a login started by a collect click and as a handler
     * what-code. Either way it ends in switchCollectStatus with isFromLoginBack true.
     */
    private static final int CLICKCOLLECTIONTOLOGIN = 32;
    private String eventFrom;

    private ImageView app_empty_exception;
    private FrameLayout app_empty_exception_fl;
    private FrameLayout app_noDatas;

    private ProgressDialog progressDialog;
    private TextView txt_collect;
    private TextView txt_comment;

    private Button btn_back;
    private TextView et_content;
    /**
     * Product state from the last product-status reply. It is also saved per product in
     * preferences.
     */
    private int state;
    /**
     * Set by a CommentResult of type 1 and cleared on pause and destroy. While it is true,
     * onResume schedules a REFRESH to restore the saved offset.
     */
    private boolean isFromComment = false;

    private int seedingCount;
    /**
     * The user's lists, refreshed on each resume when logged in. They are passed to the product
     * and list popups, and the first entry stands for the default list.
     */
    private List<InventoryList.DataEntity> allInventoryList = new ArrayList<>();
    private List<Product> products = new ArrayList<>();
    private LinearLayout rl_bottom;

    /**
     * Offset carried over in Env.positionMap for this article. onResume prefers it over
     * webViewScrollY when it is non-zero, and onPause resets it to 0.
     */
    private int lastPosition;
    /**
     * EventBus delivers CommentResult here between the register in loadViewLayout and the
     * unregister in onDestroy. Type 1 reloads the article so the new comment shows, and sets
     * isFromComment so the next onResume restores the saved offset. Other types are ignored.
     */
    @Subscribe
    public void onEventMainThread(CommentResult commentResult) {
        if (commentResult.getType() == 1) {
            isFromComment = true;
            loadData(articleUrl);
        }
    }

    /**
     * What-code for the delayed scroll restore. It is sent 1000 ms after a successful send and 500
     * ms into a resume that follows a comment.
     */
    private int REFRESH = 17;
    /**
     * Restores the offset saved under POSITION/CURRENT_SCROLL_Y. It is built with the no-argument
     * Handler constructor while the activity's fields are set up, so it runs on the main thread.
     * onDestroy removes pending REFRESH messages and nulls this field.
     */
    private Handler handlerRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH) {

                if (mWebView != null) {
                    // When nothing has been saved, the default of 10000 pixels is used as the
                    // target offset.
                    int currentScrollY = PreferencesUtils.getPreference(ArticleActivity.this,
                            POSITION, CURRENT_SCROLL_Y, 10000);
                    mWebView.scrollTo(0, currentScrollY);
                }
            }
        }
    };

    /**
     * Reads the launch extras. A null intent or bundle leaves every field at its default, so
     * articleId stays 0. lastPosition is copied only when Env.positionMap already holds this
     * article id, as onPause and onDestroy here store it.
     */
    protected void getBundleData(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                articleId = bundle.getInt("articleID");
                notifaction = bundle.getBoolean("notifaction", false);
                eventFrom = bundle.getString("eventFrom");

                if (Env.positionMap != null && Env.positionMap.containsKey(articleId)) {
                    lastPosition = Env.positionMap.get(articleId);
                }
            }
        }
    }

    /**
     * Registers for EventBus right after the layout is set. onDestroy unregisters, so
     * CommentResult events are received while the screen exists.
     */
    protected void loadViewLayout() {
        setContentView(R.layout.activity_article);
        EventBus.getDefault().register(this);
    }

    /**
     * Looks up every view used later; setListener and init depend on these fields. The bottom bar
     * and WebView start hidden, and loadData shows them once article HTML arrives.
     */
    protected void findViewById() {
        mWebView = (ScrollWebView) findViewById(R.id.webView);
        rl_root_article = (RelativeLayout) findViewById(R.id.rl_root_article);
        img_collect = (ImageView) findViewById(R.id.img_collect);
        img_comment = (ImageView) findViewById(R.id.img_comment);
        img_share = (ImageView) findViewById(R.id.img_share);
        txt_collect = (TextView) findViewById(R.id.txt_collect);
        txt_comment = (TextView) findViewById(R.id.txt_comment);
        btn_back = (Button) findViewById(R.id.btn_back);
        et_content = (TextView) findViewById(R.id.et_content);
        rl_bottom = (LinearLayout) findViewById(R.id.rl_bottom);
        // The bar stays hidden during loading, so the collect, comment and share icons cannot be
        // tapped before shareEntity exists.
        rl_bottom.setVisibility(View.GONE);
        mWebView.setVisibility(View.GONE);
        rlayout_comment = (RelativeLayout) findViewById(R.id.rlayout_comment);
        llayout_bg = (LinearLayout) findViewById(R.id.llayout_bg);
        et_commentContent = (EditText) findViewById(R.id.et_commentContent);
        tv_send = (TextView) findViewById(R.id.tv_send);
        initEmptyView();
        initExtraView();
    }

    private void initExtraView() {
    }

    /**
     * Both the system back key and the on-screen back button end up here. The call goes through
     * forwordActivity rather than straight to the default behaviour.
     */
    public void onBackPressed() {
        forwordActivity(getApplicationContext());
    }

    /**
     * If the screen was opened from a notification while Env.appRunning is false, back starts
     * MainActivity and finishes with a right fade-out. Otherwise it uses the normal back handling.
     */
    private void forwordActivity(Context context) {
        if (!Env.appRunning && notifaction) {
            Intent intent = new Intent(ArticleActivity.this, MainActivity.class);
            IntentUtils.startActivity(ArticleActivity.this, intent);
            ArticleActivity.this.finish();
            ArticleActivity.this.overridePendingTransition(0, R.anim.right_fade_out);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Binds the error and no-data views. Tapping the error image hides the error view and repeats
     * the article request with articleUrl.
     */
    private void initEmptyView() {
        app_empty_exception_fl = (FrameLayout) findViewById(R.id.app_empty_exception_fl);
        app_empty_exception = (ImageView) findViewById(R.id.iv_network_error);
        app_noDatas = (FrameLayout) findViewById(R.id.app_empty_nodatas_one_fl);
        app_empty_exception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showException(false);
                loadData(articleUrl);
            }
        });

    }

    /**
     * true shows the error view and hides the article and the comment entry. false shows the
     * article, and shows the entry only when the network is up. Both hide the no-data view, which
     * loadData shows for a JSON reply.
     */
    private void showException(boolean is) {
        app_noDatas.setVisibility(View.GONE);
        if (is) {
            app_empty_exception_fl.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the entry's space in the layout.
            et_content.setVisibility(View.INVISIBLE);
        } else {
            app_empty_exception_fl.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            if (NetworkUtils.isNetworkAvailable(this)) {
                et_content.setVisibility(View.VISIBLE);
            }

        }
    }


    protected void setListener() {
        rl_root_article.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A larger bottom edge means the root view grew, for example when the soft
                // keyboard closes. The bottom bar then returns and the comment box is hidden,
                // undoing what the et_content click did.
                if (bottom > oldBottom) {
                    rl_bottom.setVisibility(View.VISIBLE);
                    rlayout_comment.setVisibility(View.GONE);
                }
            }
        });

        img_collect.setOnClickListener(this);

        img_comment.setOnClickListener(this);
        img_share.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        mWebView.setOnScrollChangeListener(new ScrollWebView.OnScrollChangeListener() {
            @Override
            public void onScroll() {
                // Records the offset on every scroll. onPause and onDestroy save it, and onResume
                // scrolls back to it.
                webViewScrollY = mWebView.getScrollY();

            }

            @Override
            public void onScroll(Boolean hasMove) {
                //埋点：手势上下
                if (hasMove) {
                    Mofang.onEvent(mContext, "文章终端页监控", "手势上下");
                    Mofang.onExtEvent(ArticleActivity.this, 5240, "event", "", 0, null, "", "");
                }
                // This fires on every call while the offset is beyond one screen height, not only
                // the first time the line is crossed.
                if (mWebView.getScrollY() > Env.screenHeight) {
                    //埋点：滑动大于一屏
                    Mofang.onEvent(mContext, "文章终端页监控", "滑动大于一屏");
                    Mofang.onExtEvent(ArticleActivity.this, 5241, "event", "", 0, null, "", "");
                }
            }
        });
        et_content.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        llayout_bg.setOnClickListener(this);
        et_commentContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emoji input only triggers a toast; the characters stay in the field.
                if (EmojiUtils.isContainsEmoji(editable)) {
                    ToastUtils.showShort(ArticleActivity.this, "不支持emoji表情");
                }
                // Send is enabled only for text that is not blank after trimming. For example,
                // three spaces leave it disabled.
                if (!TextUtils.isEmpty(et_commentContent.getText().toString().trim())) {
                    tv_send.setEnabled(true);
                } else {
                    tv_send.setEnabled(false);
                }
            }
        });


    }

    /**
     * One listener handles the back button, the dimmed background, send, the comment entry, and
     * the collect, comment and share icons, matched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.llayout_bg:
                hideSoftInputs();
                break;
            case R.id.tv_send:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // Accepts at most one send per 2000 ms. With lastClickTime at 10000, a click
                    // at 11500 is ignored, and a click at 12001 is accepted and becomes the new
                    // lastClickTime.
                    if ((System.currentTimeMillis() - lastClickTime) > 2000) {
                        lastClickTime = System.currentTimeMillis();
                        // The offset saved here is where handlerRefresh scrolls back to after send
                        // reloads the article.
                        int y = mWebView.getScrollY();
                        PreferencesUtils.setPreferences(ArticleActivity.this, POSITION, CURRENT_SCROLL_Y, y);
                        send();
                        SoftInputUtils.closedSoftInput(this);
                    }
                } else {
                    ToastUtils.showShort(this, "网络异常，请检查网络");
                }

                break;
            case R.id.et_content:
                // Commenting needs a logged-in account with a phone number. Without a login, the
                // login screen opens under SENDCOMMENT. With a login but no phone number, the
                // binding check runs first.
                if (AccountUtils.isLogin()) {
                    final Account loginAccount = AccountUtils.getLoginAccount();
                    String tel = loginAccount.getPhoneNum();
                    if (!TextUtils.isEmpty(tel)) {
                        rl_bottom.setVisibility(View.GONE);
                        rlayout_comment.setVisibility(View.VISIBLE);
                        et_commentContent.requestFocus();
                        showSoftInput();
                    } else {
                        // On success of the binding check, the user goes to BindMobileActivity
                        // with the nickname, or the username when the nickname is empty. On
                        // failure, the comment box opens just as it does when a phone number is
                        // present.
                        RegisterUtils.bindPhoneNum("", "", true, new RegisterUtils.RegisterListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                Bundle bundle = new Bundle();
                                if (cn.com.syrerel.choice.utils.TextUtils.isEmpty(loginAccount.getNickname())) {
                                    bundle.putString("userName", loginAccount.getUsername());
                                } else {
                                    bundle.putString("userName", loginAccount.getNickname());
                                }
                                Toast.makeText(ArticleActivity.this, "请先绑定手机号，再进行下一步操作", Toast.LENGTH_SHORT).show();
                                // The keyboard is hidden 500 ms later with hideSoftInputss, which
                                // skips the window-focus check that hideSoftInputs makes.
                                et_content.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideSoftInputss();
                                    }
                                }, 500);
                                IntentUtils.startActivity(ArticleActivity.this, BindMobileActivity.class, bundle);

                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                super.onFailure(errorCode, errorMsg);
                                rl_bottom.setVisibility(View.GONE);
                                rlayout_comment.setVisibility(View.VISIBLE);
                                et_commentContent.requestFocus();
                                showSoftInput();
                            }
                        });
                    }

                } else {
                    Bundle bundle = new Bundle();
                    // The login screen receives this class, and its result comes back to
                    // onActivityResult under SENDCOMMENT.
                    bundle.putSerializable("class", getClass());
                    IntentUtils.startActivityForResult(mActivity, LoginActivity.class, bundle, SENDCOMMENT);

                }
                break;
            case R.id.img_collect:
                // Counters and events are sent before the network check, so offline taps are
                // counted too.
                CountUtils.incCounterAsyn(2472, "", Count.DEVIEC_ID);
                Mofang.onEvent(this, "collect", "文章终端页");
                //埋点：收藏点击数
                Mofang.onExtEvent(this, 5220, "event", "", 0, null, "", "");

                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    ToastUtils.show(getApplicationContext(), "网络异常，请检查网络设置", 0);

                } else {
                    //埋点：二级分类
                    if (shareEntity != null && shareEntity.getSecondarySpecialNameList() != null)
                        for (int i = 0; i < shareEntity.getSecondarySpecialNameList().size(); i++) {
                            Mofang.onEvent(this, "文章收藏分类", shareEntity.getSecondarySpecialNameList().get(i));
                        }
                    collect();
                }

                break;
            case R.id.img_comment:
                // Saves the offset before the comment list opens. When a CommentResult of type 1
                // comes back, onResume can restore the offset through REFRESH.
                int y = mWebView.getScrollY();
                PreferencesUtils.setPreferences(ArticleActivity.this, POSITION, CURRENT_SCROLL_Y, y);
                CountUtils.incCounterAsyn(2473, "", Count.DEVIEC_ID);
                comment();
                break;
            case R.id.img_share:
                CountUtils.incCounterAsyn(2474, "", Count.DEVIEC_ID);
                //埋点：分享点击
                Mofang.onEvent(this, "share_type", "文章终端页");
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    ToastUtils.show(getApplicationContext(), "网络异常，请检查网络设置", 0);

                } else {
                    // Each success callback sends its platform events plus 4105 and 5205, and
                    // uploads the share task. The two failure callbacks do nothing.
                    ShareUtil.share(this, shareEntity, new MFSnsShareListener() {
                        @Override
                        public void onTencentQQSucceeded(Context context, Object o) {
                            super.onTencentQQSucceeded(context, o);
                            //埋点：QQ点击数
                            Mofang.onEvent(context, "share", "qq好友");
                            Mofang.onExtEvent(context, 5216, "event", "", 0, null, "", "");
                            Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                            //埋点：良币点击
                            Mofang.onExtEvent(ArticleActivity.this, 5205, "event", "", 0, null, "", "");
                            //上传任务
                            UploadTaskUtils.uploadShareTask(ArticleActivity.this);
                        }

                        @Override
                        public void onTencentQzoneSucceeded(Context context) {
                            super.onTencentQzoneSucceeded(context);
                            //埋点：QQ点击数
                            Mofang.onEvent(context, "share", "qq好友");
                            Mofang.onExtEvent(context, 5216, "event", "", 0, null, "", "");
                            Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                            //埋点：良币点击
                            Mofang.onExtEvent(ArticleActivity.this, 5205, "event", "", 0, null, "", "");
                            //上传任务
                            UploadTaskUtils.uploadShareTask(ArticleActivity.this);
                        }

                        @Override
                        public void onSinaSucceeded(Context context) {
                            super.onSinaSucceeded(context);
                            //埋点：新浪点击数
                            Mofang.onEvent(context, "share", "新浪微博");
                            Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                            Mofang.onExtEvent(context, 5217, "event", "", 0, null, "", "");
                            //埋点：良币点击
                            Mofang.onExtEvent(ArticleActivity.this, 5205, "event", "", 0, null, "", "");
                            //上传任务
                            UploadTaskUtils.uploadShareTask(ArticleActivity.this);
                        }

                        @Override
                        public void onWeiXinFriendsSucceeded(Context context) {
                            super.onWeiXinFriendsSucceeded(context);
                            //埋点：微信朋友圈
                            Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                            Mofang.onExtEvent(context, 5218, "event", "", 0, null, "", "");
                            //埋点：良币点击
                            Mofang.onExtEvent(ArticleActivity.this, 5205, "event", "", 0, null, "", "");
                            //上传任务
                            UploadTaskUtils.uploadShareTask(ArticleActivity.this);
                        }

                        @Override
                        public void onWeiXinSucceeded(Context context) {
                            super.onWeiXinSucceeded(context);
                            //埋点：微信点击数
                            Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                            Mofang.onExtEvent(context, 5215, "event", "", 0, null, "", "");
                            //埋点：良币点击
                            Mofang.onExtEvent(ArticleActivity.this, 5205, "event", "", 0, null, "", "");
                            //上传任务
                            UploadTaskUtils.uploadShareTask(ArticleActivity.this);
                        }

                        @Override
                        public void onFailed(Context context, String s) {
                        }

                        @Override
                        public void onTencentFailed(Context context, Object o) {
                        }

                    });

                }
                break;
            default:
                break;
        }
    }


    /**
     * SHOW_IMPLICIT asks for the keyboard for et_commentContent, which every caller focuses just
     * before.
     */
    private void showSoftInput() {
        InputMethodManager im = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            im.showSoftInput(et_commentContent, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the keyboard using the decor view's window token, but only while this window has
     * focus. It is used for the background tap, on resume and on pause.
     */
    private void hideSoftInputs() {
        InputMethodManager im = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //关闭键盘
        if (im != null) {
            if (mActivity.getWindow() != null && mActivity.hasWindowFocus()) {
                im.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
    }

    /**
     * Same as hideSoftInputs but without the focus check. The delayed calls made after starting
     * BindMobileActivity use it.
     */
    private void hideSoftInputss() {
        InputMethodManager im = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //关闭键盘
        if (im != null) {
            im.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Posts the trimmed comment for this article. The session cookie and username are added only
     * when logged in, so an anonymous request carries just id, url, anonymous 0 and content. Only
     * resultCode 1 has a visible effect: other result codes end silently, and request exceptions
     * are passed to ExceptionUtils.
     */
    private void send() {
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> body = new HashMap<String, String>();

        if (AccountUtils.isLogin() && (AccountUtils.getLoginAccount() != null)) {
            final String sessionId = AccountUtils.getLoginAccount().getSessionId();
            params.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
            body.put("username", AccountUtils.getLoginAccount().getNickname());
        }

        body.put("id", articleId + "");
        // The url field is built from articleId; for example, id 42 gives a path ending in
        // "/42.html".
        body.put("url", "http://articles.example/news/article/" + articleId + ".html");
        body.put("anonymous", "0");
        body.put("content", et_commentContent.getText().toString().trim());
        HttpResponseHandler requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse pcResponse) {
                // The reply is dropped when mContext is null, so no view is touched.
                if (mContext != null) {
                    hideSoftInput();
                    if (pcResponse != null) {
                        try {
                            if (!cn.com.syrerel.choice.utils.TextUtils.isEmpty(pcResponse.getResponse())) {
                                JSONObject jsonObj = new JSONObject(pcResponse.getResponse());
                                if (jsonObj != null) {
                                    if (jsonObj.has("resultCode")) {
                                        int resultCode = jsonObj.optInt("resultCode");
                                        if (resultCode == 1) {
                                            et_commentContent.setText("");
                                            //埋点：发表评论点击
                                            Mofang.onExtEvent(ArticleActivity.this, 4104, "event", "", 0, null, "", "");
                                            //埋点：文章终端页
                                            Mofang.onExtEvent(ArticleActivity.this, 5227, "event", "", 0, null, "", "");
                                            // Reloads with articleUrl. REFRESH follows 1000 ms
                                            // later and scrolls back to the offset saved on the
                                            // send click.
                                            loadData(articleUrl);
                                            Message message = Message.obtain();
                                            message.what = REFRESH;
                                            handlerRefresh.sendMessageDelayed(message, 1000);

                                            // Logged-in users get the success message through the
                                            // comment-task upload; others get a plain toast.
                                            if (AccountUtils.isLogin()) {
                                                UploadTaskUtils.uploadPublishCommentTask(ArticleActivity.this, "评论成功");
                                            } else {
                                                ToastUtils.showShort(ArticleActivity.this, "评论成功");
                                            }
                                        }
                                    }

                                    // Clears the input only when resultCode is 1, so a failed
                                    // send keeps the typed text.
                                    if (jsonObj.optInt("resultCode") == 1) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                et_commentContent.setText("");
                                            }
                                        });
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            @Override
            public void onException(Exception exception) {
                if (mContext != null) {
                    ExceptionUtils.exceptionHandler(exception);
                }
            }
        };
        HttpManager.getInstance().asyncRequest(Urls.SEND_COMMENT, requestCallBack, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", params, body);

    }

    
    /**
     * For logged-in users only, asks the server whether this article is collected and for its
     * collect and comment counts. The reply updates shareEntity and both labels, then sends the
     * flag to handler: CLICKCOLLECTIONTOLOGIN after a login started by collect, COLLECTION
     * otherwise. The reply also sets isCollectStatusBack, which unlocks collect().
     */
    private void getCollectStatus(final boolean isFromLoginBack) {
        if (AccountUtils.isLogin()) {
            CollectUtil.isCollected(String.valueOf(articleId), 1, new CollectUtil.OnCollectResult() {
                @Override
                public void onSuccess(int resultCode, int collectFlag, int collectNum, int commentCount) {
                    super.onSuccess(resultCode, collectFlag, collectNum, commentCount);
                    isCollectStatusBack = true;
                    if (ArticleActivity.this != null) {
                        if (shareEntity != null) {
                            shareEntity.setCollectCount(collectNum + "");
                            shareEntity.setCommentCount(commentCount);
                        }
                        // Label rule used throughout the screen: 1500 shows "999+", 0 or less
                        // shows blank, and 37 shows "37".
                        if (collectNum > 999) {
                            txt_collect.setText("999+");

                        } else {
                            if (collectNum <= 0) {
                                txt_collect.setText("");
                            } else {

                                txt_collect.setText(collectNum + "");
                            }
                        }
                        if (commentCount > 999) {
                            txt_comment.setText("999+");

                        } else {
                            if (commentCount <= 0) {
                                txt_comment.setText("");

                            } else {

                                txt_comment.setText(commentCount + "");
                            }
                        }
                        // The flag travels through handler, so switchCollectStatus runs on the
                        // main thread where init created handler.
                        Message message = handler.obtainMessage();
                        if (isFromLoginBack) {
                            message.what = CLICKCOLLECTIONTOLOGIN;
                        } else {
                            message.what = COLLECTION;
                        }
                        message.arg1 = collectFlag;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(int errorCode, final String errorMsg) {
                    if (ArticleActivity.this != null) {
                        if (errorMsg != null && !errorMsg.equals("")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(ArticleActivity.this, errorMsg);
                                }
                            });

                        }

                    }
                }
            });
        }
    }

    /**
     * Opens the comment list for this article with type 1, using the same extras as the
     * commentList link in myProtocol.
     */
    private void comment() {
        Bundle bundle = new Bundle();
        bundle.putInt("articleID", articleId);
        bundle.putInt("type", 1);
        IntentUtils.startActivity(this, ArticleCommentActivity.class, bundle);
    }


    /**
     * Toggles the collect state for a logged-in user once the status has arrived: event 2 when
     * isCollect is true, event 1 otherwise. A logged-in click before the status reply does
     * nothing. A logged-out click opens login under CLICKCOLLECTIONTOLOGIN; afterwards
     * getCollectStatus(true) and switchCollectStatus complete the click if the article is not yet
     * collected.
     */
    private void collect() {
        if (isCollectStatusBack && AccountUtils.isLogin()) {
            int eventID = 0;
            if(isCollect) {
                eventID = 2;
            } else {
                eventID = 1;
            }
            CollectUtil.collect(String.valueOf(articleId), 1, eventID, new CollectUtil.OnCollectResult() {
                @Override
                public void onSuccess(final int status, final String msg) {
                    super.onSuccess(status, msg);
                    // Results are applied inside handler.post and end by sending a COLLECTION
                    // message. switchCollectStatus turns its arg1 into the new icon and isCollect
                    // value.
                    if (mContext != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Message message = handler.obtainMessage();
                                message.what = COLLECTION;

                                // When a message is present, status 0 means the toggle went
                                // through. arg1 becomes the opposite of isCollect, adding uploads
                                // the collect task while removing shows the message, and the count
                                // moves by one. Status 1 keeps the current state and shows the
                                // message.
                                if (msg != null && !msg.equals("")) {
                                    if (status == 0) {
                                        message.arg1 = isCollect ? 0 : 1;
                                            if (!isCollect) {
                                            UploadTaskUtils.uploadCollectContentTask(ArticleActivity.this);
                                        } else {
                                            ToastUtils.showShort(ArticleActivity.this, msg);
                                        }
                                        //埋点：收藏点击
                                        Mofang.onExtEvent(ArticleActivity.this, 4103, "event", "", 0, null, "", "");
                                        // isCollect still holds the state from before the toggle,
                                        // because switchCollectStatus runs only after the message
                                        // below is handled. So true means a removal: a count of 5
                                        // becomes 4, and a count of 1 becomes 0 with a blank
                                        // label.
                                        if(isCollect) {
                                            if (shareEntity != null && shareEntity.getCollectCount() != null
                                                    && !shareEntity.getCollectCount().equals("") && Integer.valueOf(shareEntity.getCollectCount()) >= 0) {
                                                String noCountNum = shareEntity.getCollectCount();
                                                int noCountNumInt = Integer.valueOf(noCountNum) - 1;
                                                if (noCountNumInt > 999) {
                                                    txt_collect.setText("999+");
                                                } else {
                                                    int temp = Integer.valueOf(shareEntity.getCollectCount());
                                                    temp = temp - 1;
                                                    if (temp <= 0) {
                                                        temp = 0;
                                                        txt_collect.setText("");
                                                    } else {
                                                        txt_collect.setText(temp + "");
                                                    }
                                                    shareEntity.setCollectCount(temp + "");
                                                }

                                                // Per-user preferences, named collectNum or
                                                // collectState plus the user id and keyed by article
                                                // id, keep the new count and the state 0.
                                                PreferencesUtils.setPreferences(ArticleActivity.this, "collectNum" + AccountUtils.getUserID(), String.valueOf(articleId), noCountNumInt);

                                                PreferencesUtils.setPreferences(ArticleActivity.this, "collectState" + AccountUtils.getUserID(), String.valueOf(articleId), 0);
                                            }

                                        } else {
                                            if(shareEntity != null && shareEntity.getCollectCount() != null
                                                    && !shareEntity.getCollectCount().equals("") && Integer.valueOf(shareEntity.getCollectCount()) >= 0) {
                                                String noCountNum = shareEntity.getCollectCount();
                                                // Adding: a count of 5 becomes 6. Once the result
                                                // passes 999, only the label changes, to "999+".
                                                int noCountNumInt = Integer.valueOf(noCountNum) + 1;
                                                if (noCountNumInt > 999) {
                                                    txt_collect.setText("999+");
                                                } else {
                                                    int temp = Integer.valueOf(shareEntity.getCollectCount());
                                                    temp = temp + 1;
                                                    if (temp <= 0) {
                                                        temp = 0;
                                                        txt_collect.setText("");
                                                    } else {

                                                        txt_collect.setText(temp + "");
                                                    }
                                                    shareEntity.setCollectCount(temp + "");
                                                }
                                                PreferencesUtils.setPreferences(ArticleActivity.this, "collectNum" + AccountUtils.getUserID(), String.valueOf(articleId), noCountNumInt);

                                                PreferencesUtils.setPreferences(ArticleActivity.this, "collectState" + AccountUtils.getUserID(), String.valueOf(articleId), 1);

                                            }

                                        }

                                    } else if (status == 1) {
                                        message.arg1 = isCollect ? 1 : 0;
                                        ToastUtils.showShort(ArticleActivity.this, msg);

                                    }
                                } else {
                                    // With an empty message, status 0 is always treated as a
                                    // collect (count up, state 1, task upload) and status 1 as a
                                    // removal with its own toast (count down, state 0), whatever
                                    // isCollect was. An empty collect count starts from 0, so a
                                    // collect stores 1.
                                    int noNetCollectCount = 0;
                                    int collectState = 0;
                                    if (shareEntity != null && !TextUtils.isEmpty(shareEntity.getCollectCount())) {
                                        noNetCollectCount = Integer.parseInt(shareEntity.getCollectCount());
                                    }
                                    if (status == 0) {

                                        //埋点：收藏点击
                                        Mofang.onExtEvent(ArticleActivity.this, 4103, "event", "", 0, null, "", "");
                                        //埋点：收藏点击
                                        Mofang.onEvent(ArticleActivity.this, "collect", "文章终端页");
                                        message.arg1 = isCollect ? 0 : 1;

                                        noNetCollectCount += 1;
                                        collectState = 1;
                                        UploadTaskUtils.uploadCollectContentTask(ArticleActivity.this);
                                    } else if (status == 1) {

                                        ToastUtils.showShort(ArticleActivity.this, "取消收藏成功");
                                        message.arg1 = isCollect ? 1 : 0;
                                        noNetCollectCount -= 1;
                                        collectState = 0;
                                    }
                                    PreferencesUtils.setPreferences(ArticleActivity.this, "collectNum" + AccountUtils.getUserID(), String.valueOf(articleId), noNetCollectCount);

                                    PreferencesUtils.setPreferences(ArticleActivity.this, "collectState" + AccountUtils.getUserID(), String.valueOf(articleId), collectState);

                                }

                                // Sent in every branch. If status is neither 0 nor 1, arg1 keeps
                                // its default of 0 and the icon switches to not collected.
                                handler.sendMessage(message);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int errorCode, final String errorMsg) {
                    if (mContext != null) {
                        if (errorMsg != null && !errorMsg.equals("")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(ArticleActivity.this, errorMsg);
                                }
                            });

                        }

                    }

                }
            });
        } else {
            // The login result comes back under CLICKCOLLECTIONTOLOGIN, where onActivityResult
            // refreshes the status and may call collect() again.
            if (!AccountUtils.isLogin()) {
                Config.DIFFER_LOGIN_SUCCESS = 101;
                //埋点：注册/登录页面入口
                Mofang.onEvent(mActivity, "注册/登录页面入口", "【未登录】文章终端页");
                Mofang.onEvent(this, "不同入口登录", "【未登录】文章终端页-点击收藏");
                Bundle bundle = new Bundle();
                bundle.putSerializable("class", getClass());
                IntentUtils.startActivityForResult(mActivity, LoginActivity.class, bundle, CLICKCOLLECTIONTOLOGIN);
            }
        }
    }

    /**
     * Created in init. It carries COLLECTION and CLICKCOLLECTIONTOLOGIN messages from the collect
     * callbacks to switchCollectStatus, and it runs the toasts those callbacks post.
     */
    private Handler handler;

    /**
     * Builds the request URLs, installs the WebViewClient and handler, starts the article load,
     * and uploads the two reading tasks.
     */
    @Override
    protected void init() {
        progressDialog = new ProgressDialog(mActivity);
        articleUrl = Urls.ARTICLEINFO + "?articleID=" + articleId + "&terminal=" + Env.TERMINAL + "&appVersion=" + StringUtils.getNoPointStr(Env.versionName)+"&deviceID=" + Env.DEVIEC_ID;
        articlePageUrl = articleUrl;
        // Login is checked only here, so logging in later does not add uid or commonId to
        // articleUrl.
        if (AccountUtils.isLogin()) {
            Account account = AccountUtils.getLoginAccount();
            articleUrl += "&uid=" + account.getUserId() + "&commonId=" + account.getSessionId();
        }
        initWebview(mWebView);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onMyPageonPageStarted(view, url, favicon);
            }

            // After the base page-finished work, logged-in users also get the collect status and
            // the product states. onMyPageFinished covers votes and anonymous counts.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onMyPageFinished(view, url);
                if (AccountUtils.isLogin()) {
                    getCollectStatus(false);
                    getArticleProductStatus(articleId);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean tag;
                if (url.startsWith("pcladybrowser://share")) {
                    if (url.startsWith("pcladybrowser://share/")) {
                        String tmp = url.replace("pcladybrowser://share/", "");
                        int index = tmp.indexOf("?callback=");
                        String type = tmp.substring(0, index);
                        String callback = tmp.substring(index + 10);
                        mWebView.webViewJavaScriptSInterface.setCallBack(callback);
                        ShareUtil.shareWithoutSurface(ArticleActivity.this, shareEntity, mWebView.webViewJavaScriptSInterface.getMFSnsShareListener(), mWebView.webViewJavaScriptSInterface.getSType(Integer.parseInt(type)));
                    } else {
                        String callback = url.replace("pcladybrowser://share?callback=", "");
                        mWebView.webViewJavaScriptSInterface.setCallBack(callback);
                        ShareUtil.share(ArticleActivity.this, shareEntity, mWebView.webViewJavaScriptSInterface.getMFSnsShareListener());
                    }
                    tag = true;
                    //分享
                } else if (url.startsWith("pcladybrowser://goodsList")) {
                    //营销
                    //商品列表
                    CountUtils.incCounterAsyn(4972, "", Count.DEVIEC_ID);
                    //埋点：文章终端页
                    Mofang.onExtEvent(ArticleActivity.this, 5144, "event", "", 0, null, "", "");
                    // Fetches the article's products; the popup opens only when the list is
                    // non-empty.
                    getArticleProducts(articleId);
                    tag = true;
                } else if (url.startsWith("pcladybrowser://follow-goods/")) {
                    //营销
                    //种草
                    if (AccountUtils.isLogin()) {
                        if (NetworkUtils.isNetworkAvailable(ArticleActivity.this)) {
                            // Reset for each link, so the add toast names the chosen list title
                            // unless the default list is picked below.
                            isEmpty = false;
                            final int type = Integer.parseInt(url.substring("pcladybrowser://follow-goods/".length(),
                                    "pcladybrowser://follow-goods/".length() + 1));
                            final int newProductID = Integer.parseInt(url.substring(url.lastIndexOf("/") + 1));
                            if (type == 0) {
                                //除草
                                Mofang.onEvent(ArticleActivity.this, "种草单品", "文章终端页种草");
                                growOrDeleteGrass("", -1, newProductID, type);
                            } else {
                                //单品种草
                                Mofang.onEvent(ArticleActivity.this, "取消种草", "文章终端页种草");
                                InventoryListPopupWindow.showAllInventoryListPopupWindow(ArticleActivity.this,
                                        allInventoryList, false,
                                        new InventoryListPopupWindow.OnCreateProductListCallBack() {
                                            @Override
                                            public void onFail(String listTitle) {
                                            }

                                            @Override
                                            public void onFinish(String listTitle, String listDesc, int listID) {
                                                // An empty title and description with listID -1
                                                // stand for the default list. Its id comes from the
                                                // first entry of allInventoryList, so that list must
                                                // already be loaded and non-empty.
                                                if (TextUtils.isEmpty(listTitle) && TextUtils.isEmpty(listDesc) && listID == -1) {
                                                    //新建默认清单
                                                    isEmpty = true;
                                                    listID = allInventoryList.get(0).getListID();
                                                }
                                                growOrDeleteGrass(listTitle, listID, newProductID, type);
                                            }
                                        });
                            }
                        } else {
                            ToastUtils.showShort(ArticleActivity.this, "网络异常，请检查网络设置");
                        }
                    } else {
                        // Logged-out users are sent to login without a request code, and the link
                        // is still consumed.
                        IntentUtils.startActivity(ArticleActivity.this, LoginActivity.class);
                    }
                    tag = true;
                } else {
                    // Links not matched above go first to the ScrollWebView, then to the base
                    // activity's protocol, and only then to the default WebViewClient decision.
                    if (mWebView.shouldOverrideUrlLoading(mWebView, url)) {
                        tag = true;
                    } else {
                        boolean protocol = protocol(view, url);
                        if (!protocol) {
                            tag = super.shouldOverrideUrlLoading(view, url);
                        } else {
                            tag = true;
                        }
                    }
                }
                // if url come from pcladybrowser://, then consume it; otherwise go to super
                return tag;
            }

        });
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Both codes reach switchCollectStatus. The flag passed tells it whether the
                // status came back after a login, which decides whether collect() runs again.
                if (msg.what == COLLECTION) {
                    switchCollectStatus(msg.arg1, false);
                } else if (msg.what == CLICKCOLLECTIONTOLOGIN) {
                    switchCollectStatus(msg.arg1, true);
                }
            }
        };
        // handler and progressDialog are created above because the load callbacks use both,
        // directly or through getCollectStatus.
        loadData(articleUrl);
        UploadTaskUtils.uploadReadArticleTask(this);
        UploadTaskUtils.uploadContinueToReadArticleTask(this);
    }


    /**
     * Set when the default list is chosen in the list popup, so the add toast names the default
     * list instead of a title. It is reset on each follow-goods link.
     */
    private boolean isEmpty = false;
    /**
     * Sends action 2 for type 0 (remove) and action 1 for any other type. On success it updates
     * the page with setProductState(id, 0 or 1) and stores the product's state and adjusted
     * seeding count in per-user preferences. On failure it shows the server message after a remove
     * or add prefix.
     */
    private void growOrDeleteGrass(final String title, final int listID, final int newProductID, final int type) {
        SeedingUtil.growGrass(listID, newProductID, -1, type == 0 ? 2 : 1, new SeedingUtil.OnGrowGrassCallback() {
            @Override
            public void onSuccess() {
                if (type == 0) {
                    //除草
                    ToastUtils.showShort(ArticleActivity.this, "已除草");
                    mWebView.loadUrl("javascript:setProductState(" + newProductID + ",0)");
                    PreferencesUtils.setPreferences(ArticleActivity.this,
                            "state" + AccountUtils.getUserID(),
                            String.valueOf(newProductID), 0);
                    // The stored count defaults to -1 when absent, so a first removal stores -2
                    // and a first add stores 0.
                    int seedingCount = PreferencesUtils.getPreference(ArticleActivity.this, "seedingCount" + AccountUtils.getUserID()
                            , String.valueOf(newProductID), -1);

                    PreferencesUtils.setPreferences(ArticleActivity.this, "seedingCount" + AccountUtils.getUserID(),
                            String.valueOf(newProductID), seedingCount - 1);

                } else {

                    // The add confirmation is delivered through the grow-grass task upload, with
                    // its text chosen by isEmpty.
                    UploadTaskUtils.uploadGrowGrassTask(ArticleActivity.this, isEmpty ? "成功加入默认清单" : "已加入" + title);

                    mWebView.loadUrl("javascript:setProductState(" +
                            newProductID + ",1)");
                    PreferencesUtils.setPreferences(ArticleActivity.this,
                            "state" + AccountUtils.getUserID(),
                            String.valueOf(newProductID), 1);
                    int seedingCount = PreferencesUtils.getPreference(ArticleActivity.this, "seedingCount" + AccountUtils.getUserID()
                            , String.valueOf(newProductID), -1);

                    PreferencesUtils.setPreferences(ArticleActivity.this, "seedingCount" + AccountUtils.getUserID(),
                            String.valueOf(newProductID), seedingCount + 1);

                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (type == 0) {
                    ToastUtils.showShort(ArticleActivity.this, "除草失败，" + errorMsg);
                } else {
                    ToastUtils.showShort(ArticleActivity.this, "种草失败，" + errorMsg);
                }
            }
        });
    }

    /**
     * Fetches product states for this article. On status 0, the first data entry's state is kept
     * in state and stored under its productID, and the full reply goes to the page's
     * Grass.refreshNumAndStatus. Other statuses, empty replies and JSON errors leave the page
     * unchanged. Both callers check login first.
     */
    private void getArticleProductStatus(int articleID) {
        HttpResponseHandler requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse pcResponse) {
                if (mContext != null) {
                    if (pcResponse != null && !TextUtils.isEmpty(pcResponse.getResponse())) {
                        String response = pcResponse.getResponse().toString();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            if (status == 0) {
                                JSONArray data = jsonObject.getJSONArray("data");
                                if (data != null && data.length() > 0) {
                                    JSONObject object = data.getJSONObject(0);
                                    state = object.getInt("state");
                                    int productID = object.getInt("productID");
                                    PreferencesUtils.setPreferences(ArticleActivity.this, "state" + AccountUtils.getUserID(),
                                            String.valueOf(productID), state);
                                }
                                // The whole reply object is passed to the page; JSONObject's
                                // string form is valid JavaScript object syntax.
                                mWebView.loadUrl("javascript:Grass.refreshNumAndStatus(" + jsonObject + ")");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onException(Exception exception) {
            }
        };
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("articleID", String.valueOf(articleID));
        String sessionId = null;
        Map<String, String> headerMap = new HashMap<>();
        if (AccountUtils.isLogin()) {
            sessionId = AccountUtils.getLoginAccount().getSessionId();
        }
        // When logged out, sessionId stays null and string concatenation sends the text "null" as
        // the cookie value.
        headerMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
        HttpManager.getInstance().asyncRequest(Urls.GET_ARTICLE_PRODUCT_STATUS, requestCallBack, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET, "", headerMap, bodyMap);
    }

    /**
     * Loads all of the user's lists (isAll=1) into allInventoryList, replacing the previous list;
     * failures keep the old one. getLoginAccount is used without a null check, and its one caller,
     * onResume, checks login first.
     */
    private void getAllInventoryList() {
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("isAll", String.valueOf(1));
        String sessionId = AccountUtils.getLoginAccount().getSessionId();
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
        HttpJsonToData.getT(Urls.INVENTORY_LIST, InventoryList.class, HttpManager.RequestType.FORCE_NETWORK,   "", headers, bodyMap,  new HttpJsonToData.HttpCallBack<InventoryList>() {
            @Override
            public void onSuccess(InventoryList inventoryList) {
                super.onSuccess(inventoryList);
                allInventoryList = inventoryList.getData();
            }

            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);

            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);

            }
        });


    }

    /**
     * 获取文章商品列表
     *
     * @param articleID 文章ID
     */
    private void getArticleProducts(int articleID) {
        // Requests the product list, with the session cookie when logged in. On status 0, the list
        // is stored in products and, if non-empty, shown together with the user's lists. A
        // non-zero status shows the server message.
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("articleID", String.valueOf(articleID));
        String sessionId = null;
        Map<String, String> headers = new HashMap<>();
        if (AccountUtils.isLogin()) {
            sessionId = AccountUtils.getLoginAccount().getSessionId();
        }
        headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
        HttpJsonToData.getT(Urls.GET_ARTICLE_PRODUCTS, ProductList.class,
                HttpManager.RequestType.FORCE_NETWORK,   "", headers, bodyMap,
                new HttpJsonToData.HttpCallBack<ProductList>() {
                    @Override
                    public void onSuccess(ProductList productList) {
                        super.onSuccess(productList);
                        int status = productList.getStatus();
                        String msg = productList.getMsg();
                        if (status == 0) {
                            products = productList.getData();
                            if (products != null && products.size() > 0) {
                                ProductListPopupWindow.showProductList(ArticleActivity.this, products, allInventoryList);
                            }
                        } else {
                            ToastUtils.showShort(ArticleActivity.this, msg);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        super.onFailure(errorMsg);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                    }
                });
    }

    /**
     * Applies a collect flag: 1 selects the icon and sets isCollect, and any other value clears
     * both. After a login started by collect, an uncollected article makes collect() run again so
     * the original click takes effect. isCollectStatusBack is already true at that point because
     * getCollectStatus set it.
     */
    private void switchCollectStatus(int status, boolean isFromLoginBack) {
        if (status == 1) {
            img_collect.setImageResource(R.mipmap.nav_support_icon_selected);
            isCollect = true;
        } else {
            img_collect.setImageResource(R.mipmap.nav_support_icon);
            isCollect = false;
            if (isFromLoginBack) {
                collect();
            }
        }
    }

    /**
     * Reads the vote state and counts, then replays them into the page through the function that
     * matches voteState. Null or empty counts become 0. A non-numeric count throws inside the try
     * and stops parsing, so that count and any not yet parsed keep their previous values. States
     * other than 0, 1 and 2 leave the page alone.
     */
    private void supportState() {
        SupportUtil.supportState(articleId + "", 1, new SupportUtil.OnSupportResult() {
            @Override
            public void onSuccess(int state, String praiseCount, String treadCount) {
                super.onSuccess(state, praiseCount, treadCount);
                voteState = state;
                if (mContext != null) {
                    if (praiseCount == null) {
                        praiseCount = "";
                    }
                    try {
                        if (treadCount == null) {
                            treadCount = "";
                        }
                        if (TextUtils.isEmpty(praiseCount)) {
                            zan = 0;
                        } else {
                            // For example, praiseCount "12" and treadCount "" give zan 12 and cai
                            // 0.
                            zan = (Integer.valueOf(praiseCount));
                        }
                        if (TextUtils.isEmpty(treadCount)) {
                            cai = 0;
                        } else {
                            cai = (Integer.valueOf(treadCount));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mWebView != null) {
                        if (state == 0) {
                            mWebView.loadUrl("javascript:pershow(" + zan + "," + cai + ")");
                        } else if (state == 1) {
                            mWebView.loadUrl("javascript:operate(0," + zan + "," + cai + ")");
                        } else if (state == 2) {
                            mWebView.loadUrl("javascript:operate(1," + zan + "," + cai + ")");
                        }
                    }
                }
            }

            @Override
            public void onFailure(final String string) {
                if (mContext != null) {
                    if (string != null && !string.equals("")) {
                        // Failure messages are shown through the WebView's post, and only when
                        // non-empty.
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(mContext, string);
                            }
                        });

                    }

                }
            }
        });
    }

    /**
     * Shows the progress dialog and fetches url with CACHE_FIRST. Text that parses as a JSON
     * object shows the no-data view. Text that fails JSON parsing is taken as article HTML: it
     * sets shareEntity, reveals the bottom bar and WebView, and renders with articlePageUrl as
     * base. An empty reply or an exception shows the error view, and every path that finds
     * mContext dismisses the dialog.
     */
    private void loadData(final String url) {
        progressDialog.show();
        HttpResponseHandler requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse pcResponse) {
                if (mContext != null) {
                    if (pcResponse != null && !TextUtils.isEmpty(pcResponse.getResponse())) {
                        showException(false);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(pcResponse.getResponse());
                            app_noDatas.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The share entity is parsed from the same HTML. Its URL is the page
                            // URL plus "&fmt=wap", without uid or commonId.
                            shareEntity = ShareUtil.getShareEntity(pcResponse.getResponse(), 1);
                            if (shareEntity != null) {
                                shareEntity.setUrl(articlePageUrl + "&fmt=wap");
                                //埋点：二级分类
                                if (shareEntity.getSecondarySpecialNameList() != null && shareEntity.getSecondarySpecialNameList().size() > 0)
                                    for (int i = 0; i < shareEntity.getSecondarySpecialNameList().size(); i++) {
                                        Mofang.onEvent(ArticleActivity.this, "阅读文章分类", shareEntity.getSecondarySpecialNameList().get(i));
                                    }
                            }
                            rl_bottom.setVisibility(View.VISIBLE);
                            mWebView.setVisibility(View.VISIBLE);
                            // The reply text itself is the page content; articlePageUrl only
                            // resolves relative links and assets.
                            mWebView.loadDataWithBaseURL(articlePageUrl, pcResponse.getResponse(), "text/html", "UTF-8", "");
                            // Runs after the render call has been queued. It requests the collect
                            // status, then fills the labels from shareEntity's counts. A
                            // non-numeric collect count is caught and leaves the labels as they
                            // were.
                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    getCollectStatus(false);
                                    try {
                                        if (shareEntity != null && shareEntity.getCollectCount() != null
                                                && !shareEntity.getCollectCount().equals("") && Integer.valueOf(shareEntity.getCollectCount()) >= 0) {
                                            if (Integer.valueOf(shareEntity.getCollectCount()) > 999) {
                                                txt_collect.setText("999+");
                                            } else {
                                                if (Integer.valueOf(shareEntity.getCollectCount()) <= 0) {
                                                    txt_collect.setText("");
                                                } else {
                                                    txt_collect.setText(shareEntity.getCollectCount() + "");
                                                }
                                            }
                                        }
                                        if (shareEntity != null && shareEntity.getCommentCount() >= 0) {
                                            if (shareEntity.getCommentCount() > 999) {
                                                txt_comment.setText("999+");

                                            } else {
                                                if (shareEntity.getCommentCount() <= 0) {
                                                    txt_comment.setText("");

                                                } else {

                                                    txt_comment.setText(shareEntity.getCommentCount() + "");
                                                }
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    } else {
                        showException(true);
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                }
            }

            @Override
            public void onException(Exception exception) {
                if (mContext != null) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showException(true);
                }
            }
        };
        HttpManager.getInstance().asyncRequest(url, requestCallBack, HttpManager.RequestType.CACHE_FIRST, HttpManager.RequestMode.GET, "", null, null);
    }


    /**
     * Every finished page load refreshes the vote state and, for anonymous users, the counts.
     */
    @Override
    protected void onMyPageFinished(WebView view, String url) {
        super.onMyPageFinished(view, url);
        supportState();
        getCollectInfo();
    }

    /**
     * Runs only when there is no account or no session id, the case getCollectStatus skips. It
     * fills the labels from "collectCount" and "commentCount" in the reply using the screen's 999+
     * and blank rule. A key absent from the reply leaves its label unchanged.
     */
    private void getCollectInfo() {
        Account account = AccountUtils.getLoginAccount();

        if (account == null || TextUtils.isEmpty(account.getSessionId())) {
            Map<String, String> bodyMap = new HashMap<>();
            bodyMap.put("ID", String.valueOf(articleId));
            bodyMap.put("type", "1");
            HttpResponseHandler requestCallBack = new HttpResponseHandler() {
                @Override
                public void onSuccess(HttpManager.PCResponse pcResponse) {
                    JSONObject jsonObject;
                    try {
                        if (pcResponse != null && !TextUtils.isEmpty(pcResponse.getResponse())) {
                            jsonObject = new JSONObject(pcResponse.getResponse());
                            if (jsonObject.has("collectCount")) {
                                int collectCount = Integer.valueOf(jsonObject.optString("collectCount"));
                                if (collectCount > 999) {
                                    txt_collect.setText("999+");

                                } else {
                                    if (collectCount <= 0) {
                                        txt_collect.setText("");
                                    } else {
                                        // The label shows the server's string as given, for
                                        // example "37", rather than the parsed number.
                                        txt_collect.setText(jsonObject.optString("collectCount"));
                                    }

                                }

                            }
                            if (jsonObject.has("commentCount")) {
                                int commentCount = Integer.valueOf(jsonObject.optString("commentCount"));
                                if (commentCount > 999) {
                                    txt_comment.setText("999+");

                                } else {
                                    if (commentCount <= 0) {
                                        txt_comment.setText("");

                                    } else {
                                        txt_comment.setText(jsonObject.optString("commentCount"));
                                    }

                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onException(Exception exception) {
                }
            };

            HttpManager.getInstance().asyncRequest(Urls.ISCOLLECTED, requestCallBack, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET, "", null, bodyMap);

        }
    }

    @Override
    protected void onMyPageonPageStarted(WebView view, String url, Bitmap favicon) {
        super.onMyPageonPageStarted(view, url, favicon);

    }

    @Override
    protected boolean myProtocol(final WebView webView, String url) {
        boolean result;
        if (webView == null) {
            result = false;
        } else if (url.startsWith("pcladybrowser://cai")) {
            // voteState holds the last state from supportState and affects only which analytics
            // events fire. The request below always sends action 2 for this link.
            if (voteState == 0) {
                Mofang.onEvent(this, "useful-unuseful", "无用");
                //埋点：文章终端页点击无用
                Mofang.onExtEvent(this, 5236, "event", "", 0, null, "", "");
            } else if (voteState == 1) {
                Mofang.onEvent(this, "useful-unuseful", "无用");
                Mofang.onEvent(this, "useful-unuseful", "取消有用");
                //埋点：文章终端页点击取消评价
                Mofang.onExtEvent(this, 5238, "event", "", 0, null, "", "");
            }
            // On success, the page first draws operate(1, …) with the counts held before the vote.
            // supportState then fetches fresh counts and redraws.
            SupportUtil.support(articleId + "", 1, 2, new SupportUtil.OnSupportResult() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    if (mActivity != null) {

                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(mContext, "态度已表达");
                            }
                        });
                        webView.loadUrl("javascript:operate(1," + zan + "," + cai + ")");
                        supportState();
                    }

                }

                @Override
                public void onFailure(final String string) {

                    if (mActivity != null) {
                        if (string != null && !string.equals("")) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(mContext, string);
                                }
                            });

                        }

                    }
                }
            });
            result = true;

        } else if (url.startsWith("pcladybrowser://zan")) {
            // The analytics differ by voteState: 0 is a first vote, and 2 is a switch away from
            // not useful. The request always sends action 1.
            if (voteState == 0) {
                Mofang.onEvent(this, "useful-unuseful", "有用");
                //埋点：文章终端页点击有用
                Mofang.onExtEvent(this, 5235, "event", "", 0, null, "", "");
            } else if (voteState == 2) {
                Mofang.onEvent(this, "useful-unuseful", "有用");
                Mofang.onEvent(this, "useful-unuseful", "取消无用");
                //埋点：文章终端页点击取消评价
                Mofang.onExtEvent(this, 5238, "event", "", 0, null, "", "");
            }
            SupportUtil.support(articleId + "", 1, 1, new SupportUtil.OnSupportResult() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    if (mActivity != null) {

                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(mContext, "态度已表达");
                            }
                        });
                        // Draws the useful side with the old counts at once; supportState then
                        // corrects them from the server.
                        webView.loadUrl("javascript:operate(0," + zan + "," + cai + ")");
                        supportState();
                    }

                }

                @Override
                public void onFailure(final String string) {

                    if (mActivity != null) {
                        if (string != null && !string.equals("")) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(mContext, string);
                                }
                            });

                        }

                    }
                }
            });
            result = true;

        } else if (url.startsWith("pcladybrowser://commentList")) {
            // Same extras as comment(), so the link and the comment icon open an identical list.
            CountUtils.incCounterAsyn(2476, "", Count.DEVIEC_ID);
            Bundle bundle = new Bundle();
            bundle.putInt("articleID", articleId);
            bundle.putInt("type", 1);
            IntentUtils.startActivity(this, ArticleCommentActivity.class, bundle);
            result = true;
        } else if (url.startsWith("pcladybrowser://album-photo/")) {
            if (shareEntity != null && shareEntity.getImageList() != null && shareEntity.getImageList().size() != 0) {
                int index = 0;
                try {
                    String[] split = url.split("/");
                    index = Integer.parseInt(split[split.length - 1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PictureBean bean = new PictureBean();
                bean.setImageList(shareEntity.getImageList());
                Intent intent = new Intent();
                intent.setClass(mActivity, SeePicActivity.class);
                intent.putExtra("pictureBean", bean);
                intent.putExtra("currIndex", index);
                mActivity.startActivity(intent);
            }
            result = true;

        } else if (url.startsWith("pcladybrowser://openqrcode")) {
            // When online, shows shareEntity's public image and author id in the QR popup.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.showShort(this, "网络异常，请检查网络设置");
            } else {
                String url2 = shareEntity.getPublicImageUrl();
                String authorWXID = shareEntity.getAuthorWXID();
                ScanQRCodePopupWindow.showQRCode(this, url2, authorWXID, true);
            }
            result = true;
        } else if (url.startsWith("pcladybrowser://commonWebView/")) {
            int type = Integer.parseInt(url.substring("pcladybrowser://commonWebView/".length(),
                    "pcladybrowser://commonWebView/".length() + 1));
            int typeId = Integer.parseInt(url.substring(url.lastIndexOf("/") + 1));
            if (type == 0) { //资讯
                Bundle bundle = new Bundle();
                bundle.putInt("articleID", typeId);
                Intent intent = new Intent(this, ArticleActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);

            } else if (type == 2) { //活动（线上、试用、线下）
                Bundle bundle = new Bundle();
                bundle.putString("activityID", String.valueOf(typeId));
                bundle.putInt("type", 1);
                IntentUtils.startActivity(this, InteractionDetailActivity.class, bundle);
            } else if (type == 3) {
                Bundle bundle = new Bundle();
                bundle.putString("activityID", String.valueOf(typeId));
                bundle.putInt("type", 2);
                IntentUtils.startActivity(this, InteractionDetailActivity.class, bundle);
            } else if (type == 4) {
                Bundle bundle = new Bundle();
                bundle.putString("activityID", String.valueOf(typeId));
                bundle.putInt("type", 4);
                IntentUtils.startActivity(this, InteractionDetailActivity.class, bundle);
            } else if (type == 5) {
                Bundle bundle = new Bundle();
                bundle.putString("activityID", String.valueOf(typeId));
                bundle.putInt("type", 5);
                IntentUtils.startActivity(this, InteractionDetailActivity.class, bundle);
            } else if (type == 6) {
                Bundle bundle = new Bundle();
                bundle.putString("activityID", String.valueOf(typeId));
                bundle.putInt("type", 6);
                IntentUtils.startActivity(this, InteractionDetailActivity.class, bundle);
            } else if (type == 7) { //试用中奖名单详情
                Bundle bundle = new Bundle();
                bundle.putString("activityID", String.valueOf(typeId));
                bundle.putInt("type", 7);
                IntentUtils.startActivity(this, InteractionDetailActivity.class, bundle);
            }
            result = true;
        } else {
            result = true;
        }
        return result;
    }


    /**
     * Back first closes a share dialog that is showing. If the WebView has history, back goes to
     * onBackPressed, which leaves the screen rather than stepping back in the WebView. Other keys,
     * and back with no history, use the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && shareDialog != null && shareDialog.isShowing()) {
            shareDialog.cancle();
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null && mWebView.canGoBack()) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restores popup animations, hides the keyboard, reloads the user's lists when logged in,
     * sends page analytics, and closes a share dialog whose getShareStatues is true. The offset is
     * restored twice: a REFRESH after 500 ms when returning from comments, and an immediate
     * scrollTo.
     */
    @Override
    protected void onResume() {
        super.onResume();

        setPopupWindowAinim();

        Mofang.onResume(this, "文章终端页");
        // The entry cannot take focus, so text is typed in et_commentContent, which the entry's
        // click handler opens.
        et_content.setFocusable(false);
        et_content.setFocusableInTouchMode(false);
        hideSoftInputs();
        // The extra event is sent only when the launch extra eventFrom equals "topten".
        if (!cn.com.syrerel.choice.utils.TextUtils.isEmpty(eventFrom) && eventFrom.equals("topten"))
            Mofang.onEvent(mContext, "查看单品榜文章", "发现页点击单品榜");
        if (AccountUtils.isLogin()) {
            getAllInventoryList();
        }
        Mofang.onExtEvent(mContext, 4076, "page", articlePageUrl, 0, null, "", "");
//        埋点： loading
        CountUtils.incCounterAsyn(2416, articlePageUrl, Count.DEVIEC_ID);
        if (shareDialog != null && shareDialog.isShowing() && shareDialog.getShareStatues()) {
            shareDialog.cancle();
        }

        if (isFromComment) {
            Message message = Message.obtain();
            message.what = REFRESH;
            handlerRefresh.sendMessageDelayed(message, 500);
        }

        if (mWebView != null) {
            // lastPosition wins when non-zero; after any pause it is 0, so the live webViewScrollY
            // is used.
            mWebView.scrollTo(0, lastPosition == 0 ? webViewScrollY : lastPosition);
            mWebView.onResume();
        }
    }

    /**
     * Turns the bottom slide-in animation back on for the product and list popups 200 ms after
     * resume, undoing canclePopupWindowAnim from onPause.
     */
    private void setPopupWindowAinim() {
        if (ProductListPopupWindow.pw_productList != null) {
            Handler handler = new Handler(getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ProductListPopupWindow.pw_productList != null) {
                        ProductListPopupWindow.pw_productList.setAnimationStyle(R.style.FROM_BOTTOM_IN);
                        ProductListPopupWindow.pw_productList.update();
                    }
                }
            }, 200);
        }

        if (InventoryListPopupWindow.pw_productList != null) {
            Handler handler = new Handler(getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InventoryListPopupWindow.pw_productList.setAnimationStyle(R.style.FROM_BOTTOM_IN);
                    InventoryListPopupWindow.pw_productList.update();
                }
            }, 200);
        }
    }


    private boolean hasOut = false;

    /**
     * Turns popup animation off, hides the keyboard, clears isFromComment, dismisses the progress
     * dialog, records this article's offset, and pauses the WebView.
     */
    @Override
    protected void onPause() {
        super.onPause();
        canclePopupWindowAnim();
        hideSoftInputs();
        hasOut = true;
        Mofang.onPause(this);
        isFromComment = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The shared map is cleared first, so afterwards it holds only this article's offset.
        // lastPosition is zeroed so the next onResume uses webViewScrollY.
        if (Env.positionMap != null) {
            lastPosition = 0;
            Env.positionMap.clear();
            Env.positionMap.put(articleId, webViewScrollY);
        }
        if (mWebView != null){
            mWebView.onPause();
        }

    }

    /**
     * Only popups that are showing get animation style 0, so their updates run without the slide
     * animation until onResume sets it back.
     */
    private void canclePopupWindowAnim() {
        if (ProductListPopupWindow.pw_productList != null && ProductListPopupWindow.pw_productList.isShowing()) {
            ProductListPopupWindow.pw_productList.setAnimationStyle(0);
            ProductListPopupWindow.pw_productList.update();
        }

        if (InventoryListPopupWindow.pw_productList != null && InventoryListPopupWindow.pw_productList.isShowing()) {
            InventoryListPopupWindow.pw_productList.setAnimationStyle(0);
            InventoryListPopupWindow.pw_productList.update();
        }

    }

    /**
     * Unregisters from EventBus and stores the offset as onPause does. It then drops pending
     * REFRESH messages and the handler, so no delayed scroll reaches the destroyed WebView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFromComment = false;
        EventBus.getDefault().unregister(this);
        if (Env.positionMap != null) {
            lastPosition = 0;
            Env.positionMap.clear();
            Env.positionMap.put(articleId, webViewScrollY);
        }
        if (handlerRefresh != null) {
            handlerRefresh.removeMessages(REFRESH);
            handlerRefresh = null;
        }
        if (mWebView != null){
            mWebView.destroy();
        }

    }

    /**
     * Forwards every result to the WebView first, then acts only on RESULT_OK. Request 0 with
     * isCancelLogin dismisses a list popup that is showing. CLICKCOLLECTIONTOLOGIN rechecks the
     * collect status and may repeat the collect. SENDCOMMENT asks a user without a phone number to
     * bind one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mWebView != null) {
            mWebView.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    //取消登录
                    if (data != null) {
                        boolean isCancelLogin = data.getBooleanExtra("isCancelLogin", false);
                        if (isCancelLogin && InventoryListPopupWindow.pw_productList != null) {
                            if (InventoryListPopupWindow.pw_productList.isShowing()) {
                                InventoryListPopupWindow.dismissPopupWindow();
                            }
                        }
                    }

                    break;

                case CLICKCOLLECTIONTOLOGIN:
                    //收藏   未登录状态下点击收藏并登陆
                    Mofang.onEvent(this, "不同入口登录成功", "【未登录】文章终端页-点击收藏");
                    getCollectStatus(true);

                    break;

                case SENDCOMMENT:
                    if (AccountUtils.isLogin()) {
                        final Account loginAccount = AccountUtils.getLoginAccount();
                        String tel = loginAccount.getPhoneNum();
                        if (TextUtils.isEmpty(tel)) {
                            // Same binding check as the entry click, except that its failure path
                            // does nothing instead of opening the comment box.
                            RegisterUtils.bindPhoneNum("", "", true, new RegisterUtils.RegisterListener() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    Bundle bundle = new Bundle();
                                    if (cn.com.syrerel.choice.utils.TextUtils.isEmpty(loginAccount.getNickname())) {
                                        bundle.putString("userName", loginAccount.getUsername());
                                    } else {
                                        bundle.putString("userName", loginAccount.getNickname());
                                    }
                                    Toast.makeText(ArticleActivity.this, "绑定手机号才能发表评论", Toast.LENGTH_SHORT).show();
                                    et_content.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideSoftInputss();
                                        }
                                    }, 500);
                                    IntentUtils.startActivity(ArticleActivity.this, BindMobileActivity.class, bundle);

                                }

                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                    super.onFailure(errorCode, errorMsg);
                                }
                            });

                        }

                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each time the window regains focus, for example after a popup or another screen closes, the
     * product states in the page are refreshed for logged-in users.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (AccountUtils.isLogin()) {
                getArticleProductStatus(articleId);
            }
        }

    }

}
