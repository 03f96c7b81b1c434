/*
 * Binds a list of interaction activities (votes, topics, external links and others) to recycled
 * list rows. Each row shows a cover sized from the screen width, a type tab, title, description,
 * participant count, a countdown or ended label, a favourite toggle and a share button. getView
 * combines each Activitys item's server values with per-user values kept in preferences
 * (participant count and favourite state). It also wires click handlers that call the collect
 * service, the share utility, or open a detail or full-screen web screen. formatDuration turns
 * remaining milliseconds into the clock text for the status label, and the two count methods scan
 * the data on background threads, keeping their tallies in the result fields.
 */
package cn.com.syrerel.choice.module.interaction;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.utils.app.PreferencesUtils;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseImgAdapter;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.model.Interaction.Activitys;
import cn.com.syrerel.choice.model.ShareEntity;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.CollectUtil;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.ShareUtil;
import cn.com.syrerel.choice.utils.StringUtils;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.widget.webView.FullScreenAdActivity;

import com.imofan.android.basic.Mofang;

import java.util.List;

/**
 * Uses the context, inflater and data inherited from BaseImgAdapter; the favourite success path
 * casts context to Activity, so the adapter must be built with an Activity context.
 */
public class InteractionAdapter extends BaseImgAdapter<Activitys> {

    /**
     * Written by countDownStartTime's worker thread: 1 plus the number of items whose start time
     * is 0, or 0 after a pass in which it already equalled data.size() + 1.
     */
    private int result = 1;
    /**
     * Same tally as result, kept by countDownEndTime for end times.
     */
    private int endResult = 1;
    private int width;
    private int height_big;
    /**
     * Scratch value set inside favourite callbacks just before it is stored in preferences; it is
     * shared by every row, so it only reflects the latest callback.
     */
    private int collectState;
    private long systemCurrentTime;

    public InteractionAdapter(Context context) {
        super(context);
        width = Env.screenWidth;
        // Cover height is 17/30 of the screen width in integer math: a 1080-pixel screen gives
        // 1080 * 17 / 30 = 612.
        height_big = width * 17 / 30;
    }


