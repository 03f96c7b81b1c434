/*
 * Shows the results of a search as a header of up to three matching author rows above a paged list
 * of articles, with a search box for new queries. A query comes from the intent extra or the box
 * and goes through search. search records it in a comma-joined history kept in preferences, then
 * calls loadData and requestData. The async callback of requestData fills mediaModels and
 * articles, then refreshes the header and the adapter. Pages are requested by pageNo and pageSise,
 * and the total the server reports limits how far load-more goes. When a query finds no authors
 * and no articles, a second request fetches hot words, shown as tappable chips that start a new
 * search.
 */
package cn.com.syrerel.choice.module.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.PreferencesUtils;
import cn.com.pc.framwork.utils.app.SoftInputUtils;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.model.FindResultModel;
import cn.com.syrerel.choice.model.HotWords;
import cn.com.syrerel.choice.model.Json4Object;
import cn.com.syrerel.choice.module.choice.ArticleActivity;
import cn.com.syrerel.choice.module.infocenter.media.MediaPersonActivity;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.utils.EmojiUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.widget.cropphoto.CircularImage;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

import com.google.android.flexbox.FlexboxLayout;
import com.imofan.android.basic.Mofang;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchArticleOrAuthorsResultActivity extends BaseActivity{
    private static final String TAG = "SearchArticleOrAuthorsResultActivity";
    private Context mContext;
    private LayoutInflater inflater;
    private EditText et_find;
    private ImageView iv_clear;
    private RelativeLayout re_clear;
    private TextView tv_cancel;
    private PullToRefreshListView plv_article;
    private LinearLayout ll_result_null;
    private MaxLengthWatcher maxLengthWatcher;
    private int etFindLength = 0;
    private int pageCounter;
    private int lastPageNo;
    /**
     * Authors from the latest first-page response. Each new search clears and refills it,
     * load-more never touches it, and only indexes 0 to 2 are read, for the header rows and their
     * clicks.
     */
    private ArrayList<FindResultModel.MediaModel> mediaModels = new ArrayList<FindResultModel.MediaModel>();
    /**
     * Backs the adapter. A new search replaces it and load-more appends to it. Its size compared
     * with totalSize decides when loading stops, and item clicks map list positions into it.
     */
    private ArrayList<FindResultModel.ArticleList> articles = new ArrayList<FindResultModel.ArticleList>();
    private FindResultModel findResultModel;
    private MediaListAdapter mediaAdapter;
    /**
     * Query sent as findText. The retry overlay, the see-more screen and the history all read it.
     */
    private String searchText = "";
    /**
     * Set by each search response. onResume reads it to report whether the result or the no-result
     * page is showing.
     */
    private boolean isHaveResult = false;
    /**
     * True only until the first onResume finishes, so the first resume reports nothing and the
     * search response does the reporting instead.
     */
    private boolean isOne = true;
    String url = "";
    /**
     * 1-based page to request. It is reset to 1 for a new search, incremented before a load-more
     * request and decremented again if that request fails.
     */
    private int pageNo= 1;
    /**
     * Sent as pageSize and also used as a threshold: a first page whose total is at most 10 turns
     * load-more off.
     */
    private int pageSise= 10;
    /**
     * Total article count from the latest first-page response. loadData compares articles.size()
     * with it.
     */
    private int totalSize;
    private boolean isLoadMore;
    private FrameLayout app_empty_exception_fl;
    private LinearLayout ll_media_three, ll_media, ll_media_layout_tip;
    private RelativeLayout re_see_more, re_media1, re_media2, re_media3;
    private CircularImage iv_media_photo1, iv_media_photo2, iv_media_photo3;
    private TextView tv_media_name1, tv_media_name2, tv_media_name3, tv_article_count1, tv_article_count2, tv_article_count3,
            tv_intro1, tv_intro2, tv_intro3, tv_media_tip, tv_article_tip;
    private View re_media1_line, re_media2_line;
    private View mTopView;
    private LinearLayout ll_notdata_layout;
    private ScrollView sv_container_hot;
    private FlexboxLayout fblayout_hot_find;
    private HotWords hotWordses;
    String urlHotWords = "";
    /**
     * Request code for the see-more screen, paired with BACK_BACK_RESPONSE in onActivityResult.
     */
    public static final int BACK_BACK_REQUEST = 0x6d;
    public static final int BACK_BACK_RESPONSE = 0x6e;
    /**
     * Search history, oldest first, capped at 10 entries by addHistoryFlew. It stays null until
     * getHostory finds a stored value or the first search creates it.
     */
    private List<String> hostoryOlds;
    /**
     * Weighted length of the box text, computed in afterTextChanged. Printable ASCII counts as 1
     * and any other character as 2.
     */
    private double commentContentLength;
    private String content;
    private boolean isShowEmojiToast;
    private int startSelection;
    private int endSelection;
    /**
     * Keeps the over-length toast to one per overflow. It is cleared once the text is back within
     * the limit.
     */
    private boolean isShowTitleToast;
    private String preTmp;
    private long clickTime;

    @Override
    protected void getBundleData(Intent data) {
        // May be null when the extra is missing. init replaces it with the trimmed box text before
        // the first search.
        searchText = data.getStringExtra("searchText");
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.find_result_layout);
    }

    @Override
    protected void findViewById() {
        mContext = this;
        // The header is inflated on its own and added to the list below, so the author rows scroll
        // together with the articles.
        mTopView = View.inflate(mContext, R.layout.search_result_top, null);
        app_empty_exception_fl = (FrameLayout) findViewById(R.id.app_empty_exception_fl);
        re_see_more = (RelativeLayout) mTopView.findViewById(R.id.re_see_more);
        ll_media_three = (LinearLayout) mTopView.findViewById(R.id.ll_media_three);
        ll_media = (LinearLayout) mTopView.findViewById(R.id.ll_media);
        ll_media_layout_tip = (LinearLayout) mTopView.findViewById(R.id.ll_media_layout_tip);

        re_media1 = (RelativeLayout) mTopView.findViewById(R.id.re_media1);
        re_media2 = (RelativeLayout) mTopView.findViewById(R.id.re_media2);
        re_media3 = (RelativeLayout) mTopView.findViewById(R.id.re_media3);

        iv_media_photo1 = (CircularImage) mTopView.findViewById(R.id.iv_media_photo1);
        iv_media_photo2 = (CircularImage) mTopView.findViewById(R.id.iv_media_photo2);
        iv_media_photo3 = (CircularImage) mTopView.findViewById(R.id.iv_media_photo3);

        tv_media_name1 = (TextView) mTopView.findViewById(R.id.tv_media_name2);
        tv_media_name2 = (TextView) mTopView.findViewById(R.id.tv_media_name3);
        tv_media_name3 = (TextView) mTopView.findViewById(R.id.tv_media_name1);

        tv_article_count1 = (TextView) mTopView.findViewById(R.id.tv_article_count1);
        tv_article_count2 = (TextView) mTopView.findViewById(R.id.tv_article_count2);
        tv_article_count3 = (TextView) mTopView.findViewById(R.id.tv_article_count3);

        tv_intro1 = (TextView) mTopView.findViewById(R.id.tv_intro1);
        tv_intro2 = (TextView) mTopView.findViewById(R.id.tv_intro2);
        tv_intro3 = (TextView) mTopView.findViewById(R.id.tv_intro3);

        re_media1_line = mTopView.findViewById(R.id.re_media1_line);
        re_media2_line = mTopView.findViewById(R.id.re_media2_line);

        tv_media_tip = (TextView) mTopView.findViewById(R.id.tv_media_tip);
        tv_article_tip = (TextView) mTopView.findViewById(R.id.tv_article_tip);
        ll_result_null = (LinearLayout) findViewById(R.id.ll_result_null);

        plv_article = (PullToRefreshListView) findViewById(R.id.plv_article);
        et_find = (EditText) findViewById(R.id.et_find);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        re_clear = (RelativeLayout) findViewById(R.id.re_clear);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        // Added here, before requestData sets any adapter on the list.
        plv_article.addHeaderView(mTopView);

        ll_notdata_layout = (LinearLayout) findViewById(R.id.ll_notdata_layout);
        sv_container_hot = (ScrollView) findViewById(R.id.sv_container_hot);
        fblayout_hot_find = (FlexboxLayout) findViewById(R.id.fblayout_hot_find);
        fblayout_hot_find.setFlexDirection(0);
        fblayout_hot_find.setFlexWrap(1);
    }

    @Override
    protected void setListener() {

        // The error overlay doubles as a retry button. Tapping it reruns the search with the
        // current box text.
        app_empty_exception_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText = et_find.getText().toString().trim();
                search(searchText);
            }
        });

        // Started for a result so that onActivityResult can close this screen too when the
        // see-more screen returns BACK_BACK_RESPONSE.
        re_see_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("defaultText", searchText);
                IntentUtils.startActivityForResult(SearchArticleOrAuthorsResultActivity.this, SearchSeeMoreMediaActivity.class, bundle, BACK_BACK_REQUEST);
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_find.addTextChangedListener(getTextWatcher());
        re_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the box fires the text watcher, which hides the clear icon because the
                // length drops to 0.
                et_find.setText("");
                SoftInputUtils.openSoftInput(mActivity);
            }
        });
        et_find.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean flag = false;
                // Handles both the keyboard's search action and the Enter key. For IME actions the
                // event can be null, and that case is treated as a key release.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Only the release searches, so a hardware Enter's down and up events produce
                    // one search. Returning true consumes both. A blank box only hides the
                    // keyboard.
                    switch (event == null ? KeyEvent.ACTION_UP : event.getAction()) {
                        case KeyEvent.ACTION_UP:
                            if (et_find.getText().toString().trim().length() > 0) {
                                searchText = et_find.getText().toString().trim();
                                search(searchText);
                            }
                            hideSoftInput();
                            break;
                    }
                    flag = true;
                }

                return flag;
            }
        });

        // Pull-to-refresh is turned off in init, so onRefresh does nothing. Load-more fetches the
        // next page through loadData(true).
        plv_article.setPullAndRefreshListViewListener(new PullToRefreshListView.PullAndRefreshListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadData(true);
            }
        });
        plv_article.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle bundle = new Bundle();
                // List positions below 3 are skipped. Position 3 maps to articles index 0,
                // position 5 to index 2.
                int articleIndex = i-3;
                if(articleIndex >= 0){
                    int articleID = articles.get(articleIndex).getArticleID();
                    bundle.putInt("articleID", articleID);
                    IntentUtils.startActivity(mActivity, ArticleActivity.class, bundle);
                }
            }
        });
    }

    @NonNull
    private TextWatcher getTextWatcher() {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The emoji flag is reset before every edit, so each later edit that still
                // contains an emoji can show the toast again.
                preTmp = s.toString();
                isShowEmojiToast = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                etFindLength = s.length();
                if (etFindLength > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(View.GONE);
                }

                // When isContainsEmoji reports true, the length check is skipped entirely and the
                // text is left as typed.
                if (EmojiUtils.isContainsEmoji(s)) {
                    if (!isShowEmojiToast) {
                        ToastUtils.showShort(SearchArticleOrAuthorsResultActivity.this, "不支持emoji表情");
                        isShowEmojiToast = true;
                    }

                } else {
                    content = s.toString();
                    // The cursor is captured before measuring because the trim below deletes
                    // relative to it.
                    startSelection = et_find.getSelectionStart();
                    endSelection = et_find.getSelectionEnd();
                    commentContentLength = 0;
                    for (int i = 0; i < content.length(); i++) {
                        int asciiCode = content.charAt(i);
                        if (asciiCode >= 32 && asciiCode < 127) {
                            commentContentLength += 1;
                        } else {    //中文
                            commentContentLength += 2;
                        }
                    }

                    // The length limit counts characters with codes 32 to 126, including space and
                    // '!', as 1 unit and every other character as 2 units, so 40 units allow 20
                    // double-width characters, as the toast says. For example, "abc中" counts
                    // 1+1+1+2 = 5.
                    if (commentContentLength > 40) {
                        // The edits below run this watcher again synchronously. The flag stops the
                        // nested runs from toasting a second time.
                        if (!isShowTitleToast) {
                            ToastUtils.showShort(SearchArticleOrAuthorsResultActivity.this, "搜索字数不得超过20个字");
                            isShowTitleToast = true;
                        }
                        commentContentLength = 40;

                        // A cursor at the start, or absent (-1), would give a negative delete
                        // start. In that case the range falls back to the end of the text, so the
                        // last character is removed.
                        if (startSelection <= 0) {
                            startSelection = s.length();
                            endSelection = s.length();
                        }
                        // Removes the selected range plus the character before it, which is the
                        // one just typed when the cursor follows it. Example: 21 Chinese
                        // characters weigh 42 units, the cursor is at 21, so [20,21) is deleted,
                        // leaving 40. If the text is still over 40, the nested watcher run
                        // triggered by the edit trims again.
                        s.delete(startSelection - 1, endSelection);
                        et_find.setText(s);
                        // The nested watcher runs have already reassigned content to the shortened
                        // text, so this moves the cursor to its end.
                        et_find.setSelection(content.length());
                    } else {
                        isShowTitleToast = false;
                    }
                }

            }
        };
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen when the see-more screen reports BACK_BACK_RESPONSE, so both screens
        // leave together.
        if (requestCode == BACK_BACK_REQUEST && resultCode == BACK_BACK_RESPONSE) {
            finish();
        }
    }
    /**
     * Records the query in the history, then requests page 1. The scroll to the top runs right
     * away, before the async response arrives.
     */
    private void search(String text){
        addHistoryFlew(text);
        loadData(false);
        plv_article.setSelection(0);
    }

    @Override
    protected void init() {
        mContext = this;
        inflater = LayoutInflater.from(mContext);
        et_find.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Only load-more is enabled. Pull-to-refresh stays off for the whole life of the screen.
        plv_article.setPullLoadEnable(true);
        plv_article.setPullRefreshEnable(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Setting the text runs the watcher, so a passed-in query over 40 units is trimmed before
        // it is searched.
        et_find.setText(searchText);
        // The history is loaded before the first search. That way addHistoryFlew appends to the
        // stored list instead of starting a new one and overwriting it.
        getHostory();
        if (!TextUtils.isEmpty(searchText)) {
            Editable editable = et_find.getText();
            Selection.setSelection(editable, searchText.length());
        }
        // Re-reads the box so the search uses the text after any trimming by the watcher, with
        // spaces trimmed.
        searchText = et_find.getText().toString().trim();
        search(searchText);
        UploadTaskUtils.uploadSearchTask(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
         // Later resumes, such as returning from an article, report again which page type the
         // latest search produced.
         if(!isOne){
            if(isHaveResult){
                Mofang.onExtEvent(mContext,5737, "page", "", 0, null, "", "");
                Mofang.onResume(this, "搜索有结果页");
            }else{
                Mofang.onExtEvent(mContext,5738, "page", "", 0, null, "", "");
                Mofang.onResume(this, "搜索无结果页");
            }
        }
         isOne =false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getHostory() {
        // Stored as one comma-separated string in the history_preference file under the key
        // history.
        String history = PreferencesUtils.getPreference(mContext,
                "history_preference", "history", "");
        if (!TextUtils.isEmpty(history)) {
            String[] s = history.split(",");
            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that
            // addHistoryFlew can remove from and add to. An empty stored value leaves hostoryOlds
            // as it was.
            List<String> historyArrays = Arrays.asList(s);
            hostoryOlds = new ArrayList<>();
            hostoryOlds.addAll(historyArrays);
        }
    }

    /**
     * Load-more stops without a request once all articles are held. Example: with a total of 25,
     * page 1 gives 10 items, page 2 gives 20 and page 3 gives 25. The next load-more sees 25 >=
     * 25, calls notMoreData and returns without changing pageNo.
     */
    private void loadData(boolean isLoadMore){
        this.isLoadMore = isLoadMore;
        if(!isLoadMore){
            pageNo = 1;
        }else{
            if(articles != null && articles.size() >= totalSize){
                plv_article.notMoreData();
                return;
            }
            pageNo++;
        }
        url = Urls.FIND_SEARCH_RESULT;
        requestData(url,isLoadMore);
    }

    private void requestData(String url, final boolean isLoadMore) {

        // Runs asynchronously. isLoadMore is captured per request, so a first-page response
        // replaces the lists and a load-more response appends.
        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse pcResponse) {
                // Any success response hides the error overlay, even one with an empty body. An
                // empty body changes nothing else.
                app_empty_exception_fl.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(pcResponse.getResponse())) {
                    try {
                        String result = pcResponse.getResponse();
                        JSONObject json4Object = new JSONObject(result);
                        findResultModel= Json4Object.fromJson(json4Object, FindResultModel.class);
                        if (findResultModel != null) {
                            if (!isLoadMore) {
                                // The adapter is created once, on the first successful first-page
                                // response, and reused for later searches.
                                if (mediaAdapter == null){
                                    mediaAdapter = new MediaListAdapter();
                                    plv_article.setAdapter(mediaAdapter);
                                }
                                mediaModels.clear();
                                if(findResultModel.getMedia() != null){
                                    mediaModels.addAll(findResultModel.getMedia());
                                }
                                //有自媒体或文章时隐藏空结果布局
                                if(findResultModel.getAuthorNum() != 0 || findResultModel.getTotal() != 0){
                                    // Only hides the empty-result layout here. The no-result case
                                    // is shown by the hot-words request further down.
                                    showOrHideNullLayout(false);
                                }
                                // The header reads mediaModels and findResultModel, so both are
                                // set before this call.
                                showMediaThreeLayout();

                                totalSize = findResultModel.getTotal();
                                articles.clear();
                                if(findResultModel.getArticleLists() != null){
                                    articles.addAll(findResultModel.getArticleLists());
                                }

                                // A total of at most 10 fits in the first page, for example 7, so
                                // load-more is turned off. A null article list takes the else
                                // branch and keeps load-more on.
                                if (findResultModel.getArticleLists() != null && findResultModel.getTotal()<=pageSise) {
                                    plv_article.stopLoadMore();
                                    plv_article.setPullLoadEnable(false);
                                    plv_article.notMoreData();
                                } else {
                                    plv_article.setPullLoadEnable(true);
                                }

                            } else {
                                ArrayList<FindResultModel.ArticleList> articleListsTmp = findResultModel.getArticleLists();
                                // An empty next page toasts and turns load-more off. Otherwise its
                                // articles are appended after the current ones.
                                if (articleListsTmp == null || articleListsTmp.size() == 0) {
                                    ToastUtils.show(mContext, "没有更多数据了", Toast.LENGTH_SHORT);
                                    plv_article.setPullLoadEnable(false);
                                } else {
                                    for (int i = 0; i < articleListsTmp.size(); i++) {
                                        articles.add(articleListsTmp.get(i));
                                    }
                                }
                                plv_article.stopLoadMore();
                            }
                        }
                        // Refreshes the list after either the first-page path or the load-more
                        // path.
                        if (mediaAdapter != null) {
                            mediaAdapter.notifyDataSetChanged();
                        }

                        // The search counts as having results when total + authorNum > 0.
                        // Otherwise hot words are requested and the no-result page is reported.
                        if (findResultModel != null
                                && findResultModel.getTotal() + findResultModel.getAuthorNum() > 0) {
                            isHaveResult = true;
                            Mofang.onExtEvent(mContext,5737, "page", "", 0, null, "", "");
                            Mofang.onResume((Activity) mContext, "搜索有结果页");
                            Mofang.onEvent(mContext, "搜索","搜索有结果");
                        }else{
                            loadDataHotWords(false);
                            isHaveResult = false;
                            Mofang.onExtEvent(mContext,5738, "page", "", 0, null, "", "");
                            Mofang.onResume((Activity) mContext, "搜索无结果页");
                            Mofang.onEvent(mContext, "搜索","搜索无结果");
                        }
                    } catch (JSONException | RuntimeException e) {
                        e.printStackTrace();
                        if (isLoadMore) {
                            pageNo--;
                        }
                        stopLoad(false);
                    }
                }
            }

            @Override
            public void onException(Exception e) {
                // The page increment is rolled back here as well, so a retry requests the page
                // that failed.
                if (isLoadMore) {
                    pageNo--;
                }
                stopLoad(false);
                if (mContext != null) {
                    app_empty_exception_fl.setBackgroundResource(R.color.white);
                    // The toast appears only when the network is unavailable. The overlay is shown
                    // in every failure case, and tapping it retries the search.
                    if (!NetworkUtils.isNetworkAvailable(mContext)) {
                        ToastUtils.showShort(mContext, "网络出错啦~请点击屏幕重试");
                    }
                    app_empty_exception_fl.setVisibility(View.VISIBLE);
                    if (isLoadMore) {
                        plv_article.stopLoadMore();
                    } else {
                        plv_article.stopRefresh(true);
                    }
                }
            }
        };

        Map<String, String> body = new HashMap<String, String>();
        body.put("pageNo", String.valueOf(pageNo));
        body.put("pageSize", pageSise+"");
        // Paging and the query travel in the URL. findText is URL-encoded, and FORCE_NETWORK asks
        // for a fresh network response.
        HttpManager.getInstance().asyncRequest(url + "?findText="+encodeQuery(searchText)+"&pageNo=" + pageNo + "&pageSize=" + pageSise,
                requestCallBack, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET, "", null, null);
    }

    /**
     * Ends both list indicators. The flag only affects the refresh state.
     */
    private void stopLoad(boolean isSuccess) {
        plv_article.stopRefresh(isSuccess);
        plv_article.stopLoadMore();
    }

    /**
     * Encodes the query as UTF-8 form data, so "a b" becomes "a+b". It falls back to the raw text
     * if the charset is reported unsupported.
     */
    private static String encodeQuery(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Provides one row per entry in articles. The header with the author rows is separate and sits
     * above these rows.
     */
    class MediaListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public Object getItem(int position) {
            return articles != null && articles.size() > 0 ? articles.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MediaViewHolder holder;
            // Rows are recycled: a new row is inflated only when none is offered, and its views
            // are cached in a holder kept as the row's tag.
            if (convertView == null) {
                holder = new MediaViewHolder();
                convertView = inflater.inflate(R.layout.search_result_article_item, null);
                holder.iv_article_photo = (ImageView) convertView.findViewById(R.id.iv_article_photo);
                holder.re_article_root = (RelativeLayout) convertView.findViewById(R.id.re_article_root);

                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
                holder.tv_pro_count = (TextView) convertView.findViewById(R.id.tv_pro_count);

                convertView.setTag(holder);
            } else {
                holder = (MediaViewHolder) convertView.getTag();
            }
            FindResultModel.ArticleList mediaModel = articles.get(position);
            // The image is loaded only when the article has a non-empty image URL. Picasso shows
            // the default picture while loading and on error.
            if(mediaModel != null && !TextUtils.isEmpty(mediaModel.getImageUrl())){
                Picasso.with(mContext).load(mediaModel.getImageUrl())
                        .placeholder(R.mipmap.iv_pic_default_small).error(R.mipmap.iv_pic_default_small).into(holder.iv_article_photo);
            }
            holder.tv_title.setText(mediaModel.getTitle());
            holder.tv_from.setText(mediaModel.getAuthorName());
            // Shows "N件单品" only when the product count is positive. Otherwise the label is hidden
            // and emptied, so a recycled row does not keep an old count.
            if(mediaModel.getProductNum()>0){
                holder.tv_pro_count.setVisibility(View.VISIBLE);
                holder.tv_pro_count.setText(mediaModel.getProductNum()+"件单品");
            }else{
                holder.tv_pro_count.setVisibility(View.GONE);
                holder.tv_pro_count.setText("");
            }

            return convertView;
        }

        /**
         * Caches one article row's views so getView can skip repeated lookups.
         */
        class MediaViewHolder {
            ImageView iv_article_photo;
            RelativeLayout re_article_root;
            TextView tv_title;
            TextView tv_from, tv_pro_count;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    private void showMediaThreeLayout(){
        // Every call looks the header views up again from mTopView before filling them.
        iv_media_photo1 = (CircularImage) mTopView.findViewById(R.id.iv_media_photo1);
        iv_media_photo2 = (CircularImage) mTopView.findViewById(R.id.iv_media_photo2);
        iv_media_photo3 = (CircularImage) mTopView.findViewById(R.id.iv_media_photo3);

        tv_media_name1 = (TextView) mTopView.findViewById(R.id.tv_media_name1);
        tv_media_name2 = (TextView) mTopView.findViewById(R.id.tv_media_name2);
        tv_media_name3 = (TextView) mTopView.findViewById(R.id.tv_media_name3);

        tv_article_count1 = (TextView) mTopView.findViewById(R.id.tv_article_count1);
        tv_article_count2 = (TextView) mTopView.findViewById(R.id.tv_article_count2);
        tv_article_count3 = (TextView) mTopView.findViewById(R.id.tv_article_count3);

        tv_intro1 = (TextView) mTopView.findViewById(R.id.tv_intro1);
        tv_intro2 = (TextView) mTopView.findViewById(R.id.tv_intro2);
        tv_intro3 = (TextView) mTopView.findViewById(R.id.tv_intro3);
        // Shows one row per author, up to three. Example: two authors show rows 1 and 2 with the
        // first divider only. Any authors past the third are not shown in the header.
        if(mediaModels != null && mediaModels.size()>0){
            if(mediaModels.size() == 1){
                re_media1.setVisibility(View.VISIBLE);
                re_media2.setVisibility(View.GONE);
                re_media3.setVisibility(View.GONE);
                re_media1_line.setVisibility(View.GONE);
                re_media2_line.setVisibility(View.GONE);
            }else if(mediaModels.size() == 2){
                re_media1.setVisibility(View.VISIBLE);
                re_media2.setVisibility(View.VISIBLE);
                re_media3.setVisibility(View.GONE);
                re_media1_line.setVisibility(View.VISIBLE);
                re_media2_line.setVisibility(View.GONE);
            }else if(mediaModels.size() >= 3){
                re_media1.setVisibility(View.VISIBLE);
                re_media2.setVisibility(View.VISIBLE);
                re_media3.setVisibility(View.VISIBLE);
                re_media1_line.setVisibility(View.VISIBLE);
                re_media2_line.setVisibility(View.VISIBLE);
            }

            // Each visible row gets the author's avatar, name, description and "文章" article count.
            // A null entry leaves its row as it was.
            if(mediaModels.size() >= 1){
                FindResultModel.MediaModel mediaModel = mediaModels.get(0);

                if(mediaModel != null){
                    if(!TextUtils.isEmpty(mediaModel.getAuthorUrl())){
                        Picasso.with(mContext).load(mediaModel.getAuthorUrl())
                                .placeholder(R.mipmap.iv_pic_default_small).error(R.mipmap.iv_pic_default_small).into(iv_media_photo1);
                    }
                    tv_media_name1.setText(mediaModel.getAuthorName());
                    tv_intro1.setText(mediaModel.getDesc());
                    tv_article_count1.setText("文章  "+mediaModel.getArticleNum());
                }
            }
            if(mediaModels.size() >= 2){
                FindResultModel.MediaModel mediaModel = mediaModels.get(1);

                if(mediaModel != null){
                    if(!TextUtils.isEmpty(mediaModel.getAuthorUrl())){
                        Picasso.with(mContext).load(mediaModel.getAuthorUrl())
                                .placeholder(R.mipmap.iv_pic_default_small).error(R.mipmap.iv_pic_default_small).into(iv_media_photo2);
                    }
                    tv_media_name2.setText(mediaModel.getAuthorName());
                    tv_intro2.setText(mediaModel.getDesc());
                    tv_article_count2.setText("文章  "+mediaModel.getArticleNum());
                }
            }
            if(mediaModels.size() >= 3){
                FindResultModel.MediaModel mediaModel = mediaModels.get(2);

                if(mediaModel != null){
                    if(!TextUtils.isEmpty(mediaModel.getAuthorUrl())){
                        Picasso.with(mContext).load(mediaModel.getAuthorUrl())
                                .placeholder(R.mipmap.iv_pic_default_small).error(R.mipmap.iv_pic_default_small).into(iv_media_photo3);
                    }
                    tv_media_name3.setText(mediaModel.getAuthorName());
                    tv_intro3.setText(mediaModel.getDesc());
                    tv_article_count3.setText("文章  "+mediaModel.getArticleNum());
                }
            }
        }

        // Sections follow authorNum, not the list size. Example: authorNum 0 hides the author
        // section even if mediaModels has entries, 2 shows it without see-more, and 5 shows it
        // with see-more.
        if(findResultModel != null){
            if(findResultModel.getAuthorNum()<= 0){
                ll_media_layout_tip.setVisibility(View.GONE);
                re_see_more.setVisibility(View.GONE);
                ll_media_three.setVisibility(View.GONE);
            }else if(findResultModel.getAuthorNum()<= 3){
                ll_media_layout_tip.setVisibility(View.VISIBLE);
                ll_media_three.setVisibility(View.VISIBLE);
                re_see_more.setVisibility(View.GONE);
            }else{
                ll_media_layout_tip.setVisibility(View.VISIBLE);
                re_see_more.setVisibility(View.VISIBLE);
                ll_media_three.setVisibility(View.VISIBLE);
            }
            // The section labels show the author and article totals from the response.
            tv_media_tip.setText("自媒体 （"+findResultModel.getAuthorNum()+" ）");
            tv_article_tip.setText("文章 （"+findResultModel.getTotal()+" ）");
        }

        // Listeners are set only on rows that were filled. Each one holds a fixed index that is
        // looked up in mediaModels when clicked, so after a later search it opens whichever author
        // now sits at that position.
        if(mediaModels != null && mediaModels.size()>0){
            if(mediaModels.size() >= 1){
                re_media1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentToMediaPersonHome(0);
                    }
                });
            }
            if(mediaModels.size() >= 2){
                re_media2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentToMediaPersonHome(1);
                    }
                });
            }
            if(mediaModels.size() >= 3){
                re_media3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentToMediaPersonHome(2);
                    }
                });
            }

        }
    }

    /**
     * Passes the author's ID, name, avatar URL and description to MediaPersonActivity. Any
     * exception thrown while building the bundle or starting the screen is caught and dropped.
     */
    private void intentToMediaPersonHome(int index) {
        try{
            if(mediaModels != null && mediaModels.size()>0){
                Bundle bundle = new Bundle();
                bundle.putString("authorID", mediaModels.get(index).getAuthorID()+"");
                bundle.putString("authorName", mediaModels.get(index).getAuthorName());
                bundle.putString("authorUrl", mediaModels.get(index).getAuthorUrl());
                bundle.putString("authorDesc",	mediaModels.get(index).getDesc());
                IntentUtils.startActivity(mContext, MediaPersonActivity.class, bundle);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Called only from requestData, when a search finds nothing. The flag is passed along to
     * requestDataHotWords.
     */
    private void loadDataHotWords(boolean isLoadMore) {
        urlHotWords = Urls.FIND_SEARCH_HOME;
        requestDataHotWords(urlHotWords,isLoadMore);
    }

    /**
     * Fetches the hot words with no query parameters and forces a fresh network response.
     */
    private void requestDataHotWords(String url, final boolean isLoadMore) {
        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse pcResponse) {
                if (!TextUtils.isEmpty(pcResponse.getResponse())) {
                    try {
                        String result = pcResponse.getResponse();
                        JSONObject json4Object = new JSONObject(result);
                        hotWordses = Json4Object.fromJson(json4Object, HotWords.class);
                        // A non-empty word list shows the no-result layout with its hot-word area
                        // and builds the chips. Otherwise only the no-result layout is shown.
                        if(hotWordses != null && hotWordses.getHotWords() != null && hotWordses.getHotWords().size()>0){
                            showOrHideSearchLayout(true);
                            showHotFlew();
                        }else{
                            showOrHideSearchLayout(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A failed hot-words request leaves the screen as it is.
            @Override
            public void onException(Exception e) {

            }
        };
        HttpManager.getInstance().asyncRequest(url,
                requestCallBack, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET, "", null, null);
    }
    /**
     * Both branches show the empty-result layout. Only the inner area and the hot-word scroll view
     * are toggled.
     */
    private void showOrHideSearchLayout(boolean isShow){
        if(isShow){
            ll_result_null.setVisibility(View.VISIBLE);
            ll_notdata_layout.setVisibility(View.VISIBLE);
            sv_container_hot.setVisibility(View.VISIBLE);
        }else{
            ll_result_null.setVisibility(View.VISIBLE);
            ll_notdata_layout.setVisibility(View.GONE);
            sv_container_hot.setVisibility(View.GONE);
        }
    }
    /**
     * In this file it is called only with false, to hide the empty-result layout when a search
     * finds authors or articles.
     */
    private void showOrHideNullLayout(boolean isShow){
        if(isShow){
            ll_result_null.setVisibility(View.VISIBLE);
        }else{
            ll_result_null.setVisibility(View.GONE);
        }
    }

    private void showHotFlew() {
        if(hotWordses != null){
            // Old chips are removed first, so repeated no-result searches do not stack duplicates.
            fblayout_hot_find.removeAllViewsInLayout();
            ArrayList<HotWords.HotWord> hotWords = hotWordses.getHotWords();
            ArrayList<HotWords.HotWord> hotWordsTmp = new ArrayList<HotWords.HotWord>();
            // Words that are empty or null are dropped before any chip is built.
            for(int i = 0; i<hotWords.size(); i++){
                if(!TextUtils.isEmpty(hotWords.get(i).getHotWord())){
                    hotWordsTmp.add(hotWords.get(i));
                }
            }
            for (int i = 0; i < hotWordsTmp.size(); i++)
            {
               final HotWords.HotWord hotWord = hotWordsTmp.get(i);
                final String listTitle = hotWord.getHotWord();
                final View view = View.inflate(mContext, R.layout.re_contain_text, null);
                TextView textView = (TextView) view.findViewById(R.id.tv_content);
                textView.setText(listTitle);
                fblayout_hot_find.addView(view);
                // Tapping a chip logs an event, puts the word in the box with the cursor at its
                // end, and searches it just as a typed query would be searched.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Mofang.onExtEvent(mContext,5719, "event", "", 0, null, "", "");
                        searchText = listTitle;
                        et_find.setText(listTitle);
                        if (!TextUtils.isEmpty(searchText)) {
                            Editable editable = et_find.getText();
                            Selection.setSelection(editable, searchText.length());
                        }
                        search(listTitle);
                    }
                });
            }
        }
    }

    private void addHistoryFlew(String string) {
        // The filtered text is what gets compared and stored.
        String s = TextUtils.StringFilter(string);

        if (hostoryOlds == null) {
            hostoryOlds = new ArrayList<>();
        }
        // A query already in the history is skipped, and it is not moved to the end.
        boolean contains = hostoryOlds.contains(s);
        if (!contains) {
            if(hostoryOlds!=null){
                // At 10 entries the oldest, at index 0, is dropped before the new one is appended.
                // Example: 10 entries plus a new word still give 10, with the new word last.
                if (hostoryOlds.size() >= 10) {
                    hostoryOlds.remove(0);
                }
                hostoryOlds.add(s);
            }
            saveHistory();
        }
    }
    /**
     * Joins the history with commas, for example "a,b,c", and writes it to the same preference key
     * that getHostory reads.
     */
    private void saveHistory() {
        String tmpstr = "";
        for (int i = 0; i < hostoryOlds.size(); i++) {
            if (i == 0) {
                tmpstr += hostoryOlds.get(i);
            } else {
                tmpstr = tmpstr + "," + hostoryOlds.get(i);
            }
        PreferencesUtils.setPreferences(mContext,
                "history_preference", "history", tmpstr);
        }

    }
}
