/*
 * Page view that lists the specials the logged-in user has subscribed to, using a
 * PullToRefreshListView backed by a SpecialAdapter. init hands items to the adapter. Each request
 * from loadDatas then rebuilds or extends that shared list and notifies the adapter. Pulling down
 * resets to page 1, and loading more requests the next page; a failed load-more moves currentPage
 * back. Separate frames show for an empty result or a load exception, and tapping the exception
 * image hides both frames and refreshes again.
 */
package cn.com.syrerel.choice.module.infocenter.subscribe;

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
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.model.SubSpecial;
import cn.com.syrerel.choice.module.find.SpecialHomeActivity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialView extends BaseView
		implements PullToRefreshListView.PullAndRefreshListViewListener {

	private PullToRefreshListView listView;
	private List<SubSpecial.DataEntity> items;
	private SpecialAdapter adapter;
	/**
	 * Page number used by the most recent request; refresh sets it to 1, and load-more raises it
	 * before the request.
	 */
	private int currentPage = 1;// 当前页对应的pageNo
	private FrameLayout app_empty_nodatas_one_fl;
	private ImageView app_empty_nodatas_one;
	private ImageView app_empty_exception;
	private FrameLayout app_empty_exception_fl;

	public SpecialView(Context mContext, Activity mActivity) {
		super(mContext, mActivity);
	}

	public void findViewById() {
		// Inflates into BaseView's view field; the following findViewById calls look up views
		// inside that layout.
		view = View.inflate(mContext, R.layout.common_listview, null);
		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		initEmptyView();
	}

	private void initEmptyView() {
		app_empty_exception_fl = (FrameLayout) findViewById(R.id.app_empty_exception_fl);
		app_empty_exception = (ImageView) findViewById(R.id.iv_network_error);

		app_empty_nodatas_one_fl = (FrameLayout) findViewById(R.id.app_empty_nodatas_one_fl);
		app_empty_nodatas_one = (ImageView) findViewById(R.id.iv_noData);

		// 点击异常按钮
		app_empty_exception.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Retry path: hides both empty frames, shows the list again and starts a refresh
				// through the header.
				deleteEmptyView();
				listView.setVisibility(View.VISIBLE);
				listView.showHeaderAndRefresh();

			}
		});
	}

	/**
	 * 移除空View
	 */
	private void deleteEmptyView() {
		app_empty_exception_fl.setVisibility(View.GONE);
		app_empty_nodatas_one_fl.setVisibility(View.GONE);

	}



	public void setListener() {
		listView.setPullAndRefreshListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The click position is shifted by two to index items, so this assumes two rows
				// come before the first special in the list.
				bundle.putString("secondarySpecialID", items.get(position-2).getSpecialID());
				IntentUtils.startActivity(mActivity, SpecialHomeActivity.class, bundle);

			}
		});
	}

	public void init() {
		adapter = new SpecialAdapter(mContext);
		items = new ArrayList<>();
		adapter.setSpecials(items);
		listView.setAdapter(adapter);
		// Load-more is on from the start and is switched off only after a later page returns no
		// data.
		listView.setPullLoadEnable(true);
		listView.setHeaderDividersEnabled(false);
		listView.getmFooterView().setText("正在努力加载中....");
	}

	public void onResume() {
		// Waits 500 ms after resume, then starts a refresh through the list header, so each resume
		// reloads from page 1.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 自动刷新数据
				listView.showHeaderAndRefresh();
			}
		}, 500);
	}

	public void onPause() {

	}

	@Override
	public void onRefresh() {

		loadDatas(false);
		// Re-enables load-more, which a previous empty page may have turned off.
		listView.setPullLoadEnable(true);
	}

	@Override
	public void onLoadMore() {
		loadDatas(true);
	}

	/**
	 * 加载数据
	 */
	public void loadDatas(final boolean isLoadMore) {
		if (isLoadMore) {
			// After pages 1 and 2 have loaded, load-more requests page 3. If that request fails,
			// the failure callbacks set currentPage back to 2.
			currentPage = currentPage + 1;
		} else {
			currentPage = 1;
		}
		String sessionId = AccountUtils.getLoginAccount().getSessionId();
		Map<String, String> headers = new HashMap<>();
		// Sends the session id of the logged-in account as a cookie named by
		// Config.COMMON_SESSION_ID.
		headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
		Map<String,String> bodyMap=new HashMap<>();
		bodyMap.put("pageNo",currentPage+"");
		// Pages hold 20 entries; an empty page ends load-more.
		bodyMap.put("pageSize","20");
		HttpJsonToData.getT(Urls.SUBSCRIBEDSPECIALLIST, SubSpecial.class, HttpManager.RequestType.FORCE_NETWORK,"",headers,bodyMap,
				new HttpJsonToData.HttpCallBack<SubSpecial>() {

					@Override
					public void onSuccess(SubSpecial subSpecial) {
						super.onSuccess(subSpecial);
						// Each callback returns at once when mContext is null, leaving the list
						// and its loading indicators untouched.
						if (mContext == null) {
							return;
						}

						List<SubSpecial.DataEntity> tmpData = subSpecial.getData();
						if (isLoadMore) {
							if (tmpData == null || tmpData.size() == 0) {
								ToastUtils.show(mContext, "没有更多数据了", Toast.LENGTH_SHORT);
								// An empty later page keeps the existing items and turns off
								// further load-more until the next refresh.
								listView.setPullLoadEnable(false);
							} else {

								items.addAll(tmpData);
							}
							listView.stopLoadMore();
						} else {// 下拉刷新的情况
							// A refresh discards the old items before adding the new page, so the
							// list holds only page 1 afterwards.
							items.clear();
							if (tmpData == null || tmpData.size() == 0) {

								// An empty first page gives the list the no-data frame as its
								// empty view.
								listView.setEmptyView(app_empty_nodatas_one_fl);
							} else {
								items.addAll(tmpData);
                                deleteEmptyView();
							}
							listView.stopRefresh(true);

						}
						// Runs after both refresh and load-more so the adapter picks up changes to
						// the shared items list.
						adapter.notifyDataSetChanged();

					}

					@Override
					public void onFailure(String pError) {
						super.onFailure(pError);
						if (mContext == null) {
							return;
						}
						ToastUtils.show(mContext, "加载失败", Toast.LENGTH_SHORT);
						if (isLoadMore) {
							// Undoes the page increment from loadDatas so the next load-more asks
							// for the same page again.
							currentPage = currentPage - 1;
							listView.stopLoadMore();
						} else {

							listView.stopRefresh(true);
						}
					}

					@Override
					public void onFailure(Throwable t) {
						super.onFailure(t);
						if (mContext == null) {
							return;
						}
						// Unlike the string failure, which only shows a toast, a throwable failure
						// sets the exception frame as the list's empty view.
						listView.setEmptyView(app_empty_exception_fl);
						if (isLoadMore) {
							currentPage = currentPage - 1;
							listView.stopLoadMore();
						} else {
							listView.stopRefresh(true);
						}

					}

				});
	}
}
