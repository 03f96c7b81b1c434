/*
 * Builds the home screen: a ViewPager holding three channel views with tabs, and a banner with a
 * date, a drawer button and a message dot. Only the current page is kept resumed. A page change
 * pauses the old page, resumes the new one and resets the banner alpha. The choice page's list
 * scrolling arrives through onScrollY, which fades the banner in over the header image. The alpha
 * is saved in ChoiceView.choiceCurAlpha so it returns when the user comes back to that page.
 * onResume also requests unread counts to show or hide the dot.
 */
package cn.com.syrerel.choice.module.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseView;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.module.choice.ChoiceView;
import cn.com.syrerel.choice.module.find.FindNewView;
import cn.com.syrerel.choice.module.interaction.InteractionView;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.module.main.quote.QuoteActivity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：发现、精选、互动三个频道翻页；顶部横幅有日期(点击进入七日金句)、频道标签、
 * "我的"(打开抽屉)和消息红点。
 * BaseView 的构造里就会调用 findViewById/setListener/init，所以这里的字段都不带初始值。
 */
public class HomeView extends BaseView implements View.OnClickListener {

    // 精选页在翻页中的位置
    private static final int CHOICE_PAGE = 1;

    // 精选列表是否停在头图处
    public static boolean isHeaderPosition;

    public ViewPager contentPager;
    public TabLayout tabs;
    public LinearLayout ll_time;
    public TextView txt_info;
    public ImageView iv_red_tip;
    // 红点是否该显示(有未读消息且还没打开过抽屉)
    public boolean isReadVisible;

    private RelativeLayout rel_banner;
    private TextView txt_day, txt_month;
    private ChoiceView choiceView;
    /**
     * Indexed by pager position: 0 find, 1 choice, 2 interaction. This matches the titles array
     * and CHOICE_PAGE.
     */
    private List<BaseView> pages;
    private int curPage;
    // 横幅上显示的日期 yyyy-MM-dd，进入七日金句时带过去
    private String showDate;
    // 精选列表已滑到末尾金句，横幅保持不透明
    private boolean isFirst2Bottom;

    public HomeView(Context context, Activity activity) {
        super(context, activity);
    }

    @Override
    public void findViewById() {
        view = View.inflate(mContext, R.layout.home_view, null);
        contentPager = (ViewPager) findViewById(R.id.contentPager);
        rel_banner = (RelativeLayout) findViewById(R.id.rel_banner);
        // 横幅背景单独改透明度，不影响其他用到同一颜色的地方
        rel_banner.getBackground().mutate();
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        txt_day = (TextView) findViewById(R.id.txt_day);
        txt_month = (TextView) findViewById(R.id.txt_month);
        tabs = (TabLayout) findViewById(R.id.tabs);
        txt_info = (TextView) findViewById(R.id.txt_info);
        iv_red_tip = (ImageView) findViewById(R.id.iv_red_tip);
    }

