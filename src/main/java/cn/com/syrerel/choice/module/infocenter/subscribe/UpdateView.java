/*
 * Shows the subscribed-articles feed as a pull-to-refresh list that pages through the server 20
 * entries at a time. Refresh and load-more callbacks both go through loadDatas, which sends the
 * login session as a cookie and hands each returned page to dealDatas, where date header strings
 * are placed between entries from different days. The items list is shared with UpdateAdapter, so
 * each change here is followed by notifyDataSetChanged. When a refresh returns nothing or the
 * request throws, one of two empty frames is shown, and tapping the error image starts a new
 * refresh.
 */
package cn.com.syrerel.choice.module.infocenter.subscribe;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseView;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.model.SubUpdate;
import cn.com.syrerel.choice.module.choice.ArticleActivity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateView extends BaseView implements PullToRefreshListView.PullAndRefreshListViewListener {

    //列表
    private DateListView listView;
    private UpdateAdapter adapter;
    //数据
    private int currentPage = 1;
    /**
     * The same list object is given to the adapter in init, so it is cleared and appended in place
     * rather than replaced.
     */
    private List<Object> items;

    private FrameLayout app_empty_exception_fl;
    private ImageView app_empty_exception;
    private FrameLayout app_empty_nodatas_one_fl;
    private ImageView app_empty_nodatas_one;

    public UpdateView() {

    }

    public UpdateView(Context mContext, Activity activity) {
        super(mContext, activity);
    }

    @Override
    public void findViewById() {
        // The layout is inflated into view first, because the lookups below and those in
        // initEmptyView search inside it.
        view = View.inflate(mContext, R.layout.common_listview, null);
        listView = (DateListView) this.findViewById(R.id.list_view);
        initEmptyView();
    }

    private void initEmptyView() {
        app_empty_exception_fl = (FrameLayout) findViewById(R.id.app_empty_exception_fl);
        app_empty_exception = (ImageView) findViewById(R.id.iv_network_error);
        app_empty_nodatas_one_fl = (FrameLayout) findViewById(R.id.app_empty_nodatas_one_fl);
        app_empty_nodatas_one = (ImageView) findViewById(R.id.iv_noData);
        // Retry path: hides both empty frames, makes the list visible again and asks it to show
        // its header and refresh.
        app_empty_exception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Subtracts 2 to turn the list position into an index of items, which assumes two
                // rows sit above the first adapter row. Header strings are skipped, so only
                // article rows open ArticleActivity.
                Object o = items.get(i - 2);
                if (!(o instanceof String)) {
                    Bundle b = new Bundle();
                    // articleID arrives as a string and is parsed here; a non-numeric id throws
                    // NumberFormatException.
                    b.putInt("articleID", Integer.valueOf(((SubUpdate.DataEntity) o).getArticleID()));
                    b.putInt("type", 1);
                    IntentUtils.startActivity(mContext, ArticleActivity.class, b);
                }
            }
        });
    }

    @Override
    public void init() {
        listView.setShadowVisible(false);
        adapter = new UpdateAdapter(mContext);
        items = new ArrayList<>();
        adapter.setItems(items);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setHeaderDividersEnabled(false);
        listView.getmFooterView().setText("正在努力加载中....");
    }

    @Override
    public void onResume() {

    }

    public void showHeaderAndRefresh() {
        listView.showHeaderAndRefresh();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onRefresh() {
        loadDatas(false);
        // Paging is re-enabled here because a load-more that found no data turns it off.
        listView.setPullLoadEnable(true);

    }

    @Override
    public void onLoadMore() {
        loadDatas(true);
    }

    public void loadDatas(final boolean isLoadMore) {
        if (isLoadMore) {
            // The page number moves before the request. Both failure handlers undo the increment,
            // so the next load-more asks for the same page again. A refresh always restarts at
            // page 1.
            currentPage++;
        } else {
            currentPage = 1;
        }

        String sessionId = AccountUtils.getLoginAccount().getSessionId();
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("pageNo", "" + currentPage);
        bodyMap.put("pageSize", "20");
        HttpJsonToData.getT(Urls.SUBSCRIBEDARTICLELIST, SubUpdate.class, HttpManager.RequestType.FORCE_NETWORK, "", headers, bodyMap, new HttpJsonToData.HttpCallBack<SubUpdate>() {
            @Override
            public void onSuccess(SubUpdate special) {
                super.onSuccess(special);
                // All list and toast updates are skipped when mContext is null.
                if (mContext != null) {
                    List<Object> tmpData = dealDatas(special.getData(), isLoadMore);
                    if (isLoadMore) {
                        // An empty load-more page marks the end of the feed: it shows a toast and
                        // disables further paging.
                        if (tmpData == null || tmpData.size() == 0) {
                            ToastUtils.show(mContext, "没有更多数据了", 0);
                            listView.setPullLoadEnable(false);
                        } else {
                            items.addAll(tmpData);
                        }
                        listView.stopLoadMore();
                    } else {
                        // A refresh replaces the whole list. An empty result sets the no-data
                        // frame as the list's empty view.
                        items.clear();
                        if (tmpData == null || tmpData.size() == 0) {
                            listView.setEmptyView(app_empty_nodatas_one_fl);
                        } else {
                            items.addAll(tmpData);
                            deleteEmptyView();
                        }
                        listView.stopRefresh(true);
                    }
                    adapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onFailure(String content) {
                super.onFailure(content);
                if (mContext != null) {
                    ToastUtils.show(mContext, "加载失败", 0);
                    if (isLoadMore) {
                        currentPage--;
                        listView.stopLoadMore();
                    } else {
                        listView.stopRefresh(true);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (mContext != null) {
                    // Thrown errors, unlike failure messages, switch the empty view to the error
                    // frame, whose image retries.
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

    /**
     * Builds the rows for one page, walking from the last entry back to the first so removals at i
     * and inserts at i+1 never shift entries still to visit. For example, with e0 and e1 on day A
     * and e2 on day B, the day changes at i=1, so "B" goes before e2, giving e0, e1, "B", e2, and
     * currTime ends as A. Entries with a null datetime are dropped.
     */
    private List<Object> dealDatas(List<SubUpdate.DataEntity> tmpData, boolean isLoadMore) {
        List<Object> datas = new ArrayList<>();
        if (tmpData.size() != 0) {
            datas.addAll(tmpData);
            String preTime = null;
            String currTime = "";
            for (int i = tmpData.size() - 1; i >= 0; i--) {
                try {
                    SubUpdate.DataEntity dataEntity = tmpData.get(i);
                    if (dataEntity.getDatetime() == null) {
                        datas.remove(i);
                    } else {
                        // The date part is everything before the first space of the datetime.
                        currTime = dataEntity.getDatetime().split(" ")[0];
                        if (preTime == null) {
                            preTime = currTime;
                        }
                        if (!preTime.equals(currTime)) {
                            datas.add(i + 1, preTime);
                            preTime = currTime;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!isLoadMore) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
                // On a refresh, the top group gets header A unless A is today's date.
                if (!sdf.format(new Date()).split(" ")[0].equals(currTime)) {
                    datas.add(0, currTime);
                }
            } else {
                // On load-more, the top header is added only when items is empty or its last row
                // falls on another day, so a group continuing across pages gets no second header.
                SubUpdate.DataEntity update = items.isEmpty() ? null : (SubUpdate.DataEntity) items.get(items.size() - 1);
                String pre = currTime;
                if (!"".equals(pre)) {
                    if (update == null || !update.getDatetime().split(" ")[0].equals(pre)) {
                        datas.add(0, pre);
                    }
                }
            }
        }
        return datas;
    }


}
