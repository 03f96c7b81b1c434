/*
 * Binds a mixed feed of articles, activities, product rankings, an advert slot and a closing quote
 * card into full-screen list rows, each type with its own layout and holder. getItemViewType picks
 * the type from each Article's type string, and row 1 is given to the advert whenever setAd
 * supplies one with an image; getView then inflates or reuses the matching holder and fills it.
 * Collect and seeding taps call the server through CollectUtil and SeedingUtil, and their counts
 * and states are cached in preferences grouped by user ID, so later binds and later taps read the
 * newest local values. setDate, setAd and setSubjectText store state that getView and the click
 * listeners read, then ask the list to rebind.
 */
package cn.com.syrerel.choice.module.choice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.pc.framwork.utils.app.PreferencesUtils;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseImgAdapter;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.model.Article;
import cn.com.syrerel.choice.model.InventoryList;
import cn.com.syrerel.choice.model.Product;
import cn.com.syrerel.choice.model.ShareEntity;
import cn.com.syrerel.choice.model.Twlb1Entity;
import cn.com.syrerel.choice.module.choice.viewpicture.PictureBean;
import cn.com.syrerel.choice.module.choice.viewpicture.SeePicActivity;
import cn.com.syrerel.choice.module.find.SpecialListActivity;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.infocenter.product.ProductDetailActivity;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.module.interaction.InteractionDetailActivity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.AdUtils;
import cn.com.syrerel.choice.utils.CollectUtil;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.DisplayUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.SeedingUtil;
import cn.com.syrerel.choice.utils.ShareUtil;
import cn.com.syrerel.choice.utils.StringUtils;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.utils.URIUtils;
import cn.com.syrerel.choice.widget.FlowLayout;
import cn.com.syrerel.choice.widget.autolayout.utils.AutoUtils;
import cn.com.syrerel.choice.widget.webView.FullScreenAdActivity;

