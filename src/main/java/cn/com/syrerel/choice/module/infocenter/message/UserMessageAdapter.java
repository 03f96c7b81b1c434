/*
 * Binds a list of system messages to list rows, each showing a date, a title, an optional cover
 * image and a description. setSystemMessages swaps the list and asks the list view to redraw.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag. A row click logs an
 * event, then opens a web page, an article or an activity detail screen depending on the message's
 * link type. The last row gets extra bottom spacing.
 */
package cn.com.syrerel.choice.module.infocenter.message;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.model.SystemMessageList;
import cn.com.syrerel.choice.module.choice.ArticleActivity;
import cn.com.syrerel.choice.module.interaction.InteractionDetailActivity;
import cn.com.syrerel.choice.utils.DisplayUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.widget.webView.FullScreenAdActivity;

import com.imofan.android.basic.Mofang;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * desc: 我的消息数据适配器
 */

public class UserMessageAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, log click events, start screens and convert dp to pixels.
     */
    private Context context;
    /**
     * 系统消息
     */
    private List<SystemMessageList.SystemMessage> systemMessages;

    /**
     * 设置消息内容
     *
     * @param systemMessages
     */
    public void setSystemMessages(List<SystemMessageList.SystemMessage> systemMessages) {
        // The list must not be null, because getCount and getView read it directly.
        this.systemMessages = systemMessages;
        notifyDataSetChanged();
    }

    public UserMessageAdapter(Context context, List<SystemMessageList.SystemMessage> systemMessages) {
        this.context = context;
        this.systemMessages = systemMessages;
    }

    @Override
    public int getCount() {
        return systemMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return systemMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay tied to slots rather than to messages when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so the views are looked up once
        // and cached in the tag for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_user_message_item, null);
            holder = new ViewHolder();
            holder.llayout_messageContent = (LinearLayout) convertView.findViewById(R.id.llayout_messageContent);
            holder.tv_messageTime = (TextView) convertView.findViewById(R.id.tv_messageTime);
            holder.tv_messageTitle = (TextView) convertView.findViewById(R.id.tv_messageTitle);
            holder.iv_messageCover = (ImageView) convertView.findViewById(R.id.iv_messageCover);
            holder.tv_messageDesc = (TextView) convertView.findViewById(R.id.tv_messageDesc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //视图显示
        final SystemMessageList.SystemMessage systemMessage = systemMessages.get(position);
        //时间
        String systemMessageTime = systemMessage.getTime();
        // The time string is read as milliseconds since the epoch and formatted in the device's
        // default time zone; a non-numeric string throws NumberFormatException. For example,
        // "86400000" gives 1970-01-02 in UTC.
        if (!TextUtils.isEmpty(systemMessageTime)) {
            Date date = new Date(Long.valueOf(systemMessageTime));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            holder.tv_messageTime.setText(sdf.format(date));
        } else {
            // Clearing is needed so a recycled row doesn't keep the previous message's date.
            holder.tv_messageTime.setText("");
        }
        //消息标题
        holder.tv_messageTitle.setText(systemMessage.getTitle());
        //封面
        String messageCoverUrl = systemMessage.getImageUrl();
        if (!TextUtils.isEmpty(messageCoverUrl)) {
            // Visibility is set in both branches because a recycled row may have hidden the image
            // earlier.
            holder.iv_messageCover.setVisibility(View.VISIBLE);
            ImageLoader.load(messageCoverUrl, holder.iv_messageCover, null, null);
        } else {
            holder.iv_messageCover.setVisibility(View.GONE);
        }
        //消息描述
        holder.tv_messageDesc.setText(systemMessage.getMessageContent());
        //消息内容点击
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged before dispatch, so it is counted even when no screen opens.
                Mofang.onExtEvent(context, 5727, "event", "", 0, null, "", "");
                int linkType = systemMessage.getLinkType();
                Bundle bundle = new Bundle();
                // Link type 1 opens a URL, 2 an article and 3 an activity; any other value only
                // logs the click.
                switch (linkType) {
                    //Web
                    case 1:
                        String url = systemMessage.getUrl();
                        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                            bundle.putString("url", url);
                            IntentUtils.startActivity(context, FullScreenAdActivity.class, bundle);
                        }
                        break;
                    // 文章
                    case 2:
                        // The content id must be a decimal integer here, otherwise parseInt throws
                        // and the click fails.
                        bundle.putInt("articleID", Integer.parseInt(systemMessage.getContentId()));
                        IntentUtils.startActivity(context, ArticleActivity.class, bundle);
                        break;
                    //活动
                    case 3:
                        String activityType = systemMessage.getActivityType();
                        // Without an activity type nothing opens; when present it must parse as an
                        // integer.
                        if (!TextUtils.isEmpty(activityType)) {
                            bundle.putString("activityID", systemMessage.getContentId());
                            bundle.putInt("type", Integer.parseInt(activityType));
                            IntentUtils.startActivity(context, InteractionDetailActivity.class, bundle);
                        }
                        break;
                }
            }
        });
        //底部设置间距
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.llayout_messageContent.getLayoutParams();
        // Only the last row gets a 35 dp bottom margin. With three messages, position 2 gets it
        // and positions 0 and 1 are reset to 0, which matters once rows are recycled.
        if (position == systemMessages.size() - 1) {
            params.bottomMargin = DisplayUtils.convertDIP2PX(context, 35);
        } else {
            params.bottomMargin = DisplayUtils.convertDIP2PX(context, 0);

        }
        holder.llayout_messageContent.setLayoutParams(params);
        return convertView;
    }

    /**
     * Holds the row's child views so each bind skips repeated findViewById calls.
     */
    class ViewHolder {
        LinearLayout llayout_messageContent;
        /**
         * 消息时间
         */
        TextView tv_messageTime;
        /**
         * 消息标题
         */
        TextView tv_messageTitle;
        /**
         * 消息图
         */
        ImageView iv_messageCover;
        /**
         * 消息描述
         */
        TextView tv_messageDesc;
    }
}
