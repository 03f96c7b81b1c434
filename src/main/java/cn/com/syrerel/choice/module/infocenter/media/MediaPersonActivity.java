/*
 * Shows one author's profile page: a header with name, description and avatar, and a two-page
 * pager of that author's articles and products driven by a tab strip with a sliding cursor. Header
 * values come first from the launching intent's extras, and a request to the author index endpoint
 * fills in only those the intent left empty. The tab labels, the pager and the cursor share
 * currIndex and tabWidth, so a tab tap and a swipe both end in setTabTextColor, which recolors the
 * labels and slides the cursor. loadDatas reads authorID, so the extras must be read before the
 * views are looked up.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.utils.app.ScreenUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseImgActivity;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.model.MediaIndex;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.widget.circleimage.RoundImageView;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaPersonActivity extends BaseImgActivity {

    private ImageView iv_back;
    private TextView tv_articleAuthor;
    private TextView tv_articleDesc;
    private RoundImageView riv_authorAvatar;

    private TextView tv_total;
    private TextView tv_cursor;
    private ViewPager vp_content;

    private TextView tv_article;
    private TextView tv_product;
    private int tabWidth;

    private String authorID;
    private String authorName;
    private String authorDesc = "";
    private String authorUrl = "";

    /**
     * Indexed by pager position, so its order must match the order in which init adds the
     * fragments.
     */
    private String[] titles = {"文章", "单品"};

    /**
     * 当前位置
     */
    private int currIndex;

    private List<Fragment> fragments;

    /**
     * Built when the activity is constructed, but it is attached to the pager only in init, after
     * fragments is filled, so getItem and getCount never run on a null list.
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

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Any of the four extras may come back null when the key is absent, replacing the empty-string
     * defaults of authorDesc and authorUrl.
     */
    @Override
    protected void getBundleData(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                authorID = bundle.getString("authorID");
                authorName = bundle.getString("authorName");
                authorDesc = bundle.getString("authorDesc");
                authorUrl = bundle.getString("authorUrl");
            }
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_media_person);
    }

    @Override
    protected void findViewById() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_articleAuthor = (TextView) findViewById(R.id.tv_author_name);
        riv_authorAvatar = (RoundImageView) findViewById(R.id.iv_author_image);
        tv_articleDesc = (TextView) findViewById(R.id.tv_activityDesc);

        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_cursor = (TextView) findViewById(R.id.tv_cursor);
        vp_content = (ViewPager) findViewById(R.id.vp_content);

        tv_article = (TextView) findViewById(R.id.tv_article);
        tv_product = (TextView) findViewById(R.id.tv_product);
        // initCursor needs tv_cursor, and loadDatas writes into the header views, so both run only
        // after every lookup above has finished.
        initCursor();
        loadDatas();
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The int passed here is the pager position the tab selects, 0 for articles and 1 for
        // products.
        tv_article.setOnClickListener(new MyOnClickListener(0));
        tv_product.setOnClickListener(new MyOnClickListener(1));
        // Swipes reach setTabTextColor through onPageSelected, so the labels and cursor follow the
        // pager whether the user swipes or taps.
        vp_content.addOnPageChangeListener(listener);
    }

    @Override
    protected void init() {
        tv_articleAuthor.setText(authorName);
        tv_articleDesc.setText(authorDesc);
        // The same default image is used both while loading and on error; loadDatas may load again
        // if authorUrl is empty.
        ImageLoader.load(authorUrl, riv_authorAvatar, R.mipmap.iv_media_person_default_face, R.mipmap.iv_media_person_default_face, null);

        fragments = new ArrayList<>();
        // Both fragments get the same authorID; the article fragment's second argument is null
        // here.
        ArticleFragment articleFragment = ArticleFragment.newInstance(authorID, null);
        fragments.add(articleFragment);
        ProductFragment productFragment = ProductFragment.newInstance(authorID);
        fragments.add(productFragment);

        vp_content.setAdapter(adapter);
    }

    /**
     * 初始化游标位置
     */
    private void initCursor() {
        int screenWidth = ScreenUtils.getScreenWidth(getApplicationContext());
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) tv_cursor
                .getLayoutParams();
        // The cursor spans exactly one of the two tabs, e.g. a 1080 px screen gives tabWidth 540,
        // and integer division drops any odd pixel.
        tabWidth = screenWidth / 2;
        linearParams.width = tabWidth;
        tv_cursor.setLayoutParams(linearParams);
    }

    /**
     * 设置tab文字颜色
     */
    private void setTabTextColor(int position) {

        // Positions other than 0 and 1 leave the colors untouched, but the cursor still animates
        // to position * tabWidth.
        if (position == 0) {
            Mofang.onExtEvent(MediaPersonActivity.this,
                    5160, "event",
                    "", 0, null, "", "");
            // The selected tab gets this color and fake bold, and the other tab gets the grey
            // color without bold.
            tv_article.setTextColor(Color.parseColor("#b0a377"));
            TextPaint paint1 = tv_article.getPaint();
            paint1.setFakeBoldText(true);
            tv_product.setTextColor(Color.parseColor("#999999"));
            TextPaint paint2 = tv_product.getPaint();
            paint2.setFakeBoldText(false);
        } else if (position == 1) {
            Mofang.onExtEvent(MediaPersonActivity.this,
                    5161, "event",
                    "", 0, null, "", "");
            tv_product.setTextColor(Color.parseColor("#b0a377"));
            TextPaint paint1 = tv_product.getPaint();
            paint1.setFakeBoldText(true);
            tv_article.setTextColor(Color.parseColor("#999999"));
            TextPaint paint2 = tv_article.getPaint();
            paint2.setFakeBoldText(false);
        }
        // The animation starts at the old tab's offset and ends at the new one's, e.g. going from
        // tab 0 to tab 1 with tabWidth 540 moves the cursor from x 0 to x 540. currIndex must
        // change only after this line, or the start would equal the end.
        Animation animation = new TranslateAnimation(currIndex * tabWidth,
                position * tabWidth, 0, 0);
        currIndex = position;
        // Without fill-after the view would snap back to x 0, because the animation moves only the
        // drawing and not the layout position.
        animation.setFillAfter(true);// True:游标停在动画结束位置
        animation.setDuration(400);
        tv_cursor.startAnimation(animation);
    }


    /**
     * 页面切屏监听事件
     */
    ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setTabTextColor(position);
        }
    };

    /**
     * 顶部导航栏监听事件
     */
    class MyOnClickListener implements View.OnClickListener {

        /**
         * Doubles as the target pager position, so it is passed straight to setCurrentItem.
         */
        int type;

        public MyOnClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            if (type == 0) {
                CountUtils.incCounterAsyn(4982, "", Count.DEVIEC_ID);
                Mofang.onExtEvent(MediaPersonActivity.this,
                        5160, "event",
                        "", 0, null, "", "");
                // Moving the pager also fires onPageSelected when the page actually changes, which
                // calls setTabTextColor as well.
                vp_content.setCurrentItem(type);
                setTabTextColor(type);
            } else if (type == 1) {
                CountUtils.incCounterAsyn(4983, "", Count.DEVIEC_ID);
                Mofang.onExtEvent(MediaPersonActivity.this,
                        5161, "event",
                        "", 0, null, "", "");
                vp_content.setCurrentItem(type);
                setTabTextColor(type);
            }
        }
    }

    /**
     * Requests only the first page of 20 items; the response is used here just for the author
     * header, not for the lists.
     */
    public void loadDatas() {
        Map<String, String> bodyMap = new HashMap<String, String>();
        // String concatenation turns a null authorID into the text "null" rather than throwing.
        bodyMap.put("authorID", "" + authorID);
        bodyMap.put("pageNo", String.valueOf(1));
        bodyMap.put("pageSize", "20");
        // CACHE_FIRST means a cached response may be served before or instead of the network one.
        HttpJsonToData.getT(Urls.AUTHORINDEX, MediaIndex.class, HttpManager.RequestType.CACHE_FIRST, "", null, bodyMap, new HttpJsonToData.HttpCallBack<MediaIndex>() {
            @Override
            public void onSuccess(MediaIndex mediaIndex) {
                super.onSuccess(mediaIndex);

                if (mediaIndex != null) {
                    MediaIndex.DataEntity.AuthorEntity author = mediaIndex.getData().getAuthor();
                    if (author != null) {
                        // A value supplied by the intent takes precedence, so the server's name,
                        // description or avatar is applied only where the intent gave nothing.
                        if (TextUtils.isEmpty(authorName)) {
                            tv_articleAuthor.setText(author.getAuthorName());
                        }

                        if (TextUtils.isEmpty(authorDesc)) {
                            tv_articleDesc.setText(author.getDesc());
                        }

                        if (TextUtils.isEmpty(authorUrl)) {
                            ImageLoader.load(author.getAuthorImage(), riv_authorAvatar, R.mipmap.iv_media_person_default_face, R.mipmap.iv_media_person_default_face, null);
                        }
                    }
                }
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
    protected void onResume() {
        super.onResume();
        // Paired with Mofang.onPause in onPause, so each visible session is reported with this
        // page name.
        Mofang.onResume(MediaPersonActivity.this, "自媒体主页");
        Mofang.onExtEvent(mContext, 4091, "page", "",
                0, null, "", "");
        // Runs on every resume, including a return from another screen, not only on the first
        // display.
        CountUtils.incCounterAsyn(2436, "", Count.DEVIEC_ID);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(MediaPersonActivity.this);
    }
}
