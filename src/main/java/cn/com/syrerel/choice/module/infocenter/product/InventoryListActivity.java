/*
 * Shows the logged-in user's product lists in a pull-to-refresh list and keeps them in sync with
 * the server. onResume creates the progress dialog and loads page 1. Pull-down also reloads page
 * 1, pull-up asks for the next page, and the create button opens a popup that reloads page 1 when
 * it finishes. Each server callback updates the shared paging state (pageNo, pageTotal, total) and
 * the accumulated dataEntityList, hands that list to InventoryListAdapter, and uses
 * setvViewTabVisible to choose between the error pane, the empty pane and the list.
 */
package cn.com.syrerel.choice.module.infocenter.product;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.common.ProgressDialog;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.model.InventoryList;
import cn.com.syrerel.choice.model.InventoryList.DataEntity;
import cn.com.syrerel.choice.module.choice.InventoryListPopupWindow;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.GetPageTotalUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心 我的爱用---我的种草清单
 */
public class InventoryListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshListView.PullAndRefreshListViewListener {
    private ImageView iv_back, iv_createList;
    private TextView tv_title;
    private PullToRefreshListView plv_list;
    private InventoryListAdapter adapter; // 产品货单列表适配器对象
    /**
     * Recomputed from total and pageSize after every successful response, and compared with pageNo
     * to decide when load-more stops sending requests.
     */
    private int pageTotal; // 总页数
    /**
     * Page last requested, counting from 1. It is replaced by the server's pageNo on success and
     * rolled back after a failed load-more.
     */
    private int pageNo; // 当前页
    private int pageSize = 10; // 页面显示数量默认10个
    /**
     * Rows gathered across pages. This same list instance is passed to the adapter, so clear() and
     * addAll() here change what the adapter draws.
     */
    private List<DataEntity> dataEntityList; // 产品清单列表对象
    private FrameLayout app_noDatas, app_netWorkError; // 没有数据时页面，网络异常时页面
    /**
     * Count reported by the server on the last successful load. It drives the 99-list cap and the
     * footer hiding for short lists.
     */
    private int total; // 创建清单总数量
    /**
     * Created anew in every onResume. The error-pane click and the request callbacks use it
     * without a null check, so they rely on onResume having run first.
     */
    private ProgressDialog progressDialog; // 自定义进度条对象

