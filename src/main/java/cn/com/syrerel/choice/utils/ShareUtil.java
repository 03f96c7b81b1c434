/*
 * Turns share data into the SNS library's share content and sends it either through a share-panel
 * activity or directly to one platform. getShareEntity builds a ShareEntity from metadata parsed
 * out of a page's HTML. getShareContent maps that entity onto MFSnsShareContent, filling defaults
 * for blank fields. getMFSnsShareListener supplies a default listener when the caller passes none.
 * Both share paths install a new ChoiseMFSnsShare in MFSnsShareService before sharing, and the
 * panel path also hands the listener to ShareModifyActivity through a static setter.
 */
package cn.com.syrerel.choice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.network.MetadataUtils;
import cn.com.syrerel.choice.common.ChoiseMFSnsShare;
import cn.com.syrerel.choice.model.ShareEntity;
import cn.com.syrerel.choice.module.infocenter.score.TaskPopupWindowUtils;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.wxapi.ShareModifyActivity;

import com.imofan.android.basic.Mofang;
import com.imofan.android.develop.sns.MFSnsConfig;
import com.imofan.android.develop.sns.MFSnsShareContent;
import com.imofan.android.develop.sns.MFSnsShareListener;
import com.imofan.android.develop.sns.MFSnsShareService;
import com.imofan.android.develop.sns.MFSnsShareUtil;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 分享工具类
 */
public class ShareUtil {

    /**
     * 分享
     */
    public static void share(Context context, ShareEntity shareEntity, MFSnsShareListener listener) {
        // A null entity does nothing: no panel opens and the listener is never called.
        if(shareEntity != null) {
            MFSnsShareContent sNsShareContent = getShareContent(shareEntity);
            MFSnsShareListener snsShareListener = getMFSnsShareListener(listener);
            //显示分享面板
            Intent intent = new Intent(context, ShareModifyActivity.class);
            // The content travels to the panel as an intent extra, while the listener goes through
            // ShareModifyActivity's static setter. That setter is called before the activity
            // starts.
            intent.putExtra("content", sNsShareContent);
            MFSnsShareService.setMfSnsShare(new ChoiseMFSnsShare());
            ShareModifyActivity.setShareListener(snsShareListener);
            // The context must be an Activity, because the next statement casts it to apply the
            // bottom fade animations, which are looked up by name.
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(MFSnsConfig.getIdByReflection(context, "anim", "bottom_fade_in"), MFSnsConfig.getIdByReflection(context, "anim", "bottom_fade_out"));
        }
    }

    /**
     * Passing null makes the share use the default listener from getMFSnsShareListener.
     */
    public static void share(Context context, ShareEntity shareEntity) {
        share(context, shareEntity, null);
    }

    /**
     * Skips the panel and shares straight to the given platform value.
     */
    public static void shareWithoutSurface(Context context, ShareEntity shareEntity,
                                           MFSnsShareListener listener, int platform) {
        if(shareEntity != null) {
            MFSnsShareContent sNsShareContent = ShareUtil.getShareContent(shareEntity);
            MFSnsShareListener snsShareListener = getMFSnsShareListener(listener);
            // MFSnsShareUtil.setImage is called only when the content has an image.
            if(!TextUtils.isEmpty(sNsShareContent.getImage())) {
                MFSnsShareUtil.setImage(context, sNsShareContent.getImage());
            }
            MFSnsShareService.setMfSnsShare(new ChoiseMFSnsShare());
            // Reads back the instance installed on the previous line and shares through it.
            MFSnsShareService.getMfSnsShare().share(context, platform, sNsShareContent, snsShareListener);
        }
    }

