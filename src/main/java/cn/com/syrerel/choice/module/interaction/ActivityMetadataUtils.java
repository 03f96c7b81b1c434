/*
 * Turns an activity page's HTML into an ActivityModel. The HTML goes through
 * StringUtils.htmlSafeReplacementChars, MetadataUtils.praseHtml reads its metadata, and each known
 * key is copied into the model's matching setter. Returns null when no metadata is found.
 */
package cn.com.syrerel.choice.module.interaction;

import cn.com.pc.framwork.utils.network.MetadataUtils;
import cn.com.syrerel.choice.model.ActivityModel;
import cn.com.syrerel.choice.utils.StringUtils;

/**
 * 活动的MetadataUtils
 */
public class ActivityMetadataUtils {

    /**
     * The fallbacks passed to the getters are "0" for text fields and 0 for numbers. The model is
     * created before the fields are read, so an exception partway through leaves a partly filled
     * model that is still returned rather than null.
     */
    public static ActivityModel getActivityModel(String html) {
        ActivityModel activityModel = null;
        String htmlData = StringUtils.htmlSafeReplacementChars(html);
        MetadataUtils.Metadata metadata = MetadataUtils.praseHtml(htmlData);
        htmlData = StringUtils.htmlSafeReplacementChars(html);
        if (null != metadata) {
            try {
                activityModel = new ActivityModel();
                String activityDesc = metadata.getString("activityDesc", "0");
                String activityImageUrl = metadata.getString("activityImageUrl", "0");
                String activityTitle = metadata.getString("activityTitle", "0");
                String activityTypeName = metadata.getString("activityTypeName", "0");
                String buttonText = metadata.getString("buttonText", "0");
                String endTime = metadata.getString("endTime", "0");
                String homePageTitle1 = metadata.getString("homePageTitle1", "0");
                String homePageTitle2 = metadata.getString("homePageTitle2", "0");
                String startTime = metadata.getString("startTime", "0");
                String templateName = metadata.getString("templateName", "0");
                String htmls = metadata.getString("html", "0");
                int activityID = metadata.getInt("activityID", 0);
                int activityStatus = metadata.getInt("activityStatus", 0);
                int activityType = metadata.getInt("activityType", 0);
                int isSignUp = metadata.getInt("isSignUp", 0);
                int maxRemainCount = metadata.getInt("maxRemainCount", 0);
                int remainCount = metadata.getInt("remainCount", 0);
                activityModel.setActivityDesc(activityDesc);
                activityModel.setActivityID(activityID);
                activityModel.setActivityImageUrl(activityImageUrl);
                activityModel.setActivityStatus(activityStatus);
                activityModel.setActivityTitle(activityTitle);
                activityModel.setActivityType(activityType);
                activityModel.setActivityTypeName(activityTypeName);
                activityModel.setButtonText(buttonText);
                activityModel.setEndTime(endTime);
                activityModel.setHomePageTitle1(homePageTitle1);
                activityModel.setHomePageTitle2(homePageTitle2);
                // The "html" metadata value goes into the model's html field, separate from the
                // html argument that was parsed.
                activityModel.setHtml(htmls);
                activityModel.setIsSignUp(isSignUp);
                activityModel.setMaxRemainCount(maxRemainCount);
                activityModel.setRemainCount(remainCount);
                activityModel.setStartTime(startTime);
                activityModel.setTemplateName(templateName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return activityModel;
    }
}
