package cn.com.syrerel.choice.module.infocenter.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.common.ProgressDialog;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.model.MessageEvent;
import cn.com.syrerel.choice.model.SystemMessageList;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.GetPageTotalUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * desc: 我的消息
 * 1 获取私信个数
 * 2 群发系统消息置为已读
 */

public class UserMessageActivity extends BaseActivity implements View.OnClickListener, PullToRefreshListView.PullAndRefreshListViewListener {
    /**
     * title
     */
    private TextView tv_title;
    private ImageView iv_back;
    /**
     * 内容
     */
    private PullToRefreshListView plv_content;
    /**
     * 网络错误
     */
    private FrameLayout app_netWorkError;
    private FrameLayout app_noDatas;
    /**
     * 系统消息列表
     */
    private List<SystemMessageList.SystemMessage> systemMessages = new ArrayList<>();
    private UserMessageAdapter adapter;//消息适配器
    /**
     * headerView
     */
    private View headerView;
    //消息个数
    private TextView tv_messageNum;
    /**
     * progressDialog
     */
    private ProgressDialog progressDialog;

    /**
     * The 1-based page last requested. loadData(false) resets it to 1, and a successful response
     * overwrites it with the server's page number.
     */
    private int pageNo;
    /**
     * Sent as pageSize and used with total to compute pageTotal.
     */
    private int pageSize = 10;
    private int total;
    /**
     * 总页数
     */
    private int pageTotal;
    /**
     * 私信个数
     */
    private int msgTotal;

    /**
     * Registered here and unregistered in onDestroy. The activity also receives the MessageEvent
     * that readMessage posts itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void getBundleData(Intent intent) {
        // Without a msgTotal extra the count stays 0, which makes init fetch it from the server.
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("msgTotal")) {
            msgTotal = bundle.getInt("msgTotal");
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_user_message);
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_normal_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        plv_content = (PullToRefreshListView) findViewById(R.id.plv_content);
        app_netWorkError = (FrameLayout) findViewById(R.id.app_empty_exception_fl);
        app_noDatas = (FrameLayout) findViewById(R.id.app_empty_nodatas_one_fl);
        headerView = LayoutInflater.from(this).inflate(R.layout.view_user_message_header, null);
        tv_messageNum = (TextView) headerView.findViewById(R.id.tv_messageNum);
        // The header is added here, before init sets the adapter. Clicking it opens
        // ChoiceAssistantActivity.
        plv_content.addHeaderView(headerView);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        plv_content.setPullAndRefreshListViewListener(this);
        app_netWorkError.setOnClickListener(this);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(UserMessageActivity.this, ChoiceAssistantActivity.class);
            }
        });
    }

    @Override
    protected void init() {
        progressDialog = new ProgressDialog(this);
        tv_title.setText("我的消息");
        //设置消息个数
        if (msgTotal > 0) {
            tv_messageNum.setVisibility(View.VISIBLE);
            // The badge is capped at two digits, so 7 shows "7" and 150 shows "99+".
            tv_messageNum.setText(msgTotal > 99 ? "99+" : msgTotal + "");
        } else {
            tv_messageNum.setVisibility(View.GONE);
        }
        //数据适配器
        adapter = new UserMessageAdapter(this, systemMessages);
        plv_content.setAdapter(adapter);
        plv_content.setPullLoadEnable(true);
        plv_content.getmFooterView().setText("正在努力加载中....");
        // The dialog is closed by the success or failure callbacks of the list request.
        progressDialog.show();
        loadData(false);
        // A positive count from the extras is used as is. Only a missing or zero count triggers
        // the request.
        if (msgTotal <= 0) {
            //获取私信信息个数
            getPrivateMessage();
        }
    }


    /**
     * 群发系统消息置为已读
     */
    private void readMessage() {
        //请求回调
        HttpManager.RequestCallBack callBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse response) {
                //传递消息
                EventBus.getDefault().post(new MessageEvent(true, msgTotal <= 0));
            }

