/*
 * Shows a pull-to-refresh list of sub-topics for one topic, with a header holding the topic name,
 * English name and description text. getBundleData must run before init, because init copies the
 * stored names into the header and starts the first load. loadData sets the page number and
 * getData requests it; its callbacks either replace or append rows in mSpecialLists, the same list
 * instance the adapter holds, then notify the adapter. The list stays hidden until a successful
 * response makes it visible. On an empty or failed response, the callbacks set the no-data or
 * network-error layout as the list's empty view.
 */
package cn.com.syrerel.choice.module.find;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseImgActivity;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.model.SpecialList;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialListActivity extends BaseImgActivity implements PullToRefreshListView.PullAndRefreshListViewListener, View.OnClickListener{

    private View titleView;
    private TextView tv_specialName;
    private TextView tv_specialText;
    private TextView tv_enname;
    private PullToRefreshListView mListView;
    private Button iv_back;

    private String mSpecialID;
    private String specialName;
    private String specialNameEn;

    /**
     * Mode of the request in flight. getData copies it for that request's callbacks, which choose
     * between appending and replacing, and between stopLoadMore and stopRefresh.
     */
    private Boolean isLoadMore = false;
    /**
     * 1-based page of the latest request. A refresh resets it to 1, a load-more adds 1, and a
     * failed load-more steps it back so the same page is asked for again.
     */
    private int mPageNo = 1;

    private SpecialListAdapter mSpecialListAdapter;
    /**
     * Given to the adapter in init and changed only in place (clear/addAll), so the adapter keeps
     * seeing the rows without being handed a new list.
     */
    List<SpecialList.DataEntity.SpecialListEntity> mSpecialLists;
    //错误页面
    private FrameLayout app_empty_exception_fl,app_empty_nodatas_one_fl;
    private ImageView app_empty_exception,app_empty_nodatas_one;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_speciallist);
    }

    @Override
    protected void findViewById() {
        mListView = (PullToRefreshListView) findViewById(R.id.plv_speciallist);
        // 头布局
        titleView = View.inflate(mContext, R.layout.activity_speciallist_header, null);
        tv_specialName = (TextView) titleView.findViewById(R.id.tv_specialName);
        tv_specialText = (TextView) titleView.findViewById(R.id.tv_specialText);
        tv_enname = (TextView) titleView.findViewById(R.id.tv_enname);
        iv_back = (Button) findViewById(R.id.btn_back);
        mListView.addHeaderView(titleView);

        //显示网络异常，例如：网络不给力,请稍后重试。
        app_empty_exception_fl = (FrameLayout) findViewById(R.id.app_empty_exception_fl);
        app_empty_exception = (ImageView) findViewById(R.id.iv_network_error);
        //显示无数据
        app_empty_nodatas_one_fl = (FrameLayout) findViewById(R.id.app_empty_nodatas_one_fl);
        app_empty_nodatas_one = (ImageView) findViewById(R.id.iv_noData);

    }

    @Override
    protected void setListener() {
        mListView.setPullAndRefreshListViewListener(this);
        iv_back.setOnClickListener(this);
        //网络异常 点击事件
        app_empty_exception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除空界面
                deleteEmptyView();
                mListView.setVisibility(View.VISIBLE);
                mListView.showHeaderAndRefresh();
            }
        });
    }

    /**
     * 删除空界面
     */
    private void deleteEmptyView() {
        app_empty_exception_fl.setVisibility(View.GONE);
        app_empty_nodatas_one_fl.setVisibility(View.GONE);

    }

    @Override
    protected void init() {
        // The only list instance for the rows; the callbacks in getData fill it.
        mSpecialLists = new ArrayList<>();
        mSpecialListAdapter = new SpecialListAdapter(mContext);
        mSpecialListAdapter.setData(mSpecialLists);
        mListView.setTimeTag("SpecialListActivity");
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.getmFooterView().setText("正在努力加载…");
        mListView.setAdapter(mSpecialListAdapter);
        tv_specialName.setText(specialName);
        tv_enname.setText(specialNameEn);
        // Hidden until the first onSuccess makes it visible; the first call loads page 1 in
        // refresh mode.
        mListView.setVisibility(View.GONE);
        loadData(false);
    }

    @Override
    protected void getBundleData(Intent intent) {
        // Expects the extras specialID, specialName and specialNameEn; the two names feed the
        // header in init and the id goes into every request.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            mSpecialID = bundle.getString("specialID");
            specialName = bundle.getString("specialName");
            specialNameEn = bundle.getString("specialNameEn");
        }
    }

    /**
     * 加载数据
     */
    protected void loadData(boolean isLoadMore) {

        // Stored for getData, which copies the field for that request's asynchronous callbacks.
        this.isLoadMore = isLoadMore;
        // 如果isLoadMore为false，表示刷新，设置页数为1。
        if (!isLoadMore) {
            // With pages 1 and 2 loaded, a load-more asks for page 3, while a refresh starts again
            // from page 1.
            mPageNo = 1;
        } else {
            mPageNo++;
        }
        getData();
    }

    private void getData() {
        // Snapshots taken per request, so each response acts on its own mode and page even if a
        // later call has changed the fields meanwhile.
        final boolean loadMore = isLoadMore;
        final int pageNo = mPageNo;
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("pageNo", String.valueOf(mPageNo));
        // Fixed page size of 15 rows per request.
        bodyMap.put("pageSize", "15");
        bodyMap.put("specialID", mSpecialID);
        HttpJsonToData.getT(Urls.FINDLIST, SpecialList.class, HttpManager.RequestType.FORCE_NETWORK,
                "", null, bodyMap,
                new HttpJsonToData.HttpCallBack<SpecialList>() {
                    @Override
                    public void onSuccess(SpecialList specialList) {
                        super.onSuccess(specialList);
                        // Views are only touched while mContext is non-null.
                        if (mContext != null) {
                            mListView.setVisibility(View.VISIBLE);
                            if (specialList != null && specialList.getData() != null) {
                                String specialText = specialList.getData().getSpecialText();
                                // The description is replaced only when the response carries
                                // non-empty text, so earlier text stays otherwise.
                                if (!TextUtils.isEmpty(specialText)) {
                                    tv_specialText.setText(specialText);
                                }
                                List<SpecialList.DataEntity.SpecialListEntity> mSpecialListsTemp
                                        = specialList.getData().getSpecialList();
                                if (loadMore) {
                                    // An empty load-more page marks the end: a toast is shown and
                                    // pull-load is turned off until onRefresh turns it back on.
                                    if (mSpecialListsTemp == null || mSpecialListsTemp.size() == 0) {
                                        ToastUtils.show(mContext,"没有更多数据了",0);
                                        //删除空界面
                                        deleteEmptyView();
                                        mListView.setPullLoadEnable(false);
                                    } else {
                                        mSpecialLists.addAll(mSpecialListsTemp);
                                    }
                                    mListView.stopLoadMore();
                                } else {
                                    // An empty refresh keeps the current rows and sets the no-data
                                    // layout as the empty view.
                                    if (mSpecialListsTemp == null || mSpecialListsTemp.size() == 0) {
                                        mListView.setEmptyView(app_empty_nodatas_one_fl);
                                    } else {
                                        mSpecialLists.clear();
                                        mSpecialLists.addAll(mSpecialListsTemp);
                                        //删除空界面
                                        deleteEmptyView();
                                    }
                                    mListView.stopRefresh(true);
                                }
                                mSpecialListAdapter.notifyDataSetChanged();
                            } else {
                                // A response without a body or data part gets the same
                                // network-error view as a failed request.
                                mListView.setEmptyView(app_empty_exception_fl);
                                if (loadMore) {
                                    mListView.stopLoadMore();
                                } else {
                                    mListView.stopRefresh(true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String content) {
                        super.onFailure(content);
                        if (mContext != null) {
                            // A failure reported as text stops the spinner, and swaps in the
                            // network-error view only while the list is still hidden.
                            if (mListView.getVisibility() != View.VISIBLE) {
                                mListView.setEmptyView(app_empty_exception_fl);
                            }
                            if (loadMore) {
                                // The step back only happens if no other call has moved the page
                                // since. For example, load-more asks for page 3, then a refresh
                                // resets it to 1; when page 3 fails, 1 != 3, so nothing is
                                // decremented.
                                if (mPageNo == pageNo) {
                                    mPageNo--;
                                }
                                mListView.stopLoadMore();
                            } else {
                                mListView.stopRefresh(true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        if (mContext != null) {
                            // Unlike the text failure above, a Throwable failure always sets the
                            // network-error view, even when the list is already visible.
                            mListView.setEmptyView(app_empty_exception_fl);
                            if (loadMore) {
                                if (mPageNo == pageNo) {
                                    mPageNo--;
                                }
                                mListView.stopLoadMore();
                            } else {
                                mListView.stopRefresh(true);
                            }
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        loadData(false);
        // Turns pull-load back on, because a load-more that came back empty turned it off.
        mListView.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        loadData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page analytics on resume, paired with Mofang.onPause in onPause.
        Mofang.onResume(this, "所有专题页");
        Mofang.onExtEvent(mContext, 4082,"page","",0,null,"", "");
        CountUtils.incCounterAsyn(2424, "", Count.DEVIEC_ID);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here; list rows handle their own taps in the adapter.
        switch (v.getId()){
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }
}
