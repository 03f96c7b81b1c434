/*
 * Shows the signed-in user's collected activities (request type "1") as a pull-to-refresh list,
 * paged twenty items at a time from the collection endpoint. The views and empty/error frames are
 * found first, then the adapter is bound to the shared activitys list. onRefresh and onLoadMore
 * both go through loadDatas, whose callback rewrites that list and redraws. After each successful
 * load, a Handler runs two one-second tick loops that ask the adapter to count down start and end
 * times, and onPause cancels them. currentPage is the only paging state and is moved back when a
 * request fails.
 */
package cn.com.syrerel.choice.module.infocenter.collect;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import cn.com.syrerel.choice.model.CollectActivity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏活动
 */
public class ActivityView extends BaseView implements PullToRefreshListView.PullAndRefreshListViewListener {
    //活动列表
    private List<CollectActivity.DataEntity> activitys;
    private PullToRefreshListView listView;
    private ActivityAdapter adapter;
    /**
     * 1-based page number sent as pageNo. A refresh resets it to 1, a load-more raises it before
     * the request, and a failed request lowers it again.
     */
    private int currentPage = 1;
    private FrameLayout app_empty_exception_fl, app_empty_nodatas_one_fl;
    private ImageView app_empty_exception, app_empty_nodatas_one;
    /**
     * Message codes for the two independent countdown loops; each code is rescheduled only by its
     * own branch in handler.
     */
    private static final int START_COUNT_DOWN_TIME = 1;
    private static final int END_COUNT_DOWN_TIME = 2;
    /**
     * Last values returned by the adapter's countdown calls; zero ends the matching loop.
     */
    private int result, endResult;

    public ActivityView() {
    }

    public ActivityView(Context mContext, Activity mActivity) {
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


        // Tapping the network-error image hides both empty frames, shows the list again and asks
        // it to refresh, which gives a retry after a failed load.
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
    }

    @Override
    public void init() {
        adapter = new ActivityAdapter(mContext);
        // The adapter holds this same list instance, so loadDatas fills it in place and then only
        // needs notifyDataSetChanged.
        activitys = new ArrayList<>();
        adapter.setData(activitys);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setHeaderDividersEnabled(false);
        listView.getmFooterView().setText("正在努力加载中....");

        // When the adapter reports it has no content, the no-data frame becomes the list's empty
        // view.
        adapter.setOnEmptyContentListener(new ActivityAdapter.OnEmptyContentListener() {
            @Override
            public void onEmpty() {
                listView.setEmptyView(app_empty_nodatas_one_fl);
            }
        });
    }

    @Override
    public void onResume() {
        // Each resume starts a refresh, so the list reloads whenever the screen comes back to the
        // foreground.
        listView.showHeaderAndRefresh();
        Mofang.onExtEvent(mActivity, 5131, "page", Urls.MYCOLLECTION, 0, null, "", "");
    }

    public void showHeaderAndRefresh() {

    }

    @Override
    public void onPause() {
        // Stops both countdown loops while paused; the next successful load schedules them again.
        handler.removeMessages(START_COUNT_DOWN_TIME);
        handler.removeMessages(END_COUNT_DOWN_TIME);
    }

    @Override
    public void onRefresh() {
        loadDatas(false);
        // A refresh turns pull-to-load back on after a load-more that came back empty had turned
        // it off.
        listView.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        loadDatas(true);
    }


    /**
     * Builds an authenticated paged request and applies the reply to activitys: a refresh
     * (isLoadMore false) replaces the list, and a load-more appends to it. For example, after
     * pages 1 and 2 are shown, a load-more asks for pageNo 3, and a refresh asks for pageNo 1.
     */
    public void loadDatas(final boolean isLoadMore) {
        if (isLoadMore) {
            currentPage++;
        } else {
            currentPage = 1;
        }

        String SessionId = AccountUtils.getLoginAccount().getSessionId();
        Map<String, String> headers = new HashMap<String, String>();
        // The session goes as a cookie named by Config.COMMON_SESSION_ID, with the value taken
        // from the logged-in account.
        headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + SessionId);
        // Dots are stripped from the version name, so "3.2.1" is sent as "321".
        String appVersion = Env.versionName.replace(".", "");

