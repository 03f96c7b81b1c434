/*
 * Shows the comments of an article or an activity in a pull-to-page web view, and lets a signed-in
 * user with a bound phone number post a comment, reply to a floor, or attach up to three pictures.
 * loadData fetches each comment page as HTML and renders it with loadDataWithBaseURL, and
 * getHtmlComment parses its paging metadata to switch between the list, no-data and error views.
 * Custom-scheme links tapped inside that HTML open the picture viewer, start a reply, or like a
 * comment. Picked pictures go from onActivityResult through resetUploadImages and uploadData to an
 * UploadService, whose listener fills successCollect; send then joins the remote paths into the
 * post. A keyboard-state listener, attached in onResume and detached in onPause, sends users who
 * are not logged in or have no phone number to login or phone binding.
 */
package cn.com.syrerel.choice.module.choice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import cn.com.pc.framwork.utils.app.SoftInputUtils;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.network.MetadataUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.WebViewActivity;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.model.CommentResult;
import cn.com.syrerel.choice.module.choice.viewpicture.PictureBean;
import cn.com.syrerel.choice.module.choice.viewpicture.SeePicActivity;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.module.infocenter.setting.BindMobileActivity;
import cn.com.syrerel.choice.module.interaction.avatar.PhotoPopupWindowUtils;
import cn.com.syrerel.choice.module.interaction.avatar.PhotosUploadAdapter;
import cn.com.syrerel.choice.module.interaction.avatar.service.AsyncUploadTask;
import cn.com.syrerel.choice.module.interaction.avatar.service.UploadListener;
import cn.com.syrerel.choice.module.interaction.avatar.service.UploadService;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.DisplayUtils;
import cn.com.syrerel.choice.utils.EmojiUtils;
import cn.com.syrerel.choice.utils.ExceptionUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.RegisterUtils;
import cn.com.syrerel.choice.utils.SupportUtil;
import cn.com.syrerel.choice.widget.InputMethodLayout;
import cn.com.syrerel.choice.widget.refreshwebview.PullToPageWebView;

import com.imofan.android.basic.Mofang;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章评论
 */