    public InteractionAdapter(Context context, List<Activitys> data) {
        super(context, data);
        width = Env.screenWidth;
        height_big = width * 17 / 30;
    }
    public void setSystemCurrentTime(long systemCurrentTime) {
        this.systemCurrentTime = systemCurrentTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Views are inflated and looked up only when no recycled row is passed in; otherwise the
        // holder stored in the tag is reused, so every field below must be reset on each bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.view_interaction_item, parent, false);
            viewHolder.tv_activityTitle = (TextView) convertView.findViewById(R.id.tv_activityTitle);
            viewHolder.tv_activityState = (TextView) convertView.findViewById(R.id.tv_activityState);
            viewHolder.tv_activityDesc = (TextView) convertView.findViewById(R.id.tv_activityDesc);
            viewHolder.iv_activityCover = (ImageView) convertView.findViewById(R.id.iv_activityCover);
            viewHolder.tv_activityCollectNum = (TextView) convertView.findViewById(R.id.tv_activityCollectNum);
            viewHolder.tv_joinIn = (TextView) convertView.findViewById(R.id.tv_joinIn);
            viewHolder.tv_activityShare = (TextView) convertView.findViewById(R.id.tv_activityShare);
            viewHolder.tv_activityTab = (TextView) convertView.findViewById(R.id.tv_activityTab);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Applied on every bind so the cover keeps the width-by-17/30 size; the new RelativeLayout
        // params replace the ones from the layout file.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width, height_big);
        params1.setMargins(0, 0, 0, 0);
        viewHolder.iv_activityCover.setLayoutParams(params1);
        final Activitys activity = data.get(position);
        // A server-supplied type name wins; otherwise codes "1" and "2" map to fixed labels, and
        // any other code blanks text left over from a recycled row.
        if(!TextUtils.isEmpty(activity.getActivityTypeName())){
            viewHolder.tv_activityTab.setText(activity.getActivityTypeName());
        }else {

            String activityType = activity.getActivityType();
            if("1".equals(activityType)){
                viewHolder.tv_activityTab.setText("投票 · Vote");
            }else if("2".equals(activityType)){
                viewHolder.tv_activityTab.setText("话题 · Topic");
            }else {
                viewHolder.tv_activityTab.setText("");
            }
        }
        String activityTitle = activity.getActivityTitle();
        String activitySubTitle = activity.getActivitySubTitle();

        // Title and subtitle appear on two lines only when both are present; otherwise the
        // activity name is used, or an empty string that clears recycled text.
        if(!TextUtils.isEmpty(activityTitle)&&!TextUtils.isEmpty(activitySubTitle)){
            viewHolder.tv_activityTitle.setText(activityTitle+"\n"+activitySubTitle);
        }else {
            if(!TextUtils.isEmpty(activity.getActivityName())){
                viewHolder.tv_activityTitle.setText(activity.getActivityName());
            }else {
                viewHolder.tv_activityTitle.setText("");
            }
        }
        if(!TextUtils.isEmpty(activity.getDesc())){
            viewHolder.tv_activityDesc.setText(activity.getDesc());
        }else {
            viewHolder.tv_activityDesc.setText("");
        }
        // Clearing the drawable stops a recycled row from showing the previous item's cover when
        // this item has no image URL.
        if (!TextUtils.isEmpty(activity.getImageUrl())) {
            ImageLoader.load(activity.getImageUrl(), viewHolder.iv_activityCover, null, null);
        }else {
            viewHolder.iv_activityCover.setImageDrawable(null);
        }
        // The participant count never drops for a given user and activity. A stored value larger
        // than the server's wins; otherwise the server value is saved. With server 120 and stored
        // 130 the row shows 130; with server 140 the preference becomes 140. The -1 default means
        // the first bind always stores the server value.
        int userCount = activity.getUserCount();
        int item = PreferencesUtils.getPreference(context,"userCount"+AccountUtils.getUserID(), String.valueOf(activity.getActivityID()), -1);
        if(item>userCount){
            userCount = item;
        }else{
            PreferencesUtils.setPreferences(context, "userCount"+AccountUtils.getUserID(), String.valueOf(activity.getActivityID()), userCount);
        }
        String activityUserCount;
        // Counts of 100000 or more are capped to a fixed label, while 2500 shows as "2500人".
        if (userCount >= 100000) {
            activityUserCount = "99999+人";
        } else {
            activityUserCount = userCount+"人";
        }
        viewHolder.tv_joinIn.setText(activityUserCount);
        int activityStatus = activity.getActivityStatus();
        String activityState = "";
        long endTime = activity.getEndTime();
        // Status 0 hides the label and 3 always shows ended. Status 1 counts toward the start, and
        // once the start has passed it counts toward the end. Status 2 counts toward the end.
        switch (activityStatus) {
            case 0:
                viewHolder.tv_activityState.setVisibility(View.GONE);
                break;
            case 1:
                viewHolder.tv_activityState.setVisibility(View.VISIBLE);
                long currentTime = System.currentTimeMillis();
                long startOffsetTime = activity.getStartTime() - currentTime;
                long oneDayMillis = 24 * 60 * 60 * 1000;
                // Within a day of the start, or after it, a clock countdown is shown; further out,
                // only whole days. A start 3.5 days away gives day = 3 and the text 03, because 0
                // + "" + day builds a zero-padded string, while days above 9 print as plain
                // numbers.
                if (startOffsetTime <= oneDayMillis) {
                    if (startOffsetTime > 0) {
                        String formatTime = formatDuration(startOffsetTime);
                        activityState = "距开始" + formatTime;
                    } else {
                        // After the start time, the label switches to the time left until the end,
                        // or to the ended text when that is zero or negative.
                        long currentEndTime = System.currentTimeMillis();
                        long endOffsetTime = endTime - currentEndTime;
                        if (endOffsetTime > 0) {
                            String formatEndTime = formatDuration(endOffsetTime);
                            activityState = "距结束" + formatEndTime;
                        } else {
                            activityState = "已结束";
                        }
                    }
                } else {
                    long day = startOffsetTime / oneDayMillis;
                    activityState = "距开始" + (day > 9 ? day : 0 + "" + day) + "天";
                }
                break;
            case 2:
                viewHolder.tv_activityState.setVisibility(View.VISIBLE);
                long currentEndTime = System.currentTimeMillis();
                long endOffsetTime = endTime - currentEndTime;
                long oneEndDayMillis = 24 * 60 * 60 * 1000;
                // Same rule as the start branch: under a day shows a clock from formatDuration,
                // more shows whole days, and zero or less shows ended.
                if (endOffsetTime <= oneEndDayMillis) {
                    if (endOffsetTime > 0) {
                        String formatEndTime = formatDuration(endOffsetTime);
                        activityState = "距结束" + formatEndTime;
                    } else {
                        activityState = "已结束";
                    }
                } else {
                    long day = endOffsetTime / oneEndDayMillis;
                    activityState = "距结束" + (day > 9 ? day : 0 + "" + day) + "天";
                }
                break;
            case 3:
                viewHolder.tv_activityState.setVisibility(View.VISIBLE);
                activityState = "已结束";
                break;
        }
        viewHolder.tv_activityState.setText(activityState);
        int isCollect = 0;
        if (AccountUtils.isLogin()){
            //已登录从本地查，查不到用服务器的值
            isCollect = activity.getIsCollect();
            // The stored value overrides the server's. The server value is copied into preferences
            // only when nothing is stored yet (-1) and is then read back, so later binds use the
            // stored value.
            isCollect = PreferencesUtils.getPreference(context, "collectState" + AccountUtils.getUserID(), String.valueOf(activity.getActivityID()), -1);
            if(isCollect == -1){
                PreferencesUtils.setPreferences(context, "collectState" + AccountUtils.getUserID(), String.valueOf(activity.getActivityID()),activity.getIsCollect());
            }
            isCollect = PreferencesUtils.getPreference(context, "collectState" + AccountUtils.getUserID(), String.valueOf(activity.getActivityID()), -1);
        }

        // Logged-out users keep isCollect at 0, so they always see the uncollected icon.
        if(isCollect == 1){
            Drawable startDrawable = context.getResources().getDrawable(R.mipmap.choice_setting_icon_collected);
            viewHolder.tv_activityCollectNum.setCompoundDrawablesWithIntrinsicBounds(null,startDrawable, null,null);
        }else{
            Drawable startDrawable = context.getResources().getDrawable(R.mipmap.choice_setting_icon_uncollected);
            viewHolder.tv_activityCollectNum.setCompoundDrawablesWithIntrinsicBounds(null,startDrawable, null,null);
        }
        viewHolder.tv_activityCollectNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action code is 2 (remove) when the stored state is 1, and 1 (add) otherwise,
                // so a missing stored value (-1) counts as not collected.
                int isCollect = 1;
                int localCollect = PreferencesUtils.getPreference(context, "collectState" + AccountUtils.getUserID(), String.valueOf(activity.getActivityID()), -1);
                if(localCollect == 1){
                    isCollect = 2;
                }

                if (AccountUtils.isLogin()) {
                    //已登录
                    if(NetworkUtils.isNetworkAvailable(context)){
                        // Copied into a final local so the asynchronous callback can read which
                        // action was requested.
                        final int i = isCollect;
                        // The request is sent only when logged in and online; otherwise a network
                        // toast or the login screen appears and no state changes.
                        CollectUtil.collect(activity.getActivityID() ,2 ,isCollect ,new CollectUtil.OnCollectResult() {
                            @Override
                            public void onFailure(int status, String err) {
                                ToastUtils.showShort(context, err);
                            }
                            @Override
                            public void onSuccess(int status, String msg) {
                                super.onSuccess(status, msg);
                                // Status 0 means the service accepted the change. Adding uploads a
                                // task, records an event through Mofang and shows the collected
                                // icon; removing shows a toast and the uncollected icon.
                                if(status == 0){
                                    if (i == 1) {
                                        UploadTaskUtils.uploadCollectContentTask((Activity) context);
                                        Mofang.onExtEvent(context, 4103, "event", "", 0, null, "", "");
                                        setCollectStatus(1, viewHolder.tv_activityCollectNum);
                                        collectState = 1;
                                    } else {
                                        ToastUtils.showShort(context, "取消收藏成功");
                                        setCollectStatus(0, viewHolder.tv_activityCollectNum);
                                        collectState = 0;
                                    }
                                }else{
                                    // On a nonzero status, the service message is shown, and the
                                    // icon and stored state are set from the requested action
                                    // code.
                                    ToastUtils.showShort(context, msg);
                                    setCollectStatus(i, viewHolder.tv_activityCollectNum);
                                    collectState = i;
                                }
                                // Stored under the same per-user key that getView and the click
                                // handler read, so the icon survives rebinding and recycling.
                                PreferencesUtils.setPreferences(context, "collectState" + AccountUtils.getUserID(), activity.getActivityID(), collectState);
                            }
                        });
                    }else{
                        ToastUtils.showShort(context, "网络异常，请检查网络设置");
                    }
                }else{
                    //未登录
                    IntentUtils.startActivity(context, LoginActivity.class);

                }
            }
        });

        final ShareEntity shareEntity = new ShareEntity();
        shareEntity.setTitle(activity.getActivityName());
        shareEntity.setShareMessage(activity.getDesc());
        shareEntity.setShareImgUrl(activity.getImageUrl());
        shareEntity.setImage(activity.getImageUrl());

        // An empty type counts as 0; a non-numeric type makes parseInt throw NumberFormatException
        // and stops the bind.
        int activityType = TextUtils.isEmpty(activity.getActivityType()) ? 0 : Integer.parseInt(activity.getActivityType());
        String activityID = activity.getActivityID();
        String url = "";
        if (activityType == 1) {
            // Vote and topic share links carry the activity ID plus terminal, dotless app version
            // and device ID query parameters.
            url = Urls.ACTIVITY_VOTE + "?activityID=" + activityID + "&terminal=" + Env.TERMINAL + "&appVersion=" + StringUtils.getNoPointStr(Env.versionName) + "&deviceID=" + Env.DEVIEC_ID;
        } else if (activityType == 2) {
            url = Urls.ACTIVITY_TOPIC + "?activityID=" + activityID + "&terminal=" + Env.TERMINAL + "&appVersion=" + StringUtils.getNoPointStr(Env.versionName) + "&deviceID=" + Env.DEVIEC_ID;
        } else if (activityType == 3){
            // External-link activities share their own URL and replace the participant count with
            // a join label.
            url = activity.getUrl();
            viewHolder.tv_joinIn.setText("参加");
        } else{
            // Other types point to the detail page with the type shifted down by 3, so type 0
            // sends -3 and type 5 sends 2.
            url = Urls.ACTIVITY_DETIAL + "?activityID=" + activityID + "&type=" + (activityType-3);
        }
        if (!TextUtils.isEmpty(url) && url.indexOf("?")==-1) {
            url += "?";
        }
        url += "&fmt=wap";
        shareEntity.setUrl(url);
        viewHolder.tv_activityShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.share(context, shareEntity);
            }
        });


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int type = 0;
                if (!TextUtils.isEmpty(activity.getActivityType())) {
                    String typeStr = activity.getActivityType();
                    // Parsed again here with Integer.valueOf, so the same numeric-type rule
                    // applies when a row is tapped.
                    type =  Integer.valueOf(typeStr);
                }
                Bundle bundle = new Bundle();
                bundle.putString("activityID", activity.getActivityID());
                bundle.putInt("type", type);
                // External links open in the full-screen web activity only for http or https URLs;
                // for any other value the tap does nothing.
                if(type == 3){
                    //外链跳转
                    if(!TextUtils.isEmpty(activity.getUrl()) && (activity.getUrl().startsWith("http://") || activity.getUrl().startsWith("https://"))){
                        bundle.putString("url", activity.getUrl());
                        IntentUtils.startActivity(context, FullScreenAdActivity.class, bundle);
                    }
                }else{
                    //话题或者投票的详情页
                    IntentUtils.startActivity(context, InteractionDetailActivity.class, bundle);
                }

            }
        });
        return convertView;
    }

    /**
     * Shows the collected icon only for 1; any other value, including action code 2, shows the
     * uncollected icon above the text.
     */
    private void setCollectStatus(int isCollect, TextView tv_activityCollectNum) {
        if (isCollect == 1){
            Drawable startDrawable = context.getResources().getDrawable(R.mipmap.choice_setting_icon_collected);
            tv_activityCollectNum.setCompoundDrawablesWithIntrinsicBounds(null,startDrawable, null,null);
        }else{
            Drawable startDrawable = context.getResources().getDrawable(R.mipmap.choice_setting_icon_uncollected);
            tv_activityCollectNum.setCompoundDrawablesWithIntrinsicBounds(null,startDrawable, null,null);
        }
    }

    /**
     * Starts a thread that waits one second and then recounts, but returns result at once, so the
     * caller gets the value left by an earlier thread. With three items of which two have start
     * time 0, each pass sets result to 3. If all three are 0, passes alternate between 4 and 0,
     * because a value of data.size() + 1 resets it to 0.
     */
    public int countDownStartTime() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    //当起始时间为0，会进行加1操作
                    if (data != null && result != data.size() + 1) {
                        result = 1;
                        for (Activitys bean : data) {
                            if (bean.getStartTime() == 0) {
                                bean.setStartTime(0);
                                result++;
                            }
                        }
                    } else {
                        result = 0;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        return result;
    }

    /**
     * Same scheme as countDownStartTime, applied to end times and endResult.
     */
    public int countDownEndTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    //当结束时间为0，会进行加1操作
                    if (data != null && endResult != data.size() + 1) {
                        endResult = 1;
                        for (Activitys bean : data) {
                            if (bean.getEndTime() == 0) {
                                bean.setEndTime(0);
                                endResult++;
                            }
                        }
                    } else {
                        endResult = 0;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        return endResult;
    }


    /**
     * Splits milliseconds into hours, minutes and seconds, zero-padding each to two digits and
     * showing hours only when nonzero. 3,725,000 ms gives 3725 s, 62 min, 1 h and "01:02:05";
     * 125,000 ms gives "02:05"; 45,000 ms gives "00:45"; 36,000,000 ms gives "10:00:00".
     */
    private String formatDuration(long duration) {
        String formatTime = "";
        int second = (int) (duration / 1000);
        int minutes = second / 60;
        int hours = minutes / 60;
        // getView passes only positive values of at most one day, so hours stay between 0 and 24
        // and the int cast cannot overflow.
        if (hours > 0) {
            if (hours >= 10) {
                int min = minutes - hours * 60;
                int sec = second - minutes * 60;
                formatTime = hours + ":" + (min >= 10 ? min : "0" + min) + ":" + (sec >= 10 ? sec : "0" + sec);
            } else {
                int min = minutes - hours * 60;
                int sec = second - minutes * 60;
                formatTime = "0" + hours + ":" + (min >= 10 ? min : "0" + min) + ":" + (sec >= 10 ? sec : "0" + sec);
            }

        } else {
            if (minutes == 0) {
                formatTime = "00:" + (second >= 10 ? second : "0" + second);
            } else if (minutes >= 10) {
                int sec = second - minutes * 60;
                formatTime = minutes + ":" + (sec >= 10 ? sec : "0" + sec);
            } else if (minutes > 0 && minutes < 10) {
                int sec = second - minutes * 60;
                formatTime = "0" + minutes + ":" + (sec >= 10 ? sec : "0" + sec);
            }
        }
        return formatTime;
    }


    /**
     * Caches one row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        ImageView iv_activityCover;
        TextView tv_activityTitle;
        TextView tv_activityState;
        TextView tv_activityDesc;
        TextView tv_activityCollectNum;
        TextView tv_number;
        TextView tv_joinIn;
        TextView tv_activityShare;
        TextView tv_activityTab;
    }
}