        Map<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("appVersion", appVersion);
        bodyMap.put("pageNo", "" + currentPage);
        bodyMap.put("pageSize", "20");
        // Type "1" selects collected activities; ArticleView sends "0" to the same URL.
        bodyMap.put("type", "1");

        HttpJsonToData.getT(Urls.MYCOLLECTION, CollectActivity.class, HttpManager.RequestType.FORCE_NETWORK, "", headers, bodyMap, new HttpJsonToData.HttpCallBack<CollectActivity>() {
            @Override
            public void onSuccess(CollectActivity report) {
                super.onSuccess(report);
                // Replies are ignored once mContext is null.
                if (mContext != null) {
                    List<CollectActivity.DataEntity> tmpData = report.getData();
                    if (isLoadMore) {
                        // An empty page on load-more marks the end: a toast is shown and
                        // pull-to-load is disabled. currentPage keeps the raised value until the
                        // next refresh resets it.
                        if (tmpData == null || tmpData.size() == 0) {
                            ToastUtils.show(mContext, "没有更多数据了", Toast.LENGTH_SHORT);
                            listView.setPullLoadEnable(false);
                        } else {
                            activitys.addAll(tmpData);
                        }
                        listView.stopLoadMore();
                    } else {
                        // A refresh discards the old rows first, so an empty reply leaves an empty
                        // list behind the no-data frame.
                        activitys.clear();
                        if (tmpData == null || tmpData.size() == 0) {
                            listView.setEmptyView(app_empty_nodatas_one_fl);
                        } else {
                            activitys.addAll(tmpData);
                            deleteEmptyView();
                        }
                        listView.stopRefresh(true);
                    }
                    adapter.notifyDataSetChanged();

                    // 数字倒计时
                    if (handler != null) {
                        // Pending ticks are cleared before the first ticks are scheduled 1000 ms
                        // out, so repeated loads never run two loops of the same kind at once.
                        handler.removeMessages(START_COUNT_DOWN_TIME);
                        handler.removeMessages(END_COUNT_DOWN_TIME);
                        handler.sendEmptyMessageDelayed(START_COUNT_DOWN_TIME, 1000);
                        handler.sendEmptyMessageDelayed(END_COUNT_DOWN_TIME, 1000);
                    }

                }
            }

            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);
                if (mContext != null) {
                    ToastUtils.show(mContext, "加载失败", Toast.LENGTH_SHORT);
                    if (isLoadMore) {
                        // Undoes the increment so the next load-more asks for the same page again;
                        // for example, a failed page 3 leaves currentPage at 2.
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
                    // A thrown failure shows the network-error frame, whose image offers a retry,
                    // instead of a toast.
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
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this view. Each tick calls the adapter's countdown method. A nonzero result
     * redraws the list and schedules the next tick 1000 ms later, and zero stops that loop.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == START_COUNT_DOWN_TIME) {
                result = adapter.countDownStartTime();
                if (result == 0) {
                    handler.removeMessages(START_COUNT_DOWN_TIME);
                } else {
                    adapter.notifyDataSetChanged();
                    handler.sendEmptyMessageDelayed(START_COUNT_DOWN_TIME, 1000);
                }
            } else if (msg.what == END_COUNT_DOWN_TIME) {
                endResult = adapter.countDownEndTime();
                if (endResult == 0) {
                    handler.removeMessages(END_COUNT_DOWN_TIME);
                } else {
                    adapter.notifyDataSetChanged();
                    handler.sendEmptyMessageDelayed(END_COUNT_DOWN_TIME, 1000);
                }
            }
        }
    };



}
