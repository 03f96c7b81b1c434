/*
 * Binds a list of collected activity entities to rows showing a type tab, a title, a description,
 * a cover image, a participant count, a status countdown, an uncollect button and a share button,
 * and handles taps on the whole row. The `data` list, the `context` and the `inflater` come from
 * `BaseImgAdapter`. A successful uncollect removes the row's entity and writes a preference flag.
 * When that empties the list, the adapter calls the registered `OnEmptyContentListener`. The two
 * countdown methods each start a worker thread that recounts zero start or end times after one
 * second, and return the count left by the previous run.
 */
package cn.com.syrerel.choice.module.infocenter.collect;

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
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.model.CollectActivity;
import cn.com.syrerel.choice.model.ShareEntity;
import cn.com.syrerel.choice.module.interaction.InteractionDetailActivity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.CollectUtil;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.ShareUtil;
import cn.com.syrerel.choice.utils.StringUtils;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.widget.webView.FullScreenAdActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row is built by `getView`, which reads only the entity at that position plus shared
 * preferences, login state and `Env` values.
 */
public class ActivityAdapter extends BaseImgAdapter<CollectActivity.DataEntity>{

    private int collectState;
    /**
     * Written by the worker thread of `countDownStartTime` and returned by its next call, so the
     * first call returns this initial 1.
     */
    private int result = 1;
    /**
     * Written by the worker thread of `countDownEndTime` and returned by its next call; it starts
     * at 1.
     */
    private int endResult = 1;

    /**
     * Read once, when the adapter is created, so later changes to `Env.screenWidth` do not resize
     * the covers.
     */
    private int width = Env.screenWidth;
    /**
     * Cover height is 17/30 of the width, using integer division: a width of 1080 gives 18360 / 30
     * = 612.
     */
    private int height_big = width * 17 / 30;

    public ActivityAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its views are looked up once and stored in the tag; recycled
        // rows reuse those references.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.view_interaction_item,parent,false);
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
        // The cover size is set again on every bind, so recycled rows keep the full-width 17:30
        // box.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width,height_big);
        params1.setMargins(0,0,0,0);
        viewHolder.iv_activityCover.setLayoutParams(params1);
        final CollectActivity.DataEntity activity = data.get(position);

        // The server-supplied type name wins. Otherwise codes "1" to "7" map to fixed labels, and
        // any other code leaves the tab text unchanged.
        if (!TextUtils.isEmpty(activity.getActivityTypeName())) {
            viewHolder.tv_activityTab.setText(activity.getActivityTypeName());
        } else {
            String activityType = activity.getActivityType();
            if ("1".equals(activityType)) {
                viewHolder.tv_activityTab.setText("投票 · Vote");
            } else if ("2".equals(activityType)) {
                viewHolder.tv_activityTab.setText("话题 · Topic");
            } else if ("3".equals(activityType)) {
                viewHolder.tv_activityTab.setText("活动 · Activity");
            } else if ("4".equals(activityType)) {
                viewHolder.tv_activityTab.setText("试用 · Try Out");
            } else if ("5".equals(activityType)) {
                viewHolder.tv_activityTab.setText("秒杀 · Seckill");
            } else if ("6".equals(activityType)) {
                viewHolder.tv_activityTab.setText("报名 · Sign Up");
            } else if ("7".equals(activityType)) {
                viewHolder.tv_activityTab.setText("抽奖 · Lottery Draw");
            }
        }
        String activitySubTitle = activity.getActivitySubTitle();//副标题
        String activityTitle = activity.getActivityTitle();//主标题

        // A two-line title needs both the main title and the subtitle. If either is missing, the
        // activity name is used, and if that is also empty the title text is left as it was.
        if (!TextUtils.isEmpty(activitySubTitle) && !TextUtils.isEmpty(activityTitle)) {
            viewHolder.tv_activityTitle.setText(activityTitle + "\n" + activitySubTitle);
        } else if (!TextUtils.isEmpty(activity.getActivityName())) {
            viewHolder.tv_activityTitle.setText(activity.getActivityName());
        }

        if (!TextUtils.isEmpty(activity.getDesc())) {
            viewHolder.tv_activityDesc.setText(activity.getDesc());
        }

        if (!TextUtils.isEmpty(activity.getImageUrl())) {
            ImageLoader.load(activity.getImageUrl(),viewHolder.iv_activityCover,null,null);
        }