    @Override
    public void setListener() {
        ll_time.setOnClickListener(this);
        txt_info.setOnClickListener(this);
        contentPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Skips a repeated report of the same page, so a page is never paused or resumed
                // twice in a row.
                if (position == curPage) {
                    return;
                }
                // 只有当前频道处于 resume 状态
                pages.get(curPage).onPause();
                curPage = position;
                pages.get(curPage).onResume();
                // Pages other than choice need an opaque banner, and the choice page needs its
                // saved alpha back.
                showBannerAlpha();
            }
        });
    }

    @Override
    public void init() {
        // Kept in a field because onScrollY reads its ptListView. It also receives the banner, the
        // tabs and this HomeView.
        choiceView = new ChoiceView(mContext, mActivity, rel_banner, tabs, this);
        pages = new ArrayList<BaseView>();
        pages.add(new FindNewView(mContext, mActivity, this));
        pages.add(choiceView);
        pages.add(new InteractionView(mContext, mActivity, this));
        final String[] titles = {"发现", "精选", "互动"};

        // 精选页的头图铺在横幅下面，发现和互动页从横幅下方开始
        int bannerHeight = rel_banner.getLayoutParams().height;
        final List<View> pageViews = new ArrayList<View>();
        for (BaseView page : pages) {
            if (page == choiceView) {
                pageViews.add(page.getView());
            } else {
                // The padded frame pushes these pages below the banner without changing their own
                // layouts.
                FrameLayout frame = new FrameLayout(mContext);
                frame.setPadding(0, bannerHeight, 0, 0);
                frame.addView(page.getView());
                pageViews.add(frame);
            }
        }

        // A limit of pages minus one (2 here) keeps all three pages attached from any position.
        // destroyItem is then not reached while swiping, and each page keeps its views.
        contentPager.setOffscreenPageLimit(pageViews.size() - 1);
        contentPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Adds a prebuilt view instead of inflating one, so each position maps to the same
            // view object every time.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        tabs.setupWithViewPager(contentPager);
        // 默认进入精选页；先记下位置，翻页回调就不会再 resume 一次
        curPage = CHOICE_PAGE;
        contentPager.setCurrentItem(CHOICE_PAGE, false);
        setDate("");
    }

    public ChoiceView getChoiceView() {
        return choiceView;
    }

    /**
     * 精选页横幅背景透明度 0~255，记在 ChoiceView.choiceCurAlpha，切回精选页时恢复。
     */
    public void setBannerAlpha(float alpha) {
        // Stored even while another page is showing, so the fade resumes from the right value
        // after switching back.
        ChoiceView.choiceCurAlpha = (int) alpha;
        if (curPage == CHOICE_PAGE) {
            rel_banner.getBackground().setAlpha((int) alpha);
        }
    }

    /**
     * Picks the banner alpha for the selected page: the saved choice alpha on the choice page, or
     * 255 (opaque) on the others.
     */
    private void showBannerAlpha() {
        if (curPage == CHOICE_PAGE) {
            rel_banner.getBackground().setAlpha(ChoiceView.choiceCurAlpha);
        } else {
            rel_banner.getBackground().setAlpha(255);
        }
    }

    /**
     * While true, onScrollY only updates isHeaderPosition and leaves the alpha alone.
     */
    public void setFirst2Bottom(boolean isFirst2Bottom) {
        this.isFirst2Bottom = isFirst2Bottom;
    }

    /**
     * 精选列表滑动：头图可见时横幅随滑过的距离渐显，滑过头图后不透明。
     * 到了末尾金句时精选页自己把横幅设为不透明，这里不再改。
     */
    public void onScrollY(int scrolledY, boolean isBottomItem, int firstVisibleItem) {
        // Updated before the early return, so it stays current even while the banner is held
        // opaque.
        isHeaderPosition = firstVisibleItem == 0;
        if (isFirst2Bottom) {
            return;
        }
        if (isHeaderPosition) {
            // range is how far the list scrolls before the bottom of the first visible child (the
            // header at position 0) meets the bottom of the banner. Example: header 600 px and
            // banner 150 px give a range of 450. A scrolledY of 225 gives 225*255/450 = 127.5,
            // cast to alpha 127. Any scrolledY of 450 or more clamps to 255.
            float range = choiceView.ptListView.getChildAt(0).getHeight() - rel_banner.getHeight();
            setBannerAlpha(Math.min(255f, Math.max(0f, scrolledY * 255f / range)));
        } else {
            setBannerAlpha(255f);
        }
    }

    /**
     * 横幅日期：显示精选当天的日和英文月份，如 "09" "Mar."；空日期显示今天。
     */
    public void setDate(String date) {
        // The same pattern parses the input and formats showDate. A valid date passes through
        // unchanged, and an unparsable one leaves day as today.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date day = new Date();
        if (!TextUtils.isEmpty(date)) {
            try {
                day = format.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        showDate = format.format(day);
        txt_day.setText(new SimpleDateFormat("dd").format(day));
        // The month is forced to English, so the abbreviation does not follow the device language.
        // The day number uses the default locale.
        txt_month.setText(new SimpleDateFormat("MMM.", Locale.ENGLISH).format(day));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_time:
                // 七日金句，带上横幅显示的日期
                Bundle bundle = new Bundle();
                bundle.putString("date", showDate);
                IntentUtils.startActivity(mActivity, QuoteActivity.class, bundle);
                break;
            case R.id.txt_info:
                ((MainActivity) mActivity).openDrawer();
                break;
        }
    }

    /**
     * 首页红点：登录后查未读数(订阅更新、私信、系统消息)，有未读且还没打开过抽屉时显示。
     */
    private void getRedState() {
        // A logged-out user triggers no request, and the dot and flag are cleared.
        if (!AccountUtils.isLogin()) {
            isReadVisible = false;
            iv_red_tip.setVisibility(View.GONE);
            return;
        }
        Map<String, String> headersMap = new HashMap<String, String>();
        headersMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + AccountUtils.getLoginAccount().getSessionId());
        Map<String, String> bodyMap = new HashMap<String, String>();
        // ver is the version name with every dot removed, so the dotted parts are joined into one
        // run of digits.
        bodyMap.put("ver", Env.versionName.replace(".", ""));
        HttpManager.getInstance().asyncRequest(Urls.HOME_RED_STATE_COUNT, new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse response) {
                try {
                    JSONObject js = new JSONObject(response.getResponse());
                    // optInt returns 0 for a missing key, so absent counts add nothing. Example:
                    // subCount 2, msgTotal 0 and sysTotal 1 give a count of 3.
                    int count = js.optInt("subCount") + js.optInt("msgTotal") + js.optInt("sysTotal");
                    // A missing status reads as -1 and hides the dot. Env.isReadHomeMsgState hides
                    // it even when there are unread items.
                    isReadVisible = js.optInt("status", -1) == 0 && count > 0 && !Env.isReadHomeMsgState;
                    iv_red_tip.setVisibility(isReadVisible ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(Exception exception) {
            }
        }, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET, "", headersMap, bodyMap);
    }

    @Override
    public void onResume() {
        // Resumes only the current page, matching the pause in onPageSelected. The red-dot query
        // runs on every resume.
        pages.get(curPage).onResume();
        getRedState();
    }

    @Override
    public void onPause() {
        pages.get(curPage).onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        pages.get(curPage).onWindowFocusChanged(hasFocus);
    }
}
