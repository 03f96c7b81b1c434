/*
 * Supplies the rows of a chat-style list in which each AssistantMsg is drawn either as an
 * assistant row or as a user row, chosen by the message's type field. getView inflates a new row
 * or reuses one, takes the matching holder from the view tag, and passes it to setLeftResource or
 * setRightResource. Those methods fill in text or image content, decide whether to show a
 * timestamp from the gap to the previous message, and set a top margin. Each holder records the
 * message it currently shows, so an image download that finishes late can skip a row that was
 * recycled. Tapping an image opens SeePicActivity with that single URL; tapping a linked assistant
 * text hands the link to URIUtils.
 */
package cn.com.syrerel.choice.module.infocenter.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.utils.app.DensityUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.model.AssistantMsgList;
import cn.com.syrerel.choice.model.AssistantMsgList.AssistantMsg;
import cn.com.syrerel.choice.model.AssistantMsgList.Link;
import cn.com.syrerel.choice.module.choice.viewpicture.PictureBean;
import cn.com.syrerel.choice.module.choice.viewpicture.SeePicActivity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.DisplayUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.StringUtils;
import cn.com.syrerel.choice.utils.URIUtils;
import cn.com.syrerel.choice.widget.circleimage.RoundImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 助手消息列表适配器
 */
public class ChoiceAssistantAdapter extends BaseAdapter {

    /** 助手信息 */
    private final static int CHOICE_ASSISTANT_TYPE = 0;

    /** 用户信息 */
    private final static int USER_TYPE = 1;

    /**
     * Used for inflating, dp conversion and Glide requests, and cast to Activity in jumpToPage, so
     * a link tap throws ClassCastException unless this is an Activity.
     */
    private Context context;

    /**
     * Backing list, read by position in getView and by isShowTimeView, which also reads the entry
     * just before each row; it may be null, in which case the list shows no rows.
     */
    private List<AssistantMsgList.AssistantMsg> assistantMsgs;

    /**
     * Reused list handed to the picture viewer; showImages empties it and puts exactly one URL in
     * it before each launch.
     */
    private ArrayList<String> imageUrls;

    /**
     * Keeps the caller's list reference as is, so later changes to that list only appear after
     * notifyDataSetChanged.
     */
    public ChoiceAssistantAdapter(Context context, List<AssistantMsgList.AssistantMsg> assistantMsgs) {
        this.context = context;
        this.assistantMsgs = assistantMsgs;
    }

    /**
     * Replaces the whole list and asks the list view to query count and rows again.
     */
    public void setAssistantMsgs(List<AssistantMsgList.AssistantMsg> assistantMsgs) {
        this.assistantMsgs = assistantMsgs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return assistantMsgs == null ? 0 : assistantMsgs.size();
    }

    @Override
    public Object getItem(int position) {
        // No null or range check; the list view only asks for positions below getCount.
        return assistantMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once the list is replaced.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two row layouts, so the list view hands a recycled assistant row only to assistant
        // positions and a user row only to user positions; getItemViewType must stay within 0 and
        // 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only type 2 maps to the user layout; every other value, including unknown ones, falls
        // back to the assistant layout (type 1 or 3 gives 0).
        AssistantMsg msg = assistantMsgs.get(position);
        int flag = CHOICE_ASSISTANT_TYPE;
        switch (msg.getType()) {
        // 类型2为用户发送的消息
        case 2:
            flag = USER_TYPE;
            break;
        }
        return flag;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view type is worked out again for each position, and recycling stays within a type,
        // so the tag cast in the reuse branch always matches the holder class made when that view
        // was inflated.
        int type = getItemViewType(position);
        final AssistantMsg assistantMsg = assistantMsgs.get(position);
        int msgType = assistantMsg.getMsgType();
        AssistantViewHolder assistantViewHolder = null;
        UserViewHolder userViewHolder = null;
        if (convertView == null) {
            switch (type) {
            case CHOICE_ASSISTANT_TYPE:
                convertView = LayoutInflater.from(context).inflate(R.layout.choice_assistant_system_item, null);
                assistantViewHolder = new AssistantViewHolder(convertView);
                convertView.setTag(assistantViewHolder);
                break;
            case USER_TYPE:
                convertView = LayoutInflater.from(context).inflate(R.layout.choice_assistant_user_item, null);
                userViewHolder = new UserViewHolder(convertView);
                convertView.setTag(userViewHolder);
                break;
            }
        } else {
            switch (type) {
            case CHOICE_ASSISTANT_TYPE:
                assistantViewHolder = (AssistantViewHolder) convertView.getTag();
                break;
            case USER_TYPE:
                userViewHolder = (UserViewHolder) convertView.getTag();
                break;
            }
        }
        // Binding runs on every call, for new and reused views alike, so every field set here must
        // be reset in each branch, or it keeps values from the row the view showed before.
        switch (type) {
        case CHOICE_ASSISTANT_TYPE:
            setLeftResource(assistantMsg, assistantViewHolder, msgType, position);
            break;
        case USER_TYPE:
            setRightResource(assistantMsg, userViewHolder, msgType, position);
            break;
        }
        return convertView;
    }

