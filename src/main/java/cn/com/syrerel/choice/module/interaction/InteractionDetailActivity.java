/*
 * Shows one activity page in a web view and lets the user collect it, share it, join it and post
 * comments or floor replies with up to three pictures. The integer type extra picks the page:
 * vote, topic, trial, flash sale, sign-up or lottery. init builds the page URL and loadData
 * fetches it, then either renders the returned HTML or shows an empty or error view;
 * onMyPageFinished then queries collection status and counts. Custom-scheme links clicked inside
 * the page are caught in shouldOverrideUrlLoading and myProtocol and turned into native actions.
 * Picked photos upload as soon as they are chosen, and send posts the comment with the
 * semicolon-joined URLs of the finished uploads. Keyboard visibility is tracked both by a window
 * layout listener and by the ResizeLayout, and both drive whether the comment composer is shown.
 */
package cn.com.syrerel.choice.module.interaction;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.utils.app.PreferencesUtils;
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
import cn.com.syrerel.choice.model.ActivityApply;
import cn.com.syrerel.choice.model.CommentResult;
import cn.com.syrerel.choice.model.ShareEntity;
import cn.com.syrerel.choice.module.choice.ArticleCommentActivity;
import cn.com.syrerel.choice.module.choice.viewpicture.PictureBean;
import cn.com.syrerel.choice.module.choice.viewpicture.SeePicActivity;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.infocenter.score.TaskPopupWindowUtils;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.module.infocenter.setting.BindMobileActivity;
import cn.com.syrerel.choice.module.interaction.avatar.PhotoPopupWindowUtils;
import cn.com.syrerel.choice.module.interaction.avatar.PhotosUploadAdapter;
import cn.com.syrerel.choice.module.interaction.avatar.service.AsyncUploadTask;
import cn.com.syrerel.choice.module.interaction.avatar.service.UploadListener;
import cn.com.syrerel.choice.module.interaction.avatar.service.UploadService;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.CollectUtil;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.DisplayUtils;
import cn.com.syrerel.choice.utils.EmojiUtils;
import cn.com.syrerel.choice.utils.ExceptionUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.RegisterUtils;
import cn.com.syrerel.choice.utils.ShareUtil;
import cn.com.syrerel.choice.utils.StringUtils;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.widget.ResizeLayout;

