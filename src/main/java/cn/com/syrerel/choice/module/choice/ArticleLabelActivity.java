/*
 * Shows a paged list of articles for one tag, with the tag ID taken from the "tagId" extra of the
 * starting intent. A pull-down refresh resets to page 1 and replaces the list. A pull-up load-more
 * moves to the next page and appends to it. Every request goes through getData, and its callbacks
 * use the shared isLoadMore flag to decide which loading state to stop and whether to roll pageNo
 * back. The articles list is handed to ArticleAdapter once; after that it is only changed in place
 * and followed by notifyDataSetChanged. When a page-1 load is empty or fails with nothing shown,
 * an empty layout or error layout takes the list's place, and tapping the error image starts the
 * load again.
 */
package cn.com.syrerel.choice.module.choice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.DensityUtils;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.model.Article;
import cn.com.syrerel.choice.model.TagArticles;
import cn.com.syrerel.choice.module.infocenter.collect.ArticleAdapter;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文章标签页
 *
 **/
public class ArticleLabelActivity extends BaseActivity implements PullToRefreshListView.PullAndRefreshListViewListener {


    private PullToRefreshListView pLV_label;
    private String tagID;
    private TextView txt_label;//标签名称
    private TextView tv_author_name;

    private List<Article> articles = null;
    private ArticleAdapter articleAdapter = null;
    private String tagName;

    /**
     * Set by loadData just before each request and read later by the callbacks, so a callback acts
     * on whichever mode the most recent loadData call chose.
     */
    private boolean isLoadMore = false;//刷新时，是下拉刷新，还是上拉加载更多
    private int pageSize = 10;//一页显示的数据条数
    /**
     * Raised before a load-more request is sent and lowered again if that request fails, so the
     * next attempt asks for the same page. For example, if page 2 fails, pageNo goes back to 1 and
     * the next pull asks for page 2 again.
     */
    private int pageNo = 1;//当前的页码

    /**
     * 没有数据时显示的布局
     */
    private FrameLayout app_empty_nodatas_one_fl;
    private ImageView app_empty_nodatas_one;

