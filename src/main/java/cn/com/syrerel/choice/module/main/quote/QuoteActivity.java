package cn.com.syrerel.choice.module.main.quote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.model.QuoteList;
import cn.com.syrerel.choice.model.ShareEntity;
import cn.com.syrerel.choice.utils.SavePicUtils;
import cn.com.syrerel.choice.utils.ScreenShotUtil;
import cn.com.syrerel.choice.utils.ShareUtil;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.utils.UniversalImageLoadTool;
import cn.com.syrerel.choice.widget.JustifyTextView;

import com.imofan.android.basic.Mofang;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class QuoteActivity extends Activity implements View.OnClickListener{
    private ViewPager vp_content;
    private List<View> viewList;
    private List<QuoteList.Quote> quotes;
    private ImageView iv_preTime,iv_sufTime,iv_cover,iv_logo,iv_save,iv_share;
    private TextView tv_month,tv_subject,tv_author,tv_enter2Choice,tv_subject_share;
    private JustifyTextView tv_content;
    private String month;
    private ProgressBar progressBar;
    private String currentDate;
    private List<String> sevenDateList;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote);
        initView();
    }

    private void initView() {
        getBundleData();
        findViewById();
        initData();
        getData();
        setListener();
    }

    private void getBundleData() {
        Intent intent = getIntent();
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("date")){
                currentDate = bundle.getString("date");
            }
        }
    }

    protected void findViewById() {
        vp_content = (ViewPager)findViewById(R.id.vp_content);
        tv_enter2Choice = (TextView)findViewById(R.id.tv_enter2Choice);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void initData() {
        viewList = new ArrayList<View>();
    }

    private void getData(){
        Map<String,String> bodyMap = new HashMap<String,String>();
        String appVersion = Env.versionName.replace(".","");
        bodyMap.put("appVersion",appVersion);

        HttpJsonToData.getT(Urls.EVERY_DAY_LIST, QuoteList.class, HttpManager.RequestType.FORCE_NETWORK,
                "", null, bodyMap, new HttpJsonToData.HttpCallBack<QuoteList>() {

                    @Override
                    public void onSuccess(QuoteList quoteList) {
                        super.onSuccess(quoteList);
                        progressBar.setVisibility(View.GONE);
                        if(quoteList == null || "".equals(quoteList)){
                            tv_enter2Choice.setVisibility(View.GONE);
                            ToastUtils.showShort(QuoteActivity.this, "网络异常，请检查网络设置");
                            finish();
                        }else{
                            quotes = quoteList.getData();
                            if(quotes != null && quotes.size()>0){
                                tv_enter2Choice.setVisibility(View.GONE);
                                String date = quotes.get(0).getDate();
                                if(!TextUtils.isEmpty(date) && date.equals(currentDate)){
                                    tv_enter2Choice.setText("进入当前精选");
                                }else{
                                    tv_enter2Choice.setText("进入该日精选");
                                }
                                initQuoteViews(quotes);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String content) {
                        super.onFailure(content);
                        tv_enter2Choice.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(QuoteActivity.this, "网络异常，请检查网络设置");
                                finish();
                            }
                        },1000);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        tv_enter2Choice.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(QuoteActivity.this, "网络异常，请检查网络设置");
                                finish();
                            }
                        },1000);
                    }
                });
    }

    private void initQuoteViews(final List<QuoteList.Quote> quotes) {
        sevenDateList = new ArrayList<String>();
        for(final QuoteList.Quote quote : quotes){
            final View view = LayoutInflater.from(this).inflate(R.layout.view_quote, null);
            final RelativeLayout rlayout_root = (RelativeLayout)view.findViewById(R.id.llayout_root);
            iv_preTime = (ImageView)view.findViewById(R.id.iv_pretime);
            iv_sufTime = (ImageView)view.findViewById(R.id.iv_suftime);
            iv_cover = (ImageView)view.findViewById(R.id.iv_cover);
            tv_month = (TextView)view.findViewById(R.id.tv_month);
            tv_content = (JustifyTextView)view.findViewById(R.id.tv_content);
            LinearLayout llayout_author = (LinearLayout)view.findViewById(R.id.llayout_author);
            tv_author = (TextView)view.findViewById(R.id.tv_author);
            iv_logo = (ImageView)view.findViewById(R.id.iv_logo);
            iv_save = (ImageView)view.findViewById(R.id.iv_save);
            iv_share = (ImageView)view.findViewById(R.id.iv_share);
            sevenDateList.add(quote.getDate());
            //shareView
            tv_subject_share = (TextView)view.findViewById(R.id.tv_subject_share);
            tv_subject = (TextView)view.findViewById(R.id.tv_subject);
            tv_subject.setVisibility(View.GONE);
            if(quote != null && !TextUtils.isEmpty(quote.getSubjectText())){
                tv_subject.setText(quote.getSubjectText());
                tv_subject_share.setText(quote.getSubjectText());
            }
            final RelativeLayout rlayout_shareContent = (RelativeLayout)view.findViewById(R.id.rlayout_shareContent);
            final ImageView iv_sharePreTime = (ImageView)view.findViewById(R.id.iv_sharePreTime);
            final ImageView iv_shareSufTime = (ImageView)view.findViewById(R.id.iv_shareSufTime);
            final ImageView iv_shareCover = (ImageView)view.findViewById(R.id.iv_shareCover);
            final TextView tv_shareMonth = (TextView)view.findViewById(R.id.tv_shareMonth);
            LinearLayout llayout_shareAuthor = (LinearLayout)view.findViewById(R.id.llayout_shareAuthor);
            JustifyTextView tv_shareContent = (JustifyTextView)view.findViewById(R.id.tv_shareContent);
            TextView tv_shareAuthor = (TextView)view.findViewById(R.id.tv_shareAuthor);


            iv_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //初始化分享截屏页面
                    String imageUrl = ScreenShotUtil.getBitmapCachePath(QuoteActivity.this, Env.focusShotFile);
                    if (ScreenShotUtil.shootView(rlayout_shareContent, new File(imageUrl)) == null) {
                        return;
                    }
                    SavePicUtils.savePic(QuoteActivity.this, imageUrl);
                }
            });


            iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareEntity shareEntity = new ShareEntity();
                    String shareImg = ScreenShotUtil.getBitmapCachePath(QuoteActivity.this, Env.focusShotFile);
                    if (ScreenShotUtil.shootView(rlayout_shareContent, new File(shareImg)) == null) {
                        return;
                    }
                    shareEntity.setImage(shareImg);
                    shareEntity.setShareImgUrl(shareImg);
                    shareEntity.setShareMessage(quote.getDesc());
                    shareEntity.setTitle(quote.getDesc() +"（来自@CHOICE悦选）");
                    ShareUtil.share(QuoteActivity.this,shareEntity );
                }
            });

            rlayout_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String date = quotes.get(index).getDate();
                    QuoteResult quoteResult = new QuoteResult();
                    quoteResult.setDate(date);
                    quoteResult.setSevenDateList(sevenDateList);
                    quoteResult.setSubjectText(quotes.get(index).getSubjectText());
                    quoteResult.setIndex(index);
                    EventBus.getDefault().post(quoteResult);
                    finish();
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            SimpleDateFormat monthFormat = new SimpleDateFormat("MMM.", Locale.ENGLISH);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String date = quote.getDate();

            try {
                month = monthFormat.format(format.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if(date.indexOf("-") != -1){
                String[] time = date.split("-");
                setPreTimeSrc(iv_preTime, Integer.parseInt(time[2].substring(0, 1)));
                setSufTimeSrc(iv_sufTime, Integer.parseInt(time[2].substring(1, 2)));
                setPreTimeSrc(iv_sharePreTime, Integer.parseInt(time[2].substring(0, 1)));
                setSufTimeSrc(iv_shareSufTime, Integer.parseInt(time[2].substring(1, 2)));
            }

            tv_month.setText(month);
            tv_shareMonth.setText(month);
            tv_content.setText(quote.getDesc());
            tv_shareContent.setText(quote.getDesc());
            if(!android.text.TextUtils.isEmpty(quote.getAuthor())){
                llayout_author.setVisibility(View.VISIBLE);
                llayout_shareAuthor.setVisibility(View.VISIBLE);
                tv_author.setText(quote.getAuthor());
                tv_shareAuthor.setText(quote.getAuthor());
            }else{
                llayout_author.setVisibility(View.INVISIBLE);
                llayout_shareAuthor.setVisibility(View.GONE);
            }

            UniversalImageLoadTool.disPlay(quote.getImageUrl(), iv_cover);
            UniversalImageLoadTool.disPlay(quote.getImageUrl(), iv_shareCover);
            viewList.add(view);
        }
        initViewPager();
    }

    private void setPreTimeSrc(ImageView ivPreTimeView, int f) {
        switch (f){
            case 0:
                ivPreTimeView.setImageResource(R.mipmap.iv_time_pre0);
                break;
            case 1:
                ivPreTimeView.setImageResource(R.mipmap.iv_time_pre1);
                break;
            case 2:
                ivPreTimeView.setImageResource(R.mipmap.iv_time_pre2);
                break;
            case 3:
                ivPreTimeView.setImageResource(R.mipmap.iv_time_pre3);
                break;
        }
    }

    private void setSufTimeSrc(ImageView ivSufTimeView, int s) {
        switch (s){
            case 0:
                ivSufTimeView.setImageResource(R.mipmap.iv_time_suf0);
                break;
            case 1:
                ivSufTimeView.setImageResource(R.mipmap.iv_time_suf1);
                break;
            case 2:
                ivSufTimeView.setImageResource(R.mipmap.iv_time_suf2);
                break;
            case 3:
                ivSufTimeView.setImageResource(R.mipmap.iv_time_suf3);
                break;
            case 4:
                ivSufTimeView.setImageResource(R.mipmap.iv_time_suf4);
                break;
            case 5:
                ivSufTimeView.setImageResource(R.mipmap.iv_time_suf5);
                break;
            case 6:
                ivSufTimeView.setImageResource(R.mipmap.iv_time_suf6);
                break;
            case 7:
                ivSufTimeView.setImageResource(R.mipmap.iv_time_suf7);
                break;
            case 8:
                ivSufTimeView.setImageResource(R.mipmap.iv_time_suf8);
                break;
            case 9:
                ivSufTimeView.setImageResource(R.mipmap.iv_time_suf9);
                break;
        }
    }

    private void setListener(){
        tv_enter2Choice.setOnClickListener(this);
        vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                index = position;
                String date = quotes.get(index).getDate();
                if(!TextUtils.isEmpty(date) && date.equals(currentDate)){
                    tv_enter2Choice.setText("进入当前精选");
                }else{
                    tv_enter2Choice.setText("进入该日精选");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initViewPager(){
        vp_content.setPageMargin(0);
        vp_content.setOffscreenPageLimit(3);
        vp_content.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList == null ? 0 : viewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewList.get(position));
            }
        });
        vp_content.setPageTransformer(true, new ScaleInTransformer());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "七日语录弹窗");
        Mofang.onExtEvent(this, 5135, "page", Urls.EVERY_DAY_LIST, 0, null, "", "");

    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case  R.id.tv_enter2Choice:
                String date = quotes.get(index).getDate();
                QuoteResult quoteResult = new QuoteResult();
                quoteResult.setDate(date);
                quoteResult.setSevenDateList(sevenDateList);
                quoteResult.setIndex(index);
                EventBus.getDefault().post(quoteResult);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }
}