import com.imofan.android.basic.Mofang;
import com.imofan.android.develop.sns.MFSnsShareListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractionDetailActivity extends WebViewActivity implements View.OnClickListener,
        PhotosUploadAdapter.OnPhotoDelClickListener, PhotosUploadAdapter.OnReUploadListener,
        PhotoPopupWindowUtils.onCancelListener {

    private static final int OPEN_CAMERA = 111;
    private static final int OPEN_GALLERY = 222;
    private static final int STATE_EXPRE = 1;
    private static final int STATE_INPUT = 0;

    /**
     * Both values serve as handler message codes that handleMessage maps to switchCollectStatus.
     * CLICKCOLLECTIONTOLOGIN is also the request code of the login screen started from collect(),
     * so onActivityResult can tell that the user came back from a login triggered by the collect
     * button.
     */
    private int COLLECTION = 0x10;
    private int CLICKCOLLECTIONTOLOGIN = 0x30;

    private Button btn_back;
    private ImageView img_collect;
    private ImageView img_comment;
    private ImageView img_share;
    private TextView txt_collect;
    private TextView txt_comment;
    private TextView et_content;
    private EditText et_replyOrCommentContent;
    private TextView tv_sendCommentContent;
    private ImageView iv_select_images;//评论
    private LinearLayout llayout_bg;
    /**
     * Chooses the page URL in init and the analytics ids in every click and resume branch: 1 vote,
     * 2 topic, 4 trial, 5 flash sale, 6 sign-up, 7 lottery. Any other value, including the default
     * 0 when no extras arrive, matches no case and leaves articleUrl unset.
     */
    private int type;
    private RelativeLayout rl_root_article;
    private Handler handler;
    private ShareEntity shareEntity = null;
    private int zan = 0;
    private int cai = 0;
    /**
     * Built in init. When the user is logged in it also carries uid and the commonId session
     * value, so anything shown, shared or counted from it first goes through withoutSessionParam.
     */
    private String articleUrl;
    /**
     * Mirrors the collect icon. switchCollectStatus writes it, and collect() uses it as the
     * fallback when no per-user collect state is stored in preferences.
     */
    private boolean isCollect = false;
    /**
     * Becomes true only after getCollectStatus gets a successful answer; until then collect() does
     * nothing for a logged-in user, so a toggle is never sent without a known starting state.
     */
    private boolean isCollectStatusBack = false;//是否获得收藏接口数据的回调
    /**
     * Taken as a string extra and sent as-is in request bodies, but comment() and the commentList
     * link parse it with Integer.valueOf, so it must hold a plain integer there.
     */
    private String activityID;

    private FrameLayout app_noDatas;
    private FrameLayout app_empty_exception_fl;
    private ImageView app_empty_exception;
    private Dialog dialog;
    private ResizeLayout rootLayout = null;

    /**
     * Pixel amount by which the composer layout last shrank by more than 200, taken as the
     * keyboard height.
     */
    private int InputMethodHeight = 0;

    //inputState用来标示输入法状态，状态0：显示写文章界面；状态1：隐藏写文章界面
    private int inputState = 0;
    private int currentSize = 0;
    private ProgressDialog progressDialog; // 进度条Dialog
    private int index;
    private Bitmap bitmap;
    private LayoutInflater inflater;
    private ShareDialog shareDialog;
    /**
     * Set when a login screen is opened from collect() or from the mainLogin and voteToast links.
     * onResume checks it together with Env.isLogin to reload the page once with the new session,
     * then clears it.
     */
    private boolean isIntent2Login = false;
    /**
     * Read from the extras. forwordActivity combines it with Env.appRunning to decide whether
     * leaving the page must open MainActivity.
     */
    private boolean notifaction;//是否是app未启动时初始化
    /**
     * Set by myProtocol when an older-version vote result page is loaded in place. onResume counts
     * one result-page exposure for it and then clears it.
     */
    private boolean isVoteResult;//是否是投票结果页

    private View view_bottom;//底部菜单
    private LinearLayout rl_bottom;//底部菜单
    private LinearLayout rlayout_imagesContainer;//发表图片布局
    private InputMethodManager inputMethodManager;
    /**
     * One timestamp shared by two debounces: send ignores clicks within 2000 ms and addPic ignores
     * clicks within 1500 ms. A click on either button therefore also delays the other.
     */
    private long lastClickTime;
    /**
     * While true, the layout listener does not reveal the composer when the keyboard opens,
     * because that keyboard belongs to the sign-up form popup. getActivityApply sets it before
     * showing the form, and opening the composer from et_content resets it.
     */
    private boolean isShowApplyPopupWindow;
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;

    /**
     * Registers the window layout listener and the EventBus subscriber, both released in
     * onDestroy. It also makes this activity the cancel listener of the photo chooser popup, which
     * onCancel handles.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoftInputUtils.closedSoftInput(this);
        registerOnGlobalLayoutListener();
        EventBus.getDefault().register(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inflater = LayoutInflater.from(this);
        PhotoPopupWindowUtils.setCancelListener(this);
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    /**
     * Keeps the listener in a field so unRegisterOnGlobalLayoutListener can remove the same
     * instance. The listener compares the visible window height with the first height it saw to
     * decide whether the keyboard is up.
     */
    private void registerOnGlobalLayoutListener() {
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // The first layout pass records the full visible height as the baseline; isFirst
                // and firstHeight are the fields declared further down.
                if (isFirst) {
                    isFirst = false;
                    firstHeight = r.height();
                } else {
                    int newHeight = r.height();
                    // A smaller visible height than the baseline means the keyboard is showing.
                    // For example, a baseline of 1920 and a new height of 1100 reveal the composer
                    // unless the sign-up popup owns the keyboard.
                    if (newHeight < firstHeight) {
                        if (!isShowApplyPopupWindow) {
                            rootLayout.setVisibility(View.VISIBLE);
                            // On API levels below 21 the editor is also focused explicitly so
                            // typed text goes into it.
                            if (android.os.Build.VERSION.SDK_INT < 21) {
                                et_replyOrCommentContent.requestFocus();
                            }

                        }
                    } else {
                        // The height is back to the baseline, so the keyboard is gone: the
                        // composer hides, the bottom bar returns and the draft is copied into the
                        // collapsed entry so the typed text stays visible.
                        rl_bottom.setVisibility(View.VISIBLE);
                        rootLayout.setVisibility(View.GONE);
                        et_content.setText(et_replyOrCommentContent.getText().toString());// 显示输入框
                    }
                }

            }
        };
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * removeOnGlobalLayoutListener exists from JELLY_BEAN (API 16); older devices need the
     * deprecated removeGlobalOnLayoutListener, which the annotation silences.
     */
    @SuppressWarnings("deprecation")
    private void unRegisterOnGlobalLayoutListener() {
        if (onGlobalLayoutListener != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                getWindow()
                        .getDecorView()
                        .getViewTreeObserver()
                        .removeOnGlobalLayoutListener(onGlobalLayoutListener);
            } else {
                getWindow()
                        .getDecorView()
                        .getViewTreeObserver()
                        .removeGlobalOnLayoutListener(onGlobalLayoutListener);
            }
        }
    }

    /**
     * 评论数变更
     *
     * @param commentResult
     */
    @Subscribe
    public void onEventMainThread(CommentResult commentResult) {
        // Only results of type 2, the type this activity passes to the comment list, reload the
        // page. The reload refreshes both the HTML and the count labels.
        if (commentResult.getType() == 2) {
            loadData(articleUrl);
        }
    }

    /**
     * type and notifaction come from the extras bundle and activityID from getStringExtra. A null
     * intent or null extras leaves all three at their defaults, so init then builds no URL.
     */
    @Override
    protected void getBundleData(Intent i) {
        if (i != null) {
            Bundle b = i.getExtras();
            if (b != null) {
                type = b.getInt("type");
                activityID = i.getStringExtra("activityID");
                notifaction = b.getBoolean("notifaction", false);
            }
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_article);
    }

    /**
     * The bottom bar and the web view start hidden and are shown only once loadData renders HTML.
     * initGridPhoto creates the upload lists, so it must run before any photo callback arrives.
     */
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
        rl_bottom.setVisibility(View.GONE);
        mWebView.setVisibility(View.GONE);
        app_noDatas = (FrameLayout) findViewById(R.id.app_empty_nodatas_one_fl);
        et_content = (TextView) findViewById(R.id.et_content);
        llayout_bg = (LinearLayout) findViewById(R.id.llayout_bg);
        rootLayout = (ResizeLayout) findViewById(R.id.re_root_write);
        // Hooks the composer's size changes into onResizeListener, the second keyboard detector
        // that drives inputState.
        rootLayout.setOnResizeListener(onResizeListener);
        iv_select_images = (ImageView) findViewById(R.id.iv_select_images);
        et_replyOrCommentContent = (EditText) findViewById(R.id.et_replyOrCommentContent);
        tv_sendCommentContent = (TextView) findViewById(R.id.tv_sendCommentContent);
        gv_photo = (GridView) findViewById(R.id.gv_photo);
        rlayout_imagesContainer = (LinearLayout) findViewById(R.id.rlayout_imagesContainer);
        initEmptyView();
        initGridPhoto();
    }

    private GridView gv_photo;
    private PhotosUploadAdapter adapter;

    private void initGridPhoto() {
        // The third argument gives the adapter the same three-picture cap that addPic and the
        // picture button enforce.
        adapter = new PhotosUploadAdapter(this, null, 3);
        gv_photo.setAdapter(adapter);
        adapter.setOnPhotoDeleteClickListener(this);
        adapter.setOnReUploadListener(this);
        // The four upload lists stay null until this runs; the upload listener, send and the
        // delete callbacks all index into them.
        uploadImages = new ArrayList<>();
        successCollect = new ArrayList<>();
        needUploadImages = new ArrayList<>();
        successStrList = new ArrayList<>();
    }

    @Override
    protected void setListener() {
        img_collect.setOnClickListener(this);
        img_comment.setOnClickListener(this);
        img_share.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        // Scroll callbacks only feed analytics. A moving gesture logs one event, and every
        // callback that finds the page scrolled past one screen height logs another.
        mWebView.setOnScrollChangeListener(new ScrollWebView.OnScrollChangeListener() {
            @Override
            public void onScroll() {

            }

            @Override
            public void onScroll(Boolean isMove) {
                if (isMove) {
                    Mofang.onEvent(mContext, "活动终端页监控", "手势上下");
                    Mofang.onExtEvent(InteractionDetailActivity.this, 5243, "event", "", 0, null, "", "");
                }
                if (mWebView.getScrollY() > Env.screenHeight) {
                    // 活动终端页监控-滑动大于一屏分析
                    Mofang.onEvent(mContext, "活动终端页监控", "滑动大于一屏");
                    Mofang.onExtEvent(InteractionDetailActivity.this, 5244, "event", "", 0, null, "", "");
                }
            }
        });
        et_content.setOnClickListener(this);
        tv_sendCommentContent.setOnClickListener(this);
        llayout_bg.setOnClickListener(this);
        // Touches that reach the composer's root, outside its child views, close the keyboard and
        // hide the composer. Returning true consumes the touch so the page below does not get it.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                SoftInputUtils.closedSoftInput(InteractionDetailActivity.this);
                rootLayout.setVisibility(View.GONE);
                return true;
            }
        });
        et_replyOrCommentContent.addTextChangedListener(new TextWatcher() {

            // The two flags make each warning toast appear once. isShowTitleToast is cleared as
            // soon as the text is back under the limit.
            private boolean isShowTitleToast;
            private boolean isShowEmojiToast;
            private int startSelection;
            private int endSelection;
            private String content;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text that contains emoji only gets a one-time toast; the length check and the
                // send button update are skipped for that change.
                if (EmojiUtils.isContainsEmoji(editable)) {
                    if (!isShowEmojiToast) {
                        ToastUtils.showShort(mActivity, "不支持emoji表情");
                        isShowEmojiToast = true;
                    }
                } else {
                    content = editable.toString();
                    // 返回当前光标所在位置
                    startSelection = et_replyOrCommentContent.getSelectionStart();
                    endSelection = et_replyOrCommentContent.getSelectionEnd();
                    // Measures a weighted length: printable ASCII (32 to 126) counts 1 and any
                    // other char counts 2, so the limit of 300 equals 150 wide characters. For
                    // example "ab" plus two CJK characters measures 1+1+2+2 = 6.
                    double len = 0;
                    for (int i = 0; i < content.length(); i++) {
                        int asc = content.charAt(i);
                        if (asc >= 32 && asc < 127) {
                            len += 1;
                        } else {
                            len += 2;
                        }
                    }
                    if (len > 300) {
                        if (!isShowTitleToast) {
                            ToastUtils.showShort(mActivity, "最多150个字");
                            isShowTitleToast = true;
                        }
                        // Removes from one before the cursor to the selection end, which drops the
                        // character just typed. setText fires this watcher again, so the shortened
                        // text is measured anew, and the cursor is then moved to the end.
                        editable.delete(startSelection - 1, endSelection);
                        et_replyOrCommentContent.setText(editable);
                        et_replyOrCommentContent.setSelection(et_replyOrCommentContent.getText().length());
                    } else {
                        isShowTitleToast = false;
                    }
                    // The send button is enabled only when the trimmed text is non-empty;
                    // whitespace alone keeps it disabled.
                    if (editable == null || editable.toString().trim().equals("")) {
                        tv_sendCommentContent.setEnabled(false);
                    } else {
                        tv_sendCommentContent.setEnabled(true);
                    }
                }
            }
        });
        // The picture button works only for top-level comments. While replyFloor holds a reply
        // target, clicks are ignored, matching the placeholder icon shown for replies.
        iv_select_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three-picture cap is checked here and again in addPic; a logged-out user is
                // sent to login instead of the picker.
                if (TextUtils.isEmpty(replyFloor)) {
                    if (mSelectedImages != null && mSelectedImages.size() >= 3) {
                        ToastUtils.showShort(InteractionDetailActivity.this, "每次评论最多发布3张图");
                    } else {
                        if (AccountUtils.isLogin()) {
                            addPic();
                        } else {
                            Intent intent = new Intent(InteractionDetailActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPresseds();
                break;
            case R.id.llayout_bg:
                SoftInputUtils.closedSoftInput(this);
                break;
            // Sending is refused while uploads run, because getNeedUploadImageUrls includes only
            // finished uploads and an unfinished picture would be left out of picUrl.
            case R.id.tv_sendCommentContent:
                if (uploading) {
                    ToastUtils.show(this, "图片上传中，请稍候", 0);
                    break;
                }
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // Within two seconds of the last debounced click the send is silently dropped;
                    // after send the keyboard is closed.
                    if (System.currentTimeMillis() - lastClickTime > 2000) {
                        lastClickTime = System.currentTimeMillis();
                        send();
                        SoftInputUtils.closedSoftInput(this);
                    }
                } else {
                    ToastUtils.showShort(this, "网络异常，请检查网络");
                }
                break;
            // Opens the composer for a top-level comment. A logged-in user without a phone number
            // first goes through bindPhoneNum. A user who is not logged in is sent to login with
            // request code 256, which onActivityResult handles.
            case R.id.et_content:
                if (AccountUtils.isLogin()) {
                    final Account loginAccount = AccountUtils.getLoginAccount();
                    String tel = loginAccount.getPhoneNum();
                    if (android.text.TextUtils.isEmpty(tel)) {
                        // On onSuccess the user is told to bind a phone and BindMobileActivity is
                        // opened with the nickname, or the username when there is no nickname. On
                        // onFailure the composer opens just as it does when a phone number is
                        // already known.
                        RegisterUtils.bindPhoneNum("", "", true, new RegisterUtils.RegisterListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                Bundle bundle = new Bundle();
                                if (TextUtils.isEmpty(loginAccount.getNickname())) {
                                    bundle.putString("userName", loginAccount.getUsername());
                                } else {
                                    bundle.putString("userName", loginAccount.getNickname());
                                }
                                Toast.makeText(InteractionDetailActivity.this, "请先绑定手机号，再进行下一步操作", Toast.LENGTH_SHORT).show();
                                IntentUtils.startActivity(InteractionDetailActivity.this, BindMobileActivity.class, bundle);
                            }

                            // Opening the composer resets the reply target and hint and clears
                            // isShowApplyPopupWindow, so the layout listener may show the composer
                            // again.
                            @Override
                            public void onFailure(int code, String desc) {
                                super.onFailure(code, desc);
                                isShowApplyPopupWindow = false;
                                et_replyOrCommentContent.setHint("说点什么");
                                replyFloor = "";
                                showSoft();
                            }
                        });
                    } else {
                        isShowApplyPopupWindow = false;
                        et_replyOrCommentContent.setHint("说点什么");
                        replyFloor = "";
                        showSoft();
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("class", getClass());
                    IntentUtils.startActivityForResult(mActivity, LoginActivity.class, bundle, 256);
                }
                break;
            // The collect button first counts a total click and a type-specific event, then
            // delegates to collect(), which also handles the logged-out case.
            case R.id.img_collect:
                // 活动收藏总量
                CountUtils.incCounterAsyn(2472, "", Count.DEVIEC_ID);
                if (type == 1) {
                    Mofang.onEvent(this, "collect", "活动详情页（投票模板）");
                    Mofang.onExtEvent(this, 5221, "event", "", 0, null, "", "");
                } else if (type == 2) {
                    Mofang.onEvent(this, "collect", "活动详情页（话题模板）");
                    Mofang.onExtEvent(this, 5222, "event", "", 0, null, "", "");
                } else if (type == 4) {
                    Mofang.onEvent(this, "collect", "活动详情页（试用）");
                    Mofang.onExtEvent(this, 5225, "event", "", 0, null, "", "");
                } else if (type == 5) {
                    Mofang.onEvent(this, "collect", "活动详情页（秒杀）");
                    Mofang.onExtEvent(this, 5224, "event", "", 0, null, "", "");
                } else if (type == 6) {
                    Mofang.onEvent(this, "collect", "活动详情页（报名）");
                    Mofang.onExtEvent(this, 5223, "event", "", 0, null, "", "");
                } else if (type == 7) {
                    Mofang.onEvent(this, "collect", "活动详情页（抽奖）");
                    Mofang.onExtEvent(this, 5477, "event", "", 0, null, "", "");
                }
                collect();
                break;
            case R.id.img_comment:
                // 评论分析
                CountUtils.incCounterAsyn(2473, "", Count.DEVIEC_ID);
                comment();
                break;
            // The share button goes through share(), the same path as the activityShare link from
            // the page.
            case R.id.img_share:
                share();
                break;
        }
    }

    /**
     * 分享
     */
    private void share() {
        // 分享总量
        CountUtils.incCounterAsyn(2474, "", Count.DEVIEC_ID);
        // Logs a type-specific share event, then opens the share UI only when the network is up.
        // Each platform's success callback logs a platform event, logs the common and type share
        // events through setShareExtendCount, and reports the share score task; failures are
        // ignored.
        if (type == 1) {
            Mofang.onEvent(this, "share_type", "活动详情页（投票模板）");
        } else if (type == 2) {
            Mofang.onEvent(this, "share_type", "活动详情页（话题模板）");
        } else if (type == 4) {
            Mofang.onEvent(this, "share_type", "活动详情页（试用）");
        } else if (type == 5) {
            Mofang.onEvent(this, "share_type", "活动详情页（秒杀）");
        } else if (type == 6) {
            Mofang.onEvent(this, "share_type", "活动详情页（报名）");
        } else if (type == 7) {
            Mofang.onEvent(this, "share_type", "活动详情页（抽奖）");
        }
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.show(getApplicationContext(), "网络异常，请检查网络设置", 0);
        } else {
            // The share entity comes from the last loadData. The QQ-friends and Qzone success
            // callbacks log the same event name and id.
            ShareUtil.share(this, shareEntity, new MFSnsShareListener() {
                @Override
                public void onFailed(Context context, String s) {
                }

                @Override
                public void onTencentFailed(Context context, Object o) {
                }

                @Override
                public void onTencentQQSucceeded(Context context, Object o) {
                    super.onTencentQQSucceeded(context, o);
                    Mofang.onEvent(context, "share", "qq好友");
                    Mofang.onExtEvent(context, 5216, "event", "", 0, null, "", "");
                    setShareExtendCount();
                    //score
                    UploadTaskUtils.uploadShareTask(InteractionDetailActivity.this);
                }

                @Override
                public void onSinaSucceeded(Context context) {
                    super.onSinaSucceeded(context);
                    Mofang.onEvent(context, "share", "新浪微博");
                    Mofang.onExtEvent(context, 5217, "event", "", 0, null, "", "");
                    setShareExtendCount();
                    //score
                    UploadTaskUtils.uploadShareTask(InteractionDetailActivity.this);
                }

                @Override
                public void onTencentQzoneSucceeded(Context context) {
                    super.onTencentQzoneSucceeded(context);
                    Mofang.onEvent(context, "share", "qq好友");
                    Mofang.onExtEvent(context, 5216, "event", "", 0, null, "", "");
                    setShareExtendCount();
                    //score
                    UploadTaskUtils.uploadShareTask(InteractionDetailActivity.this);
                }

                @Override
                public void onWeiXinFriendsSucceeded(Context context) {
                    super.onWeiXinFriendsSucceeded(context);
                    Mofang.onExtEvent(context, 5218, "event", "", 0, null, "", "");
                    setShareExtendCount();
                    //score
                    UploadTaskUtils.uploadShareTask(InteractionDetailActivity.this);
                }

                @Override
                public void onWeiXinSucceeded(Context context) {
                    super.onWeiXinSucceeded(context);
                    Mofang.onExtEvent(context, 5215, "event", "", 0, null, "", "");
                    setShareExtendCount();
                    //score
                    UploadTaskUtils.uploadShareTask(InteractionDetailActivity.this);
                }
            });
        }
    }

    /**
     * Always logs one common share event, then one more whose id depends on type; types outside 1,
     * 2, 4, 5, 6 and 7 get only the common event.
     */
    private void setShareExtendCount() {
        Mofang.onExtEvent(InteractionDetailActivity.this, 4105, "event", "", 0, null, "", "");
        if (type == 1) {
            Mofang.onExtEvent(InteractionDetailActivity.this, 5206, "event", "", 0, null, "", "");
        } else if (type == 2) {
            Mofang.onExtEvent(InteractionDetailActivity.this, 5207, "event", "", 0, null, "", "");
        } else if (type == 4) {
            Mofang.onExtEvent(InteractionDetailActivity.this, 5211, "event", "", 0, null, "", "");
        } else if (type == 5) {
            Mofang.onExtEvent(InteractionDetailActivity.this, 5210, "event", "", 0, null, "", "");
        } else if (type == 6) {
            Mofang.onExtEvent(InteractionDetailActivity.this, 5209, "event", "", 0, null, "", "");
        } else if (type == 7) {
            Mofang.onExtEvent(InteractionDetailActivity.this, 5476, "event", "", 0, null, "", "");
        }
    }

    /**
     * When the page was opened from a notification while the app was not running, leaving it
     * starts MainActivity and finishes with a fade-out animation, so the user lands in the app's
     * main screen. Otherwise a normal back press runs.
     */
    private void forwordActivity(Context context) {
        if (!Env.appRunning && notifaction) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            IntentUtils.startActivity(this, mainIntent);
            finish();
            overridePendingTransition(0, R.anim.right_fade_out);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the composer and keyboard after 300 ms on a new Handler. The picture icon shows the
     * reply placeholder when replyFloor is set and the add icon for top-level comments.
     */
    private void showSoft() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //显示发表评论view
                rootLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(replyFloor)) {
                    ImageLoader.load(R.mipmap.nav_comment_holder_icon, iv_select_images, null, null);
                } else {
                    ImageLoader.load(R.mipmap.iv_add_selected, iv_select_images, null, null);
                }
                //显示键盘
                SoftInputUtils.openSoftInput(InteractionDetailActivity.this);
            }
        }, 300);
    }

    /**
     * toggleSoftInput flips the keyboard's current state rather than hiding it, so callers check
     * inputState first: addPic calls it only while the keyboard is up (state 0).
     */
    private void closeSoftInput() {
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Lets the picker offer only the slots left, 3 minus the number already picked. For example,
     * with one picture chosen the popup allows 2 more. Clicks within 1500 ms of lastClickTime are
     * dropped.
     */
    private void addPic() {
        if (mSelectedImages != null && mSelectedImages.size() >= 3) {
            ToastUtils.show(this, "不能超过3张图片", 1000);
        } else {
            if (inputState == 0) {
                closeSoftInput();
            }
            int size = mSelectedImages.size();
            if (System.currentTimeMillis() - lastClickTime > 1500) {
                lastClickTime = System.currentTimeMillis();
                PhotoPopupWindowUtils.showChoosePopupWindow(this, true, 3 - size);
            }
        }
    }

    /**
     * The thumbnail strip is shown exactly when there are upload items to display.
     */
    private void showSelectedImagesVisible() {
        if (uploadImages != null && uploadImages.size() > 0) {
            rlayout_imagesContainer.setVisibility(View.VISIBLE);
        } else {
            rlayout_imagesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Floor id of the comment being replied to, taken from a reply link. When set, send adds
     * replyFloor2, the picture button is disabled and the success toast says reply. It is cleared
     * after a reply success or when the composer opens for a top-level comment.
     */
    private String replyFloor;
    private String replyName;

    /**
     * 发送评论
     */
    private void send() {
        // Builds the POST. The session cookie header and the nickname are added only for a
        // logged-in user. The body always carries the activity id, a page link built from it,
        // anonymous 0, the trimmed text and picUrl, and adds replyFloor2 for replies.
        Map<String, String> headerMap = new HashMap<>();
        Map<String, String> bodyMap = new HashMap<>();
        if (AccountUtils.isLogin() && AccountUtils.getLoginAccount() != null) {
            String sessionId = AccountUtils.getLoginAccount().getSessionId();
            headerMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
            bodyMap.put("username", AccountUtils.getLoginAccount().getNickname());
        }
        bodyMap.put("id", activityID + "");
        bodyMap.put("url", "http://app.example/news/activity/" + activityID + ".html");
        bodyMap.put("anonymous", "0");
        bodyMap.put("content", et_replyOrCommentContent.getText().toString().trim());
        if (!TextUtils.isEmpty(replyFloor)) {
            bodyMap.put("replyFloor2", replyFloor);
        }
        // Computed once before the request and made final so the callback can count how many
        // uploaded pictures were sent.
        final String imageUrls = getNeedUploadImageUrls();
        bodyMap.put("picUrl", imageUrls);
        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse response) {
                if (mContext != null) {
                    hideSoftInput();
                    if (response != null&& !TextUtils.isEmpty(response.getResponse())) {
                        try {
                            JSONObject jsonObj = new JSONObject(response.getResponse());
                            if (jsonObj != null) {
                                if (jsonObj.has("resultCode")) {
                                    int code = jsonObj.optInt("resultCode");
                                    // Only resultCode 1 counts as accepted; any other code leaves
                                    // the editor, pictures and page unchanged.
                                    if (code == 1) {
                                        // Removes one thumbnail per sent URL, always at position
                                        // 0. For example, "u1;u2" splits into two parts and
                                        // deletes the first two entries. A single URL without ';'
                                        // deletes one entry.
                                        if (!android.text.TextUtils.isEmpty(imageUrls)) {
                                            if(imageUrls.indexOf(";")!=-1){
                                                String [] imageUrlsArray = imageUrls.split(";");
                                                for(int i=0;i<imageUrlsArray.length;i++){
                                                    onPhotoDelete(0);
                                                }
                                            }else {
                                                onPhotoDelete(0);
                                            }
                                        }

                                        //score
                                        if (AccountUtils.isLogin()) {
                                            uploadTask();
                                        } else {
                                            if (!TextUtils.isEmpty(replyFloor)) {
                                                ToastUtils.showShort(InteractionDetailActivity.this, "回复成功");
                                                replyFloor = "";
                                            } else {
                                                ToastUtils.showShort(InteractionDetailActivity.this, "评论成功");
                                            }
                                        }
                                        // Resets the collapsed entry and the editor, logs the
                                        // common and type comment events, and reloads the page so
                                        // the new comment and counts appear.
                                        et_content.setText("说点什么");
                                        et_replyOrCommentContent.setText("");
                                        Mofang.onExtEvent(InteractionDetailActivity.this, 4104, "event", "", 0, null, "", "");
                                        if (type == 1) {
                                            Mofang.onExtEvent(InteractionDetailActivity.this, 5228, "event",
                                                    "", 0, null, "", "");
                                        } else if (type == 2) {
                                            Mofang.onExtEvent(InteractionDetailActivity.this, 5229, "event",
                                                    "", 0, null, "", "");
                                        } else if (type == 4) {
                                            Mofang.onExtEvent(InteractionDetailActivity.this, 5232, "event",
                                                    "", 0, null, "", "");
                                        } else if (type == 5) {
                                            Mofang.onExtEvent(InteractionDetailActivity.this, 5231, "event",
                                                    "", 0, null, "", "");
                                        } else if (type == 6) {
                                            Mofang.onExtEvent(InteractionDetailActivity.this, 5230, "event",
                                                    "", 0, null, "", "");
                                        } else if (type == 7) {
                                            Mofang.onExtEvent(InteractionDetailActivity.this, 5478, "event",
                                                    "", 0, null, "", "");
                                        }
                                        loadData(articleUrl);
                                    }
                                }
                                // A second clear of the editor is posted through handler whenever
                                // the result code is 1.
                                if (jsonObj.optInt("resultCode") == 1) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 清空输入框中的内容
                                            et_replyOrCommentContent.setText("");
                                        }
                                    });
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
        // The comment is always sent to the network with the method and headers built above.
        HttpManager.getInstance().asyncRequest(Urls.SEND_COMMENT, requestCallBack, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", headerMap, bodyMap);
    }

    /**
     * Reads, per user, the comment task id (default -1) and a finished flag (default 0) from the
     * post-comment preference section. While the flag is 0 the task is reported and the returned
     * flag is stored, so later comments skip the report once the server says finished. Every path
     * shows a comment or reply success toast.
     */
    private void uploadTask() {
        final int taskID = PreferencesUtils.getPreference(this, "taskID" + AccountUtils.getUserID(), "发表评论", -1);
        int isTaskFinished = PreferencesUtils.getPreference(this, "isTaskFinished" + AccountUtils.getUserID(), "发表评论", 0);
        if (isTaskFinished == 0) {
            UploadTaskUtils.uploadTask(taskID, new UploadTaskUtils.UpdateTaskCallback() {
                @Override
                public void onSuccess(int srore, int isFinished) {
                    PreferencesUtils.setPreferences(InteractionDetailActivity.this, "isTaskFinished" + AccountUtils.getUserID(), "发表评论", isFinished);
                    if (!TextUtils.isEmpty(replyFloor)) {
                        TaskPopupWindowUtils.showTaskToast(InteractionDetailActivity.this, srore, "回复成功");
                        replyFloor = "";
                    } else {
                        TaskPopupWindowUtils.showTaskToast(InteractionDetailActivity.this, srore, "评论成功");
                    }
                }

                @Override
                public void onFailure() {
                    if (!TextUtils.isEmpty(replyFloor)) {
                        ToastUtils.showShort(InteractionDetailActivity.this, "回复成功");
                        replyFloor = "";
                    } else {
                        ToastUtils.showShort(InteractionDetailActivity.this, "评论成功");
                    }
                }
            });
        } else {
            if (!TextUtils.isEmpty(replyFloor)) {
                ToastUtils.showShort(InteractionDetailActivity.this, "回复成功");
                replyFloor = "";
            } else {
                ToastUtils.showShort(InteractionDetailActivity.this, "评论成功");
            }
        }
    }

    /**
     * Runs only for a logged-in user and asks for the collection state of kind 2 for this
     * activity. On success it stores both counts in the share entity, updates the collect label
     * and marks isCollectStatusBack. The state then goes through handler to switchCollectStatus.
     */
    private void getCollectStatus(final boolean isFromLoginBack) {
        if (AccountUtils.isLogin()) {
            CollectUtil.isCollected(String.valueOf(activityID), 2, new CollectUtil.OnCollectResult() {
                @Override
                public void onSuccess(int i, final int isCollectd, final int collcetCount, final int commentCount) {
                    super.onSuccess(i, isCollectd, collcetCount, commentCount);
                    isCollectStatusBack = true;
                    if (mContext != null) {
                        if (shareEntity != null) {
                            shareEntity.setCollectCount("" + collcetCount);
                            shareEntity.setCommentCount(commentCount);
                        }
                        // The label is capped at "999+" and left blank at zero or below; for
                        // example, 1500 shows "999+" and 0 shows nothing.
                        if (collcetCount > 999) {
                            txt_collect.setText("999+");
                        } else if (collcetCount <= 0) {
                            txt_collect.setText("");
                        } else {
                            txt_collect.setText("" + collcetCount);
                        }
                        // When the call came from a login started by the collect button, the
                        // message uses CLICKCOLLECTIONTOLOGIN so switchCollectStatus repeats the
                        // collect; arg1 carries the collected flag.
                        Message message = handler.obtainMessage();
                        if (isFromLoginBack) {
                            message.what = CLICKCOLLECTIONTOLOGIN;
                        } else {
                            message.what = COLLECTION;
                        }
                        message.arg1 = isCollectd;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(int i, final String s) {
                    if (mContext != null && s != null && !s.equals("")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(InteractionDetailActivity.this, s);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Opens the comment list with type 2; the Integer.valueOf call needs activityID to be numeric.
     */
    private void comment() {
        Bundle b = new Bundle();
        b.putInt("articleID", Integer.valueOf(activityID));
        b.putInt("type", 2);
        IntentUtils.startActivity(InteractionDetailActivity.this, ArticleCommentActivity.class, b);
    }


    /**
     * Toggles collection for a logged-in user once the starting state is known. If the user is not
     * logged in, it opens login with CLICKCOLLECTIONTOLOGIN. A logged-in user whose status has not
     * arrived yet gets no action.
     */
    private void collect() {
        if (isCollectStatusBack && AccountUtils.isLogin()) {
            // The stored per-user state for this activity wins over isCollect, which is only the
            // default when nothing is stored yet.
            int collect = PreferencesUtils.getPreference(InteractionDetailActivity.this, "collectState" + AccountUtils.getUserID(), activityID, isCollect ? 1 : 0);
            isCollect = collect == 1;
            // Action 2 is sent when currently collected and 1 otherwise. In the result, i == 0
            // means the toggle succeeded and i == 1 means it did not.
            CollectUtil.collect(String.valueOf(activityID), 2, isCollect ? 2 : 1, new CollectUtil.OnCollectResult() {
                @Override
                public void onSuccess(final int i, final String s) {
                    super.onSuccess(i, s);
                    if (mContext != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Message message = handler.obtainMessage();
                                message.what = COLLECTION;
                                // A non-empty server message takes this branch. On success arg1
                                // flips the state; a new collect reports the collect score task,
                                // while an un-collect shows the server message.
                                if (s != null && !s.equals("")) {
                                    if (i == 0) {
                                        message.arg1 = isCollect ? 0 : 1;
                                        if (!isCollect) {
                                            //score
                                            UploadTaskUtils.uploadCollectContentTask(InteractionDetailActivity.this);
                                        } else {
                                            ToastUtils.showShort(InteractionDetailActivity.this, s);
                                        }
                                        Mofang.onExtEvent(InteractionDetailActivity.this, 4103, "event", "", 0,
                                                null, "", "");
                                        // Un-collect: the count drops by one, and anything at or
                                        // below zero shows blank and is stored as 0; for example
                                        // "5" becomes 4. Both per-user preferences are written and
                                        // the page is told via changeCollect(0).
                                        if (isCollect) {
                                            if (shareEntity != null && shareEntity.getCollectCount() != null && !shareEntity.getCollectCount().equals("") && Integer.valueOf(shareEntity.getCollectCount()) >= 0) {
                                                int collectNum = Integer.valueOf(shareEntity.getCollectCount()) - 1;
                                                if (collectNum > 999) {
                                                    txt_collect.setText("999+");
                                                } else {
                                                    int collcetCount = Integer.valueOf(shareEntity.getCollectCount()) - 1;
                                                    if (collcetCount <= 0) {
                                                        collcetCount = 0;
                                                        txt_collect.setText("");
                                                    } else {
                                                        txt_collect.setText("" + collcetCount);
                                                    }
                                                    shareEntity.setCollectCount("" + collcetCount);
                                                }
                                                PreferencesUtils.setPreferences(InteractionDetailActivity.this, "collectNum" + AccountUtils.getUserID(), String.valueOf(activityID), collectNum);
                                                PreferencesUtils.setPreferences(InteractionDetailActivity.this, "collectState" + AccountUtils.getUserID(), String.valueOf(activityID), 0);
                                                mWebView.loadUrl("javascript:changeCollect(0)");
                                            }
                                        } else {
                                            // Collect: the count rises by one. For example "999"
                                            // becomes 1000, which shows "999+"; in that over-999
                                            // branch the share entity's count is left unchanged.
                                            // The preferences and changeCollect(1) follow as in
                                            // the un-collect case.
                                            if (shareEntity != null && shareEntity.getCollectCount() != null && !shareEntity.getCollectCount().equals("") && Integer.valueOf(shareEntity.getCollectCount()) >= 0) {
                                                int collectNum = Integer.valueOf(shareEntity.getCollectCount()) + 1;
                                                if (collectNum > 999) {
                                                    txt_collect.setText("999+");
                                                } else {
                                                    int collcetCount = Integer.valueOf(shareEntity.getCollectCount()) + 1;
                                                    if (collcetCount <= 0) {
                                                        collcetCount = 0;
                                                        txt_collect.setText("");
                                                    } else {
                                                        txt_collect.setText("" + collcetCount);
                                                    }
                                                    shareEntity.setCollectCount("" + collcetCount);
                                                }
                                                PreferencesUtils.setPreferences(InteractionDetailActivity.this, "collectNum" + AccountUtils.getUserID(), String.valueOf(activityID), collectNum);
                                                PreferencesUtils.setPreferences(InteractionDetailActivity.this, "collectState" + AccountUtils.getUserID(), String.valueOf(activityID), 1);
                                                mWebView.loadUrl("javascript:changeCollect(1)");
                                            }
                                        }
                                    } else if (i == 1) {
                                        message.arg1 = isCollect ? 1 : 0;
                                        ToastUtils.showShort(InteractionDetailActivity.this, s);
                                    }
                                } else {
                                    // With no message, i == 0 is handled as a collect and i == 1
                                    // as an un-collect success. The count starts from the share
                                    // entity, or 0 without one, and is adjusted by one. Any other
                                    // i keeps arg1 at 0 and the count unchanged but still stores
                                    // state 0.
                                    int collectState = 0;
                                    int collectNum = 0;
                                    if (shareEntity != null && !android.text.TextUtils.isEmpty(shareEntity.getCollectCount())) {
                                        collectNum = Integer.parseInt(shareEntity.getCollectCount());
                                    }
                                    if (i == 0) {
                                        //score
                                        UploadTaskUtils.uploadCollectContentTask(InteractionDetailActivity.this);
                                        Mofang.onExtEvent(InteractionDetailActivity.this, 4103, "event", "", 0, null, "", "");
                                        message.arg1 = isCollect ? 0 : 1;
                                        collectNum += 1;
                                        collectState = 1;
                                    } else if (i == 1) {
                                        ToastUtils.showShort(InteractionDetailActivity.this, "取消收藏成功");
                                        message.arg1 = isCollect ? 1 : 0;
                                        collectNum -= 1;
                                        collectState = 0;
                                    }
                                    PreferencesUtils.setPreferences(InteractionDetailActivity.this, "collectNum" + AccountUtils.getUserID(), String.valueOf(activityID), collectNum);
                                    PreferencesUtils.setPreferences(InteractionDetailActivity.this, "collectState" + AccountUtils.getUserID(), String.valueOf(activityID), collectState);
                                    mWebView.loadUrl("javascript:changeCollect(" + collectState + ")");
                                }
                                // Every outcome of this branch ends in switchCollectStatus, which
                                // sets the icon and isCollect and calls changeCollect on the page
                                // again.
                                handler.sendMessage(message);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int i, final String s) {
                    if (mContext != null && s != null && !s.equals("")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(InteractionDetailActivity.this, s);
                            }
                        });
                    }
                }
            });
        } else if (!AccountUtils.isLogin()) {
            // Sets isIntent2Login so onResume reloads after login; the login result comes back
            // under CLICKCOLLECTIONTOLOGIN to onActivityResult.
            isIntent2Login = true;
            Mofang.onEvent(mActivity, "注册/登录页面入口", "【未登录】活动详情页");
            Mofang.onEvent(mActivity, "不同入口登录", "【未登录】活动详情页");
            Config.DIFFER_LOGIN_SUCCESS = 103;
            Bundle bundle = new Bundle();
            bundle.putSerializable("class", getClass());
            IntentUtils.startActivityForResult(mActivity, LoginActivity.class, bundle, CLICKCOLLECTIONTOLOGIN);
        }
    }

    /**
     * Tapping the network-error image hides the error view and repeats loadData with the same URL.
     */
    private void initEmptyView() {
        app_empty_exception_fl = (FrameLayout) findViewById(R.id.app_empty_exception_fl);
        app_empty_exception = (ImageView) findViewById(R.id.iv_network_error);
        app_empty_exception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showException(false);
                loadData(articleUrl);
            }
        });
    }

    /**
     * true hides the web view and the comment entry behind the error view. false restores the web
     * view but shows the entry only when the network is available.
     */
    private void showException(boolean isException) {
        if (isException) {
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

    /**
     * Baseline state for the global layout listener: the first layout pass stores the full visible
     * height here.
     */
    private boolean isFirst = true;
    private int firstHeight = 0;

    /**
     * Only changes above 200 px count as keyboard moves. For example, oldh 1800 and h 1000 differ
     * by 800, so inputState becomes 0 and 800 is stored as the keyboard height; a growth of the
     * same size sets 1. Smaller changes keep the state but still re-apply it.
     */
    private ResizeLayout.OnResizeListener onResizeListener = new ResizeLayout.OnResizeListener() {
        @Override
        public void OnResize(int w, int h, int oldw, int oldh) {
            if ((oldh - h) > 200) {
                InputMethodHeight = oldh - h;
                inputState = 0;
            } else if ((h - oldh) > 200) {
                inputState = 1;
            }
            resizeHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Applies inputState from a message: state 0 shows the composer and, if there are pictures,
     * the thumbnail strip, and state 1 hides the composer.
     */
    private Handler resizeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (inputState == 0) {
                //显示发表评论布局
                rootLayout.setVisibility(View.VISIBLE);
                showSelectedImagesVisible();
            } else if (inputState == 1) {
                //隐藏发表评论布局
                rootLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Builds articleUrl from type, adds the session for logged-in users, prepares the progress
     * dialog, cookies and web view client, and starts the first load. Types 1 and 2 carry
     * terminal, dotless app version and device id; types 4 to 7 use one detail URL with type
     * values 1 to 4.
     */
    @Override
    protected void init() {
        switch (type) {
            case 1:
                //投票
                articleUrl = Urls.ACTIVITY_VOTE + "?activityID=" + activityID + "&terminal=" + Env.TERMINAL + "&appVersion=" + StringUtils.getNoPointStr(Env.versionName) + "&deviceID=" + Env.DEVIEC_ID;
                break;
            case 2:
                //话题
                articleUrl = Urls.ACTIVITY_TOPIC + "?activityID=" + activityID + "&terminal=" + Env.TERMINAL + "&appVersion=" + StringUtils.getNoPointStr(Env.versionName) + "&deviceID=" + Env.DEVIEC_ID;
                break;
            case 4:
                //试用
                articleUrl = Urls.ACTIVITY_DETIAL + "?activityID=" + activityID + "&type=1";
                break;
            case 5:
                //秒杀
                articleUrl = Urls.ACTIVITY_DETIAL + "?activityID=" + activityID + "&type=2";
                break;
            case 6:
                //报名
                articleUrl = Urls.ACTIVITY_DETIAL + "?activityID=" + activityID + "&type=3";
                break;
            case 7:
                //抽奖
                articleUrl = Urls.ACTIVITY_DETIAL + "?activityID=" + activityID + "&type=4";
                break;
        }

        // The uid and commonId values added here are removed again by withoutSessionParam wherever
        // the URL is shown or counted.
        if (AccountUtils.isLogin()) {
            Account account = AccountUtils.getLoginAccount();
            articleUrl += ("&uid=" + account.getUserId() + "&commonId=" + account.getSessionId());
        }

        // The progress dialog must exist before loadData, which shows it straight away.
        progressDialog = new ProgressDialog(mActivity);
        mWebView.syncCookie(InteractionDetailActivity.this, articleUrl);

        initWebview(mWebView);

        // Page start and finish are forwarded to this activity's hooks; onMyPageFinished triggers
        // the collection queries after each load.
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
                // Handles "share/<platform>?callback=<fn>": the platform number sits before
                // "?callback=" and the callback after it (10 is that marker's length). For example
                // "share/3?callback=cb" gives platform 3 and callback "cb" and shares without the
                // chooser. A plain "share?callback=" opens the share UI.
                if (url.startsWith("pcladybrowser://share")) {//分享
                    if (url.startsWith("pcladybrowser://share/")) {
                        String tmp = url.replace("pcladybrowser://share/", "");
                        int index = tmp.indexOf("?callback=");
                        String type = tmp.substring(0, index);
                        String callback = tmp.substring(index + 10);
                        mWebView.webViewJavaScriptSInterface.setCallBack(callback);
                        ShareUtil.shareWithoutSurface(InteractionDetailActivity.this, shareEntity, mWebView.webViewJavaScriptSInterface.getMFSnsShareListener(),
                                mWebView.webViewJavaScriptSInterface.getSType(Integer.parseInt(type)));
                    } else {
                        String callback = url.replace("pcladybrowser://share?callback=", "");
                        mWebView.webViewJavaScriptSInterface.setCallBack(callback);
                        ShareUtil.share(InteractionDetailActivity.this, shareEntity, mWebView.webViewJavaScriptSInterface.getMFSnsShareListener());
                    }
                    return true;
                } else if (url.startsWith("pcladybrowser://activityCollect")) {//收藏
                    collect();
                    return true;
                } else if (url.startsWith("pcladybrowser://join")) {//报名
                    CountUtils.incCounterAsyn(4976, "", Env.DEVIEC_ID);
                    Mofang.onExtEvent(InteractionDetailActivity.this, 5153, "event", "", 0, null, "", "");
                    if (NetworkUtils.isNetworkAvailable(InteractionDetailActivity.this)) {
                        int isSignUp;
                        try {
                            isSignUp = Integer.parseInt(url.substring(url.lastIndexOf("/") + 1));
                        } catch (NumberFormatException e) {
                            return false;
                        }
                        if (isSignUp == 0) {
                            if (AccountUtils.isLogin()) {
                                // bindPhoneNum's onSuccess sends the user to bind a phone first;
                                // only onFailure goes on to getActivityApply.
                                RegisterUtils.bindPhoneNum("", "", true, new RegisterUtils.RegisterListener() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) {
                                        super.onSuccess(jsonObject);
                                        Toast.makeText(mContext, "请先绑定手机号，再进行下一步操作", Toast.LENGTH_SHORT).show();
                                        IntentUtils.startActivity(mContext, BindMobileActivity.class);
                                    }

                                    @Override
                                    public void onFailure(int code, String desc) {
                                        super.onFailure(code, desc);
                                        getActivityApply();
                                    }
                                });
                            } else {
                                IntentUtils.startActivity(InteractionDetailActivity.this, LoginActivity.class);
                            }
                        } else {
                            ToastUtils.showShort(InteractionDetailActivity.this, "已参与");
                        }
                    } else {
                        ToastUtils.showShort(InteractionDetailActivity.this, "网络异常，请检查网络设置");
                    }
                    return true;
                } else if (url.startsWith("pcladybrowser://activityJoin")) {
                    ToastUtils.showShort(InteractionDetailActivity.this, "赶快来参与讨论吧！");
                    return true;
                } else if (url.startsWith("pcladybrowser://commentList")) {
                    Bundle b = new Bundle();
                    b.putInt("articleID", Integer.valueOf(activityID));
                    b.putInt("type", 2);
                    IntentUtils.startActivity(InteractionDetailActivity.this, ArticleCommentActivity.class, b);
                    return true;
                } else if (url.startsWith("pcladybrowser://activityShare")) {
                    share();
                    return true;
                } else if (url.startsWith("pcladybrowser://photo-browse/")) {
                    String picUrlListProctol = url.substring("pcladybrowser://photo-browse/".length());
                    try {

                        String[] split = picUrlListProctol.split(",");
                        PictureBean pictureBean = new PictureBean();
                        String picUrlListImageIndex = "";
                        ArrayList<String> picUrlList = new ArrayList<>();
                        if (split != null) {
                            for (int i = 0; i < split.length; i++) {
                                if (i == split.length - 1) {
                                    picUrlListImageIndex = split[i];
                                } else {
                                    picUrlList.add(split[i]);
                                }
                            }
                        }
                        index = Integer.parseInt(picUrlListImageIndex);
                        pictureBean.setImageList(picUrlList);

                        Intent intent = new Intent();
                        intent.setClass(mActivity, SeePicActivity.class);
                        intent.putExtra("pictureBean", pictureBean);
                        intent.putExtra("currIndex", index);
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                } else if (url.startsWith("pcladybrowser://reply/")) {
                    final String temUrl = url;
                    if (AccountUtils.isLogin()) {
                        final Account account = AccountUtils.getLoginAccount();
                        String tel = account.getPhoneNum();
                        if (!android.text.TextUtils.isEmpty(tel)) {
                            replyFloor = "";
                            replyName = "";
                            int start = "pcladybrowser://reply/".length();
                            int end = url.lastIndexOf("/");
                            replyFloor = url.substring(start, end);
                            try {
                                replyName = URLDecoder.decode(url.substring(end + 1), "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            et_content.setText("");// 显示输入框
                            et_replyOrCommentContent.setText("");
                            et_replyOrCommentContent.setHint("@" + replyName);
                            // Replies show the placeholder icon, and the composer and keyboard
                            // open at once rather than through the delayed showSoft.
                            ImageLoader.load(R.mipmap.nav_comment_holder_icon, iv_select_images, null, null);
                            //显示键盘
                            rootLayout.setVisibility(View.VISIBLE);
                            et_replyOrCommentContent.requestFocus();
                            SoftInputUtils.openSoftInput(InteractionDetailActivity.this);
                        } else {
                            // Without a phone number, bindPhoneNum's onSuccess opens phone
                            // binding; onFailure sets up the same reply from temUrl, the final
                            // copy the inner class needs.
                            RegisterUtils.bindPhoneNum("", "", true, new RegisterUtils.RegisterListener() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    Bundle bundle = new Bundle();
                                    if (TextUtils.isEmpty(account.getNickname())) {
                                        bundle.putString("userName", account.getUsername());
                                    } else {
                                        bundle.putString("userName", account.getNickname());
                                    }
                                    Toast.makeText(InteractionDetailActivity.this, "请先绑定手机号，再进行下一步操作", Toast.LENGTH_SHORT).show();
                                    IntentUtils.startActivity(InteractionDetailActivity.this, BindMobileActivity.class, bundle);
                                }

                                @Override
                                public void onFailure(int code, String desc) {
                                    super.onFailure(code, desc);
                                    replyFloor = "";
                                    replyName = "";
                                    int start = "pcladybrowser://reply/".length();
                                    int end = temUrl.lastIndexOf("/");
                                    replyFloor = temUrl.substring(start, end);
                                    try {
                                        replyName = URLDecoder.decode(temUrl.substring(end + 1), "utf-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    et_content.setText("");
                                    et_replyOrCommentContent.setText("");
                                    et_replyOrCommentContent.setHint("@" + replyName);
                                    ImageLoader.load(R.mipmap.nav_comment_holder_icon, iv_select_images, null, null);
                                    rootLayout.setVisibility(View.VISIBLE);
                                    et_replyOrCommentContent.requestFocus();
                                    SoftInputUtils.openSoftInput(InteractionDetailActivity.this);
                                }
                            });
                        }
                    } else {
                        // A logged-out reply goes to login with request 256; the reply is not
                        // resumed afterwards.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("class", getClass());
                        IntentUtils.startActivityForResult(mActivity, LoginActivity.class, bundle, 256);
                    }
                    return true;
                } else if (mWebView.shouldOverrideUrlLoading(mWebView, url)) {
                    return true;
                } else {
                    boolean tag = protocol(view, url);
                    if (tag) {
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
            }
        });
        // The load starts before handler is assigned; the collection callbacks that post to
        // handler follow from page loading.
        loadData(articleUrl);

        // Turns the two collection message codes into switchCollectStatus calls; the what value
        // says whether the user came back from a collect-button login.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == COLLECTION) {
                    switchCollectStatus(msg.arg1, false);
                } else if (msg.what == CLICKCOLLECTIONTOLOGIN) {
                    switchCollectStatus(msg.arg1, true);
                }
            }
        };
    }

    /**
     * Status 1 shows the selected icon and tells the page changeCollect(1); anything else shows
     * the plain icon and changeCollect(0).
     */
    private void switchCollectStatus(int status, boolean isFromLoginBack) {
        if (status == 1) {
            img_collect.setImageResource(R.mipmap.nav_support_icon_selected);
            isCollect = true;
            mWebView.loadUrl("javascript:changeCollect(" + 1 + ")");
        } else {
            img_collect.setImageResource(R.mipmap.nav_support_icon);
            isCollect = false;
            mWebView.loadUrl("javascript:changeCollect(" + 0 + ")");
            // After a login started by the collect button, an item that is not collected yet is
            // collected without another tap.
            if (isFromLoginBack) {
                collect();
            }
        }
    }

    /**
     * Loads the page with the session cookie when logged in. A body that parses as JSON shows the
     * no-data view; a body that fails to parse is treated as HTML and rendered. An empty body or
     * an exception shows the error view. The progress dialog is dismissed in each case.
     */
    private void loadData(final String url) {
        progressDialog.show();
        Map<String, String> headerMap = new HashMap<>();
        if (AccountUtils.isLogin() && AccountUtils.getLoginAccount() != null) {
            String sessionId = AccountUtils.getLoginAccount().getSessionId();
            headerMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
        }
        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse response) {
                if (mWebView != null) {
                    if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.getResponse());
                            // Reaching this line means the body was a JSON document and not a
                            // page, so only the no-data view is shown and the web view stays
                            // hidden.
                            app_noDatas.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            app_noDatas.setVisibility(View.GONE);
                            // The HTML is rendered against the URL without its session parameter,
                            // and the bottom bar and web view become visible.
                            mWebView.loadDataWithBaseURL(withoutSessionParam(url), response.getResponse(), "text/html", "UTF-8", "");
                            rl_bottom.setVisibility(View.VISIBLE);
                            mWebView.setVisibility(View.VISIBLE);
                            // Share data is read from the HTML. If it has no URL, the page URL
                            // without session plus "&fmt=wap" is used.
                            shareEntity = ShareUtil.getShareEntity(response.getResponse(), 2);
                            if (shareEntity != null) {
                                if (StringUtils.isEmpty(shareEntity.getUrl())) {
                                    shareEntity.setUrl(withoutSessionParam(url) + "&fmt=wap");
                                }
                            }
                            // The count labels follow the 999+ and blank-at-zero rule; a
                            // non-numeric collect count is caught and only logged.
                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (shareEntity != null && shareEntity.getCollectCount() != null && !shareEntity.getCollectCount().equals("") && Integer.valueOf(shareEntity.getCollectCount()) >= 0) {
                                            if (Integer.valueOf(shareEntity.getCollectCount()) > 999) {
                                                txt_collect.setText("999+");
                                            } else if (Integer.valueOf(shareEntity.getCollectCount()) <= 0) {
                                                txt_collect.setText("");
                                            } else {
                                                txt_collect.setText("" + shareEntity.getCollectCount());
                                            }
                                        }
                                        if (shareEntity != null && shareEntity.getCommentCount() >= 0) {
                                            if (shareEntity.getCommentCount() > 999) {
                                                txt_comment.setText("999+");
                                            } else if (shareEntity.getCommentCount() <= 0) {
                                                txt_comment.setText("");
                                            } else {
                                                txt_comment.setText("" + shareEntity.getCommentCount());
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        // An empty or missing body counts as a failed load.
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
        // Both the page load and the retry from the error view go through this one request, with
        // the cookie header built above and no body.
        HttpManager.getInstance().asyncRequest(url, requestCallBack, HttpManager.RequestType.CACHE_FIRST, HttpManager.RequestMode.GET, "", headerMap, null);
    }

    /**
     * Strips every "&commonId=" pair up to the next '&'. For example
     * "p?id=5&uid=9&commonId=abc&x=1" becomes "p?id=5&uid=9&x=1". A null URL yields null.
     */
    private static String withoutSessionParam(String url) {
        if (url == null) {
            return null;
        }
        return url.replaceAll("&commonId=[^&]*", "");
    }

    /**
     * Every finished page load asks for the logged-in collection state and, for anonymous users,
     * the public counts.
     */
    @Override
    protected void onMyPageFinished(WebView view, String url) {
        super.onMyPageFinished(view, url);
        getCollectStatus(false);
        getCollectInfo();
    }

    /**
     * Runs only without an account or with an empty session, since the logged-in path gets counts
     * from getCollectStatus. It requests counts for ID with type 2 and updates both labels, capped
     * at "999+" and blank at zero.
     */
    private void getCollectInfo() {
        Account account = AccountUtils.getLoginAccount();
        // A logged-in account with a session skips this request; request failures are ignored.
        if (account == null || TextUtils.isEmpty(account.getSessionId())) {
            Map<String, String> bodyMap = new HashMap<>();
            bodyMap.put("ID", String.valueOf(activityID));
            bodyMap.put("type", "2");
            HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
                @Override
                public void onSuccess(HttpManager.PCResponse response) {
                    try {
                        if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                            JSONObject object = new JSONObject(response.getResponse());
                            if (object.has("collectCount")) {
                                int collectCount = Integer.valueOf(object.optString("collectCount"));
                                if (collectCount > 999) {
                                    txt_collect.setText("999+");
                                } else if (collectCount <= 0) {
                                    txt_collect.setText("");
                                } else {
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

    /**
     * Handles the page's network-toast, login, vote-toast, result and comment-list links. It
     * returns true when a link was consumed, and false to let loading continue or when the view is
     * null.
     */
    @Override
    protected boolean myProtocol(WebView view, String url) {
        if (view != null) {
            if (url.startsWith("pcladybrowser://networkToast")) {
                Mofang.onExtEvent(InteractionDetailActivity.this, 5151, "event", "", 0, null, "", "");
                ToastUtils.showShort(this, "网络异常，请检查网络设置");
                return true;
            } else if (url.startsWith("pcladybrowser://mainLogin")) {
                Mofang.onExtEvent(InteractionDetailActivity.this, 5151, "event", "", 0, null, "", "");
                // The app version is compared as digits with the dots removed; for example "2.1.0"
                // gives 210, which opens login for a logged-out user, while "2.0.9" gives 209 and
                // does not.
                String appVersion = Env.versionName.replace(".", "");
                // 版本号不低于210时才跳转登录页
                if (!AccountUtils.isLogin() && Integer.parseInt(appVersion) >= 210) {
                    isIntent2Login = true;
                    IntentUtils.startActivity(this, LoginActivity.class);
                }
                return true;
            } else if (url.startsWith("pcladybrowser://voteToast")) {
                // With the network down only a toast appears. A logged-out user on version 210 or
                // later goes to login; otherwise the unselected-option count and toast are shown.
                Mofang.onExtEvent(InteractionDetailActivity.this, 5151, "event", "", 0, null, "", "");
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.showShort(this, "网络异常，请检查网络设置");
                } else {
                    String appVersion = Env.versionName.replace(".", "");
                    // 版本号不低于210时才跳转登录页
                    if (!AccountUtils.isLogin() && Integer.parseInt(appVersion) >= 210) {
                        isIntent2Login = true;
                        IntentUtils.startActivity(this, LoginActivity.class);
                    } else {
                        CountUtils.incCounterAsyn(2432, withoutSessionParam(articleUrl), Count.DEVIEC_ID);
                        ToastUtils.showShort(this, "未选择选项");
                    }
                }
                return true;
            } else if (url.contains("fmt=result")) {
                Mofang.onExtEvent(InteractionDetailActivity.this, 5151, "event", "", 0, null, "", "");
                // Below version 210 the result page loads in place, isVoteResult is set for
                // onResume and the comment entry is hidden. From 210 on, the vote task is reported
                // and false is returned so the URL loads normally.
                if (Integer.parseInt(Env.versionName.replace(".", "")) < 210) {
                    isVoteResult = true;
                    view.loadUrl(url);
                    et_content.setVisibility(View.INVISIBLE);
                    return true;
                } else {
                    UploadTaskUtils.uploadVoteTask(InteractionDetailActivity.this);
                }
            } else if (url.startsWith("pcladybrowser://commentList")) {
                // 查看评论总量
                CountUtils.incCounterAsyn(2476, "", Count.DEVIEC_ID);
                // If activityID cannot be parsed, the bundle lacks articleID and the list still
                // opens with type 2.
                Bundle b = new Bundle();
                if (activityID != null && !activityID.equals("")) {
                    try {
                        b.putInt("articleID", Integer.valueOf(activityID));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                b.putInt("type", 2);
                IntentUtils.startActivity(this, ArticleCommentActivity.class, b);
                return true;
            }
        }
        return false;
    }

    /**
     * Back first closes an open share dialog. When the web view has history it leaves the page
     * through onBackPresseds rather than stepping back in that history. Other keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && (shareDialog != null) && (shareDialog.isShowing())) {
            shareDialog.cancle();
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null && (mWebView.canGoBack())) {
            onBackPresseds();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Shared by the back button and the back key so both follow forwordActivity's notification
     * rule.
     */
    public void onBackPresseds() {
        forwordActivity(getApplicationContext());
    }

    /**
     * Form fields, title and message of the last sign-up response, passed to the apply popups.
     */
    private List<ActivityApply.Apply> data = new ArrayList<>();
    private String title;
    private String message;

    /**
     * Needs a logged-in account, since the session is read without a null check. For status 0, no
     * form fields mean instant success; otherwise a form popup collects the fields. Status 1 marks
     * the activity full on the page. Other statuses do nothing.
     */
    private void getActivityApply() {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("activityID", activityID);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + AccountUtils.getLoginAccount().getSessionId());
        HttpJsonToData.postT(Urls.ACTIVITY_APPLY, ActivityApply.class, HttpManager.RequestType.FORCE_NETWORK, "", headerMap, dataMap, new HttpJsonToData.HttpCallBack<ActivityApply>() {
            @Override
            public void onSuccess(ActivityApply activityApply) {
                super.onSuccess(activityApply);
                data = activityApply.getData();
                title = activityApply.getTitle();
                message = activityApply.getMessage();
                int status = activityApply.getStatus();
                // Each success path calls a page script and raises the per-user userCount for this
                // activity by one; an absent value defaults to -1, so the first stored value is 0.
                if (status == 0) {
                    // 可以申请
                    if (data == null || data.size() <= 0) {
                        ApplyPopupWindow.showApplySuccessPopupWindow(InteractionDetailActivity.this, title, message);
                        mWebView.loadUrl("javascript:setIsSignUp()");
                        int userCount = PreferencesUtils.getPreference(InteractionDetailActivity.this,"userCount" + AccountUtils.getUserID(), activityID, -1);
                        PreferencesUtils.setPreferences(InteractionDetailActivity.this,"userCount"+ AccountUtils.getUserID(),activityID, userCount + 1);
                    } else {
                        // Set before the form popup so that the keyboard it opens does not also
                        // reveal the comment composer.
                        isShowApplyPopupWindow = true;
                        ApplyPopupWindow.showApplyPopupWindow(InteractionDetailActivity.this, activityID, data, title, message, new ApplyPopupWindow.OnApplyCallBack() {
                            @Override
                            public void onApplySuccess() {
                                mWebView.loadUrl("javascript:setIsSignUp()");
                                int userCount = PreferencesUtils.getPreference(InteractionDetailActivity.this, "userCount" + AccountUtils.getUserID(), activityID, -1);
                                PreferencesUtils.setPreferences(InteractionDetailActivity.this,"userCount"+ AccountUtils.getUserID(),activityID, userCount + 1);
                            }

                            @Override
                            public void onJoinDisable() {
                                mWebView.loadUrl("javascript:setJoinDisable()");
                                int userCount = PreferencesUtils.getPreference(InteractionDetailActivity.this, "userCount" + AccountUtils.getUserID(), activityID, -1);
                                PreferencesUtils.setPreferences(InteractionDetailActivity.this,"userCount"+ AccountUtils.getUserID(),activityID, userCount + 1);
                            }
                        });
                    }
                    // The sign-up score task is reported whenever the status is 0, even before the
                    // form popup is submitted.
                    UploadTaskUtils.uploadApplySuccessTask(InteractionDetailActivity.this);
                } else if (status == 1) {
                    mWebView.loadUrl("javascript:setJoinDisable()");
                    // 不可以申请
                    ToastUtils.showShort(mActivity, "名额已满，去看看其它活动吧");
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
            }
        });
    }

    /**
     * Reloads once after a login started from this page, then logs page exposure by type with the
     * session-free URL. A share dialog whose share status is true is closed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Env.isLogin and isIntent2Login must both be true. The session parameters are added to
        // articleUrl again before the reload.
        if (Env.isLogin && isIntent2Login) {
            isIntent2Login = false;
            mWebView.syncCookie(InteractionDetailActivity.this, articleUrl);
            if (AccountUtils.isLogin()) {
                Account account = AccountUtils.getLoginAccount();
                articleUrl += ("&uid=" + account.getUserId() + "&commonId=" + account.getSessionId());
            }
            loadData(articleUrl);
        }
        String pageUrl = withoutSessionParam(articleUrl);
        if (type == 1) {
            // 活动终端页页面曝光量
            Mofang.onExtEvent(mContext, 4087, "page", pageUrl, 0, null, "", "");
            // 活动终端页面曝光量
            CountUtils.incCounterAsyn(2431, pageUrl, Count.DEVIEC_ID);
            // 活动投票页面曝光量
            CountUtils.incCounterAsyn(2433, pageUrl, Count.DEVIEC_ID);
            // The vote template also counts one result-page exposure when myProtocol marked
            // isVoteResult, then clears it.
            Mofang.onResume(this, "活动详情页（投票模板）");
            //投票内容页
            if (isVoteResult) {
                //投票结果页面曝光量
                Mofang.onExtEvent(mContext, 4088, "page", pageUrl, 0, null, "", "");
                isVoteResult = false;
            }
        } else if (type == 2) {
            //话题
            // 活动终端页页面曝光量
            Mofang.onExtEvent(mContext, 5307, "page", pageUrl, 0, null, "", "");
            // 活动终端页面曝光量
            CountUtils.incCounterAsyn(2429, pageUrl, Count.DEVIEC_ID);
            Mofang.onResume(this, "活动详情页（话题模板）");
        } else if (type == 4) {
            //试用
            CountUtils.incCounterAsyn(4974, pageUrl, Count.DEVIEC_ID);
            Mofang.onExtEvent(mActivity, 5124, "page", pageUrl, 0, null, "", "");
            Mofang.onResume(this, "活动详情页（试用模板）");
        } else if (type == 5) {
            //秒杀
            CountUtils.incCounterAsyn(4974, pageUrl, Count.DEVIEC_ID);
            Mofang.onExtEvent(mActivity, 5123, "page", pageUrl, 0, null, "", "");
            Mofang.onResume(this, "活动详情页（秒杀模板）");
        } else if (type == 6) {
            //报名
            CountUtils.incCounterAsyn(4974, pageUrl, Count.DEVIEC_ID);
            Mofang.onExtEvent(mActivity, 5125, "page", pageUrl, 0, null, "", "");
            Mofang.onResume(this, "活动详情页（报名模板）");
        } else if (type == 7) {
            //抽奖
            CountUtils.incCounterAsyn(4974, pageUrl, Count.DEVIEC_ID);
            Mofang.onExtEvent(mActivity, 5480, "page", pageUrl, 0, null, "", "");
            Mofang.onResume(this, "活动详情页（抽奖）");
        }
        if (shareDialog != null && shareDialog.isShowing() && shareDialog.getShareStatues()) {
            shareDialog.cancle();
        }
    }

    /**
     * The progress dialog is dismissed so it does not stay over the page while the activity is
     * paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Mofang.onPause(this);
    }

    /**
     * Clears the global Env.isLogin flag and releases the layout listener and EventBus
     * subscription added in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Env.isLogin = false;
        isIntent2Login = false;
        unRegisterOnGlobalLayoutListener();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each result goes through four independent checks: the collect-button login, forwarding to
     * the web view, the comment or reply login (256), and the photo picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the collect-button login re-queries the state with isFromLoginBack true,
        // so the collect finishes automatically.
        if (requestCode == CLICKCOLLECTIONTOLOGIN && resultCode == RESULT_OK) {
            Mofang.onEvent(this, "不同入口登录成功", "【未登录】活动详情页-点击收藏");
            getCollectStatus(true);
        }
        if (mWebView != null) {
            mWebView.onActivityResult(requestCode, resultCode, data);
        }
        // After the comment login only the phone binding is checked; the composer is not opened
        // again.
        if ((requestCode == 256) && (resultCode == RESULT_OK)) {
            if (AccountUtils.isLogin()) {
                final Account account = AccountUtils.getLoginAccount();
                String tel = account.getPhoneNum();
                if (android.text.TextUtils.isEmpty(tel)) {
                    RegisterUtils.bindPhoneNum("", "", true, new RegisterUtils.RegisterListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            Bundle bundle = new Bundle();
                            if (TextUtils.isEmpty(account.getNickname())) {
                                bundle.putString("userName", account.getUsername());
                            } else {
                                bundle.putString("userName", account.getNickname());
                            }
                            Toast.makeText(InteractionDetailActivity.this, "请先绑定手机号，再进行下一步操作", Toast.LENGTH_SHORT).show();
                            IntentUtils.startActivity(InteractionDetailActivity.this, BindMobileActivity.class, bundle);
                        }

                        @Override
                        public void onFailure(int code, String desc) {
                            super.onFailure(code, desc);
                        }
                    });
                }
            }
        }

        // New picks are appended. For example, one existing plus two new pictures gives limit 3, a
        // grid 3 × 87 = 261 dp wide with 3 columns. uploadImages is rebuilt so already-uploaded
        // files keep status 2, only the rest are uploaded, and the composer is reopened.
        PhotoPopupWindowUtils.onActivityResult(requestCode, resultCode, data, new PhotoPopupWindowUtils.SelectedImagesListener() {
            @Override
            public void onSelectedImages(ArrayList<String> selectedImages) {
                if (selectedImages != null && selectedImages.size() > 0) {
                    int imageLength = selectedImages.size();
                    for (int i = 0; i < imageLength; i++) {
                        mSelectedImages.add(selectedImages.get(i));
                    }
                    limit = mSelectedImages.size();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gv_photo.getLayoutParams();
                    params.width = DisplayUtils.convertDIP2PX(InteractionDetailActivity.this, limit * 87);// 每个GRIDVIEW的宽度
                    gv_photo.setNumColumns(limit);
                    gv_photo.setLayoutParams(params);
                    uploadImages.clear();
                    resetUploadImages(mSelectedImages);
                    adapter.replaceAll(uploadImages);
                    uploadData();
                    //选择图片后回到本页,键盘是否关闭
                    showSelectedImagesVisible();
                    showSoft();
                }
            }
        });
    }

    /**
     * Created anew by uploadData and lazily by onSingleUpload; the same listener serves both.
     */
    private UploadService uploadService;
    private List<String> successStrList = null;

    /**
     * Uploads only the selected files that have no successful upload yet.
     */
    private void uploadData() {
        uploadService = new UploadService();
        getNeedLoadImages();
        uploadService.uploadPhotoToUpc(this, needUploadImages, uploadListener);
    }

    /**
     * Tracks upload progress: uploading turns true on start and false on overall success, failure,
     * or once every selected path has succeeded. Each per-file success records the local path and
     * its remote URL for picUrl.
     */
    private UploadListener uploadListener = new UploadListener() {

        @Override
        public void onStart(ArrayList<String> fileList) {
            uploading = true;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSingleStart(final String path) {
            uploading = true;
        }

        // The file is moved from the pending list to the success lists. For example, with [p1, p2]
        // selected, uploading stays true after p1 and turns false after p2.
        @Override
        public void onSingleSuccess(AsyncUploadTask.PathCollect pathCollect) {
            successCollect.add(pathCollect);
            successStrList.add(pathCollect.getFilePath());
            needUploadImages.remove(pathCollect.getFilePath());
            if (successStrList.containsAll(mSelectedImages)) {
                uploading = false;
            }
        }

        @Override
        public void onSingleProgress(String filePath, final int progress) {
            updateEachImageStatus(filePath, progress);
        }

        @Override
        public void onSuccess() {
            uploading = false;
        }

        // Failure codes 8, 9, 17 and 18 show login, network, server and permission toasts, other
        // codes none. Every failure then re-marks the thumbnails.
        @Override
        public void onFail(int msg) {
            uploading = false;
            switch (msg) {
                case 8:
                    ToastUtils.show(InteractionDetailActivity.this, "未登录", 0);
                    break;
                case 9:
                    ToastUtils.show(InteractionDetailActivity.this, "网络异常", 0);
                    break;
                case 17:
                    ToastUtils.show(InteractionDetailActivity.this, "服务器异常", 0);
                    break;
                case 18:
                    ToastUtils.show(InteractionDetailActivity.this, "权限异常", 0);
                    break;
            }
            updateImagesStatus();
        }

        @Override
        public void onPermissionError(int code, String msg) {

        }
    };
    /**
     * Local paths in pick order, at most 3. Positions match uploadImages, which onPhotoDelete
     * relies on when it removes by index.
     */
    private ArrayList<String> mSelectedImages = new ArrayList<>();
    /**
     * Number of selected pictures, which sets the grid's width (87 dp each) and column count.
     */
    private int limit;
    /**
     * Blocks send while true.
     */
    private boolean uploading = false;

    /**
     * Local path to remote URL pairs from finished uploads. send and the status helpers look
     * entries up by local path.
     */
    private List<AsyncUploadTask.PathCollect> successCollect = null;
    /**
     * Selected paths still waiting for upload, recomputed by getNeedLoadImages.
     */
    private ArrayList<String> needUploadImages = null;
    /**
     * Per-thumbnail status items given to the adapter, in the same order as mSelectedImages.
     */
    private ArrayList<PhotosUploadAdapter.UploadStatusItem> uploadImages = null;

    /**
     * Marks the first item with this path: status 2 at 100 percent, 1 otherwise, and stores the
     * percent. A path with no item only refreshes the grid.
     */
    private synchronized void updateEachImageStatus(String imagePath, int progress) {
        for (int i = 0; i < uploadImages.size(); i++) {
            PhotosUploadAdapter.UploadStatusItem item = uploadImages.get(i);
            if (item.getFilePath() != null && item.getFilePath().equals(imagePath)) {
                if (progress == 100) {
                    item.setStatus(2);
                } else {
                    item.setStatus(1);
                }
                item.setCur(progress);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Computes the selected paths that have no success entry. For example, selected [p1, p2, p3]
     * with p2 uploaded leaves [p1, p3]; an empty selection leaves the list empty.
     */
    private void getNeedLoadImages() {
        needUploadImages.clear();
        if (mSelectedImages != null && mSelectedImages.size() > 0) {
            if (successCollect.size() == 0) {
                needUploadImages.addAll(mSelectedImages);
            } else {
                ArrayList<String> temp = new ArrayList<>();
                for (AsyncUploadTask.PathCollect collect : successCollect) {
                    temp.add(collect.getFilePath());
                }
                for (int i = 0; i < mSelectedImages.size(); i++) {
                    if (!temp.contains(mSelectedImages.get(i))) {
                        needUploadImages.add(mSelectedImages.get(i));
                    }
                }
            }
        }
    }

    /**
     * Joins the remote URLs of uploaded pictures in selection order with ';' and skips pictures
     * that are not uploaded. For example, selected [p1, p2, p3] with p1→u1 and p3→u3 gives
     * "u1;u3"; with nothing uploaded it gives "".
     */
    private String getNeedUploadImageUrls() {
        StringBuilder sb = new StringBuilder();
        ArrayList<String> tempUploadUrl = new ArrayList<>();
        for (int i = 0; i < mSelectedImages.size(); i++) {
            String filePath = mSelectedImages.get(i);
            for (int j = 0; j < successCollect.size(); j++) {
                if (successCollect.get(j).getFilePath().equals(filePath)) {
                    tempUploadUrl.add(successCollect.get(j).getHttpPath());
                    break;
                }
            }
        }
        for (int m = 0; m < tempUploadUrl.size(); m++) {
            if (m != tempUploadUrl.size() - 1) {
                sb.append(tempUploadUrl.get(m) + ";");
            } else {
                sb.append(tempUploadUrl.get(m));
            }
        }
        return sb.toString();
    }

    /**
     * Creates one item per non-null path with progress 0, status 2 if the path already uploaded
     * and 0 otherwise; the caller clears the list first.
     */
    private void resetUploadImages(List<String> images) {
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i) != null) {
                    PhotosUploadAdapter.UploadStatusItem item = new PhotosUploadAdapter.UploadStatusItem();
                    item.setCur(0);
                    item.setStatus(0);
                    for (int j = 0; j < successCollect.size(); j++) {
                        AsyncUploadTask.PathCollect pathItem = successCollect.get(j);
                        if (pathItem.getFilePath().equals(images.get(i))) {
                            item.setStatus(2);
                            break;
                        }
                    }
                    item.setFilePath(images.get(i));
                    uploadImages.add(item);
                }
            }
        }
    }

    /**
     * After a failure, every item without a success entry gets status 3 and every uploaded one
     * status 2; progress values stay as they were.
     */
    private void updateImagesStatus() {
        for (int i = 0; i < uploadImages.size(); i++) {
            PhotosUploadAdapter.UploadStatusItem statusItem = uploadImages.get(i);
            statusItem.setStatus(3);
            for (int j = 0; j < successCollect.size(); j++) {
                AsyncUploadTask.PathCollect collectItem = successCollect.get(j);
                if (statusItem.getFilePath().equals(collectItem.getFilePath())) {
                    statusItem.setStatus(2);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * position must be valid for mSelectedImages, or List.remove throws. successCollect keeps the
     * removed path's entry, so picking the same file again treats it as already uploaded.
     */
    @Override
    public void onPhotoDelete(int position) {
        mSelectedImages.remove(position);
        if (uploadImages != null && uploadImages.size() > 0) {
            uploadImages.remove(position);
        }
        limit = mSelectedImages.size();
        // The grid is resized only while pictures remain; with none left the strip is hidden by
        // showSelectedImagesVisible instead.
        if (limit > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gv_photo.getLayoutParams();
            params.width = DisplayUtils.convertDIP2PX(this, limit * 87);
            gv_photo.setNumColumns(limit);
            gv_photo.setLayoutParams(params);
        }
        getNeedLoadImages();
        adapter.replaceAll(uploadImages);
        showSelectedImagesVisible();
    }


    private ImageView currentImageView;
    private ImageView currentDeleteImageView;

    /**
     * Re-uploads one path for the adapter's retry action with the shared listener; an empty path
     * is ignored.
     */
    @Override
    public void onSingleUpload(String path) {
        if (!android.text.TextUtils.isEmpty(path)) {
            if (uploadService == null) {
                uploadService = new UploadService();
            }
            ArrayList<String> reList = new ArrayList<>();
            reList.add(path);
            uploadService.uploadPhotoToUpc(this, reList, uploadListener);
        }
    }

    /**
     * When the picker is cancelled while inputState is 1, toggleSoftInput flips the keyboard's
     * current state.
     */
    @Override
    public void onCancel() {
        if(inputState==1){
            closeSoftInput();
        }
    }
}
