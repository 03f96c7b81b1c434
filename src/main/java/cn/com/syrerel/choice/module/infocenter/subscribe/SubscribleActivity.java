/*
 * Screen with two tabbed pages, the subscribed-specials list and an update list, held in views at
 * the same indexes as their titles in titles. Intent extras decide whether it opens on the update
 * tab. Page selection counts each tab visit and resumes the selected page. The activity's onResume
 * resumes whichever page is current, and the first page change also triggers a single refresh of
 * updateView.
 */
package cn.com.syrerel.choice.module.infocenter.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.base.BaseView;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.widget.CustomViewPagerAdapter;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:我的订阅页面
 */
public class SubscribleActivity extends BaseActivity {
	private TextView tv_normal_title;
	private ImageView iv_back;
	private SpecialView specialView;
	
	private UpdateView updateView;
	/**
	 * Starts true and becomes false at the first onResume, so page changes before that do not call
	 * a page's onResume.
	 */
	private boolean onResume = true;
	private int currentPosition;
	private int updateNum;
	/**
	 * Set from the intent: isFromJpush when the "subscribed" extra is non-empty, and hasNews from
	 * a boolean extra; isLoad records that updateView has already been refreshed once.
	 */
	private boolean isFromJpush=false;
	private boolean isLoad=false;
	private boolean hasNews=false;

	private TabLayout tabs;
	private ViewPager viewPager;
	/**
	 * Order matters: index 0 is the specials tab and index 1 the update tab, matching the order
	 * views are added in init.
	 */
	List<String> titles = new ArrayList<String>(){
		{
			add("专题");
			add("更新");
		}
	};
	List<BaseView> views = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getBundleData(Intent intent) {
		if(null == intent || null == intent.getExtras()){
			return;
		}
		// Read only when extras exist; otherwise updateNum stays 0 and both flags stay false.
		updateNum = intent.getExtras().getInt("UpdateNum");
		if (intent.getStringExtra("subscribed") != null
				&& !intent.getStringExtra("subscribed").equals("")) {
			isFromJpush = true;
		}
		hasNews=intent.getExtras().getBoolean("hasNews");
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_subscrible);
	}

	@Override
	protected void findViewById() {
		tv_normal_title = (TextView) findViewById(R.id.tv_normal_title);
		tabs = (TabLayout) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
				// The first page change of any kind refreshes updateView, and isLoad stops later
				// changes from repeating that refresh.
				if(!isLoad){
					updateView.showHeaderAndRefresh();
					isLoad = true;
				}
				currentPosition = position;
				if(position == 0){
					CountUtils.incCounterAsyn(2446,"",Count.DEVIEC_ID);
					Mofang.onExtEvent(SubscribleActivity.this, 5169, "event", "", 0, null, "", "");
				}else if (position == 1){
					CountUtils.incCounterAsyn(2447,"",Count.DEVIEC_ID);
					Mofang.onExtEvent(SubscribleActivity.this, 5170, "event", "", 0, null, "", "");
				}
				// Resumes the newly selected page. For SpecialView this schedules a refresh, so
				// switching back to it reloads its list.
				if(!onResume){
					views.get(position).onResume();
				}
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
	}

	@Override
	protected void init() {
		tv_normal_title.setText("我的订阅");

		specialView = new SpecialView(mContext, mActivity);
		updateView = new UpdateView(mContext, mActivity);

		views.add(specialView);
		views.add(updateView);

		CustomViewPagerAdapter adapter = new CustomViewPagerAdapter(views,titles,mContext);
		viewPager.setAdapter(adapter);

		// The update tab is chosen before the tabs are bound when hasNews is set, and again after
		// binding when updateNum is positive or the screen came from a push.
		if(hasNews){
			viewPager.setCurrentItem(1);
		}
		tabs.setupWithViewPager(viewPager);
		if (updateNum > 0 || isFromJpush) {
			viewPager.setCurrentItem(1);
		}
	}
	public void back(View view) {
		onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		onResume = false;
		// currentPosition starts at 0 and is updated on each page selection, so resuming the
		// activity reloads the page being shown.
		views.get(currentPosition).onResume();
		Mofang.onResume(this,"我的订阅页");
		Mofang.onExtEvent(mContext, 4095, "page", "", 0, null, "", "");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);

	}

}