    /**
     * Copies fields from the entity and substitutes defaults for blanks. An empty title becomes
     * two spaces, and a missing URL sets only an empty wap URL. The share message fills both the
     * description and the content.
     */
    public static MFSnsShareContent getShareContent(ShareEntity shareEntity){
        MFSnsShareContent sNsShareContent = new MFSnsShareContent();
        if (!TextUtils.isEmpty(shareEntity.getTitle())) {
            sNsShareContent.setTitle(shareEntity.getTitle());
        } else {
            sNsShareContent.setTitle("  ");
        }
        if (!TextUtils.isEmpty(shareEntity.getShareMessage())) {
            sNsShareContent.setDescription(shareEntity.getShareMessage());
            sNsShareContent.setContent(shareEntity.getShareMessage());
        }
        // shareImgUrl takes priority over image. For example, an empty shareImgUrl with image
        // "a.jpg" gives "a.jpg", and if both are empty the image stays unset.
        if (!TextUtils.isEmpty(shareEntity.getShareImgUrl())) {
            sNsShareContent.setImage(shareEntity.getShareImgUrl());
        } else if (!TextUtils.isEmpty(shareEntity.getImage())) {
            sNsShareContent.setImage(shareEntity.getImage());
        }
        if (!TextUtils.isEmpty(shareEntity.getUrl())) {
            sNsShareContent.setUrl(shareEntity.getUrl());
            sNsShareContent.setWapUrl(shareEntity.getUrl());
            // The same URL is also stored as the hidden content.
            sNsShareContent.setHideContent(shareEntity.getUrl());
        } else {
            sNsShareContent.setWapUrl("");
        }
        return sNsShareContent;
    }

    /**
     * Returns the caller's listener unchanged when one is given. Otherwise it returns a default
     * that records Mofang events on each successful platform and then calls
     * UploadTaskUtils.uploadShareTask with the context cast to Activity.
     */
    public static MFSnsShareListener getMFSnsShareListener(MFSnsShareListener listener) {
        //设置监听
        MFSnsShareListener snsShareListener;
        if (listener == null) {
            snsShareListener = new MFSnsShareListener() {

                @Override
                public void onWeiXinFriendsSucceeded(Context context) {
                    super.onWeiXinFriendsSucceeded(context);
                    // Each default success handler records event 4105 plus one platform-specific
                    // event id.
                    Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                    Mofang.onExtEvent(context, 5218, "event", "", 0, null, "", "");
                    UploadTaskUtils.uploadShareTask((Activity) context);
                }

                @Override
                public void onWeiXinSucceeded(Context context) {
                    super.onWeiXinSucceeded(context);
                    Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                    Mofang.onExtEvent(context, 5215, "event", "", 0, null, "", "");
                    UploadTaskUtils.uploadShareTask((Activity) context);
                }

                @Override
                public void onTencentQQSucceeded(Context context, Object response) {
                    super.onTencentQQSucceeded(context, response);
                    Mofang.onEvent(context, "share", "qq好友");
                    Mofang.onExtEvent(context, 5216, "event", "", 0, null, "", "");
                    Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                    UploadTaskUtils.uploadShareTask((Activity) context);
                }

                @Override
                public void onTencentQzoneSucceeded(Context context) {
                    super.onTencentQzoneSucceeded(context);
                    Mofang.onEvent(context, "share", "qq好友");
                    Mofang.onExtEvent(context, 5216, "event", "", 0, null, "", "");
                    Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                    UploadTaskUtils.uploadShareTask((Activity) context);
                }

                @Override
                public void onSinaSucceeded(Context context) {
                    super.onSinaSucceeded(context);
                    Mofang.onEvent(context, "share", "新浪微博");
                    Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                    Mofang.onExtEvent(context, 5217, "event", "", 0, null, "", "");
                    UploadTaskUtils.uploadShareTask((Activity) context);
                }

                // Failure callbacks record nothing and trigger no task upload.
                @Override
                public void onTencentFailed(Context context, Object o) {

                }

                @Override
                public void onFailed(Context context, String s) {

                }
            };
        } else {
            snsShareListener = listener;
        }
        return snsShareListener;
    }


