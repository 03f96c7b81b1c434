/*
 * Runs the search screen: it fetches hot search words from the server into one wrapping flex
 * layout, and shows past searches, kept in shared preferences, in another. init() wires the data
 * in order: it starts the hot-word request, loads stored history into hostoryOlds, copies it into
 * the working list historyStrs, then draws the history chips. Typed text is checked by a
 * TextWatcher that caps the weighted length and rejects emoji with a toast. Any search adds the
 * term to historyStrs, opens the result screen with the term and finishes this one; onPause writes
 * historyStrs back to preferences.
 */
package cn.com.syrerel.choice.module.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.PreferencesUtils;
import cn.com.pc.framwork.utils.app.SoftInputUtils;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.model.HotWords;
import cn.com.syrerel.choice.model.Json4Object;
import cn.com.syrerel.choice.utils.ArrayssUtils;
import cn.com.syrerel.choice.utils.EmojiUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.TextUtils;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 搜索界面
 */
public class SearchArticleOrAuthorsActivity extends BaseActivity {
    private final static String TAG = "SearchArticleOrAuthorsActivity";
    /**
     * Holds the text from before each edit, set in beforeTextChanged.
     */
    private String preTmp;
    /**
     * Cursor bounds captured after an edit, used to cut the character that pushed the input over
     * the length limit.
     */
    private int startSelection;
    private int endSelection;
    private FlexboxLayout fblayout_hot_find, fblayout_history_find;
    private EditText et_find;
    private HotWords hotWordses;
    /**
     * Working history list, oldest entry first and at most 10 entries; addHistory makes it
     * non-null during init, and saveHistory persists it.
     */
    private ArrayList<String> historyStrs;
    private FrameLayout app_empty_exception_fl;
    private RelativeLayout re_not_search_result;
    private ImageView iv_clear, iv_clear_history;
    private RelativeLayout re_clear;
    private TextView tv_cancel;
    private int etFindLength = 0;
    private LinearLayout re_all_search_layout;
    private RelativeLayout re_history_layout_tip;
    private ScrollView sv_container_history, sv_container_hot;
    private Context mContext;
    /**
     * History as loaded from preferences; it stays null when nothing is stored, and the null
     * checks further down rely on that.
     */
    private List<String> hostoryOlds;
    private String content;//输入框中的小如内容
    /**
     * Weighted length of the input, where printable ASCII counts 1 and any other char counts 2, so
     * the cap is 40 units.
     */
    private double commentContentLength;//输入框内容的长度
    private MaxLengthWatcher maxLengthWatcher;
    /**
     * Each flag makes its toast appear once: the emoji flag resets before every edit, and the
     * title flag resets once the text is back under the cap.
     */
    private boolean isShowEmojiToast, isShowTitleToast;//只显示一次输入超过限制字符的提示
    private long clickTime;
    /**
     * Set by loadData to the hot-word endpoint before each request.
     */
    String url = "";



