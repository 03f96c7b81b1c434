/*
 * Shows one author's products in a pull-to-refresh list that is loaded a page at a time over HTTP,
 * using the author ID passed in through the fragment arguments. Refresh restarts at page 1 and
 * load-more asks for the next page. Both paths share the products list and the pageNo, total and
 * pageTotal counters, which the response callbacks update. Those callbacks also switch between the
 * network-error image, the no-data image and the list. Each resume also fetches every inventory
 * list for the adapter, and visibility changes and pauses report page statistics.
 */
package cn.com.syrerel.choice.module.infocenter.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.model.InventoryList;
import cn.com.syrerel.choice.model.Product;
import cn.com.syrerel.choice.model.ProductList;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.GetPageTotalUtils;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductFragment extends Fragment implements PullToRefreshListView.PullAndRefreshListViewListener {
    /**
     * Used both as the arguments key and as the request body parameter name.
     */
    public static final String AUTHOR_ID = "authorID";
    private View view;
    private String authorID;
    private ImageView iv_networkError,iv_noData;
    private PullToRefreshListView ptr_product;
    private ProductAdapter adapter;
    private List<Product> products = new ArrayList<Product>();
    /**
     * pageNo is 1-based; total and pageTotal come from the last successful response, with
     * pageTotal computed from total and pageSize.
     */
    private int pageNo = 1, pageSize = 10, total, pageTotal;

    // 全部清单数据
    private List<InventoryList.DataEntity> inventoryListData = new ArrayList();
    int localheight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments authorID stays null and is sent in the request as the text "null".
        Bundle bundle = getArguments();
        if (bundle != null) {
            authorID = bundle.getString(AUTHOR_ID);
        }
    }

    /**
     * Storing the ID in the arguments lets onCreate read it back whenever the fragment is created.
     */
    public static ProductFragment newInstance(String authorID) {
        ProductFragment productFragment = new ProductFragment();
        Bundle bundle = new Bundle();
        bundle.putString(AUTHOR_ID, authorID);
        productFragment.setArguments(bundle);
        return productFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused; on later calls it must be detached from its old
        // parent first, because returning a view that still has a parent makes the framework's
        // addView throw.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_product, container, false);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        return view;
    }

    /**
     * Views must be looked up before listeners and the adapter are attached to them.
     */
    private void initView() {
        findViewById();
        setListener();
        initData();
    }

    private void findViewById() {
        ptr_product = (PullToRefreshListView) view.findViewById(R.id.ptr_products);
        iv_networkError = (ImageView) view.findViewById(R.id.iv_network_error);
        iv_noData = (ImageView) view.findViewById(R.id.iv_noData);
    }

    private void setListener() {
        ptr_product.setPullAndRefreshListViewListener(this);
        iv_networkError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides both images, shows the list again and reloads from the first page.
                setViewVisibile(View.GONE,View.GONE,View.VISIBLE);
                loadDatas(false);
            }
        });
    }

    private void initData() {
        adapter = new ProductAdapter(getActivity(), false);
        adapter.setProductList(products);
        ptr_product.setAdapter(adapter);
        ptr_product.setPullLoadEnable(true);
        ptr_product.setHeaderDividersEnabled(false);
        ptr_product.showHeaderAndRefresh();
        ptr_product.getmFooterView().setText("正在努力加载中....");
    }

    @Override
    public void onRefresh() {
        // Re-enables load-more, which an empty load-more page turns off.
        loadDatas(false);
        ptr_product.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        loadDatas(true);
    }

    /**
     *
     * @param isLoadMore
     *            是否上拉加载
     */
    public void loadDatas(final boolean isLoadMore) {
        // Kept so the failure callbacks can undo the page increment.
        final int prevPageNo = pageNo;
        if (isLoadMore) {
            // Without a network the page number is not advanced and the request is sent for the
            // current page.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                pageNo++;
                if(pageTotal<0){
                    ptr_product.hideFooterView();
                }else if(pageTotal < pageNo){
                    if(NetworkUtils.isNetworkAvailable(getActivity())){
                        ptr_product.notMoreData();
                        // When there are only 1 to 4 items in total, the footer is hidden entirely
                        // instead.
                        if(total >0 && total<5){
                            ptr_product.hideFooterView();
                        }
                        return;
                    }
                }
            }
        } else {
            // A refresh always restarts from the first page.
            pageNo = 1;
        }

        Map<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put(AUTHOR_ID, authorID + "");
        bodyMap.put("pageNo", String.valueOf(pageNo));
        bodyMap.put("pageSize", String.valueOf(pageSize));

        Map<String, String> headerMap = new HashMap<String, String>();
        if (AccountUtils.isLogin()) {
            Account account = AccountUtils.getLoginAccount();
            // The session cookie is added only for a logged-in account; otherwise no headers are
            // sent.
            headerMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());
        }
        HttpJsonToData.getT(Urls.AUTHOR_PRODUCT_LIST, ProductList.class, HttpManager.RequestType.FORCE_NETWORK, "",headerMap,bodyMap, new HttpJsonToData.HttpCallBack<ProductList>() {
            @Override
            public void onSuccess(ProductList productList) {
                super.onSuccess(productList);
                // The response can arrive after the fragment has been detached; in that case no
                // state or views are touched.
                if (getActivity() != null) {
                    total=productList.getTotal();
                    // The page number the server returns replaces the local one, so the next
                    // load-more continues from it.
                    pageNo = productList.getPageNo();
                    pageTotal= GetPageTotalUtils.getPageTotal(total,pageSize);
                    List<Product> tmpData = productList.getData();
                    if (isLoadMore) {
                        // An empty page on load-more shows a toast and disables further loading
                        // until the next refresh.
                        if(tmpData!=null && tmpData.size()!=0)
                            products.addAll(tmpData);
                        else{
                            ToastUtils.show(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT);
                            ptr_product.setPullLoadEnable(false);
                        }
                        ptr_product.stopLoadMore();
                    } else {
                        // On refresh a non-empty page replaces the whole list; an empty page shows
                        // the no-data image and keeps the old items.
                        if(tmpData!=null && tmpData.size()!=0){
                            setViewVisibile(View.GONE,View.GONE,View.VISIBLE);
                            products.clear();
                            products.addAll(tmpData);
                        }else
                            setViewVisibile(View.GONE,View.VISIBLE,View.GONE);
                    }
                    // Runs for load-more as well as refresh.
                    ptr_product.stopRefresh(true);
                    adapter.setProductList(products);
                    adapter.setProductTotal(productList.getTotal());
                }
            }

            @Override
            public void onFailure(String content) {
                super.onFailure(content);
                if(getActivity()!=null){
                    if (isLoadMore) {
                        pageNo = prevPageNo;
                        ptr_product.stopLoadMore();
                    } else {
                        ptr_product.stopRefresh(true);
                        setViewVisibile(View.GONE,View.VISIBLE,View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if(getActivity()!=null){
                    adapter.notifyDataSetChanged();
                    if (isLoadMore) {
                        pageNo = prevPageNo;
                        ptr_product.stopLoadMore();
                    } else {
                        ptr_product.stopRefresh(true);
                        setViewVisibile(View.VISIBLE,View.GONE,View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Arguments in order: network-error image, no-data image, product list.
     */
    private void setViewVisibile(int isNetworkErrorVisibile,int isNoDataVisibile,int isContentVisible){
        iv_networkError.setVisibility(isNetworkErrorVisibile);
        iv_noData.setVisibility(isNoDataVisibile);
        ptr_product.setVisibility(isContentVisible);
    }

    /**
     * Requests every inventory list at once (isAll=1) with the same session cookie and hands the
     * result to the adapter. Failures leave the adapter's previous inventory data in place.
     */
    private void getAllInventoryList() {

        Map<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("isAll", String.valueOf(1));

        Map<String, String> headers = new HashMap<String, String>();
        if (AccountUtils.isLogin()) {
            String sessionId = AccountUtils.getLoginAccount().getSessionId();
            headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
        }

        HttpJsonToData.getT(Urls.INVENTORY_LIST, InventoryList.class, HttpManager.RequestType.FORCE_NETWORK, "",headers,bodyMap,
                new HttpJsonToData.HttpCallBack<InventoryList>() {
                    @Override
                    public void onSuccess(InventoryList inventoryList) {
                        super.onSuccess(inventoryList);
                        inventoryListData = inventoryList.getData();
                        adapter.setInventoryListData(inventoryListData);
                    }

                    @Override
                    public void onFailure(String content) {
                        super.onFailure(content);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the adapter's inventory data is re-fetched each time the
        // fragment comes back.
        getAllInventoryList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the resume call in setUserVisibleHint, which starts page statistics when the
        // fragment becomes visible.
        Mofang.onPause(getActivity());
    }

    /**
     * fragment 可见时统计页面
     * 在viewpager嵌套的fragment中统计时，需要用不同的PageName 表示fragment
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            Mofang.onResume(getActivity(),"自媒体主页-单品");
            // Records a page event for the author home page each time this tab becomes visible.
            Mofang.onExtEvent(getActivity(),  5133, "page",  Urls.AUTHORINDEX, 0,null, "", "");
        }
    }
}
