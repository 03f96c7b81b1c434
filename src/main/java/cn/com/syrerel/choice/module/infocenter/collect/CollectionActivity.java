/*
 * Hosts the "my collections" screen: a ViewPager with two BaseView pages, articles at index 0 and
 * activities at index 1. Each page is labeled by titles in the same order and linked to a
 * TabLayout. Lifecycle calls are forwarded to both pages, so each page reloads on resume. Page
 * selections are reported to two analytics counters.
 */
package cn.com.syrerel.choice.module.infocenter.collect;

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
 * 我的收藏主界面
 */
public class CollectionActivity extends BaseActivity {
    private TabLayout tabs;
    private TextView tv_normal_title;
    private ViewPager vp_collect;
    private ImageView iv_back;
    private ArticleView articleView;
    private ActivityView activityView;
    /**
     * Lets the activity page's showHeaderAndRefresh run only on the first page selection in this
     * activity instance.
     */
    private boolean isLoad = false;
    private List<BaseView> views = new ArrayList<BaseView>();
    /**
     * Titles are matched to views by index, so both lists must stay in the same order.
     */
    private List<String> titles = new ArrayList<String>() {{
        add("文章");
        add("活动");
    }};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getBundleData(Intent intent) {

    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_collection);
        // iv_back is found here, right after setContentView; the other views are found in
        // findViewById.
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    protected void findViewById() {
        vp_collect = (ViewPager) findViewById(R.id.viewPager);
        tv_normal_title = (TextView) findViewById(R.id.tv_normal_title);
        tabs = (TabLayout) findViewById(R.id.tabs);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        vp_collect.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the article page and position 1 is the activity page, following
                // the order in which views are filled in init.
                if (position == 0) {
                    CountUtils.incCounterAsyn(2449, "", Count.DEVIEC_ID);
                    Mofang.onExtEvent(CollectionActivity.this, 5172, "event", "", 0, null, "", "");
                } else if (position == 1) {
                    CountUtils.incCounterAsyn(2450, "", Count.DEVIEC_ID);
                    Mofang.onExtEvent(CollectionActivity.this, 5173, "event", "", 0, null, "", "");
                }

                // activityView is read only when a page is selected, so it only needs to exist by
                // then.
                if (!isLoad) {
                    activityView.showHeaderAndRefresh();
                    isLoad = true;
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void init() {
        tv_normal_title.setText("我的收藏");

        articleView = new ArticleView(mContext, mActivity);
        activityView = new ActivityView(mContext, mActivity);

        views.add(articleView);
        views.add(activityView);

        // The adapter receives views and titles in matching order, and setupWithViewPager then
        // builds one tab per page.
        CustomViewPagerAdapter adapter = new CustomViewPagerAdapter(views, titles, mContext);
        vp_collect.setAdapter(adapter);
        tabs.setupWithViewPager(vp_collect);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Both pages refresh on every resume, not only the visible one.
        articleView.onResume();
        activityView.onResume();
        Mofang.onExtEvent(mContext, 4094, "page", "", 0, null, "", "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the activity page cancels its countdown ticks.
        articleView.onPause();
        activityView.onPause();
    }
}