    /**
     * 出错或没有网络时显示的布局，点击后重新请求网络
     */
    private FrameLayout app_empty_exception_fl;
    private ImageView app_empty_exception;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getBundleData(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            tagID = bundle.getString("tagId");
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_article_label);
    }

    @Override
    protected void findViewById() {
        pLV_label = (PullToRefreshListView) findViewById(R.id.pLV_label);
        // The refresh-time record is keyed by the simple class name, so each screen type keeps its
        // own last-refresh time.
        pLV_label.setTimeTag(getClass().getSimpleName());//设置下拉刷新记录最后一次刷新的时间tag
        pLV_label.setPullLoadEnable(true);//设置可以上拉加载更多
        pLV_label.setPullRefreshEnable(true);//设置可以下拉刷新

        tv_author_name = (TextView) findViewById(R.id.tv_author_name);

        //headerView
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        // The header holds the tag label and a 1px divider. It counts in getHeaderViewsCount,
        // which shifts every item position that the click listener receives.
        LinearLayout headerLinearlayout = new LinearLayout(mContext);
        headerLinearlayout.setOrientation(LinearLayout.VERTICAL);
        headerLinearlayout.setLayoutParams(layoutParams);

        txt_label = new TextView(this);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(mContext, 40.0f));
        txt_label.setLayoutParams(layoutParams1);
        txt_label.setGravity(Gravity.CENTER);
        txt_label.setBackgroundColor(Color.parseColor("#ffffff"));
        headerLinearlayout.addView(txt_label);
        // The label starts hidden, and nothing in this class makes it visible again, although
        // onSuccess still sets its text.
        txt_label.setVisibility(View.GONE);

        //界面分割线
        ImageView view = new ImageView(mContext);
        view.setBackgroundColor(Color.parseColor("#ececec"));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, 1);
        view.setLayoutParams(layoutParams2);
        headerLinearlayout.addView(view);

        pLV_label.addHeaderView(headerLinearlayout);

        //初始化网络不佳及出错没数据的时显示的布局
        initEmptyView();
    }

    /**
     * 初始化没有数据及网络异常时显示的布局
     */
    private void initEmptyView() {
        app_empty_exception_fl = (FrameLayout) findViewById(R.id.app_empty_exception_fl);
        app_empty_exception = (ImageView) findViewById(R.id.iv_network_error);
        app_empty_nodatas_one_fl = (FrameLayout) findViewById(R.id.app_empty_nodatas_one_fl);
        app_empty_nodatas_one = (ImageView) findViewById(R.id.iv_noData);

        // Retry path for the error layout: hide both empty layouts, bring the list back and ask it
        // to show its refresh header and refresh.
        app_empty_exception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteEmptyView();
                pLV_label.setVisibility(View.VISIBLE);
                pLV_label.showHeaderAndRefresh();
            }
        });
    }

    private void deleteEmptyView() {
        app_empty_exception_fl.setVisibility(View.GONE);
        app_empty_nodatas_one_fl.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        pLV_label.setPullAndRefreshListViewListener(this);
        pLV_label.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int headerCount = pLV_label.getHeaderViewsCount();
                // Positions include the header views, and the footer sits just past the last
                // article, so only positions within the article range are mapped. For example,
                // with 2 headers and 10 articles, position 2 opens articles[0] and position 12
                // does nothing.
                if (articles != null && position >= headerCount && position < articles.size() + headerCount) {
                    Article article = articles.get(position - headerCount);
                    if (article != null) {
                        Bundle bundle = new Bundle();
                        int articleID = article.getArticleID();
                        bundle.putInt("articleID", articleID);
                        IntentUtils.startActivity(mActivity, ArticleActivity.class, bundle);
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadData(false);
        // Load-more is turned back on here because onSuccess turns it off when a page comes back
        // empty.
        pLV_label.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        loadData(true);
    }

    /**
     * 加载数据，在刷新时和加载更多时都有使用
     *
     * @param isMore 是否为加载更多
     */
    private void loadData(boolean isMore) {
        // The mode is recorded before getData so that the asynchronous callbacks know which
        // loading state to end.
        isLoadMore = isMore;
        if (isMore) {
            pageNo++;
        } else {
            pageNo = 1;
        }
        getData();
    }

    @Override
    protected void init() {
        // Uses pLV_label, so findViewById must have run before this. articles is handed to the
        // adapter here, and the callbacks later change it in place and call notifyDataSetChanged
        // instead of giving the adapter a new list.
        articles = new ArrayList<>();
        articleAdapter = new ArticleAdapter(this);
        articleAdapter.setArticles(articles);
        pLV_label.setAdapter(articleAdapter);
        pLV_label.setPullLoadEnable(true);
        pLV_label.setHeaderDividersEnabled(false);
        pLV_label.getmFooterView().setText("正在努力加载中....");

        // The first load is a page-1 refresh.
        loadData(false);
    }

    /**
     * 获取数据
     */
    private void getData() {
        Map<String, String> bodyMap = new HashMap<String, String>();
        // Dots are stripped from the version name, so "2.1.0" is sent as "210".
        String appVersion = Env.versionName.replace(".", "");
        // tagID stays null if the intent carried no "tagId" extra.
        bodyMap.put("tagID", tagID);
        bodyMap.put("pageNo", pageNo + "");
        bodyMap.put("pageSize", pageSize + "");
        bodyMap.put("appVersion", appVersion);

        HttpJsonToData.getT(Urls.TAGARTICLES, TagArticles.class,
                HttpManager.RequestType.FORCE_NETWORK, "", null, bodyMap, new HttpJsonToData.HttpCallBack<TagArticles>() {
                    @Override
                    public void onSuccess(TagArticles tagArticles) {
                        super.onSuccess(tagArticles);
                        // When mContext is null, the response is ignored and no views are touched.
                        if (mContext != null) {
                            // Only a non-empty tag name replaces the stored one; otherwise tagName
                            // keeps its earlier value, which is null before the first success.
                            if (tagArticles.getTagName() != null && !tagArticles.getTagName().equals("")) {
                                tagName = tagArticles.getTagName();
                                txt_label.setText(tagArticles.getTagName());
                                tv_author_name.setText(tagArticles.getTagName());
                            }
                            // tagName can still be null here if no response has carried a name
                            // yet.
                            Mofang.onEvent(mContext, "label", tagName);
                            List<Article> tmpData = tagArticles.getData();

                            if (isLoadMore) {
                                // On load-more, an empty or missing page is taken as the end of
                                // the list: a toast is shown and load-more stays off until the
                                // next refresh.
                                if (tmpData != null && tmpData.size() != 0) {
                                    articles.addAll(tmpData);
                                } else {
                                    ToastUtils.show(mContext, "没有更多数据了", Toast.LENGTH_SHORT);
                                    pLV_label.setPullLoadEnable(false);
                                }
                                pLV_label.stopLoadMore();
                            } else {
                                // On refresh, a non-empty page replaces the list. An empty page
                                // only switches to the no-data layout and leaves any existing
                                // articles in place.
                                if (tmpData != null && tmpData.size() != 0) {
                                    articles.clear();
                                    articles.addAll(tmpData);
                                    deleteEmptyView();
                                } else {
                                    pLV_label.setEmptyView(app_empty_nodatas_one_fl);
                                }
                                pLV_label.stopRefresh(true);
                            }

                            // 只保留第一篇推荐文章的推荐标记
                            boolean isContinue = true;
                            for (int i = 0; i < articles.size(); i++) {
                                Article article = articles.get(i);
                                if (article.isRecommend() && isContinue) {
                                    article.setRecommend(true);
                                    isContinue = false;
                                } else if (article.isRecommend() && !isContinue) {
                                    article.setRecommend(false);
                                }
                            }
                            articleAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(String content) {
                        super.onFailure(content);
                        // The analytics event is sent before the mContext check, so it is sent
                        // even when the UI update is skipped.
                        Mofang.onEvent(mContext, "label", tagName);
                        if (mContext != null) {
                            // This failure path only shows the server's message; it never switches
                            // to an empty layout.
                            ToastUtils.showShort(ArticleLabelActivity.this, content);

                            if (isLoadMore) {
                                // Rolls back the page number raised in loadData, so the failed
                                // page is asked for again.
                                pageNo--;
                                pLV_label.stopLoadMore();
                            } else {
                                pLV_label.stopRefresh(true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        Mofang.onEvent(mContext, "label", tagName);
                        if (mContext != null) {
                            // The error layout is used only when nothing has been loaded.
                            // Otherwise the articles already shown stay visible.
                            if (articles == null || articles.size() == 0) {
                                pLV_label.setEmptyView(app_empty_exception_fl);
                            }

                            if (isLoadMore) {
                                pageNo--;
                                pLV_label.stopLoadMore();
                            } else {
                                pLV_label.stopRefresh(true);
                            }
                        }
                    }
                });

    }

    /**
     * 返回
     *
     * @param view
     */
    public void btnBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the page becomes visible, a page view is reported to the analytics service and
        // a counter is raised.
        Mofang.onResume(this, "文章标签页");
        Mofang.onExtEvent(mContext, 4078, "page", Urls.TAGARTICLES, 0, null, "", "");
        CountUtils.incCounterAsyn(2418, "", Count.DEVIEC_ID);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
}
