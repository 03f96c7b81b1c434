/*
 * Shows an activity page in a web view. The page HTML is fetched with the session cookie and
 * loaded with its own URL as base, and links in the app's custom scheme are turned into share,
 * photo viewer, reply, login and comment-list actions. A bottom bar offers collect, comment and
 * share. Collect state comes from CollectUtil and is applied through a Handler whose messages
 * carry the collected flag, so a collect tapped while logged out finishes after login returns. A
 * comment panel appears or hides by comparing the visible window height with the height recorded
 * on the first layout pass, and a sent comment reloads the page. Login round trips are tracked
 * with isIntent2Login and request codes, and onResume reloads the page with user id and session
 * once a login has happened.
 */
package cn.com.syrerel.choice.module.interaction;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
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
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.model.CommentResult;
import cn.com.syrerel.choice.model.ShareEntity;
import cn.com.syrerel.choice.module.choice.ArticleCommentActivity;
import cn.com.syrerel.choice.module.choice.viewpicture.PictureBean;
import cn.com.syrerel.choice.module.choice.viewpicture.SeePicActivity;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.module.infocenter.setting.BindMobileActivity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.CollectUtil;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.EmojiUtils;
import cn.com.syrerel.choice.utils.ExceptionUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.RegisterUtils;
import cn.com.syrerel.choice.utils.ShareUtil;
import cn.com.syrerel.choice.utils.StringUtils;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多(活动)列表详情
 */
