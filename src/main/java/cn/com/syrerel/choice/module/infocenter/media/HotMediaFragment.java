/*
 * Shows a paged, pull-to-refresh list of hot authors fetched from the author-list endpoint with
 * type 1. The fragment keeps its inflated view across onCreateView calls, so the list and paging
 * state survive the view being shown again. A refresh resets to page 1 and replaces the contents
 * of medias; a load-more advances pageNo and appends, and each successful response then overwrites
 * pageNo, total and pageTotal with the server's values. The same medias list object is given to
 * HotMediaAdapter once, so every update is a mutation of it followed by notifyDataSetChanged.
 */
package cn.com.syrerel.choice.module.infocenter.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.common.ProgressDialog;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.model.HotMedia;
import cn.com.syrerel.choice.utils.GetPageTotalUtils;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 热门作者界面
 */
public class HotMediaFragment extends Fragment implements PullToRefreshListView.PullAndRefreshListViewListener{

    private PullToRefreshListView ptr_content;
    private FrameLayout app_empty_exception_fl, app_empty_nodatas_one_fl;// 网络异常界面和空数据界面布局
    private ImageView app_empty_exception;// 点击刷新界面
    private View view;
    private List<HotMedia.DataEntity> medias = new ArrayList<HotMedia.DataEntity>();//作者list
    private HotMediaAdapter adapter;
    /**
     * Set to 1 on refresh, incremented before a load-more request, and replaced by the server's
     * page number on success.
     */
    private int pageNo;
    private int pageSize = 10;// 每页的数据条数
    /**
     * Computed by GetPageTotalUtils from total and pageSize after each success; 0 until the first
     * success.
     */
    private int pageTotal;// 总页数
    private int total;
    private ProgressDialog progressDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view keeps initView, and its first request, from running again when
        // the view is recreated.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_hot_media, container, false);
            initView();
        } else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before being returned.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        return view;
    }

    private void initView() {

        // Views must be looked up first, because initData and setListener both use ptr_content.
        findViewById();
        initData();
        setListener();
    }

    private void findViewById() {
        ptr_content = (PullToRefreshListView) view.findViewById(R.id.ptr_content);//热门作者listview
        app_empty_exception_fl = (FrameLayout)view.findViewById(R.id.app_empty_exception_fl);//网络异常布局
        app_empty_exception = (ImageView) view.findViewById(R.id.iv_network_error);//网络异常图
        app_empty_nodatas_one_fl = (FrameLayout) view.findViewById(R.id.app_empty_nodatas_one_fl);//空数据布局
    }

    private void initData() {
        adapter = new HotMediaAdapter(getActivity());//初始化Adapter，绑定数据
        // The adapter keeps this same list, so the later clear and addAll calls on medias are what
        // it displays.
        adapter.setMedias(medias);
        ptr_content.setAdapter(adapter);
        ptr_content.setPullLoadEnable(true);
        ptr_content.setHeaderDividersEnabled(false);
        ptr_content.getmFooterView().setText("正在努力加载中....");
        progressDialog = new ProgressDialog(getActivity());
        // Dismissed by every callback that runs while attached, and by onPause.
        progressDialog.show();
        ptr_content.showHeaderAndRefresh();
        //请求网络获取数据
        loadDatas(false);
    }

    private void setListener() {
        //点击网络异常页面刷新
        app_empty_exception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides both empty layouts before retrying so an old error or no-data page does
                // not stay over the list.
                deleteEmptyView();
                ptr_content.setVisibility(View.VISIBLE);
                ptr_content.showHeaderAndRefresh();
            }
        });

        ptr_content.setPullAndRefreshListViewListener(this);//刷新加载监听
    }
    private void deleteEmptyView() {
        app_empty_exception_fl.setVisibility(View.GONE);
        app_empty_nodatas_one_fl.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        loadDatas(false);
        // Turns load-more back on, since an empty load-more page switches it off.
        ptr_content.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        loadDatas(true);
    }


    public void loadDatas(final boolean isLoadMore) {
        // Dots are removed before sending, e.g. a versionName of 2.1.0 becomes 210.
        String appVersion = Env.versionName.replace(".", "");
        // Kept so a failed load-more can roll pageNo back instead of skipping a page.
        final int prevPageNo = pageNo;

        if (isLoadMore) { // isLoadMore判断是否加载更多
            // 如果有网络情况下
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                pageNo++;
                // With a negative pageTotal the footer is hidden but the request is still made.
                if (pageTotal < 0) {// pageTotal小于0时隐藏底部
                    ptr_content.hideFooterView();
                } else if (pageTotal < pageNo && NetworkUtils.isNetworkAvailable(getActivity())) { // 当前页码大于总页数时,及所有数据都加载完整
                    ptr_content.notMoreData();
                    if (total > 0 && total < 7) {
                        ptr_content.hideFooterView();
                    }
                    return;
                }
            }
        } else {
            pageNo = 1; //第一次加载开始页为第一页
        }
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("pageNo", "" + pageNo); //设置页码
        bodyMap.put("pageSize", pageSize + "");//每页显示的数量
        bodyMap.put("appVersion", appVersion);
        bodyMap.put("type", String.valueOf(1));
        HttpJsonToData.getT(Urls.AUTHORLIST, HotMedia.class, HttpManager.RequestType.FORCE_NETWORK, "", null, bodyMap, new HttpJsonToData.HttpCallBack<HotMedia>() {

            @Override
            public void onSuccess(HotMedia hotMedia) {
                super.onSuccess(hotMedia);
                // The response can arrive after the fragment is detached; with no activity all UI
                // work is skipped, including dismissing the dialog.
                if (getActivity()!=null){
                    List<HotMedia.DataEntity> tmpData = hotMedia.getData();
                    // The server's page number replaces the local one, so paging follows what was
                    // actually returned.
                    pageNo = hotMedia.getPageNo();
                    total = hotMedia.getTotal();
                    pageTotal = GetPageTotalUtils.getPageTotal(total, pageSize);
                    if (isLoadMore) { // 加载更多
                        // An empty page switches load-more off until the next refresh turns it
                        // back on.
                        if (tmpData != null && tmpData.size() != 0) {
                            medias.addAll(tmpData);
                        } else { // 没有更多数据了
                            ToastUtils.show(getActivity(), "没有更多数据了", 0);
                            ptr_content.setPullLoadEnable(false);
                        }
                        ptr_content.stopLoadMore();
                    } else { // 刷新数据
                        // Cleared before adding so a refresh replaces the old items instead of
                        // appending to them.
                        medias.clear();
                        if (tmpData != null && tmpData.size() != 0) {
                            medias.addAll(tmpData);
                            deleteEmptyView();
                        } else { //没有数据
                            // With no data the list is given the no-data layout as its empty view.
                            ptr_content.setEmptyView(app_empty_nodatas_one_fl);
                        }
                        ptr_content.stopRefresh(true);
                    }
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String content) {
                super.onFailure(content);
                if (getActivity()!=null){
                    // 加载失败
                    ToastUtils.show(getActivity(), "加载失败", 0);
                    if (isLoadMore) { // 加载更多
                        // Restores the page saved before the increment so the same page is
                        // requested again next time.
                        pageNo = prevPageNo;
                        ptr_content.stopLoadMore();
                    } else { // 刷新数据
                        ptr_content.stopRefresh(true);
                    }
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (getActivity()!=null){
                    // Both refresh and load-more failures install the network-error layout as the
                    // list's empty view.
                    ptr_content.setEmptyView(app_empty_exception_fl); // 设置空页面
                    if (isLoadMore) { // 加载更多
                        pageNo = prevPageNo;
                        ptr_content.stopLoadMore();
                    } else { // 刷新数据
                        ptr_content.stopRefresh(true);
                    }
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog if the fragment is paused while a request is still pending.
        Mofang.onPause(getActivity());
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

}
