/*
 * Hosts two pages in a ViewPager, all-media and hot-media fragments, under two tab labels and an
 * underline cursor half the screen wide. The starting page comes from the "pos" extra. Tab clicks
 * and page changes both end in setTabTextColor, which recolours the labels, reports an analytics
 * event and slides the cursor from currIndex to the new tab. vp_content is static, so it outlives
 * this activity unless onDestroy clears it, which happens only when it still points at this
 * activity's pager.
 */
package cn.com.syrerel.choice.module.infocenter.media;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pc.framwork.utils.app.ScreenUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.widget.FixedViewPager;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

/**
 * 自媒体列表
 */
public class MediaActivity extends BaseActivity {

    private TextView tv_normal_title,//标题
            /**以下为标签*/
            tv_allMedia,
            tv_hotMedia;

    private TextView tv_cursor;//下划线

    /**
     * Starts at 0, so the first cursor animation starts from the left tab.
     */
    private int currIndex;//下划线当前位置
    /**
     * Static, so it is reachable without an activity reference; cleared in onDestroy only if it is
     * still this activity's pager.
     */
    public static FixedViewPager vp_content;//切换内容
    private ImageView iv_back;//返回按钮

    private List<Fragment> fragments;//fragment
    private int position;//传入的pos参数
    private int tabWidth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void getBundleData(Intent intent) {
        // A missing extra falls back to page 0, the all-media page.
        position = intent.getIntExtra("pos", 0);// 初始显示的页
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_media);
    }

    @Override
    protected void findViewById() {
        tv_normal_title = (TextView) findViewById(R.id.tv_normal_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        vp_content = (FixedViewPager) findViewById(R.id.vp_content);
        //顶部点击标签
        tv_allMedia = (TextView) findViewById(R.id.tv_allMedia);
        tv_hotMedia = (TextView) findViewById(R.id.tv_hotMedia);
        //顶部下划线
        tv_cursor = (TextView) findViewById(R.id.tv_cursor);
        // Has to follow the tv_cursor lookup, because it reads and sets that view's layout params.
        initCursor();
    }

    @Override
    protected void setListener() {
        tv_allMedia.setOnClickListener(new MyOnClickListener(0));
        tv_hotMedia.setOnClickListener(new MyOnClickListener(1));
        vp_content.addOnPageChangeListener(listener);//整屏滑动和手动滑动监听
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void init() {
        tv_normal_title.setText("自媒体");
        vp_content.setSaveEnabled(true);
        vp_content.setCanSilde(true);

        // The adapter reads pages straight from this list, so it must be filled before setAdapter
        // is called.
        fragments = new ArrayList<Fragment>();

        /** 全部--作者资讯*/
        fragments.add(new AllMediaFragment());

        /** 热门--作者资讯 */
        fragments.add(new HotMediaFragment());
        vp_content.setAdapter(adapter);
        // ViewPager clamps an out-of-range position to the nearest valid page.
        vp_content.setCurrentItem(position);//设置当前页
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(MediaActivity.this, "自媒体列表-热门");
    }

    @Override
    protected void onDestroy() {
        // A newer MediaActivity may have replaced the static pager; it is nulled only if it is
        // still this activity's own view, so the newer instance keeps its reference.
        if (vp_content == findViewById(R.id.vp_content)) {
            vp_content = null;
        }
        super.onDestroy();
    }

    /**
     * 下划线适配
     */
    private void initCursor() {
        int screenWidth = ScreenUtils.getScreenWidth(getApplicationContext());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tv_cursor.getLayoutParams();
        // On a 1080-pixel-wide screen each tab, and so the cursor, is 540 pixels wide; integer
        // division drops the odd pixel on odd widths.
        tabWidth = screenWidth / 2;
        params.width = tabWidth;
        tv_cursor.setLayoutParams(params);
    }

    /**
     * 适配器
     */
    FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    };

    /**
     * viewPager监听器
     */
    ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setTabTextColor(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * 滑动下划线并设置标签颜色
     */
    private void setTabTextColor(int type) {

        // Types other than 0 and 1 change no colours and send no event but still move the cursor.
        if (type == 0) {
            Mofang.onExtEvent(MediaActivity.this,5155,"event","",0,null,"","");
            tv_allMedia.setTextColor(Color.parseColor("#b0a377"));
            TextPaint mPaint = tv_allMedia.getPaint();
            mPaint.setFakeBoldText(true);
            tv_hotMedia.setTextColor(Color.parseColor("#999999"));
            TextPaint redPaint = tv_hotMedia.getPaint();
            redPaint.setFakeBoldText(false);
        } else if (type == 1) {
            Mofang.onExtEvent(MediaActivity.this,5156,"event","",0,null,"","");
            tv_hotMedia.setTextColor(Color.parseColor("#b0a377"));
            TextPaint mPaint = tv_hotMedia.getPaint();
            mPaint.setFakeBoldText(true);
            tv_allMedia.setTextColor(Color.parseColor("#999999"));
            TextPaint redPaint = tv_allMedia.getPaint();
            redPaint.setFakeBoldText(false);
        }

        // 平移下划线到指定项
        Animation animation = new TranslateAnimation(tabWidth * currIndex, tabWidth * type, 0, 0);
        // Updated only after the animation is built, because the start offset needs the old index.
        currIndex = type;
        animation.setFillAfter(true);
        animation.setDuration(400);
        tv_cursor.startAnimation(animation);
    }

    /**
     * 标签监听器
     */
    class MyOnClickListener implements View.OnClickListener {
        /**
         * Tab index, which matches the pager page: 0 for all media, 1 for hot media.
         */
        int type;

        public MyOnClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            if (type == 0) {
                // The counter is incremented on every click, even when the tab is already
                // selected.
                CountUtils.incCounterAsyn(4979, "", Count.DEVIEC_ID);
                if (vp_content.getCurrentItem() != type) {
                    vp_content.setCurrentItem(type);
                } else {
                    // Calling setTabTextColor directly covers tapping the tab that is already
                    // shown, where the pager reports no page change.
                    setTabTextColor(type);
                }
            } else if (type == 1) {
                CountUtils.incCounterAsyn(4980, "", Count.DEVIEC_ID);
                if (vp_content.getCurrentItem() != type) {
                    vp_content.setCurrentItem(type);
                } else {
                    setTabTextColor(type);
                }
            }
        }
    }
}
