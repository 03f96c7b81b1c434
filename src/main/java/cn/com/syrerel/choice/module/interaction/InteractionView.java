/*
 * Shows a paged, pull-to-refresh list of activity entries fetched from the server, with a no-data
 * placeholder, a network-error placeholder, and once-a-second countdown ticks driven by a Handler.
 * Pull-to-refresh and load-more both go through loadData, which sets mPageNo and calls getData.
 * The response callbacks replace or append rows in the shared mActivitys list, notify the adapter,
 * and restart the countdown messages. init needs the widgets found by findViewById, and
 * setListener needs mListView and the error image. onResume records page statistics and shows
 * parts of the owning HomeView.
 */
package cn.com.syrerel.choice.module.interaction;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseView;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.model.Interaction;
import cn.com.syrerel.choice.module.home.HomeView;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractionView extends BaseView implements PullToRefreshListView.PullAndRefreshListViewListener {
    public PullToRefreshListView mListView;
    public InteractionAdapter mInteractionAdapter;
    private FrameLayout app_empty_exception_fl;
    private ImageView app_empty_exception;
    private FrameLayout app_empty_nodatas_one_fl;
    private ImageView app_empty_nodatas_one;
    /**
     * Holds the last value returned by countDownStartTime; zero ends that tick loop.
     */
    private int result;
    /**
     * Holds the last value returned by countDownEndTime; zero ends that tick loop.
     */
    private int endResult;
    private HomeView mHomeView;
    private TextView txtView;
    private List<Interaction.Activitys> mActivitys;
    /**
     * Written by loadData and read once by getData when a request is built.
     */
    private Boolean isLoadMore = false;
    /**
     * One-based page number sent as pageNo. A failed or empty load-more rolls it back so the same
     * page is asked for again.
     */
    private int mPageNo = 1;


    public InteractionView(Context context, Activity activity, HomeView homeView) {
        super(context, activity);
        mHomeView = homeView;
    }

    public InteractionView() {
    }

    @Override
    public void findViewById() {
        // The layout is inflated into view first, because the lookups that follow read widgets
        // from it.
        view = View.inflate(mContext, R.layout.view_interaction, null);
        txtView = (TextView) findViewById(R.id.txtView);

        mListView = (PullToRefreshListView) findViewById(R.id.pLV_interaction);

        app_empty_exception_fl = (FrameLayout) findViewById(R.id.app_empty_exception_fl);
        app_empty_exception = (ImageView) findViewById(R.id.iv_network_error);

        app_empty_nodatas_one_fl = (FrameLayout) findViewById(R.id.app_empty_nodatas_one_fl);
        app_empty_nodatas_one = (ImageView) findViewById(R.id.iv_noData);
    }

    @Override
    public void setListener() {
        mListView.setPullAndRefreshListViewListener(this);
        // Tapping the error image is the retry path: it hides both placeholders, shows the list
        // again and starts a header refresh.
        app_empty_exception.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteEmptyView();
                mListView.setVisibility(View.VISIBLE);
                mListView.showHeaderAndRefresh();
            }
        });
    }

    /**
     * Hides both placeholders but leaves the list's own visibility unchanged.
     */
    private void deleteEmptyView() {
        app_empty_exception_fl.setVisibility(View.GONE);
        app_empty_nodatas_one_fl.setVisibility(View.GONE);
    }

    @Override
    public void init() {
        // This list is given to the adapter. The response callbacks clear it, fill it or append to
        // it, then call notifyDataSetChanged.
        mActivitys = new ArrayList<Interaction.Activitys>();
        mInteractionAdapter = new InteractionAdapter(mContext);
        mInteractionAdapter.setData(mActivitys);
        mListView.setTimeTag("InteractionView");
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        // Footer text is a loading message shown while the next page is fetched.
        mListView.getmFooterView().setText("正在努力加载…");
        mListView.setAdapter(mInteractionAdapter);
        mInteractionAdapter.notifyDataSetChanged();
        // The first load is not a refresh, so it uses CACHE_FIRST and page 1.
        loadData(false, false);
    }

    /**
     * isLoadMore is kept in a field and getData copies it, so the response callbacks follow the
     * call that made their request. Paging moves mPageNo up by one before the request; any other load
     * resets it to 1.
     */
    private void loadData(boolean isLoadMore, boolean isRefresh) {
        this.isLoadMore = isLoadMore;
        // Worked cases: init passes (false, false), giving CACHE_FIRST and page 1. onRefresh
        // passes (false, true), giving FORCE_NETWORK and page 1. onLoadMore passes (true, true),
        // giving FORCE_NETWORK and page mPageNo + 1.
        HttpManager.RequestType requestType = HttpManager.RequestType.CACHE_FIRST;
        if (isRefresh) {
            requestType = HttpManager.RequestType.FORCE_NETWORK;
        } else {
            requestType = HttpManager.RequestType.CACHE_FIRST;
        }
        if (!isLoadMore) {
            mPageNo = 1;
            getData(requestType);
        } else {
            mPageNo++;
            getData(requestType);
        }
    }

    private void getData(HttpManager.RequestType requestType) {
        final boolean isLoadMore = this.isLoadMore;
        // Dots are stripped from the version name, so "2.3.1" is sent as "231".
        String appVersion = Env.versionName.replace(".", "");
        Map<String, String> bodyParams = new HashMap<String, String>();
        bodyParams.put("pageNo", String.valueOf(mPageNo));//页号
        // Each page asks for 20 rows.
        bodyParams.put("pageSize", "20");
        bodyParams.put("appVersion", appVersion);
        Map<String, String> headerParams = new HashMap<String, String>();
        // A guest still sends the cookie, but with an empty session value.
        String sessionId = "";
        if (AccountUtils.isLogin()) {
            sessionId = AccountUtils.getLoginAccount().getSessionId();
        }
        headerParams.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
        HttpJsonToData.getT(Urls.ACTIVITYINDEX, Interaction.class, requestType,
                "", headerParams, bodyParams, new HttpJsonToData.HttpCallBack<Interaction>() {

                    @Override
                    public void onSuccess(Interaction t) {
                        super.onSuccess(t);
                        // If the view has lost its context nothing is updated. If the response has
                        // no data, only the spinner is stopped.
                        if (mContext == null) {
                            return;
                        }
                        // Page rollback example: load-more asks for page 3 and gets no data, so
                        // mPageNo returns to 2 and the next load-more asks for 3 again.
                        if (t == null || t.getData() == null) {
                            if (isLoadMore) {
                                mPageNo--;
                                mListView.stopLoadMore();
                            } else {
                                mListView.stopRefresh(true);
                            }
                            return;
                        }
                        List<cn.com.syrerel.choice.model.Interaction.Activitys> mActivitysTemp = t.getData();
                        if (isLoadMore) {
                            // An empty page during load-more means the end was reached. Load-more
                            // is switched off until onRefresh switches it back on.
                            if (mActivitysTemp == null || mActivitysTemp.size() == 0) {
                                ToastUtils.show(mContext, "没有更多数据了", Toast.LENGTH_SHORT);
                                deleteEmptyView();
                                mListView.setPullLoadEnable(false);
                            } else {
                                mActivitys.addAll(mActivitysTemp);
                                mInteractionAdapter.notifyDataSetChanged();
                            }
                            mListView.stopLoadMore();
                        } else {
                            // An empty first page keeps any rows already shown and only sets the
                            // no-data placeholder as the empty view.
                            if (mActivitysTemp == null || mActivitysTemp.size() == 0) {
                                mListView.setEmptyView(app_empty_nodatas_one_fl);
                            } else {
                                // A first-page load replaces all rows instead of appending to
                                // them.
                                mActivitys.clear();
                                mActivitys.addAll(mActivitysTemp);
                                mInteractionAdapter.notifyDataSetChanged();
                                deleteEmptyView();
                            }
                            mListView.stopRefresh(true);
                        }
                        if (handler == null) {
                            return;
                        }
                        // Each successful response restarts the start and end ticks, one second
                        // later.
                        handler.removeMessages(2);
                        handler.removeMessages(3);
                        handler.sendEmptyMessageDelayed(2, 1000);
                        handler.sendEmptyMessageDelayed(3, 1000);
                    }

                    @Override
                    public void onFailure(String strMsg) {
                        super.onFailure(strMsg);
                        if (mContext == null) {
                            return;
                        }
                        if (isLoadMore) {//加载失败
                            mPageNo--;
                            mListView.stopLoadMore();
                        } else {
                            mListView.stopRefresh(true);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        if (mContext == null) {
                            return;
                        }
                        // A thrown failure sets the network-error placeholder, whose image retries
                        // when tapped.
                        mListView.setEmptyView(app_empty_exception_fl);
                        if (isLoadMore) {//加载失败
                            mPageNo--;
                            mListView.stopLoadMore();
                        } else {
                            mListView.stopRefresh(true);
                        }
                    }
                });
    }


    @Override
    public void onResume() {
        // Records a page view and increments a usage counter for this channel.
        Mofang.onResume(mActivity, "活动频道页");
        Mofang.onExtEvent(mContext, 4084, "page", "", 0, null, "", "");
        CountUtils.incCounterAsyn(2428, "", Count.DEVIEC_ID);
        // The home view's tabs, info text and time row are shown while this page is active.
        mHomeView.tabs.setVisibility(View.VISIBLE);

        mHomeView.txt_info.setVisibility(View.VISIBLE);
        mHomeView.ll_time.setVisibility(View.VISIBLE);

        // The adapter is null until init runs. Notifying it redraws the countdown rows on return.
        if (mInteractionAdapter != null) {
            mInteractionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Message 2 ticks the start countdowns and message 3 ticks the end countdowns. On each tick
     * the adapter counts down; a nonzero result redraws the list and posts the same message one
     * second later, and zero stops that loop.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                result = mInteractionAdapter.countDownStartTime();
                if (result == 0) {
                    handler.removeMessages(2);
                } else {
                    mInteractionAdapter.notifyDataSetChanged();
                    handler.sendEmptyMessageDelayed(2, 1000);
                }

            } else if (msg.what == 3) {
                endResult = mInteractionAdapter.countDownEndTime();
                if (endResult == 0) {
                    handler.removeMessages(3);
                } else {
                    mInteractionAdapter.notifyDataSetChanged();
                    handler.sendEmptyMessageDelayed(3, 1000);
                }

            }

        }
    };

    /**
     * Fetches the server time. If it differs from the device clock by more than two minutes, the
     * pending start-countdown tick is cancelled. Example: server 1,000,000 ms and device 1,150,000
     * ms differ by 150,000, which is over 120,000, so message 2 is removed.
     */
    private void getSystemCurrentTime() {
        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {

            @Override
            public void onSuccess(HttpManager.PCResponse response) {
                if (response != null
                        && !TextUtils.isEmpty(response.getResponse())) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        // The "date" value is compared with currentTimeMillis, so it is read as
                        // epoch milliseconds.
                        long onlineTime = jsonObject.getLong("date");
                        long locationTime = System.currentTimeMillis();
                        if (Math.abs(onlineTime - locationTime) > 2 * 60 * 1000) {
                            if (mInteractionAdapter != null && handler != null) {
                                handler.removeMessages(2);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onException(Exception e) {

            }
        };
        HttpManager.getInstance().asyncRequest(Urls.GET_CURRENT_TIME, requestCallBack,
                HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET, "", null, null);
    }

    /**
     * Resetting the adapter and selecting row 0 jumps straight to the top instead of animating
     * there.
     */
    public void smoothScrollToPositionTop() {
        this.mListView.requestFocus();
        mListView.setAdapter(mInteractionAdapter);
        mInteractionAdapter.notifyDataSetChanged();
        this.mListView.setSelection(0);
    }

    @Override
    public void onPause() {
        Mofang.onPause(mActivity);
    }

    @Override
    public void onRefresh() {
        loadData(false, true);
        // Switches load-more back on, undoing the switch-off that an empty load-more page causes.
        mListView.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        // Load-more also bypasses the cache and asks the network for the next page.
        loadData(true, true);

    }

}