        //参与人数 缓存到本地
        int userCount = activity.getUserCount();
        // Counts are cached per user, under a preference name of "userCount" plus the user ID and
        // a key of the activity ID, with -1 when nothing is stored. The larger of the cached and
        // server counts is shown, so a displayed count never drops: a cached 120 and a server 100
        // shows 120 and keeps 120 stored.
        int localUserCount = PreferencesUtils.getPreference(context, "userCount"+AccountUtils.getUserID(), String.valueOf(activity.getActivityID()), -1);
        if (localUserCount > userCount) {//缓存数据人数大,用显示大的
            userCount = localUserCount;
        } else {
            PreferencesUtils.setPreferences(context, "userCount"+AccountUtils.getUserID(),  String.valueOf(activity.getActivityID()), userCount);
        }

        String activityUserCount = "";
        // Counts of 100000 or more are capped in the label: 100000 shows "99999+人", and 99999
        // shows "99999人".
        if (userCount >= 100000) {
            activityUserCount = "99999+人";
        } else {
            activityUserCount = userCount + "人";
        }
        viewHolder.tv_joinIn.setText(activityUserCount);//参与人数
        // 活动状态 1还未开始   2已经开始   3已过期
        int activityStatus = activity.getActivityStatus();
        String activityState = "";
        long endTime = activity.getEndTime();
        // Status 0 hides the label. Any value other than 0 to 3 leaves visibility as it was and
        // sets an empty text at the end. A `break` inside an inner `if` leaves the whole switch,
        // and the text is still applied after it.
        switch (activityStatus){
            case 0:
                viewHolder.tv_activityState.setVisibility(View.GONE);
                break;
            case 1: {
                viewHolder.tv_activityState.setVisibility(View.VISIBLE);
                long currentTime = System.currentTimeMillis();
                long startOffsetTime = activity.getStartTime() - currentTime;
                long oneDayMillis = 24 * 60 * 60 * 1000;
                long day;
                // For status 1, a start within one day shows an H:MM:SS countdown, for example a
                // start two hours ahead gives "距开始02:00:00". When the start has already passed,
                // the label counts down to the end instead, or reads "已结束" if the end has passed
                // too.
                if (startOffsetTime <= oneDayMillis) {
                    if (startOffsetTime > 0) {
                        String formatTime = formatDuration(startOffsetTime);
                        activityState = "距开始"+formatTime;
                        break;
                    }
                    long currentEndTime = System.currentTimeMillis();
                    long endOffsetTime = endTime - currentEndTime;
                    if (endOffsetTime > 0){
                        String formatEndTime = formatDuration(endOffsetTime);
                        activityState = "距结束"+formatEndTime;
                        break;
                    }
                    activityState = "已结束";
                } else {
                    // Whole days are truncated and padded to two digits: 3.5 days ahead gives day
                    // 3 and "距开始03天", and 12 days gives "距开始12天".
                    day = startOffsetTime / oneDayMillis;
                    activityState = "距开始"+(day>9?day:"0"+day)+"天";
                }
                break;
            }
            case 2: {
                viewHolder.tv_activityState.setVisibility(View.VISIBLE);
                long currentEndTime = System.currentTimeMillis();
                long endOffsetTime = endTime - currentEndTime;
                long oneEndDayMillis = 24 * 60 * 60 * 1000;
                long endDay;
                // Status 2 follows the same rule against the end time: at most one day left shows
                // H:MM:SS, no time left shows "已结束", and longer spans show whole days, such as
                // "距结束05天".
                if (endOffsetTime <= oneEndDayMillis) {
                    if (endOffsetTime > 0){
                        String formatEndTime = formatDuration(endOffsetTime);
                        activityState = "距结束"+formatEndTime;
                        break;
                    }
                    activityState = "已结束";
                } else {
                    endDay = endOffsetTime / oneEndDayMillis;
                    activityState = "距结束"+(endDay>9?endDay:"0"+endDay)+"天";
                }
                break;
            }
            case 3:
                viewHolder.tv_activityState.setVisibility(View.VISIBLE);
                activityState = "已结束";
                break;
        }
        viewHolder.tv_activityState.setText(activityState);
        // Every row shows the collected icon above the count text, because each listed item is
        // already a collection.
        Drawable startDrawable = context.getResources().getDrawable(R.mipmap.choice_setting_icon_collected);
        viewHolder.tv_activityCollectNum.setCompoundDrawablesWithIntrinsicBounds(null,startDrawable,null,null);