    /**
     * 左侧(助手自定义)
     * 
     * @param assistantMsg
     * @param assistantViewHolder
     * @param msgType
     * @param position
     */
    private void setLeftResource(final AssistantMsg assistantMsg, final AssistantViewHolder assistantViewHolder,
            int msgType, final int position) {
        // Set before any asynchronous load starts, so the Glide callback below can tell whether
        // this holder still belongs to the same message.
        assistantViewHolder.boundMsg = assistantMsg;
        // msgType为1时是文字消息，其他为图片消息
        if (msgType == 1) {
            assistantViewHolder.tv_assistantSystemContent.setVisibility(View.VISIBLE);
            assistantViewHolder.iv_assistantSystemImage.setVisibility(View.GONE);
            final Link link = assistantMsg.getLink();
            if (link != null) {
                // Builds the message, a space, then the link title plus " >" in a fixed colour;
                // for message "Hello" and title "More" the text becomes "Hello More >" with "More
                // >" coloured. With an empty title only the trailing space is added.
                String messageContent = StringUtils.replaceSpecialchar(assistantMsg.getMessage());
                SpannableStringBuilder contentBuilder = new SpannableStringBuilder(messageContent);
                String linkTitle = "";
                if (!TextUtils.isEmpty(link.getLinkTitle())) {
                    linkTitle = link.getLinkTitle() + " >";
                }
                SpannableStringBuilder linkBuilder = new SpannableStringBuilder(linkTitle);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#cd0b19"));//设置前景色
                // The span covers the whole link builder, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text
                // appended at either edge from taking on the colour.
                linkBuilder.setSpan(foregroundColorSpan,
                                 0, linkTitle.length(),   // 注意这里字符串的长度
                                 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentBuilder.append(" ");
                contentBuilder.append(linkBuilder);
                // The listener sits on the whole text view, so a tap anywhere on the bubble
                // follows the link, not just on the coloured part.
                assistantViewHolder.tv_assistantSystemContent.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        jumpToPage(link);
                    }
                });
                assistantViewHolder.tv_assistantSystemContent.setText(contentBuilder);
                if (!TextUtils.isEmpty(contentBuilder)) {
                    //当一行显示不全显示的字为16个时，就换行显示
                    if (contentBuilder.length() > 16) {
                        assistantViewHolder.tv_assistantSystemContent.setLineSpacing(1, (float) 2.0);
                        assistantViewHolder.tv_assistantSystemContent.setPadding(DisplayUtils.convertDIP2PX(context, 10),
                                DisplayUtils.convertDIP2PX(context, 20), DisplayUtils.convertDIP2PX(context, 10),
                                DisplayUtils.convertDIP2PX(context, 5));
                    } else {
                        assistantViewHolder.tv_assistantSystemContent.setLineSpacing(1, (float) 1.0);
                        assistantViewHolder.tv_assistantSystemContent.setPadding(DisplayUtils.convertDIP2PX(context, 10),
                                DisplayUtils.convertDIP2PX(context, 10), DisplayUtils.convertDIP2PX(context, 10),
                                DisplayUtils.convertDIP2PX(context, 10));
                    }
                }
            } else {
                // Clears any listener left by a linked message that this recycled view showed
                // before, so plain text no longer opens a page.
                assistantViewHolder.tv_assistantSystemContent.setOnClickListener(null);
                assistantViewHolder.tv_assistantSystemContent.setText(StringUtils.replaceSpecialchar(assistantMsg
                        .getMessage()));
                String content = StringUtils.replaceSpecialchar(assistantMsg.getMessage());
                if (!TextUtils.isEmpty(content)) {
                    // Same 16-character threshold as the linked branch, but only the line spacing
                    // is changed here; the padding is left as the view already has it.
                    if (content.length() > 16) {
                        assistantViewHolder.tv_assistantSystemContent.setLineSpacing(1, (float) 2.0);
                    } else {
                        assistantViewHolder.tv_assistantSystemContent.setLineSpacing(1, (float) 1.0);
                    }
                }
            }
        } else {
            // Any msgType other than 1 is drawn as an image.
            assistantViewHolder.tv_assistantSystemContent.setVisibility(View.GONE);
            assistantViewHolder.iv_assistantSystemImage.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(assistantMsg.getImageUrl())) {
                assistantViewHolder.iv_assistantSystemImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showImages(assistantMsg.getImageUrl());
                    }
                });
                // The image view's tag, keyed by its own id, holds the message whose picture was
                // last loaded into it. If it equals the current message, the picture is loaded
                // again at once; if not, Glide fetches the bitmap first.
                if (!assistantMsg.equals(
                        assistantViewHolder.iv_assistantSystemImage.getTag(assistantViewHolder.iv_assistantSystemImage
                                .getId()))) {
                    // The downloaded bitmap itself is not used; once it is ready, ImageLoader puts
                    // the same URL into the view.
                    Glide.with(context).load(assistantMsg.getImageUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            // Reference check: if the list view rebound this holder to another
                            // message while the download ran, the result is dropped so the old
                            // picture does not land in the wrong row.
                            if (assistantViewHolder.boundMsg != assistantMsg) {
                                return;
                            }
                            ImageLoader.load(assistantMsg.getImageUrl(), assistantViewHolder.iv_assistantSystemImage,
                                    null, null);
                            // The tag is written only after a finished load, so the next bind of
                            // the same message takes the direct path below.
                            assistantViewHolder.iv_assistantSystemImage.setTag(
                                    assistantViewHolder.iv_assistantSystemImage.getId(), assistantMsg);
                        }
                    });
                } else {
                    AssistantMsg msg = (AssistantMsg) assistantViewHolder.iv_assistantSystemImage
                            .getTag(assistantViewHolder.iv_assistantSystemImage.getId());
                    // Setting the unchanged layout params again makes the view request a new
                    // layout pass before the picture is loaded.
                    ViewGroup.LayoutParams para = assistantViewHolder.iv_assistantSystemImage.getLayoutParams();
                    assistantViewHolder.iv_assistantSystemImage.setLayoutParams(para);
                    ImageLoader.load(msg.getImageUrl(), assistantViewHolder.iv_assistantSystemImage, null, null);
                }
            } else {
                // With no URL the row shows a placeholder; inJustDecodeBounds reads only the
                // resource's pixel size without allocating a bitmap.
                assistantViewHolder.iv_assistantSystemImage.setOnClickListener(null);
                final BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                opts.inSampleSize = 1;
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.defalt_280x180, opts);
                int width = opts.outWidth;
                int height = opts.outHeight;
                // Keeps the placeholder's aspect ratio: wide or square images get a quarter of the
                // screen width, tall ones a fifth of the screen height. For example, a 300x200
                // bitmap on a 1080-pixel-wide screen gives width 270, scale 1.5 and height 180.
                double scale = width * 1.0 / height;
                if (width >= height) {
                    width = DisplayUtils.getScreenWidth(context) / 4;
                    height = (int) (width / scale);
                } else {
                    height = DisplayUtils.getScreenHeigth(context) / 5;
                    width = (int) (height * scale);
                }
                ViewGroup.LayoutParams para = assistantViewHolder.iv_assistantSystemImage.getLayoutParams();
                para.height = height;
                para.width = width;
                assistantViewHolder.iv_assistantSystemImage.setLayoutParams(para);
                // FIT_XY stretches the placeholder to fill exactly the box worked out above.
                assistantViewHolder.iv_assistantSystemImage.setScaleType(ImageView.ScaleType.FIT_XY);
                assistantViewHolder.iv_assistantSystemImage.setImageResource(R.mipmap.defalt_280x180);
            }
        }
        //超过15分钟才显示时间
        if (isShowTimeView(assistantMsg, position)) {
            assistantViewHolder.tv_assistantSystemTime.setVisibility(View.VISIBLE);
            // getTime returns a long, which SimpleDateFormat formats as epoch milliseconds in the
            // device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String formatTime = sdf.format(assistantMsg.getTime());
            assistantViewHolder.tv_assistantSystemTime.setText(formatTime);
        } else {
            assistantViewHolder.tv_assistantSystemTime.setVisibility(View.GONE);
            // The text is also cleared, so a hidden label keeps no time from the row this view
            // showed before.
            assistantViewHolder.tv_assistantSystemTime.setText("");
        }
        // Top margin of the assistant row, by position and timestamp: the first row gets 20dp with
        // a time and 26dp without, other rows 25dp and 20dp. The cast means this layout's parent
        // must be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) assistantViewHolder.llayout_assistantSystemRoot
                .getLayoutParams();
        if (position == 0) {
            //当为第0条数据，并且时间也显示时
            if (assistantViewHolder.tv_assistantSystemTime.getVisibility() == View.VISIBLE) {
                layoutParams.topMargin = DensityUtils.dip2px(context, 20);
                assistantViewHolder.llayout_assistantSystemRoot.setLayoutParams(layoutParams);
            } else {
                layoutParams.topMargin = DensityUtils.dip2px(context, 26);
                assistantViewHolder.llayout_assistantSystemRoot.setLayoutParams(layoutParams);
            }
        } else {
            if (assistantViewHolder.tv_assistantSystemTime.getVisibility() == View.VISIBLE) {
                layoutParams.topMargin = DensityUtils.dip2px(context, 25);
                assistantViewHolder.llayout_assistantSystemRoot.setLayoutParams(layoutParams);
            } else {
                layoutParams.topMargin = DensityUtils.dip2px(context, 20);
                assistantViewHolder.llayout_assistantSystemRoot.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 右侧(用户发送的)
     * 
     * @param assistantMsg
     * @param userViewHolder
     * @param msgType
     * @param position
     */
    private void setRightResource(final AssistantMsg assistantMsg, final UserViewHolder userViewHolder, int msgType,
            final int position) {
        // Recorded before the asynchronous image load for the same stale-callback check as the
        // assistant row.
        userViewHolder.boundMsg = assistantMsg;
        // The avatar is loaded only for a logged-in user with a non-null account; an empty head
        // URL falls back to getAvatarUrl. Otherwise the avatar view is left as it is.
        if (AccountUtils.isLogin()) {
            Account account = AccountUtils.getLoginAccount();
            String userHead = null;
            if (account != null) {
                if (!StringUtils.isEmpty(account.getHeadUrl())) {
                    userHead = account.getHeadUrl();
                } else {
                    userHead = getAvatarUrl();
                }
            }
            if (!TextUtils.isEmpty(userHead)) {
                ImageLoader.load(userHead, userViewHolder.riv_assistantUserAvatar, R.mipmap.iv_person_head_default_big,
                        -1, null);
            }
        }

        // User text has no link handling, and unlike the assistant's plain text branch it also
        // sets the padding on both sides of the 16-character threshold.
        if (msgType == 1) {
            userViewHolder.tv_assistantUserContent.setVisibility(View.VISIBLE);
            userViewHolder.iv_assistantUserImage.setVisibility(View.GONE);
            userViewHolder.tv_assistantUserContent.setText(StringUtils.replaceSpecialchar(assistantMsg.getMessage()));
            String content = StringUtils.replaceSpecialchar(assistantMsg.getMessage());
            if (!TextUtils.isEmpty(content)) {
                if (content.length() > 16) {
                    userViewHolder.tv_assistantUserContent.setLineSpacing(1, (float) 2.0);
                    userViewHolder.tv_assistantUserContent.setPadding(DisplayUtils.convertDIP2PX(context, 10),
                            DisplayUtils.convertDIP2PX(context, 20), DisplayUtils.convertDIP2PX(context, 10),
                            DisplayUtils.convertDIP2PX(context, 5));
                } else {
                    userViewHolder.tv_assistantUserContent.setLineSpacing(1, (float) 1.0);
                    userViewHolder.tv_assistantUserContent.setPadding(DisplayUtils.convertDIP2PX(context, 10),
                            DisplayUtils.convertDIP2PX(context, 10), DisplayUtils.convertDIP2PX(context, 10),
                            DisplayUtils.convertDIP2PX(context, 10));
                }
            }
        } else {
            userViewHolder.tv_assistantUserContent.setVisibility(View.GONE);
            userViewHolder.iv_assistantUserImage.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(assistantMsg.getImageUrl())) {
                userViewHolder.iv_assistantUserImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showImages(assistantMsg.getImageUrl());
                    }
                });

                // Same tag check and stale-callback guard as the assistant image path, applied to
                // the user image view.
                if (!assistantMsg.equals(userViewHolder.iv_assistantUserImage.getTag(userViewHolder.iv_assistantUserImage
                        .getId()))) {
                    Glide.with(context).load(assistantMsg.getImageUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            if (userViewHolder.boundMsg != assistantMsg) {
                                return;
                            }
                            ImageLoader.load(assistantMsg.getImageUrl(), userViewHolder.iv_assistantUserImage, null,
                                    null);
                            userViewHolder.iv_assistantUserImage.setTag(userViewHolder.iv_assistantUserImage.getId(),
                                    assistantMsg);
                        }
                    });
                } else {
                    AssistantMsg msg = (AssistantMsg) userViewHolder.iv_assistantUserImage
                            .getTag(userViewHolder.iv_assistantUserImage.getId());
                    ViewGroup.LayoutParams para = userViewHolder.iv_assistantUserImage.getLayoutParams();
                    userViewHolder.iv_assistantUserImage.setLayoutParams(para);
                    ImageLoader.load(msg.getImageUrl(), userViewHolder.iv_assistantUserImage, null, null);
                }
            } else {
                // Same placeholder sizing as the assistant row: a quarter of the screen width for
                // wide images, a fifth of the screen height for tall ones.
                userViewHolder.iv_assistantUserImage.setOnClickListener(null);
                final BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                opts.inSampleSize = 1;
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.defalt_280x180, opts);
                int width = opts.outWidth;
                int height = opts.outHeight;
                double scale = width * 1.0 / height;
                if (width >= height) {
                    width = DisplayUtils.getScreenWidth(context) / 4;
                    height = (int) (width / scale);
                } else {
                    height = DisplayUtils.getScreenHeigth(context) / 5;
                    width = (int) (height * scale);
                }
                ViewGroup.LayoutParams para = userViewHolder.iv_assistantUserImage.getLayoutParams();
                para.height = height;
                para.width = width;
                userViewHolder.iv_assistantUserImage.setLayoutParams(para);
                userViewHolder.iv_assistantUserImage.setScaleType(ImageView.ScaleType.FIT_XY);
                userViewHolder.iv_assistantUserImage.setImageResource(R.mipmap.defalt_280x180);
            }
        }
        // Shows the time only when isShowTimeView reports a gap of more than 15 minutes from the
        // previous row.
        if (isShowTimeView(assistantMsg, position)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String formatTime = sdf.format(assistantMsg.getTime());
            userViewHolder.tv_assistantUserTime.setVisibility(View.VISIBLE);
            userViewHolder.tv_assistantUserTime.setText(formatTime);
        } else {
            userViewHolder.tv_assistantUserTime.setVisibility(View.GONE);
            userViewHolder.tv_assistantUserTime.setText("");
        }

        // In the user row the margin is set on the time label, not on a root layout, with values
        // 17/26/25/20dp for first row with time, first row without, other rows with time, and
        // without; the label's parent must be a LinearLayout for the cast.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) userViewHolder.tv_assistantUserTime
                .getLayoutParams();
        if (position == 0) {
            if (userViewHolder.tv_assistantUserTime.getVisibility() == View.VISIBLE) {
                layoutParams.topMargin = DensityUtils.dip2px(context, 17);
                userViewHolder.tv_assistantUserTime.setLayoutParams(layoutParams);
            } else {
                layoutParams.topMargin = DensityUtils.dip2px(context, 26);
                userViewHolder.tv_assistantUserTime.setLayoutParams(layoutParams);
            }
        } else {
            if (userViewHolder.tv_assistantUserTime.getVisibility() == View.VISIBLE) {
                layoutParams.topMargin = DensityUtils.dip2px(context, 25);
                userViewHolder.tv_assistantUserTime.setLayoutParams(layoutParams);
            } else {
                layoutParams.topMargin = DensityUtils.dip2px(context, 20);
                userViewHolder.tv_assistantUserTime.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 进入大图浏览
     * 
     * @param imageUrl
     */
    private void showImages(String imageUrl) {
        // The list is created when null or empty, then always cleared, so the viewer gets exactly
        // one URL.
        if (imageUrls == null || imageUrls.isEmpty()) {
            imageUrls = new ArrayList<String>();
        }
        imageUrls.clear();
        imageUrls.add(imageUrl);
        Bundle bundle = new Bundle();
        // Passes -1 as currIndex next to a PictureBean that wraps the one-URL list.
        bundle.putInt("currIndex", -1);
        PictureBean pictureBean = new PictureBean();
        pictureBean.setImageList(imageUrls);
        bundle.putSerializable("pictureBean", pictureBean);
        IntentUtils.startActivity(context, SeePicActivity.class, bundle);
    }

    /**
     * 进入内页
     * 
     * @param link
     */
    private void jumpToPage(Link link) {
        // Hands the link's URL and content id, with null as the second argument, to
        // URIUtils.dispatchByUrl, which decides what page opens.
        int contentID = link.getContentId();
        String url = link.getUrl();
        URIUtils.dispatchByUrl((Activity) context, null, url, contentID);
    }

    /**
     * 格式化转换成时间
     * 
     * @param assistantMsg
     * @return
     */
    private String formatShowTime(AssistantMsg assistantMsg) {
        // Formats a message time with the same pattern the two bind methods use inline.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(assistantMsg.getTime());
    }

    /**
     * 与上一条消息间隔超过15分钟时显示时间
     * 
     * @param assistantMsg
     * @param position
     * @return
     */
    private boolean isShowTimeView(AssistantMsg assistantMsg, int position) {
        // The first row compares against 0, so it shows its time whenever the time is above 900000
        // ms, which any epoch-millisecond timestamp is.
        long currentTime = assistantMsg.getTime();
        long prevTime = 0;//之前消息的时间
        if (position - 1 >= 0) {
            AssistantMsg prevAssistant = assistantMsgs.get(position - 1);
            prevTime = prevAssistant.getTime();
        }
        // Strictly greater than 900000 ms: previous at 10:00:00 and current at 10:15:00 hides the
        // time, 10:15:01 shows it; a negative gap from out-of-order messages also hides it.
        return (currentTime - prevTime) > 15 * 60 * 1000;
    }

    /**
     * 返回头像url
     * 
     * @return
     */
    private String getAvatarUrl() {
        String headPre = Config.PRE_ACCOUNT_HEAR_URL;
        String userId = AccountUtils.getUserID();
        String temp = StringUtils.divisionByP(userId, 2, "/");
        // Joins the account head prefix, the divisionByP result for the user id with "/", another
        // "/", the user id and the suffix "_100x100".
        String url = headPre + temp + "/" + userId + "_100x100";
        return url;
    }

    /**
     * 用户消息视图
     */
    public static class UserViewHolder {

        public RoundImageView riv_assistantUserAvatar;

        public TextView tv_assistantUserContent;

        public TextView tv_assistantUserTime;

        public ImageView iv_assistantUserImage;

        public LinearLayout llayout_assistantUserRoot;

        /**
         * The message this holder was last bound to; the Glide callback compares it by reference
         * to drop stale results.
         */
        public AssistantMsg boundMsg;

        /**
         * Looks up each child view once per inflated row, so later binds reuse them without
         * calling findViewById again.
         */
        public UserViewHolder(View rootView) {
            llayout_assistantUserRoot = (LinearLayout) rootView.findViewById(R.id.llayout_assistantUserRoot);
            tv_assistantUserTime = (TextView) rootView.findViewById(R.id.tv_assistantUserTime);
            riv_assistantUserAvatar = (RoundImageView) rootView.findViewById(R.id.riv_assistantUserAvatar);
            tv_assistantUserContent = (TextView) rootView.findViewById(R.id.tv_assistantUserContent);
            iv_assistantUserImage = (ImageView) rootView.findViewById(R.id.iv_assistantUserImage);
        }
    }

    /**
     * 助手消息视图
     */
    public static class AssistantViewHolder {

        public TextView tv_assistantSystemContent;

        public TextView tv_assistantSystemTime;

        public ImageView iv_assistantSystemImage;

        public LinearLayout llayout_assistantSystemRoot;

        /**
         * Same role as UserViewHolder.boundMsg, for assistant rows.
         */
        public AssistantMsg boundMsg;

        /**
         * Caches the assistant row's child views once when the row is inflated.
         */
        public AssistantViewHolder(View rootView) {
            llayout_assistantSystemRoot = (LinearLayout) rootView.findViewById(R.id.llayout_assistantSystemRoot);
            tv_assistantSystemTime = (TextView) rootView.findViewById(R.id.tv_assistantSystemTime);
            tv_assistantSystemContent = (TextView) rootView.findViewById(R.id.tv_assistantSystemContent);
            iv_assistantSystemImage = (ImageView) rootView.findViewById(R.id.iv_assistantSystemImage);
        }
    }
}