public class ActivityDetailActivity extends WebViewActivity implements View.OnClickListener {
    /**
     * Built in init from type and activityID. loadData fetches it, and it is also the base URL of
     * the loaded HTML, the value reported with page analytics, and the reload target after a
     * comment, a retry or a login.
     */
    private String articleUrl;
    /**
     * Template code from the extras. init maps 1 and 2 to the vote and topic endpoints, 3 to the
     * passed h5url, and 4 to 7 to the detail endpoint; the analytics branches test only 1 and 2.
     * When the bundle lacks it, getInt yields 0, which matches no case in init.
     */
    private int type;
    private FrameLayout app_empty_exception_fl;
    private ImageView app_empty_exception;
    /**
     * Kept as a string. comment() converts it with Integer.valueOf, so it must be a decimal
     * integer there or a NumberFormatException is thrown.
     */
    private String activityID;
    private RelativeLayout rl_root_article;
    private ImageView img_collect;
    private ImageView img_comment;
    private ImageView img_share;
    private View view_bottom;
    private TextView txt_collect;
    private TextView txt_comment;
    private Button btn_back;
    private LinearLayout rl_bottom;
    /**
     * Assigned at the end of init. The collect-status and collect callbacks post runnables to it
     * and send it COLLECTION or CLICKCOLLECTIONTOLOGIN messages whose arg1 holds the collected
     * flag.
     */
    private Handler handler;
    /**
     * Message code that applies a collect state with no follow-up action.
     */
    private int COLLECTION = 16;
    /**
     * Used both as the message code for a status fetched after a login and as the request code of
     * the login started by collect(), which onActivityResult matches.
     */
    private int CLICKCOLLECTIONTOLOGIN = 48;
    /**
     * Current-image index parsed from a photo-browse link and handed to the picture viewer as
     * currIndex.
     */
    private int index;
    private ProgressDialog progressDialog;
    private ShareDialog shareDialog;
    /**
     * Parsed from the page HTML in loadData and null until a load succeeds. The share actions pass
     * it as it is. The collect callbacks keep its collect count, stored as a decimal string, in
     * step with the collect label.
     */
    private ShareEntity shareEntity = null;
    private int zan = 0;
    private int cai = 0;
    /**
     * Tap target in the bottom bar that opens the comment panel. When the keyboard hides, it
     * receives a copy of the unsent draft.
     */
    private TextView et_content;
    private RelativeLayout rlayout_comment;
    /**
     * Visible window height from the first layout pass. Later passes compare against it to tell
     * whether the soft keyboard is up.
     */
    private int firstHeight;
    private LinearLayout llayout_bg;
    /**
     * Time of the last accepted send tap, in milliseconds. It starts at 0, so the first tap always
     * passes the two-second gate.
     */
    private long lastClickTime;
    /**
     * Collected state as last applied by switchCollectStatus. collect() reads it to pick action 2
     * when collected or 1 otherwise, and to work out the next state.
     */
    private boolean isCollect = false; 
    /**
     * Becomes true once a collect-status request succeeds. Until then collect() does nothing for a
     * logged-in user, so the toggle is never sent against an unknown state.
     */
    private boolean isCollectStatusBack = false;
    private EditText et_commentContent;
    private TextView tv_send;
    private String h5url;
    private ImageView iv_to_top; // 回到顶部
    /**
     * Set when myProtocol loads a vote result page itself. The next onResume for type 1 reports an
     * extra page event and clears the flag.
     */
    private boolean isVoteResult;
    private boolean isFirst = true; //是否是第一次记录软键盘未弹出前布局的高度 
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    /**
     * Set just before a login screen opens. onResume reloads the page when this flag and
     * Env.isLogin are both true, then clears it.
     */
    private boolean isIntent2Login = false; //是否要登录 false 不需要，true 需要

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keyboard is closed and both registrations happen after the base onCreate. onDestroy
        // removes the layout listener and unregisters from EventBus.
        super.onCreate(savedInstanceState);
        SoftInputUtils.closedSoftInput(this);
        registerOnGlobalLayoutListener();
        EventBus.getDefault().register(this);
    }

    /**
     * 注册状态栏变化监听
     */
    private void registerOnGlobalLayoutListener() {
        // Runs on every layout pass of the decor view. The first pass only records the full
        // visible height; later passes compare against it. For example, with firstHeight 1920, a
        // pass reporting 1100 counts as keyboard shown and makes the comment panel visible. A
        // later pass back at 1920 hides the panel and restores the bottom bar.
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);  //计算出能够显示的区域。
                if (isFirst) {
                    isFirst = false;
                    //保持原始高度
                    firstHeight = r.height();
                } else {
                    int h = r.height();
                    //呼出键盘
                    if (h < firstHeight) {
                        rlayout_comment.setVisibility(View.VISIBLE);
                        // Below API 21 the edit field is focused explicitly when the panel
                        // appears.
                        if (Build.VERSION.SDK_INT < 21) {
                            et_commentContent.requestFocus();
                        }
                    } else {
                        //隐藏键盘
                        rl_bottom.setVisibility(View.VISIBLE);
                        rlayout_comment.setVisibility(View.GONE);
                        // Copying the draft keeps the unsent text visible in the bar after the
                        // keyboard closes; the edit field still holds the draft for the next
                        // opening.
                        et_content.setText(et_commentContent.getText().toString());
                    }
                }
            }
        }
        ;
        // Registered on the decor view's tree observer. unRegisterOnGlobalLayoutListener removes
        // this same instance.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * 解除状态栏变化监听
     */
    private void unRegisterOnGlobalLayoutListener() {
        if (onGlobalLayoutListener != null) {
            // removeOnGlobalLayoutListener exists from API 16. Older releases only have
            // removeGlobalOnLayoutListener, which removes the listener in the same way.
            if (Build.VERSION.SDK_INT >= 16) {
                getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
            } else {
                getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
            }
        }
    }

    /**
     * 收到评论发表成功的消息
     *
     * @param commentResult
     */
    @Subscribe
    public void onEventMainThread(CommentResult commentResult) {
        // Only comment results of type 2 reload the page, so the new comment shows up. With a
        // plain @Subscribe, EventBus delivers on the thread that posted the event.
        if (commentResult.getType() == 2) { //当前是活动的评论
            loadData(articleUrl);
        }
    }

    @Override
    protected void getBundleData(Intent intent) {
        // With no intent or no extras it returns at once, leaving type at 0 and activityID and
        // h5url null.
        if (intent == null)
            return;
        Bundle bundle = intent.getExtras();
        if (bundle == null)
            return;
        type = bundle.getInt("type");

        // Read through the intent rather than the bundle, but both read the same extras.
        activityID = intent.getStringExtra("activityID");
        h5url = bundle.getString("h5url");
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_article);
    }

    @Override
    protected void findViewById() {
        mWebView = (ScrollWebView) findViewById(R.id.webView);
        rl_root_article = (RelativeLayout) findViewById(R.id.rl_root_article);
        img_collect = (ImageView) findViewById(R.id.img_collect);
        img_comment = (ImageView) findViewById(R.id.img_comment);
        img_share = (ImageView) findViewById(R.id.img_share);
        txt_collect = (TextView) findViewById(R.id.txt_collect);
        txt_comment = (TextView) findViewById(R.id.txt_comment);
        btn_back = (Button) findViewById(R.id.btn_back);
        rl_bottom = (LinearLayout) findViewById(R.id.rl_bottom);
        // The bottom bar and the web view start hidden. loadData shows both once page HTML
        // arrives.
        rl_bottom.setVisibility(View.GONE);
        mWebView.setVisibility(View.GONE);
        et_content = (TextView) findViewById(R.id.et_content);
        rlayout_comment = (RelativeLayout) findViewById(R.id.rlayout_comment);
        llayout_bg = (LinearLayout) findViewById(R.id.llayout_bg);
        et_commentContent = (EditText) findViewById(R.id.et_commentContent);
        tv_send = (TextView) findViewById(R.id.tv_send);
        // Binds the retry image of the error view and the back-to-top button, both of which need
        // the views found above.
        initEmptyView();
        initExtraView();
    }

    /**
     * 设置额外的view
     */
    private void initExtraView() {
        iv_to_top = (ImageView) findViewById(R.id.iv_totop);
        iv_to_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pageUp(true) scrolls the web view to the top of the page.
                mWebView.pageUp(true);
            }
        });
        // Hidden until the scroll listener finds the page scrolled past one screen.
        iv_to_top.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        img_collect.setOnClickListener(this);
        img_comment.setOnClickListener(this);
        img_share.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        mWebView.setOnScrollChangeListener(new ScrollWebView.OnScrollChangeListener() {
            @Override
            public void onScroll() {
                // The button shows only when scrolled more than one screen height. On a 1920-pixel
                // screen it appears from scrollY 1921 and hides again at 1920 or less.
                if (mWebView.getScrollY() > Env.screenHeight) {
                    iv_to_top.setVisibility(View.VISIBLE);
                } else {
                    iv_to_top.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(Boolean hasMove) {
                // Reports an analytics event for a gesture scroll, and another whenever the
                // position is past one screen height.
                if (hasMove) {
                    Mofang.onEvent(mContext, "活动终端页监控", "手势上下");
                }
                if (mWebView.getScrollY() > Env.screenHeight) {
                    Mofang.onEvent(mContext, "活动终端页监控", "滑动大于一屏");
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
                // Emoji only trigger a toast; the text stays as typed.
                if (EmojiUtils.isContainsEmoji(editable)) {
                    ToastUtils.showShort(ActivityDetailActivity.this, "不支持emoji表情");
                }
                // Send is enabled only for text that is not blank after trimming, so a draft of
                // spaces cannot be sent.
                if (!TextUtils.isEmpty(et_commentContent.getText().toString().trim())) {
                    tv_send.setEnabled(true);
                } else {
                    tv_send.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.onBackPressed();
                break;
            case R.id.llayout_bg:
                SoftInputUtils.closedSoftInput(this);
                break;
            case R.id.tv_send:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // Two-second debounce. With lastClickTime 10000, a tap at 11500 gives 1500 and
                    // is ignored; a tap at 12100 gives 2100, is sent, and becomes the new
                    // lastClickTime.
                    if (System.currentTimeMillis() - lastClickTime > 2000) {
                        lastClickTime = System.currentTimeMillis();
                        send();
                    }
                } else {
                    // Offline taps show a toast and do not touch lastClickTime.
                    ToastUtils.showShort(this, "网络异常，请检查网络");
                }
                break;
            case R.id.et_content:
                // A logged-in user with a phone number gets the comment panel and keyboard
                // straight away. A user with no phone number goes through bindPhoneNum first. A
                // logged-out user is sent to login.
                if (AccountUtils.isLogin()) {
                    final Account loginAccount = AccountUtils.getLoginAccount();
                    String tel = loginAccount.getPhoneNum();
                    if (!TextUtils.isEmpty(tel)) {
                        rlayout_comment.setVisibility(View.VISIBLE);
                        SoftInputUtils.openSoftInputImmediately(this);
                    } else {
                        // The onSuccess callback opens the bind-mobile screen. The onFailure
                        // callback falls back to opening the comment panel.
                        RegisterUtils.bindPhoneNum("", "", true, new RegisterUtils.RegisterListener() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                Bundle bundle = new Bundle();
                                // Passes the nickname as userName, or the username when the
                                // nickname is empty.
                                if (cn.com.syrerel.choice.utils.TextUtils.isEmpty(loginAccount.getNickname())) {
                                    bundle.putString("userName", loginAccount.getUsername());
                                } else {
                                    bundle.putString("userName", loginAccount.getNickname());
                                }
                                Toast.makeText(ActivityDetailActivity.this, "请先绑定手机号，再进行下一步操作", Toast.LENGTH_SHORT).show();
                                IntentUtils.startActivity(ActivityDetailActivity.this, BindMobileActivity.class, bundle);
                            }

                            @Override
                            public void onFailure(final int code, final String content) {
                                super.onFailure(code, content);
                                rlayout_comment.setVisibility(View.VISIBLE);
                                SoftInputUtils.openSoftInputImmediately(ActivityDetailActivity.this);
                            }
                        });
                    }
                } else {
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("class", getClass());
                    // Request code 0x100 (256). onActivityResult checks it and goes on to the
                    // phone-binding step after a successful login.
                    IntentUtils.startActivityForResult(mActivity, LoginActivity.class, bundle1, 0x00000100);
                }
                break;
            case R.id.img_collect: //收藏
                // Counts the tap and reports an analytics event for vote and topic templates
                // before collect() checks login and status.
                CountUtils.incCounterAsyn(2472, "", Count.DEVIEC_ID);
                if (type == 1) {
                    Mofang.onEvent(this, "collect", "活动详情页（投票模板）");
                } else if (type == 2) {
                    Mofang.onEvent(this, "collect", "活动详情页（话题模板）");
                }

                collect();
                break;
            case R.id.img_comment: //评论
                CountUtils.incCounterAsyn(2473, "", Count.DEVIEC_ID);
                comment();
                break;
            case R.id.img_share: //分享
                CountUtils.incCounterAsyn(2474, "", Count.DEVIEC_ID);
                if (type == 1) {
                    Mofang.onEvent(this, "share_type", "活动详情页（投票模板）");
                } else if (type == 2) {
                    Mofang.onEvent(this, "share_type", "活动详情页（话题模板）");
                }
                // Sharing stops with a toast when offline. Otherwise shareEntity is passed as it
                // is, and it is still null if no page load has succeeded.
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    ToastUtils.show(getApplicationContext(), "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
                    break;
                }
                ShareUtil.share(this, shareEntity);
                break;
        }
    }

    /**
     * 发送留言
     */
    private void send() {
        // The Cookie header and username are added only for a logged-in account. The body always
        // carries the id, the page URL, anonymous 0 and the trimmed draft.
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> body = new HashMap<String, String>();
        if (AccountUtils.isLogin()) {
            if (AccountUtils.getLoginAccount() != null) {
                String sessionId = AccountUtils.getLoginAccount().getSessionId();
                headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
                body.put("username", AccountUtils.getLoginAccount().getNickname());
            }
        }
        body.put("id", "" + activityID);
        body.put("url", "http://www.app.example/news/activity/" + activityID + ".html");
        body.put("anonymous", "0");
        body.put("content", et_commentContent.getText().toString().trim());
        HttpResponseHandler requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(final HttpManager.PCResponse response) {
                // A null mContext makes the response be ignored.
                if (mContext == null) {
                    return;
                }
                hideSoftInput();
                try {
                    if (response != null) {
                        {
                            if (!cn.com.syrerel.choice.utils.TextUtils.isEmpty(response.getResponse())) {
                                final JSONObject jsonObj = new JSONObject(response.getResponse());
                                if (jsonObj != null) {
                                    if (jsonObj.has("resultCode")) {
                                        // resultCode 1 clears the draft and reloads the page so
                                        // the new comment appears.
                                        if (jsonObj.optInt("resultCode") == 1) {//评论成功
                                            et_commentContent.setText("");
                                            loadData(articleUrl);
                                        }
                                    }
                                    if (jsonObj.has("resultMsg")) {
                                        // Any resultMsg is shown as a toast through the handler.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showShort(ActivityDetailActivity.this, jsonObj.optString("resultMsg"));
                                            }
                                        });
                                    }
                                    //发送后清空编辑框内容
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Once a JSON body has been parsed, the draft is
                                            // cleared whatever resultCode was.
                                            et_commentContent.setText("");
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; no toast or reload follows.
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(final Exception exception) {
                if (mContext != null) {
                    // Network errors go to ExceptionUtils only while mContext is still set.
                    ExceptionUtils.exceptionHandler(exception);
                }
            }
        };
        // POSTs the body to the comment endpoint, always over the network.
        HttpManager.getInstance().asyncRequest(Urls.SEND_COMMENT, requestCallBack, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", headers, body);
    }

    /**
     * 获取收藏状态
     */
    private void getCollectStatus(boolean isFromLoginBack) {
        //用户登录状态
        if (AccountUtils.isLogin()) {
            // Runs only for a logged-in user and asks CollectUtil for the collect state and counts
            // of this id with content type 2.
            CollectUtil.isCollected(String.valueOf(activityID), 2, new CollectUtil.OnCollectResult() {
                @Override
                public void onSuccess(int uType, int hasCollected, final int totalCountValue, int commentCountValue) {
                    super.onSuccess(uType, hasCollected, totalCountValue, commentCountValue);
                    // Set before the mContext check, so collect() is unblocked even if the views
                    // are gone.
                    isCollectStatusBack = true;
                    if (mContext == null) {
                        return;
                    }
                    // Keeps the counts in shareEntity so the collect callbacks can adjust the
                    // collect count later.
                    if (shareEntity != null) {
                        shareEntity.setCollectCount("" + totalCountValue);
                        shareEntity.setCommentCount(commentCountValue);
                    }

                    // Counts above 999 show as 999+ and counts of 0 or less show blank. For
                    // example, 1500 shows "999+", 0 shows "" and 42 shows "42"; the comment label
                    // follows the same rule.
                    if (totalCountValue > 999) {
                        txt_collect.setText("999+");
                    } else if (totalCountValue <= 0) {
                        txt_collect.setText("");
                    } else {
                        txt_collect.setText("" + totalCountValue);
                    }

                    if (commentCountValue > 999) {
                        txt_comment.setText("999+");
                    } else if (commentCountValue <= 0) {
                        txt_comment.setText("");
                    } else {
                        txt_comment.setText("" + commentCountValue);
                    }

                    Message message = handler.obtainMessage();
                    // The message code decides whether switchCollectStatus may start a collect
                    // after a login.
                    if (isFromLoginBack) {
                        message.what = CLICKCOLLECTIONTOLOGIN;
                    } else {
                        message.what = COLLECTION;
                    }
                    // switchCollectStatus treats 1 as collected and any other value as not
                    // collected.
                    message.arg1 = hasCollected;
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(int status, final String err) {
                    // A failure with a null or empty message is silent; otherwise the message is
                    // toasted on the handler.
                    if (mContext == null || err == null || err.equals("")) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(ActivityDetailActivity.this, err);
                        }
                    });
                }
            });
        }
    }

    /**
     * 评论列表
     */
    private void comment() {
        Bundle bundle = new Bundle();
        // Throws NumberFormatException when activityID is not a decimal integer. The commentList
        // link in myProtocol guards the same conversion.
        bundle.putInt("articleID", Integer.valueOf(activityID));
        bundle.putInt("type", 2);
        IntentUtils.startActivity(this, ArticleCommentActivity.class, bundle);
    }

    /**
     * 收藏业务，未登录时跳转登录页面
     */
    private void collect() {
        // Runs only after a status fetch has succeeded and while logged in. A logged-in tap before
        // the status arrives does nothing.
        if (isCollectStatusBack && AccountUtils.isLogin()) {
            // Action 2 is sent when the item is currently collected and 1 when it is not.
            CollectUtil.collect(String.valueOf(activityID), 2, isCollect ? 2 : 1, new CollectUtil.OnCollectResult() {
                @Override
                public void onSuccess(final int statuss, final String msg) {
                    super.onSuccess(statuss, msg);
                    if (mContext == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Uses COLLECTION, so the handler only applies the new state and never
                            // chains another collect.
                            Message message = handler.obtainMessage();
                            message.what = COLLECTION;
                            // With an empty message no counts are adjusted; only the state and its
                            // side effects change.
                            if (msg == null || msg.equals("")) {
                                if (statuss == 0) { //已收藏
                                    UploadTaskUtils.uploadCollectContentTask(ActivityDetailActivity.this);
                                    Mofang.onExtEvent(ActivityDetailActivity.this, 4103, "event", "", 0, null, "", "");
                                    // Status 0 flips the current state. For example, isCollect
                                    // false gives arg1 1, so the icon turns selected.
                                    message.arg1 = isCollect ? 0 : 1;
                                } else if (statuss == 1) { //取消收藏
                                    ToastUtils.showShort(ActivityDetailActivity.this, "取消收藏成功");
                                    // Status 1 keeps the current state: arg1 is 1 when already
                                    // collected and 0 otherwise.
                                    message.arg1 = !isCollect ? 0 : 1;
                                }
                            } else {
                                if (statuss == 0) { //已收藏
                                    // Flips the state as above. Becoming collected uploads the
                                    // collect task; uncollecting toasts the server message
                                    // instead.
                                    message.arg1 = isCollect ? 0 : 1;
                                    if (!isCollect) {
                                        UploadTaskUtils.uploadCollectContentTask(ActivityDetailActivity.this);
                                    } else {
                                        ToastUtils.showShort(ActivityDetailActivity.this, msg);
                                    }
                                    Mofang.onExtEvent(ActivityDetailActivity.this, 4103, "event", "", 0, null, "", "");

                                    // When the item was collected, this call removed it, so the
                                    // stored count drops by one; otherwise it rises by one below.
                                    // The stored string must be a decimal integer for
                                    // Integer.valueOf.
                                    if (isCollect) {
                                        if (shareEntity != null && shareEntity.getCollectCount() != null
                                                && !shareEntity.getCollectCount().equals("")) {
                                            if (Integer.valueOf(shareEntity.getCollectCount()) >= 0) {
                                                // Above 999 only the label changes and the stored
                                                // count is left as it was.
                                                if (Integer.valueOf(shareEntity.getCollectCount()) - 1 > 999) {
                                                    txt_collect.setText("999+");
                                                } else {
                                                    int realcount = Integer.valueOf(shareEntity.getCollectCount()) - 1;
                                                    // Clamped at zero. A stored "0" gives -1, which
                                                    // becomes 0 with a blank label and is stored as "0".
                                                    if (realcount <= 0) {
                                                        realcount = 0;
                                                        txt_collect.setText("");
                                                    } else {
                                                        txt_collect.setText("" + realcount);
                                                    }

                                                    shareEntity.setCollectCount("" + realcount);
                                                }
                                            }
                                        }
                                    } else {
                                        // Mirror of the decrement. A stored "5" becomes 6, shown
                                        // as "6" and stored as "6".
                                        if (shareEntity != null && shareEntity.getCollectCount() != null
                                                && !shareEntity.getCollectCount().equals("")) {
                                            if (Integer.valueOf(shareEntity.getCollectCount()) >= 0) {
                                                if (Integer.valueOf(shareEntity.getCollectCount()) + 1 > 999) {
                                                    txt_collect.setText("999+");
                                                } else {
                                                    int realcount = Integer.valueOf(shareEntity.getCollectCount()) + 1;
                                                    if (realcount <= 0) {
                                                        realcount = 0;
                                                        txt_collect.setText("");
                                                    } else {
                                                        txt_collect.setText("" + realcount);
                                                    }

                                                    shareEntity.setCollectCount("" + realcount);
                                                }
                                            }
                                        }
                                    }
                                } else if (statuss == 1) { //取消收藏
                                    // Status 1 with a message keeps the state and toasts the
                                    // message.
                                    message.arg1 = !isCollect ? 0 : 1;
                                    ToastUtils.showShort(ActivityDetailActivity.this, msg);
                                }
                            }

                            // Sent from inside the posted runnable. The handler applies it in a
                            // later turn, so the isCollect values read above are still the state
                            // before the toggle.
                            handler.sendMessage(message);
                        }
                    });
                }

                @Override
                public void onFailure(int status, final String err) {
                    // Failures with a null or empty message are silent.
                    if (mContext == null || err == null || err.equals("")) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(ActivityDetailActivity.this, err);
                        }
                    });
                }
            });
        } else {
            // Logged out: the analytics entries are recorded, the login flag is set for onResume,
            // and login starts with request code CLICKCOLLECTIONTOLOGIN so the collect can resume
            // on return.
            if (!AccountUtils.isLogin()) { //未登录
                isIntent2Login = true;
                Mofang.onEvent(mActivity, "注册/登录页面入口", "【未登录】活动详情页");
                Mofang.onEvent(mActivity, "不同入口登录", "【未登录】活动详情页");
                // Config.DIFFER_LOGIN_SUCCESS is a shared flag set before the login screen opens.
                Config.DIFFER_LOGIN_SUCCESS = 0x67;
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("class", getClass());
                IntentUtils.startActivityForResult(mActivity, LoginActivity.class, bundle1, CLICKCOLLECTIONTOLOGIN);
            }
        }
    }

    /**
     * 初始化错误重载视图
     */
    private void initEmptyView() {
        app_empty_exception_fl = (FrameLayout) findViewById(R.id.app_empty_exception_fl);
        app_empty_exception = (ImageView) findViewById(R.id.iv_network_error);
        app_empty_exception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides the error view and refetches the same articleUrl.
                showException(false);
                loadData(articleUrl);
            }
        });
    }

    /**
     * 出现异常
     *
     * @param is
     */
    private void showException(boolean is) {
        // true swaps the web view for the error view and hides the comment entry. false swaps them
        // back but shows the comment entry only while a network is available.
        if (is) {
            app_empty_exception_fl.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            et_content.setVisibility(View.INVISIBLE);
        } else {
            app_empty_exception_fl.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            if (NetworkUtils.isNetworkAvailable(this)) {
                et_content.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void init() {
        // Types 4 to 7 all use the detail endpoint, with type 4 sending type=1, 5 sending 2, 6
        // sending 4 and 7 sending 3. A type outside 1 to 7 leaves articleUrl unset.
        switch (type) {
            case 1:
                // The vote URL also carries terminal, version and device id as query parameters;
                // the topic URL in case 2 uses the same parameters.
                articleUrl = Urls.ACTIVITY_VOTE + "?activityID=" + activityID + "&terminal=" + Env.TERMINAL + "&appVersion=" + StringUtils.getNoPointStr(Env.versionName) + "&deviceID=" + Env.DEVIEC_ID;
                break;
            case 2:
                articleUrl = Urls.ACTIVITY_TOPIC + "?activityID=" + activityID + "&terminal=" + Env.TERMINAL + "&appVersion=" + StringUtils.getNoPointStr(Env.versionName) + "&deviceID=" + Env.DEVIEC_ID;
                break;
            case 3:
                // The passed h5url is used unchanged.
                articleUrl = h5url;
                break;
            case 4:
                articleUrl = Urls.ACTIVITY_DETIAL + "?activityID=" + activityID + "&type=1";
                break;
            case 5:
                articleUrl = Urls.ACTIVITY_DETIAL + "?activityID=" + activityID + "&type=2";
                break;
            case 6:
                articleUrl = Urls.ACTIVITY_DETIAL + "?activityID=" + activityID + "&type=4";
                break;
            case 7:
                articleUrl = Urls.ACTIVITY_DETIAL + "?activityID=" + activityID + "&type=3";
                break;
        }
        //加入用户id和会话id
        if (AccountUtils.isLogin()) {
            Account account = AccountUtils.getLoginAccount();
            // uid and commonId are joined with '&', so the URL from the switch must already carry
            // a query string.
            articleUrl = articleUrl + "&uid=" + account.getUserId() + "&commonId=" + account.getSessionId();
        }
        //设置进度对话框
        progressDialog = new ProgressDialog(mActivity);
        // Cookies are synced for articleUrl before the web view is set up and the page is fetched.
        mWebView.syncCookie(this, articleUrl);
        initWebview(mWebView);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onMyPageonPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onMyPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Share links are handled first. The form share/<type>?callback=<name> shares with
                // a chosen platform type without the share panel. The form without a slash opens
                // the panel. Both store the callback name on the page's script interface.
                if (url.startsWith("pcladybrowser://share")) {
                    if (url.startsWith("pcladybrowser://share/")) {
                        String tmp = url.replace("pcladybrowser://share/", "");
                        // For a path rest of "3?callback=fn", index is 1, type is "3" and the
                        // callback is the text after the 10-character marker, "fn". The marker
                        // must be present, because indexOf returns -1 otherwise and substring(0,
                        // -1) throws.
                        int index = tmp.indexOf("?callback=");
                        // These local index and type shadow the activity fields, so this branch
                        // leaves the fields unchanged.
                        String type = tmp.substring(0, index);
                        String callback = tmp.substring(index + 10);
                        mWebView.webViewJavaScriptSInterface.setCallBack(callback);
                        ShareUtil.shareWithoutSurface(ActivityDetailActivity.this, shareEntity,
                                mWebView.webViewJavaScriptSInterface.getMFSnsShareListener(),
                                mWebView.webViewJavaScriptSInterface.getSType(Integer.parseInt(type))
                        );
                    } else {
                        String callback = url.replace("pcladybrowser://share?callback=", "");
                        mWebView.webViewJavaScriptSInterface.setCallBack(callback);
                        ShareUtil.share(ActivityDetailActivity.this, shareEntity, mWebView.webViewJavaScriptSInterface.getMFSnsShareListener());
                    }
                    return true;
                } else if (mWebView.shouldOverrideUrlLoading(mWebView, url)) {
                    return true;
                } else if (url.startsWith("pcladybrowser://join")) { // 参加活动
                    // Join links go to protocol(); when it declines, the default WebViewClient
                    // handling applies.
                    if (protocol(view, url)) {
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                } else if (url.startsWith("pcladybrowser://photo-browse/")) {
                    // The rest of the link is a comma list whose last item is the current index.
                    // For example, "a.jpg,b.jpg,1" opens the viewer with two images at index 1.
                    String picUrlListProctol = url.substring("pcladybrowser://photo-browse/".length());
                    try {
                        String[] split = picUrlListProctol.split(",");
                        PictureBean pictureBean = new PictureBean();
                        String picUrlListImageIndex = "";
                        ArrayList<String> imgs = new ArrayList<>();
                        if (split != null) {
                            // 最后一项是当前图片的索引，其余为图片地址
                            for (int i = 0; i < split.length; i++) {
                                if (i == split.length - 1) {
                                    picUrlListImageIndex = split[i];
                                } else {
                                    imgs.add(split[i]);
                                }
                            }
                        }
                        // A missing or non-numeric last item throws here. The catch swallows it
                        // and the link is still consumed without opening the viewer.
                        index = Integer.parseInt(picUrlListImageIndex);
                        pictureBean.setImageList(imgs);
                        Intent intent = new Intent();
                        intent.setClass(mActivity, SeePicActivity.class);
                        intent.putExtra("pictureBean", pictureBean);
                        intent.putExtra("currIndex", index);
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                } else if (url.startsWith("pcladybrowser://reply/")) {
                    // Same login and phone-number flow as tapping the comment entry in the bottom
                    // bar.
                    if (AccountUtils.isLogin()) {

                        final Account loginAccount = AccountUtils.getLoginAccount();
                        String tel = loginAccount.getPhoneNum();
                        if (!TextUtils.isEmpty(tel)) {
                            rlayout_comment.setVisibility(View.VISIBLE);
                            SoftInputUtils.openSoftInputImmediately(ActivityDetailActivity.this);
                        } else {
                            RegisterUtils.bindPhoneNum("", "", true, new RegisterUtils.RegisterListener() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    Bundle bundle = new Bundle();
                                    if (cn.com.syrerel.choice.utils.TextUtils.isEmpty(loginAccount.getNickname())) {
                                        bundle.putString("userName", loginAccount.getUsername());
                                    } else {
                                        bundle.putString("userName", loginAccount.getNickname());
                                    }
                                    Toast.makeText(ActivityDetailActivity.this, "请先绑定手机号，再进行下一步操作", Toast.LENGTH_SHORT).show();
                                    IntentUtils.startActivity(ActivityDetailActivity.this, BindMobileActivity.class, bundle);
                                }

                                @Override
                                public void onFailure(final int code, final String content) {
                                    super.onFailure(code, content);
                                    rlayout_comment.setVisibility(View.VISIBLE);
                                    SoftInputUtils.openSoftInputImmediately(ActivityDetailActivity.this);
                                }
                            });
                        }
                    } else {
                        Bundle bundle1 = new Bundle();
                        bundle1.putSerializable("class", getClass());
                        IntentUtils.startActivityForResult(mActivity, LoginActivity.class, bundle1, 0x00000100);
                    }
                    return true;
                } else if (url.startsWith("pcladybrowser://commentList")) {
                    // Comment-list links are consumed here with no action.
                    return true;
                } else {
                    // Any other link goes to protocol(), falling back to the default handling when
                    // it returns false.
                    boolean tag = protocol(view, url);
                    if (tag) {
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
            }
        });
        // The request is only issued here. Its callbacks do not use handler, while the status and
        // collect callbacks that do use it run only after the page has finished loading.
        loadData(articleUrl);

        //初始化Handler
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == COLLECTION) { //直接收藏
                    switchCollectStatus(msg.arg1, false);
                } else if (msg.what == CLICKCOLLECTIONTOLOGIN) { //点击收藏跳转登录页面返回
                    switchCollectStatus(msg.arg1, true);
                }
            }
        };
    }

    /**
     * 收藏状态切换
     *
     * @param arg 收藏状态：0，未收藏，1已收藏
     */
    private void switchCollectStatus(int arg, boolean isFromLoginBack) {
        // After a login, a not-yet-collected item calls collect() again. Since isCollect is now
        // false, that sends action 1 and completes the collect the user tapped while logged out.
        // An item that was already collected only gets its icon updated.
        if (arg == 1) {//已收藏
            img_collect.setImageResource(R.mipmap.nav_support_icon_selected);
            isCollect = true;
        } else {//未收藏
            img_collect.setImageResource(R.mipmap.nav_support_icon);
            isCollect = false;
            if (isFromLoginBack) {
                collect();
            }
        }
    }


    private void loadData(final String url) {
        // Shown for every load. The callbacks dismiss it, and so does onPause.
        progressDialog.show();
        Map<String, String> headersMap = new HashMap<String, String>();
        if (AccountUtils.isLogin()) {
            if (AccountUtils.getLoginAccount() != null) {
                String sessionId = AccountUtils.getLoginAccount().getSessionId();
                headersMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
            }
        }
        HttpResponseHandler requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(final HttpManager.PCResponse response) {
                if (mWebView == null) {
                    return;
                }
                if (response != null && !cn.com.syrerel.choice.utils.TextUtils.isEmpty(response.getResponse())) {
                    // The fetched URL is the base URL, so relative links and resources in the HTML
                    // resolve against it.
                    mWebView.loadDataWithBaseURL(url, response.getResponse(), "text/html", "UTF-8", "");
                    rl_bottom.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.VISIBLE);

                    // Re-parsed on every successful load, replacing any earlier entity and its
                    // adjusted collect count.
                    shareEntity = ShareUtil.getShareEntity(response.getResponse(), 2);
                } else {
                    // A null or empty body shows the error view.
                    showException(true);
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onException(final Exception exception) {
                // Errors only touch the views while mContext is still set.
                if (mContext != null) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showException(true);
                }
            }
        };
        // A GET with optional Cookie header and no body, always over the network.
        HttpManager.getInstance().asyncRequest(url, requestCallBack, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET, "", headersMap, null);
    }

    @Override
    protected void onMyPageFinished(WebView view, String url) {
        super.onMyPageFinished(view, url);
        // Runs after each page finishes. getCollectStatus acts only when logged in, and
        // getCollectInfo only when there is no account or the session id is empty.
        getCollectStatus(false);
        getCollectInfo();
    }


    /**
     * 获取收藏和评论散点数
     */
    private void getCollectInfo() {
        Account account = AccountUtils.getLoginAccount();
        // This path fills the counters for users without a session; a logged-in session gets them
        // from getCollectStatus instead.
        if (account == null || cn.com.syrerel.choice.utils.TextUtils.isEmpty(account.getSessionId())) {
            Map<String, String> bodyMap = new HashMap<String, String>();
            bodyMap.put("ID", String.valueOf(activityID));
            bodyMap.put("type", "2");
            HttpResponseHandler requestCallBack = new HttpResponseHandler() {
                @Override
                public void onSuccess(HttpManager.PCResponse response) {
                    try {
                        if (response != null) {
                            if (!cn.com.syrerel.choice.utils.TextUtils.isEmpty(response.getResponse())) {
                                JSONObject object = new JSONObject(response.getResponse());
                                if (object.has("collectCount")) {
                                    // The value must be a decimal integer, because Integer.valueOf
                                    // throws NumberFormatException, which the JSONException catch
                                    // does not cover. The same holds for commentCount.
                                    int collectCount = Integer.valueOf(object.optString("collectCount"));
                                    if (collectCount > 999) {
                                        txt_collect.setText("999+");
                                    } else if (collectCount <= 0) {
                                        txt_collect.setText("");
                                    } else {
                                        // Counts from 1 to 999 show the server's own string.
                                        txt_collect.setText(object.optString("collectCount"));
                                    }
                                }
                                if (object.has("commentCount")) {
                                    int commentCount = Integer.valueOf(object.optString("commentCount"));
                                    if (commentCount > 999) {
                                        txt_comment.setText("999+");
                                    } else if (commentCount <= 0) {
                                        txt_comment.setText("");
                                    } else {
                                        txt_comment.setText(object.optString("commentCount"));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Network errors leave the counters as they were.
                @Override
                public void onException(Exception exception) {

                }
            };
            // ID and type go in the body map of a GET, and no Cookie header is sent.
            HttpManager.getInstance().asyncRequest(Urls.ISCOLLECTED, requestCallBack, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET, "", null, bodyMap);
        }
    }

    @Override
    protected void onMyPageonPageStarted(WebView view, String url, Bitmap favicon) {
        // Nothing is added beyond the base class handling.
        super.onMyPageonPageStarted(view, url, favicon);

    }

    @Override
    protected boolean myProtocol(WebView webView, String url) {
        // Returns true only when a link is handled here; false leaves it to the caller.
        boolean tag = false;
        if (webView != null) {
            if (url.startsWith("pcladybrowser://networkToast")) { //无网
                tag = true;
                ToastUtils.showShort(this, "网络异常，请检查网络设置");
            } else if (url.startsWith("pcladybrowser://mainLogin")) { //参加投票判断是否登录
                // The version name with its dots removed must parse as an integer. For example,
                // "2.1.0" gives 210, which meets the threshold. The link is consumed either way,
                // but only a logged-out user is sent to login, with the flag set so onResume
                // reloads afterwards.
                String appVersion = Env.versionName.replace(".", "");
                if (!AccountUtils.isLogin() && Integer.parseInt(appVersion) >= 210) {
                    isIntent2Login = true;
                    IntentUtils.startActivity(this, LoginActivity.class);
                }
                tag = true;
            } else if (url.startsWith("pcladybrowser://voteToast")) { //直接提交
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.showShort(this, "网络异常，请检查网络设置");
                } else {
                    String appVersion = Env.versionName.replace(".", "");
                    if (!AccountUtils.isLogin() && Integer.parseInt(appVersion) >= 210) {
                        isIntent2Login = true;
                        IntentUtils.startActivity(this, LoginActivity.class);
                    } else {
                        CountUtils.incCounterAsyn(2432, articleUrl, Count.DEVIEC_ID);
                        ToastUtils.showShort(this, "未选择选项");
                    }
                }
                tag = true;
            } else if (url.contains("fmt=result")) { //投票结果页
                if (Integer.parseInt(Env.versionName.replace(".", "")) < 210) {
                    isVoteResult = true;
                    webView.loadUrl(url);
                    et_content.setVisibility(View.INVISIBLE);
                    iv_to_top.setVisibility(View.GONE);
                    tag = true;
                }
            } else if (url.startsWith("pcladybrowser://commentList")) {
                CountUtils.incCounterAsyn(2476, "", Count.DEVIEC_ID);
                Bundle bundle = new Bundle();
                if (activityID != null && !activityID.equals("")) {
                    try {
                        bundle.putInt("articleID", Integer.valueOf(activityID));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                bundle.putInt("type", 2);
                IntentUtils.startActivity(this, ArticleCommentActivity.class, bundle);
                tag = true;
            }
        }
        return tag;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open share dialog, then goes through onBackPressed while the web
        // view has history. Both cases return true; any other key goes to the base class.
        boolean isFinish = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && shareDialog != null && shareDialog.isShowing()) {
            shareDialog.cancle();
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null && (mWebView.canGoBack())) {
            this.onBackPressed();
        } else {
            isFinish = super.onKeyDown(keyCode, event);
        }
        return isFinish;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a login started here, the cookie is re-synced, uid and commonId are appended to
        // the current articleUrl, and the page is reloaded once.
        if (Env.isLogin && isIntent2Login) { //返回活动详情页面登录成功加载cookie
            isIntent2Login = false;
            mWebView.syncCookie(this, articleUrl);
            if (AccountUtils.isLogin()) {
                Account account = AccountUtils.getLoginAccount();
                articleUrl = articleUrl + "&uid=" + account.getUserId() + "&commonId=" + account.getSessionId();
            }
            loadData(articleUrl);
        }
        // Page analytics depend on the template. The vote result event is reported once per
        // isVoteResult flag.
        if (type == 1) //投票模板
        {
            Mofang.onExtEvent(mContext, 4087, "page", articleUrl, 0, null, "", "");
            Mofang.onResume(this, "活动详情页（投票模板）");
            if (isVoteResult) { //投票结果页
                Mofang.onExtEvent(mContext, 4088, "page", articleUrl, 0, null, "", "");
                isVoteResult = false;
            }
        } else if (type == 2) { //话题模板
            Mofang.onExtEvent(mContext, 4085, "page", articleUrl, 0, null, "", "");
            CountUtils.incCounterAsyn(2429, "", Count.DEVIEC_ID);
            Mofang.onResume(this, "活动详情页（话题模板）");
        }
        // A share dialog whose share status is set is closed when the screen comes back.
        if (shareDialog != null && shareDialog.isShowing() && shareDialog.getShareStatues()) {
            shareDialog.cancle();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the loading dialog so it is not left showing while paused.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Mofang.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared Env.isLogin flag and the local login flag, then removes the layout
        // listener and the EventBus registration made in onCreate.
        Env.isLogin = false;
        isIntent2Login = false;
        unRegisterOnGlobalLayoutListener();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login that started from collect() refetches the status with isFromLoginBack
        // true, which lets switchCollectStatus finish the collect.
        if (requestCode == CLICKCOLLECTIONTOLOGIN && resultCode == RESULT_OK) {
            Mofang.onEvent(this, "不同入口登录成功", "【未登录】活动详情页-点击收藏");
            getCollectStatus(true);
        }
        if (mWebView != null) {
            // Every result is also forwarded to the web view.
            mWebView.onActivityResult(requestCode, resultCode, data);
        }
        // 0x000000100 equals 0x100, that is 256, the code used when the comment entry or a reply
        // link opens login.
        if (requestCode == 0x000000100 && resultCode == RESULT_OK) {
            if (AccountUtils.isLogin()) {
                final Account loginAccount = AccountUtils.getLoginAccount();
                String tel = loginAccount.getPhoneNum();
                // Only a logged-in account without a phone number continues to the binding step.
                // onSuccess opens the bind-mobile screen with the nickname or the username.
                if (TextUtils.isEmpty(tel)) {
                    RegisterUtils.bindPhoneNum("", "", true, new RegisterUtils.RegisterListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            Bundle bundle = new Bundle();
                            if (cn.com.syrerel.choice.utils.TextUtils.isEmpty(loginAccount.getNickname())) {
                                bundle.putString("userName", loginAccount.getUsername());
                            } else {
                                bundle.putString("userName", loginAccount.getNickname());
                            }
                            Toast.makeText(ActivityDetailActivity.this, "请先绑定手机号，再进行下一步操作", Toast.LENGTH_SHORT).show();
                            IntentUtils.startActivity(ActivityDetailActivity.this, BindMobileActivity.class, bundle);
                        }

                        @Override
                        public void onFailure(int code, String content) {
                            // A failed bind check does nothing beyond the listener's base
                            // handling.
                            super.onFailure(code, content);
                        }
                    });
                }
            }
        }
    }


}
