/*
 * Shows the signed-in user's collected articles (request type "0") as a pull-to-refresh list,
 * paged twenty at a time, and opens an article screen when a row is tapped. The views are found
 * first, then the adapter is bound to the shared articles list. onRefresh and onLoadMore go
 * through loadDatas, whose callback replaces or extends that list and then redraws. currentPage
 * holds the paging position and is moved back when a request fails.
 */
package cn.com.syrerel.choice.module.infocenter.collect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseView;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.model.Article;
import cn.com.syrerel.choice.model.CollectArticle;
import cn.com.syrerel.choice.module.choice.ArticleActivity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏文章
 */
public class ArticleView extends BaseView implements PullToRefreshListView.PullAndRefreshListViewListener {
    //文章列表
    private List<Article> articles;
    private PullToRefreshListView listView;
    private ArticleAdapter adapter;
    /**
     * 1-based pageNo: a refresh resets it to 1, a load-more raises it before sending, and a
     * failure lowers it again.
     */
    private int currentPage = 1;
    private FrameLayout app_empty_exception_fl, app_empty_nodatas_one_fl;
    private ImageView app_empty_exception, app_empty_nodatas_one;

    public ArticleView() {
    }

    public ArticleView(Context mContext, Activity mActivity) {
        super(mContext, mActivity);
    }

    @Override
    public void findViewById() {
        view = View.inflate(mContext, R.layout.common_listview, null);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        initEmptyView();
    }

    private void initEmptyView() {
        app_empty_exception_fl = ((FrameLayout) findViewById(R.id.app_empty_exception_fl));
        app_empty_exception =  (ImageView) findViewById(R.id.iv_network_error);
        app_empty_nodatas_one_fl = ((FrameLayout) findViewById(R.id.app_empty_nodatas_one_fl));
        app_empty_nodatas_one =  (ImageView) findViewById(R.id.iv_noData);

        // Retry after a network error: hides both empty frames, shows the list and starts a
        // refresh.
        app_empty_exception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteEmptyView();

                listView.setVisibility(View.VISIBLE);
                listView.showHeaderAndRefresh();
            }
        });
    }

    private void deleteEmptyView() {
        app_empty_exception_fl.setVisibility(View.GONE);
        app_empty_nodatas_one_fl.setVisibility(View.GONE);
    }

    @Override
    public void setListener() {
        listView.setPullAndRefreshListViewListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header views; subtracting 2 maps position 2 to
                // articles.get(0).
                Article article = articles.get(position - 2);

                Bundle bundle = new Bundle();
                bundle.putInt("articleID", article.getArticleID());
                // The extras for ArticleActivity are the tapped article's ID and a fixed type of
                // 1.
                bundle.putInt("type", 1);
                IntentUtils.startActivity(mContext, ArticleActivity.class, bundle);
            }
        });
    }

    @Override
    public void init() {
        // The adapter keeps this same instance, so loadDatas changes it in place and then calls
        // notifyDataSetChanged.
        articles = new ArrayList<>();
        adapter = new ArticleAdapter(mContext);
        adapter.setArticles(articles);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setHeaderDividersEnabled(false);
        listView.getmFooterView().setText("正在努力加载中....");


    }

    @Override
    public void onResume() {
        // The refresh is posted to run 500 ms later through the list view's queue, rather than
        // being called at once.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.showHeaderAndRefresh();
            }
        }, 500);

        // Page event for this tab, sent on each resume.
        Mofang.onExtEvent(mActivity, 5130, "page", Urls.MYCOLLECTION, 0, null, "", "");
    }

    /**
     * No timers run on this page, so there is nothing to cancel here.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onRefresh() {
        loadDatas(false);
        // Turns pull-to-load back on after an empty load-more had disabled it.
        listView.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        loadDatas(true);
    }


    /**
     * Sends an authenticated request for one page and applies the reply: a refresh replaces
     * articles, and a load-more appends to it. For example, with pages 1 and 2 shown, a load-more
     * requests pageNo 3.
     */
    public void loadDatas(final boolean isLoadMore) {
        if (isLoadMore) {
            currentPage++;
        } else {
            currentPage = 1;
        }

        String SessionId = AccountUtils.getLoginAccount().getSessionId();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + SessionId);
        // Dots are removed from the version name, so "3.2.1" becomes "321".
        String appVersion = Env.versionName.replace(".", "");

        Map<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("appVersion", appVersion);
        bodyMap.put("pageNo", "" + currentPage);
        bodyMap.put("pageSize", "20");
        // Type "0" selects collected articles; ActivityView sends "1" to the same URL.
        bodyMap.put("type", "0");

        HttpJsonToData.getT(Urls.MYCOLLECTION, CollectArticle.class, HttpManager.RequestType.FORCE_NETWORK, "", headers, bodyMap, new HttpJsonToData.HttpCallBack<CollectArticle>() {
            @Override
            public void onSuccess(CollectArticle report) {
                super.onSuccess(report);
                if (mContext != null) {
                    List<Article> tmpData = report.getData();
                    if (isLoadMore) {
                        // An empty load-more page means there is nothing more: a toast is shown
                        // and pull-to-load is disabled until the next refresh.
                        if (tmpData == null || tmpData.size() == 0) {
                            ToastUtils.show(mContext, "没有更多数据了", Toast.LENGTH_SHORT);
                            listView.setPullLoadEnable(false);
                        } else {
                            articles.addAll(tmpData);
                        }
                        listView.stopLoadMore();
                    } else {
                        // The old rows are cleared first, so an empty refresh shows the no-data
                        // frame over an empty list.
                        articles.clear();
                        if (tmpData == null || tmpData.size() == 0) {
                            listView.setEmptyView(app_empty_nodatas_one_fl);
                        } else {
                            articles.addAll(tmpData);
                            deleteEmptyView();
                        }
                        listView.stopRefresh(true);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);
                if (mContext != null) {
                    ToastUtils.show(mContext, "加载失败", Toast.LENGTH_SHORT);
                    if (isLoadMore) {
                        // Moves the page back so the same page is asked for again; a failed page 4
                        // leaves currentPage at 3.
                        currentPage--;
                        listView.stopLoadMore();
                    } else {
                        listView.stopRefresh(true);
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                if (mContext != null) {
                    // A thrown failure shows the network-error frame instead of a toast.
                    listView.setEmptyView(app_empty_exception_fl);

                    if (isLoadMore) {
                        currentPage--;
                        listView.stopLoadMore();
                    } else {
                        listView.stopRefresh(true);
                    }
                }
            }
        });
    }
}
