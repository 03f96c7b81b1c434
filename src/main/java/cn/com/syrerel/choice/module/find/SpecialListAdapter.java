/*
 * Binds each sub-topic entry to a row with a screen-wide banner image, a title, an article count
 * and a follower count. Rows are reused through a ViewHolder stored in the view's tag, so every
 * field is set on each bind. Tapping a row starts SpecialHomeActivity, passing that entry's
 * secondarySpecialID.
 */
package cn.com.syrerel.choice.module.find;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseImgAdapter;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.model.SpecialList;
import cn.com.syrerel.choice.utils.IntentUtils;

import java.util.List;

public class SpecialListAdapter extends BaseImgAdapter<SpecialList.DataEntity.SpecialListEntity> {

    private int width;
    private int height_big;

    public SpecialListAdapter(Context context) {
        super(context);
        width = Env.screenWidth;
        // The banner height is 17/30 of the screen width; multiplying before dividing keeps
        // integer precision. For example, a width of 1080 gives 1080*17/30 = 612.
        height_big = width * 17 / 30;

        // Both the placeholder and the failure image are plain white.
        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();
        builder.setImageDefault(R.color.white);
        builder.setImageOnFail(R.color.white);
        imageLoaderConfig = builder.build();
    }

    /**
     * Same setup as the other constructor, but also seeds the rows from the given list.
     */
    public SpecialListAdapter(Context context,
            List<SpecialList.DataEntity.SpecialListEntity> data) {
        super(context, data);
        width = Env.screenWidth;
        height_big = width * 17 / 30;

        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();
        builder.setImageDefault(R.color.white);
        builder.setImageOnFail(R.color.white);
        imageLoaderConfig = builder.build();
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.view_speciallist_item,
                    parent, false);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_activityTitle);
            viewHolder.tv_articlecount = (TextView) convertView.findViewById(R.id.tv_articlecount);
            viewHolder.tv_fellowcount = (TextView) convertView.findViewById(R.id.tv_fellowcount);
            viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // New layout params on every bind give the banner the full screen width and the computed
        // height.
        RelativeLayout.LayoutParams linearParams_big = new RelativeLayout.LayoutParams(width, height_big);
        linearParams_big.setMargins(0, 0, 0, 0);
        viewHolder.iv_img.setLayoutParams(linearParams_big);
        // Sets the image to 127 on the 0–255 alpha scale, about half opacity.
        viewHolder.iv_img.setAlpha(127);

        final SpecialList.DataEntity.SpecialListEntity item = data.get(position);

        if (!TextUtils.isEmpty(item.getImageUrl())) {
            ImageLoader.load(item.getImageUrl(), viewHolder.iv_img,imageLoaderConfig, null);
        } else {
            // Without a URL the banner is set to white, so a reused row does not keep the previous
            // entry's image.
            viewHolder.iv_img.setImageResource(R.color.white);
        }

        if (!TextUtils.isEmpty(item.getSecondarySpecialName())) {
            viewHolder.tv_name.setText(item.getSecondarySpecialName());
        } else {
            // Text is cleared when missing, so a reused row does not show the previous entry's
            // title.
            viewHolder.tv_name.setText("");
        }

        if (!TextUtils.isEmpty(item.getArticleCount())) {
            // The counts arrive as strings and are parsed to cap their display. For example,
            // "12345" shows as "9999+", while "800" is shown as given.
            int userCount = Integer.valueOf(item.getArticleCount());
            if (userCount > 9999){
                viewHolder.tv_articlecount.setText("9999+");
            }else {
                viewHolder.tv_articlecount.setText(item.getArticleCount());
            }
        } else {
            viewHolder.tv_articlecount.setText("");
        }

        if (!TextUtils.isEmpty(item.getFollowCount())) {
            int userCount = Integer.valueOf(item.getFollowCount());
            if (userCount > 9999){
                viewHolder.tv_fellowcount.setText("9999+");
            }else {
                viewHolder.tv_fellowcount.setText(item.getFollowCount());
            }
        } else {
            viewHolder.tv_fellowcount.setText("");
        }

        // A new listener on each bind captures this position's item, so a reused row opens the
        // entry it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("secondarySpecialID", item.getSecondarySpecialID());
                IntentUtils.startActivity(context, SpecialHomeActivity.class,bundle);
            }
        });


        return convertView;
    }

    /**
     * Holds the row's views so findViewById runs only when a row is first inflated.
     */
    public class ViewHolder {
        TextView tv_name;
        TextView tv_articlecount;
        TextView tv_fellowcount;
        ImageView iv_img;
    }
}