        //取消收藏
        viewHolder.tv_activityCollectNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the request is not sent and only a toast is shown.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    CollectUtil.collect(activity.getActivityID(), 2, 2, new CollectUtil.OnCollectResult() {
                        @Override
                        public void onFailure(int err, String errMsg) {
                            ToastUtils.showShort(context, errMsg);
                        }
                        @Override
                        public void onSuccess(int state, String message) {
                            super.onSuccess(state, message);
                            // A state of 0 is treated as a successful uncollect; any other state
                            // shows the server message and keeps the row.
                            if (state == 0) {//取消成功
                                ToastUtils.showShort(context, "取消收藏成功");
                                // The entity bound to this row is removed, whatever its index is now.
                                data.remove(activity);
                                notifyDataSetChanged();
                                //活动状态更新到缓存
                                PreferencesUtils.setPreferences(context,"collectState"+AccountUtils.getUserID(),activity.getActivityID(),0);
                                // Only an uncollect that leaves the list empty fires the listener,
                                // and only if one has been set.
                                if (data!=null && data.size() == 0 && onEmptyContentListener!=null) {
                                    onEmptyContentListener.onEmpty();
                                }
                            } else {
                                ToastUtils.showShort(context, message);
                            }
                        }
                    });
                } else {
                    ToastUtils.showShort(context, "网络异常，请检查网络设置");
                }
            }
        });

        // Built fresh on every bind, so each share button holds the entity of its current row.
        final ShareEntity shareEntity = new ShareEntity();//分享
        shareEntity.setTitle(activity.getActivityName());// 标题
        shareEntity.setShareMessage(activity.getDesc());// 描述
        shareEntity.setShareImgUrl(activity.getImageUrl());// 图片
        shareEntity.setImage(activity.getImageUrl());// 图片

        // An empty or missing type string counts as 0. Integer.parseInt throws NumberFormatException
        // on non-digits.
        int activityType = TextUtils.isEmpty(activity.getActivityType()) ? 0 : Integer.parseInt(activity.getActivityType());
        String activityID = activity.getActivityID();
        String url;

        // Vote (1) and topic (2) pages get the terminal, the app version without dots and the
        // device ID. Type 3 uses the activity's own URL and replaces the participant label with
        // "参加". All other types use the detail page with `type` set to activityType minus 3: 4
        // gives 1, 7 gives 4, and 0 gives -3.
        if (activityType == 1) {
            url = Urls.ACTIVITY_VOTE +"?"+"activityID="+activityID+"&terminal="+Env.TERMINAL
                    +"&appVersion="+StringUtils.getNoPointStr(Env.versionName)+"&deviceID="+Env.DEVIEC_ID;
        }else if (activityType == 2) {
            url = Urls.ACTIVITY_TOPIC +"?"+"activityID="+activityID+"&terminal="+Env.TERMINAL
                    +"&appVersion="+StringUtils.getNoPointStr(Env.versionName)+"&deviceID="+Env.DEVIEC_ID;
        }else if (activityType == 3) {
            url = activity.getUrl();
            viewHolder.tv_joinIn.setText("参加");
        } else {
            url = Urls.ACTIVITY_DETIAL +"?"+"activityID="+activityID+"&type="+(activityType-3);
        }
        //加问号
        if(!TextUtils.isEmpty(url) && url.indexOf("?") ==-1) {
            url += "?";
        }
        // The user ID is added only when someone is logged in; "&fmt=wap" is always appended after
        // it.
        if (AccountUtils.isLogin()) {
            Account account = AccountUtils.getLoginAccount();
            url += "&uid=" + account.getUserId();
        }
        url += "&fmt=wap";
        shareEntity.setUrl(url);//url
        // The share listener captures the `shareEntity` built above, so a later rebind of this
        // view replaces both.
        viewHolder.tv_activityShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.share(context, shareEntity);
            }
        });

        //整项跳转
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int type = 0;
                if (!TextUtils.isEmpty(activity.getActivityType())) {
                    String typeStr = activity.getActivityType();
                    type = Integer.valueOf(typeStr);
                }
                Bundle bundle = new Bundle();
                bundle.putString("activityID",activity.getActivityID());
                bundle.putInt("type",type);
                if (type == 3) {
                    if (!TextUtils.isEmpty(activity.getUrl()) && (activity.getUrl().startsWith("http://") || activity.getUrl().startsWith("https://"))) {
                        bundle.putString("url",activity.getUrl());
                        IntentUtils.startActivity(context, FullScreenAdActivity.class,bundle);
                    }
                } else {
                    IntentUtils.startActivity(context, InteractionDetailActivity.class,bundle);
                }
            }
        });
        return convertView;
    }

    /**
     * 1秒后统计开始时间为0的条目数，返回上一次的统计结果
     */
    public int countDownStartTime() {
        // The list is copied so the worker thread iterates a fixed list, but the entities
        // themselves are shared with the adapter.
        final List<CollectActivity.DataEntity> snapshot = data != null ? new ArrayList<CollectActivity.DataEntity>(data) : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    // When the previous result equals size+1, meaning every item had a zero start
                    // time, the result is reset to 0; otherwise it is recounted as 1 plus the
                    // zero-start items. With 3 items that all have zero start times, the runs give
                    // 4, then 0, then 4 again, while 3 items with two of them zero give 3 on every
                    // run.
                    if (snapshot!=null && result != snapshot.size()+1) {//上次次数不等于本次则重新统计，否则置0
                        result = 1;
                        for (CollectActivity.DataEntity entity : snapshot) {
                            if (entity.getStartTime() == 0) {
                                entity.setStartTime(0);
                                result ++;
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
        // Returns immediately, before the thread sleeps, so the caller gets the value from an
        // earlier run.
        return result;
    }

    /**
     * 1秒后统计结束时间为0的条目数，返回上一次的统计结果
     */
    public int countDownEndTime() {
        final List<CollectActivity.DataEntity> snapshot = data != null ? new ArrayList<CollectActivity.DataEntity>(data) : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    // Same reset and recount rule as `countDownStartTime`, applied to end times
                    // and `endResult`.
                    if (snapshot!=null && endResult != snapshot.size()+1) {
                        endResult = 1;
                        for (CollectActivity.DataEntity entity : snapshot) {
                            if (entity.getEndTime() == 0) {
                                entity.setEndTime(0);
                                endResult ++;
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
        // Returns the previous `endResult`; the new count appears only on a later call.
        return endResult;
    }

    /**
     * 倒计时格式处理 00:00:00
     * @param duration 毫秒数
     */
    private String formatDuration(long duration) {
        String formatTime = "";
        // Sub-second parts are dropped, so any duration below 1000 ms formats as "00:00".
        int second =(int) (duration / 1000);
        int minutes = second / 60;
        int hours = minutes / 60;

        // With hours, the result is H:MM:SS, with hours padded below 10: 3725000 ms gives 3725 s,
        // 62 min and 1 h, so min 2 and sec 5, and the result is "01:02:05". Callers pass at most
        // one day, and exactly one day gives "24:00:00".
        if (hours > 0) {
            if (hours >= 10) {
                int min = minutes - hours *60;
                int sec = second - minutes *60;
                formatTime = hours+":"+(min>=10?min:"0"+min)+":"+(sec>=10?sec:"0"+sec);
            } else {
                int min = minutes - hours *60;
                int sec = second - minutes *60;
                formatTime = "0"+hours+":"+(min>=10?min:"0"+min)+":"+(sec>=10?sec:"0"+sec);
            }
        } else if (minutes == 0){
            formatTime = "00:"+(second>=10?second:"0"+second);
        } else {
            // Under an hour with at least one minute, the result is MM:SS: 307000 ms gives 5
            // minutes and 7 seconds, which is "05:07".
            if (minutes >=10 ){
                int sec = second - minutes *60;
                formatTime = minutes+":"+(sec>=10?sec:"0"+sec);
            } else if (minutes > 0 && minutes < 10) {
                int sec = second - minutes *60;
                formatTime = "0"+minutes+":"+(sec>=10?sec:"0"+sec);
            }
        }
        return formatTime;
    }

    /**
     * Holds the views looked up for one inflated row; it is stored in the row's tag and read back
     * when the row is recycled.
     */
    private class ViewHolder {
        TextView tv_activityTitle;
        TextView tv_activityState;
        TextView tv_activityDesc;
        ImageView iv_activityCover;
        TextView tv_activityCollectNum;
        TextView tv_joinIn;
        TextView tv_activityShare;
        TextView tv_activityTab;
    }

    /**
     * Set by the owning screen. It stays null until `setOnEmptyContentListener` is called, and the
     * uncollect path checks for null before calling it.
     */
    private OnEmptyContentListener onEmptyContentListener;
    public interface OnEmptyContentListener {
        void onEmpty();
    }

    public void setOnEmptyContentListener(OnEmptyContentListener onEmptyContentListener) {
        this.onEmptyContentListener = onEmptyContentListener;
    }
}
