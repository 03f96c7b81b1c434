/*
 * Shows a chat-style thread of assistant messages, lets the user send text or one picked image,
 * and tells the server the messages were read. init shows a progress dialog, fires the read
 * request and loads the first page; each later pull-to-refresh loads the next page. Every loaded
 * page goes in front of the shared assistantMsgs list that the adapter renders, and a local
 * welcome entry is kept at index 0 once the last page is reached or when nothing could be loaded.
 * Sending posts to the server and, on status 0, appends a local copy at the end. Images go from
 * the album picker through onActivityResult, uploadImage and uploadListener into
 * sendCommentMessage with msgType 2.
 */
package cn.com.syrerel.choice.module.infocenter.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.SoftInputUtils;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.common.ProgressDialog;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.model.AssistantMsgList;
import cn.com.syrerel.choice.model.MessageEvent;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.interaction.avatar.PhotoPopupWindowUtils;
import cn.com.syrerel.choice.module.interaction.avatar.SystemAlbumListActivity;
import cn.com.syrerel.choice.module.interaction.avatar.service.AsyncUploadTask;
import cn.com.syrerel.choice.module.interaction.avatar.service.UploadListener;
import cn.com.syrerel.choice.module.interaction.avatar.service.UploadService;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.EmojiUtils;
import cn.com.syrerel.choice.utils.GetPageTotalUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.widget.InputMethodLayout;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceAssistantActivity extends BaseActivity implements View.OnClickListener, PullToRefreshListView.PullAndRefreshListViewListener {
    private InputMethodLayout rlayout_root;
    private LinearLayout llayout_bg;
    private TextView tv_title;
    private ImageView iv_back;
    private PullToRefreshListView plv_content;
    private FrameLayout app_netWorkError;
    private FrameLayout app_noDatas;
    /**
     * Page to request next; after each successful load it is replaced by the page number in the
     * reply and then advanced, so repeated pull-to-refresh walks through the pages.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private ProgressDialog progressDialog;
    /**
     * Backing list shared with the adapter; fetched pages are put in front of existing entries and
     * sent messages are added at the end.
     */
    private List<AssistantMsgList.AssistantMsg> assistantMsgs = new ArrayList<>();
    private ChoiceAssistantAdapter adapter;
    private int total;
    /**
     * Derived from total and pageSize by GetPageTotalUtils; compared with pageNo to decide when
     * the welcome entry belongs at the top.
     */
    private int pageTotal;
    /**
     * Time of the last accepted send tap, used for the two-second guard in onClick.
     */
    private long clickTime;
    /**
     * True while the local welcome entry sits at index 0; it stops duplicate inserts and tells the
     * removal code that index 0 is the placeholder.
     */
    private boolean hadAddDefaultAssistantMsg = false;
    /**
     * Set when the welcome entry was added because nothing could be loaded, so the next load with
     * network removes it before fetching.
     */
    private boolean isFromNoData;
    private TextView tv_divider;
    private LinearLayout llayout_commentBar;
    private ImageView iv_addPhoto;
    private EditText et_content;
    private String content;
    /**
     * Cursor range captured in afterTextChanged; the over-limit branch deletes from one before
     * startSelection up to endSelection.
     */
    private int startSelection;
    private int endSelection;
    /**
     * Weighted length of the input: codes 32 to 126 count 1, every other char counts 2.
     */
    private double commentContentLength;
    /**
     * Keeps the length-limit toast to once per run of over-limit edits; cleared as soon as the
     * text is back within the limit.
     */
    private boolean isShowTitleToast;
    private TextView tv_send;
    private String preTmp;
    /**
     * Reset in beforeTextChanged, so the emoji toast shows at most once per edit.
     */
    private boolean isShowEmojiToast;

    @Override
    protected void getBundleData(Intent bundle) {

    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_choice_assistant);
    }

    @Override
    protected void findViewById() {
        // The root is an InputMethodLayout so it can report keyboard open and close to the
        // listener registered in setListener.
        rlayout_root = (InputMethodLayout) findViewById(R.id.rlayout_root);
        llayout_bg = (LinearLayout) findViewById(R.id.llayout_bg);
        tv_title = (TextView) findViewById(R.id.tv_normal_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        plv_content = (PullToRefreshListView) findViewById(R.id.plv_content);
        app_netWorkError = (FrameLayout) findViewById(R.id.app_empty_exception_fl);
        app_noDatas = (FrameLayout) findViewById(R.id.app_empty_nodatas_one_fl);
        tv_divider = (TextView) findViewById(R.id.tv_divider);
        llayout_commentBar = (LinearLayout) findViewById(R.id.llayout_commentBar);
        iv_addPhoto = (ImageView) findViewById(R.id.iv_addPhoto);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_send = (TextView) findViewById(R.id.tv_send);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        app_netWorkError.setOnClickListener(this);
        plv_content.setPullAndRefreshListViewListener(this);
        iv_addPhoto.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        et_content.addTextChangedListener(getTextWatcher());
        // 监听软键盘打开和隐藏
        rlayout_root.setOnkeyboardStateListener(new InputMethodLayout.onKeyBoardChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                // While the keyboard is open, llayout_bg is visible and acts as a touch overlay
                // for dismissing it.
                switch (state) {
                    // 软键盘打开
                    case -3:
                        llayout_bg.setVisibility(View.VISIBLE);
                        break;
                    // 软键盘关闭
                    case -2:
                        llayout_bg.setVisibility(View.GONE);
                        break;
                }
            }
        });
        // Touching the overlay hides it and closes the keyboard; returning false leaves the event
        // unconsumed by this listener.
        llayout_bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                llayout_bg.setVisibility(View.GONE);
                SoftInputUtils.closedSoftInput(ChoiceAssistantActivity.this);
                return false;
            }
        });
    }

    @Override
    protected void init() {
        tv_title.setText("悦选小助手");
        // Load-more stays off; paging only happens through pull-to-refresh, and onLoadMore is
        // empty.
        plv_content.setPullLoadEnable(false);
        plv_content.getmFooterView().setText("正在努力加载中....");
        adapter = new ChoiceAssistantAdapter(this, assistantMsgs);
        plv_content.setAdapter(adapter);
        progressDialog = new ProgressDialog(this);
        // The dialog is dismissed by loadData when the load succeeds or fails, or when it finds no
        // network and the list is empty.
        progressDialog.show();
        // Both requests start at once; neither waits for the other.
        readMessage();
        loadData();
    }

    /**
     * Posts the read request with the session cookie when one is available; on success it
     * broadcasts a MessageEvent on EventBus for other screens, and failures are ignored.
     */
    private void readMessage() {
        HttpManager.RequestCallBack callBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse response) {
                EventBus.getDefault().post(new MessageEvent(true, true));
            }

            @Override
            public void onException(Exception exception) {

            }
        };
        Map<String, String> header = new HashMap<>();
        if (AccountUtils.isLogin()) {
            Account account = AccountUtils.getLoginAccount();
            // The cookie header is added only for a logged-in account with a non-empty session id;
            // otherwise the request goes out with an empty header map.
            if (!TextUtils.isEmpty(account.getSessionId())) {
                header.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());
            }
        }
        HttpManager.getInstance().asyncRequest(Urls.READ_MESSAGE, callBack,
                HttpManager.RequestType.FORCE_NETWORK,
                HttpManager.RequestMode.POST, "", header, null);
    }

    /**
     * Inserts the welcome entry at index 0 only if none is present; the flag is cleared by the
     * code that removes it, which lets it be added again later.
     */
    public void addDefaultAssistantMsg() {
        if (!hadAddDefaultAssistantMsg) {
            AssistantMsgList.AssistantMsg defaultAssistantMsg = new AssistantMsgList.AssistantMsg();
            // Type 1 marks an entry on the assistant side; sent messages use type 2.
            defaultAssistantMsg.setType(1);
            defaultAssistantMsg.setMsgType(1);
            defaultAssistantMsg.setMessage("欢迎来到悦选");
            assistantMsgs.add(0, defaultAssistantMsg);
            hadAddDefaultAssistantMsg = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_send:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.showShort(this, "网络异常，请检查网络设置");
                } else {
                    String commentContent = et_content.getText().toString().trim();
                    // Taps within 2000 ms of the last accepted one are dropped, and only accepted
                    // taps update clickTime. For example, accepted at 10.0 s, a tap at 11.5 s is
                    // ignored and one at 12.1 s is sent.
                    if (System.currentTimeMillis() - clickTime > 2 * 1000) {
                        clickTime = System.currentTimeMillis();
                        // Sends the trimmed text as msgType 1 with an empty image URL.
                        sendCommentMessage(1, commentContent, "");
                        SoftInputUtils.closedSoftInput(this);
                    }
                }
                break;
            case R.id.iv_addPhoto:
                Bundle bundle = new Bundle();
                // The picker is limited to one image, and onActivityResult uses only the first
                // result.
                bundle.putInt("limit", 1);
                bundle.putBoolean("isFromNews", true);//悦选小助手进入的相册页
                // Request code 501; the result comes back through onActivityResult, which passes
                // every result to PhotoPopupWindowUtils.
                IntentUtils.startActivityForResult(this, SystemAlbumListActivity.class, bundle, 501);
                break;
        }
    }

    @NonNull
    private TextWatcher getTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                preTmp = charSequence.toString();
                isShowEmojiToast = false;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When emoji are present, nothing else in this method runs: no length count, no
                // trimming and no change to the send button.
                if (EmojiUtils.isContainsEmoji(editable)) {
                    if (!isShowEmojiToast) {
                        ToastUtils.showShort(ChoiceAssistantActivity.this, "不支持emoji表情");
                        isShowEmojiToast = true;
                    }
                } else {
                    content = editable.toString();
                    startSelection = et_content.getSelectionStart();
                    endSelection = et_content.getSelectionEnd();
                    // 可见ASCII字符计1，其余计2
                    double len = 0;
                    for (int i = 0; i < content.length(); i++) {
                        int tmp = content.charAt(i);
                        // Character codes 32 to 126 count as 1, including a space (32) and '!'
                        // (33). For example, "ab中" gives 1 + 1 + 2 = 4 units.
                        if (tmp >= 32 && tmp < 127) {
                            len += 1;
                        } else {
                            len += 2;
                        }
                    }
                    commentContentLength = len;
                    // The limit is 300 units, that is 150 double-width chars. For example, 299
                    // units plus one Chinese char gives 301, which is over the limit and triggers
                    // the trim.
                    if (commentContentLength > 150 * 2 + 0.00) {
                        if (!isShowTitleToast) {
                            ToastUtils.showShort(ChoiceAssistantActivity.this, "最多150个字");
                            isShowTitleToast = true;
                        }
                        commentContentLength = 150 * 2 + 0.00;
                        // With no selection this removes the char just before the cursor, which is
                        // the one just typed. Both the delete and setText notify this watcher
                        // again, and the inner run reassigns content to the shorter text, so
                        // setSelection below puts the cursor at its end.
                        editable.delete(startSelection - 1, endSelection);
                        et_content.setText(editable);
                        et_content.setSelection(content.length());
                    } else {
                        isShowTitleToast = false;
                    }
                    // Send is enabled only when the text has something other than whitespace.
                    if (editable == null || editable.toString().trim().equals("")) {
                        tv_send.setEnabled(false);
                    } else {
                        tv_send.setEnabled(true);
                    }
                }
            }
        };
    }

    /**
     * A new UploadService is created for each upload in uploadImage.
     */
    private UploadService uploadService;
    /**
     * Only single-image success and failure are acted on. A success sends the uploaded image's
     * HTTP path as a msgType 2 message with empty text.
     */
    private UploadListener uploadListener = new UploadListener() {

        @Override
        public void onSingleSuccess(AsyncUploadTask.PathCollect pathCollect) {
            String imageUrl = pathCollect.getHttpPath();
            ChoiceAssistantActivity.this.sendCommentMessage(2, "", imageUrl);
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onFail(int failType) {
            // Each known failure code shows its own toast; any other code shows nothing.
            switch (failType) {
                case 18:
                    ToastUtils.show(ChoiceAssistantActivity.this, "权限异常", Toast.LENGTH_SHORT);
                    break;
                case 9:
                    ToastUtils.show(ChoiceAssistantActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
                    break;
                case 8:
                    ToastUtils.show(ChoiceAssistantActivity.this, "未登录", Toast.LENGTH_SHORT);
                    break;
                case 17:
                    ToastUtils.show(ChoiceAssistantActivity.this, "图片发送失败，请重新发送", Toast.LENGTH_SHORT);
                    break;
            }
        }

        @Override
        public void onSingleStart(String imagePath) {
        }

        @Override
        public void onStart(ArrayList<String> pahtList) {
        }

        @Override
        public void onSingleProgress(String imagePath, int progress) {
        }

        @Override
        public void onPermissionError(int code, String desc) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PhotoPopupWindowUtils.onActivityResult(requestCode, resultCode, data,
                new PhotoPopupWindowUtils.SelectedImagesListener() {
                    @Override
                    public void onSelectedImages(ArrayList<String> selectedImages) {
                        // Only the first selected path is uploaded, and null, empty lists or empty
                        // paths are skipped.
                        if (selectedImages != null && selectedImages.size() > 0) {
                            String imageUrl = selectedImages.get(0);
                            if (!TextUtils.isEmpty(imageUrl)) {
                                uploadImage(imageUrl);
                            }
                        }
                    }
                });
    }

    private void uploadImage(String imageUrl) {
        uploadService = new UploadService();
        ArrayList<String> needUploadImages = new ArrayList<>();
        needUploadImages.add(imageUrl);
        uploadService.uploadPhotoToUpc(ChoiceAssistantActivity.this, needUploadImages, uploadListener);
    }

    /**
     * msgType 1 carries text with an empty image URL, and msgType 2 carries an image URL with
     * empty text; the same values are copied into the local entry on success.
     */
    private void sendCommentMessage(final int msgType, final String message, final String imageUrls) {
        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse response) {
                // A null or empty response body produces no feedback at all.
                if (response != null && !android.text.TextUtils.isEmpty(response.getResponse())) {
                    try {
                        JSONObject result = new JSONObject(response.getResponse());
                        int status = result.optInt("status");
                        String msg = result.optString("msg");
                        // On status 0 the input box is cleared only for text sends. The local copy
                        // is stamped with the device clock, added at the end and scrolled into
                        // view; any other status shows the server's msg.
                        if (status == 0) {//0成功
                            if (msgType == 1) {
                                et_content.setText("");
                            }
                            AssistantMsgList.AssistantMsg assistantMsg = new AssistantMsgList.AssistantMsg();
                            assistantMsg.setImageUrl(imageUrls);
                            assistantMsg.setMsgType(msgType);
                            assistantMsg.setMessage(message);
                            assistantMsg.setType(2);
                            assistantMsg.setTime(System.currentTimeMillis());
                            assistantMsgs.add(assistantMsg);
                            adapter.setAssistantMsgs(assistantMsgs);
                            plv_content.setSelection(assistantMsgs.size());
                        } else {
                            ToastUtils.show(ChoiceAssistantActivity.this, msg, Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.show(ChoiceAssistantActivity.this, "服务器异常", Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onException(Exception exception) {
                // A failed request is reported as a server error when the network is up, and as a
                // network error otherwise.
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    ToastUtils.show(ChoiceAssistantActivity.this, "服务器异常", Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.show(ChoiceAssistantActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
                }
            }
        };
        Map<String, String> headersMap = new HashMap<>();
        // Without a login the login screen is opened, but the request below is still sent, without
        // a cookie.
        if (AccountUtils.isLogin()) {
            String sessionId = AccountUtils.getLoginAccount().getSessionId();
            headersMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
        } else {
            IntentUtils.startActivity(this, LoginActivity.class);
        }
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("msgType", String.valueOf(msgType));
        bodyMap.put("message", message);
        bodyMap.put("imageURL", imageUrls);
        HttpManager.getInstance().asyncRequest(Urls.SEND_MESSAGE, requestCallBack,
                HttpManager.RequestType.FORCE_NETWORK,
                HttpManager.RequestMode.POST, "", headersMap, bodyMap);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override //不用
    public void onLoadMore() {

    }

    /**
     * Loads the page in pageNo. Offline, it only shows the welcome entry if the list is empty;
     * online, it fetches the page and merges it in front of the held messages.
     */
    private void loadData() {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showShort(this, "网络异常，请检查网络设置");
            // When the list already has entries, going offline leaves them as they are and only
            // stops the refresh.
            if (assistantMsgs.size() == 0) {
                addDefaultAssistantMsg();
                isFromNoData = true;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            plv_content.stopRefresh(true);
        } else {
            // Back online after a welcome-only state: the placeholder is removed first so it does
            // not end up under real messages.
            if (isFromNoData && hadAddDefaultAssistantMsg && assistantMsgs.size() > 0) {
                hadAddDefaultAssistantMsg = false;
                isFromNoData = false;
                assistantMsgs.remove(0);
            }
            Map<String, String> bodyMap = new HashMap<>();
            String sessionId = AccountUtils.getLoginAccount().getSessionId();
            bodyMap.put("pageNo", "" + pageNo);
            bodyMap.put("pageSize", String.valueOf(pageSize));
            Map<String, String> headers = new HashMap<>();
            headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
            HttpJsonToData.getT(Urls.INTERACTION_MESSAGE_LIST, AssistantMsgList.class,
                    HttpManager.RequestType.FORCE_NETWORK, "", headers, bodyMap,
                    new HttpJsonToData.HttpCallBack<AssistantMsgList>() {
                        @Override
                        public void onSuccess(AssistantMsgList assistantMsgList) {
                            super.onSuccess(assistantMsgList);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            total = assistantMsgList.getTotal();
                            // pageNo follows the server's reported page, not the requested one.
                            pageNo = assistantMsgList.getPageNo();
                            pageTotal = GetPageTotalUtils.getPageTotal(total, pageSize);
                            List<AssistantMsgList.AssistantMsg> data = assistantMsgList.getData();
                            if (data != null && data.size() > 0) {
                                setViewTabVisible(View.GONE, View.GONE, View.VISIBLE);
                                // On the last page, a welcome entry at index 0 is removed before
                                // the merge so the check below can put it back at the very top.
                                if (hadAddDefaultAssistantMsg && pageNo == pageTotal) {
                                    assistantMsgs.remove(0);
                                    hadAddDefaultAssistantMsg = false;
                                }
                                // Puts the fetched page in front: held [C, D] and fetched [A, B]
                                // give [A, B, C, D].
                                data.addAll(assistantMsgs);
                                assistantMsgs.clear();
                                assistantMsgs.addAll(data);
                            } else {
                                setViewTabVisible(View.GONE, View.GONE, View.VISIBLE);
                            }
                            // The welcome entry is re-added when the last page has been merged, or
                            // when the first page reports no pages at all (total 0).
                            if ((!hadAddDefaultAssistantMsg && pageNo == pageTotal) || (pageNo == 1 && pageTotal == 0)) {

                                addDefaultAssistantMsg();
                            }
                            adapter.setAssistantMsgs(assistantMsgs);
                            // Only the first page scrolls to the bottom; older pages are added
                            // without moving the view.
                            if (pageNo == 1) {
                                plv_content.setSelection(assistantMsgs.size());
                            }
                            // With pageTotal 3, a reply for page 3 sets pageNo to 4. Past the last
                            // page, pageNo stops advancing.
                            if (pageNo <= pageTotal) {
                                pageNo++;
                            }
                            plv_content.stopRefresh(true);
                        }

                        @Override
                        public void onFailure(String content) {
                            super.onFailure(content);
                            plv_content.stopRefresh(true);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (assistantMsgs != null && assistantMsgs.size() > 0) {
                                setViewTabVisible(View.GONE, View.GONE, View.VISIBLE);
                            } else {
                                setViewTabVisible(View.GONE, View.GONE, View.VISIBLE);
                                isFromNoData = true;
                            }
                            addDefaultAssistantMsg();
                            adapter.setAssistantMsgs(assistantMsgs);
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            super.onFailure(error);
                            plv_content.stopRefresh(true);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (assistantMsgs != null && assistantMsgs.size() > 0) {
                                setViewTabVisible(View.GONE, View.GONE, View.VISIBLE);
                            } else {
                                setViewTabVisible(View.GONE, View.GONE, View.VISIBLE);
                                isFromNoData = true;
                            }
                            addDefaultAssistantMsg();
                            adapter.setAssistantMsgs(assistantMsgs);
                        }
                    });
        }
    }

    /**
     * Applies the three View visibility constants to the error view, the no-data view and the
     * list, in that order.
     */
    private void setViewTabVisible(int isNetWorkErrorVisible, int isNoDataVisible, int isContentVisible) {
        app_netWorkError.setVisibility(isNetWorkErrorVisible);
        app_noDatas.setVisibility(isNoDataVisible);
        plv_content.setVisibility(isContentVisible);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking for this screen, paired with the pause call in onPause.
        Mofang.onResume(this, "消息对话页");
        Mofang.onExtEvent(this, 5733, "page", Urls.INTERACTION_MESSAGE_LIST, 0, null, "", "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

}