    @Override
    protected void getBundleData(Intent bundle) {

    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_product_list);
    }

    @Override
    protected void findViewById() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_createList = (ImageView) findViewById(R.id.iv_createList);
        tv_title = (TextView) findViewById(R.id.tv_normal_title);
        plv_list = (PullToRefreshListView) findViewById(R.id.plv_list);
        app_netWorkError = (FrameLayout) findViewById(R.id.app_empty_exception_fl);
        app_noDatas = (FrameLayout) findViewById(R.id.app_empty_nodatas_one_fl);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(InventoryListActivity.this);
        iv_createList.setOnClickListener(this);
        plv_list.setPullAndRefreshListViewListener(this);
        // 如果网络异常，点击重新加载
        app_netWorkError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果网络异常，点击重新加载
                progressDialog.show();
                app_netWorkError.setVisibility(View.GONE);
                loadData(false);
            }
        });
    }

    @Override
    protected void init() {
        tv_title.setText("种草清单");
        iv_createList.setVisibility(View.VISIBLE);
        dataEntityList = new ArrayList<>();
        adapter = new InventoryListAdapter(InventoryListActivity.this);
        plv_list.setAdapter(adapter);
        // Load-more starts enabled. An empty load-more page disables it, and onRefresh turns it
        // back on.
        plv_list.setPullLoadEnable(true);
        plv_list.setHeaderDividersEnabled(false);
        plv_list.getmFooterView().setText("正在努力加载中....");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: // 返回
                onBackPressed();
                break;
            case R.id.iv_createList: // 创建产品货单
                // Creating a list needs a login, so a guest is sent to LoginActivity and nothing
                // else happens.
                if (!AccountUtils.isLogin()) {
                    IntentUtils.startActivity(mContext, LoginActivity.class);
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    ToastUtils.showShort(this, "网络异常,请检查网络设置");
                    return;
                }
                // 统计事件
                CountUtils.incCounterAsyn(4985, "", Count.DEVIEC_ID);
                Mofang.onExtEvent(this, 5181, "event", "", 0, null, "", "");
                // 网络异常判断--如果网络异常
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.showShort(this, "网络异常,请检查网络设置");
                } else {
                    // Uses total from the last successful load: with total 99 or more, only a
                    // toast is shown and no popup opens.
                    if (total >= 99) {
                        ToastUtils.showShort(this, "清单数量已满");
                        return;
                    }
                    // A finished creation reloads page 1 so the new list appears at once. onFail
                    // leaves the screen unchanged.
                    InventoryListPopupWindow.createInventoryListPopupWindow(InventoryListActivity.this, "", "", -1, new InventoryListPopupWindow.OnCreateProductListCallBack() {
                        @Override
                        public void onFinish(String desc, String productList, int id) {
                            loadData(false);
                        }

                        @Override
                        public void onFail(String msg) {
                        }
                    });
                }
                break;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        loadData(false);
        // Re-enabled because an earlier empty load-more may have switched pull-loading off.
        plv_list.setPullLoadEnable(true);
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        loadData(true);
    }

    /**
     * 加载产品列表数据
     */
    private void loadData(final boolean isLoadMore) {
        // Kept so that a failed load-more can restore pageNo, and the same page is asked for again
        // next time.
        final int previousPageNo = pageNo;
        if (isLoadMore) {
            // Without a network the page number is not advanced and the request below still goes
            // out for the current page.
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                pageNo++;
                // A negative pageTotal only hides the footer; the request is still sent.
                if (pageTotal < 0) {
                    plv_list.hideFooterView();
                } else if (pageTotal < pageNo) {
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        plv_list.notMoreData();
                        // 当总数目小于7条时，不显示加载中字样View
                        if (total > 0 && total < 7) {
                            plv_list.hideFooterView();
                        }
                        return;
                    }
                }
            }
        } else {
            // Every call that is not a load-more starts again from page 1.
            pageNo = 1;
        }

        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("pageNo", pageNo + "");
        bodyMap.put("pageSize", String.valueOf(pageSize));

        // 参数协议头
        String sessionId = AccountUtils.getLoginAccount().getSessionId();
        Map<String, String> map = new HashMap<>();
        map.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
        // 获取我的爱用列表详情
        HttpJsonToData.getT(Urls.INVENTORY_LIST, InventoryList.class, HttpManager.RequestType.FORCE_NETWORK, "", map, bodyMap, new HttpJsonToData.HttpCallBack<InventoryList>() {
            @Override
            public void onSuccess(InventoryList obj) {
                super.onSuccess(obj);
                // Server values replace the local ones, so pageNo follows whatever page the server
                // says it returned.
                total = obj.getTotal();
                pageNo = obj.getPageNo();
                pageTotal = GetPageTotalUtils.getPageTotal(total, pageSize);
                List<DataEntity> dataEntities = obj.getData();
                // Load-more appends to the existing rows. An empty page shows a toast and turns
                // pull-loading off.
                if (isLoadMore) {
                    if (dataEntities == null || dataEntities.size() == 0) {
                        ToastUtils.show(InventoryListActivity.this, "没有更多数据了", 0);
                        plv_list.setPullLoadEnable(false);
                    } else {
                        dataEntityList.addAll(dataEntities);
                    }
                    plv_list.stopLoadMore();
                } else {
                    // Refresh replaces the whole list: it is cleared first, and an empty result
                    // shows the no-data pane instead of the list.
                    dataEntityList.clear();
                    if (dataEntities == null || dataEntities.size() == 0) {
                        // 设置产品清单列表页面显示样式
                        setvViewTabVisible(View.GONE, View.VISIBLE, View.GONE);
                    } else {
                        // 设置产品清单列表页面显示样式
                        setvViewTabVisible(View.GONE, View.GONE, View.VISIBLE);
                        dataEntityList.addAll(dataEntities);
                    }
                    plv_list.hideFooterView();
                    plv_list.stopRefresh(true);
                }
                progressDialog.dismiss();
                // Gives the adapter the same list reference, which makes it redraw.
                adapter.setDataEntityList(dataEntityList);
            }

            @Override
            public void onFailure(String content) {
                super.onFailure(content);
                progressDialog.dismiss();
                if (isLoadMore) {
                    // Rolls back the page advanced in the load-more branch above.
                    pageNo = previousPageNo;
                    plv_list.stopLoadMore();
                } else {
                    plv_list.stopRefresh(true);
                }
                // Rows already on screen stay visible after a failure. With no rows, this string
                // failure shows the no-data pane.
                if (dataEntityList != null && dataEntityList.size() > 0) {
                    // 设置产品清单列表页面显示样式
                    setvViewTabVisible(View.GONE, View.GONE, View.VISIBLE);
                } else {
                    // 设置产品清单列表页面显示样式
                    setvViewTabVisible(View.GONE, View.VISIBLE, View.GONE);
                }

            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                progressDialog.dismiss();
                if (isLoadMore) {
                    pageNo = previousPageNo;
                    plv_list.stopLoadMore();
                } else {
                    plv_list.stopRefresh(true);
                }
                if (dataEntityList != null && dataEntityList.size() > 0) {
                    setvViewTabVisible(View.GONE, View.GONE, View.VISIBLE);
                } else {
                    // Unlike the string failure, a Throwable failure with no rows shows the
                    // network-error pane, and tapping that pane reloads page 1.
                    setvViewTabVisible(View.VISIBLE, View.GONE, View.GONE);
                }
            }
        });
    }

    /**
     * 设置产品清单列表页面显示样式
     *
     * @param isNetWorkErrorVisible 网络异常页面是否可见
     * @param isNoDataVisible       没有数据页面是否可见
     * @param isContentVisible      页面主体内容是否可见
     */
    private void setvViewTabVisible(int isNetWorkErrorVisible, int isNoDataVisible, int isContentVisible) {
        // The arguments are View visibility constants, not booleans, in the order: error pane,
        // no-data pane, list.
        app_netWorkError.setVisibility(isNetWorkErrorVisible);
        app_noDatas.setVisibility(isNoDataVisible);
        plv_list.setVisibility(isContentVisible);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown here and dismissed by the load callback or by onPause.
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        // 统计事件
        CountUtils.incCounterAsyn(4986, Urls.INVENTORY_LIST, Count.DEVIEC_ID);
        // 魔方统计事件
        Mofang.onExtEvent(this, 5127, "page", Urls.INVENTORY_LIST, 0, null, "", "");
        // Page 1 reloads every time the screen returns to the front, for example after coming back
        // from a list's detail screen.
        loadData(false);
        Mofang.onResume(this, "种草清单页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
        // Dismissed on pause so the dialog does not stay up after the screen is left.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Finishes only when request code 0 comes back with a result other than RESULT_OK.
        if (resultCode != RESULT_OK && requestCode == 0) {
            finish();
        }
    }
}
