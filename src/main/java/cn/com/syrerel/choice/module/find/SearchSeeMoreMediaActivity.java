/*
 * Shows a paged list of self-media accounts that match a search query, with a search box for new
 * queries and a hot-word panel when nothing matches. The base activity's hooks read the starting
 * query from the intent, bind the views and attach the listeners, and init then runs the first
 * search. Each search goes through search, which records the query in the in-memory history, then
 * loadData, which picks the page number, then requestData, whose callback fills mediaModels, the
 * list that MediaListAdapter reads. A result total of zero sends a second request for hot words,
 * and tapping one of their tags starts a new search.
 */
package cn.com.syrerel.choice.module.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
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
import cn.com.syrerel.choice.module.infocenter.media.MediaPersonActivity;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.widget.cropphoto.CircularImage;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.imofan.android.basic.Mofang;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchSeeMoreMediaActivity extends BaseActivity {
    private static final String TAG = "SearchSeeMoreMediaActivity";
    private ImageView iv_back;
    private PullToRefreshListView plv_article;

    private EditText et_find;
    private ImageView iv_clear;
    private RelativeLayout re_clear;
    private TextView tv_cancel;
    private Context mContext;
    private MaxLengthWatcher maxLengthWatcher;
    /**
     * Length of the search text, updated by the text watcher before and after each edit; the value
     * after the edit decides whether the edit is undone.
     */
    private int etFindLength = 0;
    private LayoutInflater inflater;

    private MediaListAdapter mediaAdapter;
    private HotWords hotWordses;

    /**
     * Rows shown by MediaListAdapter. A first-page response replaces them and a load-more response
     * appends to them. The adapter reads this list directly, so notifyDataSetChanged must follow
     * any change.
     */
    private ArrayList<FindResultModel.MediaModel> mediaModels = new ArrayList<>();
    private FindResultModel findResultModel;

    /**
     * Current query. It starts as the intent's defaultText and is overwritten with the trimmed box
     * text or a tapped hot word before each search. requestData reads it when it builds the URL.
     */
    private String searchText = "";
    private int pageCounter;
    String url = "";
    /**
     * 1-based page to request. A new search resets it to 1, a load-more request raises it first,
     * and a failed load-more request lowers it again.
     */
    private int pageNo = 1;
    /**
     * Page size sent with every request. After the first page it is also the limit at or below
     * which load more is switched off.
     */
    private int pageSise = 10;
    String urlHotWords = "";
    private boolean isLoadMore;
    private int lastPageNo;
    /**
     * Total match count from the last first-page response; load more stops once mediaModels holds
     * this many rows.
     */
    private int totalSize;
    private FrameLayout app_empty_exception_fl;

    private FlexboxLayout fblayout_hot_find;
    private LinearLayout ll_notdata_layout, ll_result_null;
    private View view_line_search_null;
    private ScrollView sv_container_hot;
    /**
     * Past queries read from preferences. It stays null when none are saved, and then
     * addHistoryFlew records nothing.
     */
    private List<String> hostoryOlds;
    private View header;
    private TextView tv_media_tip;

    @Override
    protected void getBundleData(Intent bundle) {
        // getExtras() is dereferenced directly, so the starting intent must carry extras; a
        // missing defaultText key leaves searchText null.
        searchText = bundle.getExtras().getString("defaultText");
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.find_see_more_media_layout);
    }

    @Override
    protected void findViewById() {
        mContext = this;
        iv_back = (ImageView) findViewById(R.id.iv_back);
        plv_article = (PullToRefreshListView) findViewById(R.id.plv_article);
        et_find = (EditText) findViewById(R.id.et_find);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        re_clear = (RelativeLayout) findViewById(R.id.re_clear);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        app_empty_exception_fl = (FrameLayout) findViewById(R.id.app_empty_exception_fl);
        fblayout_hot_find = (FlexboxLayout) findViewById(R.id.fblayout_hot_find);
        // Row direction with wrapping lets the hot-word tags flow onto new lines as the width
        // fills.
        fblayout_hot_find.setFlexDirection(FlexDirection.ROW);
        fblayout_hot_find.setFlexWrap(FlexWrap.WRAP);
        ll_notdata_layout = (LinearLayout) findViewById(R.id.ll_notdata_layout);
        ll_result_null = (LinearLayout) findViewById(R.id.ll_result_null);
        view_line_search_null = findViewById(R.id.view_line_search_null);
        sv_container_hot = (ScrollView) findViewById(R.id.sv_container_hot);
        // The header holds the result-count label and is added before requestData sets any
        // adapter. It shifts list positions, which the item click handler has to allow for.
        header = View.inflate(mContext, R.layout.search_see_more_media_header, null);
        plv_article.addHeaderView(header);
        tv_media_tip = (TextView) header.findViewById(R.id.tv_media_tip);
        et_find.setHint("搜索自媒体");
    }


    @Override
    protected void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        app_empty_exception_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the error overlay retries with whatever is in the box now, which may
                // differ from the last query.
                searchText = et_find.getText().toString().trim();
                search(searchText);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result code 110 lets the caller tell a cancel apart from the back arrow, which
                // finishes without setting a result.
                setResult(110);
                finish();
            }
        });

        // The watcher object is built with 22 and the box, and the callback given to it below adds
        // its own 20-character rule.
        maxLengthWatcher = new MaxLengthWatcher(22, et_find);
        et_find.addTextChangedListener(maxLengthWatcher);
        maxLengthWatcher.setTextWatcherInActivity(new MaxLengthWatcher.TextWatcherInActivity() {

            // Text as it stood before the current edit, kept so that an over-long edit can be
            // undone.
            String t;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                etFindLength = charSequence.length();
                t = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                etFindLength = editable.length();
                // Edits that push the text past 20 characters are rolled back. Example: with 20
                // characters in the box, pasting 3 more gives 23, so the 20-character text saved
                // in t is restored, the caret moves to its end and a toast is shown. The restoring
                // setText runs this watcher again, and that pass sees 20 and takes the else
                // branch.
                if (etFindLength > 20) {
                    String previous = t;
                    et_find.setText(previous);
                    et_find.setSelection(previous.length());
                    Toast.makeText(mContext, "搜索字数不得超过20个字", Toast.LENGTH_SHORT).show();
                } else {
                    // The clear icon is shown only while the box has text.
                    if (etFindLength > 0) {
                        iv_clear.setVisibility(View.VISIBLE);
                    } else {
                        iv_clear.setVisibility(View.GONE);
                    }
                }
            }
        });
        re_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the box runs the watcher with length 0, which hides the clear icon; the
                // keyboard is then reopened for new input.
                et_find.setText("");
                SoftInputUtils.openSoftInput(mActivity);
            }
        });

        et_find.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {// 发送动作或回车键
                    // A null event, as sent with an IME action, is treated as a key release so it
                    // searches once. For a hardware Enter the key-down is consumed without
                    // searching, and only the release searches.
                    switch (event == null ? KeyEvent.ACTION_UP : event.getAction()) {
                        case KeyEvent.ACTION_UP: // 释放按键
                            // Empty or blank input runs no search, but the keyboard is still
                            // hidden.
                            if (et_find.getText().toString().trim().length() > 0) {
                                searchText = et_find.getText().toString().trim();
                                search(et_find.getText().toString().trim());
                            }
                            hideSoftInput();
                            break;
                    }
                    // Returning true for both down and up keeps the editor from handling Enter
                    // itself.
                    return true;
                }
                return false;
            }
        });
        plv_article.setPullAndRefreshListViewListener(new PullToRefreshListView.PullAndRefreshListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Load more never resets the list; loadData decides whether a request is needed at
                // all.
                loadData(true);
            }
        });
        plv_article.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Positions count the list's own header rows as well as the items. The first three
                // positions are treated as headers, so position 3 is mediaModels[0] and position 5
                // is mediaModels[2]. Taps on lower positions are ignored.
                int index = position - 3;
                if (index >= 0) {
                    bundle.putString("authorID", "" + mediaModels.get(index).getAuthorID());
                    bundle.putString("authorName", mediaModels.get(index).getAuthorName());
                    bundle.putString("authorUrl", mediaModels.get(index).getAuthorUrl());
                    bundle.putString("authorDesc", mediaModels.get(index).getDesc());
                    IntentUtils.startActivity(mContext, MediaPersonActivity.class, bundle);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the activity comes to the front, this reports a page-view event and starts
        // page tracking in the analytics library.
        Mofang.onExtEvent(mContext, 5739, "page", "", 0, null, "", "");
        Mofang.onResume((Activity) mContext, "搜索有结果页-更多自媒体页");
    }

    private void search(String searchText) {
        // The query is recorded first, then the first page is requested, then the list scrolls to
        // the top at once, before the response arrives.
        addHistoryFlew(searchText);
        loadData(false);
        plv_article.setSelection(0);
    }

    /**
     * 添加历史记录
     */
    private void addHistoryFlew(String searchStr) {
        // The query passes through StringFilter first, so the filtered form is what gets stored
        // and compared for duplicates.
        searchStr = TextUtils.StringFilter(searchStr);
        boolean b = hostoryOlds != null && hostoryOlds.contains(searchStr);
        if (!b && hostoryOlds != null) {
            // The history holds at most 10 entries. With 10 already stored, the oldest at index 0
            // is dropped before the new query is appended. The change stays in memory; nothing in
            // this class writes it back to preferences.
            if (hostoryOlds.size() >= 10) {
                hostoryOlds.remove(0);
            }
            hostoryOlds.add(searchStr);
        }

    }

    @Override
    protected void init() {
        mContext = this;
        inflater = LayoutInflater.from(mContext);
        // Shows a search key on the keyboard, so the editor action handler receives
        // IME_ACTION_SEARCH.
        et_find.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        plv_article.setPullLoadEnable(true);
        // Only load more is enabled; pull-to-refresh stays off.
        plv_article.setPullRefreshEnable(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // History has to be loaded before the first search so that search can record into it.
        getHostory();
        // Fills the box with the incoming query and puts the caret after it.
        et_find.setText(searchText);
        if (!TextUtils.isEmpty(searchText)) {
            Editable etable = et_find.getText();
            Selection.setSelection(etable, searchText.length());
        }
        // Read back from the box so the first search uses the trimmed text. With no defaultText
        // the box is empty, and this searches for an empty string.
        searchText = et_find.getText().toString().trim();
        search(searchText);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getHostory() {
        // Saved history is a single comma-separated string in the history_preference file.
        String history = PreferencesUtils.getPreference(mContext, "history_preference", "history", "");
        if (!TextUtils.isEmpty(history)) {
            String[] historyArrays = history.split(",");
            // Arrays.asList returns a fixed-size list, so its items are copied into an ArrayList
            // to allow the add and remove calls in addHistoryFlew.
            List<String> historyArraysLists = Arrays.asList(historyArrays);
            hostoryOlds = new ArrayList<String>();
            hostoryOlds.addAll(historyArraysLists);
        }
    }

    private void loadData(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        // A new search starts at page 1; the list itself is replaced later, in the response
        // handler.
        if (!isLoadMore) {
            pageNo = 1;
        } else {
            // Load more stops without a request once every match is loaded. Example: with
            // totalSize 25 and 20 rows loaded, pageNo goes from 2 to 3; with all 25 rows loaded it
            // calls notMoreData and returns.
            if (mediaModels != null && mediaModels.size() >= totalSize) {
                plv_article.notMoreData();
                return;
            }
            ++pageNo;
        }
        url = Urls.FIND_SEARCH_RESULT_MEDIA;
        requestData(url, isLoadMore);
    }

    /**
     * Sends one GET for page pageNo of searchText, forced to the network. The callback below
     * updates the list, the paging state and the empty layouts.
     */
    private void requestData(final String url, final boolean isLoadMore) {
        // The callback reads isLoadMore from this call, not from the field, so each response is
        // handled as the kind of request that sent it.
        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse pcResponse) {
                // An empty response body leaves the list untouched and only stops the loading indicators.
                if (!TextUtils.isEmpty(pcResponse.getResponse())) {
                    // A non-empty body first logs an analytics event and hides the error overlay,
                    // then is parsed.
                    try {
                        Mofang.onEvent(mContext, "搜索", "查看更多自媒体");
                        app_empty_exception_fl.setVisibility(View.GONE);
                        String responseText = pcResponse.getResponse();
                        JSONObject jsonObject = new JSONObject(responseText);
                        findResultModel = Json4Object.fromJson(jsonObject, FindResultModel.class);
                        if (findResultModel != null) {
                            // First-page branch: replaces the rows and sets totalSize.
                            if (!isLoadMore) {

                                // The adapter is created once, on the first successful first-page
                                // response; until then the list has no adapter.
                                if (mediaAdapter == null) {
                                    mediaAdapter = new MediaListAdapter();
                                    plv_article.setAdapter(mediaAdapter);

                                }
                                totalSize = findResultModel.getTotal();
                                mediaModels.clear();
                                if (findResultModel.getMedia() != null) {
                                    mediaModels.addAll(findResultModel.getMedia());
                                }
                                // A total of 0 shows the no-result layout and asks for the hot words.
                                if (findResultModel.getTotal() == 0) {
                                    showOrHideNullLayout(true);
                                    requestDataHotWords(Urls.FIND_SEARCH_HOME, false);
                                } else {
                                    showOrHideNullLayout(false);
                                }
                                // Load more is switched off when the whole result fits in one
                                // page. Example: a total of 8 with pageSise 10 turns it off, while
                                // a total of 25 keeps it on.
                                if (findResultModel.getMedia() != null && findResultModel.getTotal() <= pageSise) {
                                    //全部加载完了
                                    plv_article.stopLoadMore();
                                    plv_article.setPullLoadEnable(false);
                                } else {
                                    plv_article.setPullLoadEnable(true);
                                }
                            } else {
                                // Load-more branch: an empty page ends paging with a toast,
                                // otherwise its rows are appended after the existing ones.
                                ArrayList<FindResultModel.MediaModel> articleLists = findResultModel.getMedia();
                                if (articleLists == null || articleLists.size() == 0) {
                                    ToastUtils.show(mContext, "没有更多数据了", Toast.LENGTH_SHORT);
                                    plv_article.setPullLoadEnable(false);
                                } else {
                                    for (int i = 0; i < articleLists.size(); i++) {
                                        mediaModels.add(articleLists.get(i));
                                    }
                                }
                                // The footer spinner is stopped in both cases.
                                plv_article.stopLoadMore();
                            }
                            // The label uses the stored total, so a load-more response keeps
                            // showing the count from the first page.
                            tv_media_tip.setText("自媒体 （" + totalSize + "）");

                        } else {
                            // A response that parses to no model shows the empty layout only on a
                            // first-page load; a load more in that state leaves the list as it
                            // was.
                            if (!isLoadMore) {
                                showOrHideNullLayout(true);
                            }
                        }
                        // notifyDataSetChanged is skipped while no adapter exists, for example
                        // when the very first response gave no model.
                        if (mediaAdapter != null) {
                            mediaAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException | RuntimeException e) {
                        // Bad JSON or a runtime error while parsing or binding only stops the
                        // loading indicators; the list keeps its earlier rows.
                        e.printStackTrace();
                        stopLoad(false);
                    }
                } else {
                    stopLoad(false);
                }
            }

            @Override
            public void onException(Exception e) {
                // A failed load more undoes the page increment made in loadData, so the next
                // attempt asks for the same page.
                stopLoad(false);
                if (isLoadMore) {
                    pageNo--;
                }
                // The retry overlay and toast appear only when the device has no network; other
                // failures just stop the indicators.
                if (mContext != null && !NetworkUtils.isNetworkAvailable(mContext)) {
                    app_empty_exception_fl.setVisibility(View.VISIBLE);
                    ToastUtils.showShort(mContext, "网络出错啦~请点击屏幕重试");
                }
            }
        };


        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("pageNo", String.valueOf(pageNo));
        bodyMap.put("pageSize", pageSise + "");

        // The query is encoded before it goes into the URL. Page
        // number and page size are sent as query parameters.
        HttpManager.getInstance().asyncRequest(url + "?findText=" + Uri.encode(searchText) + "&pageNo=" + pageNo + "&pageSize=" + pageSise, requestCallBack,
                HttpManager.RequestType.FORCE_NETWORK,
                HttpManager.RequestMode.GET,
                "",
                null,
                null);

    }

    private void stopLoad(boolean is) {
        // Stops both the refresh header and the load-more footer; the flag is passed to
        // stopRefresh unchanged.
        plv_article.stopRefresh(is);
        plv_article.stopLoadMore();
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

    private void requestDataHotWords(final String url, final boolean isLoadMore) {
        // Called only after a first-page result with a total of zero; it fetches hot words and
        // fills the tag panel.
        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse pcResponse) {
                if (!TextUtils.isEmpty(pcResponse.getResponse())) {
                    try {
                        String responseText = pcResponse.getResponse();
                        JSONObject jsonObject = new JSONObject(responseText);
                        hotWordses = Json4Object.fromJson(jsonObject, HotWords.class);
                        // A list with at least one entry shows the hot-word panel; otherwise only
                        // the no-result layout stays visible.
                        if (hotWordses != null && hotWordses.getHotWords() != null && hotWordses.getHotWords().size() > 0) {
                            showOrHideSearchLayout(true);
                            showHotFlew();
                        } else {
                            showOrHideSearchLayout(false);
                        }
                    } catch (JSONException | RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Failures and parse errors are ignored, which leaves the layout as
            // showOrHideNullLayout set it, with no hot words.
            @Override
            public void onException(Exception e) {
            }
        };

        HttpManager.getInstance().asyncRequest(Urls.FIND_SEARCH_HOME, requestCallBack,
                HttpManager.RequestType.FORCE_NETWORK,
                HttpManager.RequestMode.GET,
                "",
                null,
                null);

    }

    /**
     * 显示或隐藏热词布局
     */
    private void showOrHideSearchLayout(boolean isVisible) {
        // ll_result_null is visible in both branches; the flag only toggles the hot-word views.
        if (isVisible) {
            ll_result_null.setVisibility(View.VISIBLE);
            ll_notdata_layout.setVisibility(View.VISIBLE);
            sv_container_hot.setVisibility(View.VISIBLE);
        } else {
            ll_result_null.setVisibility(View.VISIBLE);
            ll_notdata_layout.setVisibility(View.GONE);
            sv_container_hot.setVisibility(View.GONE);
        }
    }

    private void showOrHideNullLayout(boolean isVisible) {
        // Showing the empty state hides ll_notdata_layout until the hot-word response decides
        // whether to show it. Hiding the empty state changes only ll_result_null.
        if (isVisible) {
            ll_result_null.setVisibility(View.VISIBLE);
            ll_notdata_layout.setVisibility(View.GONE);
        } else {
            ll_result_null.setVisibility(View.GONE);
        }
    }

	/*
     * 展示搜索热词
	 */

    private void showHotFlew() {
        if (hotWordses != null) {
            // Old tags are removed first, so a repeat call, such as after a second empty search,
            // does not add duplicates.
            fblayout_hot_find.removeAllViewsInLayout();
            ArrayList<HotWords.HotWord> hotWords = hotWordses.getHotWords();
            ArrayList<HotWords.HotWord> hotWordsTmp = new ArrayList<HotWords.HotWord>();
            int i;
            // Entries with an empty word are dropped before any tag is inflated.
            for (i = 0; i < hotWords.size(); i++) {
                if (!TextUtils.isEmpty(hotWords.get(i).getHotWord())) {
                    hotWordsTmp.add(hotWords.get(i));
                }
            }
            for (i = 0; i < hotWordsTmp.size(); i++) {
                HotWords.HotWord hotWord = hotWordsTmp.get(i);
                // Captured as final so that each tag's click handler searches for its own word.
                final String listTitle = hotWord.getHotWord();
                View view = View.inflate(mContext, R.layout.re_contain_text, null);
                TextView textView = (TextView) view.findViewById(R.id.tv_content);
                textView.setText(listTitle);
                fblayout_hot_find.addView(view);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tag tap logs an analytics event, puts the word in the box with the
                        // caret at its end, and starts a search, which also records the word in
                        // history.
                        Mofang.onExtEvent(mContext, 5719, "event", "", 0, null, "", "");
                        searchText = listTitle;
                        et_find.setText(listTitle);
                        if (!TextUtils.isEmpty(searchText)) {
                            Editable etable = et_find.getText();
                            Selection.setSelection(etable, searchText.length());
                        }
                        search(listTitle);
                    }
                });
            }
        }

    }

    /**
     * Binds one row per media account. Its positions start at 0 and do not count the list's header
     * rows.
     */
    class MediaListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mediaModels.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null for an empty list instead of indexing into it.
            if (mediaModels != null && mediaModels.size() > 0) {
                return mediaModels.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each row view is inflated only when no recycled view is passed in, and its children
            // are cached in a holder stored as the view's tag.
            MediaViewHolder holder = null;
            if (view == null) {
                holder = new MediaViewHolder();
                view = inflater.inflate(R.layout.search_media_item, null);
                holder.iv_media_photo = (CircularImage) view.findViewById(R.id.iv_media_photo);
                holder.re_seemore_media_item_root = (RelativeLayout) view.findViewById(R.id.re_seemore_media_item_root);
                holder.tv_media_name = (TextView) view.findViewById(R.id.tv_media_name);
                holder.tv_article_count = (TextView) view.findViewById(R.id.tv_article_count);
                holder.tv_intro = (TextView) view.findViewById(R.id.tv_intro);
                view.setTag(holder);
            } else {
                holder = (MediaViewHolder) view.getTag();
            }

            FindResultModel.MediaModel mediaModel = mediaModels.get(i);
            // A row without an avatar URL cancels any pending load for this recycled view, so an
            // earlier row's image cannot arrive late, and then shows the default image. The same
            // image serves as placeholder and error image.
            if (mediaModel != null && !TextUtils.isEmpty(mediaModel.getAuthorUrl())) {
                Picasso.with(mContext).load(mediaModel.getAuthorUrl()).placeholder(R.mipmap.iv_pic_default_small)
                        .error(R.mipmap.iv_pic_default_small).into(holder.iv_media_photo);
            } else {
                Picasso.with(mContext).cancelRequest(holder.iv_media_photo);
                holder.iv_media_photo.setImageResource(R.mipmap.iv_pic_default_small);
            }
            holder.tv_media_name.setText(mediaModel.getAuthorName());
            holder.tv_intro.setText(mediaModel.getDesc());
            holder.tv_article_count.setText("文章 " + mediaModel.getArticleNum());

            return view;
        }

        /**
         * Holds one row's child views so that getView avoids repeated lookups.
         */
        class MediaViewHolder {
            CircularImage iv_media_photo;
            RelativeLayout re_seemore_media_item_root;
            TextView tv_media_name, tv_article_count, tv_intro;


        }
    }
}