    @Override
    protected void getBundleData(Intent intent) {

    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.find_article_media_layout);
    }

    @Override
    protected void findViewById() {

        re_not_search_result = (RelativeLayout) findViewById(R.id.re_not_search_result);
        app_empty_exception_fl = (FrameLayout) findViewById(R.id.app_empty_exception_fl);
        //搜索的流布局
        fblayout_hot_find = (FlexboxLayout) findViewById(R.id.fblayout_hot_find);
        fblayout_history_find = (FlexboxLayout) findViewById(R.id.fblayout_history_find);

        iv_clear_history = (ImageView) findViewById(R.id.iv_clear_history);

        et_find = (EditText) findViewById(R.id.et_find);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        re_clear = (RelativeLayout) findViewById(R.id.re_clear);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

        re_history_layout_tip = (RelativeLayout) findViewById(R.id.re_history_layout_tip);
        re_all_search_layout = (LinearLayout) findViewById(R.id.re_all_search_layout);


        sv_container_hot = (ScrollView) findViewById(R.id.sv_container_hot);
        sv_container_history = (ScrollView) findViewById(R.id.sv_container_history);

        // Makes the keyboard show a search key, which the editor action listener below handles.
        et_find.setImeOptions(EditorInfo.IME_ACTION_SEARCH);//设置软键盘的搜索按钮
    }

    @Override
    protected void setListener() {

        //点击屏幕重试按钮
        app_empty_exception_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reopens the keyboard only when a network is present, but reloads hot words
                // either way; if it fails again, onException shows this error layer once more.
                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    SoftInputUtils.openSoftInput((Activity) mContext);
                }
                loadData(false);
            }
        });
        //清空搜索历史
        iv_clear_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mofang.onExtEvent(mContext, 5717, "event", "", 0, null, "", "");
                clearAllHistory();
            }
        });
        //文本改变监听
        et_find.addTextChangedListener(getTextWatcher());
        re_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text makes the TextWatcher run with length 0, which hides the clear
                // icon.
                et_find.setText("");
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //软键盘发送按钮或回车按钮的监听
        et_find.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any other action returns false, so the default editor handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A soft-keyboard action without a key event, or key-up, runs the search, so a
                    // hardware Enter, which sends both down and up, searches once. Both down and
                    // up are consumed by returning true.
                    switch (event == null ? KeyEvent.ACTION_UP : event.getAction()) {
                        case KeyEvent.ACTION_UP:
                            // Nothing is searched for blank text; when the text is not blank,
                            // search() calls finish(), but the activity keeps running until this
                            // handler returns, so the term is still added to history below and
                            // onPause saves it.
                            search();
                            if (et_find.getText().toString().trim().length() > 0) {
                                showHistoryFlew(et_find.getText().toString().trim());
                                showOrHideHistoryLayout(historyStrs);
                            }
                            break;
                        default:
                            break;
                    }
                    return true;
                }
                return false;
            }
        });
    }





    @NonNull
    private TextWatcher getTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                preTmp = s.toString();
                isShowEmojiToast = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the field holds text.
                etFindLength = s.length();
                if (etFindLength > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(View.GONE);
                }

                // Text that contains emoji skips the length check entirely and is left as typed;
                // only the toast is shown.
                if (EmojiUtils.isContainsEmoji(s)) {
                    if (!isShowEmojiToast) {
                        ToastUtils.showShort(SearchArticleOrAuthorsActivity.this, "不支持emoji表情");
                        isShowEmojiToast = true;
                    }
                } else {
                    content = s.toString();
                    // Selection is read now, before the text may be trimmed below.
                    startSelection = et_find.getSelectionStart();
                    endSelection = et_find.getSelectionEnd();
                    //可见ASCII字符计1，其余字符计2
                    double len = 0;
                    for (int i = 0; i < content.length(); i++) {
                        int charcode = content.charAt(i);
                        // Codes 32 to 126, including space (32) and '!' (33), count as 1; every other
                        // char, such as Chinese, counts as 2. For example, "ab中" measures 1 + 1 + 2
                        // = 4.
                        if ((charcode >= 32 && charcode < 127)) {
                            len = len + 1;
                        } else {
                            len = len + 2;
                        }
                    }
                    commentContentLength = len;
                    // The cap of 40 units allows 20 Chinese characters or 40 ASCII characters; for
                    // example, 21 Chinese characters measure 42 and trip it.
                    if (commentContentLength > 40) {//按字节计，上限40即20个汉字
                        if (!isShowTitleToast) {
                            ToastUtils.showShort(SearchArticleOrAuthorsActivity.this, "搜索字数不得超过20个字");
                            isShowTitleToast = true;
                        }
                        // Clamps the stored length to the cap for other readers of this field.
                        commentContentLength = 40;
                        //删除光标前超出的字符并重新设置文本
                        s.delete(startSelection - 1, endSelection);
                        et_find.setText(s);
                        et_find.setSelection(content.length());
                    } else {
                        isShowTitleToast = false;
                    }
                }
            }
        };
    }

    /**
     * 搜索
     */
    private void search() {
        // Surrounding spaces are trimmed, and a blank query is ignored.
        String search = et_find.getText().toString().trim();
        if (!TextUtils.isEmpty(search)) {
            search(search);
        }
    }

    /**
     * 跳转到搜索结果页
     */
    private void search(String search) {
        // The keyboard is hidden even when the query turns out empty.
        hideSoftInput();
        if (!TextUtils.isEmpty(search)) {
            Bundle bundle = new Bundle();
            // The result screen reads the query under the "searchText" key; finishing here removes
            // the search screen from the back stack.
            bundle.putString("searchText", search);
            IntentUtils.startActivity(mContext, SearchArticleOrAuthorsResultActivity.class, bundle);
//            关闭页面
            finish();
        }
    }

    @Override
    protected void init() {
        // mContext must be set first, because every helper called below uses it.
        mContext = this;
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            SoftInputUtils.openSoftInput((Activity) mContext);
        }
        fblayout_hot_find.setFlexDirection(FlexDirection.ROW);
        fblayout_history_find.setFlexDirection(FlexDirection.ROW);
        fblayout_hot_find.setFlexWrap(FlexWrap.WRAP);
        fblayout_history_find.setFlexWrap(FlexWrap.WRAP);
        // The request is asynchronous, so history is drawn below before the hot words arrive.
        loadData(false);
        getHostory();
        showOrHideHistoryLayout(hostoryOlds);
        // Must run before any single-term showHistoryFlew call, since that call reads historyStrs.
        addHistory();
        try {
            // Passing true makes a null list, meaning nothing stored, return without drawing.
            showHistoryFlew(hostoryOlds, true);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause keeps history through leaving the screen, which every search does by
        // calling finish().
        saveHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(mActivity, "搜索页");
        Mofang.onExtEvent(mContext, 5736, "page", "", 0, null, "", "");
    }

    private void saveHistory() {
        // Joins entries with commas, oldest first, the form getHostory splits on; the preference
        // is rewritten on each pass, so the last write holds the full list, and an empty list
        // writes nothing, which is why clearAllHistory stores "" itself.
        String tmpstr = "";
        for (int i = 0; i < historyStrs.size(); i++) {
            if (i == 0) {
                tmpstr += historyStrs.get(i);
            } else {
                tmpstr += "," + historyStrs.get(i);
            }
            PreferencesUtils.setPreferences(mContext, "history_preference", "history", tmpstr.trim());
        }

    }


    private void getHostory() {
        // An empty stored value leaves hostoryOlds null.
        String history = PreferencesUtils.getPreference(mContext, "history_preference", "history", "");
        if (!TextUtils.isEmpty(history)) {
            String[] split = history.split(",");
            // Arrays.asList returns a fixed-size view, so it is copied into an ArrayList that can
            // be changed.
            List<String> historyArrays = Arrays.asList(split);
            hostoryOlds = new ArrayList<>();
            hostoryOlds.addAll(historyArrays);
        }
    }

    private void addHistory() {

        if (historyStrs == null) {
            historyStrs = new ArrayList<>();
        }
        // Old entries are appended, so any terms already in historyStrs stay ahead of them.
        if (hostoryOlds != null) {
            historyStrs.addAll(hostoryOlds);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void loadData(boolean isLoadMore) {
        url = Urls.FIND_SEARCH_HOME;
        // false is passed through to requestData.
        requestData(url, isLoadMore);
    }

    private void requestData(String url, final boolean isLoadMore) {
        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse pcResponse) {
                if (!TextUtils.isEmpty(pcResponse.getResponse())) {
                    try {
                            // Any non-empty response hides the network error layer before parsing.
                            app_empty_exception_fl.setVisibility(View.GONE);
                        String response = pcResponse.getResponse();
                        JSONObject jsonObject = new JSONObject(response);
                        hotWordses = Json4Object.fromJson(jsonObject, HotWords.class);
                        // The hot section is shown only when at least one word came back.
                        if (hotWordses != null && hotWordses.getHotWords() != null && hotWordses.getHotWords().size() > 0) {
//                            有热点搜索数据
                            showOrHideSearchLayout(true);
                            showHotFlew();
                        } else {
//                            无热点搜索数据
                            showOrHideSearchLayout(false);
                        }
                    } catch (JSONException | RuntimeException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onException(Exception exception) {
                // Every failure hides the hot section, but the error layer and toast appear only
                // when no network is available.
                if (mContext != null) {
                    showOrHideSearchLayout(false);
                    if (!NetworkUtils.isNetworkAvailable(mContext)) {
                        app_empty_exception_fl.setVisibility(View.VISIBLE);
                        ToastUtils.showShort(mContext, "网络出错啦~请点击屏幕重试");
                    }
                }
            }
        };
        // FORCE_NETWORK is passed with a GET request.
        HttpManager.getInstance().asyncRequest(url, requestCallBack, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET, "", null, null);
    }

    private void showHotFlew() {
        if (hotWordses != null) {
            //            如果存在热点搜索词的列表数据，展示流布局
            fblayout_hot_find.removeAllViewsInLayout();
            ArrayList<HotWords.HotWord> hotWords = hotWordses.getHotWords();
            ArrayList<HotWords.HotWord> hotWordsTmp = new ArrayList<>();
            // Entries with empty words are dropped before any chip is built.
            for (int z = 0; z < hotWords.size(); z++) {
                if (!TextUtils.isEmpty(hotWords.get(z).getHotWord())) {
                    hotWordsTmp.add(hotWords.get(z));
                }
            }
            for (int i = 0; i < hotWordsTmp.size(); i++) {
                HotWords.HotWord hotWord = hotWordsTmp.get(i);
                final String listTitle = hotWord.getHotWord();
                // Each word gets its own chip inflated from re_contain_text; the click handler
                // sits on the inner TextView.
                View view = View.inflate(mContext, R.layout.re_contain_text, null);
                TextView textView = (TextView) view.findViewById(R.id.tv_content);
                textView.setText(listTitle);
                fblayout_hot_find.addView(view);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Mofang.onExtEvent(mContext, 5715, "event", "", 0, null, "", "");
                        // The word is added to history before search() finishes the activity, so
                        // onPause saves it.
                        showHistoryFlew(listTitle);
                        search(listTitle);
                    }
                });
            }
        }

    }


    private void showHistoryFlew(String searchStr)
    {
        // The term is filtered first, so duplicates are found by comparing filtered strings.
        String s = TextUtils.StringFilter(searchStr);
        boolean contains = historyStrs.contains(s);
        if (!contains && historyStrs!=null) {
            // At 10 entries the oldest, at index 0, is removed before appending; for example, with
            // 10 entries stored, a new term drops the first and ends as the 10th.
            if (historyStrs.size() >= 10) {
                historyStrs.remove(0);
            }
            historyStrs.add(s);
            // The whole history is redrawn rather than one chip being added, so that the newest
            // entry shows first.
            fblayout_history_find.removeAllViewsInLayout();
            showHistoryFlew(historyStrs, false);
        }

    }

    private void showHistoryFlew(List<String> historyStrsArray, boolean isFirstIn) {
        // On first draw a null list, meaning no stored history, draws nothing; an empty list
        // returns for any caller.
        if (isFirstIn && historyStrsArray==null){
            return;
        }
        if (historyStrsArray != null && historyStrsArray.size()==0) {
            return;
        }
        // Drawn from a reversed copy, so the newest term appears first while the stored order
        // stays oldest first; this local list shadows the field.
        ArrayList<String> historyStrs = ArrayssUtils.reversedCopy(historyStrsArray);
        for (int i = 0; i < historyStrs.size(); i++) {
            final String history = historyStrs.get(i);
            final String listTitle = history;
            View view = View.inflate(mContext, R.layout.re_contain_text, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_content);
            textView.setText(listTitle);
            fblayout_history_find.addView(view);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //点击历史搜索流布局
                    Mofang.onExtEvent(mContext, 5716, "event", "", 0, null, "", "");
                    // Tapping a history chip searches again without changing the history order.
                    search(listTitle);
                }
            });
        }
    }


    /**
     * 清空搜索历史
     */
    private void clearAllHistory() {
        // Clears memory, chips and the stored value together, then hides the section; saveHistory
        // would not write an empty list.
        historyStrs.clear();
        fblayout_history_find.removeAllViewsInLayout();
        PreferencesUtils.setPreferences(mContext, "history_preference", "history", "");
        showOrHideHistoryLayout(historyStrs);
    }


    /**
     * The parameter shadows the field; the section is shown only for a non-null list with entries.
     */
    private void showOrHideHistoryLayout(List<String> hostoryOlds) {
        if (hostoryOlds != null && hostoryOlds.size() > 0) {
            re_history_layout_tip.setVisibility(View.VISIBLE);
            sv_container_history.setVisibility(View.VISIBLE);
        } else {
            re_history_layout_tip.setVisibility(View.GONE);
            sv_container_history.setVisibility(View.GONE);
        }
    }


    /**
     * Both the hot-word header and its scroll container are toggled together.
     */
    private void showOrHideSearchLayout(boolean isVisible) {
        if (isVisible) {
            re_all_search_layout.setVisibility(View.VISIBLE);
            sv_container_hot.setVisibility(View.VISIBLE);
        } else {
            re_all_search_layout.setVisibility(View.GONE);
            sv_container_hot.setVisibility(View.GONE);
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



}