            @Override
            public void onException(Exception exception) {

            }
        };
        //头部
        Map<String, String> header = new HashMap<String, String>();
        // The Cookie is sent only when logged in with a non-empty session id; otherwise the
        // request goes out without it.
        if (AccountUtils.isLogin()) {
            //用户信息
            Account account = AccountUtils.getLoginAccount();
            if (!TextUtils.isEmpty(account.getSessionId())) {
                header.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());
            }
        }
        //请求参数
        Map<String, String> body = new HashMap<String, String>();
        body.put("groupType", String.valueOf(0));
        body.put("typeIds", "4303,4304");
        body.put("act", "readAll");
        body.put("siteId", String.valueOf(4));
        // This runs on every first-page load, so each refresh marks the group system messages read
        // again.
        HttpManager.getInstance().asyncRequest(Urls.READ_SYSTEM_MESSAGE, callBack, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", header, body);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_empty_exception_fl://网络错误再加载
                progressDialog.show();
                // Hide the error layer and retry from the first page.
                app_netWorkError.setVisibility(View.GONE);
                loadData(false);
                break;
            case R.id.iv_back://后退
                onBackPressed();
                break;
        }
    }

    @Override
    public void onRefresh() {
        //获取私信个数
        getPrivateMessage();
        loadData(false);
        // Re-enables paging, which an empty load-more result turns off.
        plv_content.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        loadData(true);
    }

    /**
     * With isLoadMore false, reloads page 1 and marks system messages read. With true, requests
     * the next page unless pageTotal shows there is none.
     */
    public void loadData(boolean isLoadMore) {
        final int previousPageNo = pageNo;
        //分页的处理
        if (isLoadMore) {
            // When offline, pageNo is not advanced and the request is still sent for the current
            // page.
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                pageNo += 1;
                // A negative pageTotal hides the footer but does not stop the request.
                if (pageTotal < 0) {
                    plv_content.hideFooterView();
                } else if (pageTotal < pageNo && NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    plv_content.notMoreData();
                    if (total > 0 && total < 4) {
                        plv_content.hideFooterView();
                    }
                    return;
                }
            }
        } else {
            //不是加载更多，刷新
            pageNo = 1;
            //群发系统消息置为已读
            readMessage();
        }
        getSystemMessageList(isLoadMore, previousPageNo);
    }

    /**
     * 获取系统消息列表
     *
     * @param isLoadMore
     */
    private void getSystemMessageList(final boolean isLoadMore, final int previousPageNo) {
        Map<String, String> bodyMap = new HashMap<>();
        // Unlike readMessage, this assumes a login account and always sends the Cookie.
        String sessionId = AccountUtils.getLoginAccount().getSessionId();
        bodyMap.put("pageNo", "" + pageNo);
        bodyMap.put("pageSize", String.valueOf(pageSize));
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
        HttpJsonToData.getT(Urls.SYSTEM_MESSAGE_LISTS, SystemMessageList.class, HttpManager.RequestType.FORCE_NETWORK, "", headers, bodyMap, new HttpJsonToData.HttpCallBack<SystemMessageList>() {
            @Override
            public void onSuccess(SystemMessageList systemMessageList) {
                super.onSuccess(systemMessageList);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                //共有条数
                total = systemMessageList.getTotal();
                // The server's page number replaces the local one, so the next load-more counts
                // from it.
                pageNo = systemMessageList.getPageNo();
                pageTotal = GetPageTotalUtils.getPageTotal(total, pageSize);
                List<SystemMessageList.SystemMessage> data = systemMessageList.getData();
                //加载多少数据
                if (isLoadMore) {
                    //加载更多模式
                    if (data != null && data.size() != 0) {
                        systemMessages.addAll(data);
                    } else {
                        ToastUtils.show(UserMessageActivity.this, "没有更多数据了", Toast.LENGTH_SHORT);
                        // An empty page disables pull-to-load until onRefresh turns it back on.
                        plv_content.setPullLoadEnable(false);
                    }
                    plv_content.stopLoadMore();
                } else {
                    // Refresh replaces the list, while load-more only appends to it.
                    systemMessages.clear();
                    //刷新模式
                    if (data != null && data.size() != 0) {
                        //数据可见
                        setViewTabVisible(View.GONE, View.GONE, View.VISIBLE);
                        systemMessages.addAll(data);
                    } else {
                        setViewTabVisible(View.GONE, View.GONE, View.VISIBLE);
                    }
                    plv_content.stopRefresh(true);
                }
                // The adapter already holds this same list; this call makes it redraw.
                adapter.setSystemMessages(systemMessages);
            }

            @Override
            public void onFailure(String content) {
                super.onFailure(content);
                // Both failure paths stop the indicator of this request, restore the page number
                // after a failed load-more and close the dialog. The list keeps what it held.
                if (isLoadMore) {
                    pageNo = previousPageNo;
                    plv_content.stopLoadMore();
                } else {
                    plv_content.stopRefresh(true);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (systemMessages != null && systemMessages.size() > 0) {
                    //数据可见
                    setViewTabVisible(View.GONE, View.GONE, View.VISIBLE);
                } else {
                    setViewTabVisible(View.GONE, View.GONE, View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (isLoadMore) {
                    pageNo = previousPageNo;
                    plv_content.stopLoadMore();
                } else {
                    plv_content.stopRefresh(true);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (systemMessages != null && systemMessages.size() > 0) {
                    //数据可见
                    setViewTabVisible(View.GONE, View.GONE, View.VISIBLE);
                } else {
                    setViewTabVisible(View.GONE, View.GONE, View.VISIBLE);
                }
            }
        });
    }

    private void setViewTabVisible(int isNetWorkErrorVisible, int isNoDataVisible, int isContentVisible) {
        app_netWorkError.setVisibility(isNetWorkErrorVisible);
        app_noDatas.setVisibility(isNoDataVisible);
        plv_content.setVisibility(isContentVisible);
    }

    /**
     * 获取私信信息
     */
    private void getPrivateMessage() {
        //请求头设置
        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + AccountUtils.getLoginAccount().getSessionId());
        //请求参数设置
        Map<String, String> bodyMap = new HashMap<>();
        // The version name without dots, so "3.2.1" becomes "321".
        String appVersion = Env.versionName.replace(".", "");
        bodyMap.put("ver", appVersion);
        //请求私信消息个数
        HttpManager.getInstance().asyncRequest(Urls.GET_MSG_COUNT, new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse response) {
                try {
                    // mContext comes from BaseActivity. When it is null, the response is ignored.
                    if (mContext != null) {
                        JSONObject object = new JSONObject(response.getResponse());
                        // A missing status reads as -1 and hides the badge, like any non-zero
                        // status.
                        int status = object.optInt("status", -1);
                        if (status == 0) {
                            //获取私信消息个数
                            msgTotal = object.optInt("msgTotal");
                            //个数
                            if (msgTotal > 0) {
                                tv_messageNum.setVisibility(View.VISIBLE);
                                tv_messageNum.setText(msgTotal > 99 ? "99+" : msgTotal + "");
                            } else {
                                tv_messageNum.setVisibility(View.GONE);
                            }
                        } else {
                            tv_messageNum.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // Unparsable JSON also hides the badge.
                    e.printStackTrace();
                    tv_messageNum.setVisibility(View.GONE);
                }
            }

            @Override
            public void onException(Exception exception) {
                tv_messageNum.setVisibility(View.GONE);
            }
        }, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET, "", headersMap, bodyMap);
    }


    /**
     * 订阅回调函数
     *
     * @param messageEvent
     */
    @Subscribe
    public void onEventMainThread(MessageEvent messageEvent) {
        // Only visibility changes here; the badge keeps the last text it was given.
        boolean isReadPrivateMessage = messageEvent.isReadPrivateMessage();
        if (isReadPrivateMessage) {
            tv_messageNum.setVisibility(View.GONE);
        } else {
            tv_messageNum.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "消息中心");
        Mofang.onExtEvent(this, 5731, "page", Urls.SYSTEM_MESSAGE_LISTS, 0, null, "", "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