    /**
     * Returns null when the HTML yields no metadata. Otherwise the entity's fields default to
     * empty strings or 0 when the metadata lacks them.
     */
    public static ShareEntity getShareEntity(String html, int detailType) {
        ShareEntity shareEntity = null;
        MetadataUtils.Metadata metadata = MetadataUtils.praseHtml(StringUtils.htmlSafeReplacementChars(html));
        if (metadata != null) {
            try {
                shareEntity = new ShareEntity();
                String collectCount = null;
                // detailType 1 reads collectCount as text, and 2 reads it as an int turned into
                // text, e.g. 12 becomes "12". Any other type leaves it null.
                if (detailType == 1) {
                    collectCount = metadata.getString("collectCount", "");
                } else if (detailType == 2) {
                    collectCount = String.valueOf(metadata.getInt("collectCount", 0));
                }
                int commentCount = metadata.getInt("commentCount", 0);
                String shareMessage = metadata.getString("message", "");
                String shareImgUrl = metadata.getString("imageUrl", "");
                String title = metadata.getString("title", "");
                String shareUrl = metadata.getString("shareUrl", "");
                String publicImageUrl = metadata.getString("publicImageUrl", "");
                String authorWXID = metadata.getString("authorWXID", "");
                // The list is still set if a cast or element read fails partway; the error is only
                // logged, and the remaining fields are still filled.
                if (metadata.get("secondarySpecialNameList") != null) {
                    ArrayList<String> specialNameList = new ArrayList<>();
                    try {
                        JSONArray jsonArray = (JSONArray) metadata.get("secondarySpecialNameList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String v = jsonArray.get(i).toString();
                            specialNameList.add(v);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    shareEntity.setSecondarySpecialNameList(specialNameList);
                }
                if (metadata.get("imageList") != null) {
                    ArrayList<String> imageList = new ArrayList<>();
                    try {
                        Object imgsList = metadata.get("imageList");
                        // imageList may be a single string or a JSON array. A non-blank string
                        // becomes a one-item list, and a blank one gives an empty list.
                        if(imgsList != null && imgsList instanceof String) {
                            if(!"".equals(imgsList.toString().trim())) {
                                imageList.add(imgsList.toString());
                            }
                        } else {
                            JSONArray jsonArray = (JSONArray) metadata.get("imageList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String v = jsonArray.get(i).toString();
                                imageList.add(v);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    shareEntity.setImageList(imageList);
                }
                // These setters run after the lists are built, so an exception thrown earlier in
                // the outer try returns the entity with only some fields set.
                shareEntity.setCollectCount(collectCount);
                shareEntity.setCommentCount(commentCount);
                shareEntity.setShareMessage(shareMessage);
                shareEntity.setShareImgUrl(shareImgUrl);
                shareEntity.setUrl(shareUrl);
                shareEntity.setTitle(title);
                shareEntity.setPublicImageUrl(publicImageUrl);
                shareEntity.setAuthorWXID(authorWXID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return shareEntity;
    }

    private static void uploadShareTask(final Context context) {
        if(AccountUtils.isLogin()) {
            int shareContentId = PreferencesUtils.getPreference(context,
                    "taskID" + AccountUtils.getUserID(), "分享内容", -1);
            int isShareContentFinished = PreferencesUtils.getPreference(context,
                    "isTaskFinished" + AccountUtils.getUserID(), "分享内容", 0);
            if(isShareContentFinished == 0) {
                UploadTaskUtils.uploadTask(shareContentId, new UploadTaskUtils.UpdateTaskCallback() {
                    @Override
                    public void onSuccess(int score, int taskStatus) {
                        PreferencesUtils.setPreferences(context,
                                "isTaskFinished" + AccountUtils.getUserID(), "分享内容", taskStatus);
                        TaskPopupWindowUtils.showTaskToast((Activity) context, score, "分享成功");
                    }

                    @Override
                    public void onFailure() {
                        ToastUtils.showShort(context, "分享成功");
                    }
                });
            } else {
                ToastUtils.showShort(context, "分享成功");
            }
        } else {
            ToastUtils.showShort(context, "分享成功");
        }
    }
}
