/*
 * Shows one author's articles as a paged pull-to-refresh list loaded from Urls.AUTHORINDEX, with
 * the author id read from the fragment arguments. A refresh requests page 1 and replaces entities;
 * a load-more increments pageNo and appends. total and pageTotal are taken from each successful
 * response and decide when load-more stops without sending a request. A failed load-more restores
 * the earlier pageNo. setViewVisibile switches between the network-error image, the no-data image
 * and the list.
 */
package cn.com.syrerel.choice.module.infocenter.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.model.MediaIndex;
import cn.com.syrerel.choice.module.choice.ArticleActivity;
import cn.com.syrerel.choice.utils.GetPageTotalUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

import com.imofan.android.basic.Mofang;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleFragment extends Fragment implements PullToRefreshListView.PullAndRefreshListViewListener {

    /**
     * These are the argument keys written by newInstance; onCreate reads back AUTHOR_ID.
     */
    public static final String AUTHOR_ID = "authorID";
    public static final String ARTICLE_LIST = "articleList";
    private View view;
    private PullToRefreshListView ptr_content;
    private MediaIndexAdapter adapter;
    /**
     * This is the same list instance the adapter shows. It is cleared or appended in place, then
     * passed to the adapter again after each load.
     */
    private List<MediaIndex.DataEntity.ArticleListEntity> entities = new ArrayList<>();
    private int pageNo;
    private String authorID;
    /**
     * Sent as the request page size and also used to work out pageTotal.
     */
    private int pageSize = 20;
    private ImageView iv_networkError;
    private ImageView iv_noData;

    int localheight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments authorID stays null, and string concatenation later sends it as the
        // text "null".
        if(args!=null){
            authorID = args.getString(AUTHOR_ID);
        }
    }




    public static ArticleFragment newInstance(String authorID, List<MediaIndex.DataEntity.ArticleListEntity> articleListEntities) {
        ArticleFragment articleFragment = new ArticleFragment();

        Bundle bundle = new Bundle();
        bundle.putString(AUTHOR_ID,authorID);
        // The cast requires the caller's List implementation to be Serializable; an ArrayList
        // qualifies.
        bundle.putSerializable(ARTICLE_LIST, (Serializable)articleListEntities);
        articleFragment.setArguments(bundle);
        return articleFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and loaded only once; later calls just detach the cached view from
        // its old parent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_article, container, false);
            initView();
        } else {
            //缓存的rootView需要判断是否已经被加过parent，
            //如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    /**
     * Views are bound first because setListener and initData use them. The adapter is created
     * before loadDatas so its callbacks have something to update.
     */
    private void initView() {
        findViewById();
        setListener();
        initData();
        loadDatas(false);
    }

    @SuppressWarnings("all")
    private void findViewById() {
        ptr_content = (PullToRefreshListView) view.findViewById(R.id.ptr_content);
        iv_networkError = (ImageView) view.findViewById(R.id.iv_network_error);
        iv_noData = (ImageView) view.findViewById(R.id.iv_noData);
    }

    private void setListener() {
        ptr_content.setPullAndRefreshListViewListener(this);
        ptr_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code treats list positions 0 and 1 as non-article rows, so position 2 maps
                // to entities index 0.
                if(position>=2){
                    try {
                        MediaIndex.DataEntity.ArticleListEntity articleListEntity = entities.get(position - 2);
                        Bundle bundle = new Bundle();
                        bundle.putInt("articleID", articleListEntity.getArticleID());
                        bundle.putInt("type", 1);
                        IntentUtils.startActivity(getActivity(), ArticleActivity.class, bundle);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        iv_networkError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击重试
                loadDatas(false);
            }
        });
    }

    private void initData() {
        adapter = new MediaIndexAdapter(getActivity());
        adapter.setEntities(entities);
        ptr_content.setAdapter(adapter);

        ptr_content.setPullLoadEnable(true);
        ptr_content.setHeaderDividersEnabled(false);

        ptr_content.getmFooterView().setText("正在努力加载中....");

    }


    @Override
    public void onRefresh() {
        loadDatas(false);
        // This re-enables load-more, which an empty load-more page switches off.
        ptr_content.setPullLoadEnable(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Mofang.onResume(getActivity(), "自媒体主页-文章");
        Mofang.onExtEvent(getActivity(), 5132, "page", Urls.AUTHORINDEX, 0, null, "", "");

    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(getActivity());
    }

    @Override
    public void onLoadMore() {
        loadDatas(true);
    }


    /**
     * Both come from the last successful response and stay 0 until the first one arrives.
     */
    private int total;
    private int pageTotal;

    public void loadDatas(final boolean isLoadMore) {
        // Saved so that a failed load-more can restore the page number and a later retry asks for
        // the same page.
        final int prevPageNo = pageNo;
        if (isLoadMore) {
            // With no network, pageNo is not incremented, and the request below still goes out for
            // the current page.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                pageNo++;
                if (pageTotal < 0) {
                    ptr_content.hideFooterView();
                } else if(pageTotal < pageNo) {
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        ptr_content.notMoreData();
                        // A total from 1 to 4 also hides the footer.
                        if (total > 0 && total < 5) {
                            ptr_content.hideFooterView();
                        }
                        return;
                    }
                }
            }
        } else {
            pageNo = 1;
        }
        Map<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("authorID", "" + authorID);
        bodyMap.put("pageNo", "" + pageNo);
        bodyMap.put("pageSize", String.valueOf(pageSize));
        HttpJsonToData.getT(Urls.AUTHORINDEX, MediaIndex.class, HttpManager.RequestType.FORCE_NETWORK, "", null, bodyMap, new HttpJsonToData.HttpCallBack<MediaIndex>() {
            @Override
            public void onSuccess(MediaIndex mediaIndex) {
                super.onSuccess(mediaIndex);
                if (getActivity() == null) {
                    return;
                }

                total = mediaIndex.getTotal();
                // The page number reported by the server replaces the local one.
                pageNo = mediaIndex.getPageNo();
                pageTotal =  GetPageTotalUtils.getPageTotal(total, pageSize);

                List<MediaIndex.DataEntity.ArticleListEntity> tmpData = mediaIndex.getData().getArticleList();
                if (isLoadMore) {
                    // An empty load-more page turns load-more off until the next refresh.
                    if (tmpData == null || tmpData.size() == 0) {
                        ToastUtils.show(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT);
                        ptr_content.setPullLoadEnable(false);
                    }else{
                        entities.addAll(tmpData);
                    }
                    ptr_content.stopLoadMore();
                } else {
                    if (tmpData == null || tmpData.size() == 0) {
                        // An empty first page shows the no-data image and hides the list; the old
                        // entities stay in memory.
                        setViewVisibile(View.GONE, View.VISIBLE, View.GONE);
                    } else {
                        entities.clear();
                        entities.addAll(tmpData);
                        setViewVisibile(View.GONE, View.GONE, View.VISIBLE);
                    }
                }
                // Runs after both kinds of load, so the refresh header always resets.
                ptr_content.stopRefresh(true);
                // The same list is passed again, together with the new total, so the adapter shows
                // the changes made in place.
                adapter.setEntities(entities);
                adapter.setTotal(mediaIndex.getTotal());
            }

            @Override
            public void onFailure(String content) {
                super.onFailure(content);
                if (getActivity() == null) {
                    return;
                }

                if (isLoadMore) {
                    // A string failure on refresh shows the no-data image, not the network-error
                    // image.
                    pageNo = prevPageNo;
                    ptr_content.stopLoadMore();
                } else {
                    setViewVisibile(View.GONE, View.VISIBLE, View.GONE);
                    ptr_content.stopRefresh(true);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (getActivity() == null) {
                    return;
                }

                adapter.notifyDataSetChanged();

                if (isLoadMore) {
                    pageNo = prevPageNo;
                    ptr_content.stopLoadMore();
                } else {
                    // A thrown error on refresh shows the network-error image; clicking it reloads
                    // page 1.
                    setViewVisibile(View.VISIBLE, View.GONE, View.GONE);
                    ptr_content.stopRefresh(true);
                }
            }
        });
    }


    /**
     * The arguments are visibility constants, given in the order error image, no-data image, list.
     */
    private void setViewVisibile(int isNetworkErrorVisibile, int isNoDataVisibile, int isContentVisible) {
        iv_networkError.setVisibility(isNetworkErrorVisibile);
        iv_noData.setVisibility(isNoDataVisibile);
        ptr_content.setVisibility(isContentVisible);
    }
}