public class ArticleCommentActivity extends WebViewActivity implements View.OnClickListener, PhotosUploadAdapter.OnPhotoDelClickListener, PhotosUploadAdapter.OnReUploadListener, PhotoPopupWindowUtils.onCancelListener {
    /**
     * Base path picked in getBundleData from type; loadData and send append articleId and ".html"
     * to it to name the commented page. It stays empty when type is neither 1 nor 2.
     */
    private String url = "";
    private ImageView iv_back;
    private TextView txt_send;
    private PullToPageWebView web_comment;
    private EditText ed_comment;
    private InputMethodLayout rel_input;
    /**
     * Read from the "articleID" extra; Bundle.getInt yields 0 when that key is absent.
     */
    private int articleId;
    /**
     * Last emoji-free text seen by the text watcher; its length is used to place the cursor after
     * an over-long edit is trimmed.
     */
    private String content;
    /**
     * Cursor range of whichever input is visible, captured in afterTextChanged so an edit past the
     * length limit can be cut back at the cursor.
     */
    private int startSelection, endSelection;
    private View view_bottom;
    /**
     * Sent as query parameters and then overwritten with the values parsed from the returned
     * page's metadata, which fall back to 0 when a key is missing.
     */
    private int pageSize = 20;//每页条数
    private int pageNo = 1;//当前页码
    /**
     * Comment count from the page metadata; 0 switches to the no-data view. It keeps its previous
     * value when the metadata cannot be parsed.
     */
    private int total;
    private int reverse = 1;
    private ImageView app_empty_exception;
    private FrameLayout app_empty_exception_fl, app_empty_nodatas_one_fl;
    private int type = 0;// 1:文章评论，2:活动评论
    /**
     * Created with the activity, so it posts to the main thread; send uses it to clear both inputs
     * after a successful post.
     */
    private Handler handler = new Handler();
    /**
     * Snapshot of the text before each edit, written by beforeTextChanged.
     */
    private String preTmp = "";
    private char c;
    private InputMethodLayout.onKeyBoardChangeListener onKeyBoardChangeListener;
    private String tmp;
    /**
     * Table scanned linearly by isContainEmoji.
     */
    private static char[] emojis = new char[]{};
    private InputMethodManager inputMethodManager;
    /**
     * Guards the keyboard-shown branch so the login and phone checks run once per keyboard
     * opening; reset when the keyboard hides and in onResume.
     */
    private boolean isShow = false;
    private LinearLayout llayout_bg;
    /**
     * Time of the last accepted send tap, for the 2000 ms debounce in onClick.
     */
    private long clickTime = 0;
    /**
     * Picture position taken from the last comma-separated element of a photo-browse link and
     * passed to SeePicActivity as "currIndex".
     */
    private int index;
    private RelativeLayout rlayout_imagesContainer;
    private GridView gv_photo;
    /**
     * Local paths of picked pictures, in pick order. onPhotoDelete removes the same position from
     * this list and from uploadImages, so the two are kept index-aligned.
     */
    private ArrayList<String> mSelectedImages = new ArrayList<>();
    private PhotosUploadAdapter adapter;
    /**
     * Current picture count; sets the grid's column count and its width at 87 dp per picture.
     */
    private int limit;
    private LinearLayout llayout_comment;
    private ImageView iv_add;
    private EditText et_replyOrCommentContent;
    /**
     * Adapter items carrying each picture's upload status and progress, rebuilt from
     * mSelectedImages after each pick.
     */
    private ArrayList<PhotosUploadAdapter.UploadStatusItem> uploadImages = null;
    /**
     * True while any upload runs; send refuses to post until it is cleared by full success,
     * onSuccess or onFail.
     */
    private boolean uploading = false;
    /**
     * Local paths that finished uploading, compared against mSelectedImages to detect that every
     * picked picture is done.
     */
    private List<String> successStrList = new ArrayList<>();
    /**
     * Listener shared by batch uploads (uploadData) and single retries (onSingleUpload); its
     * callbacks update the upload flags, the path lists and the grid statuses.
     */
    private UploadListener uploadListener = new UploadListener() {

        @Override
        public void onStart(ArrayList<String> pahtList) {
            uploading = true;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSingleStart(String path) {
            uploading = true;
        }

        @Override
        public void onSingleProgress(String imagePath, int progress) {
            updateEachImageStatus(imagePath, progress);
        }

        @Override
        public void onSingleSuccess(AsyncUploadTask.PathCollect pathCollect) {
            // Keeps the local-to-remote path pair for getNeedUploadImageUrls, and drops the path
            // from needUploadImages so it is not uploaded again.
            successCollect.add(pathCollect);
            successStrList.add(pathCollect.getFilePath());
            needUploadImages.remove(pathCollect.getFilePath());
            // 所有选中的图片都上传成功后结束上传状态
            if (successStrList.containsAll(mSelectedImages)) {
                // Example: with A and B picked, A's success leaves uploading true; B's success
                // makes containsAll true and unblocks send. A picture deleted from mSelectedImages
                // no longer holds it back.
                uploading = false;
            }
        }

        @Override
        public void onSuccess() {
            uploading = false;
        }

        @Override
        public void onFail(int failType) {
            // Any failure clears the flag so the user is not locked out of sending; the listed
            // failType values only choose which toast appears.
            uploading = false;
            switch (failType) {
                case 8:
                    ToastUtils.show(ArticleCommentActivity.this, "", Toast.LENGTH_SHORT);
                    break;
                case 9:
                    ToastUtils.show(ArticleCommentActivity.this, "", Toast.LENGTH_SHORT);
                    break;
                case 17:
                    ToastUtils.show(ArticleCommentActivity.this, "", Toast.LENGTH_SHORT);

                    break;
                case 18:
                    ToastUtils.show(ArticleCommentActivity.this, "", Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
            // Marks every picture without a recorded success with status 3 and restores status 2
            // for those that did upload.
            updateImagesStatus();
        }

        @Override
        public void onPermissionError(int code, String desc) {

        }
    };
    /**
     * Time of the last accepted picture-button tap, for the 1500 ms picker debounce.
     */
    private long lastClickTime;
    /**
     * Picked paths not yet uploaded, recomputed by getNeedLoadImages and handed to UploadService
     * by uploadData.
     */
    private ArrayList<String> needUploadImages = null;
    private UploadService uploadService;
    /**
     * Local-to-remote pairs of finished uploads; entries are only added, so resetUploadImages
     * shows a re-picked, already uploaded path as done (status 2) and getNeedLoadImages leaves it
     * out of the next batch.
     */
    private List<AsyncUploadTask.PathCollect> successCollect = null;
    private StringBuffer sb;
    /**
     * Floor id from a reply link; when non-empty, send adds it as replyFloor2 and the picture
     * button is ignored. Cleared when the keyboard hides, when the reply field loses focus, and
     * after a successful reply.
     */
    private String replyFloor;
    private String replyName;
    /**
     * True while the keyboard is open for a user with a bound phone; copied into
     * isOriginalKeyboardShowing before the picker opens so onCancel or a finished pick can reopen
     * the keyboard.
     */
    private boolean isKeyboardShowing;
    private boolean isOriginalKeyboardShowing;
    /**
     * When true at the moment the keyboard opens, the keyboard is closed again at once; set by the
     * picture button, by send, and by the reply field losing focus.
     */
    private boolean isFromSend;
    /**
     * These two flags make the length-limit and emoji toasts appear once per run of rejected edits
     * instead of on every keystroke.
     */
    private boolean isShowTitleToast;
    private boolean isShowEmojiToast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used only by showSoft to toggle the keyboard.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Registers this activity with the picker helper so onCancel runs when the picker is
        // dismissed without a choice.
        PhotoPopupWindowUtils.setCancelListener(this);
    }

    @Override
    protected void getBundleData(Intent intent) {
        // Reads the target id and type (1 article, 2 activity, per the type field) and picks the
        // matching base path; a missing intent or bundle leaves the defaults.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                articleId = bundle.getInt("articleID");
                type = bundle.getInt("type");
                if (type == 1) {
                    url = "http://news.example/channel/article/";
                } else if (type == 2) {
                    url = "http://news.example/channel/activity/";
                }
            }
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_article_comment);
    }

    @Override
    protected void findViewById() {
        // Binds all views, then sets up the empty and error views and the picture grid that later
        // methods use.
        this.web_comment = (PullToPageWebView) findViewById(R.id.web_comment);
        this.ed_comment = (EditText) findViewById(R.id.ed_comment);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        txt_send = (TextView) findViewById(R.id.txt_send);
        view_bottom = findViewById(R.id.view_bottom);
        rel_input = (InputMethodLayout) findViewById(R.id.rel_input);
        // Send starts disabled; afterTextChanged enables it once either input holds non-blank
        // text.
        txt_send.setEnabled(false);
        llayout_bg = (LinearLayout) findViewById(R.id.llayout_bg);
        rlayout_imagesContainer = (RelativeLayout) findViewById(R.id.llayout_imagesContainer);
        gv_photo = (GridView) findViewById(R.id.gv_photo);
        llayout_comment = (LinearLayout) findViewById(R.id.llayout_comment);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        et_replyOrCommentContent = (EditText) findViewById(R.id.et_replyOrCommentContent);
        initEmptyView();
        initGridPhoto();
    }