import com.imofan.android.basic.Mofang;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ChoiceAdapter extends BaseImgAdapter<Article> {

    /**
     * These values double as view-type indexes handed to the list, so each must stay below
     * getViewTypeCount.
     */
    private static final int ARTICLE_TYPE = 0;  //文章
    private static final int RANK_TYPE = 1;    //排行榜
    private static final int ADVERTISE_TYPE = 2; //广告
    private static final int ACTIVITY_TYPE = 3;  //活动
    private static final int QUOTE_TYPE = 4;  //金句

    /**
     * Lists offered by the seeding popup; when the user confirms without choosing one, the first
     * entry's ID is used, so this must hold at least one entry before a product is seeded.
     */
    private List<InventoryList.DataEntity> inventoryListData;
    /**
     * Set together by setDate: date goes into the picture viewer opened from the quote card,
     * nextDate is shown on the card and handed to OnImageViewDownListener when the arrow is
     * tapped.
     */
    private String date,nextDate;
    protected int position;
    /**
     * Advert set by setAd; when it has a non-empty image it takes over row 1 and supplies the
     * click target and the view and click counter URLs.
     */
    protected Twlb1Entity twlb1Entity;
    private boolean hasExtension;
    private String subjectText;
    private onItemClickListener onItemClickListener;
    private OnImageViewDownListener onImageViewDownListener;
    public interface onItemClickListener {
        void onItemClick(int position);
    }

    public String getSubjectText() {
        return subjectText;
    }

    /**
     * Rebinds the rows so the value reaches listeners created from now on; MyOnClickListener reads
     * the field at tap time.
     */
    public void setSubjectText(String subjectText) {
        this.subjectText = subjectText;
        notifyDataSetChanged();
    }

    public ChoiceAdapter(Context context) {
        super(context);
        initImageConfig();
    }

    public ChoiceAdapter(Context context, List data) {
        super(context, data);
        initImageConfig();
    }

    /**
     * Guards the advert view counters so they fire once per advert display; it stays true until
     * setHasShow(false) clears it.
     */
    private boolean hasShow;
    private long systemCurrentTime;
    /**
     * Grey placeholder and failure image, used for article covers; the V config below holds the
     * same settings in white.
     */
    protected ImageLoaderConfig imageHLoaderConfig = null;
    protected ImageLoaderConfig imageVLoaderConfig = null;
    public boolean isHasShow() {
        return hasShow;
    }

    public void setHasShow(boolean hasShow) {
        this.hasShow = hasShow;
    }

    public void setHasExtension(boolean hasExtension) {
        this.hasExtension = hasExtension;
    }

    public void setSystemCurrentTime(long systemCurrentTime) {
        this.systemCurrentTime = systemCurrentTime;
    }

    /**
     * Read only when a seeding tap opens the list popup, so it can be set at any time before that
     * tap; no rebind is needed.
     */
    public void setInventoryListData(List<InventoryList.DataEntity> inventoryListData) {
        this.inventoryListData = inventoryListData;
    }
    /**
     * One builder makes both configs: it is built once with the grey color for default and
     * failure, then set to white and built again. Each constructor calls this, so both configs
     * exist before the first getView.
     */
    private void initImageConfig() {
        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();
        builder.setImageDefault(R.color.color_999999);
        builder.setImageOnFail(R.color.color_999999);
        imageHLoaderConfig = builder.build();

        builder.setImageDefault(R.color.white);
        builder.setImageOnFail(R.color.white);
        imageVLoaderConfig = builder.build();
    }

    /**
     * Row 1 is special: an advert with a non-empty image forces ADVERTISE_TYPE whatever the data
     * holds there, and an unknown type string at row 1 also becomes an advert. At every other row
     * an unknown or null type stays ARTICLE_TYPE. For example, an item typed "video" maps to
     * ADVERTISE_TYPE at row 1 but to ARTICLE_TYPE at row 3. Each comparison puts the literal
     * first, so a null type does not throw.
     */
    @Override
    public int getItemViewType(int position) {
        int defaultType = ARTICLE_TYPE;
        if (position == 1) {
            if (twlb1Entity != null && !TextUtils.isEmpty(twlb1Entity.getImage())) {
                defaultType = ADVERTISE_TYPE;//获取广告页数据
            } else {
                String type = data.get(position).getType();
                if ("article".equals(type)) {
                    defaultType = ARTICLE_TYPE;
                } else if ("activity".equals(type)) {
                    defaultType = ACTIVITY_TYPE;
                } else if ("rank".equals(type)) {
                    defaultType = RANK_TYPE;
                } else if ("focusImage".equals(type)) {
                    defaultType = QUOTE_TYPE;
                } else {
                    defaultType = ADVERTISE_TYPE;
                }
            }
        } else {
            String type = data.get(position).getType();
            if ("article".equals(type)) {
                defaultType = ARTICLE_TYPE;
            } else if ("activity".equals(type)) {
                defaultType = ACTIVITY_TYPE;
            } else if ("rank".equals(type)) {
                defaultType = RANK_TYPE;
            } else if ("focusImage".equals(type)) {
                defaultType = QUOTE_TYPE;
            }
        }

        return defaultType;
    }

    /**
     * Must cover every type constant, 0 through 4, because the list keeps recycled rows per type
     * and requires each returned type to be below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Each branch reads data.get(position), so the list must hold getCount() items, including one
     * at row 1 even when the advert replaces what it shows.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderArticle viewHolderArticle = null;
        ViewHolderRank viewHolderRank = null;
        ViewHolderAd viewHolderAd = null;
        ViewHolderActivity viewHolderActivity = null;
        ViewHolderQuote viewHolderQuote = null;

        int type = getItemViewType(position);
        // A new row inflates the layout for its type and keeps its holder in the tag;
        // AutoUtils.autoSize scales only a freshly inflated tree, so recycled rows are not scaled
        // a second time.
        if (convertView == null) {
            if (type == ARTICLE_TYPE) {
                convertView = inflater.inflate(R.layout.adapter_choice_article_item, parent, false);
                viewHolderArticle = new ViewHolderArticle(convertView);
                convertView.setTag(viewHolderArticle);
            } else if (type == ACTIVITY_TYPE) {
                convertView = inflater.inflate(R.layout.adapter_choice_activity_item, parent, false);
                viewHolderActivity = new ViewHolderActivity(convertView);
                convertView.setTag(viewHolderActivity);
            } else if (type == RANK_TYPE) {
                convertView = inflater.inflate(R.layout.adapter_choice_rank_item, parent, false);
                viewHolderRank = new ViewHolderRank(convertView);
                convertView.setTag(viewHolderRank);
            }else if (type == QUOTE_TYPE) {//金句
                convertView = inflater.inflate(R.layout.view_foot_choicefocus, parent, false);
                viewHolderQuote = new ViewHolderQuote(convertView);
                convertView.setTag(viewHolderQuote);
            }else {
                viewHolderAd = new ViewHolderAd();
                convertView = inflater.inflate(R.layout.adapter_choice_advertise_item, parent, false);
                viewHolderAd.img_ad = (ImageView) convertView.findViewById(R.id.iv_choicead);
                viewHolderAd.tv_ad = (TextView) convertView.findViewById(R.id.tv_ad);
                convertView.setTag(viewHolderAd);
            }

            //适配
            AutoUtils.autoSize(convertView);
        } else {
            // The list hands back only rows created for the same view type, so the cast of the tag
            // matches the type found above.
            if (type == ARTICLE_TYPE) {
                viewHolderArticle = (ViewHolderArticle) convertView.getTag();
            } else if (type == ACTIVITY_TYPE) {
                viewHolderActivity = (ViewHolderActivity) convertView.getTag();
            } else if (type == RANK_TYPE) {
                viewHolderRank = (ViewHolderRank) convertView.getTag();
            }else if (type == QUOTE_TYPE) {
                viewHolderQuote = (ViewHolderQuote) convertView.getTag();
            }else {
                viewHolderAd = (ViewHolderAd) convertView.getTag();
            }
        }

        if (type == ARTICLE_TYPE) {
            final Article item = data.get(position);
            // Without an image the cover is cleared and hidden so a recycled row does not keep
            // showing the previous article's cover.
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                ImageLoader.load(item.getImageUrl(), viewHolderArticle.iv_articleCover, imageHLoaderConfig, null);
                viewHolderArticle.iv_articleCover.setVisibility(View.VISIBLE);
            } else {
                viewHolderArticle.iv_articleCover.setImageDrawable(null);
                viewHolderArticle.iv_articleCover.setVisibility(View.GONE);
            }
            // The tab reads the Chinese and English special names joined by a middle dot; with no
            // special name it is hidden.
            if (!TextUtils.isEmpty(item.getSpecialName())) {
                viewHolderArticle.tv_tab.setText(item.getSpecialName() + " · " + item.getSpecialNameEn());
                viewHolderArticle.tv_tab.setVisibility(View.VISIBLE);
            } else {
                viewHolderArticle.tv_tab.setVisibility(View.GONE);
            }

            // The title only gates the text; what is shown is the two subtitle lines joined by a
            // newline.
            if (!TextUtils.isEmpty(item.getTitle())) {
                viewHolderArticle.tv_title.setText(item.getSubTitle1() + "\n" + item.getSubTitle2());
            }
            if (!TextUtils.isEmpty(item.getDesc())) {
                viewHolderArticle.tv_content.setText(item.getDesc());
            }
            if (!TextUtils.isEmpty(item.getAuthorName())) {
                viewHolderArticle.tv_author.setText(item.getAuthorName());
            }
            // The displayed count is the larger of the cached count and the server's, and the
            // result is written back. Server 41 with cache 42 shows 42; server 50 with cache 42
            // shows 50 and stores 50. A missing cache entry reads as -1, so the server value wins,
            // and 10000 or more is shown as 9999+.
            int localCollectNum = PreferencesUtils.getPreference(context, "collectNum" + AccountUtils.getUserID(), String.valueOf(item.getArticleID()), -1);
            int collectNum = item.getCollectNum();
            if (localCollectNum > collectNum) {
                collectNum = localCollectNum;
            }
            String articleCollectNum;
            if (collectNum >= 10000) {
                articleCollectNum = "9999+";
            } else {
                articleCollectNum = collectNum + "";
            }

            PreferencesUtils.setPreferences(context, "collectNum" + AccountUtils.getUserID(), String.valueOf(item.getArticleID()), collectNum);
            viewHolderArticle.tv_collectNum.setText(articleCollectNum);

            final Product product = item.getProduct();
            // A product with a positive ID replaces the tag strip with a product card and cuts the
            // description to two lines; otherwise the description gets four lines and the tags are
            // shown.
            if (product != null && product.getProductID() > 0) {
                viewHolderArticle.rlayout_proudct.setVisibility(View.VISIBLE);
                viewHolderArticle.llayout_tabs.setVisibility(View.GONE);

                // Any cached seeding count, even a lower one, replaces the server count here; the
                // server count is used only when no cache entry exists and the read gives -1. With
                // cache 7 and server 9 the card shows 7 people.
                int localSeedingCount = PreferencesUtils.getPreference(context, "seedingCount" + AccountUtils.getUserID(), String.valueOf(product.getProductID()), -1);
                int seedingCount;
                if (localSeedingCount < 0) {
                    seedingCount = product.getSeedingCount();
                } else {
                    seedingCount = localSeedingCount;
                }
                if (localSeedingCount > seedingCount) {
                    seedingCount = localSeedingCount;
                }
                String productSeedingCount;
                // Counts of 100000 and above are shown capped rather than in full.
                if (seedingCount >= 100000) {
                    productSeedingCount = "99999+人已种";
                } else {
                    productSeedingCount = seedingCount + "人已种";
                }
                viewHolderArticle.tv_seedingCount.setText(productSeedingCount);

                String productCurrency = product.getProductCurrency();
                viewHolderArticle.tv_productPrice.setText(productCurrency + product.getProductPrice());

                viewHolderArticle.tv_productName.setText(product.getProductTitle());
                viewHolderArticle.tv_productBrand.setText(product.getProductBrand());
                viewHolderArticle.tv_content.setMaxLines(2);
                viewHolderArticle.tv_content.setEllipsize(android.text.TextUtils.TruncateAt.END);

                ImageLoader.load(product.getProductImageUrl(), viewHolderArticle.iv_productIcon, null, null);

                // Logged out, the state stays 0. Logged in, a server state of 1 is copied into the
                // cache only when nothing is cached yet, and the cache is then read back, so a
                // cached 0 from an earlier unseed outlasts a server 1. Only a final 1 shows the
                // seeded icon.
                int productState = 0;
                if (AccountUtils.isLogin()) {
                    String userID = AccountUtils.getUserID();
                    productState = PreferencesUtils.getPreference(context, "state" + userID, String.valueOf(product.getProductID()), -1);
                    if (productState == -1 && product.getState() == 1) {
                        PreferencesUtils.setPreferences(context, "state" + userID, String.valueOf(product.getProductID()), product.getState());
                    }
                    productState = PreferencesUtils.getPreference(context, "state" + userID, String.valueOf(product.getProductID()), -1);
                }
                if (productState == 1) {
                    ImageLoader.load(R.mipmap.prod_seeded_icon, viewHolderArticle.iv_seeding, null, null);
                } else {
                    ImageLoader.load(R.mipmap.prod_unseeding_icon, viewHolderArticle.iv_seeding, null, null);
                }

                int productID = product.getProductID();
                // Fresh listeners are set on every bind so a recycled row never acts on the
                // previous product; the seeding listener starts counting from the value shown
                // here.
                viewHolderArticle.rlayout_proudct.setOnClickListener(new ProductClickListener(productID));
                viewHolderArticle.iv_seeding.setOnClickListener(new SeedingClickListener(productID, viewHolderArticle.iv_seeding, viewHolderArticle.tv_seedingCount, seedingCount));

            } else {
                viewHolderArticle.rlayout_proudct.setVisibility(View.GONE);
                viewHolderArticle.tv_content.setMaxLines(4);
                viewHolderArticle.tv_content.setEllipsize(android.text.TextUtils.TruncateAt.END);

                final List<Article.Tags> tagList = item.getTagList();
                if (tagList != null && tagList.size() > 0) {
                    viewHolderArticle.llayout_tabs.setVisibility(View.VISIBLE);
                    // Tag views are removed before adding so a recycled row does not pile up old
                    // tags. Each tag is a TextView built in code: padding is raw pixels except the
                    // right edge, which is 12 dp, and text size unit 2 is scaled pixels.
                    viewHolderArticle.cfl_allTabs.removeAllViews();
                    for (final Article.Tags tags : tagList) {
                        TextView textView = new TextView(context);
                        String tagName = tags.getTagName();
                        textView.setText(tagName);
                        textView.setPadding(10, 10, DisplayUtils.convertDIP2PX(context, 12), 10);
                        textView.setTextSize(2, 12);
                        textView.setEllipsize(android.text.TextUtils.TruncateAt.END);
                        textView.setSingleLine();
                        textView.setTextColor(Color.parseColor("#999999"));
                        textView.setGravity(Gravity.CENTER);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Records a Mofang event, then opens the tag page with the tag ID
                                // passed as a string under "tagId".
                                Mofang.onEvent(context, "标签内页来源", "首页");
                                Bundle bundle = new Bundle();
                                bundle.putString("tagId", tags.getTagID() + "");
                                IntentUtils.startActivity(context, ArticleLabelActivity.class, bundle);
                            }
                        });
                        viewHolderArticle.cfl_allTabs.addView(textView);
                    }

                } else {
                    viewHolderArticle.llayout_tabs.setVisibility(View.GONE);
                }
            }

            // Same cache-then-read rule as the product state, under the "collectState" group keyed
            // by article ID; logged out it stays 0. This value and the shown count seed the
            // CollectClickListener, which rereads the cache on each tap anyway.
            int isCollect = 0;
            if (AccountUtils.isLogin()) {
                String userID = AccountUtils.getUserID();
                if (PreferencesUtils.getPreference(context, "collectState" + userID, String.valueOf(item.getArticleID()), -1) == -1 && item.getIsCollect() == 1) {
                    PreferencesUtils.setPreferences(context, "collectState" + userID, String.valueOf(item.getArticleID()), item.getIsCollect());
                }
                isCollect = PreferencesUtils.getPreference(context, "collectState" + userID, String.valueOf(item.getArticleID()), -1);
            }
            if (isCollect == 1) {
                ImageLoader.load(R.mipmap.nav_support_icon_selected, viewHolderArticle.iv_collect, null, null);
            } else {
                ImageLoader.load(R.mipmap.nav_white_support_icon, viewHolderArticle.iv_collect, null, null);
            }
            viewHolderArticle.llayout_collect.setOnClickListener(new CollectClickListener(item.getArticleID(), isCollect, 1, viewHolderArticle.tv_collectNum, viewHolderArticle.iv_collect, collectNum));
            // Opens the special list for this article's special; the English name is passed as an
            // empty string.
            viewHolderArticle.tv_tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("specialID", item.getSpecialID() + "");
                    bundle.putString("specialName", item.getSpecialName());
                    bundle.putString("specialNameEn", "");
                    IntentUtils.startActivity(context, SpecialListActivity.class, bundle);
                }
            });
            // Type 1 sends ItemClickListener down the article path, where only the article ID
            // matters.
            viewHolderArticle.rlayout_articleContainer.setOnClickListener(new ItemClickListener(1, item.getArticleID(), -1, ""));
        } else if (type == ACTIVITY_TYPE) {
            final Article item = data.get(position);
            viewHolderActivity.tv_activityTitle.setText(item.getActivityName());
            viewHolderActivity.tv_activitySubTitle.setText(item.getActivitySubTitle());
            viewHolderActivity.tv_desc.setText(item.getDesc());
            //活动状态
            int state = item.getState();
            long startTime = item.getStartTime();
            long endTime = item.getEndTime();
            String activityState = "";
            // State 0 hides the status block, 3 shows ended, and 1 and 2 count down to the start
            // or the end. Beyond one day the label shows whole days, padded to two digits below
            // 10: a start 2.5 days away is 216000000 ms, day 2, label "02天". Within a day
            // formatDuration gives h:mm:ss or mm:ss. The one-day bound, 86400000, fits in an int.
            switch (state) {
                case 0:
                    viewHolderActivity.llayout_state.setVisibility(View.GONE);
                    viewHolderActivity.tv_time.setVisibility(View.GONE);
                    break;
                case 1:
                    viewHolderActivity.tv_time.setVisibility(View.VISIBLE);
                    viewHolderActivity.llayout_state.setVisibility(View.VISIBLE);
                    // The countdowns measure from the device clock at bind time, so the label
                    // changes only when the row is bound again.
                    long currentTime = System.currentTimeMillis();
                    long startOffsetTime = startTime - currentTime;

                    if (startOffsetTime <= 1000 * 3600 * 24) {
                        if (startOffsetTime > 0) {
                            activityState = "距开始";
                            viewHolderActivity.tv_time.setVisibility(View.VISIBLE);
                            String formatTime = formatDuration(startOffsetTime);
                            viewHolderActivity.tv_time.setText(formatTime);
                        } else {
                            currentTime = System.currentTimeMillis();
                            long endOffsetTime = endTime - currentTime;
                            if (endOffsetTime > 0) {
                                viewHolderActivity.tv_time.setVisibility(View.VISIBLE);
                                activityState = "距结束";
                                String formatEndTime = formatDuration(endOffsetTime);
                                viewHolderActivity.tv_time.setText(formatEndTime);
                            } else {
                                viewHolderActivity.tv_time.setVisibility(View.GONE);
                                activityState = "已结束";
                            }
                        }

                    } else {
                        long day = startOffsetTime / (1000 * 3600 * 24);
                        activityState = "距开始";
                        viewHolderActivity.tv_time.setText((day > 9 ? day : "0" + day) + "天");
                    }

                    break;
                case 2:
                    viewHolderActivity.llayout_state.setVisibility(View.VISIBLE);
                    viewHolderActivity.tv_time.setVisibility(View.VISIBLE);
                    // The ongoing case counts only toward endTime; a passed end leaves the time
                    // view visible without setting new text, so it keeps whatever text it held.
                    currentTime = System.currentTimeMillis();
                    long endOffsetTime = endTime - currentTime;

                    if (endOffsetTime <= 1000 * 3600 * 24) {
                        if (endOffsetTime > 0) {
                            viewHolderActivity.tv_time.setVisibility(View.VISIBLE);
                            activityState = "距结束";
                            String formatEndTime = formatDuration(endOffsetTime);
                            viewHolderActivity.tv_time.setText(formatEndTime);
                        } else {
                            viewHolderActivity.tv_time.setVisibility(View.VISIBLE);
                            activityState = "已结束";
                            // Writes the shared field that countDownTime returns, so a
                            // countDownTime call made before its thread next runs returns 0.
                            result=0;
                        }
                    } else {
                      long  day = endOffsetTime / (1000 * 3600 * 24);
                        activityState = "距结束";
                        viewHolderActivity.tv_time.setText((day > 9 ? day : "0" + day) + "天");
                    }

                    break;
                case 3:
                    viewHolderActivity.llayout_state.setVisibility(View.VISIBLE);
                    viewHolderActivity.tv_time.setVisibility(View.VISIBLE);
                    activityState = "已结束";
                    viewHolderActivity.tv_time.setVisibility(View.GONE);
                    // Same write of 0 to the field shared with countDownTime.
                    result=0;
                    break;
                default:
                    viewHolderActivity.llayout_state.setVisibility(View.GONE);
                    viewHolderActivity.tv_time.setVisibility(View.GONE);
                    break;
            }
            viewHolderActivity.tv_activityState.setText(activityState);

            // Shows the larger of the server and cached participant counts; the cache is updated
            // only when the server count is not smaller. Server 120 with cache 130 shows 130 and
            // leaves the cache; server 140 stores and shows 140.
            int userCount = item.getUserCount();
            int localUserCount = PreferencesUtils.getPreference(context, "userCount" + AccountUtils.getUserID(), String.valueOf(item.getActivityID()), -1);
            if (localUserCount > userCount) {
                userCount = localUserCount;
            } else {
                PreferencesUtils.setPreferences(context, "userCount" + AccountUtils.getUserID(), String.valueOf(item.getActivityID()), userCount);
            }
            String activityUserCount;
            if (userCount >= 100000) {
                activityUserCount = "99999+人";
            } else {
                activityUserCount = userCount + "人";
            }
            viewHolderActivity.tv_joinIn.setText(activityUserCount);

            ImageLoader.load(item.getImageUrl(), viewHolderActivity.iv_activityCover, null, null);

            // A server-given type name wins; otherwise activity types "1" and "2" get fixed
            // labels, and any other type leaves the tab text unchanged.
            if (!TextUtils.isEmpty(item.getTypeName())) {
                viewHolderActivity.tv_tab.setText(item.getTypeName());
            } else {
                String activityType = item.getActivityType();
                if ("1".equals(activityType)) {
                    viewHolderActivity.tv_tab.setText("投票 · Vote");
                } else if ("2".equals(activityType)) {
                    viewHolderActivity.tv_tab.setText("话题 · Topic");
                }
            }

            // Same cache-then-read collect rule as articles, in the same "collectState" group but
            // keyed by activity ID.
            int isCollect = 0;
            if (AccountUtils.isLogin()) {
                if (PreferencesUtils.getPreference(context, "collectState" + AccountUtils.getUserID(), String.valueOf(item.getActivityID()), -1) == -1 && item.getIsCollect() == 1) {
                    PreferencesUtils.setPreferences(context, "collectState" + AccountUtils.getUserID(), String.valueOf(item.getActivityID()), item.getIsCollect());
                }
                isCollect = PreferencesUtils.getPreference(context, "collectState" + AccountUtils.getUserID(), String.valueOf(item.getActivityID()), -1);
            }
            if (isCollect == 1) {
                Drawable startDrawable = context.getResources().getDrawable(R.mipmap.choice_setting_icon_collected);
                viewHolderActivity.tv_activityCollectNum.setCompoundDrawablesWithIntrinsicBounds(null, startDrawable, null, null);
            } else {
                Drawable startDrawable = context.getResources().getDrawable(R.mipmap.choice_setting_icon_uncollected);
                viewHolderActivity.tv_activityCollectNum.setCompoundDrawablesWithIntrinsicBounds(null, startDrawable, null, null);
            }
            // Type 2 with a null image view makes the listener swap the drawable on this text view
            // instead of changing a count, so 0 is passed as the count.
            viewHolderActivity.tv_activityCollectNum.setOnClickListener(new CollectClickListener(item.getActivityID(), isCollect, 2, viewHolderActivity.tv_activityCollectNum, null, 0));
            final ShareEntity shareEntity = new ShareEntity();
            shareEntity.setShareImgUrl(item.getImageUrl());
            shareEntity.setImage(item.getImageUrl());
            shareEntity.setTitle(item.getActivityName() + "|" + item.getActivitySubTitle());
            shareEntity.setShareMessage(item.getDesc());
            String url;
            // The activity type must be a decimal string; a null or non-numeric value makes
            // Integer.parseInt throw NumberFormatException and the row fails to bind.
            final int activityType = Integer.parseInt(item.getActivityType());
            final String activityID = String.valueOf(item.getActivityID());
            // Types 1 and 2 build page URLs from activity ID, terminal, the version without dots
            // and the device ID; type 3 uses the item's own URL and relabels the join button; any
            // other type opens the detail page with the type shifted down by 3, so type 5 sends
            // type=2.
            if (activityType == 1) {
                //投票活动
                url = Urls.ACTIVITY_VOTE + "?activityID=" + activityID + "&terminal=" + Env.TERMINAL + "&appVersion=" +
                        StringUtils.getNoPointStr(Env.versionName) +
                        "&deviceID=" + Env.DEVIEC_ID;
            } else if (activityType == 2) {
                //话题活动
                url = Urls.ACTIVITY_TOPIC + "?activityID=" + activityID + "&terminal=" + Env.TERMINAL + "&appVersion=" +
                        StringUtils.getNoPointStr(Env.versionName) +
                        "&deviceID=" + Env.DEVIEC_ID;
            } else if (activityType == 3) {
                url = item.getUrl();
                viewHolderActivity.tv_joinIn.setText("参加");
            } else {
                //活动详情
                url = Urls.ACTIVITY_DETIAL + "?activityID=" + activityID + "&type=" + (activityType - 3);
            }
            // The fmt parameter is appended to every URL built above, including the item's own URL
            // for type 3.
            shareEntity.setUrl(url + "&fmt=wap");
            viewHolderActivity.tv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing needs a network; without one only a toast is shown.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        ShareUtil.share(context, shareEntity);
                    } else {
                        ToastUtils.showShort(context, "网络异常,请检查网络设置");
                    }
                }
            });

            viewHolderActivity.tv_joinIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Counters fire on every join tap before navigation. Type 3 opens the
                    // full-screen page only for an http or https URL, so any other URL does
                    // nothing; other types open the interaction detail with the activity ID and
                    // type.
                    CountUtils.incCounterAsyn(2454, "", Count.DEVIEC_ID);
                    Mofang.onExtEvent(context,5142, "event", "", 0, null, "", "");
                    Bundle bundle = new Bundle();
                    if (activityType == 3) {
                        if (!TextUtils.isEmpty(item.getUrl()) && (item.getUrl().startsWith("http://") || item.getUrl().startsWith("https://"))) {
                            bundle.putString("url", item.getUrl());
                            bundle.putInt("type", 3);
                            IntentUtils.startActivity(context, FullScreenAdActivity.class, bundle);
                        }
                    } else {
                        bundle.putString("activityID", String.valueOf(activityID));
                        bundle.putInt("type", activityType);
                        IntentUtils.startActivity(context, InteractionDetailActivity.class, bundle);
                    }
                }
            });
            // The row tap gets the same URL, but ItemClickListener opens it for type 3 without
            // checking the scheme.
            viewHolderActivity.rlayout_activityContainer.setOnClickListener(new ItemClickListener(2, item.getActivityID(), activityType, url));

        } else if (type == RANK_TYPE) {
            Article item = data.get(position);
            String rankName = item.getChartName();
            if (!TextUtils.isEmpty(rankName)) {
                viewHolderRank.tv_rank.setText(rankName);
            }

            final List<Product> productList = item.getList();
            // Slots two and three are hidden first so a recycled rank row shows only as many slots
            // as this list fills. Only sizes 1 to 3 fill slots; an empty or longer list leaves
            // slot one as it was.
            viewHolderRank.rlayout_top2.setVisibility(View.GONE);
            viewHolderRank.rlayout_top3.setVisibility(View.GONE);
            if (productList != null && productList.size() > 0) {
                int productSize = productList.size();
                if (productSize == 1) {
                    setFirstProduct(viewHolderRank, productList);
                } else if (productSize == 2) {
                    setFirstProduct(viewHolderRank, productList);
                    setSecondProduct(viewHolderRank, productList);
                } else if (productSize == 3) {
                    setFirstProduct(viewHolderRank, productList);
                    setSecondProduct(viewHolderRank, productList);
                    setThirdProduct(viewHolderRank, productList);
                }
            }

            // The rank cover loads with no config, so no placeholder is set.
            ImageLoader.load(item.getImageUrl(), viewHolderRank.iv_rankCover, null, null);

        } else if (type == ADVERTISE_TYPE) {
            final Article item = data.get(position);
            String imageUrl = item.getImageUrl();
            String url = "";
            // The advert from setAd wins over the data item's image and shows the advert label. On
            // the data-image path the label is hidden and the item's URL is used. With neither
            // image, the click target stays an empty string.
            if (twlb1Entity != null && !TextUtils.isEmpty(twlb1Entity.getImage())) {
                imageUrl = twlb1Entity.getImage();
                ImageLoader.load(imageUrl, viewHolderAd.img_ad, null, null);
                viewHolderAd.tv_ad.setVisibility(View.VISIBLE);
                url = twlb1Entity.getTo_uri();
                // View counters fire on the first bind only; later binds of row 1 skip them while
                // hasShow stays true.
                if (!hasShow) {
                    hasShow = true;
                    AdUtils.incCounterAsyn(twlb1Entity.getVc_uri());
                    AdUtils.incCounterAsyn(twlb1Entity.getVc3d_uri());
                }
            } else if (!TextUtils.isEmpty(imageUrl)) {
                viewHolderAd.tv_ad.setVisibility(View.GONE);
                ImageLoader.load(imageUrl, viewHolderAd.img_ad, null, null);
                url = item.getUrl();
            }
            // A final copy is needed so the anonymous listener can capture the URL chosen above.
            final String finalUrl = url;
            viewHolderAd.img_ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be an Activity, or these casts throw. Click counters fire
                    // whenever an advert entity is set, even when this row shows the data item's
                    // own image.
                    URIUtils.dispatchByUrl((Activity) context, null, finalUrl);
                    if (twlb1Entity != null) {
                        AdUtils.incCounterAsyn(twlb1Entity.getCc3d_uri());
                        AdUtils.incCounterAsyn(twlb1Entity.getCc_uri());
                    }
                    UploadTaskUtils.uploadClickADTask((Activity) context);

                }
            });

        } else if (type == QUOTE_TYPE) {//金句专题
            final Article quoteArticle = data.get(position);
            if (!TextUtils.isEmpty(quoteArticle.getImageUrl())) {
                ImageLoader.load(quoteArticle.getImageUrl(), viewHolderQuote.img_background, null, null);
            }
            // nextDate must be "yyyy-MM-dd" and is shown as "MM.dd". An unparsable or missing
            // value (the oldest day has no next date) leaves timeDay empty, so the prompt shows
            // no date.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat format1 = new SimpleDateFormat("MM.dd");
            String timeDay="";
            try {
                timeDay = format1.format(format.parse(nextDate));//nextDate下一天的日期
            } catch (ParseException | NullPointerException e) {
                e.printStackTrace();
            }
            viewHolderQuote.txt_next_article.setText(Html.fromHtml("查看 <font color='#cf0010'>" + timeDay + "</font> 精选"));
            // With both title and desc, the title is the author line. Otherwise desc is split on
            // "——", "--", "From" or "from": with two or more parts, the first is the quote and the
            // last is the author, newlines removed. "Keep going -- A Reader" gives "Keep going"
            // and "A Reader". With no separator the author line is hidden.
            String author = quoteArticle.getTitle();
            String desc = quoteArticle.getDesc();
            if(!TextUtils.isEmpty(author)&&!TextUtils.isEmpty(desc)){
                viewHolderQuote.llayout_author.setVisibility(View.VISIBLE);
                viewHolderQuote.txt_footer_author.setText(author);
                viewHolderQuote.txt_footer_content.setText(desc);
            }
            else{
                if (!TextUtils.isEmpty(desc)) {
                    String[] split = desc.split("(——|--|From|from)");
                    if (split.length >= 2) {//有出处
                        viewHolderQuote.llayout_author.setVisibility(View.VISIBLE);
                        viewHolderQuote.txt_footer_content.setText(split[0].trim().replaceAll("\n", ""));
                        viewHolderQuote.txt_footer_author.setText(split[split.length - 1].trim().replaceAll("\n", ""));
                    } else {
                        viewHolderQuote.llayout_author.setVisibility(View.GONE);
                        viewHolderQuote.txt_footer_content.setText(desc.trim());
                    }
                }
            }
            /**
             * 首页金句专题下拉点箭头动画
             */
            TranslateAnimation ta = new TranslateAnimation(0,0,0,30);
            // Moves the arrow from its place to 30 px lower over 800 ms and repeats without end,
            // since -1 is the infinite count; each bind sets a new animation, replacing the last.
            ta.setRepeatCount(-1);
            ta.setDuration(800);
            viewHolderQuote.iv_down.setAnimation(ta);
            ta.startNow();

            // Tapping either the footer or the background opens the same picture viewer for this
            // quote.
            viewHolderQuote.rel_footer.setOnClickListener(new MyOnClickListener(quoteArticle));
            viewHolderQuote.img_background.setOnClickListener(new MyOnClickListener(quoteArticle));
            //箭头点击进入下一天的数据
            viewHolderQuote.iv_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands over nextDate as stored by setDate, which may be null or unparsable;
                    // the listener must cope with that.
                    if(onImageViewDownListener!=null){
                        onImageViewDownListener.loadNextDayData(nextDate);
                    }
                }
            });
        }
        //设置 item 的高度 和宽度
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
        // Every row is sized to one full screen below the status bar, so the list shows one row
        // per page. The cast holds because each row was inflated against the list parent.
        params.width = Env.screenWidth;
        params.height = Env.screenHeight - Env.statusBarHeight;
        convertView.setLayoutParams(params);
        return convertView;
    }

    /**
     * Fills slot one from index 0 of the list. Its seeding count is the larger of the cached and
     * server counts and is written back: cache 15 with server 12 shows 15 people. The seeded state
     * follows the same cache-then-read rule as article products, and fresh listeners replace those
     * from the previous bind.
     */
    private void setFirstProduct(final ViewHolderRank viewHolderRank, final List<Product> productList) {
        viewHolderRank.rlayout_top1.setVisibility(View.VISIBLE);
        Product firstProduct = productList.get(0);

        viewHolderRank.tv_productBrand.setText(firstProduct.getProductBrand());
        viewHolderRank.tv_productName.setText(firstProduct.getProductTitle());

        String firstProductCurrency = firstProduct.getProductCurrency();
        viewHolderRank.tv_productPrice.setText(firstProductCurrency + firstProduct.getProductPrice());

        int localFirstSeedingCount = PreferencesUtils.getPreference(context, "seedingCount" + AccountUtils.getUserID(), String.valueOf(firstProduct.getProductID()), -1);
        int firstSeedingCount = firstProduct.getSeedingCount();
        if (localFirstSeedingCount > firstSeedingCount) {
            firstSeedingCount = localFirstSeedingCount;
        }
        String firstProductSeedingCount;
        if (firstSeedingCount >= 100000) {
            firstProductSeedingCount = "99999+人已种";
        } else {
            firstProductSeedingCount = firstSeedingCount + "人已种";
        }
        viewHolderRank.tv_seedingCount.setText(firstProductSeedingCount);
        PreferencesUtils.setPreferences(context, "seedingCount" + AccountUtils.getUserID(), String.valueOf(firstProduct.getProductID()), firstSeedingCount);

        int firstProductState = 0;
        if (AccountUtils.isLogin()) {
            String userID = AccountUtils.getUserID();
            if (PreferencesUtils.getPreference(context, "state" + userID, String.valueOf(firstProduct.getProductID()), -1) == -1 && firstProduct.getState() == 1) {
                PreferencesUtils.setPreferences(context, "state" + userID, String.valueOf(firstProduct.getProductID()), firstProduct.getState());
            }
            firstProductState = PreferencesUtils.getPreference(context, "state" + userID, String.valueOf(firstProduct.getProductID()), -1);
        }
        if (firstProductState == 1) {
            ImageLoader.load(R.mipmap.prod_seeded_icon, viewHolderRank.iv_seeding, null, null);
        } else {
            ImageLoader.load(R.mipmap.prod_unseeding_icon, viewHolderRank.iv_seeding, null, null);
        }

        ImageLoader.load(firstProduct.getProductImageUrl(), viewHolderRank.iv_productIcon, null, null);
        viewHolderRank.rlayout_top1.setOnClickListener(new ProductClickListener(productList.get(0).getProductID()));
        int productID = firstProduct.getProductID();
        viewHolderRank.iv_seeding.setOnClickListener(new SeedingClickListener(productID, viewHolderRank.iv_seeding, viewHolderRank.tv_seedingCount, firstSeedingCount));
    }

    /**
     * Binds slot one again first, then fills slot two from index 1 with the same count, cache and
     * state rules, so the list needs at least two entries.
     */
    private void setSecondProduct(final ViewHolderRank viewHolderRank, List<Product> productList) {
        setFirstProduct(viewHolderRank, productList);
        viewHolderRank.rlayout_top2.setVisibility(View.VISIBLE);
        Product secondProduct = productList.get(1);

        viewHolderRank.tv_productBrand2.setText(secondProduct.getProductBrand());
        viewHolderRank.tv_productName2.setText(secondProduct.getProductTitle());

        String secondProductCurrency = secondProduct.getProductCurrency();
        viewHolderRank.tv_productPrice2.setText(secondProductCurrency + secondProduct.getProductPrice());

        int localSecondSeedingCount = PreferencesUtils.getPreference(context, "seedingCount" + AccountUtils.getUserID(), String.valueOf(secondProduct.getProductID()), -1);
        int secondSeedingCount = secondProduct.getSeedingCount();
        if (localSecondSeedingCount > secondSeedingCount) {
            secondSeedingCount = localSecondSeedingCount;
        }
        String secondProductSeedingCount;
        if (secondSeedingCount >= 100000) {
            secondProductSeedingCount = "99999+人已种";
        } else {
            secondProductSeedingCount = secondSeedingCount + "人已种";
        }
        viewHolderRank.tv_seedingCount2.setText(secondProductSeedingCount);
        PreferencesUtils.setPreferences(context, "seedingCount" + AccountUtils.getUserID(), String.valueOf(secondProduct.getProductID()), secondSeedingCount);

        int secondProductState = 0;
        if (AccountUtils.isLogin()) {
            String userID = AccountUtils.getUserID();
            if (PreferencesUtils.getPreference(context, "state" + userID, String.valueOf(secondProduct.getProductID()), -1) == -1 && secondProduct.getState() == 1) {
                PreferencesUtils.setPreferences(context, "state" + userID, String.valueOf(secondProduct.getProductID()), secondProduct.getState());
            }
            secondProductState = PreferencesUtils.getPreference(context, "state" + userID, String.valueOf(secondProduct.getProductID()), -1);
        }

        if (secondProductState == 1) {
            ImageLoader.load(R.mipmap.prod_seeded_icon, viewHolderRank.iv_seeding2, null, null);
        } else {
            ImageLoader.load(R.mipmap.prod_unseeding_icon, viewHolderRank.iv_seeding2, null, null);
        }

        ImageLoader.load(secondProduct.getProductImageUrl(), viewHolderRank.iv_productIcon2, null, null);
        viewHolderRank.rlayout_top2.setOnClickListener(new ProductClickListener(productList.get(1).getProductID()));
        int productID = secondProduct.getProductID();
        viewHolderRank.iv_seeding2.setOnClickListener(new SeedingClickListener(productID, viewHolderRank.iv_seeding2, viewHolderRank.tv_seedingCount2, secondSeedingCount));
    }

    /**
     * Binds slot one and then slot three from index 2; slot two is filled only when the caller
     * also calls setSecondProduct, as the size-3 branch does.
     */
    private void setThirdProduct(final ViewHolderRank viewHolderRank, List<Product> productList) {
        setFirstProduct(viewHolderRank, productList);
        viewHolderRank.rlayout_top3.setVisibility(View.VISIBLE);
        Product thirdProduct = productList.get(2);

        viewHolderRank.tv_productBrand3.setText(thirdProduct.getProductBrand());
        viewHolderRank.tv_productName3.setText(thirdProduct.getProductTitle());

        String thirdProductCurrency = thirdProduct.getProductCurrency();
        viewHolderRank.tv_productPrice3.setText(thirdProductCurrency + thirdProduct.getProductPrice());

        int localthirdSeedingCount = PreferencesUtils.getPreference(context, "seedingCount" + AccountUtils.getUserID(), String.valueOf(thirdProduct.getProductID()), -1);
        int thirdSeedingCount = thirdProduct.getSeedingCount();
        if (localthirdSeedingCount > thirdSeedingCount) {
            thirdSeedingCount = localthirdSeedingCount;
        }
        String thirdProductSeedingCount;
        if (thirdSeedingCount >= 100000) {
            thirdProductSeedingCount = "99999+人已种";
        } else {
            thirdProductSeedingCount = thirdSeedingCount + "人已种";
        }
        viewHolderRank.tv_seedingCount3.setText(thirdProductSeedingCount);
        PreferencesUtils.setPreferences(context, "seedingCount" + AccountUtils.getUserID(), String.valueOf(thirdProduct.getProductID()), thirdSeedingCount);

        int thirdProductState = 0;
        if (AccountUtils.isLogin()) {
            String userID = AccountUtils.getUserID();
            if (PreferencesUtils.getPreference(context, "state" + userID, String.valueOf(thirdProduct.getProductID()), -1) == -1 && thirdProduct.getState() == 1) {
                PreferencesUtils.setPreferences(context, "state" + userID, String.valueOf(thirdProduct.getProductID()), thirdProduct.getState());
            }
            thirdProductState = PreferencesUtils.getPreference(context, "state" + userID, String.valueOf(thirdProduct.getProductID()), -1);
        }
        if (thirdProductState == 1) {
            ImageLoader.load(R.mipmap.prod_seeded_icon, viewHolderRank.iv_seeding3, null, null);
        } else {
            ImageLoader.load(R.mipmap.prod_unseeding_icon, viewHolderRank.iv_seeding3, null, null);
        }

        ImageLoader.load(thirdProduct.getProductImageUrl(), viewHolderRank.iv_productIcon3, null, null);
        viewHolderRank.rlayout_top3.setOnClickListener(new ProductClickListener(productList.get(2).getProductID()));
        int productID = thirdProduct.getProductID();
        viewHolderRank.iv_seeding3.setOnClickListener(new SeedingClickListener(productID, viewHolderRank.iv_seeding3, viewHolderRank.tv_seedingCount3, thirdSeedingCount));
    }

    /**
     * Views of one article row, looked up once when the row is inflated; tv_content and tv_author
     * use the same ids as the quote layout's content and author views.
     */
    private class ViewHolderArticle {
        RelativeLayout rlayout_articleContainer;
        ImageView iv_articleCover;
        TextView tv_tab;
        TextView tv_title;
        TextView tv_content;
        TextView tv_author;

        RelativeLayout rlayout_proudct;
        LinearLayout llayout_collect;
        ImageView iv_collect;
        TextView tv_collectNum;
        ImageView iv_productIcon;
        TextView tv_productBrand;
        TextView tv_productName;
        TextView tv_productPrice;
        TextView tv_productCurrency;
        TextView tv_seedingCount;
        ImageView iv_seeding;

        LinearLayout llayout_tabs;
        FlowLayout cfl_allTabs;

        public ViewHolderArticle(View view) {
            rlayout_articleContainer = (RelativeLayout) view.findViewById(R.id.rlayout_articleContainer);
            this.iv_articleCover = (ImageView) view.findViewById(R.id.img_choice);
            this.tv_tab = (TextView) view.findViewById(R.id.txt_icon);
            this.tv_title = (TextView) view.findViewById(R.id.txt_title);
            this.tv_content = (TextView) view.findViewById(R.id.tv_activityDesc);
            this.tv_author = (TextView) view.findViewById(R.id.txt_author);

            this.rlayout_proudct = (RelativeLayout) view.findViewById(R.id.rlayout_proudct);
            this.llayout_collect = (LinearLayout) view.findViewById(R.id.llayout_collect);
            this.iv_collect = (ImageView) view.findViewById(R.id.iv_collect);
            this.tv_collectNum = (TextView) view.findViewById(R.id.tv_collectNum);

            this.iv_productIcon = (ImageView) view.findViewById(R.id.iv_productIcon);
            this.tv_productBrand = (TextView) view.findViewById(R.id.tv_productBrand);
            this.tv_productName = (TextView) view.findViewById(R.id.tv_productName);
            this.tv_productPrice = (TextView) view.findViewById(R.id.tv_productPrice);
            this.tv_productCurrency = (TextView) view.findViewById(R.id.tv_productCurrency);
            this.tv_seedingCount = (TextView) view.findViewById(R.id.tv_seedingCount);
            this.iv_seeding = (ImageView) view.findViewById(R.id.iv_seeding);

            this.llayout_tabs = (LinearLayout) view.findViewById(R.id.llayout_tabs);
            this.cfl_allTabs = (FlowLayout) view.findViewById(R.id.cfl_allTabs);
        }
    }

    /**
     * Views of one rank row: a cover and title, then three product slots whose view fields carry
     * no suffix, 2 or 3.
     */
    private class ViewHolderRank {
        ImageView iv_rankCover;
        TextView tv_rank;

        RelativeLayout rlayout_top1;
        ImageView tv_top1;
        TextView tv_productBrand;
        TextView tv_productName;
        TextView tv_productPrice;
        TextView tv_productCurrency;
        TextView tv_seedingCount;
        ImageView iv_seeding;
        ImageView iv_productIcon;

        RelativeLayout rlayout_top2;
        ImageView tv_top2;
        TextView tv_productBrand2;
        TextView tv_productName2;
        TextView tv_productPrice2;
        TextView tv_productCurrency2;
        TextView tv_seedingCount2;
        ImageView iv_seeding2;
        ImageView iv_productIcon2;

        RelativeLayout rlayout_top3;
        ImageView tv_top3;
        TextView tv_productBrand3;
        TextView tv_productName3;
        TextView tv_productPrice3;
        TextView tv_productCurrency3;
        TextView tv_seedingCount3;
        ImageView iv_seeding3;
        ImageView iv_productIcon3;

        public ViewHolderRank(View view) {
            this.iv_rankCover = (ImageView) view.findViewById(R.id.iv_rankCover);
            this.tv_rank = (TextView) view.findViewById(R.id.tv_rank);
            this.rlayout_top1 = (RelativeLayout) view.findViewById(R.id.rlayout_top1);
            this.tv_top1 = (ImageView) view.findViewById(R.id.tv_top1);
            this.tv_productBrand = (TextView) view.findViewById(R.id.tv_productBrand);
            this.tv_productName = (TextView) view.findViewById(R.id.tv_productName);
            this.tv_productPrice = (TextView) view.findViewById(R.id.tv_productPrice);
            this.tv_productCurrency = (TextView) view.findViewById(R.id.tv_productCurrency);
            this.tv_seedingCount = (TextView) view.findViewById(R.id.tv_seedingCount);
            this.iv_seeding = (ImageView) view.findViewById(R.id.iv_seeding);
            this.iv_productIcon = (ImageView) view.findViewById(R.id.iv_productIcon);
            this.rlayout_top2 = (RelativeLayout) view.findViewById(R.id.rlayout_top2);
            this.tv_top2 = (ImageView) view.findViewById(R.id.tv_top2);
            this.tv_productBrand2 = (TextView) view.findViewById(R.id.tv_productBrand2);
            this.tv_productName2 = (TextView) view.findViewById(R.id.tv_productName2);
            this.tv_productPrice2 = (TextView) view.findViewById(R.id.tv_productPrice2);
            this.tv_productCurrency2 = (TextView) view.findViewById(R.id.tv_productCurrency2);
            this.tv_seedingCount2 = (TextView) view.findViewById(R.id.tv_seedingCount2);
            this.iv_seeding2 = (ImageView) view.findViewById(R.id.iv_seeding2);
            this.iv_productIcon2 = (ImageView) view.findViewById(R.id.iv_productIcon2);
            this.rlayout_top3 = (RelativeLayout) view.findViewById(R.id.rlayout_top3);
            this.tv_top3 = (ImageView) view.findViewById(R.id.tv_top3);
            this.tv_productBrand3 = (TextView) view.findViewById(R.id.tv_productBrand3);
            this.tv_productName3 = (TextView) view.findViewById(R.id.tv_productName3);
            this.tv_productPrice3 = (TextView) view.findViewById(R.id.tv_productPrice3);
            this.tv_productCurrency3 = (TextView) view.findViewById(R.id.tv_productCurrency3);
            this.tv_seedingCount3 = (TextView) view.findViewById(R.id.tv_seedingCount3);
            this.iv_seeding3 = (ImageView) view.findViewById(R.id.iv_seeding3);
            this.iv_productIcon3 = (ImageView) view.findViewById(R.id.iv_productIcon3);
        }
    }

    private class ViewHolderAd {
        ImageView img_ad;
        TextView tv_ad;
    }

    /**
     * Views of one activity row, looked up once on inflation; the state block holds the state
     * label and tv_time holds the countdown.
     */
    private class ViewHolderActivity {
        RelativeLayout rlayout_activityContainer;
        ImageView iv_activityCover;
        TextView tv_activityCollectNum;
        TextView tv_activityTitle;
        TextView tv_activitySubTitle;
        TextView tv_desc;
        TextView tv_tab;
        TextView tv_joinIn;
        TextView tv_time;
        TextView tv_share;
        LinearLayout llayout_state;
        TextView tv_activityState;

        public ViewHolderActivity(View convertView) {
            rlayout_activityContainer = (RelativeLayout) convertView.findViewById(R.id.rlayout_activityContainer);
            iv_activityCover = (ImageView) convertView.findViewById(R.id.iv_activityCover);
            tv_activityCollectNum = (TextView) convertView.findViewById(R.id.tv_activityCollectNum);
            tv_activityTitle = (TextView) convertView.findViewById(R.id.tv_activityTitle);
            tv_activitySubTitle = (TextView) convertView.findViewById(R.id.tv_activitySubtleTitle);
            tv_desc = (TextView) convertView.findViewById(R.id.tv_activityDesc);
            tv_tab = (TextView) convertView.findViewById(R.id.tv_tab);
            tv_joinIn = (TextView) convertView.findViewById(R.id.tv_joinIn);
            tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            tv_share = (TextView) convertView.findViewById(R.id.tv_activityShare);

            llayout_state = (LinearLayout) convertView.findViewById(R.id.llayout_state);
            tv_activityState = (TextView) convertView.findViewById(R.id.tv_activityState);
        }
    }

    /**
     * Views of the quote card, including the arrow that loads the next day.
     */
    private class ViewHolderQuote {
        TextView txt_next_article;
        RelativeLayout rel_footer;
        ImageView img_background;
        TextView txt_footer_content;
        TextView txt_footer_author;
        ImageView iv_down;
        LinearLayout llayout_author;
        public ViewHolderQuote(View view) {
            this.txt_next_article = (TextView) view.findViewById(R.id.txt_next_article);
            this.rel_footer = (RelativeLayout) view.findViewById(R.id.rel_footer);
            this.img_background = (ImageView) view.findViewById(R.id.img_background);
            this.txt_footer_content = (TextView) view.findViewById(R.id.tv_activityDesc);
            this.txt_footer_author = (TextView) view.findViewById(R.id.txt_author);
            this.iv_down= (ImageView) view.findViewById(R.id.iv_down);
            this.llayout_author= (LinearLayout) view.findViewById(R.id.llayout_author);
        }
    }

    /**
     * Type 1 opens the article page with the ID. Any other type is an activity: activity type 3
     * opens the stored URL full screen, and the rest open the interaction detail with the ID as a
     * string and the activity type.
     */
    private class ItemClickListener implements View.OnClickListener {

        private int type;
        private int id;
        private int activityType;
        private String url;

        public ItemClickListener(int type, int id, int activityType, String url) {
            this.type = type;
            this.id = id;
            this.activityType = activityType;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            if (type == 1) {
                //进入文章页面传入文章id
                bundle.putInt("articleID", id);
                IntentUtils.startActivity(context, ArticleActivity.class, bundle);
            } else {
                //活动
                if (activityType == 3) {
                    bundle.putString("url", url);
                    bundle.putInt("type", 3);
                    IntentUtils.startActivity(context, FullScreenAdActivity.class, bundle);
                } else {
                    bundle.putString("activityID", String.valueOf(id));
                    bundle.putInt("type", activityType);
                    IntentUtils.startActivity(context, InteractionDetailActivity.class, bundle);
                }

            }
        }
    }

    /**
     * @param articleID    文章的ID
     * @param isCollect    文章收藏状态
     * @param tv_collect   收藏的TextView
     * @param iv_collect   收藏的ImageView
     * @param type         收藏的内容类型
     * @param collectState 用于当没添加收藏或者文章本身收藏的状态错误
     */
    private class CollectClickListener implements View.OnClickListener {

        /**
         * The constructor leaves collectState at 0; each reply in onSuccess sets it before it is
         * stored.
         */
        private int articleID;
        private int isCollect;
        private int type;
        private int collectState;
        private int collectNum;
        private TextView tv_collect;
        private ImageView iv_collect;

        public CollectClickListener(int articleID, int isCollect, int type, TextView tv_collect, ImageView iv_collect, int collectNum) {
            this.articleID = articleID;
            this.isCollect = isCollect;
            this.type = type;
            this.tv_collect = tv_collect;
            this.collectNum = collectNum;
            this.iv_collect = iv_collect;
        }

        @Override
        public void onClick(View v) {

            // isCollect becomes an operation code, not a state: 2 removes when the cache says
            // collected, 1 adds otherwise. The count is reread from cache, falling back to the
            // value given at bind time, so repeated taps on one row build on the stored count.
            isCollect = PreferencesUtils.getPreference(context, "collectState" + AccountUtils.getUserID(), String.valueOf(articleID), -1) == 1 ? 2 : 1;
            collectNum = PreferencesUtils.getPreference(context, "collectNum" + AccountUtils.getUserID(), String.valueOf(articleID), collectNum);
            // Logged-out users are sent to login and nothing is requested; with no network only a
            // toast is shown.
            if (AccountUtils.isLogin()) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    CollectUtil.collect(String.valueOf(articleID), type, isCollect, new CollectUtil.OnCollectResult() {
                        @Override
                        public void onSuccess(int status, String msg) {
                            super.onSuccess(status, msg);
                            // Status 0 means success. For articles, where an image view was given,
                            // the icon and count change by one and the count is stored: 41 becomes
                            // 42 on add and goes back to 41 on remove. For activities only the
                            // drawable on the text view changes.
                            if (status == 0) {//请求成功
                                String articleCollectNum;
                                if (isCollect == 1) {
                                    // The context must be an Activity for this points upload, or
                                    // the cast throws.
                                    UploadTaskUtils.uploadCollectContentTask((Activity) context);//添加收藏文章之后传行上传积分

                                    Mofang.onExtEvent(context, 4103, "event", "", 0, null, "", "");

                                    if (iv_collect != null) {
                                        ImageLoader.load(R.mipmap.nav_support_icon_selected, iv_collect, null, null);
                                        collectNum = collectNum + 1;
                                        if (collectNum >= 10000) {
                                            articleCollectNum = "9999+";
                                        } else {
                                            articleCollectNum = collectNum + "";
                                        }
                                        tv_collect.setText(articleCollectNum);
                                        PreferencesUtils.setPreferences(context, "collectNum" + AccountUtils.getUserID(), String.valueOf(articleID), collectNum);
                                    } else {
                                        Drawable startDrawable = context.getResources().getDrawable(R.mipmap.choice_setting_icon_collected);
                                        tv_collect.setCompoundDrawablesWithIntrinsicBounds(null, startDrawable, null, null);
                                    }
                                    collectState = 1;

                                } else {
                                    ToastUtils.showShort(context, "取消收藏成功");

                                    if (iv_collect != null) {
                                        ImageLoader.load(R.mipmap.nav_white_support_icon, iv_collect, null, null);
                                        collectNum = collectNum - 1;
                                        if (collectNum >= 10000) {
                                            articleCollectNum = "9999+";
                                        } else {
                                            articleCollectNum = collectNum + "";
                                        }
                                        tv_collect.setText(articleCollectNum);
                                        PreferencesUtils.setPreferences(context, "collectNum" + AccountUtils.getUserID(), String.valueOf(articleID), collectNum);
                                    } else {
                                        Drawable startDrawable = context.getResources().getDrawable(R.mipmap.choice_setting_icon_uncollected);
                                        tv_collect.setCompoundDrawablesWithIntrinsicBounds(null, startDrawable, null, null);
                                    }
                                    collectState = 0;
                                }
                            } else {
                                ToastUtils.showShort(context, msg);
                                //当收藏失败时恢复文章本身的isCollect状态文章状态
                                collectState = isCollect;
                            }
                            // Stored after every reply that reaches onSuccess, so the next bind
                            // and the next tap read it; onFailure stores nothing and the cached
                            // state stays as it was.
                            PreferencesUtils.setPreferences(context, "collectState" + AccountUtils.getUserID(), String.valueOf(articleID), collectState);
                        }

                        @Override
                        public void onFailure(int status, String err) {
                            ToastUtils.showShort(context, err);
                        }
                    });
                } else {
                    ToastUtils.showShort(context, "网络异常,请检查网络设置");
                }

            } else {
                //进入登录页面
                IntentUtils.startActivity(context, LoginActivity.class);
            }
        }
    }

    /**
     * seedingCount starts from the value shown at bind time and moves by one with each success;
     * operation, isEmpty and seedingState are set again on each tap.
     */
    private class SeedingClickListener implements View.OnClickListener {

        private int productID;
        private int operation;
        private ImageView iv_seeding;
        private TextView tv_seedingCount;
        private int seedingCount;
        private int seedingState;
        private boolean isEmpty;

        public SeedingClickListener(int productID, ImageView iv_seeding, TextView tv_seedingCount, int seedingCount) {
            this.productID = productID;
            this.iv_seeding = iv_seeding;
            this.tv_seedingCount = tv_seedingCount;
            this.seedingCount = seedingCount;
        }

        @Override
        public void onClick(View v) {
            // Operation 2 removes when the cache says seeded, 1 seeds otherwise; the state is read
            // before the login check, and logged-out users go to login.
            operation = PreferencesUtils.getPreference(context, "state" + AccountUtils.getUserID(), String.valueOf(productID), -1) == 1 ? 2 : 1;
            if (AccountUtils.isLogin()) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (operation == 1) {
                        Mofang.onEvent(context, "种草单品", "首页种草");
                        // Seeding first asks the user for a list, and the request goes out only
                        // from onFinish. An empty title, empty desc and list ID -1 mean no list
                        // was chosen, so the first entry of inventoryListData is used and isEmpty
                        // picks the default-list message.
                        InventoryListPopupWindow.showAllInventoryListPopupWindow((Activity) context, inventoryListData, false, new InventoryListPopupWindow.OnCreateProductListCallBack() {
                            @Override
                            public void onFinish(String title, String desc, int listID) {
                                isEmpty = false;
                                if (android.text.TextUtils.isEmpty(title) && android.text.TextUtils.isEmpty(desc) && listID == -1) {
                                    isEmpty = true;
                                    listID = inventoryListData.get(0).getListID();
                                }
                                growOrDeleteGrass(title, listID);
                            }

                            @Override
                            public void onFail(String message) {

                            }
                        });
                    } else {
                        Mofang.onEvent(context, "取消种草", "首页种草");
                        // Removal needs no list, so -1 is sent as the list ID.
                        growOrDeleteGrass("", -1);
                    }
                } else {
                    ToastUtils.showShort(context, "网络异常,请检查网络设置");
                }

            } else {
                IntentUtils.startActivity(context, LoginActivity.class);
            }
        }

        /**
         * Sends the operation with the chosen list and this product. On success the icon flips,
         * the count moves by one, 9 becoming 10 on seed, and both count and state are cached so
         * later binds of this product show them. On failure the icon is set back to how it looked
         * before the tap.
         */
        private void growOrDeleteGrass(final String title, int listID) {
            SeedingUtil.growGrass(listID, productID, -1, operation, new SeedingUtil.OnGrowGrassCallback() {
                @Override
                public void onSuccess() {
                    if (operation == 1) {
                        UploadTaskUtils.uploadGrowGrassTask((Activity) context, isEmpty ? "成功加入默认清单" : "已加入" + title);//上传积分任务
                        ImageLoader.load(R.mipmap.prod_seeded_icon, iv_seeding, null, null);
                        seedingCount = seedingCount + 1;
                        String productSeedingCount;
                        // Only counts above 100000 are capped here, so exactly 100000 shows in
                        // full.
                        if (seedingCount > 100000) {
                            productSeedingCount = "99999+人已种";
                        } else {
                            productSeedingCount = seedingCount + "人已种";
                        }

                        tv_seedingCount.setText(productSeedingCount);
                        PreferencesUtils.setPreferences(context, "seedingCount" + AccountUtils.getUserID(), String.valueOf(productID), seedingCount);
                        seedingState = 1;
                    } else {
                        ToastUtils.showShort(context, "已除草");
                        ImageLoader.load(R.mipmap.prod_unseeding_icon, iv_seeding, null, null);
                        seedingCount = seedingCount - 1;
                        String productSeedingCount;
                        if (seedingCount > 100000) {
                            productSeedingCount = "99999+人已种";
                        } else {
                            productSeedingCount = seedingCount + "人已种";
                        }

                        tv_seedingCount.setText(productSeedingCount);
                        PreferencesUtils.setPreferences(context, "seedingCount" + AccountUtils.getUserID(), String.valueOf(productID), seedingCount);
                        seedingState = 0;
                    }
                    PreferencesUtils.setPreferences(context, "state" + AccountUtils.getUserID(), String.valueOf(productID), seedingState);
                }

                @Override
                public void onFailure(String msg) {
                    if (operation == 1) {
                        ImageLoader.load(R.mipmap.prod_unseeding_icon, iv_seeding, null, null);
                        ToastUtils.showShort(context, "种草失败，" + msg);
                    } else {
                        ImageLoader.load(R.mipmap.prod_seeded_icon, iv_seeding, null, null);
                        ToastUtils.showShort(context, "除草失败，" + msg);
                    }
                }

            });

        }
    }

    /**
     * Opens the product detail page for the product ID captured at bind time.
     */
    private class ProductClickListener implements View.OnClickListener {

        private int productID;

        public ProductClickListener(int productID) {
            this.productID = productID;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("productID", productID);
            IntentUtils.startActivity(context, ProductDetailActivity.class, bundle);
        }
    }

    /**
     * Opens the picture viewer for a quote card: one image, desc as content, title as author, the
     * date from setDate and type 1, plus the subject text read at tap time.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private Article quoteArticle;

        public MyOnClickListener(Article quoteArticle) {
            this.quoteArticle = quoteArticle;

        }

        @Override
        public void onClick(View v) {
            PictureBean pictureBean = new PictureBean();
            ArrayList<String> list = new ArrayList<String>();
            list.add(quoteArticle.getImageUrl());
            pictureBean.setContent(quoteArticle.getDesc());
            pictureBean.setImageList(list);
            pictureBean.setTime(date);
            pictureBean.setType(1);
            pictureBean.setAuthor(quoteArticle.getTitle());
            Intent intent = new Intent();
            intent.setClass(context, SeePicActivity.class);
            intent.putExtra("pictureBean", pictureBean);
            intent.putExtra("subjectText", subjectText);
            context.startActivity(intent);
        }
    }

    /**
     * 设置下拉title 名字
     */
    private String s1;
    /**
     * s1 and s2 hold the two halves from the last splitTitle call.
     */
    private String s2;
    /**
     * Weighs each character: ASCII letters and the comma, which the class [a-z,A-Z] includes,
     * count 0.5, all others 1. At the first character that brings the sum to 7.5 it breaks after
     * it: eight Chinese characters break after the eighth, fifteen letters after the fifteenth. A
     * lighter title is returned whole with s2 empty, an empty string returns "", and null throws.
     */
    public String splitTitle(String s) {
        String content=null;
        String en="[a-z,A-Z]";
        int lenth = s.length();
        double valueLength = 0;
        for(int i=0;i<lenth;i++){
            String temp=s.substring(i,i+1);
            if (temp.matches(en)) {
                //英文字符
                valueLength += 0.5;
            } else{
                //中文字符
                valueLength += 1;
            }
            if (valueLength>=7.5) {
                s1 = s.substring(0, i + 1);
                s2 = s.substring(i + 1, s.length());
                content = s1+"\n"+s2;
                break;
            }
        }
        // Reached without a break only when the whole title weighs under 7.5; after a break the
        // sum is at least 7.5 and this is skipped.
        if(valueLength<7.5){
            s1 = s;
            s2 = "";
            content = s1;
        }

        return content;
    }
    //下拉箭头，点击下一篇文章
    public interface OnImageViewDownListener{
        /**
         * Receives the nextDate given to setDate, which may be null or unparsable.
         */
        void loadNextDayData(String nextDate);
    }
    public void setQuoteVisible(boolean isQuoteVisible) {
        this.isQuoteVisible = isQuoteVisible;
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnImageViewDownListener(OnImageViewDownListener onImageViewDownListene) {
        this.onImageViewDownListener = onImageViewDownListene;
    }

    private boolean isQuoteVisible=true;
    /**
     * Both dates must be set before the quote card binds for its prompt and viewer date to show;
     * the rebind refreshes a visible card.
     */
    public void setDate(String date,String nextDate) {
        this.date = date;
        this.nextDate=nextDate;
        notifyDataSetChanged();
    }

    /**
     * The rebind lets row 1 switch type; hasShow is not reset here, so setHasShow(false) is needed
     * for a new advert's view counters to fire.
     */
    public void setAd(Twlb1Entity twlb1Entity) {
        this.twlb1Entity = twlb1Entity;
        notifyDataSetChanged();
    }

    /**
     * Written on the UI thread by getView's activity binding and on countDownTime's own thread.
     */
    private int result=1;
    /**
     * Starts a one-shot background thread and returns at once, so the value returned is whatever
     * result held before this call. That value was left by an earlier run, by the activity binding
     * in getView, or is the initial 1. The thread sleeps one second, then walks data. Each article
     * whose startTime is already 0 adds one to result. startTime stays the absolute time that
     * getView counts down to. result therefore ends as 1 plus the number of articles at zero: with 3
     * articles and 2 at zero it becomes 3. When a run starts with result equal to data.size() + 1,
     * meaning every article was at zero, it sets result to 0 instead of counting.
     */
    public int countDownTime(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    if(data!=null && result!=data.size()+1){
                        result=1;
                        for (Article article:data
                                ) {
                            if(article.getStartTime()==0){
                                article.setStartTime(0);
                                result++;
                                continue;
                            }
                        }
                    }else{
                        result=0;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return result;
    }


    private int  endResult=1;
    /**
     * Mirrors countDownTime for endTime and endResult: it returns endResult at once, and one
     * second later its thread sets it to 1 plus the number of articles whose endTime is 0, or to 0
     * if it already equalled data.size() + 1. With 4 articles and one at zero it becomes 2.
     * getView does not write endResult.
     */
    public int countDownEndTime(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    if(data!=null && endResult!=data.size()+1){
                        endResult=1;
                        for (Article article:data
                                ) {
                            if(article.getEndTime()==0){
                                article.setEndTime(0);
                                endResult++;
                            }
                        }
                    }else{
                        endResult=0;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return endResult;
    }

    private String formatDuration(long time) {
        String formatTime = "";

        // Whole seconds, truncated. 3725000 ms gives 3725 s, 62 min and 1 hour, so min 2 and sec 5
        // make "01:02:05". 45000 ms has no minutes and gives "00:45"; 605000 ms gives "10:05";
        // 65000 ms gives "01:05".
        int second = (int) (time / 1000);//秒
        int minutes = second / 60;
        int hours = minutes / 60;

        // Hours pad to two digits only below 10, so 12 hours shows as "12:..", and anything above
        // 99 hours widens the field.
        if (hours > 0) {            // 时
            if (hours >= 10) {
                int min = minutes - hours * 60;
                int sec = second - minutes * 60;
                formatTime = hours + ":" + (min >= 10 ? min : "0" + min) + ":" + (sec >= 10 ? sec : "0" + sec);
            } else {
                int min = minutes - hours * 60;
                int sec = second - minutes * 60;
                formatTime = "0" + hours + ":" + (min >= 10 ? min : "0" + min) + ":" + (sec >= 10 ? sec : "0" + sec);
            }
        } else if (minutes == 0) {    // 秒
            formatTime = "00:" + (second >= 10 ? second : "0" + second);
        } else if (minutes >= 10) {  //分
            int sec = second - minutes * 60;
            formatTime = minutes + ":" + (sec >= 10 ? sec : "0" + sec);
        } else if (minutes > 0 && minutes < 10) {
            int sec = second - minutes * 60;
            formatTime = "0" + minutes + ":" + (sec >= 10 ? sec : "0" + sec);
        }
        return formatTime;
    }


}