    private void initEmptyView() {
        app_empty_exception_fl = (FrameLayout) findViewById(R.id.app_empty_exception_fl);
        app_empty_exception = (ImageView) findViewById(R.id.iv_network_error);
        app_empty_nodatas_one_fl = (FrameLayout) findViewById(R.id.app_empty_nodatas_one_fl);

        // Retry on the network-error icon hides both empty views, shows the web view again and
        // re-requests the same page.
        app_empty_exception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteEmptyView();
                showException(false);
                loadData();
            }
        });
    }

    private void initGridPhoto() {
        // Starts with no items; initGridPhoto also creates fresh upload lists, replacing the
        // successStrList made at the field.
        adapter = new PhotosUploadAdapter(ArticleCommentActivity.this, null, 3);
        gv_photo.setAdapter(adapter);
        adapter.setOnPhotoDeleteClickListener(this);
        adapter.setOnReUploadListener(this);
        uploadImages = new ArrayList<>();
        successCollect = new ArrayList<>();
        needUploadImages = new ArrayList<>();
        successStrList = new ArrayList<>();
    }

    private void showSelectedImagesVisible() {
        // The picture strip is shown only while at least one picture item exists, so deleting the
        // last one hides it.
        if (uploadImages != null && uploadImages.size() > 0) {
            rlayout_imagesContainer.setVisibility(View.VISIBLE);
            gv_photo.setVisibility(View.VISIBLE);
        } else {
            rlayout_imagesContainer.setVisibility(View.GONE);
            gv_photo.setVisibility(View.GONE);
        }
    }

    private void deleteEmptyView() {
        app_empty_exception_fl.setVisibility(View.GONE);
        app_empty_nodatas_one_fl.setVisibility(View.GONE);
    }

    private void showException(boolean is) {
        // true shows the error view in place of the web view; false restores the web view. The
        // no-data view is hidden either way.
        if (is) {
            app_empty_exception_fl.setVisibility(View.VISIBLE);
            web_comment.setVisibility(View.GONE);
            app_empty_nodatas_one_fl.setVisibility(View.GONE);
        } else {
            app_empty_exception_fl.setVisibility(View.GONE);
            web_comment.setVisibility(View.VISIBLE);
            app_empty_nodatas_one_fl.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        txt_send.setOnClickListener(this);
        et_replyOrCommentContent.setOnClickListener(this);
        ed_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the article field clears its hint.
                ed_comment.setHint("");
            }
        });
        // Both inputs share one watcher, which chooses the input to act on by whether ed_comment
        // is visible.
        ed_comment.addTextChangedListener(getTextWatcher());
        et_replyOrCommentContent.addTextChangedListener(getTextWatcher());
        // A touch on the dim backdrop closes it and the keyboard; returning true consumes the
        // touch so it does not reach the views beneath.
        llayout_bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                llayout_bg.setVisibility(View.GONE);
                SoftInputUtils.closedSoftInput(ArticleCommentActivity.this);
                return true;
            }
        });
        // Gaining focus shows the backdrop and the selected add icon. Losing it drops the reply
        // target, closes the keyboard and sets isFromSend, so a keyboard that reopens right after
        // is closed again.
        et_replyOrCommentContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    llayout_bg.setVisibility(View.VISIBLE);
                    isFromSend = false;
                    ImageLoader.load(R.mipmap.iv_add_selected, iv_add, null, null);
                } else {
                    replyFloor = "";
                    llayout_bg.setVisibility(View.GONE);
                    SoftInputUtils.closedSoftInput(ArticleCommentActivity.this);
                    ImageLoader.load(R.mipmap.iv_add_unselected, iv_add, null, null);
                    isFromSend = true;
                }

            }
        });
        ed_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    llayout_bg.setVisibility(View.VISIBLE);
                } else {
                    llayout_bg.setVisibility(View.GONE);
                }
            }
        });
        iv_add.setOnClickListener(this);
        // Built here but attached to rel_input only in onResume, and detached in onPause.
        onKeyBoardChangeListener = new InputMethodLayout.onKeyBoardChangeListener() {
            @Override
            public void onKeyBoardStateChange(int keyBoardState) {
                // -2: 软键盘隐藏，-3: 软键盘弹出
                if (keyBoardState == -2) {
                    isShow = false;
                    view_bottom.setVisibility(View.GONE);
                    isFromSend = false;
                    isKeyboardShowing = false;
                    et_replyOrCommentContent.setHint("");
                    llayout_bg.setVisibility(View.GONE);
                    replyFloor = "";
                    ImageLoader.load(R.mipmap.iv_add_unselected, iv_add, null, null);
                } else if (keyBoardState == -3) {
                    // The isShow guard makes the checks below run only on the first shown event of
                    // each keyboard opening.
                    if (!isShow) {
                        view_bottom.setVisibility(View.VISIBLE);
                        isShow = true;
                        // 软键盘弹出的时候
                        if (AccountUtils.isLogin()) {
                            final Account loginAccount = AccountUtils.getLoginAccount();
                            final String tel = loginAccount.getPhoneNum();
                            if (!TextUtils.isEmpty(tel)) {
                                // Shows the plain add icon when no reply is pending or the reply
                                // field is empty, and the reply icon otherwise.
                                if (cn.com.syrerel.choice.utils.TextUtils.isEmpty(replyFloor) || "".equals(et_replyOrCommentContent.getText().toString())) {
                                    ImageLoader.load(R.mipmap.iv_add_selected, iv_add, null, null);
                                } else {
                                    ImageLoader.load(R.mipmap.nav_comment_holder_icon, iv_add, null, null);
                                }
                                // Leaves isFromSend as it was; when it is true, the keyboard that
                                // just opened is closed with the backdrop.
                                if (!isFromSend) {
                                    isFromSend = false;
                                } else {
                                    isFromSend = true;
                                    llayout_bg.setVisibility(View.GONE);
                                    SoftInputUtils.closedSoftInput(ArticleCommentActivity.this);
                                    ImageLoader.load(R.mipmap.iv_add_unselected, iv_add, null, null);
                                }
                                isKeyboardShowing = true;
                            } else {
                                // No phone number: bindPhoneNum decides. On success the user is
                                // sent to BindMobileActivity with their nickname, or username when
                                // the nickname is empty; on failure the keyboard is handled as for
                                // a bound user.
                                RegisterUtils.bindPhoneNum("", "", true, new RegisterUtils.RegisterListener() {

                                    @Override
                                    public void onSuccess(JSONObject object) {
                                        final Bundle bundle = new Bundle();
                                        if (cn.com.syrerel.choice.utils.TextUtils.isEmpty(loginAccount.getNickname())) {
                                            bundle.putString("userName", loginAccount.getUsername());
                                        } else {
                                            bundle.putString("userName", loginAccount.getNickname());
                                        }
                                        Toast.makeText(ArticleCommentActivity.this, "请先绑定手机号，再进行下一步操作", Toast.LENGTH_SHORT).show();
                                        IntentUtils.startActivity(ArticleCommentActivity.this, BindMobileActivity.class, bundle);
                                    }

                                    @Override
                                    public void onFailure(int errorCode, String msg) {
                                        super.onFailure(errorCode, msg);
                                        if (cn.com.syrerel.choice.utils.TextUtils.isEmpty(replyFloor) || "".equals(et_replyOrCommentContent.getText().toString())) {
                                            ImageLoader.load(R.mipmap.iv_add_selected, iv_add, null, null);
                                        } else {
                                            ImageLoader.load(R.mipmap.nav_comment_holder_icon, iv_add, null, null);
                                        }
                                        if (!isFromSend) {
                                            isFromSend = false;
                                        } else {
                                            isFromSend = true;
                                            llayout_bg.setVisibility(View.GONE);
                                            SoftInputUtils.closedSoftInput(ArticleCommentActivity.this);
                                            ImageLoader.load(R.mipmap.iv_add_unselected, iv_add, null, null);
                                        }
                                        isKeyboardShowing = true;
                                    }
                                });

                            }
                        } else {
                            // Not logged in: opens login with request code 256, which
                            // onActivityResult handles by checking phone binding.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("class", this.getClass());
                            IntentUtils.startActivityForResult(mActivity, LoginActivity.class, bundle, 256);
                        }
                    }

                }
            }
        };

    }

    @NonNull
    private TextWatcher getTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshots the old text and re-arms the emoji toast before each edit.
                preTmp = s.toString();
                isShowEmojiToast = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text with an emoji is not measured and the send button is not updated; only the
                // first emoji edit in a run shows the toast.
                if (EmojiUtils.isContainsEmoji(s)) {
                    if (!isShowEmojiToast) {
                        ToastUtils.showShort(ArticleCommentActivity.this, "");
                        isShowEmojiToast = true;
                        return;
                    }
                } else {
                    content = s.toString();
                    if (ed_comment.getVisibility() == View.VISIBLE) {
                        startSelection = ed_comment.getSelectionStart();
                        endSelection = ed_comment.getSelectionEnd();
                    } else {
                        startSelection = et_replyOrCommentContent.getSelectionStart();
                        endSelection = et_replyOrCommentContent.getSelectionEnd();
                    }
                    // Length in units: printable ASCII (32 to 126) counts 1, everything else
                    // counts 2. Example: "ab中文" is 1+1+2+2 = 6; 150 Chinese characters reach
                    // exactly 300 and pass, 151 make 302 and are trimmed.
                    double len = 0;
                    for (int i = 0; i < content.length(); i++) {
                        int num = content.charAt(i);
                        if (num >= 32 && num < 127) {
                            len++;//字符
                        } else {
                            len = len + 2;//汉字
                        }
                    }

                    if (len > 300) {
                        // Removes the character before the cursor through the selection end;
                        // setText calls the watcher again, which measures the shorter text, while
                        // isShowTitleToast keeps the toast to one.
                        s.delete(startSelection - 1, endSelection);
                        if (ed_comment.getVisibility() == View.VISIBLE) {
                            ed_comment.setText(s);
                            ed_comment.setSelection(content.length());
                        } else {
                            et_replyOrCommentContent.setText(s);
                            et_replyOrCommentContent.setSelection(content.length());
                        }
                        if (!isShowTitleToast) {
                            ToastUtils.showShort(ArticleCommentActivity.this, "");
                            isShowTitleToast = true;
                        }
                    } else {
                        // Back under the limit, so the next overflow shows the toast again.
                        isShowTitleToast = false;
                    }
                    // Send is enabled only when the text has non-whitespace content.
                    if (s == null || s.toString().trim().equals("")) {
                        txt_send.setEnabled(false);
                    } else {
                        txt_send.setEnabled(true);
                    }
                }
            }
        };
    }

    @Override
    protected void init() {
        // Type 1 uses only the plain comment field; any other type shows the reply panel with the
        // picture button and grid.
        if (type == 1) {
            ed_comment.setVisibility(View.VISIBLE);
            llayout_comment.setVisibility(View.GONE);
            gv_photo.setVisibility(View.GONE);
        } else {
            ed_comment.setVisibility(View.GONE);
            llayout_comment.setVisibility(View.VISIBLE);
        }
        // The client is installed before loadData so that links in the first rendered page are
        // already intercepted.
        initWebview(web_comment.getLoadableView());
        ((WebView) web_comment.getLoadableView()).setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                boolean result;
                final String picUrlListProctol = "pcladybrowser://photo-browse/";
                final String replyProtocol = "pcladybrowser://reply/";
                final String supportCommentProtocol = "pcladybrowser://supportComment/";
                // Example: a link ending in "a.jpg,b.jpg,1" opens SeePicActivity with images
                // [a.jpg, b.jpg] at index 1; the last element is always the index.
                if (url.startsWith(picUrlListProctol)) {
                    final String cutString = url.substring(picUrlListProctol.length());
                    try {
                        String[] split = cutString.split(",");
                        String indexStr = "";
                        PictureBean pictureBean = new PictureBean();
                        ArrayList<String> imgs = new ArrayList<>();
                        if (split != null) {
                            for (int i = 0; i < split.length; i++) {
                                if (i == split.length - 1) {
                                    indexStr = split[i];
                                    continue;
                                }
                                //获取到图片的url
                                imgs.add(split[i]);
                            }
                        }
                        // A non-numeric last element throws here; the exception is caught, nothing
                        // opens, and the link is still consumed.
                        index = Integer.parseInt(indexStr);
                        pictureBean.setImageList(imgs);
                        Intent intent = new Intent();
                        intent.setClass(ArticleCommentActivity.this, SeePicActivity.class);
                        intent.putExtra("pictureBean", pictureBean);
                        intent.putExtra("currIndex", index);
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                    result = true;
                } else if (url.startsWith(replyProtocol)) {
                    // Replying requires login and a bound phone number; temUrl keeps the URL for
                    // the async bind callback.
                    final String temUrl = url;
                    if (AccountUtils.isLogin()) {
                        final Account loginAccount = AccountUtils.getLoginAccount();
                        final String tel = loginAccount.getPhoneNum();
                        if (!TextUtils.isEmpty(tel)) {
                            replyFloor = "";
                            replyName = "";
                            int start = replyProtocol.length();
                            // The floor is everything between the prefix and the last slash, and
                            // the name is the URL-decoded rest. Example: "...reply/12/abc" gives
                            // floor "12" and name "abc".
                            int end = url.lastIndexOf("/");
                            replyFloor = url.substring(start, end);
                            try {
                                replyName = URLDecoder.decode(url.substring(end + 1), "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // The hint shows the reply target and the reply icon marks reply mode;
                            // focus plus the keyboard start typing the reply.
                            et_replyOrCommentContent.setHint("@" + replyName);
                            ImageLoader.load(R.mipmap.nav_comment_holder_icon, iv_add, null, null);
                            et_replyOrCommentContent.requestFocus();
                            SoftInputUtils.openSoftInput(ArticleCommentActivity.this);
                        } else {
                            RegisterUtils.bindPhoneNum("", "", true, new RegisterUtils.RegisterListener() {

                                @Override
                                public void onSuccess(JSONObject object) {
                                    final Bundle bundle = new Bundle();
                                    if (cn.com.syrerel.choice.utils.TextUtils.isEmpty(loginAccount.getNickname())) {
                                        bundle.putString("userName", loginAccount.getUsername());
                                    } else {
                                        bundle.putString("userName", loginAccount.getNickname());
                                    }
                                    Toast.makeText(ArticleCommentActivity.this, "请先绑定手机号，再进行下一步操作", Toast.LENGTH_SHORT).show();
                                    IntentUtils.startActivity(ArticleCommentActivity.this, BindMobileActivity.class, bundle);
                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    super.onFailure(errorCode, msg);
                                    // When bindPhoneNum fails, the reply is set up exactly as for
                                    // a bound user.
                                    replyFloor = "";
                                    replyName = "";
                                    int start = replyProtocol.length();
                                    int end = temUrl.lastIndexOf("/");
                                    replyFloor = temUrl.substring(start, end);
                                    try {
                                        replyName = URLDecoder.decode(temUrl.substring(end + 1), "utf-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    et_replyOrCommentContent.setHint("@" + replyName);
                                    ImageLoader.load(R.mipmap.nav_comment_holder_icon, iv_add, null, null);
                                    et_replyOrCommentContent.requestFocus();
                                    SoftInputUtils.openSoftInput(ArticleCommentActivity.this);
                                }
                            });
                        }
                    } else {
                        // Not logged in: opens login for result 256, so the reply link must be
                        // tapped again after login.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("class", this.getClass());
                        IntentUtils.startActivityForResult(mActivity, LoginActivity.class, bundle, 256);
                    }
                    result = true;
                } else if (url.startsWith(supportCommentProtocol)) {
                    // The comment id is the rest of the URL. The page's JavaScript support() is
                    // called only for an all-digit id, so other text is never placed into the
                    // script; the link is consumed at once while the request finishes later.
                    String cid = url.substring(supportCommentProtocol.length());
                    if (!cn.com.syrerel.choice.utils.TextUtils.isEmpty(cid)) {
                        final String cId = cid;
                        SupportUtil.commentSupport(cid, String.valueOf(1), new SupportUtil.OnCommentSupportResult() {

                            @Override
                            public void onSuccess() {
                                if (TextUtils.isDigitsOnly(cId)) {
                                    ((WebView) web_comment.getLoadableView()).loadUrl("javascript:support(" + cId + ")");
                                }
                                // After a like succeeds, the related score task is reported.
                                UploadTaskUtils.uploadSupportComment(ArticleCommentActivity.this);

                            }

                            @Override
                            public void onFailure(int errorCode, String msg) {
                                // Skips UI work once mContext is gone, and shows a toast only for
                                // error code -1 with a non-empty message.
                                if (mContext == null) {
                                    return;
                                }
                                if (errorCode == -1 && msg != null && !msg.equals("")) {
                                    ToastUtils.showShort(mContext, msg);
                                }
                            }
                        });
                        return true;
                    } else {
                        // An empty id is handled like any other URL.
                        result = protocol(view, url) ? true : super.shouldOverrideUrlLoading(view, url);

                    }
                } else {
                    result = protocol(view, url) ? true : super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }
        });
        loadData();
    }

    @Override
    protected boolean myProtocol(WebView mWebView, String url) {
        return false;
    }

    /**
     * 获取文章或活动的评论
     */
    private void loadData() {
        String version = Env.versionName;
        final String ver_ = version.replace(".", "");
        String urls = Urls.COMMENT + "?url=" + url + articleId + ".html&pageNo=" + pageNo + "&pageSize=" + pageSize + "&reverse=" + reverse + "&appVersion=" + ver_;
        final String commentUrl = urls;
        HttpResponseHandler httpResponseHandler = new HttpResponseHandler() {

            @Override
            public void onSuccess(HttpManager.PCResponse response) {
                // The response may arrive after the activity is gone; a null mContext skips all UI
                // work.
                if (mContext == null) {
                    return;
                }
                // An empty body counts as no comments and switches to the no-data view.
                if (response == null || cn.com.syrerel.choice.utils.TextUtils.isEmpty(response.getResponse())) {
                    ed_comment.post(new Runnable() {

                        @Override
                        public void run() {
                            app_empty_nodatas_one_fl.setVisibility(View.VISIBLE);
                            app_empty_exception_fl.setVisibility(View.GONE);
                            web_comment.setVisibility(View.GONE);
                        }
                    });
                    et_replyOrCommentContent.post(new Runnable() {
                        @Override
                        public void run() {
                            app_empty_nodatas_one_fl.setVisibility(View.VISIBLE);
                            app_empty_exception_fl.setVisibility(View.GONE);
                            web_comment.setVisibility(View.GONE);
                        }
                    });
                    return;
                }
                ((WebView) web_comment.getLoadableView()).loadDataWithBaseURL(commentUrl, response.getResponse(), "text/html", "UTF-8", "");
                getHtmlComment(response.getResponse());
            }

            @Override
            public void onException(Exception e) {
                if (mContext == null) {
                    return;
                }
                showException(true);
            }
        };
        HttpManager.getInstance().asyncRequest(urls, httpResponseHandler, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET, "", null, null);
    }

    private void getHtmlComment(String data) {
        // Copies pageNo, pageSize and total from the page metadata, then picks the no-data view
        // for a total of 0 and the web view otherwise; the changes are posted to the UI thread's
        // queue.
        MetadataUtils.Metadata metadata = MetadataUtils.praseHtml(data);
        if (metadata != null) {
            pageNo = metadata.getInt("pageNo", 0);
            pageSize = metadata.getInt("pageSize", 0);
            total = metadata.getInt("total", 0);
        }
        if (total == 0) {
            ed_comment.post(new Runnable() {

                @Override
                public void run() {
                    app_empty_nodatas_one_fl.setVisibility(View.VISIBLE);
                    app_empty_exception_fl.setVisibility(View.GONE);
                    web_comment.setVisibility(View.GONE);
                }
            });
            et_replyOrCommentContent.post(new Runnable() {
                @Override
                public void run() {
                    app_empty_nodatas_one_fl.setVisibility(View.VISIBLE);
                    app_empty_exception_fl.setVisibility(View.GONE);
                    web_comment.setVisibility(View.GONE);
                }
            });
        } else {
            ed_comment.post(new Runnable() {

                @Override
                public void run() {
                    app_empty_nodatas_one_fl.setVisibility(View.GONE);
                    app_empty_exception_fl.setVisibility(View.GONE);
                    web_comment.setVisibility(View.VISIBLE);
                }
            });
            et_replyOrCommentContent.post(new Runnable() {
                @Override
                public void run() {
                    app_empty_nodatas_one_fl.setVisibility(View.GONE);
                    app_empty_exception_fl.setVisibility(View.GONE);
                    web_comment.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Handles back, the picture button and send; the reply field has no case here, so its
        // clicks do nothing in this switch.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.iv_add://评论图片
                // isFromSend is set first so a keyboard opening during the picker flow is closed
                // again.
                isFromSend = true;
                // The picture button does nothing while a reply target is set; without login it
                // opens LoginActivity without a result code.
                if (cn.com.syrerel.choice.utils.TextUtils.isEmpty(replyFloor)) {
                    if (AccountUtils.isLogin()) {
                        showSelectedImagesPopupWindow();
                    } else {
                        Intent intent = new Intent(ArticleCommentActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                } else {
                    return;
                }
                break;
            case R.id.txt_send://发送
                // Posting is refused while an upload runs so the comment never goes out without
                // its picture URLs.
                if (uploading) {
                    ToastUtils.show(this, "图片上传中，请稍候", Toast.LENGTH_SHORT);
                    break;
                }
                // Debounce: clickTime starts at 0, so the first tap passes. With taps at 0, 1500
                // and 2100 ms after it, the 1500 ms tap is ignored and the 2100 ms tap sends.
                if (System.currentTimeMillis() - clickTime > 2000) {
                    clickTime = System.currentTimeMillis();
                    Mofang.onEvent(ArticleCommentActivity.this, "comments", "发表评论（发送按钮的点击）");
                    send();
                    SoftInputUtils.closedSoftInput(this);
                }
                break;
        }
    }

    /**
     * 调用图库选择器，选择相关图片
     */

    private void showSelectedImagesPopupWindow() {
        if (uploadImages != null && uploadImages.size() >= 3) {
            ToastUtils.show(this, "不能超过3张图片", 1000);
            return;
        } else {
            if (isKeyboardShowing) {
                isOriginalKeyboardShowing = true;
            } else {
                isOriginalKeyboardShowing = false;
            }
            SoftInputUtils.closedSoftInput(ArticleCommentActivity.this);
            // Asks only for the remaining slots, e.g. one picked picture lets the picker return up
            // to two more.
            int size = mSelectedImages.size();
            if (System.currentTimeMillis() - lastClickTime > 1500) {
                lastClickTime = System.currentTimeMillis();
                PhotoPopupWindowUtils.showChoosePopupWindow(ArticleCommentActivity.this, true, 3 - size);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 256 && resultCode == RESULT_OK) {
            if (AccountUtils.isLogin()) {
                final Account loginAccount = AccountUtils.getLoginAccount();
                final String tel = loginAccount.getPhoneNum();
                if (TextUtils.isEmpty(tel)) {
                    RegisterUtils.bindPhoneNum("", "", true, new RegisterUtils.RegisterListener() {

                        @Override
                        public void onSuccess(JSONObject object) {
                            final Bundle bundle = new Bundle();
                            if (cn.com.syrerel.choice.utils.TextUtils.isEmpty(loginAccount.getNickname())) {
                                bundle.putString("userName", loginAccount.getUsername());
                            } else {
                                bundle.putString("userName", loginAccount.getNickname());
                            }
                            Toast.makeText(ArticleCommentActivity.this, "请先绑定手机号，再进行下一步操作", Toast.LENGTH_SHORT).show();
                            IntentUtils.startActivity(ArticleCommentActivity.this, BindMobileActivity.class, bundle);
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            super.onFailure(errorCode, msg);
                        }
                    });

                }
            }
        }
        PhotoPopupWindowUtils.onActivityResult(requestCode, resultCode, data, new PhotoPopupWindowUtils.SelectedImagesListener() {
            @Override
            public void onSelectedImages(ArrayList<String> selectedImages) {
                // New picks are appended to the earlier ones, the grid is resized to the new
                // count, every status item is rebuilt, and only the paths not yet uploaded are
                // sent.
                if (null == selectedImages || selectedImages.size() <= 0) {
                    return;
                }
                final int imageLength = selectedImages.size();
                for (int i = 0; i < imageLength; i++) {
                    mSelectedImages.add(selectedImages.get(i));
                }
                limit = mSelectedImages.size();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gv_photo.getLayoutParams();
                params.width = DisplayUtils.convertDIP2PX(ArticleCommentActivity.this, limit * 87);//重新计算gridview的宽度(一个图片占用87DP)
                gv_photo.setNumColumns(limit);//设置列数量=图片数量
                gv_photo.setLayoutParams(params);
                // Clears the old items before resetUploadImages rebuilds them from the full list,
                // so no picture appears twice.
                uploadImages.clear();
                resetUploadImages(mSelectedImages);
                adapter.replaceAll(uploadImages);
                adapter.notifyDataSetChanged();
                uploadData();
                showSelectedImagesVisible();
                // Reopens the keyboard only if it was open when the picker was launched.
                if (isOriginalKeyboardShowing) {
                    SoftInputUtils.openSoftInputImmediately(ArticleCommentActivity.this);
                }
            }
        });

    }


    /**
     * 弹出输入法软键盘
     */
    private void showSoft() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }, 300);
    }


    /**
     * 更新每个gridview中的图片状态，外部线程调用
     *
     * @param imagePath
     * @param progress
     */
    private synchronized void updateEachImageStatus(String imagePath, int progress) {
        for (int i = 0; i < uploadImages.size(); i++) {
            PhotosUploadAdapter.UploadStatusItem item = uploadImages.get(i);
            if (item.getFilePath() != null && item.getFilePath().equals(imagePath)) {
                // 状态：1 上传中，2 上传成功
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
     * 上传失败时，将未上传成功的图片标记为失败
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
     * 计算还需要上传的图片
     */

    private void getNeedLoadImages() {
        needUploadImages.clear();
        if (null == mSelectedImages || mSelectedImages.size() <= 0) {
            return;
        }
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

    /**
     * 获取在successCollect中的路径，按照mSelectedImages顺序上传图片地址
     *
     * @return
     */

    private String getNeedUploadImageUrls() {
        StringBuilder sb = new StringBuilder();
        ArrayList<String> tempUploadUrl = new ArrayList<String>();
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
     * 重设上传图片成员变量
     *
     * @param images
     */

    private void resetUploadImages(List<String> images) {
        if (null == images) {
            return;
        }
        for (int i = 0; i < images.size(); i++) {
            if (null == images.get(i)) {
                continue;
            }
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


    /**
     * Creates a new service for each batch and computes needUploadImages first, so only pictures
     * not yet uploaded are sent.
     */
    private void uploadData() {
        uploadService = new UploadService();
        getNeedLoadImages();
        uploadService.uploadPhotoToUpc(this, needUploadImages, uploadListener);
    }


    /**
     * 发送评论
     */
    private void send() {
        Map<String, String> headerParams = new HashMap<String, String>();
        Map<String, String> textParams = new HashMap<String, String>();
        if (AccountUtils.isLogin() && AccountUtils.getLoginAccount() != null) {
            String sessionId = AccountUtils.getLoginAccount().getSessionId();
            headerParams.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
            textParams.put("username", AccountUtils.getLoginAccount().getNickname());
        }
        textParams.put("", articleId + "");
        textParams.put("url", url + articleId + ".html");
        textParams.put("anonymous", "0");
        if (type == 1) {
            textParams.put("content", ed_comment.getText().toString().trim());
        } else {
            textParams.put("content", et_replyOrCommentContent.getText().toString().trim());
        }
        if (!cn.com.syrerel.choice.utils.TextUtils.isEmpty(replyFloor)) {
            textParams.put("replyFloor2", replyFloor);
        }
        String imageUrls = getNeedUploadImageUrls();
        textParams.put("", imageUrls);
        HttpResponseHandler httpResponseHandler = new HttpResponseHandler() {

            @Override
            public void onSuccess(HttpManager.PCResponse response) {

                if (mContext == null) {
                    return;
                }
                // The keyboard is hidden whatever the server answered.
                hideSoftInput();
                if (response != null && !cn.com.syrerel.choice.utils.TextUtils.isEmpty(response.getResponse())) {
                    try {
                        JSONObject jsonObj = new JSONObject(response.getResponse());
                        if (jsonObj != null) {
                            if (jsonObj.has("resultCode")) {
                                int resultCode = jsonObj.optInt("resultCode");
                                // On resultCode 1 the inputs are cleared, the list is reloaded, a
                                // CommentResult with the type and count is posted on EventBus, the
                                // sent pictures are removed, and the reply target is dropped.
                                if (resultCode == 1) {
                                    // 发送成功后清空输入框
                                    ed_comment.setText("");
                                    et_replyOrCommentContent.setText("");
                                    Mofang.onExtEvent(mContext, 4104, "event", "", 0, null, "", "");
                                    Mofang.onExtEvent(ArticleCommentActivity.this, 5227, "event", "", 0, null, "", "");
                                    // 重新获取评论
                                    loadData();
                                    CommentResult commentResult = new CommentResult();
                                    commentResult.setType(type);
                                    commentResult.setCommentCount(total);
                                    EventBus.getDefault().post(commentResult);
                                    //删除已发评论图片
                                    if (!TextUtils.isEmpty(imageUrls)) {
                                        if (imageUrls.indexOf(";") != -1) {
                                            String[] imageUrlsArray = imageUrls.split(";");
                                            for (int i = 0; i < imageUrlsArray.length; i++) {
                                                onPhotoDelete(0);
                                            }
                                        } else {
                                            onPhotoDelete(0);
                                        }
                                    }
                                    if (AccountUtils.isLogin()) {
                                        if (!cn.com.syrerel.choice.utils.TextUtils.isEmpty(replyFloor)) {
                                            UploadTaskUtils.uploadPublishCommentTask(ArticleCommentActivity.this, "");
                                            replyFloor = "";
                                        } else {
                                            UploadTaskUtils.uploadPublishCommentTask(ArticleCommentActivity.this, "");
                                        }
                                    } else {
                                        if (!cn.com.syrerel.choice.utils.TextUtils.isEmpty(replyFloor)) {
                                            ToastUtils.showShort(ArticleCommentActivity.this, "");
                                            replyFloor = "";
                                        } else {
                                            ToastUtils.showShort(ArticleCommentActivity.this, "");
                                        }
                                    }


                                }
                            }
                            // Clears both inputs a second time through the main-thread handler.
                            if (jsonObj.optInt("resultCode") == 1) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        ed_comment.setText("");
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

            @Override
            public void onException(Exception e) {
                if (mContext == null) {
                    return;
                }
                // Network failures go to the shared exception handler; no toast is shown here.
                ExceptionUtils.exceptionHandler(e);
            }
        };
        // Set before the request so a keyboard reopening during sending is closed at once.
        isFromSend = true;
        HttpManager.getInstance().asyncRequest(Urls.SEND_COMMENT, httpResponseHandler, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", headerParams, textParams);
    }


    public static boolean isContainEmoji(char emoji) {
        // Linear scan; returns true on the first match in the emojis table.
        for (int i = 0; i < emojis.length; i++) {
            if (emoji == emojis[i])
                return true;
        }
        return false;
    }


    @Override
    protected void onResume() {
        // Attaches the keyboard listener only when none is set, closes the keyboard and resets
        // isShow so the next opening runs the login checks again.
        super.onResume();
        llayout_bg.setVisibility(View.GONE);
        // 日志统计
        Mofang.onResume(this, "");
        Mofang.onExtEvent(mContext, 4077, "page", "", 0, null, "", "");
        CountUtils.incCounterAsyn(2417, "", Count.DEVIEC_ID);
        if (rel_input.getOnKeyBoardChangeListener() == null) {
            rel_input.setOnkeyboardStateListener(onKeyBoardChangeListener);
        }
        SoftInputUtils.closedSoftInput(this);
        isShow = false;
    }

    @Override
    protected void onPause() {
        // Detaching the listener keeps keyboard changes while paused from running the login or
        // binding flow.
        super.onPause();
        Mofang.onPause(this);
        SoftInputUtils.closedSoftInput(this);
        rel_input.setOnkeyboardStateListener(null);
    }

    @Override
    public void onPhotoDelete(final int position) {
        mSelectedImages.remove(position);
        if (uploadImages != null && uploadImages.size() > 0) {
            uploadImages.remove(position);
        }
        limit = mSelectedImages.size();
        if (limit > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gv_photo.getLayoutParams();
            params.width = DisplayUtils.convertDIP2PX(ArticleCommentActivity.this, limit * 87);//重新计算gridview的宽度(一个图片占用87DP)
            gv_photo.setNumColumns(limit);//设置列数量=图片数量
            gv_photo.setLayoutParams(params);
        }
        getNeedLoadImages();
        adapter.replaceAll(uploadImages);
        showSelectedImagesVisible();
    }

    @Override
    public void onSingleUpload(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (uploadService == null) {
            uploadService = new UploadService();
        }
        ArrayList<String> reList = new ArrayList<String>();
        reList.add(path);
        uploadService.uploadPhotoToUpc(this, reList, uploadListener);
    }

    @Override
    public void onCancel() {
        if (isOriginalKeyboardShowing) {
            SoftInputUtils.openSoftInputImmediately(this);
        }
    }
}
